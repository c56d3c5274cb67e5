/*
 * Builds JSON requests for a payment gateway, sends them, and returns the parsed result beans. The
 * constructor reads the terminal settings once. Each request method then sets the shared transCode
 * field, fills a body map and wraps it with buildRequestJson or buildJsonWithHead. Both wrappers
 * add an AppHead holding a timestamp, the hardware and software versions, a serial number and that
 * transCode. Because the header reads the field rather than taking an argument, transCode must be
 * assigned before the wrapper runs. payByDevice hands the payment to the connected POS device
 * instead, and queryEcards and checkSlipExists post to fixed endpoints rather than the configured
 * gateway.
 */
package app.http;

import android.content.Context;

import app.btsettings.UserPrefs;
import http.HttpUtil;
import app.ui.LogUtils;

import cn.com.fentatra.webpayplugin.WebpayPluginApplication;
import cn.com.fentatra.webpayplugin.bean.Agreement;
import cn.com.fentatra.webpayplugin.bean.BaseRequest;
import cn.com.fentatra.webpayplugin.bean.Commodity;
import cn.com.fentatra.webpayplugin.bean.CreateOrderData;
import cn.com.fentatra.webpayplugin.bean.CreateOrderDataResponse;
import cn.com.fentatra.webpayplugin.bean.Ecard;
import cn.com.fentatra.webpayplugin.bean.IPLimitBean;
import cn.com.fentatra.webpayplugin.bean.JsonBean;
import cn.com.fentatra.webpayplugin.bean.LimitMoney;
import cn.com.fentatra.webpayplugin.bean.OrderData;
import cn.com.fentatra.webpayplugin.bean.OrderDataSupport;
import cn.com.fentatra.webpayplugin.bean.PayAuthority;
import cn.com.fentatra.webpayplugin.bean.UppayBean;
import cn.com.fentatra.webpayplugin.bean.UserBean;

