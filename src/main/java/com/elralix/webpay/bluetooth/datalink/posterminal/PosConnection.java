/*
 * Drives a POS terminal over the Bluetooth link inherited from BluetoothConnection. Most
 * operations fill a request object, pair it with an empty response object of the matching kind,
 * and hand both to submit, whose return value is cast back and given to the caller. Text bound for
 * the terminal, such as print formats and alert lines, is first encoded to GBK bytes, and a failed
 * encoding yields a null response without sending anything. The print, confirm-print, alert and
 * chongzheng wrappers turn raw result codes into POSPrintResult or POSAlertResult objects and
 * write a readable message into the inherited error field, which stays set until a later
 * successful call or clearError resets it.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal;

import android.content.Context;

import com.elralix.webpay.bluetooth.datalink.bean.POSAlertResult;
import com.elralix.webpay.bluetooth.datalink.bean.POSERR;
import com.elralix.webpay.bluetooth.datalink.bean.POSPrintResult;
import com.elralix.webpay.bluetooth.datalink.bean.PayErrorCode;
import com.elralix.webpay.bluetooth.datalink.posterminal.request.BeepRequest;
import com.elralix.webpay.bluetooth.datalink.posterminal.request.CardAuthorizationICRequest;
import com.elralix.webpay.bluetooth.datalink.posterminal.request.CardAuthorizationRequest;
import com.elralix.webpay.bluetooth.datalink.posterminal.request.CardPasswordRequest;
import com.elralix.webpay.bluetooth.datalink.posterminal.request.CustomRequest;
import com.elralix.webpay.bluetooth.datalink.posterminal.request.DeviceInfoRequest;
import com.elralix.webpay.bluetooth.datalink.posterminal.request.IdentityRequest;
import com.elralix.webpay.bluetooth.datalink.posterminal.request.MainkeyPosRequset;
import com.elralix.webpay.bluetooth.datalink.posterminal.request.MainkeyRequset;
import com.elralix.webpay.bluetooth.datalink.posterminal.request.POSAlertChongzhengRequest;
import com.elralix.webpay.bluetooth.datalink.posterminal.request.POSAlertRequest;
import com.elralix.webpay.bluetooth.datalink.posterminal.request.POSBuildDataICRequest;
import com.elralix.webpay.bluetooth.datalink.posterminal.request.POSBuildDataRequest;
import com.elralix.webpay.bluetooth.datalink.posterminal.request.POSConfirmPrintRequest;
import com.elralix.webpay.bluetooth.datalink.posterminal.request.POSPrintRequest;
import com.elralix.webpay.bluetooth.datalink.posterminal.request.PosPrintRequestNew;
import com.elralix.webpay.bluetooth.datalink.posterminal.request.ShowInfoRequest;
import com.elralix.webpay.bluetooth.datalink.posterminal.request.SynRequest;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.BeepResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.CardAuthorization;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.CardAuthorizationICResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.CardAuthorizationICResponse1;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.CardAuthorizationResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.CardAuthorizationResponse1;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.CardPasswordResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.CustomResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.DeviceInfoResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.IdentityResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.MainkeyPosResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.MainkeyResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.POSAlertChongzhengResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.POSAlertResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.POSBuildDataICResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.POSBuildDataResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.POSConfirmPrintResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.POSPrintBackResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.POSPrintResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.ShowInfoResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.SynResponse;
import com.elralix.webpay.bluetooth.datalink.remote.bean.AlertData;
import com.elralix.webpay.bluetooth.datalink.remote.bean.AlertDataChongzheng;
import com.elralix.webpay.bluetooth.datalink.remote.bean.CUPData;
import com.elralix.webpay.bluetooth.datalink.remote.bean.PrintData;
import com.elralix.webpay.bluetooth.datalink.util.L;

import java.io.UnsupportedEncodingException;

/**
 * Provides Transaction's four methods alongside many other terminal commands. The error field is
 * not declared here, so it comes from BluetoothConnection and is shared by every wrapper below.
 */
public class PosConnection extends BluetoothConnection implements Transaction {

