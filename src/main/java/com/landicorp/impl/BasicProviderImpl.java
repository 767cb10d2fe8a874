/*
 * Wraps the terminal's device service to log in, report device identity, play beeps and blink a
 * contactless-reader LED, all through static state. initial must run first: it stores the Context
 * that the LED worker later uses for its logins and prepares the beep sound. getBasicInfo rereads
 * identity on every call into the static fields and a fresh BasicInfo. setLed turns a one-byte
 * code into an index in the static LED field and starts LEDWord, which toggles the LED through the
 * shared Handler and rereads LED on each toggle, so a new code takes effect on the next step.
 */
package com.landicorp.impl;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;

import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.android.eptapi.device.RFCardReader;
import com.landicorp.android.eptapi.exception.ReloginException;
import com.landicorp.android.eptapi.exception.RequestException;
import com.landicorp.android.eptapi.exception.ServiceOccupiedException;
import com.landicorp.android.eptapi.exception.UnsupportMultiProcess;
import com.landicorp.android.eptapi.utils.SystemInfomation;
import com.landicorp.entity.BasicInfo;
import com.landicorp.util.BeepSound;
import com.landicorp.util.LogS;

public class BasicProviderImpl {


    /**
     * 设备序列号
     */
    public static String serialNo;

    /**
     * 设别型号
     */
    public static String model;

    /**
     * 软件版本号
     */
    public static String versionCode;

    /**
     * 厂商标识
     */
    public static String vendor;

    /**
     * 证书标识
     */
    public static String certification;

    public static String pinpadSn;

    public static BasicInfo BasicInfo;

    /**
     * Set by initial; LEDWord's turnOn and turnOff log in with it, so it must be set before setLed
     * is called.
     */
    public static Context ctx;
    public static LEDWord ledWork = new LEDWord();

    private static final String TAG = "BasicProviderImpl";

    /**
     * Holds 0 to 3 for a single reader LED, 15 (0x0F) for all four, or 16 (0x10) for all off;
     * turnOn and turnOff read it on every toggle.
     */
    public static int LED = 0;

    public static void initial(Context context) {
        LogS.d(TAG, "init");
        ctx = context;
        loginDeviceService(ctx);
        BeepSound.init(context);
    }

    /**
     * Logs out, logs in again, then calls initial, which stores the new context, logs in once more
     * and reinitialises the beep sound.
     */
    public static void reset(Context context) {
        LogS.d(TAG, "reset");
        logoutDeviceService();
        loginDeviceService(context);
        initial(context);
    }


    public static BasicInfo getBasicInfo() {
        LogS.d(TAG, "getBasicInfo");
        serialNo = SystemInfomation.getDeviceInfo().getSerialNo();
        LogS.d(TAG, "getBasicInfo serialNo : " + serialNo);
        model = SystemInfomation.getDeviceInfo().getTerminalType();
        LogS.d(TAG, "getBasicInfo model : " + model);
        versionCode = SystemInfomation.getDeviceInfo().getVersion();
        LogS.d(TAG, "getBasicInfo versionCode : " + versionCode);
        vendor = Build.MANUFACTURER;
        LogS.d(TAG, "getBasicInfo vendor : " + vendor);
        // The certification code is chosen from the terminal type, and any model other than the
        // two named falls through to the last value.
        if (model.equals("P990")) {
            certification = "3072";
        } else if (model.equals("P950")) {
            certification = "3242";
        } else {
            certification = "3218";
        }
        pinpadSn = SystemInfomation.getDeviceInfo().getHardWareSn();
        LogS.d(TAG, "getBasicInfo HardWareSn : " + pinpadSn);
        BasicInfo = new BasicInfo();
        BasicInfo.setSn(serialNo);
        BasicInfo.setCertification(certification);
        BasicInfo.setModel(model);
        BasicInfo.setVendor(vendor);
        // The stored version code is the constant 1 parsed here, not the versionCode read above.
        BasicInfo.setVersionCode(Integer.parseInt("01"));
        BasicInfo.setPinpadSn(pinpadSn);
        return BasicInfo;
    }

    /**
     * Code 0 gives one beep, codes 1 to 3 all give a double beep, and any other value plays
     * nothing.
     */
    public static void beep(int nFreq) throws RemoteException {
        LogS.d(TAG, "BasicProvider: beep");
        if (nFreq == 0) {
            BeepSound.beep();
        } else if (nFreq == 1) {
            BeepSound.doubleBeep();
        } else if (nFreq == 2) {
            BeepSound.doubleBeep();
        } else if (nFreq == 3) {
            BeepSound.doubleBeep();
        }
    }

