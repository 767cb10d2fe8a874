package com.landicorp.impl;

import com.landicorp.android.eptapi.emv.process.data.HostData;
import com.landicorp.android.eptapi.utils.BytesUtil;
import com.landicorp.util.ByteUtils;
import com.landicorp.util.LogS;

/**
 * Runs the listener's online step on its own thread, then passes the host result back to the EMV
 * process with next().
 */
class EmvProviderImpl$1$2 extends Thread {
    EmvProviderImpl$1$2(com.landicorp.impl.EmvProviderImpl$1 outer) {
    }

    public void run() {
        try {
            LogS.d("EmvProviderImpl", "onOnlineProc start:" + System.currentTimeMillis());
            // The listener receives the PIN block as a hex string, or null when none was captured.
            EmvProviderImpl.onLineResult = EmvProviderImpl.mListener.onOnlineProc(EmvProviderImpl.Pinblock == null ? null : BytesUtil.bytes2HexString(EmvProviderImpl.Pinblock));
            LogS.d("EmvProviderImpl", "onOnlineProc end:" + System.currentTimeMillis());
            LogS.d("EmvProviderImpl", "onLineResult:" + EmvProviderImpl.onLineResult);
            LogS.e("EmvProviderImpl", "onLineResult:" + EmvProviderImpl.onLineResult);
            HostData hostData = new HostData();
            // Only a result of 0 is treated as approved and sets ARC "00". Any other value sets
            // state 1 and auth flag 0, with no ARC.
            if (EmvProviderImpl.onLineResult == 0) {
                LogS.d("EmvProviderImpl", "setState:联机成功");
                hostData.setARC(ByteUtils.getBytes("00"));
                hostData.setState(ByteUtils.hexChar2Byte('0'));
                hostData.setAuthFlag(ByteUtils.hexChar2Byte('1'));
            } else {
                LogS.d("EmvProviderImpl", "setState:联机失败");
                hostData.setState(ByteUtils.hexChar2Byte('1'));
                hostData.setAuthFlag(ByteUtils.hexChar2Byte('0'));
            }

            // The auth code and the TLV data are optional, and each is added only when it is set.
            if (EmvProviderImpl.authCode != null) {
                LogS.d("EmvProviderImpl", "authCode set");
                hostData.setIAC(ByteUtils.getBytes(EmvProviderImpl.authCode));
            }

            if (EmvProviderImpl.tlvList != null) {
                LogS.d("EmvProviderImpl", "tlvList set");
                hostData.setData(EmvProviderImpl.tlvList.toBinary());
            }

            // If an exception is thrown before this call, the EMV process gets no host data from
            // this run.
            EmvProviderImpl.mEMVL2Process.next(hostData.toBinary());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