    /**
     * The context is only passed on to BluetoothConnection.
     */
    public PosConnection(Context context) {
        super(context);
    }

    /**
     * Sends a device-info request with no parameters. The freshly built response is the object
     * handed to submit, and submit's cast return value is what the caller receives.
     */
    public DeviceInfoResponse initDeviceInfo() {
        DeviceInfoRequest request = new DeviceInfoRequest();
        DeviceInfoResponse response = new DeviceInfoResponse();
        response = (DeviceInfoResponse) submit(request, response);
        return response;
    }

    /**
     * Starts a card read for the given action type and amount. Both strings go into the request
     * unchanged, so the caller decides how money is formatted.
     */
    public CardAuthorizationResponse cardAuthorization(String actionType, String money) {
        CardAuthorizationRequest cardAuthorizationRequest = new CardAuthorizationRequest();
        CardAuthorizationResponse cardAuthorizationResponse = new CardAuthorizationResponse();
        cardAuthorizationRequest.setMoney(money);
        cardAuthorizationRequest.setActionType(actionType);
        cardAuthorizationResponse = (CardAuthorizationResponse) submit(cardAuthorizationRequest, cardAuthorizationResponse);
        return cardAuthorizationResponse;
    }

    /**
     * Sends the same request as cardAuthorization but parses the reply with
     * CardAuthorizationResponse1. It returns the shared CardAuthorization type, so callers can
     * handle this and cardAuthorizationIC1 alike.
     */
    public CardAuthorization cardAuthorization1(String actionType, String money) {
        CardAuthorizationRequest cardAuthorizationRequest = new CardAuthorizationRequest();
        CardAuthorizationResponse1 cardAuthorizationResponse1 = new CardAuthorizationResponse1();
        cardAuthorizationRequest.setMoney(money);
        cardAuthorizationRequest.setActionType(actionType);
        // The cast requires submit's result to be a CardAuthorization; any other type throws
        // ClassCastException here.
        CardAuthorization cardAuthorizationResponse = (CardAuthorization) submit(cardAuthorizationRequest, cardAuthorizationResponse1);
        return cardAuthorizationResponse;
    }

    /**
     * IC counterpart of cardAuthorization, using the IC request and response types with the same
     * two fields.
     */
    public CardAuthorizationICResponse cardAuthorizationIC(String actionType, String money) {
        CardAuthorizationICRequest cardAuthorizationRequest = new CardAuthorizationICRequest();
        CardAuthorizationICResponse cardAuthorizationResponse = new CardAuthorizationICResponse();
        cardAuthorizationRequest.setMoney(money);
        cardAuthorizationRequest.setActionType(actionType);
        cardAuthorizationResponse = (CardAuthorizationICResponse) submit(cardAuthorizationRequest, cardAuthorizationResponse);
        return cardAuthorizationResponse;
    }

    /**
     * IC counterpart of cardAuthorization1, also returned through the shared CardAuthorization
     * type.
     */
    public CardAuthorization cardAuthorizationIC1(String actionType, String money) {
        CardAuthorizationICRequest cardAuthorizationRequest = new CardAuthorizationICRequest();
        CardAuthorizationICResponse1 cardAuthorizationResponse1 = new CardAuthorizationICResponse1();
        cardAuthorizationRequest.setMoney(money);
        cardAuthorizationRequest.setActionType(actionType);
        CardAuthorization cardAuthorizationResponse = (CardAuthorization) submit(cardAuthorizationRequest, cardAuthorizationResponse1);
        return cardAuthorizationResponse;
    }

    /**
     * Sends the given string through setMoney, the only setter used on this request, and returns
     * the parsed reply.
     */
    public CardPasswordResponse cardPassword(String password) {
        CardPasswordRequest cardPasswordRequest = new CardPasswordRequest();
        CardPasswordResponse cardPasswordResponse = new CardPasswordResponse();
        cardPasswordRequest.setMoney(password);
        cardPasswordResponse = (CardPasswordResponse) submit(cardPasswordRequest, cardPasswordResponse);
        return cardPasswordResponse;
    }

