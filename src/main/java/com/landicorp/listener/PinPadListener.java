package com.landicorp.listener;

/**
 * Receives each PIN pad key press with the input count, and the final result with the encrypted
 * PIN block.
 */
public interface PinPadListener {
    /**
     * 当输入密码完成时触发
     * 
     * @param result
     *            返回结果Pinpad结果
     * @param pinBlock
     *            加密后的密码
     */
    public void onInputResult(int result, byte[] pinBlock);

    /**
     * 按键事件
     * 
     * @param keyCode
     *            按键
     * @param ptr
     *            输入个数
     */
    public void onSendKey(int keyCode, int ptr);

}
