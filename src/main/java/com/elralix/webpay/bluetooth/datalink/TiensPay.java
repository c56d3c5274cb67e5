/*
 * Runs card payments on a Bluetooth POS terminal together with a remote server. There are three
 * flows: bank-card payment, own-card recharge and own-card consumption. Each execute method first
 * sets payTypeEnume and then calls the superclass's PayNew. After that, each stage runs only when
 * the one before it reports readiness: authorization, verification, an optional identity check on
 * the terminal, server-built data packed by the terminal, the online payment, status polling, and
 * ticket handling. Every stage shares inherited state (error, context, posConnection,
 * serverConnection, mDeviceInfoResponse, card_number). Failures are reported by setting error and
 * returning the PayResult that stage received, not by throwing.
 */
package com.elralix.webpay.bluetooth.datalink;

import android.content.Context;

import com.elralix.webpay.bluetooth.datalink.bean.POSPrintResult;
import com.elralix.webpay.bluetooth.datalink.bean.PayInfo;
import com.elralix.webpay.bluetooth.datalink.bean.PayResult;
import com.elralix.webpay.bluetooth.datalink.bean.PayTypeEnume;
import com.elralix.webpay.bluetooth.datalink.posterminal.parser.ResponseParser;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.MainkeyPosResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.MainkeyResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.POSBuildDataResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.Response;
import com.elralix.webpay.bluetooth.datalink.remote.bean.PrintData;
import com.elralix.webpay.bluetooth.datalink.remote.bean.TiensOrderDataSupport;
import com.elralix.webpay.bluetooth.datalink.util.L;
import com.elralix.webpay.bluetooth.datalink.util.LogHelper;

public class TiensPay extends PayDataConnectionImpl{
    /**
     * Defaults to bank and is reset by every execute method; the overridden getTicketPaper and
     * getOrderDataSupport branch on it, so it must be set before any of the flows reach those
     * methods.
     */
    private PayTypeEnume payTypeEnume = PayTypeEnume.bank;
    /**
     * Used only as the card argument of tiensQueryOrder during recharge; stays null unless
     * setZyCardNo is called first.
     */
    private String zyCardNo;

    public TiensPay(Context context){
        super(context, "TIENS");
    }

    public PayResult pay(PayInfo payInfo, String extra){
        // Delegates with a null card number.
        return pay(payInfo, extra, null);
    }

    public PayResult pay(PayInfo payInfo, String extra, String cardNum) {
        // Always takes the bank-card flow; recharge and own-card consumption must call their
        // execute methods directly.
        return executePay(payInfo, extra, cardNum);
    }

    //银行卡支付
    public PayResult executePay(PayInfo payInfo, String extra, String cardNum) {
        // Must run before PayNew so that later overridden steps see the bank type rather than a
        // type left from an earlier call.
        setPayType(PayTypeEnume.bank);
        PayResult payResult = PayNew(payInfo, extra, cardNum);
        // Each nested stage runs only when the previous result sets the matching flag; otherwise
        // the latest PayResult is returned as it stands.
        if (payResult.isReadyAuthorization()) {
            payResult = authorization2(payInfo, extra, payResult);
            if (payResult.isReadyVerify()) {
                payResult = verifyData2(payResult);
                if (payResult.isHasVerify()) {
                    payResult = identityFilterStandard(payResult);
                }
            }
        }
        return payResult;
    }

    //自营卡充值
    public PayResult executeRecharge(PayInfo payInfo, String extra, String cardNum) {
        // Same stages as executePay; only the tiens_recharge type differs, which later routes
        // ticket handling into the recharge-order query.
        setPayType(PayTypeEnume.tiens_recharge);
        PayResult payResult = PayNew(payInfo, extra, cardNum);
        if (payResult.isReadyAuthorization()) {
            payResult = authorization2(payInfo, extra, payResult);
            if (payResult.isReadyVerify()) {
                payResult = verifyData2(payResult);
                if (payResult.isHasVerify()) {
                    payResult = identityFilterStandard(payResult);
                }
            }
        }
        return payResult;
    }

    //自营卡消费
    public PayResult executePayTiens(PayInfo payInfo, String extra, String cardNum) {
        setPayType(PayTypeEnume.tiens_zyk);
        PayResult payResult = PayNew(payInfo, extra, cardNum);
        // Unlike the other two flows, authorization2 is skipped: readiness for authorization leads
        // straight to verifyData2, and the identity branch ends in the own-card build and online
        // path.
        if (payResult.isReadyAuthorization()) {
            payResult = verifyData2(payResult);
            if (payResult.isHasVerify()) {
                payResult = identityFilterTiens(payResult);
            }
        }
        return payResult;
    }

