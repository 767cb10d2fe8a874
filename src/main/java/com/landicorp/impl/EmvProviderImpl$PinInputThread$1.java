package com.landicorp.impl;

import android.os.Handler;
import android.os.Message;

import com.landicorp.util.LogS;

class EmvProviderImpl$PinInputThread$1 extends Handler {
    EmvProviderImpl$PinInputThread$1(EmvProviderImpl.PinInputThread thread) {
    }

    /**
     * Both message codes close the shared PIN pad, and any other code is ignored.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                PinPadProviderImpl.pinpad.close();
                break;
            case 1:
                LogS.d("EmvProviderImpl", "case 1");
                PinPadProviderImpl.pinpad.close();
        }

    }
}