    //在终端上提示输入身份证号后6位
    public CustomResponse identity() {
        CustomRequest customRequest = new CustomRequest();
        CustomResponse customResponse = new CustomResponse();
        // 23 equals the prompt's size in GBK bytes: eleven two-byte Chinese characters plus the
        // one-byte digit 6. Keep the two in step if the text changes.
        customRequest.setPrompt_length(23);
        customRequest.setPrompt_content("请输入身份证号后6位数字");
        customRequest.setInput_content("00");
        // Caps the entry at six characters, matching the six digits the prompt asks for.
        customRequest.setLimit_lenght(6);
        customRequest.setReplace_sign("|Z0xxx");
        customResponse = (CustomResponse) submit(customRequest, customResponse);
        return customResponse;
    }

    /**
     * Uses a dedicated identity request instead of a custom prompt, passing its timeout as the
     * string "60".
     */
    public IdentityResponse identity2() {
        IdentityRequest identityRequest = new IdentityRequest();
        identityRequest.setTimeout("60");
        IdentityResponse  identityResponse = new IdentityResponse ();
        identityResponse = (IdentityResponse) submit(identityRequest, identityResponse);
        return identityResponse;
    }

    //蜂鸣
    public void beep() {
        // The reply is parsed and then discarded, so callers cannot tell whether the terminal
        // beeped.
        BeepRequest beepRequest = new BeepRequest();
        BeepResponse beepResponse = new BeepResponse();
        submit(beepRequest, beepResponse);
    }

    //显示信息
    public void showInfo(String times, String msg) {
        // The timeout and message go to the terminal exactly as given. As with beep, the reply is
        // discarded.
        ShowInfoRequest  showInfoRequest = new ShowInfoRequest();
        showInfoRequest.setTimeout(times);
        showInfoRequest.setMsg(msg);
        ShowInfoResponse showInfoResponse = new ShowInfoResponse();
        submit(showInfoRequest, showInfoResponse);
    }
    //Key下装
    public SynResponse synResponse(byte[] key) {
        // Loads the given key bytes into the terminal through a sync request and returns the
        // parsed reply.
        SynResponse synResponse = new SynResponse();
        SynRequest synRequest = new SynRequest();
        synRequest.setKey(key);
        synResponse = (SynResponse)submit(synRequest, synResponse);
        return synResponse;
    }

    //POS打印
    public POSPrintResult  POSPrint(PrintData printData, int type) {
        // Prints format number type and folds the reply into a POSPrintResult. On failure the
        // error field gets a message from one of four branches. On success the field is cleared,
        // and result codes 01 and 10 still set the paper and print flags.
        POSPrintResult  result = new POSPrintResult();
        POSPrintResponse posPrintResponse = print(printData, type);
        L.d(PosConnection.class, "POSPrintResult----------->" + posPrintResponse.toString());
        boolean success = posPrintResponse.ok();
        if (success == false) {
            // A null result code is reported as a terminal connection problem, before any code
            // lookup.
            if (posPrintResponse.GetResult() == null) {
                error = "请检查终端连接是否正常";
            } else {
                // Code 99 carries a further code in the message: known codes map through
                // PayErrorCode, and others are shown raw after a prefix. Any other result code is
                // looked up in POSERR by the code itself.
                if (posPrintResponse.GetResult().compareToIgnoreCase("99") == 0) {
                    //银联错误
                    if (PayErrorCode.CODE.containsKey(posPrintResponse.getMessage())) {
                        error = PayErrorCode.CODE.get(posPrintResponse.getMessage());
                    } else {
                        error = "银联错误: " + posPrintResponse.getMessage();
                    }
                } else {
                    //是POS定义的错误
                    if (POSERR.CODE.containsKey(posPrintResponse.GetResult())) {
                        error = POSERR.CODE.get(posPrintResponse.GetResult());
                    } else {
                        error = "未知POS错误: " + posPrintResponse.GetResult();
                    }
                }
            }
        } else {
            // Clears any message left by an earlier call, so a successful result does not report a
            // stale error.
            clearError();
            // These codes are checked even on success. 01 marks the printer as out of paper and 10
            // marks printing as not possible; any other code leaves both flags at their defaults.
            if(posPrintResponse.GetResult().compareToIgnoreCase("01") == 0) {
                result.setNoPaper(true);//没纸
            } else if (posPrintResponse.GetResult().compareToIgnoreCase("10") == 0) {
                result.setCanPrint(false);
            }
        }
        // error is the shared field, so after a failure the message also stays visible to later
        // callers until it is cleared.
        result.setResult(error);
        result.setSuccess(success);
        result.setResultCode(posPrintResponse.GetResult());
        return result;
    }