    //身份验证过滤并分支到EncryptDataStandard
    public PayResult identityFilterStandard(PayResult payResult) {
        // Without IC support the superclass filter decides; with IC support, oldBig adds a
        // terminal identity check first; otherwise data is built at once with identity type 0.
        if (mDeviceInfoResponse.supportIC() != 1){
            return super.identityFilter(payResult);
        }else if (oldBig) {
            return identityStandard(payResult);
        } else {
            return buildData2POSStandard(payResult, 0);
        }
    }

    //身份验证过滤并分支到EncryptDataTiens
    public PayResult identityFilterTiens(PayResult payResult) {
        // No IC-support check here, unlike identityFilterStandard.
        if (oldBig) {
            return identityTiens(payResult);
        } else {
            return buildData2Tiens(payResult);
        }
    }

    //自营卡身份验证
    protected PayResult identityTiens(PayResult payResult) {
        // The 500 ms pause precedes every terminal command in this class's identity and encrypt
        // steps.
        sleep(500);
        LogHelper.getInstance().addLog("用户身份证验证");
        Response response;
        // The terminal command depends on supportNewIdentity: identity2 only when it equals 1.
        if (mDeviceInfoResponse.supportNewIdentity() != 1) {
            response = posConnection.identity();
        } else {
            response = posConnection.identity2();
        }
        // A null result is read as a lost terminal connection; payResult comes back unchanged with
        // error set.
        if (response.GetResult() == null) {
            error = "机具连接失败，请重新进行配对或连接";
            LogHelper.getInstance().addLog("用户身份证验证结束，失败：" + error);
        } else if (!response.ok()) {
            error = "身份证验证失败";
            LogHelper.getInstance().addLog("用户身份证验证结束，失败：" + error);
            // error is first set to the general failure and then replaced for results "01" and
            // "02", so those cases log two failure lines.
            if ("01".equals(response.GetResult())) {
                error = "身份证验证取消";
                LogHelper.getInstance().addLog("用户身份证验证结束，失败：" + error);
            } else if ("02".equals(response.GetResult())) {
                error = "身份证验证超时";
                LogHelper.getInstance().addLog("用户身份证验证结束，失败：" + error);
            }
        } else {
            payResult = buildData2Tiens(payResult);
        }
        return payResult;
    }

    //银行卡身份验证
    protected PayResult identityStandard(PayResult payResult) {
        sleep(500);
        LogHelper.getInstance().addLog("用户身份证验证");
        Response response;
        // 1 marks the older identity command and 2 marks identity2; the value reaches getPOSBuild,
        // while identityFilterStandard passes 0 when no check is run.
        int IdentityType = 1;
        if (mDeviceInfoResponse.supportNewIdentity() != 1) {
            response = posConnection.identity();
        } else {
            response = posConnection.identity2();
            IdentityType = 2;
        }
        if (response.GetResult() == null) {
            error = "机具连接失败，请重新进行配对或连接";
            LogHelper.getInstance().addLog("用户身份证验证结束，失败：" + error);
        } else if (!response.ok()) {
            error = "身份证验证失败";
            LogHelper.getInstance().addLog("用户身份证验证结束，失败：" + error);
            if ("01".equals(response.GetResult())) {
                error = "身份证验证取消";
                LogHelper.getInstance().addLog("用户身份证验证结束，失败：" + error);
            } else if ("02".equals(response.GetResult())) {
                error = "身份证验证超时";
                LogHelper.getInstance().addLog("用户身份证验证结束，失败：" + error);
            }
        } else {
            payResult = buildData2POSStandard(payResult, IdentityType);
        }
        return payResult;
    }

    //BuildDataTiens and EncryptDataTiens
    private PayResult buildData2Tiens(PayResult payResult) {
        // The server builds the payload from card_number, and the terminal then packs it.
        return encryptDataTiens(payResult, buildDataTiens());
    }

    //BuildData and EncryptDataStandard
    private PayResult buildData2POSStandard(PayResult payResult, int IdentityType) {
        return encryptDataStandard(payResult, buildDataStandard(IdentityType));
    }

    private byte[] buildDataTiens() {
        byte[] buildData = serverConnection.getPOSBuildTiens(context, card_number);
        L.d(PayDataConnectionImpl.class, "构造后的加密数据--->" + ResponseParser.parse(buildData));
        return buildData;
    }

