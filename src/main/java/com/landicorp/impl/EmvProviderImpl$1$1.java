package com.landicorp.impl;

import com.landicorp.android.eptapi.emv.process.data.CVMData;

class EmvProviderImpl$1$1 extends Thread {
    private final int cvmFlag;
    private final CVMData cvm;

    EmvProviderImpl$1$1(com.landicorp.impl.EmvProviderImpl$1 outer, int cvmFlag, CVMData cvm) {
        this.cvmFlag = cvmFlag;
        this.cvm = cvm;
    }

    public void run() {
        // Any cvmFlag other than 1 is passed as true, along with cvm's PIN try count.
        EmvProviderImpl.mListener.onCardHolderPwd(0x1 != cvmFlag, cvm.getPINTimes());
    }
}
