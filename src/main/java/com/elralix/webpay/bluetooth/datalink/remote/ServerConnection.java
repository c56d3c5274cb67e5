/*
 * Builds the terminal's requests to a remote payment server, sends them and turns the replies into
 * result beans, keeping one terminal's identity between calls. Each public request method first
 * sets the shared TransType field, then fills a map of body fields, often with a hex-encoded
 * TransDataReq built by a request bean. putJsonContent wraps that map with an AppHead header,
 * JsonFetcher posts it to serverUrl, and the method parses TransDataRsp from the envelope. On
 * failure a method returns null, or a bean carrying a non-"000" code, and leaves a message in
 * error for getError. The getPOSBuild* builders assemble pipe-marked GBK payloads and record a POS
 * sequence in the PayContext, which the print confirmation in onlinePay and bianliduo reads back.
 */
package com.elralix.webpay.bluetooth.datalink.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.elralix.webpay.bluetooth.datalink.bean.PayContext;
import com.elralix.webpay.bluetooth.datalink.bean.PayErrorCode;
import com.elralix.webpay.bluetooth.datalink.bean.TNinfoBean;
import com.elralix.webpay.bluetooth.datalink.bean.VerifyInfo;
import com.elralix.webpay.bluetooth.datalink.posterminal.request.P_PrintedNotifyRequest;
import com.elralix.webpay.bluetooth.datalink.posterminal.request.P_WebPosPayRequest;
import com.elralix.webpay.bluetooth.datalink.posterminal.request.P_WebPosPaySearchRequest;
import com.elralix.webpay.bluetooth.datalink.posterminal.request.P_WebPosPayStandardRequest;
import com.elralix.webpay.bluetooth.datalink.posterminal.request.P_WebPosPayTiensRequest;
import com.elralix.webpay.bluetooth.datalink.remote.bean.AlertData;
import com.elralix.webpay.bluetooth.datalink.remote.bean.AlertDataChongzheng;
import com.elralix.webpay.bluetooth.datalink.remote.bean.BindClient;
import com.elralix.webpay.bluetooth.datalink.remote.bean.CardCheckResponse;
import com.elralix.webpay.bluetooth.datalink.remote.bean.CardChekRequest;
import com.elralix.webpay.bluetooth.datalink.remote.bean.CashNotifyResult;
import com.elralix.webpay.bluetooth.datalink.remote.bean.CashPayNotify;
import com.elralix.webpay.bluetooth.datalink.remote.bean.LoginClient;
import com.elralix.webpay.bluetooth.datalink.remote.bean.MoneyGather;
import com.elralix.webpay.bluetooth.datalink.remote.bean.OnlinePay;
import com.elralix.webpay.bluetooth.datalink.remote.bean.OrderDataSupport;
import com.elralix.webpay.bluetooth.datalink.remote.bean.P_WebPosBalanceRequest;
import com.elralix.webpay.bluetooth.datalink.remote.bean.P_WebPosBalanceResponse;
import com.elralix.webpay.bluetooth.datalink.remote.bean.P_WebPosInfo;
import com.elralix.webpay.bluetooth.datalink.remote.bean.P_WebPosPayResponse;
import com.elralix.webpay.bluetooth.datalink.remote.bean.P_WebPosPayStandardResponse;
import com.elralix.webpay.bluetooth.datalink.remote.bean.P_WebPosPayTiensResponse;
import com.elralix.webpay.bluetooth.datalink.remote.bean.P_WebPosPrintNotifyRequest;
import com.elralix.webpay.bluetooth.datalink.remote.bean.P_WebPosPrintNotifyResponse;
import com.elralix.webpay.bluetooth.datalink.remote.bean.P_WebPosRegisterRequest;
import com.elralix.webpay.bluetooth.datalink.remote.bean.P_WebPosRegisterResponse;
import com.elralix.webpay.bluetooth.datalink.remote.bean.P_WebPosTNinfoRequest;
import com.elralix.webpay.bluetooth.datalink.remote.bean.P_WebPosTNinfoRequest1;
import com.elralix.webpay.bluetooth.datalink.remote.bean.P_WebPosTNinfoResponse;
import com.elralix.webpay.bluetooth.datalink.remote.bean.P_WebPosVerify;
import com.elralix.webpay.bluetooth.datalink.remote.bean.P_WebPosVerifyReprintResponse;
import com.elralix.webpay.bluetooth.datalink.remote.bean.P_WebPosVerifyRequest;
import com.elralix.webpay.bluetooth.datalink.remote.bean.P_WebPosVerifyResponse;
import com.elralix.webpay.bluetooth.datalink.remote.bean.PrintData;
import com.elralix.webpay.bluetooth.datalink.remote.bean.RegisterPOS;
import com.elralix.webpay.bluetooth.datalink.remote.bean.TiensOrderDataSupport;
import com.elralix.webpay.bluetooth.datalink.remote.bean.WXCodeRequest;
import com.elralix.webpay.bluetooth.datalink.remote.bean.WXCodeResponse;
import com.elralix.webpay.bluetooth.datalink.remote.bean.WXScanPayRequest;
import com.elralix.webpay.bluetooth.datalink.remote.bean.WXScanPayResponse;
import com.elralix.webpay.bluetooth.datalink.remote.bean.WXScanSearchRequest;
import com.elralix.webpay.bluetooth.datalink.remote.bean.WXScanSearchResponse;
import com.elralix.webpay.bluetooth.datalink.remote.bean.ZFBCodeRequest;
import com.elralix.webpay.bluetooth.datalink.remote.bean.ZFBCodeResponse;
import com.elralix.webpay.bluetooth.datalink.remote.bean.ZFBScanPayRequest;
import com.elralix.webpay.bluetooth.datalink.remote.bean.ZFBScanPayResponse;
import com.elralix.webpay.bluetooth.datalink.remote.bean.ZFBScanSearchRequest;
import com.elralix.webpay.bluetooth.datalink.remote.bean.ZFBScanSearchResponse;
import com.elralix.webpay.bluetooth.datalink.remote.io.JsonFetcher;
import com.elralix.webpay.bluetooth.datalink.util.AndroidUtil;
import com.elralix.webpay.bluetooth.datalink.util.Base64Util;
import com.elralix.webpay.bluetooth.datalink.util.CommonUtil;
import com.elralix.webpay.bluetooth.datalink.util.DateUtil;
import com.elralix.webpay.bluetooth.datalink.util.L;
import com.elralix.webpay.bluetooth.datalink.util.LogHelper;
import com.elralix.webpay.bluetooth.datalink.util.PayType;
import com.elralix.webpay.bluetooth.datalink.util.String2Hex;
import com.elralix.webpay.bluetooth.datalink.util.TestUtil;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;


import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance carries the terminal's identity (merchant, terminal, POS type and version, client
 * ID) and the last error text. Each request call returns its result directly. Because the JSON
 * header reads the mutable TransType field, each request method must set that field before it
 * calls putJsonContent(map, boolean).
 */
public class ServerConnection {

    /**
     * Used only to reach the private "user_info" preferences, in the constructor and in
     * setPOSInfo.
     */
    private Context mContext;
    /**
     * Every request posts to this address; it stays TestUtil.URL_TEST until setServerUrl replaces
     * it.
     */
    private String serverUrl = TestUtil.URL_TEST;

    /**
     * Assigned only here. putJsonContent writes the literal "00000000" instead of reading this
     * field, so the field only takes part in the null guards of registerPOS, TNinfoFetcher and
     * TNinfoFetcher1.
     */
    private String HKInstNo = "00000000";
    /**
     * Loaded from the "loginHKMerchNo" preference with "" as default, so after construction it is
     * never null unless setHKMerchNo passes null; setHKMerchNo does not persist the new value.
     */
    private String HKMerchNo = null;

    /**
     * Appears only in the AppHead built by the two buildJsonHead overloads; the constructor
     * prefers a stored "HardVer" preference over the caller's default.
     */
    private String HardVer = null;
    private String SoftVer = null;

    /**
     * Defaults to "00000000" when no "HKTermNo" preference exists; cardCheck treats exactly that
     * value as "no terminal" and sends an empty terminal number instead.
     */
    private String HKTermNo = null;
    /**
     * Read at header-build time by buildJsonHead() and by the sync branch of putJsonContent(map,
     * boolean). Its value decides whether the body gets HKMerchNo and whether HKTermNo is forced
     * to "00000000".
     */
    private String TransType;
    /**
     * Generated once per installation in the constructor and stored under "ClientID", so later
     * constructions reuse the same value; bindClient and loginClient send it as HKClientID.
     */
    private String ClientID;
    /**
     * Can stay null when setPOSInfo has never saved a value; TNinfoFetcher and TNinfoFetcher1 then
     * return an empty TNinfoBean without contacting the server.
     */
    private String POSType;
    private String POSVersion;
    /**
     * Passed to CommonUtil.getLoginPassword, getHKCleintAuthCodeHASH and getTMK, so bindClient and
     * loginClient transform credentials with it rather than sending them as typed.
     */
    private byte[] key;
    /**
     * Most assignments are on failure paths, and CashPayNotify also assigns it when a response
     * arrives; no method resets it to null, so callers should read getError right after a call
     * signals failure, not after a success.
     */
    private String error;

    /**
     * Restores identity from "user_info", reads the app's version name and makes sure a persistent
     * ClientID exists. Stored preferences always win over the defaults given here, and the HardVer
     * default only applies when nothing is stored.
     */
    public ServerConnection(Context mContext, String defaultVersion) {
        this.mContext = mContext;
        key = new byte[16];
        for (int i = 0; i < key.length; i++) {
            key[i] = 0x00;
        }

        // The same preference file that setPOSInfo writes, so POS type, version and terminal
        // number saved there come back on the next construction.
        SharedPreferences p = mContext.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);

        HardVer = p.getString("HardVer", defaultVersion);

        // 获取软件版本
        String SoftVer = null;
        // A NameNotFoundException is only printed; the local SoftVer then stays null and the
        // fallback below turns it into "".
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(
                    mContext.getPackageName(), 0);
            SoftVer = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The local SoftVer declared above shadows the field, so the field receives its value only
        // here: a stored "SoftVer" preference first, else the package versionName, else "".
        this.SoftVer = p.getString("SoftVer", SoftVer == null ? "" : SoftVer);
        // Only a starting value; every request method except printNotify assigns TransType again
        // before building its header.
        this.TransType = p.getString("TransType", "8000");
        this.HKMerchNo = p.getString("loginHKMerchNo", "");

