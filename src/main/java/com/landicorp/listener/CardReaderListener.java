package com.landicorp.listener;

import com.landicorp.entity.CardInfo;

/**
 * Receives the outcome of one card read: the card data on success, or the reader type and error
 * code on failure.
 */
public interface CardReaderListener {

    /**
     * 读卡成功
     *
     * @param cardInfo
     *            卡片信息
     */
    public void onReadCardSucc(CardInfo cardInfo);

    /**
     * 读卡失败
     * @param readerType
     *            读卡类型
     * @param errorCode
     *            读卡错误代码
     */
    public void onReadCardErr(int readerType, int errorCode);

}
