/*
 * Posts a request body to a URL and turns the text reply into order, goods, payment and
 * member-card beans. Some methods hand the whole job to HttpUtil.postBodyForObject with a target
 * class. The rest fetch raw text with HttpUtil.postString, log it when present, and read each
 * field by name with org.json, building the nested beans by hand. Repeated entries arrive as
 * separate numbered keys such as "OrderData1" or "Goods1", with their count in a string field, so
 * each loop builds the key from its counter. Methods share no state and may be called in any
 * order.
 */
package app.http;

import cn.com.fentatra.webpayplugin.bean.BaseRequest;
import cn.com.fentatra.webpayplugin.bean.Commodity;
import cn.com.fentatra.webpayplugin.bean.CreateOrderData;
import cn.com.fentatra.webpayplugin.bean.CreateOrderDataResponse;
import cn.com.fentatra.webpayplugin.bean.Ecard;
import cn.com.fentatra.webpayplugin.bean.IPLimitBean;
import cn.com.fentatra.webpayplugin.bean.LimitMoney;
import cn.com.fentatra.webpayplugin.bean.OrderData;
import cn.com.fentatra.webpayplugin.bean.OrderData.SingleOrderData;
import cn.com.fentatra.webpayplugin.bean.OrderData.SingleOrderData.GoodsData;
import cn.com.fentatra.webpayplugin.bean.OrderData.SingleOrderData.GoodsData.Goods;
import cn.com.fentatra.webpayplugin.bean.OrderData.SingleOrderData.TransData;
import cn.com.fentatra.webpayplugin.bean.OrderDataSupport;
import cn.com.fentatra.webpayplugin.bean.PayAuthority;
import cn.com.fentatra.webpayplugin.bean.UppayBean;

