package com.landicorp.impl;

import com.landicorp.android.eptapi.emv.process.data.CAPKey;
import com.landicorp.android.eptapi.emv.process.data.RecordData;
import com.landicorp.android.eptapi.emv.process.data.TerminalRiskManageData;
import com.landicorp.android.eptapi.utils.BytesUtil;
import com.landicorp.emv.EmvCapk;
import com.landicorp.emv.EmvConstant;
import com.landicorp.util.ByteUtils;
import com.landicorp.util.LogS;

import java.util.Arrays;
import java.util.List;

/**
 * Confirms the card number with the listener. It then either ends a card-number-only read, or
 * loads the matching CA public key and the terminal risk data into the EMV process. Failures are
 * reported only through emvFinishError and errorCode.
 */
class EmvProviderImpl$1$3 extends Thread {
    private final RecordData data;

    EmvProviderImpl$1$3(com.landicorp.impl.EmvProviderImpl$1 outer, RecordData data) {
        this.data = data;
    }

    public void run() {
        try {
            int ret = EmvProviderImpl.mListener.onConfirmCardNo(EmvProviderImpl.panBlock);
            LogS.e("EmvProviderImpl", "=====上层应用返回的ret:" + ret);
            // Any nonzero reply from the listener rejects the card and ends the flow with
            // CLSS_FAILED.
            if (ret != 0) {
                LogS.e("EmvProviderImpl", "显示主卡号失败！");
                LogS.e("EmvProviderImpl", "==============13");
                EmvProviderImpl.emvFinishError = true;
                EmvProviderImpl.errorCode = EmvConstant.CLSS_FAILED;
            } else {
                LogS.e("xj", "isGetICCardNo:" + EmvProviderImpl.isGetICCardNo);
                // A card-number-only read finishes here without error. The flag is cleared so it
                // does not carry into the next run.
                if (EmvProviderImpl.isGetICCardNo) {
                    LogS.e("EmvProviderImpl", "-------简单获取ＩＣ卡卡号信息-------");
                    EmvProviderImpl.isGetICCardNo = false;
                    EmvProviderImpl.emvFinishError = false;
                    EmvProviderImpl.emvFinish = true;
                } else if (!EmvProviderImpl.isEasyProcess) {
                    LogS.d("EmvProviderImpl", "onReadRecord pan confirmed");
                    List<EmvCapk> aidParaList = EmvProviderImpl.getCapk(EmvProviderImpl.mContext);
                    LogS.d("EmvProviderImpl", "onReadRecord capkList:" + aidParaList.size());
                    int index = -1;
                    if (null == aidParaList || aidParaList.size() <= 0) {
                        LogS.d("EmvProviderImpl", "null == aidParaList size= " + aidParaList.size());
                        LogS.e("EmvProviderImpl", "==============14");
                        EmvProviderImpl.emvFinishError = true;
                        EmvProviderImpl.errorCode = EmvConstant.EMV_PARAM_ERR;
                    } else {
                        // rid is taken from the AID with arrayCopy and length 5. It must equal a
                        // stored key's RID byte for byte.
                        byte[] rid = EmvProviderImpl.arrayCopy(data.getAID(), 5);
                        LogS.d("EmvProviderImpl", "rid= " + BytesUtil.bytes2HexString(rid));

                        for (int cap = 0; cap < aidParaList.size(); ++cap) {
                            LogS.d("EmvProviderImpl", "i= " + cap);
                            LogS.d("EmvProviderImpl", "getRID():" + aidParaList.get(cap).getRID());
                            LogS.d("EmvProviderImpl", "data.getAID():" + BytesUtil.bytes2HexString(data.getAID()));
                            LogS.d("EmvProviderImpl", "getKeyID():" + aidParaList.get(cap).getKeyID());
                            LogS.d("EmvProviderImpl", "data.getPubKIndex():" + data.getPubKIndex());
                            LogS.d("EmvProviderImpl", "capkList.getKeyID():" + (byte) aidParaList.get(cap).getKeyID());
                            // A key matches only when both the RID and the key index agree, and
                            // the first match wins. The key ID is cast to byte, so only its low 8
                            // bits count: 0x108 compares as 0x08.
                            if (!Arrays.equals(rid, BytesUtil.hexString2Bytes(aidParaList.get(cap).getRID())) || (byte) aidParaList.get(cap).getKeyID() != data.getPubKIndex()) {
                                continue;
                            }

                            index = cap;
                            LogS.d("EmvProviderImpl", "index i = " + cap);
                            LogS.e("EmvProviderImpl", "匹配成功！");
                            LogS.e("EmvProviderImpl", "========================================");
                            LogS.e("EmvProviderImpl", "capkList.getrid:" + aidParaList.get(cap).getRID());
                            LogS.e("EmvProviderImpl", "capkList.get(i).getKeyID:" + aidParaList.get(cap).getKeyID());
                            LogS.e("EmvProviderImpl", "data.getPubKIndex:" + data.getPubKIndex());
                            LogS.e("EmvProviderImpl", "========================================");
                            break;
                        }

                        // With no matching key the flow fails with EMV_PARAM_ERR and returns
                        // without calling next().
                        if (-1 == index) {
                            LogS.d("EmvProviderImpl", "-1 == selectIndex ");
                            LogS.e("EmvProviderImpl", "==============15");
                            EmvProviderImpl.emvFinishError = true;
                            EmvProviderImpl.errorCode = EmvConstant.EMV_PARAM_ERR;
                            return;
                        }

                        CAPKey capKey = new CAPKey();
                        // Whitespace is trimmed from the exponent before hex conversion, while the
                        // other key fields are converted as stored.
                        String exponent = aidParaList.get(index).getExponent().trim();
                        capKey.setExp(BytesUtil.hexString2Bytes(exponent));
                        LogS.e("EmvProviderImpl", "公钥下发数据Exp1:" + exponent + " ====" + exponent.length());
                        String date = aidParaList.get(index).getExpDate();
                        // An expiry date starting with 3230 goes through Hex2String first. A
                        // result starting with 20 then has those two characters dropped before
                        // conversion to bytes.
                        if (date.startsWith("3230")) {
                            date = ByteUtils.Hex2String(date);
                        }

                        if (date.startsWith("20")) {
                            date = date.substring(2);
                        }

                        capKey.setExpDate(BytesUtil.hexString2Bytes(date));
                        LogS.e("EmvProviderImpl", "公钥下发数据ExpDate2:" + date);
                        // The stored hash indicator is used only when the checksum is exactly "0".
                        // Otherwise the flag is set from hexChar2Byte('0'). In both cases the
                        // checksum string is still set as the hash below.
                        if (aidParaList.get(index).getCheckSum() != null && aidParaList.get(index).getCheckSum().equals("0")) {
                            capKey.setHashFlg((byte) aidParaList.get(index).getHashInd());
                        } else {
                            capKey.setHashFlg(ByteUtils.hexChar2Byte('0'));
                        }

                        capKey.setHash(BytesUtil.hexString2Bytes(aidParaList.get(index).getCheckSum()));
                        LogS.e("EmvProviderImpl", "公钥下发数据Hash3:" + aidParaList.get(index).getCheckSum());
                        capKey.setMod(BytesUtil.hexString2Bytes(aidParaList.get(index).getModul()));
                        LogS.e("EmvProviderImpl", "公钥下发数据Mod4:" + aidParaList.get(index).getModul());
                        capKey.setRid(BytesUtil.hexString2Bytes(aidParaList.get(index).getRID()));
                        LogS.e("EmvProviderImpl", "公钥下发数据Rid5:" + aidParaList.get(index).getRID());
                        capKey.setIndex((byte) aidParaList.get(index).getKeyID());
                        LogS.e("EmvProviderImpl", "公钥下发数据Index6:" + aidParaList.get(index).getKeyID());
                        // The key must load before any risk data is sent, and a nonzero result
                        // fails with EMV_PARAM_ERR.
                        ret = EmvProviderImpl.mEMVL2Process.setCAPubKey(capKey);
                        LogS.e("EmvProviderImpl", "设置 mEMVL2Process.setCAPubKey(cap) ==0为成功：" + ret);
                        if (0 != ret) {
                            LogS.e("EmvProviderImpl", "==============16");
                            EmvProviderImpl.emvFinishError = true;
                            EmvProviderImpl.errorCode = EmvConstant.EMV_PARAM_ERR;
                        } else {
                            // The shared TRMData holds the transaction amount as BCD for the
                            // accumulated amount, and the blacklist flag is always 0.
                            EmvProviderImpl.TRMData = new TerminalRiskManageData();
                            EmvProviderImpl.TRMData.setAccumulaAmt(ByteUtils.toBCDDataBytes(EmvProviderImpl.EmvTransData.getAmount()));
                            EmvProviderImpl.TRMData.setIfBlack((byte) 0);
                            LogS.e("EmvProviderImpl", "终端风险数据IfBlack1：" + EmvProviderImpl.TRMData.getIfBlack());
                            LogS.e("EmvProviderImpl", "终端风险数据AccumulaAmt2：" + ByteUtils.byteArray2HexString(EmvProviderImpl.TRMData.getAccumulaAmt()));
                            LogS.e("EmvProviderImpl", "终端风险数据RFU3：" + ByteUtils.byteArray2HexString(EmvProviderImpl.TRMData.getRFU()));
                            // Sending the risk data with next() advances the EMV process, and a
                            // nonzero return fails with EMV_PARAM_ERR.
                            ret = EmvProviderImpl.mEMVL2Process.next(EmvProviderImpl.TRMData.toBinary());
                            LogS.e("EmvProviderImpl", "终端风险管理==0为成功：" + ret);
                            if (0 != ret) {
                                LogS.e("EmvProviderImpl", "==============17");
                                EmvProviderImpl.errorCode = EmvConstant.EMV_PARAM_ERR;
                                EmvProviderImpl.emvFinishError = true;
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            // errors are silently ignored
        }

    }
}
