package com.landicorp.impl;

import com.landicorp.android.eptapi.emv.process.EMVL2Process;
import com.landicorp.android.eptapi.emv.process.data.BaseParameter;
import com.landicorp.android.eptapi.emv.process.data.CVMData;
import com.landicorp.android.eptapi.emv.process.data.CandidateAIDInfo;
import com.landicorp.android.eptapi.emv.process.data.DisplayMessage;
import com.landicorp.android.eptapi.emv.process.data.FinalSelectData;
import com.landicorp.android.eptapi.emv.process.data.PBOCParameter;
import com.landicorp.android.eptapi.emv.process.data.RecordData;
import com.landicorp.android.eptapi.emv.process.data.SelectedAID;
import com.landicorp.android.eptapi.emv.process.data.TransactionData;
import com.landicorp.android.eptapi.utils.BytesBuffer;
import com.landicorp.android.eptapi.utils.BytesUtil;
import com.landicorp.emv.EmvAidParam;
import com.landicorp.emv.EmvConstant;
import com.landicorp.util.ByteUtils;
import com.landicorp.util.LogS;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Receives the EMVL2Process callbacks for one card session and keeps all its state in static
 * fields of EmvProviderImpl. Failures are signalled by setting emvFinishError and errorCode rather
 * than by throwing. Each step that lets the kernel continue calls mEMVL2Process.next(). A path
 * that returns without it leaves the kernel where it stopped.
 */
