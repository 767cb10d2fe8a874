package com.landicorp.emv;

/**
 * Error codes an EMV transaction records when it ends without approval.
 */
public class EmvConstant {
	public static final int EMV_NO_APP = -8001;// 卡片无可用应用
	public static final int EMV_USER_CANCEL = -8002;// 用户取消
	public static final int EMV_DATA_ERR = -8003;// 卡片数据错误
	public static final int EMV_PARAM_ERR = -8004;// 终端参数错误
	public static final int CARD_BLOCK = -8005;// 余额不足
	public static final int CLSS_FAILED = -8006;// 交易失败
}