        // 获取或生成ClientID
        ClientID = p.getString("ClientID", "");
        // A new ID is created only when the preference is missing or empty, and it is stored
        // straight away, so every later run of the constructor reads the same ID.
        if (ClientID.equals("")) {
            SharedPreferences.Editor e = p.edit();
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 12; i++) {
                // nextInt(0xFF) yields 0 to 254; casting to byte and formatting a Byte with %02X
                // prints the unsigned two-digit form. For example 200 becomes byte -56 and prints
                // as "C8". Twelve rounds give a 24-character uppercase hex ID.
                sb.append(String.format("%02X", (byte) random.nextInt(0xFF)));
            }
            ClientID = sb.toString();
            e.putString("ClientID", ClientID);
            // commit writes synchronously before the constructor continues; its boolean result is
            // not checked, so a failed write means a new ID is generated on the next construction.
            e.commit();
        }

        // No default is given for these two, so they remain null until setPOSInfo stores values.
        POSType = p.getString("POSType", null);
        POSVersion = p.getString("POSVersion", null);
        HKTermNo = p.getString("HKTermNo", "00000000");
    }

    /**
     * Affects only calls made after it; a request already running uses the serverUrl it read when
     * it started.
     */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * Unlike setPOSInfo this does not write the preference, so the value is lost when a new
     * instance is constructed.
     */
    public void setHKTermNo(String hKTermNo) {
        HKTermNo = hKTermNo;
    }

    public BindClient bindClient(String userName, String password,
                                 String hKCleintAuthCode) {
        // Returns JsonFetcher's result as is, possibly null, and never assigns error, so callers
        // must check the returned BindClient itself.
        LogHelper.getInstance().addLog("绑定启动");
        // With "8000" the sync branch of putJsonContent sends HKTermNo "00000000" and skips the
        // top-level HKMerchNo; the merchant number still reaches the body through the HKMerchNo
        // entry of vars.
        TransType = "8000";
        HashMap<String, Object> vars = new HashMap<String, Object>();
        vars.put("HKClientID", ClientID);
        vars.put("UserName", userName);
        // The password and the authorisation code are both transformed by CommonUtil with key
        // before they go into the body.
        vars.put("Password", CommonUtil.getLoginPassword(password, key));
        vars.put("HKCleintAuthCode",
                CommonUtil.getHKCleintAuthCodeHASH(hKCleintAuthCode, key));
        vars.put("HKMerchNo", HKMerchNo);
        // isSync true adds HKInstNo and HKTermNo; the map entries are written afterwards, so a map
        // key with the same name as a sync key replaces it.
        JSONObject o = putJsonContent(vars, true);
        String testData = o.toString();

        BindClient b = JsonFetcher.fetcherBindClient(this.serverUrl, testData);
        LogHelper.getInstance().addLog("绑定结束");
        return b;
    }

    public LoginClient loginClient(String userName, String password,
                                   String nMK) {
        // Like bindClient, the result comes straight from JsonFetcher and error is left untouched
        // on failure.
        LogHelper.getInstance().addLog("登陆启动");
        L.d(ServerConnection.class, this.serverUrl);
        // "8011" is the other TransType that putJsonContent special-cases, so the header rules
        // described for bindClient apply here as well.
        TransType = "8011";
        HashMap<String, Object> vars = new HashMap<String, Object>();

        vars.put("HKClientID", ClientID);
        vars.put("UserName", userName);
        // Two steps: getTMK first derives a value from nMK and key, and that value becomes the key
        // for getLoginPassword.
        vars.put("Password",
                CommonUtil.getLoginPassword(password,
                        CommonUtil.getTMK(nMK, key)));
        vars.put("HKMerchNo", HKMerchNo);
        // System information is optional: any exception from AndroidUtil.getSystemInfo is printed
        // and the body is sent without "systemInfo".
        try {
            vars.put("systemInfo", AndroidUtil.getSystemInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject o = putJsonContent(vars, true);
        String testData = o.toString();

        LoginClient b = JsonFetcher.fetcherLoginClient(this.serverUrl, testData);
        LogHelper.getInstance().addLog("登陆结束");
        return b;
    }

    public byte[] registerPOS() {
        // On success returns the 48-byte array from getWebPOSRespForRegisterPOS; returns null when
        // identity is missing, the request cannot be built, the server is unreachable, or the
        // reply is rejected.
        LogHelper.getInstance().addLog("签到启动");
        // HKInstNo is assigned only at its declaration and HKMerchNo defaults to "", so in
        // practice this guard trips only when HKMerchNo or HKTermNo has been set to null through a
        // setter.
        if (HKInstNo == null || HKMerchNo == null || HKTermNo == null) {
            return null;
        }

        TransType = "3000";

        P_WebPosRegisterRequest request = new P_WebPosRegisterRequest();

        request.setHKMerchNo(HKMerchNo);
        // The sequence comes from getSeqNum, the same source as the header's SerialNo, but through
        // a separate call.
        request.SetSeqNumber(getSeqNum());
        request.SetTerminalID(HKTermNo);
        request.SetPOSType(POSType);
        request.SetPOSVersion(POSVersion);

        String requestData = request.Build();
        // Returns null without assigning error, so getError may still show the text of an earlier
        // failure.
        if (requestData == null) {
            return null;
        }
        HashMap<String, Object> vars = new HashMap<String, Object>();
        String testData = null;
        // The built text is turned into bytes with the platform default charset and then
        // hex-encoded by Bin2Hex for the TransDataReq field.
        vars.put("TransDataReq", String2Hex.Bin2Hex(requestData.getBytes()));
        JSONObject o = putJsonContent(vars, true);
        testData = o.toString();
        RegisterPOS r = JsonFetcher.fetcherRegisterPOS(serverUrl, testData);

        // A null envelope is reported as a network problem; an envelope that is not ok passes the
        // server's RetMessage through to error.
        if (r != null && r.ok()) {
            LogHelper.getInstance().addLog("签到结束");

            byte[] resp = getWebPOSRespForRegisterPOS(r.getTransDataRsp());
            return resp;
        } else {
            error = (r == null) ? "网络不给力，请重试" : r.getRetMessage();
            return null;
        }
    }

    // 签到应答
    private byte[] getWebPOSRespForRegisterPOS(String respText) {
        // Parses the registration reply and packs the four key parts into one array. Parse failure
        // with a non-null code other than "000" keeps the server's message; a null code, or "000"
        // with a failed parse, gets the generic communication error.
        P_WebPosRegisterResponse resp = new P_WebPosRegisterResponse();
        if (!resp.Parse(respText)) {
            if (resp.GetRetCode() != null
                    && !"000".equals(resp.GetRetCode())) {
                error = resp.GetErrorMessage();
            } else {
                error = "签到POS通讯错误.";
            }
            return null;
        }

        // The four parts are copied back to back, each offset being the sum of the earlier
        // lengths: pin block, its verify value, MAC, its verify value. If they were 16, 4, 16 and
        // 4 bytes they would fill indices 0 to 39 and bytes 40 to 47 would stay zero. A total
        // above 48 makes System.arraycopy throw IndexOutOfBoundsException.
        byte[] respValue = new byte[48];
        System.arraycopy(resp.getPinBlock(), 0, respValue, 0, resp
                .getPinBlock().length);
        System.arraycopy(resp.getPinBlockVerify(), 0, respValue,
                resp.getPinBlock().length, resp.getPinBlockVerify().length);
        System.arraycopy(resp.getMac(), 0, respValue,
                resp.getPinBlock().length + resp.getPinBlockVerify().length,
                resp.getMac().length);
        System.arraycopy(resp.getMacVerify(), 0, respValue,
                resp.getPinBlock().length + resp.getPinBlockVerify().length
                        + resp.getMac().length, resp.getMacVerify().length);
        return respValue;
    }

    public MoneyGather gatherMoney(String totalFee, String rate,
                                   String phone) {
        // Sends fixed institution, merchant and user values inside TransData instead of the
        // instance's identity, with isSync false, so no top-level sync fields are added.
        TransType = "7017";
        HashMap<String, Object> vars = new HashMap<String, Object>();
        MoneyGather r = null;
        try {
            JSONObject transData = new JSONObject();
            JSONObject objectData = new JSONObject();
            transData.put("HKInstNo", "00000000");
            transData.put("HKMerchNo", "000000000000001");
            transData.put("HKUserName", "demo_user");
            transData.put("ReqType", "M");
            // The JSONObjects go in as map values, so TransData and OrderData appear as nested
            // objects in the request rather than as quoted strings.
            vars.put("TransData", transData);
            objectData.put("Amount", totalFee);
            objectData.put("Rate", rate);
            objectData.put("Phone", phone);
            vars.put("OrderData", objectData);

            JSONObject o = putJsonContent(vars, false);
            String requestData = o.toString();

            // Any exception from building or fetching is printed and r stays null; error is not
            // assigned on this path.
            r = JsonFetcher.fetcherPayInfo(serverUrl, requestData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return r;
    }

    public PrintData onlinePay(PayContext context,
                               boolean isComfirmPrint, String comfirmFlag, boolean isReverse) {
        // Has two modes. With isComfirmPrint false it sends a pay request built from the
        // PayContext's POS data and returns a PrintData. With isComfirmPrint true it sends a print
        // confirmation and always returns null, leaving the server's RetMessage in error.
        LogHelper.getInstance().addLog("在线支付启动");
        TransType = "3001";

        HashMap<String, Object> vars = new HashMap<String, Object>();
        // One Date serves OrderDate, OrderTime and, in the confirmation branch, the print
        // timestamp, so all three describe the same moment.
        Date d = new Date();
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss");
        vars.put("OrderDate", formatDate.format(d));
        vars.put("OrderTime", formatTime.format(d));
        vars.put("OrderPrice", context.GetMoney());
        vars.put("HKOrderNo", context.GetElralixData().GetOrderNo());
        vars.put("Currency", context.GetCurrency());

        byte[] orderData;
        if (!isComfirmPrint) {
            P_WebPosPayRequest request = new P_WebPosPayRequest();

            request.setHKMerchNo(HKMerchNo);
            request.SetSeqNumber(getSeqNum());
            request.SetTerminalID(HKTermNo);
            request.SetPOSType(POSType);
            request.SetPOSVersion(POSVersion);
            // The plaintext length and the POS payload both come from the context; no builder in
            // this method produces them.
            request.SetPlainTextMessageLength(context
                    .GetPOSDataMessageLength());
            request.SetDataBuildByPOS(context.GetPOSData());
            // isReverse only switches the message type, "0120" against "0112"; the rest of the
            // request is identical.
            if (isReverse) {
                request.SetMessageType("0120");
            } else {
                request.SetMessageType("0112");
            }
            orderData = request.BuildMe();
        } else {
            // 打印确认
            P_PrintedNotifyRequest request = new P_PrintedNotifyRequest();
            request.setHKMerchNo(HKMerchNo);
            // The confirmation reuses the sequence stored in the context by a getPOSBuild* builder
            // instead of drawing a new one from getSeqNum, so it repeats the number of the earlier
            // pay payload.
            request.SetSeqNumber(context.getpOSSeq());
            request.SetTerminalID(HKTermNo);
            request.SetPOSType(POSType);
            request.SetPOSVersion(POSVersion);

            request.SetOrderNo(context.GetElralixData().GetOrderNo());

            request.SetMoney(context.GetMoney());
            SimpleDateFormat formatWithSecond = new SimpleDateFormat(
                    "yyyyMMddHHmmss");
            request.SetPrintDate(formatWithSecond.format(d));
            request.SetPrintResult(comfirmFlag);
            // Build returns text, converted with the default charset, whereas the pay branch takes
            // BuildMe's bytes directly.
            orderData = request.Build().getBytes();
        }

        vars.put("TransDataReq", String2Hex.Bin2Hex(orderData));

        // isSync false: no top-level HKInstNo, HKMerchNo or HKTermNo are added; the merchant and
        // terminal travel only inside TransDataReq.
        JSONObject o = putJsonContent(vars, false);
        String requestData = o.toString();

        OnlinePay r = JsonFetcher.fetcherOnlinePay(serverUrl, requestData);

        LogHelper.getInstance().addLog("在线支付结束");
        if (r == null) {
            error = "很抱歉，无法连接到服务，请检查网络连接是否可用";
            L.e(ServerConnection.class, "响应报文格式错误");
            return null;
        }
        // In confirmation mode even a successful envelope ends in a null return; the outcome is
        // only visible through getError.
        if (isComfirmPrint) {
            error = r.getRetMessage();
            return null;
        } else {
            if (r.ok()) {
                // The PrintData is created before parsing so that a declined transaction can still
                // be returned with its code and message.
                PrintData resp = new PrintData(context.GetElralixData()
                        .GetNewPrintModel(), context.GetElralixData()
                        .GetNewPrintFooter());
                String respText = r.getTransDataRsp();
                P_WebPosPayResponse respMsg = new P_WebPosPayResponse();
                boolean parseResult = respMsg.Parse(respText);

                // The return code is checked before the parse result, so a reply with a non-"000"
                // code returns resp even if the rest of it failed to parse; error then holds the
                // same message as resp.
                if (respMsg.GetRetCode() != null) {
                    resp.SetRetCode(respMsg.GetRetCode());
                    // The message starts as the PayErrorCode.CODE text for the code, or the raw
                    // code if unmapped, and a non-blank server message replaces it. For example,
                    // an unmapped code "051" with a blank server message yields "051".
                    String message = PayErrorCode.CODE.containsKey(respMsg
                            .GetRetCode()) ? PayErrorCode.CODE.get(respMsg
                            .GetRetCode()) : respMsg.GetRetCode();
                    message = respMsg.GetErrorMessage() == null
                            || "".equals(respMsg.GetErrorMessage().trim()) ? message
                            : respMsg.GetErrorMessage();
                    resp.SetErrorMessage(message);

                    if (!respMsg.GetRetCode().equals("000")) {
                        error = message;
                        return resp;
                    }
                }
                // Reached with a "000" or null code; an unparseable body then yields null even
                // though the code was "000".
                if (!parseResult) {
                    error = "交易报文格式错误.";
                    return null;
                }

                try {
                    // Subtracts 65 and 23 from the reported plaintext length. For example "0200"
                    // parses to 200 and gives 112. Short.parseShort throws NumberFormatException
                    // for null as well as for non-digits, so both end in the format error below.
                    resp.SetDecryptMessageLength((short) (Short
                            .parseShort(respMsg.GetPlainTextMessageLength()) - 65 - 23));
                } catch (NumberFormatException e) {
                    error = "交易报文格式错误.";
                    return null;
                }

                // These two setters run again after the mapping above, so on success resp carries
                // the raw server message, which may be null or blank, rather than the mapped text.
                resp.SetPayContext(context);
                resp.SetEncryptedData(respMsg.getCryptedData());
                resp.SetRetCode(respMsg.GetRetCode());
                resp.SetErrorMessage(respMsg.GetErrorMessage());

                return resp;
            } else {
                error = r.getRetMessage();
                return null;
            }
        }
    }

    public PrintData onlineICPay(PayContext context, boolean isReverse) {
        // Same request and reply handling as the pay branch of onlinePay; only the message types
        // differ, "0126" when isReverse and "0122" otherwise.
        LogHelper.getInstance().addLog("在线支付IC卡启动");
        TransType = "3001";

        HashMap<String, Object> vars = new HashMap<String, Object>();
        Date d = new Date();
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss");
        vars.put("OrderDate", formatDate.format(d));
        vars.put("OrderTime", formatTime.format(d));
        vars.put("OrderPrice", context.GetMoney());
        vars.put("HKOrderNo", context.GetElralixData().GetOrderNo());
        vars.put("Currency", context.GetCurrency());

        P_WebPosPayRequest request = new P_WebPosPayRequest();

        request.setHKMerchNo(HKMerchNo);
        request.SetSeqNumber(getSeqNum());
        request.SetTerminalID(HKTermNo);
        request.SetPOSType(POSType);
        request.SetPOSVersion(POSVersion);
        request.SetPlainTextMessageLength(context
                .GetPOSDataMessageLength());
        request.SetDataBuildByPOS(context.GetPOSData());
        if (isReverse) {
            request.SetMessageType("0126");
        } else {
            request.SetMessageType("0122");
        }
        byte[] orderData = request.BuildMe();
        vars.put("TransDataReq", String2Hex.Bin2Hex(orderData));

        JSONObject o = putJsonContent(vars, false);
        String requestData = o.toString();

        OnlinePay r = JsonFetcher.fetcherOnlinePay(serverUrl, requestData);

        LogHelper.getInstance().addLog("在线支付IC卡结束");
        if (r == null) {
            error = "很抱歉，无法连接到服务，请检查网络连接是否可用";
            L.e(ServerConnection.class, "响应报文格式错误");
            return null;
        }
        // From here the code follows onlinePay: code check before parse check, decrypt length
        // reduced by 65 and 23, and a PrintData returned even for a non-"000" code.
        if (r.ok()) {
            PrintData resp = new PrintData(context.GetElralixData()
                    .GetNewPrintModel(), context.GetElralixData()
                    .GetNewPrintFooter());
            String respText = r.getTransDataRsp();
            P_WebPosPayResponse respMsg = new P_WebPosPayResponse();
            boolean parseResult = respMsg.Parse(respText);


            if (respMsg.GetRetCode() != null) {
                resp.SetRetCode(respMsg.GetRetCode());
                String message = PayErrorCode.CODE.containsKey(respMsg
                        .GetRetCode()) ? PayErrorCode.CODE.get(respMsg
                        .GetRetCode()) : respMsg.GetRetCode();
                message = respMsg.GetErrorMessage() == null
                        || "".equals(respMsg.GetErrorMessage().trim()) ? message
                        : respMsg.GetErrorMessage();
                resp.SetErrorMessage(message);

                if (!respMsg.GetRetCode().equals("000")) {
                    error = message;
                    return resp;
                }
            }
            if (!parseResult) {
                error = "交易报文格式错误.";
                return null;
            }

            try {
                resp.SetDecryptMessageLength((short) (Short
                        .parseShort(respMsg.GetPlainTextMessageLength()) - 65 - 23));
            } catch (NumberFormatException e) {
                error = "交易报文格式错误.";
                return null;
            }

            resp.SetPayContext(context);
            resp.SetEncryptedData(respMsg.getCryptedData());
            resp.SetRetCode(respMsg.GetRetCode());
            resp.SetErrorMessage(respMsg.GetErrorMessage());

            return resp;
        } else {
            error = r.getRetMessage();
            return null;
        }
    }

    public PrintData onlinePayStandard(PayContext context) {
        // Uses the standard request type with the fixed message "0132". The reply has a dynamic
        // field, so the context's print model is edited before the PrintData is built, and the
        // decrypt length also subtracts 3 and the dynamic length.
        LogHelper.getInstance().addLog("标准在线支付启动");
        TransType = "3001";

        HashMap<String, Object> vars = new HashMap<String, Object>();
        Date d = new Date();
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss");
        vars.put("OrderDate", formatDate.format(d));
        vars.put("OrderTime", formatTime.format(d));
        vars.put("OrderPrice", context.GetMoney());
        vars.put("HKOrderNo", context.GetElralixData().GetOrderNo());
        vars.put("Currency", context.GetCurrency());

        byte[] orderData;
        P_WebPosPayStandardRequest request = new P_WebPosPayStandardRequest();
        request.setHKMerchNo(HKMerchNo);
        request.SetSeqNumber(getSeqNum());
        request.SetTerminalID(HKTermNo);
        request.SetPOSType(POSType);
        request.SetPOSVersion(POSVersion);
        request.SetPlainTextMessageLength(context.GetPOSDataMessageLength());
        request.SetDataBuildByPOS(context.GetPOSData());
        request.SetMessageType("0132");

        orderData = request.BuildMe();

        vars.put("TransDataReq", String2Hex.Bin2Hex(orderData));

        JSONObject o = putJsonContent(vars, false);
        String requestData = o.toString();

        OnlinePay r = JsonFetcher.fetcherOnlinePay(serverUrl, requestData);

        LogHelper.getInstance().addLog("标准在线支付结束");
        if (r == null) {
            error = "很抱歉，无法连接到服务，请检查网络连接是否可用";
            L.e(ServerConnection.class, "响应报文格式错误");
            return null;
        }
        if (r.ok()) {

            String respText = r.getTransDataRsp();

            P_WebPosPayStandardResponse respMsg = new P_WebPosPayStandardResponse();
            boolean parseResult = respMsg.Parse(respText);
            // A non-numeric dynamic length is only printed and leaves dynamicLength at 0, which
            // then selects the no-advert branch below. Integer.parseInt(null) also throws
            // NumberFormatException, so a missing length behaves the same way.
            int dynamicLength = 0;
            try {
                dynamicLength = Integer.parseInt(respMsg
                        .getDynamicLength());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // With no dynamic data the whole placeholder line "%pntylqb%" plus newline is removed.
            // replaceAll treats the text as a regular expression, which here contains no special
            // characters, and a placeholder without a trailing newline is left in place.
            if (dynamicLength == 0) {
                System.out.println("动态域长度为0");
                // 替换广告信息%pntylqb%\n
                context.GetElralixData().SetNewPrintModel(context.GetElralixData().GetNewPrintModel()
                        .replaceAll("%pntylqb%\n", ""));
            } else {
                // 替换广告信息
                System.out.println(respMsg.getDynamic());
                // The dynamic field must be JSON with a "PrintAD" string. replace substitutes
                // every literal occurrence of the placeholder. A parse error or a missing key
                // throws JSONException, which is only printed and leaves the placeholder in the
                // model.
                try {
                    JSONObject jsonDynamicAD = new JSONObject(
                            respMsg.getDynamic());
                    context.GetElralixData().SetNewPrintModel(context.GetElralixData().GetNewPrintModel()
                            .replace("%pntylqb%",
                                    jsonDynamicAD.getString("PrintAD")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Built after the substitution, so the returned PrintData and the context share the
            // same edited print model.
            PrintData resp = new PrintData(context.GetElralixData()
                    .GetNewPrintModel(), context.GetElralixData()
                    .GetNewPrintFooter());

            if (respMsg.GetRetCode() != null) {
                resp.SetRetCode(respMsg.GetRetCode());
                String message = PayErrorCode.CODE.containsKey(respMsg
                        .GetRetCode()) ? PayErrorCode.CODE.get(respMsg
                        .GetRetCode()) : respMsg.GetRetCode();
                message = respMsg.GetErrorMessage() == null
                        || "".equals(respMsg.GetErrorMessage().trim()) ? message
                        : respMsg.GetErrorMessage();
                resp.SetErrorMessage(message);

                if (!respMsg.GetRetCode().equals("000")) {
                    error = message;
                    return resp;
                }
            }
            if (!parseResult) {
                error = "交易报文格式错误.";
                return null;
            }

            try {
                // For example a reported length of "0400" with dynamicLength 30 gives 400 − 65 −
                // 23 − 3 − 30 = 279. Because a non-numeric dynamic length counts as 0 here, the
                // result is then only 91 less than the reported length.
                resp.SetDecryptMessageLength((short) (Short
                        .parseShort(respMsg.GetPlainTextMessageLength())
                        - 65 - 23 - 3 - dynamicLength));
            } catch (NumberFormatException e) {
                error = "交易报文格式错误.";
                return null;
            }

            resp.SetPayContext(context);
            resp.SetEncryptedData(respMsg.getCryptedData());
            resp.SetRetCode(respMsg.GetRetCode());
            resp.SetErrorMessage(respMsg.GetErrorMessage());
            return resp;
        } else {
            error = r.getRetMessage();
            return null;
        }
    }

    public PrintData onlinePayTiens(PayContext context) {
        // Uses the Tiens request and response types with the fixed message "0136". Unlike the
        // other pay methods it subtracts only 65 from the plaintext length and never calls
        // SetEncryptedData on the result.
        LogHelper.getInstance().addLog("蓝岸卓越卡消费启动");
        TransType = "3001";

        HashMap<String, Object> vars = new HashMap<String, Object>();
        Date d = new Date();
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss");
        vars.put("OrderDate", formatDate.format(d));
        vars.put("OrderTime", formatTime.format(d));
        vars.put("OrderPrice", context.GetMoney());
        vars.put("HKOrderNo", context.GetElralixData().GetOrderNo());
        vars.put("Currency", context.GetCurrency());

        byte[] orderData;

        P_WebPosPayTiensRequest request = new P_WebPosPayTiensRequest();
        request.setHKMerchNo(HKMerchNo);
        request.SetSeqNumber(getSeqNum());
        request.SetTerminalID(HKTermNo);
        request.SetPOSType(POSType);
        request.SetPOSVersion(POSVersion);
        request.SetPlainTextMessageLength(context.GetPOSDataMessageLength());
        request.SetDataBuildByPOS(context.GetPOSData());
        request.SetMessageType("0136");

        orderData = request.BuildMe();

        vars.put("TransDataReq", String2Hex.Bin2Hex(orderData));

        JSONObject o = putJsonContent(vars, false);
        String requestData = o.toString();

        OnlinePay r = JsonFetcher.fetcherOnlinePay(serverUrl, requestData);

        LogHelper.getInstance().addLog("蓝岸卓越卡消费结束");
        if (r == null) {
            error = "很抱歉，无法连接到服务，请检查网络连接是否可用";
            L.e(ServerConnection.class, "响应报文格式错误");
            return null;
        }

        if (r.ok()) {
            PrintData resp = new PrintData(context.GetElralixData()
                    .GetNewPrintModel(), context.GetElralixData()
                    .GetNewPrintFooter());
            String respText = r.getTransDataRsp();
            P_WebPosPayTiensResponse respMsg = new P_WebPosPayTiensResponse();
            boolean parseResult = respMsg.Parse(respText);

            if (respMsg.GetRetCode() != null) {
                resp.SetRetCode(respMsg.GetRetCode());
                String message = PayErrorCode.CODE.containsKey(respMsg
                        .GetRetCode()) ? PayErrorCode.CODE.get(respMsg
                        .GetRetCode()) : respMsg.GetRetCode();
                message = respMsg.GetErrorMessage() == null
                        || "".equals(respMsg.GetErrorMessage().trim()) ? message
                        : respMsg.GetErrorMessage();
                resp.SetErrorMessage(message);

                if (!respMsg.GetRetCode().equals("000")) {
                    error = message;
                    return resp;
                }
            }
            if (!parseResult) {
                error = "交易报文格式错误.";
                return null;
            }

            try {
                // For example "0150" gives 150 − 65 = 85; a non-numeric or null length returns
                // null with the format error.
                resp.SetDecryptMessageLength((short) (Short
                        .parseShort(respMsg.GetPlainTextMessageLength()) - 65));
            } catch (NumberFormatException e) {
                error = "交易报文格式错误.";
                return null;
            }

            resp.SetPayContext(context);
            resp.SetRetCode(respMsg.GetRetCode());
            resp.SetErrorMessage(respMsg.GetErrorMessage());

            return resp;
        } else {
            error = r.getRetMessage();
            return null;
        }

    }

    public PrintData onlinePaySearch(PayContext context) {
        // Queries an order's state instead of paying. The request holds only the padded order
        // number and the context's MAC, with no POS payload, and the reply is parsed as a standard
        // pay response with the same advert handling as onlinePayStandard.
        LogHelper.getInstance().addLog("全加密交易状态查询启动");
        TransType = "3001";

        HashMap<String, Object> vars = new HashMap<String, Object>();
        Date d = new Date();
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss");
        vars.put("OrderDate", formatDate.format(d));
        vars.put("OrderTime", formatTime.format(d));
        vars.put("OrderPrice", context.GetMoney());
        vars.put("HKOrderNo", context.GetElralixData().GetOrderNo());
        vars.put("Currency", context.GetCurrency());

        byte[] orderData;

        P_WebPosPaySearchRequest request = new P_WebPosPaySearchRequest();
        request.setHKMerchNo(HKMerchNo);
        request.SetSeqNumber(getSeqNum());
        request.SetTerminalID(HKTermNo);
        request.SetPOSType(POSType);
        request.SetPOSVersion(POSVersion);
        // The order number is passed through LeftPadZeroString with width 20 before it goes into
        // the request, as the getPOSBuild* builders also do.
        request.SetOrderNo(String2Hex.LeftPadZeroString(context
                .GetElralixData().GetOrderNo(), 20));
        request.SetMAC(context.GetElralixData().GetElralixMac());
        orderData = request.Build().getBytes();

        vars.put("TransDataReq", String2Hex.Bin2Hex(orderData));

        JSONObject o = putJsonContent(vars, false);
        String requestData = o.toString();

        OnlinePay r = JsonFetcher.fetcherOnlinePay(serverUrl, requestData);

        LogHelper.getInstance().addLog("全加密交易状态查询结束");
        if (r == null) {
            error = "很抱歉，无法连接到服务，请检查网络连接是否可用";
            L.e(ServerConnection.class, "响应报文格式错误");
            return null;
        }

        if (r.ok()) {
            String respText = r.getTransDataRsp();
            P_WebPosPayStandardResponse respMsg = new P_WebPosPayStandardResponse();
            boolean parseResult = respMsg.Parse(respText);
            int dynamicLength = 0;
            try {
                dynamicLength = Integer.parseInt(respMsg
                        .getDynamicLength());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if (dynamicLength == 0) {
                System.out.println("动态域长度为0");
                context.GetElralixData().SetNewPrintModel(context.GetElralixData().GetNewPrintModel()
                        .replaceAll("%pntylqb%\n", ""));
            } else {
                // 替换广告信息
                System.out.println(respMsg.getDynamic());
                try {
                    JSONObject jsonDynamicAD = new JSONObject(
                            respMsg.getDynamic());
                    context.GetElralixData().SetNewPrintModel(context.GetElralixData().GetNewPrintModel()
                            .replace("%pntylqb%",
                                    jsonDynamicAD.getString("PrintAD")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            PrintData resp = new PrintData(context.GetElralixData()
                    .GetNewPrintModel(), context.GetElralixData()
                    .GetNewPrintFooter());

            if (respMsg.GetRetCode() != null) {
                resp.SetRetCode(respMsg.GetRetCode());
                String message = PayErrorCode.CODE.containsKey(respMsg
                        .GetRetCode()) ? PayErrorCode.CODE.get(respMsg
                        .GetRetCode()) : respMsg.GetRetCode();
                message = respMsg.GetErrorMessage() == null
                        || "".equals(respMsg.GetErrorMessage().trim()) ? message
                        : respMsg.GetErrorMessage();
                resp.SetErrorMessage(message);

                // For a non-"000" code the suffix picks the text, checked in this order. A code
                // ending "98" returns null, so the caller gets no PrintData. Codes ending "25",
                // "E1" or "V1" get their own text, any other uses the mapped message, and all of
                // these still return resp. For example "A25" gets the "25" retry text.
                if (!respMsg.GetRetCode().equals("000")) {
                    if (respMsg.GetRetCode().endsWith("98")) {
                        error = "98系统异常";
                        return null;
                    } else if (respMsg.GetRetCode().endsWith("25")) {
                        error = "25交易未成功，请重试";
                    } else if (respMsg.GetRetCode().endsWith("E1")) {
                        error = "E1支付失败，请继续支付";
                    } else if (respMsg.GetRetCode().endsWith("V1")) {
                        error = "V1请重新下单支付";
                    } else {
                        error = message;
                    }
                    return resp;
                }
            }
            // Parse and length errors use a query-specific text, so callers can tell them from pay
            // failures by the message alone.
            if (!parseResult) {
                error = "交易查询报文格式错误.";
                return null;
            }

            try {
                resp.SetDecryptMessageLength((short) (Short
                        .parseShort(respMsg.GetPlainTextMessageLength())
                        - 65 - 23 - 3 - dynamicLength));
            } catch (NumberFormatException e) {
                error = "交易查询报文格式错误.";
                return null;
            }

            resp.SetPayContext(context);
            resp.SetEncryptedData(respMsg.getCryptedData());
            resp.SetRetCode(respMsg.GetRetCode());
            resp.SetErrorMessage(respMsg.GetErrorMessage());

            return resp;
        } else {
            error = r.getRetMessage();
            return null;

        }
    }

    public PrintData onlinePayBackout(PayContext context, boolean isReverse) {
        // Same flow as onlineICPay, with message types "0130" when isReverse and "0118" otherwise;
        // the log lines use the same text as onlineICPay.
        LogHelper.getInstance().addLog("在线支付IC卡启动");
        TransType = "3001";

        HashMap<String, Object> vars = new HashMap<String, Object>();
        Date d = new Date();
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss");
        vars.put("OrderDate", formatDate.format(d));
        vars.put("OrderTime", formatTime.format(d));
        vars.put("OrderPrice", context.GetMoney());
        vars.put("HKOrderNo", context.GetElralixData().GetOrderNo());
        vars.put("Currency", context.GetCurrency());

        P_WebPosPayRequest request = new P_WebPosPayRequest();

        request.setHKMerchNo(HKMerchNo);
        request.SetSeqNumber(getSeqNum());
        request.SetTerminalID(HKTermNo);
        request.SetPOSType(POSType);
        request.SetPOSVersion(POSVersion);
        request.SetPlainTextMessageLength(context
                .GetPOSDataMessageLength());
        request.SetDataBuildByPOS(context.GetPOSData());
        if (isReverse) {
            request.SetMessageType("0130");
        } else {
            request.SetMessageType("0118");
        }
        byte[] orderData = request.BuildMe();
        vars.put("TransDataReq", String2Hex.Bin2Hex(orderData));

        JSONObject o = putJsonContent(vars, false);
        String requestData = o.toString();

        OnlinePay r = JsonFetcher.fetcherOnlinePay(serverUrl, requestData);

        LogHelper.getInstance().addLog("在线支付IC卡结束");
        if (r == null) {
            error = "很抱歉，无法连接到服务，请检查网络连接是否可用";
            L.e(ServerConnection.class, "响应报文格式错误");
            return null;
        }

        if (r.ok()) {
            PrintData resp = new PrintData(context.GetElralixData()
                    .GetNewPrintModel(), context.GetElralixData()
                    .GetNewPrintFooter());
            String respText = r.getTransDataRsp();
            P_WebPosPayResponse respMsg = new P_WebPosPayResponse();
            boolean parseResult = respMsg.Parse(respText);

            if (respMsg.GetRetCode() != null) {
                resp.SetRetCode(respMsg.GetRetCode());
                String message = PayErrorCode.CODE.containsKey(respMsg
                        .GetRetCode()) ? PayErrorCode.CODE.get(respMsg
                        .GetRetCode()) : respMsg.GetRetCode();
                message = respMsg.GetErrorMessage() == null
                        || "".equals(respMsg.GetErrorMessage().trim()) ? message
                        : respMsg.GetErrorMessage();
                resp.SetErrorMessage(message);

                if (!respMsg.GetRetCode().equals("000")) {
                    error = message;
                    return resp;
                }
            }
            if (!parseResult) {
                error = "交易报文格式错误.";
                return null;
            }

            try {
                resp.SetDecryptMessageLength((short) (Short
                        .parseShort(respMsg.GetPlainTextMessageLength()) - 65 - 23));
            } catch (NumberFormatException e) {
                error = "交易报文格式错误.";
                return null;
            }

            resp.SetPayContext(context);
            resp.SetEncryptedData(respMsg.getCryptedData());
            resp.SetRetCode(respMsg.GetRetCode());
            resp.SetErrorMessage(respMsg.GetErrorMessage());

            return resp;
        } else {
            error = r.getRetMessage();
            return null;
        }
    }

    public PrintData onlinePeriods(PayContext context, PayType type) {
        // The pay type chooses the message: PeriodsPay "0140", PeriodsQuery "0142", PeriodsCancel
        // "0144". Any other PayType sets no message type, so the request keeps whatever default
        // P_WebPosPayRequest has.
        LogHelper.getInstance().addLog("在线支付乐分期启动");
        TransType = "3001";

        HashMap<String, Object> vars = new HashMap<String, Object>();
        Date d = new Date();
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss");
        vars.put("OrderDate", formatDate.format(d));
        vars.put("OrderTime", formatTime.format(d));
        vars.put("OrderPrice", context.GetMoney());
        vars.put("HKOrderNo", context.GetElralixData().GetOrderNo());
        vars.put("Currency", context.GetCurrency());

        P_WebPosPayRequest request = new P_WebPosPayRequest();

        request.setHKMerchNo(HKMerchNo);
        request.SetSeqNumber(getSeqNum());
        request.SetTerminalID(HKTermNo);
        request.SetPOSType(POSType);
        request.SetPOSVersion(POSVersion);
        request.SetPlainTextMessageLength(context
                .GetPOSDataMessageLength());
        request.SetDataBuildByPOS(context.GetPOSData());
        if (type == PayType.PeriodsPay) {
            request.SetMessageType("0140");
        } else if (type == PayType.PeriodsQuery) {
            request.SetMessageType("0142");
        } else if (type == PayType.PeriodsCancel) {
            request.SetMessageType("0144");
        }
        byte[] orderData = request.BuildMe();
        vars.put("TransDataReq", String2Hex.Bin2Hex(orderData));

        JSONObject o = putJsonContent(vars, false);
        String requestData = o.toString();

        OnlinePay r = JsonFetcher.fetcherOnlinePay(serverUrl, requestData);

        LogHelper.getInstance().addLog("在线支付乐分期结束");
        if (r == null) {
            error = "很抱歉，无法连接到服务，请检查网络连接是否可用";
            L.e(ServerConnection.class, "响应报文格式错误");
            return null;
        }

        if (r.ok()) {
            PrintData resp = new PrintData(context.GetElralixData()
                    .GetNewPrintModel(), context.GetElralixData()
                    .GetNewPrintFooter());
            String respText = r.getTransDataRsp();
            P_WebPosPayResponse respMsg = new P_WebPosPayResponse();
            boolean parseResult = respMsg.Parse(respText);

            if (respMsg.GetRetCode() != null) {
                resp.SetRetCode(respMsg.GetRetCode());
                String message = PayErrorCode.CODE.containsKey(respMsg
                        .GetRetCode()) ? PayErrorCode.CODE.get(respMsg
                        .GetRetCode()) : respMsg.GetRetCode();
                message = respMsg.GetErrorMessage() == null
                        || "".equals(respMsg.GetErrorMessage().trim()) ? message
                        : respMsg.GetErrorMessage();
                resp.SetErrorMessage(message);

                if (!respMsg.GetRetCode().equals("000")) {
                    error = message;
                    return resp;
                }
            }
            if (!parseResult) {
                error = "交易报文格式错误.";
                return null;
            }

            try {
                resp.SetDecryptMessageLength((short) (Short
                        .parseShort(respMsg.GetPlainTextMessageLength()) - 65 - 23));
            } catch (NumberFormatException e) {
                error = "交易报文格式错误.";
                return null;
            }

            resp.SetPayContext(context);
            resp.SetEncryptedData(respMsg.getCryptedData());
            resp.SetRetCode(respMsg.GetRetCode());
            resp.SetErrorMessage(respMsg.GetErrorMessage());

            return resp;
        } else {
            error = r.getRetMessage();
            return null;
        }
    }

    public TNinfoBean TNinfoFetcher(String amount) {
        // Returns an empty TNinfoBean, not null, when any identity field is null, without
        // assigning error. Callers must therefore tell "not configured" (empty bean) apart from a
        // failure (null with error set).
        LogHelper.getInstance().addLog("T+0额度查询启动");
        if (HKInstNo == null || HKMerchNo == null || HKTermNo == null || POSType == null || POSVersion == null) {
            return new TNinfoBean();
        }
        TransType = "3003";

        P_WebPosTNinfoRequest request = new P_WebPosTNinfoRequest();

        request.setMerchnumner(HKMerchNo);
        request.setTransamount(amount);
        request.SetSeqNumber(getSeqNum());
        request.SetTerminalID(HKTermNo);
        request.SetPOSType(POSType);
        request.SetPOSVersion(POSVersion);

        // As in registerPOS, a null build returns null without assigning error.
        String requestData = request.Build();
        if (requestData == null) {
            return null;
        }

        HashMap<String, Object> vars = new HashMap<String, Object>();
        String testData = null;

        vars.put("TransDataReq", String2Hex.Bin2Hex(requestData.getBytes()));
        // isSync true, so the merchant and terminal numbers also appear at top level of the
        // request.
        JSONObject o = putJsonContent(vars, true);
        testData = o.toString();

        P_WebPosInfo r = JsonFetcher.fetcherWebPosInfo(serverUrl, testData);
        LogHelper.getInstance().addLog("T+0额度查询结束");
        if (r == null) {
            error = "很抱歉，无法连接到服务，请检查网络连接是否可用";
            L.e(ServerConnection.class, "额度响应报文格式错误");
            return null;
        }
        if (r.ok()) {
            P_WebPosTNinfoResponse resp = new P_WebPosTNinfoResponse();
            String respText = r.getTransDataRsp();
            boolean parseResult = resp.Parse(respText);

            // Unlike the pay methods, a non-"000" code returns null here with the chosen message
            // in error; no partial bean is returned.
            if (resp.GetRetCode() != null && !resp.GetRetCode().equals("000")) {
                String message = PayErrorCode.CODE.containsKey(resp
                        .GetRetCode()) ? PayErrorCode.CODE.get(resp
                        .GetRetCode()) : resp.GetRetCode();
                message = resp.GetErrorMessage() == null
                        || "".equals(resp.GetErrorMessage().trim()) ? message
                        : resp.GetErrorMessage();

                error = message;
                return null;
            }
            if (!parseResult) {
                error = "额度交易报文格式错误.";
                return null;
            }
            TNinfoBean tinfo = new TNinfoBean();
            tinfo.setT0_flag(resp.getT0_flag());
            // Limit and surplus arrive as whole numbers and are divided by 100 and formatted to
            // two decimals. For example "12345" becomes "123.45" and "5" becomes "0.05". A
            // non-numeric value returns null with the format error.
            DecimalFormat decimalFormat = new DecimalFormat("#0.00");
            try {
                tinfo.setT0_limit(decimalFormat.format(Double.valueOf(resp.getT0_limit()) / 100));
                tinfo.setT0_surplus(decimalFormat.format(Double.valueOf(resp.getT0_surplus()) / 100));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                error = "额度交易报文格式错误.";
                return null;
            }
            tinfo.setT0_tipslen(resp.getT0_tipslen());
            tinfo.setT0_tips(resp.getT0_tips());
            tinfo.setT0_status(resp.getT0_status());
            return tinfo;
        } else {
            error = r.getRetMessage();
            return null;
        }

    }

    public TNinfoBean TNinfoFetcher1(String amount, String extraData) {
        // Same as TNinfoFetcher, plus extra data in the request and three fee-tip fields copied
        // into the result.
        LogHelper.getInstance().addLog("T+0额度查询启动");
        if (HKInstNo == null || HKMerchNo == null || HKTermNo == null || POSType == null || POSVersion == null) {
            return new TNinfoBean();
        }
        TransType = "3003";

        P_WebPosTNinfoRequest1 request = new P_WebPosTNinfoRequest1();

        request.setMerchnumner(HKMerchNo);
        request.setTransamount(amount);
        request.setExtradata(extraData);
        request.SetSeqNumber(getSeqNum());
        request.SetTerminalID(HKTermNo);
        request.SetPOSType(POSType);
        request.SetPOSVersion(POSVersion);

        String requestData = request.Build();
        if (requestData == null) {
            return null;
        }

        HashMap<String, Object> vars = new HashMap<String, Object>();
        String testData = null;

        try {
            // The request text is encoded as GBK here, while TNinfoFetcher uses the default
            // charset. If GBK is unavailable TransDataReq is sent as an empty string rather than
            // the call being aborted.
            vars.put("TransDataReq", String2Hex.Bin2Hex(requestData.getBytes("GBK")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            vars.put("TransDataReq", "");
        }
        JSONObject o = putJsonContent(vars, true);
        testData = o.toString();

        P_WebPosInfo r = JsonFetcher.fetcherWebPosInfo(serverUrl, testData);
        LogHelper.getInstance().addLog("T+0额度查询结束");
        if (r == null) {
            error = "很抱歉，无法连接到服务，请检查网络连接是否可用";
            L.e(ServerConnection.class, "额度响应报文格式错误");
            return null;
        }
        if (r.ok()) {
            P_WebPosTNinfoResponse resp = new P_WebPosTNinfoResponse();
            String respText = r.getTransDataRsp();
            boolean parseResult = resp.Parse(respText);

            if (resp.GetRetCode() != null && !resp.GetRetCode().equals("000")) {
                String message = PayErrorCode.CODE.containsKey(resp
                        .GetRetCode()) ? PayErrorCode.CODE.get(resp
                        .GetRetCode()) : resp.GetRetCode();
                message = resp.GetErrorMessage() == null
                        || "".equals(resp.GetErrorMessage().trim()) ? message
                        : resp.GetErrorMessage();

                error = message;
                return null;
            }
            if (!parseResult) {
                error = "额度交易报文格式错误.";
                return null;
            }
            TNinfoBean tinfo = new TNinfoBean();
            tinfo.setT0_flag(resp.getT0_flag());
            DecimalFormat decimalFormat = new DecimalFormat("#0.00");
            try {
                tinfo.setT0_limit(decimalFormat.format(Double.valueOf(resp.getT0_limit()) / 100));
                tinfo.setT0_surplus(decimalFormat.format(Double.valueOf(resp.getT0_surplus()) / 100));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                error = "额度交易报文格式错误.";
                return null;
            }
            tinfo.setT0_tipslen(resp.getT0_tipslen());
            tinfo.setT0_tips(resp.getT0_tips());
            tinfo.setT0_status(resp.getT0_status());
            // 手续费提示信息
            tinfo.setT0_feetipslen(resp.getT0_feetipslen());
            // The fee tip fields are copied only here, so a bean from TNinfoFetcher leaves them
            // unset.
            tinfo.setT0_feetips(resp.getT0_feetips());
            tinfo.setT0_feetipsStatus(resp.getT0_feetipsStatus());
            return tinfo;
        } else {
            error = r.getRetMessage();
            return null;
        }

    }

    public VerifyInfo verifyPay(P_WebPosVerifyRequest verifyRequest,
                                String devId) {
        // Copies the caller's request with init, then overrides the sequence, terminal
        // ("00000000"), POS type and version ("0000") and message type "0122". The app ID, SoftVer
        // and device ID travel in the body.
        LogHelper.getInstance().addLog("支付权限验证启动");
        TransType = "9001";

        P_WebPosVerifyRequest request = new P_WebPosVerifyRequest();
        request.init(verifyRequest);
        request.SetSeqNumber(getSeqNum());
        request.SetTerminalID("00000000");
        request.SetPOSType("0000");
        request.SetPOSVersion("0000");
        request.SetMessageType("0122");
        byte[] requestData = request.BuildMe();

        HashMap<String, Object> vars = new HashMap<String, Object>();

        System.out.println(verifyRequest.getEncryptiondata());
        vars.put("TransDataReq", String2Hex.Bin2Hex(requestData));
        vars.put("HKappId", "And");
        vars.put("SoftVer", this.SoftVer);
        vars.put("DevId", devId);

        // isSync false: the instance's merchant and terminal are not added, so the verification
        // depends only on what the caller's request carried.
        JSONObject o = putJsonContent(vars, false);
        String testData = o.toString();

        P_WebPosVerify r = JsonFetcher.fetcherWebPosVerify(serverUrl, testData);
        LogHelper.getInstance().addLog("支付权限验证结束");
        if (r == null) {
            error = "很抱歉，无法连接到服务，请检查网络连接是否可用";
            L.e(ServerConnection.class, "响应报文格式错误");
            return null;
        }
        if (r.ok()) {
            P_WebPosVerifyResponse response = new P_WebPosVerifyResponse();
            String respText = r.getTransDataRsp();
            boolean parseResult = response.Parse(respText);
            // On parse failure the response's own error message is preferred; only when it is null
            // is the fixed format text used.
            if (!parseResult) {
                error = response.GetErrorMessage() != null ? response
                        .GetErrorMessage() : "授权交易报文格式错误.";
                L.e(ServerConnection.class, error);
                return null;
            }
            // The VerifyInfo is built from both the parsed response and the raw envelope r.
            VerifyInfo vInfo = new VerifyInfo(response, r);
            return vInfo;
        } else {
            error = r.getRetMessage();
            return null;
        }

    }

    public VerifyInfo verifyReprint(P_WebPosVerifyRequest verifyRequest,
                                    String devId) {
        // Same request as verifyPay except for message type "0124" and the reprint response type.
        // It has a single exit: vInfo stays null on a network failure, a rejected envelope or a
        // parse failure, and error says which.
        LogHelper.getInstance().addLog("重打印权限验证启动");
        TransType = "9002";

        P_WebPosVerifyRequest request = new P_WebPosVerifyRequest();
        request.init(verifyRequest);
        request.SetSeqNumber(getSeqNum());
        request.SetTerminalID("00000000");
        request.SetPOSType("0000");
        request.SetPOSVersion("0000");
        request.SetMessageType("0124");
        byte[] requestData = request.BuildMe();

        HashMap<String, Object> vars = new HashMap<String, Object>();

        System.out.println(verifyRequest.getEncryptiondata());
        vars.put("TransDataReq", String2Hex.Bin2Hex(requestData));
        vars.put("HKappId", "And");
        vars.put("SoftVer", this.SoftVer);
        vars.put("DevId", devId);

        JSONObject o = putJsonContent(vars, false);
        String testData = o.toString();

        P_WebPosVerify r = JsonFetcher.fetcherWebPosVerify(serverUrl, testData);
        LogHelper.getInstance().addLog("重打印权限验证结束");
        VerifyInfo vInfo = null;

        if (r == null) {
            error = "很抱歉，无法连接到服务，请检查网络连接是否可用";
            L.e(ServerConnection.class, "响应报文格式错误");
        } else {
            if (r.ok()) {
                P_WebPosVerifyReprintResponse response = new P_WebPosVerifyReprintResponse();
                String respText = r.getTransDataRsp();
                boolean parseResult = response.Parse(respText);
                if (!parseResult) {
                    error = "授权交易报文格式错误.";
                    L.e(ServerConnection.class, error);
                } else {
                    // Only these six fields are copied from the reprint response; other VerifyInfo
                    // fields keep their defaults.
                    vInfo = new VerifyInfo();
                    vInfo.setOutorder(response.getOutorder());
                    vInfo.setCashier(response.getCashier());
                    vInfo.setHkorder(response.getHkorder());
                    vInfo.setMerId(response.getMerid());
                    vInfo.setTerminal(response.getTerminal());
                    vInfo.setOrganId(response.getOrganId());
                }

            } else {
                error = r.getRetMessage();
            }
        }
        return vInfo;
    }

    public boolean printNotify(String orderNo, String amount,
                               String PrintResult) {
        // Does not assign TransType; it passes "3001" straight to the String overload of
        // putJsonContent, so the header type is fixed while the field keeps its previous value.
        // Returns the response's Parse result, and false on network or envelope failure.
        LogHelper.getInstance().addLog("打印确认启动");
        HashMap<String, Object> vars = new HashMap<String, Object>();
        Date d = new Date();
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss");
        vars.put("OrderDate", formatDate.format(d));
        vars.put("OrderTime", formatTime.format(d));
        vars.put("OrderPrice", amount);
        vars.put("HKOrderNo", orderNo);
        // The currency is fixed to "156" here instead of being read from a PayContext.
        vars.put("Currency", "156");

        // 打印确认
        P_WebPosPrintNotifyRequest request = new P_WebPosPrintNotifyRequest();
        request.setHKMerchNo(HKMerchNo);
        request.SetSeqNumber(getSeqNum());
        request.SetTerminalID(HKTermNo);
        request.SetPOSType(POSType);
        request.SetPOSVersion(POSVersion);
        // The plaintext length is passed as null, and the terminal number is set through both
        // SetTerminalID and setTerminalID.
        request.SetPlainTextMessageLength(null);
        request.setTerminalID(HKTermNo);
        request.setOrderNo(orderNo);
        request.setMoney(amount);
        SimpleDateFormat formatWithSecond = new SimpleDateFormat(
                "yyyyMMddHHmmss");
        request.setPrintdatetime(formatWithSecond.format(d));
        request.setPrintrep(PrintResult);
        // The MAC field is filled with the fixed text "00000000" rather than a value computed from
        // the message.
        request.setMac("00000000");
        String orderData = request.Build();
        L.d(ServerConnection.class, "content:" + orderData);

        vars.put("TransDataReq", String2Hex.Bin2Hex(orderData.getBytes()));

        // The String overload adds no HKInstNo, HKMerchNo or HKTermNo, just as isSync false would.
        JSONObject o = putJsonContent(vars, "3001");
        String requestData = o.toString();

        OnlinePay r = JsonFetcher.fetcherOnlinePay(serverUrl, requestData);

        LogHelper.getInstance().addLog("打印确认结束");
        if (r == null) {
            error = "很抱歉，无法连接到服务，请检查网络连接是否可用";
            L.e(ServerConnection.class, "响应报文格式错误");
            return false;
        }

        if (r.ok()) {
            String respText = r.getTransDataRsp();
            L.d(ServerConnection.class, "打印确认返回数据" + respText);
            P_WebPosPrintNotifyResponse respMsg = new P_WebPosPrintNotifyResponse();
            // A parse failure gives false without assigning error, so getError can still show an
            // older message.
            return respMsg.Parse(respText);
        } else {
            error = r.getRetMessage();
            return false;
        }

    }

    private JSONObject putJsonContent(HashMap<String, Object> map,
                                      String transType) {
        // Wraps the map with an AppHead whose TransType is the argument rather than the field, and
        // adds no sync fields. It logs the full JSON without the Password masking of the boolean
        // overload, and printNotify is its only caller.
        JSONObject jsonObject = new JSONObject();
        try {

            JSONObject appHead = buildJsonHead(transType);
            jsonObject.put("AppHead", appHead);
            if (map != null) {
                Iterator<Map.Entry<String, Object>> iterator = map.entrySet()
                        .iterator();
                while (iterator.hasNext()) {
                    // Entries are copied in the HashMap's iteration order, which JSON field order
                    // then follows.
                    Map.Entry<String, Object> setMapPair = iterator.next();
                    jsonObject.put(setMapPair.getKey().toString(),
                            setMapPair.getValue());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a JSONException from the header, makes this return null.
            return null;
        }

        L.d(getClass(), "json commit : " + jsonObject.toString());
        return jsonObject;
    }

    private JSONObject buildJsonHead(String transType) throws JSONException {
        // Builds the same header as buildJsonHead() but takes TransType from the argument, which
        // is what lets printNotify leave the field untouched.
        JSONObject ret = new JSONObject();
        ret.put("DataTime",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        ret.put("HardVer", HardVer);
        // SerialNo comes from a separate getSeqNum call, so it can differ from the sequence inside
        // TransDataReq when a time boundary passes between the two calls.
        ret.put("SerialNo", getSeqNum());
        ret.put("SoftVer", SoftVer);
        ret.put("TransType", transType);
        return ret;
    }

    public PrintData bianliduo(PayContext context,
                               boolean isComfirmPrint, String comfirmFlag, boolean isReverse) {
        // Same request as onlinePay under TransType "1023", but the reply is handled differently:
        // a parse failure is checked first and no PayErrorCode mapping is done. A parsed reply
        // with any code is returned as a PrintData carrying the server's raw code and message.
        LogHelper.getInstance().addLog("在线支付启动");
        TransType = "1023";

        HashMap<String, Object> vars = new HashMap<String, Object>();
        Date d = new Date();
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss");
        vars.put("OrderDate", formatDate.format(d));
        vars.put("OrderTime", formatTime.format(d));
        vars.put("OrderPrice", context.GetMoney());
        vars.put("HKOrderNo", context.GetElralixData().GetOrderNo());
        vars.put("Currency", context.GetCurrency());

        byte[] orderData;
        if (!isComfirmPrint) {
            P_WebPosPayRequest request = new P_WebPosPayRequest();

            request.setHKMerchNo(HKMerchNo);
            request.SetSeqNumber(getSeqNum());
            request.SetTerminalID(HKTermNo);
            request.SetPOSType(POSType);
            request.SetPOSVersion(POSVersion);
            request.SetPlainTextMessageLength(context
                    .GetPOSDataMessageLength());
            request.SetDataBuildByPOS(context.GetPOSData());
            if (isReverse) {
                request.SetMessageType("0120");
            } else {
                request.SetMessageType("0112");
            }
            orderData = request.BuildMe();
        } else {
            // 打印确认
            P_PrintedNotifyRequest request = new P_PrintedNotifyRequest();
            request.setHKMerchNo(HKMerchNo);
            request.SetSeqNumber(context.getpOSSeq());
            request.SetTerminalID(HKTermNo);
            request.SetPOSType(POSType);
            request.SetPOSVersion(POSVersion);

            request.SetOrderNo(context.GetElralixData().GetOrderNo());

            request.SetMoney(context.GetMoney());
            SimpleDateFormat formatWithSecond = new SimpleDateFormat(
                    "yyyyMMddHHmmss");
            request.SetPrintDate(formatWithSecond.format(d));
            request.SetPrintResult(comfirmFlag);
            orderData = request.Build().getBytes();
        }

        vars.put("TransDataReq", String2Hex.Bin2Hex(orderData));

        JSONObject o = putJsonContent(vars, false);
        String requestData = o.toString();

        OnlinePay r = JsonFetcher.fetcherOnlinePay(serverUrl, requestData);

        LogHelper.getInstance().addLog("在线支付结束");
        if (r == null) {
            error = "很抱歉，无法连接到服务，请检查网络连接是否可用";
            L.e(ServerConnection.class, "响应报文格式错误");
            return null;
        }
        // As in onlinePay, confirmation mode always returns null and leaves the server's
        // RetMessage in error.
        if (isComfirmPrint) {
            error = r.getRetMessage();
            return null;
        } else {
            if (r.ok()) {
                PrintData resp = new PrintData(context.GetElralixData()
                        .GetNewPrintModel(), context.GetElralixData()
                        .GetNewPrintFooter());
                String respText = r.getTransDataRsp();
                P_WebPosPayResponse respMsg = new P_WebPosPayResponse();
                boolean parseResult = respMsg.Parse(respText);

                if (!parseResult) {
                    error = "交易报文格式错误.";
                    return null;
                }

                try {
                    resp.SetDecryptMessageLength((short) (Short
                            .parseShort(respMsg.GetPlainTextMessageLength()) - 65 - 23));
                } catch (NumberFormatException e) {
                    error = "交易报文格式错误.";
                    return null;
                }

                resp.SetPayContext(context);
                resp.SetEncryptedData(respMsg.getCryptedData());
                resp.SetRetCode(respMsg.GetRetCode());
                resp.SetErrorMessage(respMsg.GetErrorMessage());

                return resp;
            } else {
                error = r.getRetMessage();
                return null;
            }
        }
    }

    public CashNotifyResult CashPayNotify(String orderNo, String amount, String payStatus, String paymentType, String posNo, String orderType) {
        // Never returns null. A missing response gives a result with success false and a fixed
        // error. Otherwise success follows ok(), the result's message is the prompt message, and
        // error receives RetMessage even when the call succeeded.
        LogHelper.getInstance().addLog("订单状态通知接口启动");
        TransType = "1004";

        HashMap<String, Object> vars = new HashMap<String, Object>();
        vars.put("HKOrderNo", orderNo);
        vars.put("Amount", amount);
        vars.put("TransStatus", payStatus);
        vars.put("PaymentType", paymentType);
        vars.put("TransKind", orderType);
        // The pay channel is a fixed text, and posNo is sent under the key "UserName".
        vars.put("PayChannel", "收银机");
        vars.put("UserName", posNo);

        JSONObject o = putJsonContent(vars, true);
        String requestData = o.toString();

        CashPayNotify cashPayNotify = JsonFetcher.fetcherCashNotify(
                serverUrl, requestData);

        CashNotifyResult result = new CashNotifyResult();

        LogHelper.getInstance().addLog("订单状态通知接口启动");
        if (cashPayNotify == null) {
            error = "订单状态通知接口调用失败.";
            result.setSuccess(false);
        } else {
            error = cashPayNotify.getRetMessage();
            result.setSuccess(cashPayNotify.ok());
            result.setMessage(cashPayNotify.getPromptMessage());

        }
        return result;
    }

    // 查询订单信息，用于重打印签购单
    public OrderDataSupport queryOrder(String orderNo, String merchNo,
                                       String type) {
        // Returns the fetched bean even when it is not ok, with error set from its RetMessage;
        // only a missing response gives null, with the reprint failure text.
        LogHelper.getInstance().addLog("获取信息启动");
        TransType = "1002";
        HashMap<String, Object> req = new HashMap<String, Object>();
        req.put("HKOrderNo", orderNo);
        // The merchant comes from the argument; because map entries are written after the sync
        // fields, this value replaces the instance's HKMerchNo in the request.
        req.put("HKMerchNo", merchNo);
        req.put("Type", type);
        JSONObject o = putJsonContent(req, true);
        String requestData = o.toString();
        OrderDataSupport orderDataSupport = JsonFetcher.fetcherOrderDataSupport(serverUrl, requestData);
        LogHelper.getInstance().addLog("获取信息结束");
        if (orderDataSupport == null) {
            error = "重打印签购单失败";
        } else {
            if (!orderDataSupport.ok()) {
                error = orderDataSupport.getRetMessage();
            }
        }
        return orderDataSupport;
    }

    public TiensOrderDataSupport tiensQueryOrder(String orderNo, String merchno,
                                                 String type, String zyCardNo) {
        // Same pattern as queryOrder under TransType "8018" with an extra zyCardNo field; the
        // not-ok bean is again returned rather than null.
        LogHelper.getInstance().addLog("获取信息启动");
        TransType = "8018";
        HashMap<String, Object> req = new HashMap<String, Object>();
        req.put("HKOrderNo", orderNo);
        req.put("HKMerchNo", merchno);
        req.put("Type", type);
        req.put("zyCardNo", zyCardNo);
        JSONObject o = putJsonContent(req, true);
        String requestData = o.toString();
        TiensOrderDataSupport orderDataSupport = JsonFetcher
                .fetcherTiensOrderDataSupport(serverUrl, requestData);
        LogHelper.getInstance().addLog("获取信息结束");
        if (orderDataSupport == null) {
            error = "重打印签购单失败";
        } else {
            if (!orderDataSupport.ok()) {
                error = orderDataSupport.getRetMessage();
            }
        }
        return orderDataSupport;
    }

    public AlertDataChongzheng chongzhong(PayContext context) {
        // Builds a balance-type request with the fixed message "0124" but parses the reply as a
        // pay response. Every non-"000" code returns null, with the code embedded in the error
        // text, for example "096" appearing between the fixed prefix and suffix.
        LogHelper.getInstance().addLog("冲正启动");
        TransType = "3001";

        HashMap<String, Object> vars = new HashMap<String, Object>();
        // HKMerchNo is also added by the sync branch because isSync is true; the map copy rewrites
        // it with the same value.
        vars.put("HKMerchNo", HKMerchNo);
        Date d = new Date();
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss");
        vars.put("OrderDate", formatDate.format(d));
        vars.put("OrderTime", formatTime.format(d));
        vars.put("HKOrderNo", context.GetElralixData().GetOrderNo());
        vars.put("OrderPrice", context.GetMoney());
        vars.put("Currency", context.GetCurrency());

        P_WebPosBalanceRequest request = new P_WebPosBalanceRequest();
        request.setHKMerchNo(HKMerchNo);
        request.SetSeqNumber(getSeqNum());
        request.SetTerminalID(HKTermNo);
        request.SetPOSType(POSType);
        request.SetPOSVersion(POSVersion);
        request.SetPlainTextMessageLength(context
                .GetPOSDataMessageLength());
        request.SetDataBuildByPOS(context.GetPOSData());
        request.SetMessageType("0124");
        vars.put("TransDataReq", String2Hex.Bin2Hex(request.BuildMe()));

        JSONObject o = putJsonContent(vars, true);
        String requestData = o.toString();
        OnlinePay r = JsonFetcher.fetcherOnlinePay(serverUrl, requestData);
        LogHelper.getInstance().addLog("冲正结束");
        if (r == null) {
            error = "网络不给力，请重试";
            L.e(ServerConnection.class, "网络不给力，请重试");
            return null;
        } else {
            if (r.ok()) {
                String respText = r.getTransDataRsp();
                P_WebPosPayResponse respMsg = new P_WebPosPayResponse();
                boolean parseResult = respMsg.Parse(respText);

                if (respMsg.GetRetCode() != null
                        && !respMsg.GetRetCode().equals("000")) {
                    error = "支付状态未知：" + respMsg.GetRetCode() + " " + "冲正失败 ";
                    return null;
                } else {
                    if (!parseResult) {
                        error = "冲正交易报文格式错误.";
                        return null;
                    }
                    AlertDataChongzheng resp = new AlertDataChongzheng();
                    try {
                        // The decrypt length follows the pay rule of subtracting 65 and 23, for
                        // example "0200" gives 112.
                        resp.SetDecryptMessageLength((short) (Short
                                .parseShort(respMsg
                                        .GetPlainTextMessageLength()) - 65 - 23));
                    } catch (NumberFormatException e) {
                        error = "冲正交易报文格式错误.";
                        return null;
                    }

                    resp.SetPayContext(context);
                    resp.SetEncryptedData(respMsg.getCryptedData());
                    resp.SetRetCode(respMsg.GetRetCode());
                    resp.SetErrorMessage(respMsg.GetErrorMessage());

                    return resp;
                }
            } else {
                error = r.getRetMessage();
                return null;
            }
        }
    }

    public AlertData queryBalance(PayContext context, boolean isReverse) {
        // Sends message "0128" when isReverse and "0116" otherwise. A non-"000" code returns null
        // with the server message trimmed, or the raw code when the message is null; a blank
        // message therefore leaves error as "".
        LogHelper.getInstance().addLog("在线余额查询启动");
        TransType = "3001";

        HashMap<String, Object> vars = new HashMap<String, Object>();
        vars.put("HKMerchNo", HKMerchNo);
        Date d = new Date();
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss");
        vars.put("OrderDate", formatDate.format(d));
        vars.put("OrderTime", formatTime.format(d));
        vars.put("HKOrderNo", context.GetElralixData().GetOrderNo());
        vars.put("OrderPrice", context.GetMoney());
        vars.put("Currency", context.GetCurrency());

        P_WebPosBalanceRequest request = new P_WebPosBalanceRequest();
        request.setHKMerchNo(HKMerchNo);
        request.SetSeqNumber(getSeqNum());
        request.SetTerminalID(HKTermNo);
        request.SetPOSType(POSType);
        request.SetPOSVersion(POSVersion);
        request.SetPlainTextMessageLength(context
                .GetPOSDataMessageLength());
        request.SetDataBuildByPOS(context.GetPOSData());
        if (isReverse) {
            request.SetMessageType("0128");
        } else {
            request.SetMessageType("0116");
        }
        vars.put("TransDataReq", String2Hex.Bin2Hex(request.BuildMe()));

        JSONObject o = putJsonContent(vars, true);
        String requestData = o.toString();

        OnlinePay r = JsonFetcher.fetcherOnlinePay(serverUrl, requestData);
        LogHelper.getInstance().addLog("在线余额查询结束");
        if (r == null) {
            error = "网络不给力，请重试";
            L.e(ServerConnection.class, "网络不给力，请重试");
            return null;
        } else {
            if (r.ok()) {
                String respText = r.getTransDataRsp();
                P_WebPosBalanceResponse respMsg = new P_WebPosBalanceResponse();
                boolean parseResult = respMsg.Parse(respText);

                if (respMsg.GetRetCode() != null
                        && !respMsg.GetRetCode().equals("000")) {
                    error = respMsg.GetErrorMessage() == null ? respMsg.GetRetCode()
                            : respMsg.GetErrorMessage().trim();
                    return null;
                } else {
                    if (!parseResult) {
                        error = "交易报文格式错误.";
                        return null;
                    }
                    AlertData resp = new AlertData();
                    try {
                        resp.SetDecryptMessageLength((short) (Short
                                .parseShort(respMsg
                                        .GetPlainTextMessageLength()) - 65 - 23));
                    } catch (NumberFormatException e) {
                        error = "交易报文格式错误.";
                        return null;
                    }

                    // Only the context and encrypted data are set here; the AlertData carries no
                    // return code or message.
                    resp.SetPayContext(context);
                    resp.SetEncryptedData(respMsg.getCryptedData());

                    return resp;
                }
            } else {
                error = r.getRetMessage();
                return null;
            }
        }
    }

    // 微信生成二维码
    public WXCodeResponse wxCode(String orderNo, String money, String userTag, String goodsId,
                                 String describe) {
        // The QR variant: TransType "wx001" and pay tag "NATIVE", with the client IP fixed. A GBK
        // encoding failure aborts before any request is sent and returns null with the exception
        // text in error.
        LogHelper.getInstance().addLog("微信银行生成二维码启动");
        // wxCode, wxSearch and wxPay all share TransType "wx001"; the request beans and their tags
        // tell the operations apart.
        TransType = "wx001";
        WXCodeRequest wXCodeRequest = new WXCodeRequest();
        wXCodeRequest.setHkMerchNo(HKMerchNo);
        wXCodeRequest.setOrderNo(orderNo);
        wXCodeRequest.setMoney(money);
        wXCodeRequest.setPayTag("NATIVE");
        wXCodeRequest.setUserTag(userTag);
        wXCodeRequest.setGoodsId(goodsId);
        wXCodeRequest.setDescribe(describe);
        wXCodeRequest.setIp("192.168.1.1");
        HashMap<String, Object> vars = new HashMap<String, Object>();
        Date d = new Date();
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss");
        vars.put("OrderDate", formatDate.format(d));
        vars.put("OrderTime", formatTime.format(d));
        vars.put("OrderPrice", money);
        vars.put("HKOrderNo", orderNo);
        vars.put("Currency", "156");

        try {
            vars.put("TransDataReq", String2Hex.Bin2Hex(wXCodeRequest.build().getBytes("GBK")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            error = "微信传入参数格式有误 " + e.getMessage();
            return null;
        }

        JSONObject o = putJsonContent(vars, false);
        String requestData = o.toString();
        OnlinePay r = JsonFetcher.fetcherOnlinePay(serverUrl, requestData);
        LogHelper.getInstance().addLog("在线支付IC卡结束");
        if (r == null) {
            error = "很抱歉，无法连接到服务，请检查网络连接是否可用";
            L.e(ServerConnection.class, "响应报文格式错误");
            return null;
        } else {
            if (r.ok()) {
                String respText = r.getTransDataRsp();
                WXCodeResponse wXCodeResponse = new WXCodeResponse();
                // Success depends only on the envelope being ok and the bean parsing; this method
                // does not check any return code inside the response.
                boolean parseResult = wXCodeResponse.parse(respText);

                if (!parseResult) {
                    error = "交易报文格式错误.";
                    return null;
                } else {
                    return wXCodeResponse;
                }
            } else {
                error = r.getRetMessage();
                return null;
            }
        }
    }

    // 微信订单查询
    public WXScanSearchResponse wxSearch(String orderNo, String wxOrderNo) {
        // Looks up an order by both order numbers. The body carries no OrderPrice, and the parsed
        // bean is returned without this method checking its content.
        LogHelper.getInstance().addLog("微信订单查询启动");
        TransType = "wx001";
        WXScanSearchRequest wxScanSearchRequest = new WXScanSearchRequest();
        wxScanSearchRequest.setHkMerchNo(HKMerchNo);
        wxScanSearchRequest.setWxOrderNo(wxOrderNo);
        wxScanSearchRequest.setOrderNo(orderNo);

        HashMap<String, Object> vars = new HashMap<String, Object>();
        Date d = new Date();
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss");
        vars.put("OrderDate", formatDate.format(d));
        vars.put("OrderTime", formatTime.format(d));
        vars.put("HKOrderNo", orderNo);
        vars.put("Currency", "156");

        try {
            // Unlike wxCode, a GBK failure is only printed: the request is still sent, without a
            // TransDataReq field.
            vars.put("TransDataReq", String2Hex.Bin2Hex(wxScanSearchRequest
                    .build().getBytes("GBK")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        JSONObject o = putJsonContent(vars, false);
        String requestData = o.toString();
        OnlinePay r = JsonFetcher.fetcherOnlinePay(serverUrl, requestData);

        LogHelper.getInstance().addLog("微信订单查询结束");
        if (r == null) {
            error = "很抱歉，无法连接到服务，请检查网络连接是否可用";
            L.e(ServerConnection.class, "响应报文格式错误");
            return null;
        }
        if (r.ok()) {
            String respText = r.getTransDataRsp();
            WXScanSearchResponse wXScanSearchResponse = new WXScanSearchResponse();
            boolean parseResult = wXScanSearchResponse.parse(respText);
            if (!parseResult) {
                error = "交易报文格式错误.";
                return null;
            } else {
                return wXScanSearchResponse;
            }
        } else {
            error = r.getRetMessage();
            return null;
        }
    }

    public WXScanPayResponse wxPay(String orderNo, String money,
                                   String authorization, String describe) {
        // The scanned-code variant: pay tag "MICROPAY" and the customer's authorisation code.
        // Encoding failures behave as in wxSearch, and the parsed response is returned without
        // this method checking its content.
        LogHelper.getInstance().addLog("微信被扫支付启动");
        TransType = "wx001";
        WXScanPayRequest wxScanPayRequest = new WXScanPayRequest();
        wxScanPayRequest.setHkMerchNo(HKMerchNo);
        wxScanPayRequest.setOrderNo(orderNo);
        wxScanPayRequest.setMoney(money);
        wxScanPayRequest.setPayTag("MICROPAY");
        wxScanPayRequest.setAuthorization(authorization);
        wxScanPayRequest.setDescribe(describe);
        wxScanPayRequest.setIp("192.168.1.1");
        HashMap<String, Object> vars = new HashMap<String, Object>();
        Date d = new Date();
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss");
        vars.put("OrderDate", formatDate.format(d));
        vars.put("OrderTime", formatTime.format(d));
        vars.put("OrderPrice", money);
        vars.put("HKOrderNo", orderNo);
        vars.put("Currency", "156");

        try {
            vars.put("TransDataReq", String2Hex.Bin2Hex(wxScanPayRequest
                    .build().getBytes("GBK")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        JSONObject o = putJsonContent(vars, false);
        String requestData = o.toString();
        OnlinePay r = JsonFetcher.fetcherOnlinePay(serverUrl, requestData);

        LogHelper.getInstance().addLog("微信被扫支付结束");
        if (r == null) {
            error = "很抱歉，无法连接到服务，请检查网络连接是否可用";
            L.e(ServerConnection.class, "响应报文格式错误");
            return null;
        }
        if (r.ok()) {
            String respText = r.getTransDataRsp();
            WXScanPayResponse wXScanPayResponse = new WXScanPayResponse();
            boolean parseResult = wXScanPayResponse.parse(respText);
            if (!parseResult) {
                error = "交易报文格式错误.";
                return null;
            } else {
                return wXScanPayResponse;
            }
        } else {
            error = r.getRetMessage();
            return null;
        }
    }

    /**
     * Changes only the in-memory value; the constructor reads "loginHKMerchNo", which this method
     * does not write.
     */
    public void setHKMerchNo(String merchnNo) {
        HKMerchNo = merchnNo;
    }

    public String getHKMerchNo() {
        return HKMerchNo;
    }

    /**
     * 设置当前POSInfo,并保存到user_info中
     */
    public void setPOSInfo(String posType, String posVersion, String hKTermNo) {
        // All three values are written to "user_info" with a synchronous commit, so the next
        // constructor restores them; the commit result is not checked.
        POSType = posType;
        POSVersion = posVersion;

        HKTermNo = hKTermNo;
        SharedPreferences sp = mContext.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        sp.edit().putString("POSType", POSType)
                .putString("POSVersion", POSVersion)
                .putString("HKTermNo", HKTermNo).commit();
    }

    // 支付宝生成二维码
    public ZFBCodeResponse zfbCode(String orderNo, String money,
                                   String describe) {
        // Alipay QR variant under TransType "AL001". Unlike the WeChat builders it includes the
        // terminal number, and an encoding failure returns null with the exception text in error.
        LogHelper.getInstance().addLog("支付宝收银生成二维码启动");
        TransType = "AL001";
        ZFBCodeRequest zfbCodeRequest = new ZFBCodeRequest();
        zfbCodeRequest.setHkMerchNo(HKMerchNo);
        zfbCodeRequest.setTerminalNo(HKTermNo);
        zfbCodeRequest.setOrderNo(orderNo);
        zfbCodeRequest.setMoney(money);
        zfbCodeRequest.setDescribe(describe);
        zfbCodeRequest.setIp("192.168.1.1");
        HashMap<String, Object> vars = new HashMap<String, Object>();
        Date d = new Date();
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss");
        vars.put("OrderDate", formatDate.format(d));
        vars.put("OrderTime", formatTime.format(d));
        vars.put("OrderPrice", money);
        vars.put("HKOrderNo", orderNo);
        vars.put("Currency", "156");

        try {
            vars.put("TransDataReq", String2Hex.Bin2Hex(zfbCodeRequest.build()
                    .getBytes("GBK")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            error = "支付宝收银传入参数格式有误 " + e.getMessage();
            return null;
        }
        JSONObject o = putJsonContent(vars, false);
        String requestData = o.toString();
        OnlinePay r = JsonFetcher.fetcherOnlinePay(serverUrl, requestData);
        LogHelper.getInstance().addLog("支付宝收银生成二维码结束");
        if (r == null) {
            error = "很抱歉，无法连接到服务，请检查网络连接是否可用";
            L.e(ServerConnection.class, "响应报文格式错误");
            return null;
        } else {
            if (r.ok()) {
                String respText = r.getTransDataRsp();
                ZFBCodeResponse zfbCodeResponse = new ZFBCodeResponse();
                boolean parseResult = zfbCodeResponse.parse(respText);
                if (!parseResult) {
                    error = "交易报文格式错误.";
                    return null;
                } else {
                    return zfbCodeResponse;
                }
            } else {
                error = r.getRetMessage();
                return null;
            }
        }
    }

    // 支付宝查询订单
    public ZFBScanSearchResponse zfbSearch(String orderNo) {
        // Query by order number and terminal. As in wxSearch, an encoding failure only prints and
        // the request goes out without TransDataReq.
        LogHelper.getInstance().addLog("支付宝订单查询启动");
        TransType = "AL001";
        ZFBScanSearchRequest zfbScanSearchRequest = new ZFBScanSearchRequest();
        zfbScanSearchRequest.setHkMerchNo(HKMerchNo);
        zfbScanSearchRequest.setTerminalNo(HKTermNo);
        zfbScanSearchRequest.setOrderNo(orderNo);

        HashMap<String, Object> vars = new HashMap<String, Object>();
        Date d = new Date();
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss");
        vars.put("OrderDate", formatDate.format(d));
        vars.put("OrderTime", formatTime.format(d));
        vars.put("HKOrderNo", orderNo);
        vars.put("Currency", "156");

        try {
            vars.put("TransDataReq", String2Hex.Bin2Hex(zfbScanSearchRequest
                    .build().getBytes("GBK")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        JSONObject o = putJsonContent(vars, false);
        String requestData = o.toString();
        OnlinePay r = JsonFetcher.fetcherOnlinePay(serverUrl, requestData);

        LogHelper.getInstance().addLog("支付宝订单查询结束");
        if (r == null) {
            error = "很抱歉，无法连接到服务，请检查网络连接是否可用";
            L.e(ServerConnection.class, "响应报文格式错误");
            return null;
        }
        if (r.ok()) {
            String respText = r.getTransDataRsp();
            ZFBScanSearchResponse zfbScanSearchResponse = new ZFBScanSearchResponse();
            boolean parseResult = zfbScanSearchResponse.parse(respText);
            if (!parseResult) {
                error = "交易报文格式错误.";
                return null;
            } else {
                return zfbScanSearchResponse;
            }
        } else {
            error = r.getRetMessage();
            return null;
        }
    }

    public ZFBScanPayResponse zfbPay(String orderNo, String money,
                                     String authorization) {
        // The authorisation code goes in through setCode_QR, and no terminal number is set, unlike
        // zfbCode and zfbSearch. An encoding failure behaves as in zfbSearch.
        LogHelper.getInstance().addLog("支付宝被扫支付启动");
        TransType = "AL001";
        ZFBScanPayRequest zfbScanPayRequest = new ZFBScanPayRequest();
        zfbScanPayRequest.setHkMerchNo(HKMerchNo);
        zfbScanPayRequest.setOrderNo(orderNo);
        zfbScanPayRequest.setMoney(money);
        zfbScanPayRequest.setCode_QR(authorization);
        zfbScanPayRequest.setIp("192.168.1.1");

        HashMap<String, Object> vars = new HashMap<String, Object>();
        Date d = new Date();
        SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss");
        vars.put("OrderDate", formatDate.format(d));
        vars.put("OrderTime", formatTime.format(d));
        vars.put("OrderPrice", money);
        vars.put("HKOrderNo", orderNo);
        vars.put("Currency", "156");

        try {
            vars.put("TransDataReq", String2Hex.Bin2Hex(zfbScanPayRequest
                    .build().getBytes("GBK")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        JSONObject o = putJsonContent(vars, false);
        String requestData = o.toString();
        OnlinePay r = JsonFetcher.fetcherOnlinePay(serverUrl, requestData);

        LogHelper.getInstance().addLog("支付宝被扫支付结束");
        if (r == null) {
            error = "很抱歉，无法连接到服务，请检查网络连接是否可用";
            L.e(ServerConnection.class, "响应报文格式错误");
            return null;
        }
        if (r.ok()) {
            String respText = r.getTransDataRsp();
            ZFBScanPayResponse zfbScanPayResponse = new ZFBScanPayResponse();
            boolean parseResult = zfbScanPayResponse.parse(respText);
            if (!parseResult) {
                error = "交易报文格式错误.";
                return null;
            } else {
                return zfbScanPayResponse;
            }
        } else {
            error = r.getRetMessage();
            return null;
        }
    }

    // 卡信息验证
    public CardCheckResponse cardCheck(String name, String idCard,
                                       String nameCard, String phoneCard) {
        LogHelper.getInstance().addLog("T+0额度查询启动");
        // Sent with isSync true and the reply is checked like TNinfoFetcher: a non-"000" code
        // returns null with the mapped or server message, and otherwise the parsed
        // CardCheckResponse itself is returned.
        TransType = "3001";
        CardChekRequest cardChekRequest = new CardChekRequest();
        cardChekRequest.setMerchnumner(HKMerchNo);
        cardChekRequest.SetSeqNumber(getSeqNum());
        cardChekRequest.SetTerminalID(HKTermNo);
        // "00000000" is the constructor's default terminal number, so an unconfigured terminal is
        // sent as an empty terminal number in the request body.
        if ("00000000".equals(HKTermNo)) {
            cardChekRequest.setTermnumber("");
        } else {
            cardChekRequest.setTermnumber(HKTermNo);
        }

        cardChekRequest.setName(name);
        cardChekRequest.setCard(idCard);
        cardChekRequest.setCredentialsNo(nameCard);
        cardChekRequest.setPhone(phoneCard);
        HashMap<String, Object> vars = new HashMap<String, Object>();

        // The request supplies its bytes directly through buildByte, so no charset choice is made
        // in this method.
        vars.put("TransDataReq",
                String2Hex.Bin2Hex(cardChekRequest.buildByte()));
        JSONObject o = putJsonContent(vars, true);
        String testData = o.toString();
        P_WebPosInfo r = JsonFetcher.fetcherWebPosInfo(serverUrl, testData);
        LogHelper.getInstance().addLog("T+0额度查询结束");
        if (r == null) {
            error = "很抱歉，无法连接到服务，请检查网络连接是否可用";
            L.e(ServerConnection.class, "额度响应报文格式错误");
            return null;
        }
        if (r.ok()) {
            CardCheckResponse resp = new CardCheckResponse();
            String respText = r.getTransDataRsp();
            boolean parseResult = resp.Parse(respText);

            if (resp.GetRetCode() != null && !resp.GetRetCode().equals("000")) {
                String message = PayErrorCode.CODE.containsKey(resp
                        .GetRetCode()) ? PayErrorCode.CODE.get(resp
                        .GetRetCode()) : resp.GetRetCode();
                message = resp.GetErrorMessage() == null
                        || "".equals(resp.GetErrorMessage().trim()) ? message
                        : resp.GetErrorMessage();

                error = message;
                return null;
            }
            if (!parseResult) {
                error = "额度交易报文格式错误.";
                return null;
            }
            return resp;
        } else {
            error = r.getRetMessage();
            return null;
        }
    }

    /**
     * 生成请求Json<br>
     * isSync为true时添加HKInstNo、HKMerchNo和HKTermNo
     *
     * @param map    请求体
     * @param isSync 是否添加机构、商户和终端号
     * @return 请求Json
     */
    private JSONObject putJsonContent(HashMap<String, Object> map,
                                      boolean isSync) {
        // When isSync is true it adds HKInstNo "00000000", HKMerchNo for any TransType except
        // "8000" and "8011", and HKTermNo. Map entries are copied last and override equal keys.
        // The returned object keeps the real values; only the logged copy is masked.
        JSONObject jsonObject = new JSONObject();
        try {
            // 添加Json头部
            JSONObject appHead = buildJsonHead();
            jsonObject.put("AppHead", appHead);
            if (isSync) {
                jsonObject.put("HKInstNo", "00000000");

                if (!TransType.equals("8000") && !TransType.equals("8011")) {
                    // A null HKMerchNo leaves the key out entirely, since org.json's put with a
                    // null value removes the mapping.
                    jsonObject.put("HKMerchNo", HKMerchNo);
                }

                if ((TransType.equals("8000") || TransType.equals("8011")))// 是绑定和登陆两个添加00000000
                {
                    jsonObject.put("HKTermNo", "00000000");
                } else {
                    // Outside bind and login a null terminal number falls back to "00000000"; a
                    // set one, including "00000000" itself, is sent unchanged.
                    jsonObject.put("HKTermNo", HKTermNo == null ? "00000000"
                            : HKTermNo);
                }
            }
            // 添加请求体
            if (map != null) {
                // Because these puts come after the sync fields, a map key such as "HKMerchNo" in
                // queryOrder replaces the value chosen above.
                Iterator<Map.Entry<String, Object>> iterator = map.entrySet()
                        .iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> setMapPair = iterator.next();
                    jsonObject.put(setMapPair.getKey().toString(),
                            setMapPair.getValue());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // 日志中隐藏密码与授权码
        String logText = jsonObject.toString();
        // The masked copy is made by re-parsing the serialised text, so replacing the values with
        // asterisks does not touch the object returned to the caller.
        if (jsonObject.has("Password") || jsonObject.has("HKCleintAuthCode")) {
            try {
                JSONObject masked = new JSONObject(logText);
                if (masked.has("Password")) {
                    masked.put("Password", "******");
                }
                if (masked.has("HKCleintAuthCode")) {
                    masked.put("HKCleintAuthCode", "******");
                }
                logText = masked.toString();
            } catch (JSONException e) {
                // If the copy cannot be parsed, an empty text is logged rather than the unmasked
                // one.
                logText = "";
            }
        }
        L.d(getClass(), "json commit : " + logText);
        return jsonObject;
    }

    /**
     * 生成AppHead头<br>
     *
     * @return AppHead
     * @throws JSONException
     */
    private JSONObject buildJsonHead() throws JSONException {
        // Reads the TransType field at the moment of the call, so a request method must assign
        // TransType before putJsonContent(map, boolean) builds this header.
        JSONObject ret = new JSONObject();
        ret.put("DataTime",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        ret.put("HardVer", HardVer);
        // Each header takes a fresh value from getSeqNum rather than reusing one stored by the
        // request method.
        ret.put("SerialNo", getSeqNum());
        ret.put("SoftVer", SoftVer);
        ret.put("TransType", TransType);
        return ret;
    }

    private synchronized String getSeqNum() {
        // Every SeqNumber, header SerialNo and POS-sequence suffix in this class comes from this
        // one synchronized method.
        return DateUtil.getSecondOfDay();
    }

    /**
     * 由当前时、分、秒生成序号
     *
     * @return 序号
     */
    private int getSeqNumValue() {
        // Builds an int from the hour followed by minutes and seconds. For example 09:05:07 gives
        // "9" + "0507" = 90507, and 23:59:59 gives 235959; because the hour is parsed to an int
        // first, a leading zero on the hour disappears.
        SimpleDateFormat sdf = new SimpleDateFormat("mmss");
        Date date = new Date();
        SimpleDateFormat sdfHH = new SimpleDateFormat("HH");
        int HH = Integer.parseInt(sdfHH.format(date));
        String stime = sdf.format(date);
        stime = HH + stime;
        return Integer.parseInt(stime);
    }

    /**
     * Each constant selects one builder in buildData2Pos; chongzheng, generalBalance and ICBalance
     * reuse builders that other modes also use, with different flags.
     */
    public enum Data2Pos {
        generalCard1121, generalCard1132, IC1121, IC1132, chongzheng, generalBalance, ICBalance, generalCardbackout, ICBackout
    }

    public byte[] buildData2Pos(PayContext context, Data2Pos mode,
                                boolean Y_N, String ICData) {
        // Returns null for a mode with no case and whenever the chosen builder returns null, for
        // example on an empty note.
        byte[] data2Pos = null;

        switch (mode) {
            case generalCard1121:
                // The general card cases ignore ICData.
                data2Pos = this.getPOSBuildData(context, Y_N);
                break;
            case generalCard1132:
                data2Pos = this.getPOSBuildData2(context, Y_N);
                break;
            case IC1121:
                data2Pos = this.getPOSBuildDataIC(context, Y_N, ICData, false);
                break;
            case IC1132:
                data2Pos = this.getPOSBuildDataIC2(context, Y_N, ICData);
                break;
            case chongzheng:
                // Reversal uses the same IC builder as IC1121 with chongZheng true, which drops
                // the "|Z0xxx" block and the trailing "|pb008".
                data2Pos = this.getPOSBuildDataIC(context, Y_N, ICData, true);
                break;
            case generalBalance:
                // generalBalance ignores both Y_N and ICData and calls the one-argument overload,
                // which passes "" and false.
                data2Pos = this.GetPOSBalanceBuildData(context);
                break;
            case ICBalance:
                // ICBalance passes true as the builder's Y_N, so the IC block is always included
                // whatever Y_N was given.
                data2Pos = this.GetPOSBalanceBuildData(context, ICData, true);
                break;
            case generalCardbackout:
                // Neither backout case forwards this method's Y_N; the builder's IC flag comes
                // from the mode alone.
                data2Pos = this.getPOSBuildDataBackout(context, false, ICData);
                break;
            case ICBackout:
                data2Pos = this.getPOSBuildDataBackout(context, true, ICData);
                break;
            default:
                break;
        }
        return data2Pos;

    }

    /**
     * 生成金额+卡数据+备注
     *
     * @param context
     * @return
     */
    public byte[] getPOSBuildData(PayContext context, boolean Y_N) {
        // Layout: merchant, terminal, POS sequence, 20-wide order number, fixed markers, an
        // optional "|Z0xxx" block, the note with its GBK byte length, the MAC and "|pb008". An
        // empty or null note returns null, and the context keeps the sequence stored before that
        // check.
        byte[] retData = null;
        String orderNo = String2Hex.LeftPadZeroString(context.GetElralixData()
                .GetOrderNo(), 20);
        Date d = new Date();
        SimpleDateFormat formatWithMS = new SimpleDateFormat("MMddHHmmss");
        // The sequence joins the terminal number, a ten-digit MMddHHmmss time and getSeqNum. For
        // example terminal "00000000" at 14:07:09 on 5 March starts "000000000305140709".
        // String.valueOf turns a null terminal number into the text "null".
        String posSeq = String.valueOf(HKTermNo) + formatWithMS.format(d)
                + getSeqNum();

        StringBuilder posData = new StringBuilder();
        posData.append(HKMerchNo);
        posData.append(HKTermNo);
        posData.append(posSeq);
        // Stored before the note check, so the context holds this sequence even when the method
        // later returns null; the print confirmation in onlinePay and bianliduo reads it back
        // through getpOSSeq.
        context.setpOSSeq(posSeq);
        posData.append(orderNo);

        // 域标志
        posData.append("|mn012");// 固定
        posData.append("|t1xxx");
        posData.append("|t2xxx");
        posData.append("|t3xxx");

        // Y_N appends "00001" followed by the "|Z0xxx" marker; getPOSBuildData2 appends a
        // different block at this point.
        if (Y_N) {
            posData.append("00001");
            posData.append("|Z0xxx");
        }
        // 打印备注信息PrintNote
        String note = context.GetElralixData().GetNote();
        L.d(ServerConnection.class, "note:" + note);

        if (note == null || note.length() == 0) {
            L.d(ServerConnection.class, "Invalid note.");
            return retData;
        }

        byte[] noteData = null;
        try {
            noteData = note.getBytes("GBK");
        } catch (UnsupportedEncodingException e1) {
            return retData;
        }

        // The length counts GBK bytes, not characters, as three digits. For example "AB" plus two
        // Chinese characters is 2 + 2×2 = 6 bytes, written "006". %03d never truncates, so a note
        // over 999 bytes writes four digits.
        posData.append(String.format("%03d", noteData.length));
        posData.append(note);
        posData.append(context.GetElralixData().GetElralixMac());
        // 域标志
        posData.append("|pb008");// 固定

        try {
            // The whole payload, markers included, is encoded as GBK, matching the byte count used
            // for the note length.
            retData = posData.toString().getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return retData;
    }

    public byte[] getPOSBuildData2(PayContext context, boolean Y_N) {
        // Identical to getPOSBuildData except for the Y_N block, which here is "00000", "022" and
        // the "|ID022" marker.
        byte[] retData = null;
        String orderNo = String2Hex.LeftPadZeroString(context.GetElralixData()
                .GetOrderNo(), 20);
        Date d = new Date();
        SimpleDateFormat formatWithMS = new SimpleDateFormat("MMddHHmmss");
        String posSeq = String.valueOf(HKTermNo) + formatWithMS.format(d)
                + getSeqNum();

        StringBuilder posData = new StringBuilder();
        posData.append(HKMerchNo);
        posData.append(HKTermNo);
        posData.append(posSeq);
        context.setpOSSeq(posSeq);
        posData.append(orderNo);

        // 域标志
        posData.append("|mn012");// 固定
        posData.append("|t1xxx");
        posData.append("|t2xxx");
        posData.append("|t3xxx");

        if (Y_N) {
            posData.append("00000");
            posData.append("022");
            posData.append("|ID022");
        }

        // 打印备注信息PrintNote
        String note = context.GetElralixData().GetNote();
        L.d(ServerConnection.class, "note:" + note);

        if (note == null || note.length() == 0) {
            L.d(ServerConnection.class, "Invalid note.");
            return retData;
        }

        byte[] noteData = null;
        try {
            noteData = note.getBytes("GBK");
        } catch (UnsupportedEncodingException e1) {
            return retData;
        }

        posData.append(String.format("%03d", noteData.length));
        posData.append(note);
        posData.append(context.GetElralixData().GetElralixMac());
        // 域标志
        posData.append("|pb008");// 固定

        try {
            retData = posData.toString().getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return retData;
    }

    /**
     * 生成金额+卡数据+备注
     *
     * @param context
     * @return
     */
    public byte[] getPOSBuildDataIC(PayContext context, boolean Y_N,
                                    String ICData, boolean chongZheng) {
        // Replaces the "|t3xxx" marker with IC data and adds the "|CS003" and "|ICxxx" markers.
        // With chongZheng true the "|Z0xxx" block is skipped even when Y_N is true, and the
        // closing "|pb008" is left off.
        byte[] retData = null;
        String orderNo = String2Hex.LeftPadZeroString(context.GetElralixData()
                .GetOrderNo(), 20);
        Date d = new Date();
        SimpleDateFormat formatWithMS = new SimpleDateFormat("MMddHHmmss");
        String posSeq = String.valueOf(HKTermNo) + formatWithMS.format(d)
                + getSeqNum();

        StringBuilder posData = new StringBuilder();
        posData.append(HKMerchNo);
        posData.append(HKTermNo);
        posData.append(posSeq);
        context.setpOSSeq(posSeq);
        posData.append(orderNo);
        // 域标志
        posData.append("|mn012");// 固定
        posData.append("|t1xxx");
        posData.append("|t2xxx");
        // The IC length counts Java characters, while the note length counts GBK bytes; the two
        // agree only for single-byte characters. A null ICData throws NullPointerException here.
        posData.append(String2Hex.LeftPadZeroString(String.valueOf(ICData.length()), 3));
        posData.append(ICData);
        // 域标志
        posData.append("|CS003");// 固定
        posData.append("|ICxxx");

        if (Y_N && !chongZheng) {
            posData.append("00001");
            posData.append("|Z0xxx");
        }

        // 打印备注信息PrintNote
        String note = context.GetElralixData().GetNote();
        L.d(ServerConnection.class, "note:" + note);

        if (note == null || note.length() == 0) {
            L.d(ServerConnection.class, "Invalid note.");
            return retData;
        }

        byte[] noteData = null;
        try {
            noteData = note.getBytes("GBK");
        } catch (UnsupportedEncodingException e1) {
            return retData;
        }

        posData.append(String.format("%03d", noteData.length));
        posData.append(note);
        posData.append(context.GetElralixData().GetElralixMac());
        // 域标志
        if (!chongZheng) {
            posData.append("|pb008");// 固定
        }

        try {
            retData = posData.toString().getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return retData;
    }

    public byte[] getPOSBuildDataIC2(PayContext context, boolean Y_N,
                                     String ICData) {
        // The IC counterpart of getPOSBuildData2: the same IC block as getPOSBuildDataIC, the
        // "00000"/"022"/"|ID022" block when Y_N, and always the closing "|pb008".
        byte[] retData = null;
        String orderNo = String2Hex.LeftPadZeroString(context.GetElralixData()
                .GetOrderNo(), 20);
        Date d = new Date();
        SimpleDateFormat formatWithMS = new SimpleDateFormat("MMddHHmmss");
        String posSeq = String.valueOf(HKTermNo) + formatWithMS.format(d)
                + getSeqNum();

        StringBuilder posData = new StringBuilder();
        posData.append(HKMerchNo);
        posData.append(HKTermNo);
        posData.append(posSeq);
        context.setpOSSeq(posSeq);
        posData.append(orderNo);
        // 域标志
        posData.append("|mn012");// 固定
        posData.append("|t1xxx");
        posData.append("|t2xxx");
        posData.append(String2Hex.LeftPadZeroString(String.valueOf(ICData.length()), 3));
        posData.append(ICData);
        // 域标志
        posData.append("|CS003");// 固定
        posData.append("|ICxxx");

        if (Y_N) {
            posData.append("00000");
            posData.append("022");
            posData.append("|ID022");
        }

        // 打印备注信息PrintNote
        String note = context.GetElralixData().GetNote();
        L.d(ServerConnection.class, "note:" + note);

        if (note == null || note.length() == 0) {
            L.d(ServerConnection.class, "Invalid note.");
            return retData;
        }

        byte[] noteData = null;
        try {
            noteData = note.getBytes("GBK");
        } catch (UnsupportedEncodingException e1) {
            return retData;
        }

        posData.append(String.format("%03d", noteData.length));
        posData.append(note);
        posData.append(context.GetElralixData().GetElralixMac());
        // 域标志
        posData.append("|pb008");// 固定

        try {
            retData = posData.toString().getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return retData;
    }

    /**
     * 生成金额+卡数据+备注
     *
     * @param context
     * @return
     */
    public byte[] getPOSBuild(PayContext context, String pb, int mode,
                              String ICData) {
        // A general builder: pb is inserted right after "|mn012", all three t markers and the IC
        // block are always present, and mode decides the flag block. It is the only builder that
        // writes a "Y" or "N" letter.
        byte[] retData = null;
        String orderNo = String2Hex.LeftPadZeroString(context.GetElralixData()
                .GetOrderNo(), 20);
        Date d = new Date();
        SimpleDateFormat formatWithMS = new SimpleDateFormat("MMddHHmmss");
        String posSeq = String.valueOf(HKTermNo) + formatWithMS.format(d)
                + this.getSeqNum();

        StringBuilder posData = new StringBuilder();
        posData.append(HKMerchNo);
        posData.append(HKTermNo);
        posData.append(posSeq);
        context.setpOSSeq(posSeq);
        posData.append(orderNo);
        // 域标志
        posData.append("|mn012");// 固定
        posData.append(pb);
        posData.append("|t1xxx");
        posData.append("|t2xxx");
        posData.append("|t3xxx");

        posData.append(String2Hex.LeftPadZeroString(String.valueOf(ICData.length()), 3));
        posData.append(ICData);
        // 域标志
        posData.append("|CS003");// 固定
        posData.append("|ICxxx");

        // mode 1 matches the Y_N block of getPOSBuildData, mode 2 that of getPOSBuildData2, each
        // prefixed by "Y"; any other mode, 0 included, writes only "N".
        if (mode == 1) {
            posData.append("Y");
            posData.append("00001");
            posData.append("|Z0xxx");
        } else if (mode == 2) {
            posData.append("Y");
            posData.append("00000");
            posData.append("022");
            posData.append("|ID022");
        } else {
            posData.append("N");
        }

        // 打印备注信息PrintNote
        String note = context.GetElralixData().GetNote();
        L.d(ServerConnection.class, "note:" + note);

        if (note == null || note.length() == 0) {
            L.d(ServerConnection.class, "Invalid note.");
            return retData;
        }

        byte[] noteData = null;
        try {
            noteData = note.getBytes("GBK");
        } catch (UnsupportedEncodingException e1) {
            return retData;
        }

        posData.append(String.format("%03d", noteData.length));
        posData.append(note);
        posData.append(context.GetElralixData().GetElralixMac());
        // 域标志
        posData.append("|pb008");// 固定

        try {
            retData = posData.toString().getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return retData;
    }

    /**
     * 生成交易时面额+CardData数据
     *
     * @param context
     * @param cardData
     * @return
     */
    public byte[] getPOSBuildTiens(PayContext context, String cardData) {
        // A shorter layout: after "|mn012" comes the card data with a two-digit length, then the
        // note, with no t markers and no MAC; an empty note still returns null.
        byte[] retData = null;
        String orderNo = String2Hex.LeftPadZeroString(context.GetElralixData().GetOrderNo(), 20);
        Date d = new Date();
        SimpleDateFormat formatWithMS = new SimpleDateFormat("MMddHHmmss");
        String posSeq = String.valueOf(HKTermNo) + formatWithMS.format(d) + getSeqNum();

        StringBuilder posData = new StringBuilder();
        posData.append(HKMerchNo);
        posData.append(HKTermNo);
        posData.append(posSeq);
        context.setpOSSeq(posSeq);
        posData.append(orderNo);

        // 域标志
        posData.append("|mn012");// 固定
        // A two-digit width is requested for the card data length, whereas the IC data in the
        // other builders gets three digits.
        posData.append(String2Hex.LeftPadZeroString(String.valueOf(cardData.length()), 2));
        posData.append(cardData);

        // 打印备注信息PrintNote
        String note = context.GetElralixData().GetNote();
        L.d(ServerConnection.class, "note:" + note);

        if (note == null || note.length() == 0) {
            L.d(ServerConnection.class, "Invalid note.");
            return retData;
        }

        byte[] noteData = null;
        try {
            noteData = note.getBytes("GBK");
        } catch (UnsupportedEncodingException e1) {
            return retData;
        }

        posData.append(String.format("%03d", noteData.length));
        posData.append(note);
        // 域标志
        posData.append("|pb008");// 固定

        try {
            retData = posData.toString().getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return retData;
    }

    /**
     * 生成余额查询数据
     *
     * @param context
     * @return
     */
    public byte[] GetPOSBalanceBuildData(PayContext context) {
        // Delegates with empty IC data and false, so the IC block is never written.
        return GetPOSBalanceBuildData(context, "", false);
    }

    public byte[] GetPOSBalanceBuildData(PayContext context, String ICData,
                                         boolean Y_N) {
        // Unlike the pay builders it has no note check and no "|mn012" or "|t1xxx" markers, and
        // the MAC follows the order number directly; it returns bytes in every case except a GBK
        // encoding failure.
        byte[] retData = null;
        String orderNo = String2Hex.LeftPadZeroString(context.GetElralixData()
                .GetOrderNo(), 20);
        Date d = new Date();
        SimpleDateFormat formatWithMS = new SimpleDateFormat("MMddHHmmss");
        String posSeq = String.valueOf(HKTermNo) + formatWithMS.format(d)
                + getSeqNum();

        StringBuilder posData = new StringBuilder();
        posData.append(HKMerchNo);
        posData.append(HKTermNo);
        posData.append(posSeq);
        context.setpOSSeq(posSeq);
        posData.append(orderNo);

        posData.append(context.GetElralixData().GetElralixMac());

        // 域标志
        posData.append("|t2xxx");
        posData.append("|t3xxx");

        // With Y_N true the IC data, its three-digit character count, "|CS003" and "|ICxxx" are
        // added; with false ICData is never read.
        if (Y_N) {
            posData.append(String2Hex.LeftPadZeroString(String.valueOf(ICData.length()), 3));
            posData.append(ICData);
            // 域标志
            posData.append("|CS003"); // 固定
            posData.append("|ICxxx");
        }

        // 域标志
        posData.append("|pb008"); // 固定
        try {
            retData = posData.toString().getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return retData;
    }

    /**
     * 生成金额+卡数据+备注
     *
     * @param context
     * @return
     */
    public byte[] getPOSBuildDataBackout(PayContext context, boolean Y_N,
                                         String ICData) {
        // Like the pay builders, plus a second 20-wide order number for the order being backed
        // out; an empty note still returns null.
        byte[] retData = null;
        String orderNo = String2Hex.LeftPadZeroString(context.GetElralixData()
                .GetOrderNo(), 20);
        // The order to back out comes from context.getOrderCnl, not from the order data used for
        // the first number.
        String orderNoBackout = String2Hex.LeftPadZeroString(context.getOrderCnl(),
                20);
        Date d = new Date();
        SimpleDateFormat formatWithMS = new SimpleDateFormat("MMddHHmmss");
        String posSeq = String.valueOf(HKTermNo) + formatWithMS.format(d)
                + getSeqNum();

        StringBuilder posData = new StringBuilder();
        posData.append(HKMerchNo);
        posData.append(HKTermNo);
        posData.append(posSeq);
        context.setpOSSeq(posSeq);
        posData.append(orderNo);
        posData.append(orderNoBackout);

        // 域标志
        posData.append("|mn012");// 固定
        posData.append("|t1xxx");
        posData.append("|t2xxx");
        // With IC the IC block is followed by "|CS003" and a fixed "000" instead of "|ICxxx";
        // without IC the "|t3xxx" marker is written and ICData is never read.
        if (Y_N) {
            posData.append(String2Hex.LeftPadZeroString(String.valueOf(ICData.length()), 3));
            posData.append(ICData);
            posData.append("|CS003");// 固定
            posData.append("000");// 固定
        } else {
            posData.append("|t3xxx");
        }
        // 打印备注信息PrintNote
        String note = context.GetElralixData().GetNote();
        L.d(ServerConnection.class, "note:" + note);

        if (note == null || note.length() == 0) {
            L.d(ServerConnection.class, "Invalid note.");
            return retData;
        }

        byte[] noteData = null;
        try {
            noteData = note.getBytes("GBK");
        } catch (UnsupportedEncodingException e1) {
            return retData;
        }

        posData.append(String.format("%03d", noteData.length));
        posData.append(note);
        posData.append(context.GetElralixData().GetElralixMac());
        // 域标志
        posData.append("|pb008");// 固定

        try {
            retData = posData.toString().getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return retData;
    }

    public byte[] getPOSBuildDataPeriods(PayContext context, String cardNo,
                                         String money, String period, String phoneNumber, String periodNO,
                                         String dataNO) {
        // Writes the MAC right after the t markers, then the instalment fields each behind a
        // length prefix, with no note and no empty-input check. Any null argument throws
        // NullPointerException before the payload is built.
        String orderNo = String2Hex.LeftPadZeroString(context.GetElralixData()
                .GetOrderNo(), 20);
        Date d = new Date();
        SimpleDateFormat formatWithMS = new SimpleDateFormat("MMddHHmmss");
        String posSeq = String.valueOf(HKTermNo) + formatWithMS.format(d)
                + getSeqNum();

        StringBuilder posData = new StringBuilder();
        posData.append(HKMerchNo);
        posData.append(HKTermNo);
        posData.append(posSeq);
        context.setpOSSeq(posSeq);
        posData.append(orderNo);

        // 域标志
        posData.append("|mn012");
        posData.append("|t1xxx");
        posData.append("|t2xxx");
        posData.append("|t3xxx");
        posData.append(context.GetElralixData().GetElralixMac());

        // The card number gets a three-digit length; money, period and phone number get two digits
        // each.
        posData.append(String2Hex.LeftPadZeroString(String.valueOf(cardNo.length()), 3));
        posData.append(cardNo);
        posData.append(String2Hex.LeftPadZeroString(String.valueOf(money.length()), 2));
        posData.append(money);
        posData.append(String2Hex.LeftPadZeroString(String.valueOf(period.length()), 2));
        posData.append(period);
        posData.append(String2Hex.LeftPadZeroString(String.valueOf(phoneNumber.length()), 2));
        posData.append(phoneNumber);
        // periodNO is padded as a value, not prefixed by its length, so it takes a fixed
        // two-character slot.
        posData.append(String2Hex.LeftPadZeroString(periodNO, 2));

        // dataNO is Base64-encoded from its default-charset bytes first, so the two-digit prefix
        // counts the encoded text, not the original.
        dataNO = Base64Util.encode(dataNO.getBytes());
        posData.append(String2Hex.LeftPadZeroString(String.valueOf(dataNO.length()), 2));
        posData.append(dataNO);

        // 域标志
        posData.append("|pb008");// 固定

        byte[] retData = null;
        try {
            retData = posData.toString().getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return retData;
    }

    public byte[] getPOSBuildDataQueryPeriods(PayContext context,
                                              String cardNo, String appNo) {
        // Query layout: the MAC, the card number with a three-digit length, and appNo padded to a
        // two-character slot without a length prefix.
        String orderNo = String2Hex.LeftPadZeroString(context.GetElralixData()
                .GetOrderNo(), 20);
        Date d = new Date();
        SimpleDateFormat formatWithMS = new SimpleDateFormat("MMddHHmmss");
        String posSeq = String.valueOf(HKTermNo) + formatWithMS.format(d)
                + getSeqNum();

        StringBuilder posData = new StringBuilder();
        posData.append(HKMerchNo);
        posData.append(HKTermNo);
        posData.append(posSeq);
        context.setpOSSeq(posSeq);
        posData.append(orderNo);

        // 域标志
        posData.append("|mn012");
        posData.append("|t1xxx");
        posData.append("|t2xxx");
        posData.append("|t3xxx");

        posData.append(context.GetElralixData().GetElralixMac());
        posData.append(String2Hex.LeftPadZeroString(String.valueOf(cardNo.length()), 3));
        posData.append(cardNo);
        posData.append(String2Hex.LeftPadZeroString(appNo, 2));
        // 域标志
        posData.append("|pb008");// 固定

        byte[] retData = null;
        try {
            retData = posData.toString().getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return retData;
    }

    public byte[] getPOSBuildDataCancelPeriods(PayContext context, String cardNo) {
        // Cancel layout: like the query but ending with the context's order number padded to 20 a
        // second time, after the card number.
        String orderNo = String2Hex.LeftPadZeroString(context.GetElralixData()
                .GetOrderNo(), 20);
        Date d = new Date();
        SimpleDateFormat formatWithMS = new SimpleDateFormat("MMddHHmmss");
        String posSeq = String.valueOf(HKTermNo) + formatWithMS.format(d)
                + getSeqNum();

        StringBuilder posData = new StringBuilder();
        posData.append(HKMerchNo);
        posData.append(HKTermNo);
        posData.append(posSeq);
        context.setpOSSeq(posSeq);
        posData.append(orderNo);

        // 域标志
        posData.append("|mn012");
        posData.append("|t1xxx");
        posData.append("|t2xxx");
        posData.append("|t3xxx");

        posData.append(context.GetElralixData().GetElralixMac());
        posData.append(String2Hex.LeftPadZeroString(String.valueOf(cardNo.length()), 3));
        posData.append(cardNo);
        posData.append(String2Hex.LeftPadZeroString(context.GetElralixData().GetOrderNo(), 20));
        // 域标志
        posData.append("|pb008");// 固定

        byte[] retData = null;
        try {
            retData = posData.toString().getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return retData;
    }

    public String getError() {
        // Returns the message left by the last failing call, or by CashPayNotify, and may be null
        // when no method has set it yet.
        return error;
    }
}