class EmvProviderImpl$1 implements EMVL2Process.EMVL2ProcessHandler
{
    public void onAppSelection(boolean respInt, List<CandidateAIDInfo> appList, byte[] respByte)
    {
        LogS.d("EmvProviderImpl", "onAppSelection");
        LogS.d("EmvProviderImpl", (new StringBuilder("onAppSelection respInt:")).append(respInt).append(" respByte:").append(respByte).toString());
        // Cleared before refilling, so candidates from an earlier card cannot stay in the list.
        // candidateAIDInfo ends up in the same order as appList, and later index lookups rely on
        // that.
        EmvProviderImpl.candidateAIDInfo.clear();
        try
        {
            // An empty list is treated like null: only EMV_NO_APP is recorded and the kernel is
            // not advanced.
            if(appList == null || appList.size() <= 0)
            {
                LogS.d("EmvProviderImpl", "onAppSelection applist==null");
                EmvProviderImpl.errorCode = EmvConstant.EMV_NO_APP;
            } else
            {
                LogS.d("EmvProviderImpl", (new StringBuilder("appNameList:")).append(appList).toString());
                EmvProviderImpl.candidateAIDInfo.addAll(appList);
                LogS.e("EmvProviderImpl", (new StringBuilder("onAppSelection\u65f6\u5019 isGetCardLog\u7684\u503c\uff1a")).append(EmvProviderImpl.isGetCardLogs).toString());
                LogS.e("EmvProviderImpl", (new StringBuilder("onAppSelection\u65f6\u5019 isGetBalance\u7684\u503c\uff1a")).append(EmvProviderImpl.isGetBalance).toString());
                // The card log read, the balance query and normal selection exclude each other,
                // and isGetCardLogs is checked first.
                if(EmvProviderImpl.isGetCardLogs)
                {
                    LogS.e("EmvProviderImpl", (new StringBuilder()).append(EmvProviderImpl.candidateAIDInfo.size()).toString());
                    for(int i = 0; i < EmvProviderImpl.candidateAIDInfo.size(); i++)
                        LogS.e("EmvProviderImpl", ByteUtils.byteArray2HexString(((CandidateAIDInfo)EmvProviderImpl.candidateAIDInfo.get(i)).getAID()));

                    EmvProviderImpl.logs = new ArrayList();
                    EmvProviderImpl.listEmvCardLogs = new ArrayList();
                    // Logs are read only for the first candidate. The list created just above is
                    // handed to getICCLog and then to setCardLogSList.
                    EmvProviderImpl.mEMVL2Process.getICCLog(((CandidateAIDInfo)EmvProviderImpl.candidateAIDInfo.get(0)).getAID(), EmvProviderImpl.logs);
                    EmvProviderImpl.setCardLogSList(EmvProviderImpl.logs);
                    // Both flags are reset so that the next selection takes the normal path. This
                    // branch never calls next().
                    EmvProviderImpl.isGetCardLogs = false;
                    EmvProviderImpl.flag = false;
                } else
                if(EmvProviderImpl.isGetBalance)
                {
                    SelectedAID selectedAID = new SelectedAID();
                    LogS.e("EmvProviderImpl", (new StringBuilder()).append(EmvProviderImpl.candidateAIDInfo.size()).toString());
                    // For a balance query, PURELY_EC_AID is chosen when it is among the
                    // candidates; otherwise the first candidate is chosen. index stays -1 when
                    // there is no match, so the check below amounts to index >= 0.
                    int index = -1;
                    int i = 0;
                    do
                    {
                        if(i >= EmvProviderImpl.candidateAIDInfo.size())
                            break;
                        LogS.e("EmvProviderImpl", ByteUtils.byteArray2HexString(((CandidateAIDInfo)EmvProviderImpl.candidateAIDInfo.get(i)).getAID()));
                        if(Arrays.equals(EmvProviderImpl.PURELY_EC_AID, ((CandidateAIDInfo)EmvProviderImpl.candidateAIDInfo.get(i)).getAID()))
                        {
                            index = i;
                            break;
                        }
                        i++;
                    } while(true);
                    if(-1 != index && index >= 0)
                        selectedAID.setAID(((CandidateAIDInfo)EmvProviderImpl.candidateAIDInfo.get(index)).getAID());
                    else
                        selectedAID.setAID(((CandidateAIDInfo)EmvProviderImpl.candidateAIDInfo.get(0)).getAID());
                    LogS.d("EmvProviderImpl", (new StringBuilder("appNameList isGetBalance index:")).append(index).toString());
                    EmvProviderImpl.mEMVL2Process.next(selectedAID.toBinary());
                } else
                {
                    LogS.d("EmvProviderImpl", (new StringBuilder("candidateAIDInfo size:")).append(EmvProviderImpl.candidateAIDInfo.size()).append(" appList size:").append(appList.size()).toString());
                    // More than one candidate goes to the listener for a choice. Exactly one is
                    // selected without asking.
                    if(EmvProviderImpl.candidateAIDInfo.size() > 1)
                    {
                        ArrayList aid = new ArrayList();
                        int i = 0;
                        do
                        {
                            if(i >= appList.size())
                                break;
                            try
                            {
                                String name = "";
                                byte data[] = null;
                                byte apn[] = appList.get(i).getAPN();
                                LogS.d("EmvProviderImpl", (new StringBuilder("onSelAp apn\uFF1A")).append(ByteUtils.byteArray2HexString(apn)).toString());
                                // Display name priority: APN decoded as GBK, then the application
                                // label as GBK, and last the AID as hex.
                                if(apn == null || apn.length == 0)
                                {
                                    byte applable[] = appList.get(i).getAppLabel();
                                    if(applable != null && applable.length > 0)
                                    {
                                        data = appList.get(i).getAppLabel();
                                        name = new String(data, "GBK");
                                        LogS.d("EmvProviderImpl", (new StringBuilder("onSelAp AppLabel\uFF1A")).append(ByteUtils.byteArray2HexString(appList.get(i).getAppLabel())).toString());
                                    } else
                                    {
                                        data = appList.get(i).getAID();
                                        name = ByteUtils.byteArray2HexString(appList.get(i).getAID());
                                        LogS.d("EmvProviderImpl", (new StringBuilder("onSelAp AID\uFF1A")).append(ByteUtils.byteArray2HexString(appList.get(i).getAID())).toString());
                                    }
                                } else
                                {
                                    data = apn;
                                    name = new String(data, "GBK");
                                }
                                LogS.d("EmvProviderImpl", (new StringBuilder("onSelAp data\uFF1A")).append(data).append(" name\uFF1A").append(name).toString());
                                // The name is added at the same index as its appList entry. The
                                // index the listener returns must therefore map straight back to
                                // candidateAIDInfo.
                                aid.add(i, name);
                            }
                            catch(UnsupportedEncodingException e)
                            {
                                // An encoding failure on one entry records CLSS_FAILED but the
                                // loop continues with the next entry.
                                EmvProviderImpl.emvFinish = false;
                                EmvProviderImpl.emvFinishError = true;
                                EmvProviderImpl.errorCode = EmvConstant.CLSS_FAILED;
                                e.printStackTrace();
                            }
                            i++;
                        } while(true);
                        LogS.d("EmvProviderImpl", "onSelAp to sdk");
                        // respInt is passed through unchanged. A negative result means failure and
                        // the kernel is not advanced.
                        int ret = EmvProviderImpl.mListener.onWaitAppSelect(aid, respInt);
                        if(ret < 0)
                        {
                            EmvProviderImpl.emvFinish = false;
                            EmvProviderImpl.emvFinishError = true;
                            EmvProviderImpl.errorCode = EmvConstant.CLSS_FAILED;
                            LogS.e("EmvProviderImpl", "==============1");
                        } else
                        {
                            SelectedAID selectedAID = new SelectedAID();
                            // ret is used directly as an index. A value at or above the candidate
                            // count throws, and the outer catch turns that into CLSS_FAILED.
                            selectedAID.setAID(((CandidateAIDInfo)EmvProviderImpl.candidateAIDInfo.get(ret)).getAID());
                            EmvProviderImpl.mEMVL2Process.next(selectedAID.toBinary());
                            LogS.d("EmvProviderImpl", (new StringBuilder("mListener.onWaitAppSelect:")).append(ret).toString());
                        }
                    } else
                    {
                        LogS.e("EmvProviderImpl", "\u5355\u4E2A\u5E94\u7528\uFF0C\u9009\u62E9AID");
                        LogS.d("EmvProviderImpl", "onSelAp only one");
                        SelectedAID selectedAID = new SelectedAID();
                        byte apn[] = appList.get(0).getAPN();
                        LogS.d("EmvProviderImpl", (new StringBuilder("onSelAp apn\uFF1A")).append(ByteUtils.byteArray2HexString(apn)).toString());
                        String name = null;
                        try
                        {
                            // The name is used only for logging here. A null APN makes the String
                            // constructor throw, and the outer catch records CLSS_FAILED before
                            // next() is reached.
                            name = new String(apn, "GBK");
                        }
                        catch(UnsupportedEncodingException e)
                        {
                            e.printStackTrace();
                        }
                        LogS.d("EmvProviderImpl", (new StringBuilder("onSelAp name\uFF1A")).append(name).toString());
                        LogS.d("EmvProviderImpl", (new StringBuilder("onSelAp AppLabel\uFF1A")).append(ByteUtils.byteArray2HexString(appList.get(0).getAppLabel())).toString());
                        LogS.d("EmvProviderImpl", (new StringBuilder("onSelAp AID\uFF1A")).append(ByteUtils.byteArray2HexString(appList.get(0).getAID())).toString());
                        LogS.e("EmvProviderImpl", (new StringBuilder("\u5355\u4E2A\u5E94\u7528\u4E0B \u53EA\u6709\u4E00\u4E2AAID\uFF1A")).append(ByteUtils.byteArray2HexString(appList.get(0).getAID())).toString());
                        selectedAID.setAID(((CandidateAIDInfo)EmvProviderImpl.candidateAIDInfo.get(0)).getAID());
                        EmvProviderImpl.mEMVL2Process.next(selectedAID.toBinary());
                    }
                }
            }
        }
        catch(Exception e)
        {
            // Any runtime exception during selection, including a bad listener index, ends up here
            // as CLSS_FAILED.
            LogS.d("EmvProviderImpl", "onSelAp error");
            EmvProviderImpl.emvFinish = false;
            EmvProviderImpl.emvFinishError = true;
            EmvProviderImpl.errorCode = EmvConstant.CLSS_FAILED;
            e.printStackTrace();
        }
    }

