package com.landicorp.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.landicorp.android.eptapi.card.CpuCardDriver;
import com.landicorp.android.eptapi.emv.process.EMVL2Process;
import com.landicorp.util.LogS;

/**
 * Message 0 creates the EMV process and initialises its applications, and message 1 aborts it.
 */
class EmvProviderImpl$LooperThread$1 extends Handler {
    EmvProviderImpl$LooperThread$1(EmvProviderImpl.LooperThread thread) {
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // The process is created only when none exists, so repeated 0 messages keep the
                // same one. If initApplication fails, the error is printed and the process stays
                // set.
                if (EmvProviderImpl.mEMVL2Process == null) {
                    EmvProviderImpl.mEMVL2Process = new EMVL2Process((Context) EmvProviderImpl.mContext, (CpuCardDriver) EmvProviderImpl.driver, (EMVL2Process.EMVL2ProcessHandler) EmvProviderImpl.handler);

                    try {
                        EmvProviderImpl.initApplication();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                LogS.d("EmvProviderImpl", "case 1");
                // Expects a 0 message to have created the process already.
                EmvProviderImpl.mEMVL2Process.abort();
        }

    }
}
