/*
 * Callbacks for printing: onCrash when an exception occurs, onFinish when printing ends.
 */
package com.landicorp.listener;

public interface PrinterListener {
    /**
     * 当产生异常时回调
     * */
    public void onCrash();

    /**
     * 打印结束时回调
     * */
    public void onFinish();

}