    public void onCardHolderVerify(CVMData cvm)
    {
        LogS.d("EmvProviderImpl", "onCardHolderVerify start");
        // Only 1, 2 and 17 are handled. Any other value returns without calling next().
        int CVMFlag = cvm.getCVM();
        LogS.d("EmvProviderImpl", (new StringBuilder("onCardHolderVerify start CVMFlag\uFF08\u8054\u673A\u8131\u673A\u8FD8\u662F\u8BC1\u4EF6\u8BA4\u8BC1\uFF09\uFF1A")).append(CVMFlag).toString());
        switch(CVMFlag)
        {
        case 1:
            LogS.e("EmvProviderImpl", "\u8D70\u8131\u673A\u8BA4\u8BC1\u6D41\u7A0B\uFF01");
            // offline PIN continues into the shared PIN entry path
        case 2:
            LogS.e("EmvProviderImpl", "\u8D70\u8054\u673A\u8BA4\u8BC1\u6D41\u7A0B\uFF01");
            LogS.d("EmvProviderImpl", "onCardHolderVerify CVMFlag 0x01 0x02");
            // inputPin runs on this thread before the continuation is queued. The queued task
            // receives the same flag and CVM data.
            EmvProviderImpl.inputPin(cvm, CVMFlag);
            try
            {
                ExecutorServiceImpl.getInstance().execute(new EmvProviderImpl$1$1(this, CVMFlag, cvm));
            }
            catch(Exception e)
            {
                EmvProviderImpl.emvFinish = false;
                EmvProviderImpl.emvFinishError = true;
                EmvProviderImpl.errorCode = EmvConstant.CLSS_FAILED;
                e.printStackTrace();
            }
            break;

        case 17:
            LogS.d("EmvProviderImpl", "onCardHolderVerify certVerify start");
            String cerName = "\u8EAB\u4EFD\u8BC1 \u68C0\u67E5";
            // Types 0 to 5 each pick their own label. Any other value gets the same label as type
            // 5.
            switch(cvm.getCertType())
            {
            case 0:
                cerName = "\u8EAB\u4EFD\u8BC1 \u68C0\u67E5";
                break;

            case 1:
                cerName = "\u519B\u5B98\u8BC1 \u68C0\u67E5";
                break;

            case 2:
                cerName = "\u62A4\u7167 \u68C0\u67E5";
                break;

            case 3:
                cerName = "\u5165\u5883\u8BC1 \u68C0\u67E5";
                break;

            case 4:
                cerName = "\u4E34\u65F6\u8EAB\u4EFD\u8BC1 \u68C0\u67E5";
                break;

            case 5:
                cerName = "\u5176\u5B83\u8BC1\u4EF6 \u68C0\u67E5";
                break;

            default:
                cerName = "\u5176\u5B83\u8BC1\u4EF6 \u68C0\u67E5";
                break;
            }
            try
            {
                int ret = EmvProviderImpl.mListener.onCertVerfiy(cerName, ByteUtils.byteArray2HexString(cvm.getCert()));
                // Only a result of 0 lets the kernel continue. Inside this branch the ternary
                // always yields "0".
                if(ret == 0)
                {
                    byte data[] = ret != 0 ? "1".getBytes() : "0".getBytes();
                    EmvProviderImpl.mEMVL2Process.next(data);
                } else
                {
                    LogS.e("EmvProviderImpl", "==============2");
                    EmvProviderImpl.emvFinish = false;
                    EmvProviderImpl.emvFinishError = true;
                    EmvProviderImpl.errorCode = EmvConstant.CLSS_FAILED;
                }
            }
            catch(Exception e)
            {
                EmvProviderImpl.emvFinish = false;
                EmvProviderImpl.emvFinishError = true;
                EmvProviderImpl.errorCode = EmvConstant.CLSS_FAILED;
                e.printStackTrace();
            }
            break;

        default:
            break;
        }
    }