    /**
     * Returns true only when login succeeds; each of the four listed exceptions is printed and
     * turned into false, so callers can skip the hardware call.
     */
    private static boolean loginDeviceService(Context ctx) {
        try {
            DeviceService.login(ctx);
            return true;
        } catch (ServiceOccupiedException e) {
            e.printStackTrace();
        } catch (ReloginException e) {
            e.printStackTrace();
        } catch (UnsupportMultiProcess unsupportMultiProcess) {
            unsupportMultiProcess.printStackTrace();
        } catch (RequestException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean logoutDeviceService() {
        DeviceService.logout();
        return true;
    }

    /**
     * Masking with 0xFF compares the byte unsigned; for example 0x08 selects LED 1 and 0x0F
     * selects all four, while an unlisted code leaves LED unchanged.
     */
    public static void setLed(byte nLed) {
        LogS.d(TAG, "setLed");
        if ((nLed & 0xFF) == (0x01 & 0xFF)) {
            LED = 3;
        } else if ((nLed & 0xFF) == (0x02 & 0xFF)) {
            LED = 2;
        } else if ((nLed & 0xFF) == (0x04 & 0xFF)) {
            LED = 0;
        } else if ((nLed & 0xFF) == (0x08 & 0xFF)) {
            LED = 1;
        } else if ((nLed & 0xFF) == (0x0F & 0xFF)) {
            LED = 15;
        } else if ((nLed & 0xFF) == (0x00 & 0xFF)) {
            LED = 16;
        }
        LogS.d(TAG, "BasicProvider: setLed led:" + nLed + " LED:" + LED);

        int timeout = 2;
        // A worker that is already running with a 2000 ms period is left alone, because it rereads
        // LED on its next toggle anyway.
        if (ledWork.isStarted()) {
            if (ledWork.getTimeout() == (timeout * 1000)) {
                return;
            }
        }
        ledWork.stop();
        ledWork.start(timeout);
        LogS.d(TAG, "BasicProvider: setLed");

    }

    /**
     * The no-argument Handler is bound to the looper of the thread that first loads this class, so
     * every toggle runs on that thread.
     */
    public static Handler handler = new Handler();

    static class LEDWord implements Runnable {
        private int timeout;
        private boolean isTrunOn;
        private boolean isStarted;

        /**
         * isTrunOn starts false, so after start with 2 seconds, the first run fires at 2000 ms and
         * lights the LED again, waits 200 ms, turns it off, then waits 2000 ms; from then on it
         * cycles 200 ms lit and 2000 ms dark.
         */
        public void run() {
            if (isTrunOn == false) {
                turnOn(ctx);
                startInner(200);
            } else {
                turnOff();
                startInner(timeout);
            }
            isTrunOn = !isTrunOn;
        }

        public void turnOn(Context context) {
            if (!loginDeviceService(context)) {
                return;
            }
            if (LED == 0x0F) {
                RFCardReader.getInstance().trunOnLed(0);
                RFCardReader.getInstance().trunOnLed(1);
                RFCardReader.getInstance().trunOnLed(2);
                RFCardReader.getInstance().trunOnLed(3);
            } else if (LED == 0x10) {
                // all LEDs off: nothing to turn on
            } else {
                RFCardReader.getInstance().trunOnLed(LED);
            }
        }

        public void turnOff() {
            if (!loginDeviceService(ctx)) {
                return;
            }
            // Both the all-on and all-off codes clear all four LEDs; any other code clears only
            // that index.
            if (LED == 0x0F || LED == 0x10) {
                RFCardReader.getInstance().trunOffLed(0);
                RFCardReader.getInstance().trunOffLed(1);
                RFCardReader.getInstance().trunOffLed(2);
                RFCardReader.getInstance().trunOffLed(3);
            } else {
                RFCardReader.getInstance().trunOffLed(LED);
            }
        }

        public void start(int second) {
            turnOn(ctx);
            // Seconds are converted to milliseconds here, and setLed compares getTimeout against
            // that converted value.
            this.timeout = second * 1000;
            restart();
        }

        public void restart() {
            startInner(this.timeout);
            isStarted = true;
        }

        public void startInner(int ms) {
            handler.postDelayed(this, ms);
        }

        /**
         * Removes any pending toggle so no further posted run fires; isStarted becomes false so
         * the next setLed restarts the cycle.
         */
        public void stop() {
            if (isTrunOn) {
                turnOff();
                isTrunOn = false;
            }
            handler.removeCallbacks(this);
            isStarted = false;
        }

        public boolean isStarted() {
            return isStarted;
        }

        public int getTimeout() {
            return timeout;
        }
    }

}