    private byte[] buildDataStandard(int IdentityType) {
        // Unlike the own-card build, this sends Cardtype and the identity type along with
        // card_number.
        byte[] buildData = serverConnection.getPOSBuild(context, Cardtype, IdentityType, card_number);
        L.d(PayDataConnectionImpl.class, "构造后的加密数据--->" + ResponseParser.parse(buildData));
        return buildData;
    }
    //使用指定的加密数据
    private PayResult encryptDataStandard(PayResult payResult, byte[] buildData) {
        sleep(500);
        LogHelper.getInstance().addLog("全加密组包请求消息启动");
        POSBuildDataResponse buildDataResponse = posConnection.buildPOSDataIC(buildData, false);
        // Success needs a non-null response, an IO result of 0 and ok(); checking null first keeps
        // the later calls from failing on a missing response.
        if (buildDataResponse != null && buildDataResponse.getIoResult().getResult() == 0 && buildDataResponse.ok()) {
            LogHelper.getInstance().addLog("全加密组包请求消息结束，成功");
            // The packed message and its length are stored on context, which is the object passed
            // to serverConnection.onlinePayStandard next.
            context.SetPOSData(buildDataResponse.getMessage());
            context.SetPOSDataMessageLength(buildDataResponse.getMessageLength());
            payResult = onlinePayStandard(payResult);
        } else {
            if (buildDataResponse != null) {
                L.d(PayDataConnectionImpl.class, "IORESULT: " + buildDataResponse.getIoResult().getResult());
                L.d(PayDataConnectionImpl.class, "RESULT: " + buildDataResponse.getIoResult());
            }
            // On failure payResult is returned as it came in, so the caller sees only the error
            // text.
            error = "加密失败";
            LogHelper.getInstance().addLog("全加密组包请求消息结束，失败：" + error);
        }
        return payResult;
    }
    //使用指定的加密数据
    private PayResult encryptDataTiens(PayResult payResult, byte[] buildData) {
        sleep(500);
        LogHelper.getInstance().addLog("全加密组包请求消息启动");
        // Same as encryptDataStandard up to this point; only the online step called on success
        // differs.
        POSBuildDataResponse buildDataResponse = posConnection.buildPOSDataIC(buildData, false);
        if (buildDataResponse != null && buildDataResponse.getIoResult().getResult() == 0 && buildDataResponse.ok()) {
            LogHelper.getInstance().addLog("全加密组包请求消息结束，成功");
            context.SetPOSData(buildDataResponse.getMessage());
            context.SetPOSDataMessageLength(buildDataResponse.getMessageLength());
            payResult = onlinePayTiens(payResult);
        } else {
            if (buildDataResponse != null) {
                L.d(PayDataConnectionImpl.class, "IORESULT: " + buildDataResponse.getIoResult().getResult());
                L.d(PayDataConnectionImpl.class, "RESULT: " + buildDataResponse.getIoResult());
            }
            error = "加密失败";
            LogHelper.getInstance().addLog("全加密组包请求消息结束，失败：" + error);
        }
        return payResult;
    }

    //线上支付(银行卡)
    protected PayResult onlinePayStandard(PayResult payResult) {
        LogHelper.getInstance().addLog("在线支付启动");
        PrintData printData = serverConnection.onlinePayStandard(context);
        // Polling starts when there is no response or the return code ends in 00, 03, 04 or 05.
        if (printData == null
                || printData.GetRetCode().endsWith("00")
                || printData.GetRetCode().endsWith("03")
                || printData.GetRetCode().endsWith("04")
                || printData.GetRetCode().endsWith("05")) {
            printData = onlinePaySearch(payResult);
            if (printData != null) {
                // A polled code ending in 98 is treated as no result. A code ending in 25 sets a
                // retry message but keeps the data, so later branches can overwrite that message.
                if (printData.GetRetCode().endsWith("98")) {
                    printData = null;
                } else if (printData.GetRetCode().endsWith("25")) {
                    error = "交易未成功，请重试";
                }
            }
        }
        if (printData == null) {
            error = serverConnection.getError();
            LogHelper.getInstance().addLog("在线支付结束，失败：" + error);
            // With no usable data, the error comes from the server connection before the
            // superclass's buildPOSDatamulti is called.
            payResult = buildPOSDatamulti(payResult);
        } else {
            // V1 with new-identity support reruns identityStandard. That rebuilds with identity
            // type 2 and calls onlinePayStandard again, so the loop repeats for as long as the
            // server keeps answering V1.
            if (printData.GetRetCode() != null && printData.GetRetCode().endsWith("V1") &&
                    mDeviceInfoResponse.supportNewIdentity() == 1) {
                payResult = identityStandard(payResult);
            } else {
                // Any code not ending in 000 is a failure. A null code falls through to the
                // success branch because this condition requires a non-null code.
                if (printData.GetRetCode() != null
                        && !printData.GetRetCode().endsWith("000")) {
                    // The message from the response is preferred over the server connection's
                    // error.
                    error = printData.GetErrorMessage() == null ? serverConnection.getError() : printData.GetErrorMessage();
                    LogHelper.getInstance().addLog("在线支付结束，失败：" + error);
                    //推送错误信息
                    if (mDeviceInfoResponse.versionSupport()) {
                        // The error is shown on the terminal display only when versionSupport() is
                        // true.
                        posConnection.showInfo("10", error);
                    }
                } else {
                    LogHelper.getInstance().addLog("在线支付结束，成功");
                    // printData must be stored before printTicket so the ticket step can read it.
                    payResult.setPrintData(printData);
                    payResult = printTicket(payResult);
                }
            }
        }
        return payResult;
    }