    public void onDisplayMessage(DisplayMessage arg0)
    {
        LogS.d("EmvProviderImpl", "onDisplayMessage");
    }

    public void onEndProcess(int ret, TransactionData transactionData)
    {
        LogS.d("EmvProviderImpl", "onEndProcess");
        // Only ret 0 reaches the AC type checks. Every other ret is a plain CLSS_FAILED.
        if(ret == 0)
        {
            // The script result is stored before the AC type is examined, so it is kept whatever
            // the outcome.
            EmvProviderImpl.scriptResult = ByteUtils.byteArray2HexString(transactionData.getScriptResult());
            LogS.d("EmvProviderImpl", (new StringBuilder("onEndProcess actype:")).append(transactionData.getACType()).toString());
            StringBuilder stringbuilder = (new StringBuilder("onEndProcess ScriptResult value:")).append(transactionData.getScriptResult() != null ? ByteUtils.byteArray2HexString(transactionData.getScriptResult()) : null);
            LogS.d("EmvProviderImpl", stringbuilder.toString());
            // AC type 1 is the only outcome that sets emvFinish and clears errorCode.
            if(1 == transactionData.getACType())
            {
                EmvProviderImpl.emvFinish = true;
                EmvProviderImpl.errorCode = 0;
            } else
            if(transactionData.getACType() == 0)
            {
                LogS.d("EmvProviderImpl", "onEndProcess ONLINE_DENIED=true emvFinishError = true");
                LogS.e("EmvProviderImpl", "==============4");
                // Type 0 marks the transaction as denied without changing errorCode, so errorCode
                // keeps whatever value it already had.
                EmvProviderImpl.ONLINE_DENIED = true;
                EmvProviderImpl.emvFinishError = true;
            } else
            if(2 == transactionData.getACType())
            {
                LogS.d("EmvProviderImpl", "onEndProcess online pin");
                // Type 2 switches to online PIN. panBlock comes from the transaction data and
                // replaces the value set in onReadRecord.
                EmvProviderImpl.isEnd2Online = true;
                EmvProviderImpl.panBlock = BytesUtil.bytes2HexString(transactionData.getPan());
                LogS.d("EmvProviderImpl", (new StringBuilder("onEndProcess online pin panBlock length:")).append(EmvProviderImpl.panBlock != null ? EmvProviderImpl.panBlock.length() : 0).toString());
                // No CVM data exists on this path, so null and 0 are passed.
                EmvProviderImpl.inputPin(null, 0);
                try
                {
                    EmvProviderImpl.mListener.onCardHolderPwd(true, 1);
                }
                catch(Exception e)
                {
                    EmvProviderImpl.emvFinishError = true;
                    EmvProviderImpl.errorCode = EmvConstant.CLSS_FAILED;
                    e.printStackTrace();
                }
            } else
            {
                LogS.e("EmvProviderImpl", "==============5");
                EmvProviderImpl.emvFinishError = true;
                EmvProviderImpl.errorCode = EmvConstant.CLSS_FAILED;
            }
        } else
        {
            LogS.e("EmvProviderImpl", "==============6");
            EmvProviderImpl.emvFinishError = true;
            EmvProviderImpl.errorCode = EmvConstant.CLSS_FAILED;
        }
    }