import com.elralix.webpay.bluetooth.datalink.bean.PayInfo;
import com.elralix.webpay.bluetooth.datalink.bean.PayResult;
import com.elralix.webpay.bluetooth.datalink.util.LogHelper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRequestBuilder {
    /**
     * Transaction code that buildAppHead and buildCommonJson read when they build the header.
     * Every request method assigns it first, so a new method that skips the assignment would send
     * the previous call's code.
     */
    private String transCode;
	/**
	 * Public request-type value, default "S". It is put under "ReqType" by queryAddressOrder and
	 * queryIpLimit, and by queryGoods when isReqType is false.
	 */
	public String reqType = "S";
    private Context context;
    private UserPrefs terminalInfo;
    private String hardVer;
    private String softVer;
    private String clientId;
    private String merchNo;
    private String userName;
    private String gatewayUrl;
	
    /**
     * Version, client id, merchant number, user name and gateway URL are read from UserPrefs only
     * here, so later preference changes do not reach these fields; checkSlipExists re-reads the
     * URL on its own.
     */
    public PayRequestBuilder(Context context) {
    	this.context = context;
    	this.terminalInfo = new UserPrefs(context);
    	this.hardVer = this.terminalInfo.getHardVer();
    	this.softVer = this.terminalInfo.getSoftVer(context);
		this.clientId = this.terminalInfo.getClientId();
		this.merchNo = this.terminalInfo.getHkMerchNo();
		this.userName = this.terminalInfo.getUserName();
		this.gatewayUrl = this.terminalInfo.getUrl();
	}
    
    /***
	 * 查询订单详细信息
	 * */
    public OrderDataSupport queryOrderData(String hkOrderNo,String type) {
    	transCode = "1002";
    	HashMap<String, Object> bodyParams = new HashMap<String, Object>();
    	bodyParams.put("HKInstNo", "00000000");
    	bodyParams.put("HKMerchNo", this.merchNo);
    	bodyParams.put("HKOrderNo", hkOrderNo);
    	bodyParams.put("Type", type);
    	// With boolHkTermNo true, buildRequestJson adds top-level HKInstNo, HKMerchNo, HKTermNo
    	// and HKClientID before the body entries. The body's own HKInstNo and HKMerchNo are put
    	// afterwards and replace those keys with the same values.
    	JSONObject jsonObj = buildRequestJson(bodyParams, true);
    	String jsonStr = jsonObj.toString();
        return OrderParser.parseOrderDataSupport(gatewayUrl, jsonStr);
    }
    
    /***
	 * 查询订单信息
	 * */
    public OrderData queryOrderList(String hk_Term_No,String hk_Order_Total_Num,String hk_Havedownload,String hk_Max_OneBatch,
    		String hk_this_Batch_Num,String hk_Type,String hk_Order_Type,String hk_Sign,String hk_StartDate,String hk_EndDate,String hk_Order_Type_Flag,String hk_Client_Order_No,String hk_Phone) {
    	this.transCode = "1003";
    	HashMap<String, Object> bodyParams = new HashMap<String, Object>();
    	bodyParams.put("HKInstNo", "00000000");
    	bodyParams.put("HKMerchNo", this.merchNo);

    	bodyParams.put("HKTermNo", hk_Term_No);
    	bodyParams.put("OrderTotalNum", hk_Order_Total_Num);
    	bodyParams.put("HaveDownload", hk_Havedownload);
    	bodyParams.put("MaxOneBatch", hk_Max_OneBatch);
    	bodyParams.put("ThisBatchNum", hk_this_Batch_Num);
    	bodyParams.put("Type", hk_Type);
    	bodyParams.put("OrderId", hk_Order_Type);
    	bodyParams.put("Sign", hk_Sign);
    	bodyParams.put("StartDate", hk_StartDate);
    	bodyParams.put("EndDate", hk_EndDate);
    	// The order-type flag, client order number and phone are sent only when the flag is
    	// non-null and non-empty. With null or "", none of the three keys appears, even if a
    	// client order number or phone was passed.
    	if (hk_Order_Type_Flag != null && !hk_Order_Type_Flag.equals("")) {
    		bodyParams.put("Ordertypeflag", hk_Order_Type_Flag);
    		bodyParams.put("ClientOrderNo", hk_Client_Order_No);
    		bodyParams.put("Phone", hk_Phone);
    	}
    	// Wrapped without the terminal block, so the merchant number reaches the gateway only
    	// through the body's HKMerchNo.
    	JSONObject jsonObj = buildRequestJson(bodyParams, false);
    	String jsonStr = jsonObj.toString();
        return OrderParser.parseOrderData(gatewayUrl, jsonStr);
    }
    /***
	 * 查询订单交易状态
	 * */
    public BaseRequest queryTransStatus(String hkOrderNo,String amount,String transStatus,String paymentType,String transKind,String payChannel) {
    	transCode = "1004";
    	HashMap<String, Object> bodyParams = new HashMap<String, Object>();
    	bodyParams.put("HKInstNo", "00000000");
    	bodyParams.put("HKMerchNo", this.merchNo);
    	bodyParams.put("HKTermNo", "00000000");
    	bodyParams.put("HKOrderNo", hkOrderNo);
    	bodyParams.put("Amount", amount);
    	bodyParams.put("TransStatus", transStatus);
    	bodyParams.put("PaymentType", paymentType);
    	bodyParams.put("TransKind", transKind);
    	bodyParams.put("PayChannel", payChannel);
    	// The user name comes from the stored field, while every other value except the merchant
    	// number comes from the caller.
    	bodyParams.put("UserName", this.userName);
    	JSONObject jsonObj = buildRequestJson(bodyParams, false);
    	String jsonStr = jsonObj.toString();
        return OrderParser.parseBaseRequest(this.gatewayUrl, jsonStr);
    }
    
    public PayResult payByDevice(PayInfo payInfo,String hkOrderNo){

    	// When the shared POS connection is down, this returns null without contacting anything.
    	// Otherwise it passes the payment to the device along with the application's current
    	// session id. No JSON is built, so transCode stays unchanged.
    	if(WebpayPluginApplication.posConnection.isConnected()){
    		return  WebpayPluginApplication.posConnection.pay(payInfo,hkOrderNo,WebpayPluginApplication.getInstance().sessionId);
    	}
    	return null;
	}
    /***生成UP订单
	 * */
    public UppayBean createUppayOrder(String hkOrderNo ,String payAuthNo,String currency,String amount,String outOrderNo) {
    	transCode = "0011";
    	HashMap<String, Object> bodyParams = new HashMap<String, Object>();
    	try {
    		bodyParams.put("transType", "01");
    		bodyParams.put("HKmerId", this.merchNo);
    		// orderTime uses the compact yyyyMMddHHmmss form, unlike the dashed date and colon
    		// time sent by the other order methods; an order placed at 14:05:09 ends in "140509".
    		bodyParams.put("orderTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
    		bodyParams.put("orderNumber", hkOrderNo);
    		// DecimalFormat("#") keeps no fraction digits and rounds half-even by default: "100"
    		// gives "100", "99.6" gives "100", "12.5" gives "12" and "13.5" gives "14". A null or
    		// non-numeric amount throws inside the try, so the method returns null before any
    		// request is sent.
    		bodyParams.put("orderAmount", new DecimalFormat("#").format(Double.valueOf(amount)));
			bodyParams.put("OutOrderNo",outOrderNo);

    	} catch (Exception e) {
    		e.printStackTrace();
    		return null;
    	}
    	JSONObject jsonObj = buildRequestJson(bodyParams, false);
    	String jsonStr = jsonObj.toString();
    	return OrderParser.parseUppayBean(gatewayUrl, jsonStr);
    }
    /**
     * 查询收货地址信息。
     */
    public BaseRequest queryAddressOrder(String address,String orderNo){
    	transCode = "7018";
    	HashMap<String, Object> bodyParams = new HashMap<String, Object>();

    	try {
    		// ReqType goes in a nested TransData object and the address and order number in a
    		// nested UserData object. Each is put into the body as a JSONObject, so it serializes
    		// as a nested object, not as a string.
    		JSONObject data = new JSONObject();
    		JSONObject user = new JSONObject();
    		data.put("ReqType",reqType);
    		user.put("Address", address);
    		user.put("OrderNo", orderNo);

    		bodyParams.put("TransData", data);
    		bodyParams.put("UserData", user);
    	} catch (Exception e) {
    		// Only printed: the request is still built and sent with whatever part of the body was
    		// filled before the failure.
    		e.printStackTrace();
    	}
    	JSONObject jsonObj = buildRequestJson(bodyParams, true);
    	String jsonStr = jsonObj.toString();
    	return OrderParser.parseBaseRequest(gatewayUrl, jsonStr);
    }
    /**
     * 查询ip黑名单。
     */
    public IPLimitBean queryIpLimit(String ipaddress){
    	transCode = "7019";
    	HashMap<String, Object> bodyParams = new HashMap<String, Object>();
    	try {
    		JSONObject data = new JSONObject();
    		JSONObject user = new JSONObject();
    		data.put("ReqType",reqType);
    		// The merchant number goes inside UserData under "Merch", and the top-level terminal
    		// block added by the true flag carries it again as HKMerchNo.
    		user.put("Merch", merchNo);
    		user.put("Address", ipaddress);

    		bodyParams.put("TransData", data);
    		bodyParams.put("UserData", user);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	JSONObject jsonObj = buildRequestJson(bodyParams, true);
    	String jsonStr = jsonObj.toString();
    	return OrderParser.parseIpLimitBean(gatewayUrl, jsonStr);
    }
    /**
	 * 查询限额信息
	 * */
    public LimitMoney queryLimitMoney() {
    	transCode = "1013";
    	HashMap<String, Object> bodyParams = new HashMap<String, Object>();
    	try {
    		JSONObject user = new JSONObject();
    		user.put("merchId", merchNo);
    		bodyParams.put("UserData", user);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	// Sent without the terminal block, so the merchant number appears only inside UserData as
    	// "merchId".
    	JSONObject jsonObj = buildRequestJson(bodyParams, false);
    	String jsonStr = jsonObj.toString();
    	return OrderParser.parseLimitMoney(gatewayUrl, jsonStr);
    }
	
    /**
	 * 查询支付权限
	 * */
    public PayAuthority queryPayAuthority() {
    	transCode = "7025";
    	HashMap<String, Object> bodyParams = new HashMap<String, Object>();
    	try {
    		JSONObject user = new JSONObject();
        	// Merchant number and user name both come from the fields loaded in the constructor;
        	// this query takes no arguments.
        	user.put("MerchNo", merchNo);
        	user.put("UserName", userName);
    		bodyParams.put("UserData", user);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	JSONObject jsonObj = buildRequestJson(bodyParams, false);
    	String jsonStr = jsonObj.toString();
    	return OrderParser.parsePayAuthority(gatewayUrl, jsonStr);
    }
	
	/**
	 * 统一下单接口
	 * */
    public CreateOrderData createOrder(String orderCreator, String orderSrc, String goodsKinds,
			String marketPrice, String totalNum, String totalPrice, List<OrderData.SingleOrderData.GoodsData.Goods> goods, UserBean userBean,String outOrderNo) {
		// Code 1001 is shared with createVoidOrder; this method sends OrderType "N" and a
		// GoodsData block, which the void order does not.
		this.transCode = "1001";//统一下单接口

		HashMap<String, Object> bodyParams = new HashMap<String, Object>();
		JSONObject orderData = new JSONObject();
		try {
			orderData.put("HKInstNo", "00000000");
			orderData.put("HKMerchNo", this.merchNo);
			orderData.put("OrderCreator", orderCreator);
			orderData.put("OutOrderNo",outOrderNo);
			orderData.put("OrderDate", new SimpleDateFormat(
					"yyyy-MM-dd").format(new Date()));
			orderData.put("OrderTime", new SimpleDateFormat("HH:mm:ss")
					.format(new Date()));
			orderData.put("Currency", "156");
			orderData.put("OrderType", "N");
			orderData.put("OrderSrc", orderSrc);

			// A null userBean is replaced by a new UserBean so the receiver fields can still be
			// read. Each value is concatenated with "", so a getter that returns null is sent as
			// the text "null".
			if(userBean == null)
			{
				userBean = new UserBean();
			}
			orderData.put("RecvMan", userBean.getRecvMan()+"");
			orderData.put("RecvManAddr", userBean.getRecvManAddr()+"");
			orderData.put("RecvManContactWay", userBean.getRecvManContactWay()+"");
			orderData.put("Telephone", userBean.getTelephone()+"");
			orderData.put("E_mail", userBean.getE_mail()+"");
			orderData.put("Postcode", userBean.getPostCode()+"");
			orderData.put("BuyerName", userBean.getBuyerName()+"");
			orderData.put("DetailAddr2", userBean.getDetailAddr2()+"");
			orderData.put("BuyContactWay", userBean.getBuyContactWay()+"");
			orderData.put("FixedPhone2", userBean.getFixedPhone2()+"");
			orderData.put("Email", userBean.getEmail()+"");
			orderData.put("Postcode2", userBean.getPostCode2()+"");
			orderData.put("Carriage", userBean.getCarriage()+"");
			orderData.put("IndentRemark", userBean.getIndentRemark()+"");
			orderData.put("InvoiceInfo", userBean.getInvoiceInfo()+"");
			bodyParams.put("TransData", orderData);


			JSONObject goodsData = new JSONObject();
			goodsData.put("GoodsKinds", goodsKinds);	
			goodsData.put("MarketPrice", marketPrice);
			goodsData.put("TotalNum", totalNum);
			goodsData.put("TotalPrice", totalPrice);
			

			// goods must be non-null, because only JSONException is caught. Items are keyed by a
			// 1-based index, so a two-item list adds "Goods1" and "Goods2" beside the four totals;
			// an empty list sends the totals alone.
			for (int i = 0; i < goods.size(); i++) {
				JSONObject intems = new JSONObject();
				OrderData.SingleOrderData.GoodsData.Goods items = goods.get(i);
				intems.put("OutGoodsID", items.getOutGoodsID());
				// Only GoodsName turns null into an empty string. Remark becomes "null" through
				// the concatenation, and the numeric fields are put exactly as the getters return
				// them.
				intems.put("GoodsName", items.getGoodsName() == null?"":items.getGoodsName());
				intems.put("Price", items.getPrice());
				intems.put("DisCountPrice", items.getDisCountPrice());
				intems.put("Num", items.getNum());
				intems.put("GoodsPrice", items.getGoodsPrice());
				intems.put("MemberPrice", items.getMemberPrice());
				intems.put("Remark", items.getRemark()+"");
				goodsData.put("Goods" + (i + 1), intems);
			}
			bodyParams.put("GoodsData", goodsData);
			
			// "Type" sits at the top level of the body, beside TransData and GoodsData, not inside
			// either of them.
			bodyParams.put("Type", "1");
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject jsonObj = buildRequestJson(bodyParams, false);

		String jsonStr = jsonObj.toString();

		return OrderParser.parseCreateOrderData(gatewayUrl, jsonStr);

	}

	/***
	 * 消费下单
	 * */
	public CreateOrderDataResponse createConsumeOrder(String amount,String payNoticeUrl,String userName,String outOrderNo ) {
		// Code 1024 is shared with createRefundOrder; here OrderType is "N" and OrderSrc is always
		// "C", and no earlier order is referenced.
		this.transCode = "1024";
		HashMap<String, Object> bodyParams = new HashMap<String, Object>();
		JSONObject orderData = new JSONObject();
		try {
			orderData.put("HKMerchNo", this.merchNo);
			// The user name is the parameter, not the stored field, so the caller decides which
			// user the order is placed for.
			orderData.put("UserName", userName);
			orderData.put("OrderDate", new SimpleDateFormat(
					"yyyy-MM-dd").format(new Date()));
			orderData.put("OrderTime", new SimpleDateFormat("HH:mm:ss")
					.format(new Date()));
			orderData.put("Amount", amount);
			orderData.put("OrderType", "N");
			orderData.put("OrderSrc", "C");
			orderData.put("OutOrderNo",outOrderNo);
			orderData.put("PayNoticeUrl",payNoticeUrl);
			// Unlike createOrder, this method puts its fields under "OrderData" rather than
			// "TransData" and sends no goods list or receiver details.
			bodyParams.put("OrderData", orderData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject jsonObj = buildRequestJson(bodyParams, false);

		String jsonStr = jsonObj.toString();
		return OrderParser.parseCreateOrderDataResponse(gatewayUrl, jsonStr);
	}

	/***
	 * 预授权撤销
	 * */
	public CreateOrderData createVoidOrder(String payAuthNo, String payAuthMsg, UserBean userBean,String preHkOrderNo,String outOrderNo) {
		// Same code 1001 as createOrder, but OrderType is "V", OrderCreator carries payAuthNo,
		// OrderSrc carries payAuthMsg, and HKVoidOrder names the earlier order; no GoodsData is
		// sent.
		this.transCode = "1001";//统一下单接口

		HashMap<String, Object> bodyParams = new HashMap<String, Object>();
		JSONObject orderData = new JSONObject();
		try {
			orderData.put("HKInstNo", "00000000");
			orderData.put("HKMerchNo", this.merchNo);
			orderData.put("OrderCreator", payAuthNo);
			orderData.put("OutOrderNo",outOrderNo);
			orderData.put("OrderDate", new SimpleDateFormat(
					"yyyy-MM-dd").format(new Date()));
			orderData.put("OrderTime", new SimpleDateFormat("HH:mm:ss")
					.format(new Date()));
			orderData.put("Currency", "156");
			orderData.put("OrderType", "V");
			orderData.put("OrderSrc", payAuthMsg);
			orderData.put("HKVoidOrder", preHkOrderNo);

			if(userBean == null)
			{
				// Same null fallback as createOrder: missing receiver details are sent as the text
				// "null" rather than being left out.
				userBean = new UserBean();
			}
			orderData.put("RecvMan", userBean.getRecvMan()+"");
			orderData.put("RecvManAddr", userBean.getRecvManAddr()+"");
			orderData.put("RecvManContactWay", userBean.getRecvManContactWay()+"");
			orderData.put("Telephone", userBean.getTelephone()+"");
			orderData.put("E_mail", userBean.getE_mail()+"");
			orderData.put("Postcode", userBean.getPostCode()+"");
			orderData.put("BuyerName", userBean.getBuyerName()+"");
			orderData.put("DetailAddr2", userBean.getDetailAddr2()+"");
			orderData.put("BuyContactWay", userBean.getBuyContactWay()+"");
			orderData.put("FixedPhone2", userBean.getFixedPhone2()+"");
			orderData.put("Email", userBean.getEmail()+"");
			orderData.put("Postcode2", userBean.getPostCode2()+"");
			orderData.put("Carriage", userBean.getCarriage()+"");
			orderData.put("IndentRemark", userBean.getIndentRemark()+"");
			orderData.put("InvoiceInfo", userBean.getInvoiceInfo()+"");
			bodyParams.put("TransData", orderData);

			bodyParams.put("Type", "1");


		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject jsonObj = buildRequestJson(bodyParams, false);
		String jsonStr = jsonObj.toString();

		return OrderParser.parseCreateOrderData(gatewayUrl, jsonStr);

	}

	/***
	 * 退货下单。
	 * */
	public CreateOrderDataResponse createRefundOrder(String userAuth,String amount,String payNoticeUrl,String userName,String payAuthMsg,String preHkOrderNo,String outOrderNo ) {
		// Same code 1024 as createConsumeOrder, with OrderType "R". ReckMerch carries userAuth,
		// HKVoidOrder names the order being refunded, and OrderSrc comes from payAuthMsg instead
		// of the fixed "C".
		this.transCode = "1024";
		HashMap<String, Object> bodyParams = new HashMap<String, Object>();
		JSONObject orderData = new JSONObject();
		try {
			orderData.put("HKMerchNo", this.merchNo);
			orderData.put("ReckMerch", userAuth);
			orderData.put("HKVoidOrder", preHkOrderNo);
			orderData.put("UserName", userName);
			orderData.put("OrderDate", new SimpleDateFormat(
					"yyyy-MM-dd").format(new Date()));
			orderData.put("OrderTime", new SimpleDateFormat("HH:mm:ss")
					.format(new Date()));
			orderData.put("Amount", amount);
			orderData.put("OrderType", "R");
			orderData.put("OrderSrc", payAuthMsg);
			orderData.put("OutOrderNo",outOrderNo);
			orderData.put("PayNoticeUrl",payNoticeUrl);
			bodyParams.put("OrderData", orderData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject jsonObj = buildRequestJson(bodyParams, false);
		String jsonStr = jsonObj.toString();
		return OrderParser.parseCreateOrderDataResponse(gatewayUrl, jsonStr);
	}

	/**
	 * 查询商品信息
	 * */
	public Commodity queryGoods(String goodsName, String goodsId,
			String beginTime, String endTime, String kindsNo, String maxNum,
			String hasDownloadNum,Boolean isReqType) {
		this.transCode = "0001";
		HashMap<String, Object> bodyParams = new HashMap<String, Object>();
		JSONObject transData = new JSONObject();

		try {
			transData.put("HKInstNo", "00000000");
			transData.put("HKMerchNo", this.merchNo);
			transData.put("HKClientID", this.clientId);
			// isReqType is unboxed, so a null Boolean throws NullPointerException before any
			// request is sent. true sends an empty ReqType; false sends the reqType field.
			if(isReqType)
			{
				transData.put("ReqType", "");
			}
			else
			{
				transData.put("ReqType", this.reqType);
			}
			bodyParams.put("TransData", transData);

			JSONObject GoodsData = new JSONObject();
			GoodsData.put("HKMerchNo", this.merchNo);//商户号
			GoodsData.put("StartDate", beginTime);//开始时间
			GoodsData.put("EndDate", endTime);//结束时间
			GoodsData.put("KindsNo", kindsNo);//分类标识

			GoodsData.put("goodsName", goodsName);
			GoodsData.put("goodsId", goodsId);

			// Paging is driven by MaxOneBatch and HasDownloadNum, while TotalNum and Type are
			// always sent as "0".
			GoodsData.put("MaxOneBatch", maxNum);//本批请求非重复记录数
			GoodsData.put("HasDownloadNum", hasDownloadNum);//一批查询下载过的记录条数
			
			GoodsData.put("TotalNum", "0");//总数
			
			GoodsData.put("Type", "0");


			bodyParams.put("GoodsData", GoodsData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject jsonObj = buildRequestJson(bodyParams, false);
		String jsonStr = jsonObj.toString();

		return OrderParser.parseCommodity(gatewayUrl, jsonStr);

	}


	
	/***查询会员卡信息
	 */
	public List<Ecard> queryEcards(String phone) {
		// The member-card lookup goes to a fixed endpoint instead of gatewayUrl, with query-string
		// style parameters. The phone value is concatenated exactly as given.
		String gwurl = "http://203.0.113.200:8090/NewEcard/member/getInfo";
		String params = "merchno=" + this.merchNo + "&phone=" + phone;
		return OrderParser.parseEcardList(gwurl, params);
	}

	public String checkSlipExists(String slipno) {
		String url = "http://client.paygateway.example:80/cgi-bin/entrans";
		String uri = "http://slips.paygateway.example:80/ClientViewServlet";
		String simUri = "http://203.0.113.90:11080/NEWTRADECARD/ClientViewServlet";
		// The configured gateway URL is read fresh here. If it starts with the first fixed
		// address, the matching slip server is used; any other gateway selects the alternate one.
		// The slip number is then posted as form field "no", and the raw response text is
		// returned.
		if(terminalInfo.getUrl().startsWith(url))
		{
			uri = "http://slips.paygateway.example:80/ClientViewServlet";
		}
		else
		{
			uri = simUri;
		}
		LogHelper.getInstance().addLog("检查签购单是否存在启动");
		Map<String,String> nameValuePairs = new HashMap<String,String>();
		nameValuePairs.put("no",slipno);
		String result = HttpUtil.postForm(uri, nameValuePairs);
		LogHelper.getInstance().addLog("检查签购单是否存在结束");
		return result;
	}

	/**
	 * 构造带AppHead的请求json，boolHkTermNo为true时附加机构号、商户号、终端号和客户端ID
	 */
	private JSONObject buildRequestJson(HashMap<String, Object> bodyParams,
			boolean boolHkTermNo) {
		// Keys are added in this order: AppHead, then the optional terminal block, then the body
		// entries. Since put replaces an existing key, a body entry with the same name as a
		// terminal key wins. On an exception it prints the trace and returns null, and every
		// caller calls toString on the result directly.
		JSONObject json = new JSONObject();
		try {
			json.put("AppHead", this.buildAppHead());
			if (boolHkTermNo) {
				json.put("HKInstNo", "00000000");
				// For transaction codes 8000 and 8011 the top-level HKMerchNo is omitted; every
				// other code gets the stored merchant number.
				if (!transCode.equals("8000") && !transCode.equals("8011")) {
					json.put("HKMerchNo", merchNo);
				}
				json.put("HKTermNo", "00000000");
				json.put("HKClientID", clientId);
			}
			if (bodyParams != null) {
				for (Map.Entry<String, Object> entry : bodyParams.entrySet()) {
					json.put(entry.getKey().toString(), entry.getValue());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		// The whole outgoing request, header included, is written to the debug log.
		LogUtils.logDebug(getClass(), "json commit : " + json.toString());

		return json;
	}


	/**
	 * 构造head
	 * @return
	 * @throws org.json.JSONException
	 */
	private JSONObject buildAppHead() throws JSONException {

		JSONObject head = new JSONObject();
		// TransType is read from transCode at this moment, which is why each request method
		// assigns the code before calling the wrapper.
		head.put("DataTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		head.put("HardVer", hardVer);
		head.put("SerialNo", nextSerialNo());
		head.put("SoftVer", softVer);
		head.put("TransType", transCode);


		return head;
	}
	/**
	 * synchronized keeps concurrent callers from interleaving inside serial generation; the value
	 * itself comes only from the clock.
	 */
	private synchronized String nextSerialNo() 
	{
		// "%06d" zero-pads the seed to six digits: seed 90507 becomes "090507", and seed 7 becomes
		// "000007".
		return String.format("%06d", Integer.valueOf(generateSerialSeed()));
	}

	/**
	 * The hour is parsed to an int, which drops its leading zero, and then joined with the "mmss"
	 * text. At 09:05:07 this gives "9" + "0507" = 90507; at 14:30:15 it gives 143015; at 00:00:07
	 * it gives "00007", which is 7. Values run from 0 to 235959 and are identical for requests
	 * made in the same second.
	 */
	private int generateSerialSeed() {
		SimpleDateFormat dfms = new SimpleDateFormat("mmss");
		Date date = new Date();
	
		SimpleDateFormat dfh = new SimpleDateFormat("HH");
		
        String hourStr = dfh.format(date);
        
        int hour = Integer.parseInt(hourStr);
        
        String dateStr = dfms.format(date);
        
        String seedStr = hour + dateStr;
		return Integer.parseInt(seedStr);
	}
	


	/***查询银联MPOS签约状态
	 */
	public Agreement queryAgreement(String isPrint) {
		// Stays null unless the gateway reports error code "00".
		Agreement agreement = null;
		this.transCode = "8014";
		HashMap<String, Object> bodyParams = new HashMap<String, Object>();
		try {
			bodyParams.put("HKMerchNo", merchNo);
			bodyParams.put("UserName", userName);
			bodyParams.put("Flag", isPrint);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Wrapped with buildJsonWithHead and no extra header entries, so the body keys sit at the
		// top level beside AppHead with no terminal ids.
		JSONObject jsonObj = buildJsonWithHead(bodyParams, null);

		String jsonStr = jsonObj.toString();
		// The fully qualified name selects HttpUtil in this package, which is a different class
		// from the imported http.HttpUtil that checkSlipExists uses.
		JsonBean result = app.http.HttpUtil.postForBean(gatewayUrl, jsonStr);
		// Only error code "00" has its response converted by Gson into an Agreement; any other
		// code returns null to the caller.
		if (result.getErrorcode().equals("00")) {
			agreement = new com.google.gson.Gson().fromJson(
					result.getResponse().toString(), Agreement.class);
		}
		return agreement;
	}
	/***构造头部参数一起的json字符串
	 * 包含了transCode
	 * */
    public JSONObject buildJsonWithHead(HashMap<String, Object> bodyParams,
                                        HashMap<String, Object> headParams) {
        JSONObject json = new JSONObject();
        try {
            json.put("AppHead", this.buildCommonJson(headParams));
            if (bodyParams != null) {
                for (Map.Entry<String, Object> entry : bodyParams.entrySet()) {
                    json.put(entry.getKey().toString(), entry.getValue());
                }
            }
        } catch (Exception e) {
            return null;
        }
        LogUtils.logDebug(PayRequestBuilder.class, json.toString());
        return json;
    }
    
    
    /**
     * Writes the same five header fields as buildAppHead, then copies headParams over them, so an
     * entry such as "TransType" would replace transCode. Any failure returns null instead of a
     * partial header.
     */
    public JSONObject buildCommonJson(HashMap<String, Object> headParams) {
    	JSONObject out = new JSONObject();
        try {
        	out.put("DataTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        		.format(new Date()));//交易时间
        	out.put("HardVer", this.hardVer);//硬件版本
        	out.put("SerialNo", nextSerialNo());//流水号
        	out.put("SoftVer", softVer);//软件版本
        	out.put("TransType", transCode);//交易码
            if (headParams != null) {
                for (Map.Entry<String, Object> entry : headParams.entrySet()) {
                    out.put(entry.getKey().toString(), entry.getValue());
                }
            }
        } catch (Exception e) {
        	out = null;
        }
        return out;
    }

	/**
	 * 更新银联MPOS签约状态
	 */
	public JsonBean updateAgreementStatus(String merchNo, String userName, String flag) {
		LogHelper.getInstance().addLog("更新银联MPOS签约状态启动");
		// merchNo and userName here are the parameters, which hide the fields of the same name, so
		// the body carries the caller's values, not the stored ones.
		this.transCode = "8013";
		HashMap<String, Object> bodyParams = new HashMap<String, Object>();
		try {
			bodyParams.put("HKMerchNo", merchNo);
			bodyParams.put("UserName", userName);
			bodyParams.put("Flag", flag);
		} catch (Exception e) {
			e.printStackTrace();
		}
		JSONObject jsonObj = buildJsonWithHead(bodyParams, null);
		String jsonStr = jsonObj.toString();
		// The JsonBean is returned as received, without the "00" check that queryAgreement
		// applies, so the caller must inspect the error code itself.
		JsonBean result = app.http.HttpUtil.postForBean(gatewayUrl, jsonStr);
		LogHelper.getInstance().addLog("更新银联MPOS签约状态结束");
		return result;
	}
}