    //线上支付(自营卡)
    protected PayResult onlinePayTiens(PayResult payResult) {
        LogHelper.getInstance().addLog("在线支付启动");
        // Unlike the bank flow, only a null response triggers polling here, and every return-code
        // check is guarded against a null code.
        PrintData printData = serverConnection.onlinePayTiens(context);
        if (printData == null) {
            printData = onlinePaySearchTiens(payResult);
            if (printData != null) {
                if (printData.GetRetCode() != null && printData.GetRetCode().endsWith("98")) {
                    printData = null;
                } else if (printData.GetRetCode() != null && printData.GetRetCode().endsWith("25")) {
                    error = "交易未成功，请重试";
                }
            }
        }
        if (printData == null) {
            // Unlike onlinePayStandard, this path neither logs nor calls buildPOSDatamulti.
            error = serverConnection.getError();
        } else {
            if (printData.GetRetCode() != null && printData.GetRetCode().endsWith("V1") &&
                    mDeviceInfoResponse.supportNewIdentity() == 1) {
                payResult = identityTiens(payResult);
            } else {
                if (printData.GetRetCode() != null
                        && !printData.GetRetCode().endsWith("000")) {
                    error = printData.GetErrorMessage() == null ? serverConnection.getError() : printData.GetErrorMessage();
                    LogHelper.getInstance().addLog("在线支付结束，失败：" + error);
                    //推送错误信息
                    if (mDeviceInfoResponse.versionSupport()) {
                        posConnection.showInfo("10", error);
                    }
                } else {
                    LogHelper.getInstance().addLog("在线支付结束，成功");
                    payResult.setPrintData(printData);
                    // Hands off to the superclass's one-argument getTicketPaper.
                    payResult = getTicketPaper(payResult);
                }
            }
        }
        return payResult;
    }

    /**
     * The delay doubles before each query: for i from 1 to 5 it waits 2, 4, 8, 16 and 32 s. That
     * is at most five queries and about 62 s before the last result is returned, even if that
     * result is null.
     */
    protected PrintData onlinePaySearch(PayResult payResult) {
        LogHelper.getInstance().addLog("全加密交易状态查询启动");
        PrintData printData;
        int i = 0;
        do {
            i++;
            int val = (int) (Math.pow(2, i) * 1000);
            sleep(val);
            printData = serverConnection.onlinePaySearch(context);
        } while ((printData == null
                || printData.GetRetCode().endsWith("03")
                || printData.GetRetCode().endsWith("04")
                || printData.GetRetCode().endsWith("05"))
                && i < 5);
        LogHelper.getInstance().addLog("全加密交易状态查询结束");
        return printData;
    }

    /**
     * The condition is checked after i is incremented, so queries run for i = 1 to 4. The waits
     * are 2, 4, 8 and 16 s, about 30 s in total, and polling stops at the first non-null response.
     */
    protected PrintData onlinePaySearchTiens(PayResult payResult) {
        LogHelper.getInstance().addLog("全加密交易状态查询启动");
        PrintData printData;
        int i = 0;
        do {
            i++;
            int val = (int) (Math.pow(2, i) * 1000);
            sleep(val);
            printData = serverConnection.onlinePaySearch(context);
        } while (printData == null && i <= 3);
        LogHelper.getInstance().addLog("全加密交易状态查询结束");
        return printData;
    }