    /**
     * Works like POSPrint but parses a POSPrintBackResponse, and codes 01 and 10 arrive as
     * failures. The method then flips success to true while keeping the mapped error text.
     */
    public POSPrintResult  POSPrintStandard(PrintData printData, int type) {
        POSPrintResult  result = new POSPrintResult();
        POSPrintBackResponse posPrintResponse = printStandard(printData, type);
        L.d(PosConnection.class, "POSPrintResult----------->" + posPrintResponse.toString());
        boolean success = posPrintResponse.ok();
        if (success == false) {
            if (posPrintResponse.GetResult() == null) {
                error = "请检查终端连接是否正常";
            } else {
                if (posPrintResponse.GetResult().compareToIgnoreCase("99") == 0) {
                    //银联错误
                    if (PayErrorCode.CODE.containsKey(posPrintResponse.getMessage())) {
                        error = PayErrorCode.CODE.get(posPrintResponse.getMessage());
                    } else {
                        error = "银联错误: " + posPrintResponse.getMessage();
                    }
                } else {
                    //是POS定义的错误
                    if (POSERR.CODE.containsKey(posPrintResponse.GetResult())) {
                        error = POSERR.CODE.get(posPrintResponse.GetResult());
                    } else {
                        error = "未知POS错误: " + posPrintResponse.GetResult();
                    }
                    // Checked after the message is mapped. For example, a reply with code 01 gives
                    // success true, noPaper true and the POSERR text for 01 as the result message.
                    if(posPrintResponse.GetResult().compareToIgnoreCase("01") == 0) {
                        result.setNoPaper(true);//没纸
                        success = true;
                    }
                    // For code 10, the terminal's print_data is copied into the result along with
                    // canPrint false, so the caller receives it.
                    if(posPrintResponse.GetResult().compareToIgnoreCase("10") == 0) {
                        result.setCanPrint(false);
                        result.setPrintData(posPrintResponse.getPrint_data());
                        success = true;
                    }
                }
            }
        } else {
            clearError();
        }
        result.setResult(error);
        result.setSuccess(success);
        result.setResultCode(posPrintResponse.GetResult());
        return result;
    }

    //POS确认打印
    public POSPrintResult  POSConfirmPrint(PrintData printData, CUPData data) {
        // Sends confirm-print data built from printData and the CUP data, then maps failures
        // through POSERR only; code 99 gets no special handling here. Code 01 is turned into a
        // success flagged as out of paper.
        POSPrintResult  result = new POSPrintResult();
        POSConfirmPrintResponse posConfirmPrintResponse = BluetoothPOS_POSConfirmPrint(printData, data);
        Boolean success = posConfirmPrintResponse.ok();
        if (success == false) {
            if (posConfirmPrintResponse.GetResult() == null) {
                // A null result here is reported as a Bluetooth connection failure, not with the
                // terminal-check wording the print methods use.
                error = "连接蓝牙失败";
            } else {
                //是POS定义的错误
                if (POSERR.CODE.containsKey(posConfirmPrintResponse.GetResult())) {
                    error = POSERR.CODE.get(posConfirmPrintResponse.GetResult());
                } else {
                    error = "未知POS错误: " + posConfirmPrintResponse.GetResult();
                }
                if(posConfirmPrintResponse.GetResult() != null && posConfirmPrintResponse.GetResult().compareToIgnoreCase("01") == 0) {
                    success = true;
                    result.setNoPaper(true);//没纸
                }
            }
        } else {
            clearError();
        }
        result.setResult(error);
        result.setSuccess(success);
        result.setResultCode(posConfirmPrintResponse.GetResult());
        return result;
    }