import http.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import app.ui.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderParser {

	/**
	 * Posting, reading and mapping are all left to HttpUtil.postBodyForObject with BaseRequest as
	 * the target type, so what comes back on a network or mapping failure is decided there.
	 */
	public static BaseRequest parseBaseRequest(String url, String body) {
		return HttpUtil.postBodyForObject(url, body, BaseRequest.class);
	}

	/**
	 * 
	 * 提交请求并解析订单数据
	 * 
	 * @param orderData_url
	 *            请求地址
	 * @param orderData_body
	 *            提交的数据
	 * 
	 * @return {@link OrderData}
	 * 
	 */
	public static OrderData parseOrderData(String orderData_url, String orderData_body) {

		// Stays null unless a reply arrives, passes isValidJson and opens as a JSON object, so
		// callers see null both for no reply and for unusable text.
		OrderData orderData = null;

		String jsonStr = HttpUtil.postString(orderData_url, orderData_body);
		if (jsonStr != null) {
			// The null check keeps a missing reply out of the debug log; the raw reply is logged
			// before any validation.
			LogUtils.logDebug(OrderParser.class, jsonStr);
		}

		if (HttpUtil.isValidJson(jsonStr)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);

				// Created before any field is read so that the catch can still return RetCode and
				// RetMessage when a failure reply lacks the order fields.
				orderData = new OrderData();

				List<SingleOrderData> singleOrderDatas = new ArrayList<OrderData.SingleOrderData>();

				orderData.setRetCode(jsonObject.getString("RetCode"));
				orderData.setRetMessage(jsonObject.getString("RetMessage"));

				// The count arrives as a string. With "2" the loop reads OrderData1 and
				// OrderData2; with "0" or a negative count it runs no pass.
				int ThisBatchNum = Integer.valueOf(jsonObject.getString("ThisBatchNum"));
				
				// Keys are one-based, so the counter runs from 1 through ThisBatchNum inclusive.
				for (int i = 1; i < ThisBatchNum + 1; i++) {

					JSONObject OrderDataS = jsonObject.getJSONObject("OrderData" + i);
					SingleOrderData singleOrderData = new SingleOrderData();

					// getJSONObject and getString throw JSONException for a missing key, so a
					// reply lacking any one listed field ends the whole parse in the catch.
					JSONObject GoodsDataObject = OrderDataS.getJSONObject("GoodsData");

					GoodsData goodsData = new GoodsData();
					goodsData.setMarketPrice(GoodsDataObject.getString("MarketPrice"));
					goodsData.setGoodsKinds(GoodsDataObject.getString("GoodsKinds"));
					goodsData.setTotalNum(GoodsDataObject.getString("TotalNum"));
					goodsData.setTotalPrice(GoodsDataObject.getString("TotalPrice"));

					// GoodsKinds is used twice: stored as text above and parsed here as the number
					// of goods entries. With "3" the inner loop reads Goods1, Goods2 and Goods3
					// from inside GoodsData.
					int GoodsKinds = Integer.valueOf(GoodsDataObject.getString("GoodsKinds"));

					List<Goods> goodsList = new ArrayList<GoodsData.Goods>();
					for (int j = 1; j < GoodsKinds + 1; j++) {
						JSONObject GoodsObject = GoodsDataObject.getJSONObject("Goods" + j);

						Goods goods = new Goods();
						goods.setOutGoodsID(GoodsObject.getString("OutGoodsID"));
						goods.setNum(GoodsObject.getString("Num"));
						goods.setDisCountPrice(GoodsObject.getString("DisCountPrice"));
						goods.setPrice(GoodsObject.getString("Price"));
						goods.setGoodsPrice(GoodsObject.getString("GoodsPrice"));
						goods.setMemberPrice(GoodsObject.getString("MemberPrice"));
						goods.setRemark(GoodsObject.getString("Remark"));
						goods.setGoodsName(GoodsObject.getString("GoodsName"));

						goodsList.add(goods);
					}
					goodsData.setGoodsList(goodsList);

					// TransData is a nested object per order, unlike parseSingleOrderData and
					// parseCreateOrderData, which read these fields from the top level of the
					// reply.
					JSONObject TransDataObject = OrderDataS.getJSONObject("TransData");
					TransData transData = new TransData();
					transData.setOrderTime(TransDataObject.getString("OrderTime"));
					transData.setCarriage(TransDataObject.getString("Carriage"));
					transData.setTransTime(TransDataObject.getString("TransTime"));
					transData.setTelephone(TransDataObject.getString("Telephone"));
					transData.setRecvMan(TransDataObject.getString("RecvMan"));
					transData.setDeliverRemark(TransDataObject.getString("DeliverRemark"));

					transData.setCardNo(TransDataObject.getString("CardNo"));
					transData.setOrderType(TransDataObject.getString("OrderType"));
					transData.setCurrency(TransDataObject.getString("Currency"));
					transData.setOutOrderNo(TransDataObject.getString("OutOrderNo"));
					transData.setOrderDate(TransDataObject.getString("OrderDate"));
					transData.setHKVoidOrder(TransDataObject.getString("HKVoidOrder"));
					transData.setHKMerchNo(TransDataObject.getString("HKMerchNo"));
					transData.setServiceFee(TransDataObject.getString("ServiceFee"));

					transData.setIndentRemark(TransDataObject.getString("IndentRemark"));
					transData.setHKOrderNo(TransDataObject.getString("HKOrderNo"));
					transData.setIndentRemark(TransDataObject.getString("IndentRemark"));
					transData.setHKInstNo(TransDataObject.getString("HKInstNo"));
					// OrderCnl takes the same HKVoidOrder key as HKVoidOrder above, and
					// OrderHasCanceled is read from the IsCancel key.
					transData.setOrderCnl(TransDataObject.getString("HKVoidOrder"));
					transData.setOrderHasCanceled(TransDataObject.getString("IsCancel"));
					transData.setIsT0(TransDataObject.getString("IsT0"));

					transData.setAccountType(TransDataObject.getString("AccountType"));

					singleOrderData.setGoodsData(goodsData);
					singleOrderData.setPayWay(OrderDataS.getString("PayWay"));
					singleOrderData.setCheckState(OrderDataS.getString("CheckState"));
					singleOrderData.setPrintData(OrderDataS.getString("PrintData"));
					singleOrderData.setSign(OrderDataS.getString("Sign"));
					singleOrderData.setTransData(transData);

					singleOrderDatas.add(singleOrderData);

					// Each pass sets the same list object again, so after the loop orderData holds
					// every parsed order. With no passes the setter is never called and the list
					// field keeps whatever OrderData starts with.
					orderData.setSingleOrderDatas(singleOrderDatas);
				}

			} catch (JSONException e) {
				// A JSONException after a success RetCode returns null, not a partly filled
				// orderData; a failure reply keeps its RetCode and RetMessage. A non-numeric
				// ThisBatchNum or GoodsKinds throws NumberFormatException, which this catch does
				// not take, so it reaches the caller.
				e.printStackTrace();
				if (orderData != null && orderData.isSuccess()) {
					orderData = null;
				}
			}
		}

		return orderData;

	}

	/**
	 * 
	 * 提交请求并解析订单补充信息
	 * 
	 * @param orderDataSupport_url
	 *            请求地址
	 * @param orderDataSupport_body
	 *            提交的数据
	 * 
	 * @return {@link OrderDataSupport}
	 * 
	 */
	public static OrderDataSupport parseOrderDataSupport(String orderDataSupport_url, String orderDataSupport_body) {

		OrderDataSupport orderDataSupport = null;

		// Same fetch, log and isValidJson gate as parseOrderData, but this reply carries one order
		// at the top level instead of numbered OrderData entries.
		String jsonStr = HttpUtil.postString(orderDataSupport_url, orderDataSupport_body);
		if (jsonStr != null) {
			LogUtils.logDebug(OrderParser.class, jsonStr);
		}

		if (HttpUtil.isValidJson(jsonStr)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);

				orderDataSupport = new OrderDataSupport();
				orderDataSupport.setRetCode(jsonObject.getString("RetCode"));
				orderDataSupport.setRetMessage(jsonObject.getString("RetMessage"));

				// These three fields are read before TransData, so a reply without HKOrderNo fails
				// before any nested object is touched.
				orderDataSupport.setHKOrderNo(jsonObject.getString("HKOrderNo"));
				orderDataSupport.setOdderTransStatus(jsonObject.getString("OdderTransStatus"));
				orderDataSupport.setPrintData(jsonObject.getString("PrintData"));

				// Only the identifying fields of TransData are read here: institution, merchant,
				// date, time and outside order number.
				JSONObject TransDataObject = jsonObject.getJSONObject("TransData");
				TransData transData = new TransData();
				transData.setHKInstNo(TransDataObject.getString("HKInstNo"));
				transData.setHKMerchNo(TransDataObject.getString("HKMerchNo"));
				transData.setOrderDate(TransDataObject.getString("OrderDate"));
				transData.setOrderTime(TransDataObject.getString("OrderTime"));
				transData.setOutOrderNo(TransDataObject.getString("OutOrderNo"));
				transData.setOrderTime(TransDataObject.getString("OrderTime"));

				orderDataSupport.setTransData(transData);

				JSONObject GoodsDataObject = jsonObject.getJSONObject("GoodsData");
				GoodsData goodsData = new GoodsData();

				// Here GoodsKinds only sets the loop count and is not stored on goodsData. With
				// "2" the loop reads Goods1 and Goods2.
				int GoodsKinds = Integer.valueOf(GoodsDataObject.getString("GoodsKinds"));

				List<Goods> goodsList = new ArrayList<GoodsData.Goods>();
				for (int j = 1; j < GoodsKinds + 1; j++) {
					JSONObject GoodsObject = GoodsDataObject.getJSONObject("Goods" + j);

					// Each Goods gets just five fields, fewer than in parseOrderData, so the other
					// Goods getters stay at their defaults.
					Goods goods = new Goods();
					goods.setNum(GoodsObject.getString("Num"));
					goods.setPrice(GoodsObject.getString("Price"));
					goods.setGoodsPrice(GoodsObject.getString("GoodsPrice"));
					goods.setGoodsName(GoodsObject.getString("GoodsName"));
					goods.setOutGoodsID(GoodsObject.getString("OutGoodsID"));

					goodsList.add(goods);
				}
				goodsData.setGoodsList(goodsList);

				// TotalPrice is read after the loop, so a reply missing it fails only after every
				// goods entry has been parsed.
				goodsData.setTotalPrice(GoodsDataObject.getString("TotalPrice"));
				orderDataSupport.setGoodsData(goodsData);

			} catch (Exception e) {
				// This catch takes any Exception, so a non-numeric GoodsKinds also ends parsing.
				// A success reply then gives null; a failure reply keeps its RetCode and RetMessage.
				e.printStackTrace();
				if (orderDataSupport != null && orderDataSupport.isSuccess()) {
					orderDataSupport = null;
				}
			}

		}

		return orderDataSupport;

	}

	/**
	 * 
	 * 提交请求并解析单个订单数据，RetCode 不为 "00" 时返回 null
	 * 
	 * @param orderDataSupport_url
	 *            请求地址
	 * @param orderDataSupport_body
	 *            提交的数据
	 * 
	 * @return {@link SingleOrderData}
	 * 
	 */
	public static SingleOrderData parseSingleOrderData(String orderDataSupport_url, String orderDataSupport_body) {
		// Only RetCode "00" produces an object; any other code, or no reply, gives null, and the
		// code and message are not kept.
		SingleOrderData singleOrderData = null;

		String jsonStr = HttpUtil.postString(orderDataSupport_url, orderDataSupport_body);
		if (jsonStr != null) {
			LogUtils.logDebug(OrderParser.class, jsonStr);
		}

		if (HttpUtil.isValidJson(jsonStr)) {

			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				// The comparison is exact, so "0" or " 00" counts as failure; a missing RetCode
				// throws JSONException and the method returns null.
				if (jsonObject.getString("RetCode").equals("00")) {

					singleOrderData = new SingleOrderData();

					TransData transData = new TransData();

					// These fields sit at the top level of the reply, not in a nested TransData
					// object.
					transData.setHKMerchNo(jsonObject.getString("HKMerchNo"));
					transData.setOrderDate(jsonObject.getString("OrderDate"));
					transData.setOrderTime(jsonObject.getString("OrderTime"));
					transData.setOrderTime(jsonObject.getString("OrderTime"));
					transData.setOutOrderNo(jsonObject.getString("OutOrderNo"));
					transData.setHKOrderNo(jsonObject.getString("HKOrderNo"));
					singleOrderData.setTransData(transData);
					singleOrderData.setPrintData(jsonObject.getString("PrintData"));

				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}

		return singleOrderData;
	}

	/**
	 * This and the three methods below are one-line delegations to HttpUtil.postBodyForObject that
	 * differ only in the target class.
	 */
	public static UppayBean parseUppayBean(String url, String body) {
		return HttpUtil.postBodyForObject(url, body, UppayBean.class);
	}

	public static IPLimitBean parseIpLimitBean(String url, String body) {
		return HttpUtil.postBodyForObject(url, body, IPLimitBean.class);
	}

	public static LimitMoney parseLimitMoney(String url, String body) {
		return HttpUtil.postBodyForObject(url, body, LimitMoney.class);
	}

	public static PayAuthority parsePayAuthority(String url, String body) {
		return HttpUtil.postBodyForObject(url, body, PayAuthority.class);
	}

	/**
	 * 
	 * 提交请求并解析创建订单的结果
	 * 
	 * @param createorderdata_url
	 *            请求地址
	 * @param createorderdata_body
	 *            提交的数据
	 * 
	 * @return {@link CreateOrderData}
	 * 
	 */
	public static CreateOrderData parseCreateOrderData(String createorderdata_url, String createorderdata_body) {
		CreateOrderData orderDataSupport = null;

		String jsonStr = HttpUtil.postString(createorderdata_url, createorderdata_body);
		if (jsonStr != null) {
			LogUtils.logDebug(OrderParser.class, jsonStr);
		}

		if (HttpUtil.isValidJson(jsonStr)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);

				// RetCode and RetMessage are kept for every reply that parses; the nested
				// SingleOrderData is attached only when RetCode equals "00".
				orderDataSupport = new CreateOrderData();
				orderDataSupport.setRetCode(jsonObject.getString("RetCode"));
				orderDataSupport.setRetMessage(jsonObject.getString("RetMessage"));

				if (jsonObject.getString("RetCode").equals("00")) {

					SingleOrderData singleOrderData = new SingleOrderData();

					TransData transData = new TransData();

					// Same top-level fields as parseSingleOrderData, placed into a SingleOrderData
					// that is hung on the CreateOrderData result.
					transData.setHKMerchNo(jsonObject.getString("HKMerchNo"));
					transData.setOrderDate(jsonObject.getString("OrderDate"));
					transData.setOrderTime(jsonObject.getString("OrderTime"));
					transData.setOrderTime(jsonObject.getString("OrderTime"));
					transData.setOutOrderNo(jsonObject.getString("OutOrderNo"));
					transData.setHKOrderNo(jsonObject.getString("HKOrderNo"));
					singleOrderData.setTransData(transData);
					singleOrderData.setPrintData(jsonObject.getString("PrintData"));

					orderDataSupport.setSingleOrderData(singleOrderData);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that reports success but lacks an order field gives null; a failure
				// reply missing the same field still returns its RetCode and RetMessage.
				if (orderDataSupport != null && orderDataSupport.isSuccess()) {
					orderDataSupport = null;
				}
			}

		}

		return orderDataSupport;

	}

	/**
	 * 
	 * 提交请求并解析创建订单的响应
	 * 
	 * @param createorderdataresponse_url
	 *            请求地址
	 * @param createorderdataresponse_body
	 *            提交的数据
	 * 
	 * @return {@link CreateOrderDataResponse}
	 * 
	 */
	public static CreateOrderDataResponse parseCreateOrderDataResponse(String createorderdataresponse_url, String createorderdataresponse_body) {
		// Unlike parseCreateOrderData, this reply is mapped entirely by HttpUtil.postBodyForObject
		// into CreateOrderDataResponse.
		return HttpUtil.postBodyForObject(createorderdataresponse_url, createorderdataresponse_body, CreateOrderDataResponse.class);
	}

	public static Commodity parseCommodity(String commodity_url, String commodity_body) {

		Commodity commodity = null;

		String jsonStr = HttpUtil.postString(commodity_url, commodity_body);
		if (jsonStr != null) {
			LogUtils.logDebug(OrderParser.class, jsonStr);
		}

		if (HttpUtil.isValidJson(jsonStr)) {
			try {

				// Created before the JSON is opened, and the catch below never resets it, so any
				// JSONException still returns this Commodity with whatever was set before the
				// failure.
				commodity = new Commodity();

				List<Goods> goodsList = new ArrayList<GoodsData.Goods>();

				JSONObject jsonObject = new JSONObject(jsonStr);

				commodity.setRetCode(jsonObject.getString("RetCode"));
				commodity.setRetMessage(jsonObject.getString("RetMessage"));

				// Goods keys here are zero-based: with ThisBatchTotal "2" the loop reads
				// GoodsList0 and GoodsList1, unlike the one-based OrderData and Goods keys above.
				int ThisBatchTotal = Integer.valueOf(jsonObject.getString("ThisBatchTotal"));
				for (int i = 0; i < ThisBatchTotal; i++) {

					Goods goods = new Goods();
					JSONObject json = jsonObject.getJSONObject("GoodsList" + i);

					// The catalogue's GoodsID key is stored as OutGoodsID, so catalogue goods and
					// order goods expose the identifier through the same getter.
					goods.setOutGoodsID(json.getString("GoodsID"));
					goods.setGoodsIntro(json.getString("GoodsIntro"));
					goods.setGoodsName(json.getString("GoodsName"));
					goods.setHKMerchNo(json.getString("HKMerchNo"));
					goods.setPhotoPath(json.getString("PhotoPath"));
					goods.setKindsNo(json.getString("KindsNo"));
					goods.setIsDefaultGoods(json.getString("IsDefaultGoods"));
					goods.setStoreNum(json.getString("StoreNum"));
					goods.setKindsName(json.getString("KindsName"));
					goods.setShelfFlag(json.getString("ShelfFlag"));
					goods.setPrice(json.getString("Price"));
					goods.setPhotoIntro1(json.getString("PhotoIntro1"));
					goods.setStoreStauts(json.getString("StoreStauts"));
					goods.setPhotoName1(json.getString("PhotoName1"));

					goodsList.add(goods);

				}

				// The list is attached only after every entry parses, so a failure inside the loop
				// leaves the Commodity without any goods list.
				commodity.setGoodsList(goodsList);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return commodity;
	}

	/**
	 * 获取电子会员卡列表
	 */
	public static List<Ecard> parseEcardList(String ecardListURL, String ecardListBody) {
		List<Ecard> list = null;

		String jsonStr = HttpUtil.postString(ecardListURL, ecardListBody);
		if (jsonStr != null) {
			LogUtils.logDebug(OrderParser.class, jsonStr);
		}

		// There is no isValidJson check here: the JSONArray constructor does the validation, and a
		// null reply is replaced by an empty string, which it rejects, so the method returns null.
		try {
			JSONArray jsonArray = new JSONArray(jsonStr != null ? jsonStr : "");
			// An empty array "[]" gives an empty list rather than null, which lets callers tell
			// "no cards" apart from a failed request.
			list = new ArrayList<Ecard>();

			for (int i = 0; i < jsonArray.length(); i++) {
				Ecard ecard = new Ecard();
				// Each element is cast to JSONObject; an element of another type throws
				// ClassCastException, which the JSONException catch does not take.
				JSONObject json = (JSONObject) jsonArray.get(i);

				// Card keys are lower camel case or snake case, unlike the capitalised keys of the
				// order replies.
				ecard.setCardNo(json.getString("cardNo"));
				ecard.setMemberName(json.getString("memberName"));
				ecard.setAcc_status(json.getString("acc_status"));
				ecard.setMerch_name(json.getString("merch_name"));
				ecard.setMerchno(json.getString("merchno"));
				ecard.setMobilePhone(json.getString("mobilePhone"));

				list.add(ecard);
			}

		} catch (JSONException e) {
			// A JSONException partway through returns null, as does an array that cannot be
			// parsed.
			e.printStackTrace();
			list = null;
		}

		return list;
	}

}