    public void onFinalSelect(FinalSelectData arg0)
    {
        LogS.d("EmvProviderImpl", (new StringBuilder("onFinalSelect arg0:")).append(arg0).toString());
        if(arg0 == null)
        {
            LogS.e("EmvProviderImpl", "==============7");
            EmvProviderImpl.emvFinishError = true;
            EmvProviderImpl.errorCode = EmvConstant.EMV_DATA_ERR;
            return;
        }
        // A balance query stops at final select. next() is not called, so the kernel does not go
        // on to processing options. isGetBalance is reset only when getBalance succeeds.
        if(EmvProviderImpl.isGetBalance)
        {
            EmvProviderImpl.balance = new BytesBuffer();
            int retCode = EmvProviderImpl.mEMVL2Process.getBalance(EmvProviderImpl.balance);
            LogS.d("EmvProviderImpl", (new StringBuilder("emvGetEcBalance retCode:")).append(retCode).toString());
            if(retCode == 0)
            {
                LogS.d("EmvProviderImpl", (new StringBuilder("emvGetEcBalance balance:")).append(ByteUtils.toHexString(EmvProviderImpl.balance.getData())).toString());
                EmvProviderImpl.ecbalance = ByteUtils.toHexString(EmvProviderImpl.balance.getData());
                LogS.e("EmvProviderImpl", (new StringBuilder("++onFinalSelect\u4E2Decbalance\u91D1\u989D++\uFF1A")).append(EmvProviderImpl.ecbalance).toString());
                EmvProviderImpl.flag = false;
                EmvProviderImpl.errorCode = 0;
                EmvProviderImpl.isGetBalance = false;
            } else
            {
                EmvProviderImpl.emvFinishError = true;
                EmvProviderImpl.errorCode = EmvConstant.EMV_DATA_ERR;
            }
            return;
        }
        // Cleared first, so that if arrayCopy throws, no AID from an earlier card is left behind.
        EmvProviderImpl.selectedAID = null;
        EmvProviderImpl.selectedAID = EmvProviderImpl.arrayCopy(arg0.getAID(), 8);
        if(EmvProviderImpl.selectedAID != null)
            LogS.d("EmvProviderImpl", (new StringBuilder("selectedAID:")).append(ByteUtils.byteArray2HexString(EmvProviderImpl.selectedAID)).toString());
        if(EmvProviderImpl.selectedAID == null || EmvProviderImpl.selectedAID.length <= 0)
        {
            LogS.e("EmvProviderImpl", "==============8");
            EmvProviderImpl.emvFinishError = true;
            EmvProviderImpl.errorCode = EmvConstant.EMV_DATA_ERR;
            return;
        }
        String select = ByteUtils.byteArray2HexString(EmvProviderImpl.selectedAID);
        LogS.d("EmvProviderImpl", (new StringBuilder("onFinalSelect arg0.getAID():")).append(ByteUtils.byteArray2HexString(arg0.getAID())).toString());
        LogS.d("EmvProviderImpl", (new StringBuilder("onFinalSelect select:")).append(select).toString());
        List aidParaList = EmvProviderImpl.getAidParam(EmvProviderImpl.mContext);
        LogS.d("EmvProviderImpl", (new StringBuilder("onFinalSelect aidParaList:")).append(aidParaList.size()).toString());
        if(aidParaList != null && aidParaList.size() > 0)
        {
            int selectIndex = -1;
            for(int i = 0; i < aidParaList.size(); i++)
            {
                LogS.d("EmvProviderImpl", (new StringBuilder("i= ")).append(i).toString());
                LogS.d("EmvProviderImpl", (new StringBuilder("getAID():")).append(((EmvAidParam)aidParaList.get(i)).getAID()).toString());
                LogS.d("EmvProviderImpl", (new StringBuilder("select:")).append(select).toString());
                LogS.d("EmvProviderImpl", (new StringBuilder("equals: ")).append(((EmvAidParam)aidParaList.get(i)).getAID().equalsIgnoreCase(select)).toString());
                // The hex strings are compared without regard to case, and the first matching
                // configured AID wins.
                if(((EmvAidParam)aidParaList.get(i)).getAID().equalsIgnoreCase(select))
                {
                    LogS.d("EmvProviderImpl", (new StringBuilder("index i = ")).append(i).toString());
                    selectIndex = i;
                    EmvProviderImpl.selectParam = (EmvAidParam)aidParaList.get(i);
                    break;
                }
            }

            if(-1 == selectIndex)
            {
                LogS.d("EmvProviderImpl", "-1 == selectIndex ");
                LogS.e("EmvProviderImpl", "==============10");
                EmvProviderImpl.errorCode = EmvConstant.EMV_PARAM_ERR;
                EmvProviderImpl.emvFinishError = true;
                return;
            }
            // Must run before EmvTermConfig is read below.
            EmvProviderImpl.initEmvtermConfig();
            byte Capability[] = new byte[3];
            // Null config strings become "" before BCD conversion. The arrays allocated just above
            // are replaced by the results of str2Bcd.
            Capability = ByteUtils.str2Bcd(EmvProviderImpl.EmvTermConfig.getCapability() != null ? EmvProviderImpl.EmvTermConfig.getCapability() : "");
            LogS.d("EmvProviderImpl", (new StringBuilder("EmvTermConfig.getCapability():")).append(ByteUtils.byteArray2HexString(Capability)).toString());
            // The terminal data objects are set as TLVs: 9F33 Terminal Capabilities, 9F40
            // Additional Terminal Capabilities, 9F1E IFD Serial Number, 9F1A Terminal Country
            // Code, 5F2A Transaction Currency Code and 9F1C Terminal Identification. The same byte
            // arrays go into BaseParameter, so both always agree.
            EmvProviderImpl.mSetTlv("9F33", Capability);
            byte exCapability[] = new byte[5];
            exCapability = ByteUtils.str2Bcd(EmvProviderImpl.EmvTermConfig.getExCapability() != null ? EmvProviderImpl.EmvTermConfig.getExCapability() : "");
            EmvProviderImpl.mSetTlv("9F40", exCapability);
            EmvProviderImpl.mSetTlv("9F1E", BasicProviderImpl.getBasicInfo().getSn().getBytes());
            byte countryCode[] = new byte[2];
            countryCode = ByteUtils.str2Bcd(EmvProviderImpl.EmvTermConfig.getCountryCode() != null ? EmvProviderImpl.EmvTermConfig.getCountryCode() : "");
            EmvProviderImpl.mSetTlv("9F1A", countryCode);
            byte currencyCode[] = new byte[2];
            currencyCode = ByteUtils.str2Bcd(EmvProviderImpl.EmvTermConfig.getTransCurrCode() != null ? EmvProviderImpl.EmvTermConfig.getTransCurrCode() : "");
            EmvProviderImpl.mSetTlv("5F2A", currencyCode);
            byte termId[] = new byte[9];
            termId = ByteUtils.str2Bcd(EmvProviderImpl.EmvTermConfig.getTermId() != null ? EmvProviderImpl.EmvTermConfig.getTermId() : "");
            EmvProviderImpl.mSetTlv("9F1C", termId);
            BaseParameter base = new BaseParameter();
            base.setTmType((byte)EmvProviderImpl.EmvTermConfig.getTerminalType());
            base.setTmCap(Capability);
            base.setTmCapAd(exCapability);
            base.setCntCode(countryCode);
            base.setCurCode(currencyCode);
            base.setTAC_Default(EmvProviderImpl.arrayCopy(BytesUtil.hexString2Bytes(EmvProviderImpl.selectParam.getTacDefualt()), 5));
            LogS.d("EmvProviderImpl", EmvProviderImpl.selectParam.getTacDefualt());
            base.setTAC_Denial(EmvProviderImpl.arrayCopy(BytesUtil.hexString2Bytes(EmvProviderImpl.selectParam.getTacDenial()), 5));
            LogS.d("EmvProviderImpl", EmvProviderImpl.selectParam.getTacDenial());
            base.setTAC_Online(EmvProviderImpl.arrayCopy(BytesUtil.hexString2Bytes(EmvProviderImpl.selectParam.getTacOnline()), 5));
            LogS.d("EmvProviderImpl", EmvProviderImpl.selectParam.getTacOnline());
            // The decimal value is appended as text and then read as hex digits, so each decimal
            // digit becomes one nibble. For example, 100000 gives the bytes 0x10 0x00 0x00 before
            // arrayCopy to length 6.
            base.setFloorLmt(EmvProviderImpl.arrayCopy(BytesUtil.hexString2Bytes((new StringBuilder()).append(EmvProviderImpl.selectParam.getFloorLimit()).toString()), 6));
            base.setRandLmt(EmvProviderImpl.arrayCopy(BytesUtil.hexString2Bytes((new StringBuilder()).append(EmvProviderImpl.selectParam.getThreshold()).toString()), 6));
            base.setRandPer((byte)EmvProviderImpl.selectParam.getTargetPer());
            base.setRandPerMax((byte)EmvProviderImpl.selectParam.getMaxTargetPer());
            // DDOL and TDOL are set only when configured. Otherwise whatever the kernel already
            // holds is kept.
            if(EmvProviderImpl.selectParam.getdDOL() != null)
            {
                EmvProviderImpl.mEMVL2Process.setDDOL(EmvProviderImpl.arrayCopy(BytesUtil.hexString2Bytes(EmvProviderImpl.selectParam.getdDOL()), 3));
                LogS.e("EmvProviderImpl", (new StringBuilder("\u8BBE\u7F6EDDOL\uFF1A")).append(EmvProviderImpl.selectParam.getdDOL()).toString());
            }
            if(EmvProviderImpl.selectParam.gettDOL() != null)
                EmvProviderImpl.mEMVL2Process.setTDOL(EmvProviderImpl.arrayCopy(BytesUtil.hexString2Bytes(EmvProviderImpl.selectParam.gettDOL()), 20));
            byte MerCateCode[] = new byte[2];
            MerCateCode = ByteUtils.str2Bcd(EmvProviderImpl.EmvTermConfig.getMerchCateCode());
            LogS.d("EmvProviderImpl", (new StringBuilder("setBaseParameter MerCateCode:")).append(MerCateCode).toString());
            // The merchant category code is carried in the RFU field of BaseParameter.
            base.setRFU(EmvProviderImpl.arrayCopy(MerCateCode, 100));
            int result = EmvProviderImpl.mEMVL2Process.setBaseParameter(base);
            LogS.e("EmvProviderImpl", (new StringBuilder("===\u8BBE\u7F6Ebase\u6210\u529F\uFF1F\uFF1A")).append(result).toString());
            // A non-zero result returns without setting emvFinishError and without calling next().
            if(result != 0)
            {
                LogS.d("EmvProviderImpl", (new StringBuilder("setBaseParameter result:")).append(result).toString());
                return;
            }
            PBOCParameter pboc = new PBOCParameter();
            // The limits use the same decimal-digits-as-hex conversion as the floor limit above.
            pboc.setCVMLmt(EmvProviderImpl.arrayCopy(BytesUtil.hexString2Bytes((new StringBuilder()).append(EmvProviderImpl.selectParam.getRdCVMLmt()).toString()), 6));
            pboc.setECashLmt(EmvProviderImpl.arrayCopy(BytesUtil.hexString2Bytes((new StringBuilder()).append(EmvProviderImpl.selectParam.getECTTLVal()).toString()), 6));
            pboc.setFloorLmt(EmvProviderImpl.arrayCopy(BytesUtil.hexString2Bytes((new StringBuilder()).append(EmvProviderImpl.selectParam.getRdClssFLmt()).toString()), 6));
            pboc.setTransLmt(EmvProviderImpl.arrayCopy(BytesUtil.hexString2Bytes((new StringBuilder()).append(EmvProviderImpl.selectParam.getRdClssTxnLmt()).toString()), 6));
            // The TTQ is fixed and does not come from configuration.
            pboc.setTTQ(BytesUtil.hexString2Bytes("26000080"));
            pboc.setECashSup((byte)EmvProviderImpl.EmvTermConfig.getECTSIFlg());
            pboc.setSMSup(ByteUtils.hexChar2Byte('1'));
            int retCode = EmvProviderImpl.mEMVL2Process.setPBOCParameter(pboc);
            LogS.e("EmvProviderImpl", (new StringBuilder("===\u8BBE\u7F6EPBOC\u6210\u529F\uFF1F\uFF1A")).append(retCode).toString());
            if(retCode != 0)
            {
                LogS.d("EmvProviderImpl", (new StringBuilder("setPBOCParameter retCode:")).append(retCode).toString());
                LogS.e("EmvProviderImpl", "==============11");
                EmvProviderImpl.emvFinishError = true;
                EmvProviderImpl.errorCode = EmvConstant.EMV_PARAM_ERR;
                return;
            } else
            {
                LogS.d("EmvProviderImpl", "mEMVL2Process.next(parameterGPO.toBinary())");
                // parameterGPO must already be set when this runs. Sending it lets the kernel
                // continue past final select.
                EmvProviderImpl.mEMVL2Process.next(EmvProviderImpl.parameterGPO.toBinary());
                return;
            }
        } else
        {
            // Reached when the configured AID list is empty. This is reported as a data error, not
            // a parameter error.
            LogS.d("EmvProviderImpl", (new StringBuilder("null == aidParaList size= ")).append(aidParaList.size()).toString());
            LogS.e("EmvProviderImpl", "==============9");
            EmvProviderImpl.errorCode = EmvConstant.EMV_DATA_ERR;
            EmvProviderImpl.emvFinishError = true;
            return;
        }
    }

