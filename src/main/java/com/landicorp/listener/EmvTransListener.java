package com.landicorp.listener;

import com.landicorp.android.eptapi.emv.process.data.TransactionData;
import com.landicorp.emv.EmvCardLog;
import com.landicorp.impl.CardInfo;

import java.util.List;

/**
 * Callbacks the EMV flow makes while a transaction runs: application choice, card number and
 * certificate confirmation, PIN entry, online processing, balance, messages and key presses.
 * onWaitAppSelect must return an index into the list it was given. onEndProcess carries the final
 * result code together with the transaction data.
 */
public interface EmvTransListener {
    /**
     * 当多应用的时候，需要等待用户的选择
     *
     * @param list
     *            应用列表
     * @param isFirstSelect
     *            是否首次选择
     * @return 选择应用在列表中的位置
     * */
    public int onWaitAppSelect(List<String> list, boolean isFirstSelect);

    /**
     * 用户确认卡号
     *
     * @param cn
     *            卡号
     * */
    public int onConfirmCardNo(String cn);

    /**
     * 证件验证
     *
     * @param certType
     *            证件类型
     * @param certNumber
     *            证件号码
     * */
    public int onCertVerfiy(String certType, String certNumber);

    /**
     * 持卡人密码
     *
     * @param online
     *            密码类型，在线和脱机
     * @param leftTimes
     *            剩余验证次数
     * */
    public void onCardHolderPwd(boolean online, int leftTimes);

    /**
     * 在线处理
     *
     * @param data
     *            联机数据
     * */
    public int onOnlineProc(String data);

    /**
     *交易电子现金余额
     *@param balance
     *            余额
     * **/
    public void onGetEcBance(String balance);

    /**
     * 显示消息
     *
     * @param msg
     *            消息内容
     * */
    public void onShowMessage(String msg);

    /**
     * @param keyCode
     *            按键
     * */
    public void onSendKey(int keyCode);

    /**
     * 交易结束
     *
     * @param retCode
     *            结果代码
     * @param transactionData
     *            交易数据
     * */
    public void onEndProcess(int retCode, TransactionData transactionData);

    /**
     * 只读卡号时，内核报告的卡片信息
     *
     * @param cardInfo
     *            卡片信息
     * */
    public void onFindCard(CardInfo cardInfo);

    /**
     * 简易流程中余额足够时，是否继续
     *
     * @return true 继续并结束交易
     * */
    public boolean onPreGetPIN();

    /**
     * 简易流程结束
     *
     * @param retCode
     *            结果代码
     * @param msg
     *            消息
     * @param scriptResult
     *            脚本结果
     * @param cardLogs
     *            卡片交易日志
     * */
    public void onFinish(int retCode, String msg, String scriptResult, List<EmvCardLog> cardLogs);

}