    /**
     * Passes the raw bytes to the terminal and returns the parsed reply directly, with no error
     * mapping.
     */
    public POSBuildDataResponse buildPOSData(byte[] data) {
        POSBuildDataResponse posBuildDataResponse = new POSBuildDataResponse();
        POSBuildDataRequest posBuildDataRequest = new POSBuildDataRequest();
        posBuildDataRequest.setData(data);
        return  (POSBuildDataResponse)submit(posBuildDataRequest, posBuildDataResponse);
    }


    /**
     * is1 selects request type "1", otherwise "0". POSBuildDataICResponse must extend
     * POSBuildDataResponse, since it is returned through that declared type.
     */
    public POSBuildDataResponse buildPOSDataIC(byte[] data, boolean is1) {
        POSBuildDataICResponse posBuildDataResponse = new POSBuildDataICResponse();
        POSBuildDataICRequest posBuildDataRequest = new POSBuildDataICRequest();
        if(is1) {
            posBuildDataRequest.setReqTyp("1");
        } else {
            posBuildDataRequest.setReqTyp("0");
        }
        posBuildDataRequest.setData(data);
        return  (POSBuildDataICResponse)submit(posBuildDataRequest, posBuildDataResponse);
    }
    ////////////////////////////////////////////////////////////////////////////////
    //POS打印一串格式文本, 其中包括了获取打印格式合并后的整个格式
    ////////////////////////////////////////////////////////////////////////////////
    private POSPrintResponse print(PrintData printData, int num) {
        // num picks which format PrintData returns. The text is encoded as GBK, and if that
        // encoding is unavailable, null is returned without contacting the terminal.
        String format = printData.GetPrintData(num);
        L.d(PosConnection.class, "打印格式:" + format);
        POSPrintResponse  posPrintResponse = null;
        byte[] message;
        try {
            message = format.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            return posPrintResponse;
        }

        posPrintResponse = new POSPrintResponse();
        POSPrintRequest posPrintRequest = new POSPrintRequest();
        // The request carries four parts: the plain-text length and encrypted data taken from
        // printData, the encoded format, and the footer.
        posPrintRequest.SetPlainTextLength(printData.GetDecryptMessageLength());
        posPrintRequest.SetEncryptedData(printData.GetEncryptedData());
        posPrintRequest.SetPrintMessage(message);
        posPrintRequest.SetTextMessageFooter(printData.GetFooter());
        posPrintResponse = (POSPrintResponse) submit(posPrintRequest, posPrintResponse);
        return posPrintResponse;
    }

    /**
     * Builds the same request as print and differs only in the response type that parses the
     * reply. That response type is what lets POSPrintStandard read print_data.
     */
    private POSPrintBackResponse printStandard(PrintData printData, int num) {
        String format = printData.GetPrintData(num);
        L.d(PosConnection.class, "打印格式:" + format);
        POSPrintBackResponse  posPrintResponse = null;
        byte[] message;
        try {
            message = format.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            return posPrintResponse;
        }

        posPrintResponse = new POSPrintBackResponse();
        POSPrintRequest posPrintRequest = new POSPrintRequest();
        posPrintRequest.SetPlainTextLength(printData.GetDecryptMessageLength());
        posPrintRequest.SetEncryptedData(printData.GetEncryptedData());
        posPrintRequest.SetPrintMessage(message);
        posPrintRequest.SetTextMessageFooter(printData.GetFooter());
        posPrintResponse = (POSPrintBackResponse) submit(posPrintRequest, posPrintResponse);
        return posPrintResponse;
    }