    public void onObtain(int arg0, byte arg1[])
    {
        LogS.d("EmvProviderImpl", "onObtain");
    }

    public void onOnlineProcess(TransactionData arg0)
    {
        LogS.d("EmvProviderImpl", "onOnlineProcess");
        try
        {
            // The PIN block is only logged here. The online step itself runs in the queued task.
            if(EmvProviderImpl.Pinblock != null)
            {
                LogS.d("EmvProviderImpl", "onOnlineProcess Pinblock present");
            }
            // The online step is handed to the executor, and this callback returns without calling
            // next().
            ExecutorServiceImpl.getInstance().execute(new EmvProviderImpl$1$2(this));
        }
        catch(Exception e)
        {
            LogS.e("EmvProviderImpl", "==============12");
            EmvProviderImpl.emvFinishError = true;
            EmvProviderImpl.errorCode = EmvConstant.CLSS_FAILED;
            e.printStackTrace();
        }
    }

    public void onReadRecord(RecordData recordData)
    {
        LogS.d("EmvProviderImpl", "onReadRecord");
        byte szPAN[] = recordData.getPan();
        StringBuilder stringBuilder = (new StringBuilder("szPAN length:")).append(szPAN != null ? szPAN.length : 0);
        LogS.d("EmvProviderImpl", stringBuilder.toString());
        EmvProviderImpl.panBlock = ByteUtils.byteArray2HexString(recordData.getPan());
        // The check looks for a lowercase 'f' anywhere in the hex string, and then only the last
        // character is dropped. For example, "1234f" becomes "1234".
        if(EmvProviderImpl.panBlock.contains("f"))
            EmvProviderImpl.panBlock = EmvProviderImpl.panBlock.substring(0, -1 + EmvProviderImpl.panBlock.length());
        try
        {
            // If queuing fails, the exception is only printed: no error flag is set and the kernel
            // is not advanced.
            ExecutorServiceImpl.getInstance().execute(new EmvProviderImpl$1$3(this, recordData));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onSendOut(int arg0, byte arg1[])
    {
        LogS.d("EmvProviderImpl", "onSendOut");
    }

    public void onWaitCard(int responeType)
    {
        LogS.d("EmvProviderImpl", (new StringBuilder("onWaitCard responeType:")).append(responeType).toString());
        // Response 0 continues the kernel with no data. 60929 does nothing, and every other value
        // is only logged.
        switch(responeType)
        {
        default:
            LogS.d("EmvProviderImpl", "onWaitCard finish");
            break;

        case 60929: 
            break;

        case 0:
            EmvProviderImpl.mEMVL2Process.next(null);
            break;
        }
    }
}