    @Override
    protected PayResult getTicketPaper(PayResult payResult, POSPrintResult printResult) {
        // Only recharge changes ticket handling; every other type keeps the superclass behaviour.
        if (payTypeEnume != PayTypeEnume.tiens_recharge) {
            return super.getTicketPaper(payResult, printResult);
        } else {
            if (payResult.isSuccess()) {
                // Waits 2 s before the first order-status query.
                sleep(2000);
                //充值成功后，查询充值订单状态
                for (int i = 0; i < 3; i++) {
                    payResult = getOrderDataSupport(payResult, payResult.getOrderNum(), serverConnection.getHKMerchNo(), "0");
                    if (payResult.isHasOrderData() && payResult.getTiensOrderDataSupport() != null) {
                        if ("1".equals(payResult.getTiensOrderDataSupport().getOdderTransStatus())){
                            onlinePaySearch(payResult);
                        }else{
                            break;
                        }
                    }
                }
                // The result is reset to failure, and only order status "4" makes it succeed
                // again. Statuses 1, 2, 3, 5 and 6 get their own messages; any other status keeps
                // the unknown-status text.
                error = "充值状态未知 ";
                payResult.setSuccess(false);//充值结果未知
                if (payResult.getTiensOrderDataSupport() != null) {
                    if ("4".equals(payResult.getTiensOrderDataSupport().getOdderTransStatus())) {
                        error = "充值成功";
                        payResult.setSuccess(true);//已充值才视为成功
                        //推送支付完成信息
                        if (mDeviceInfoResponse.versionSupport()) {
                            posConnection.showInfo("10", "支付完成，请查看凭证…");
                        }
                        // Reads the order number and amount from the stored print data, so
                        // setPrintData must have run earlier in the flow.
                        printNotify(payResult.getPrintData().GetPayContext().GetElralixData().GetOrderNo(), payResult.getPrintData().GetPayContext().GetMoney(), printResult.getResultCode(), false);
                    } else {
                        if ("1".equals(payResult.getTiensOrderDataSupport().getOdderTransStatus())) {
                            error = "未付款";
                        } else if ("2".equals(payResult.getTiensOrderDataSupport().getOdderTransStatus())) {
                            error = "无效订单";
                        } else if ("3".equals(payResult.getTiensOrderDataSupport().getOdderTransStatus())) {
                            error = "已退款";
                        } else if ("5".equals(payResult.getTiensOrderDataSupport().getOdderTransStatus())) {
                            error = "已冲正";
                        } else if ("6".equals(payResult.getTiensOrderDataSupport().getOdderTransStatus())) {
                            error = "扣款成功天狮充值失败";
                        }
                    }
                }
                return payResult;
            } else {
                // A recharge that did not succeed is returned without querying the order.
                return payResult;
            }
        }
    }

    /**
     * 充值订单查询
     */
    @Override
    public PayResult getOrderDataSupport(final PayResult payResult, String orderNo, String merchNo, String operatorNo) {
        // Outside recharge, the superclass query is used.
        if (payTypeEnume != PayTypeEnume.tiens_recharge) {
            return super.getOrderDataSupport(payResult, orderNo, merchNo, operatorNo);
        } else {
            //查询充值订单信息
            LogHelper.getInstance().addLog("获取充值订单信息");
            // zyCardNo is passed as given, so it is null unless setZyCardNo was called.
            TiensOrderDataSupport orderData = serverConnection.tiensQueryOrder(orderNo, merchNo, operatorNo, zyCardNo);
            // Success sets the order data, the has-data flag and success; getTicketPaper reads all
            // three. On failure those fields keep their earlier values and only error changes.
            if (orderData != null && orderData.ok()) {
                LogHelper.getInstance().addLog("获取充值信息结束，成功：" + error);
                payResult.setTiensOrderDataSupport(orderData);
                payResult.setHasOrderData(true);
                payResult.setSuccess(true);
            } else {
                error = serverConnection.getError();
                LogHelper.getInstance().addLog("获取订单信息结束，失败：" + error);
            }
            return payResult;
        }
    }

    public MainkeyResponse mainKeyInit(){
        // Passes straight through to the terminal's master-key initialisation.
        return posConnection.BluetoothPOS_POSMainKeyinit();
    }

    public MainkeyPosResponse mainKeyPos(String str){
        // Forwards str unchanged to the terminal's master-key command.
        return posConnection.BluetoothPOS_POSMainKey(str);
    }

    public void setPayType(PayTypeEnume payType) {
        // The execute methods call this themselves, so a type set from outside is overwritten as
        // soon as any of them runs.
        payTypeEnume = payType;
    }

    public PayTypeEnume getPayType() {
        return payTypeEnume;
    }

    public void setZyCardNo(String zyCardNo){
        // Must be called before executeRecharge for the order query to carry a card number.
        this.zyCardNo = zyCardNo;
    }
}