    /**
     * Always uses format 0 and the PosPrintRequestNew request type; otherwise it is built like
     * print.
     */
    private POSPrintResponse printNew(PrintData printData) {
        byte[] message;
        try {
            message = printData.GetPrintData(0).getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        POSPrintResponse posPrintResponse = new POSPrintResponse();
        PosPrintRequestNew posPrintRequest = new PosPrintRequestNew();
        posPrintRequest.SetPlainTextLength(printData.GetDecryptMessageLength());
        posPrintRequest.SetEncryptedData(printData.GetEncryptedData());
        posPrintRequest.SetPrintMessage(message);
        posPrintRequest.SetTextMessageFooter(printData.GetFooter());
        posPrintResponse = (POSPrintResponse) submit(posPrintRequest, posPrintResponse);
        return posPrintResponse;
    }

    /**
     * Encodes all four message lines as GBK before building the request. A failure on any line
     * returns null, and nothing is sent.
     */
    public POSAlertResponse BluetoothPOS_POSAlert(AlertData alertData) {
        POSAlertResponse posAlertResponse = null;
        byte[] msg1;
        byte[] msg2;
        byte[] msg3;
        byte[] msg4;
        String temp = alertData.getMsg1();
        String temp2 = alertData.getMsg2();
        String temp3 = alertData.getMsg3();
        String temp4 = alertData.getMsg4();
        try {
            msg1 = temp.getBytes("GBK");
            msg2 = temp2.getBytes("GBK");
            msg3 = temp3.getBytes("GBK");
            msg4 = temp4.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            return posAlertResponse;
        }

        posAlertResponse = new POSAlertResponse();
        POSAlertRequest posAlertRequest = new POSAlertRequest();
        // The timeout goes out as the fixed string "10". The encrypted payload and its plain-text
        // length come from alertData unchanged.
        posAlertRequest.SetTimeout("10");
        posAlertRequest.SetPlainTextLength(alertData.GetDecryptMessageLength());
        posAlertRequest.SetEncryptedData(alertData.GetEncryptedData());
        posAlertRequest.setMsg1(msg1);
        posAlertRequest.setMsg2(msg2);
        posAlertRequest.setMsg3(msg3);
        posAlertRequest.setMsg4(msg4);
        posAlertResponse = (POSAlertResponse) submit(posAlertRequest, posAlertResponse);
        return posAlertResponse;
    }

    /**
     * Counterpart of BluetoothPOS_POSAlert for AlertDataChongzheng. It uses the same four-line GBK
     * encoding and fixed "10" timeout with its own request and response types.
     */
    public POSAlertChongzhengResponse chongzheng_POSAlert(AlertDataChongzheng alertData) {
        POSAlertChongzhengResponse posAlertResponse = null;
        byte[] msg1;
        byte[] msg2;
        byte[] msg3;
        byte[] msg4;
        String temp = alertData.getMsg1();
        String temp2 = alertData.getMsg2();
        String temp3 = alertData.getMsg3();
        String temp4 = alertData.getMsg4();
        try {
            msg1 = temp.getBytes("GBK");
            msg2 = temp2.getBytes("GBK");
            msg3 = temp3.getBytes("GBK");
            msg4 = temp4.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            return posAlertResponse;
        }

        posAlertResponse = new POSAlertChongzhengResponse();
        POSAlertChongzhengRequest posAlertRequest = new POSAlertChongzhengRequest();
        posAlertRequest.SetTimeout("10");
        posAlertRequest.SetPlainTextLength(alertData.GetDecryptMessageLength());
        posAlertRequest.SetEncryptedData(alertData.GetEncryptedData());
        posAlertRequest.setMsg1(msg1);
        posAlertRequest.setMsg2(msg2);
        posAlertRequest.setMsg3(msg3);
        posAlertRequest.setMsg4(msg4);
        posAlertResponse = (POSAlertChongzhengResponse) submit(posAlertRequest, posAlertResponse);
        return posAlertResponse;
    }

    /**
     * Unlike the print wrappers, the null check comes before ok(), so a missing result code leaves
     * success false and sets a pairing or connection message. Otherwise the 99, POSERR and
     * out-of-paper mapping follows POSPrintStandard, using GetMessage for the code 99 lookup.
     */
    public POSAlertResult POSAlert(AlertData alertData) {
        POSAlertResult  result = new POSAlertResult();
        POSAlertResponse posAlertResponse = BluetoothPOS_POSAlert(alertData);
        boolean success = false;
        if (posAlertResponse.GetResult() == null) {
            error = "机具连接失败，请重新进行配对或连接";
        } else {
            success = posAlertResponse.ok();
            if (success == false) {
                if (posAlertResponse.GetResult().compareToIgnoreCase("99") == 0) {
                    if (PayErrorCode.CODE.containsKey(posAlertResponse.GetMessage())) {
                        error = PayErrorCode.CODE.get(posAlertResponse.GetMessage());
                    } else {
                        error = "银联错误: " + posAlertResponse.GetMessage();
                    }
                } else {
                    if (POSERR.CODE.containsKey(posAlertResponse.GetResult())) {
                        error = POSERR.CODE.get(posAlertResponse.GetResult());
                    } else {
                        error = "未知POS错误: " + posAlertResponse.GetResult();
                    }
                    // Code 01 becomes a success flagged as no paper, while error keeps the POSERR
                    // text set just above.
                    if(posAlertResponse.GetResult().compareToIgnoreCase("01") == 0) {
                        //没纸
                        result.setNoPaper(true);
                        success = true;
                    }
                }
            } else {
                clearError();
            }
        }
        // No result code is copied into POSAlertResult, only the message and the success flag.
        result.setResult(error);
        result.setSuccess(success);
        return result;
    }

    /**
     * Maps failures of the chongzheng_POSAlert reply to fixed text instead of using POSERR. 99
     * prefixes the terminal message, 01 means no information was found for the replacement code,
     * 06 is a verification failure, and anything else is an unknown POS error.
     */
    public POSAlertResult chongzheng(AlertDataChongzheng alertData) {
        POSAlertResult result = new POSAlertResult();
        POSAlertChongzhengResponse posAlertResponse = chongzheng_POSAlert(alertData);
        Boolean success = posAlertResponse.ok();
        if (success == false) {
            // 99 is matched ignoring case, while 01 and 06 must match exactly. With the literals
            // on the left, a null result code does not throw; it falls through to the
            // unknown-error branch.
            if ("99".equalsIgnoreCase(posAlertResponse.GetResult())) {
                error = "银联错误: " + posAlertResponse.GetMessage();
            } else if ("01".equals(posAlertResponse.GetResult())) {
                error = "没有找到替换代码的信息";
            } else if ("06".equals(posAlertResponse.GetResult())) {
                error = "校验失败";
            } else {
                error = "未知POS错误: " + posAlertResponse.GetResult();
            }
        } else {
            clearError();
        }
        result.setResult(error);
        result.setSuccess(success);
        return result;
    }

    /**
     * The confirm-print payload is whatever printData.GetConfirmPrintData derives from data, set
     * on the request as a single value.
     */
    private POSConfirmPrintResponse BluetoothPOS_POSConfirmPrint(PrintData printData, CUPData data) {
        POSConfirmPrintRequest posConfirmPrintRequest = new POSConfirmPrintRequest();
        POSConfirmPrintResponse posConfirmPrintResponse = new POSConfirmPrintResponse();
        posConfirmPrintRequest.setPrintData(printData.GetConfirmPrintData(data));
        return (POSConfirmPrintResponse) submit(posConfirmPrintRequest, posConfirmPrintResponse);
    }

    /**
     * Requests main-key initialisation with no parameters and returns the raw reply without
     * mapping any codes.
     */
    public MainkeyResponse BluetoothPOS_POSMainKeyinit() {
        MainkeyRequset requset = new MainkeyRequset();
        MainkeyResponse response = new MainkeyResponse();
        response = (MainkeyResponse) submit(requset, response);
        return response;
    }

    /**
     * Sends the host master key string in a MainkeyPosRequset and returns the raw reply without
     * mapping any codes.
     */
    public MainkeyPosResponse BluetoothPOS_POSMainKey(String hostMasterKey) {
        MainkeyPosRequset requset = new MainkeyPosRequset();
        requset.setMainKey(hostMasterKey);
        MainkeyPosResponse response = new MainkeyPosResponse();
        response = (MainkeyPosResponse) submit(requset, response);
        return response;
    }

    /**
     * Resets the shared error field. The wrappers call it on success, so their results carry null
     * as the message.
     */
    public void clearError() {
        error = null;
    }
}
