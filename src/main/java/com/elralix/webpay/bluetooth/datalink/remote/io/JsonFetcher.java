/*
 * Sends a POST body to a URL through HttpFetcher and turns the reply into one of the remote bean
 * types. Most methods hand a class token to HttpFetcher.fetcherByPost and return whatever it
 * yields. The two order methods instead take the raw reply from HttpFetcher.executePost and check
 * it with HttpFetcher.isJSON. They then copy named keys by hand into OrderDataSupport or
 * TiensOrderDataSupport, with nested TransData, goods and CUPData objects. All methods are static
 * and share no state, so calls need no particular order.
 */
package com.elralix.webpay.bluetooth.datalink.remote.io;

import com.elralix.webpay.bluetooth.datalink.remote.bean.BindClient;
import com.elralix.webpay.bluetooth.datalink.remote.bean.CUPData;
import com.elralix.webpay.bluetooth.datalink.remote.bean.CashPayNotify;
import com.elralix.webpay.bluetooth.datalink.remote.bean.LoginClient;
import com.elralix.webpay.bluetooth.datalink.remote.bean.MoneyGather;
import com.elralix.webpay.bluetooth.datalink.remote.bean.OnlinePay;
import com.elralix.webpay.bluetooth.datalink.remote.bean.OrderDataSupport;
import com.elralix.webpay.bluetooth.datalink.remote.bean.P_WebPosInfo;
import com.elralix.webpay.bluetooth.datalink.remote.bean.P_WebPosVerify;
import com.elralix.webpay.bluetooth.datalink.remote.bean.RegisterPOS;
import com.elralix.webpay.bluetooth.datalink.remote.bean.TiensOrderDataSupport;
import com.elralix.webpay.bluetooth.datalink.remote.net.HttpFetcher;
import com.elralix.webpay.bluetooth.datalink.util.L;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Json解析处理
 *
 */
public class JsonFetcher {

	/**
	 * @param urlString
	 * @param param
	 * @return BindClient
	 */
	public static BindClient fetcherBindClient(String urlString, String param) {
		// Passes the target class so that HttpFetcher.fetcherByPost maps the reply into
		// BindClient; the other one-line fetchers below differ only in that class.
		return HttpFetcher.fetcherByPost(urlString, param, BindClient.class);
	}
	
	
	public static LoginClient fetcherLoginClient(String urlString, String param){
		LoginClient result = HttpFetcher.fetcherByPost(urlString, param, LoginClient.class);
		return result;
	}
	
	public static RegisterPOS fetcherRegisterPOS(String urlString, String param) {
		return HttpFetcher.fetcherByPost(urlString, param, RegisterPOS.class);
	}
	
	public static OnlinePay fetcherOnlinePay(String urlString, String param) {
		return HttpFetcher.fetcherByPost(urlString, param, OnlinePay.class);
	}
	
	public static MoneyGather fetcherPayInfo(String urlString, String param) {
		return HttpFetcher.fetcherByPost(urlString, param, MoneyGather.class);
	}
	
	public static CashPayNotify fetcherCashNotify(String urlString, String param) {
		return HttpFetcher.fetcherByPost(urlString, param, CashPayNotify.class);
	}
	
	public static OrderDataSupport fetcherOrderDataSupport(String urlString, String param) {
		// Raw reply text; it is logged only when non-null, and a reply that fails the JSON check
		// leaves pObject null, which is then returned.
		String result = HttpFetcher.executePost(urlString, param);

		if (result != null) {
			L.d(JsonFetcher.class, result);
		}
		OrderDataSupport pObject = null;
		// 判定返回值是否是JSON格式
		if (HttpFetcher.isJSON(result)) {
			// A missing key or wrong type throws inside this block. The exception is printed; a
			// success reply then gives null instead of a partly filled object, a refusal keeps
			// RetCode and RetMessage.
			try {
				// Keys are read one after another, so the first missing or mistyped key ends
				// parsing and every field after it stays unset.
				JSONObject json = new JSONObject(result);
				pObject = new OrderDataSupport();
				pObject.setRetCode(json.getString("RetCode"));
				pObject.setRetMessage(json.getString("RetMessage"));
				// isNull is true both for an absent key and for an explicit JSON null, so either
				// case gives templateType 0; any other value must convert to int or getInt throws.
				pObject.setTemplateType(json.isNull("templateType")?0:json.getInt("templateType"));
				pObject.setHKOrderNo(json.getString("HKOrderNo"));
				pObject.setPrintData(json.getString("PrintData"));
				
				// TransData is required: without it getJSONObject throws, and a success reply then
				// yields null as a whole.
				JSONObject jsontransdata = json.getJSONObject("TransData");
				OrderDataSupport.TransData transdata = new OrderDataSupport.TransData();
				transdata.setHKInstNo(jsontransdata.getString("HKInstNo"));
				transdata.setHKMerchNo(jsontransdata.getString("HKMerchNo"));
				transdata.setOrderDate(jsontransdata.getString("OrderDate"));
				transdata.setOrderTime(jsontransdata.getString("OrderTime"));
				transdata.setOutOrderNo(jsontransdata.getString("OutOrderNo"));
				transdata.setOrderTime(jsontransdata.getString("OrderTime"));
				pObject.setTransData(transdata);
				
				//GoodsData
				JSONObject jsonGoodsData = json.getJSONObject("GoodsData");
				OrderDataSupport.GoodsData goodsData = new OrderDataSupport.GoodsData();
				// GoodsKinds arrives as a string and is parsed to int; a non-numeric value throws
				// NumberFormatException, which the catch below also handles.
				int GoodsKindsNum = Integer.valueOf(jsonGoodsData.getString("GoodsKinds"));
				List<OrderDataSupport.GoodsData.Goods> list = new ArrayList<OrderDataSupport.GoodsData.Goods>();
				// Goods entries are keyed from 1: GoodsKinds "3" reads Goods1, Goods2 and Goods3
				// in that order, while "0" or a negative count leaves the list empty but still
				// attaches it.
				for (int i = 1; i < GoodsKindsNum + 1; i++) {
					OrderDataSupport.GoodsData.Goods goodsInfo = new OrderDataSupport.GoodsData.Goods();
					JSONObject jsonGoods = jsonGoodsData.getJSONObject("Goods"+i);
					goodsInfo.setNum(jsonGoods.getString("Num"));
					goodsInfo.setPrice(jsonGoods.getString("Price"));
					goodsInfo.setGoodsPrice(jsonGoods.getString("GoodsPrice"));
					goodsInfo.setGoodsName(jsonGoods.getString("GoodsName"));
					list.add(goodsInfo);
				}
				goodsData.setGoodsList(list);
				pObject.setGoodsData(goodsData);
				
				//CUPData
				if(json.has("CUPData")){
					CUPData cupData = new CUPData();
					JSONObject jsonCupData = json.getJSONObject("CUPData");
					cupData.SetCUPRetCode(jsonCupData.getString("CUPRetCode"));
					cupData.SetCUPRefNo(jsonCupData.getString("CUPRefNo"));
					cupData.SetCUPSettleDate(jsonCupData.getString("CUPSettleDate"));
					cupData.SetCUPMerchNo(jsonCupData.getString("CUPMerchNo"));
					cupData.SetCUPTermNo(jsonCupData.getString("CUPTermNo"));
					cupData.SetCUPIssueInst(jsonCupData.getString("CUPIssueInst"));
					cupData.SetCUPRecvInst(jsonCupData.getString("CUPRecvInst"));
					cupData.SetCUPCardExpDate(jsonCupData.getString("CUPCardExpDate"));
					cupData.SetCUPTermSerial(jsonCupData.getString("CUPTermSerial"));
					cupData.SetCUPAmount(jsonCupData.getString("CUPAmount"));
					cupData.SetCupHKTermNo(jsonCupData.getString("CupHKTermNo"));
					cupData.SetCUPOrderNo(jsonCupData.getString("CUPOrderNo"));
					cupData.SetCUPVoidOrderNo(jsonCupData.getString("CUPVoidOrderNo"));
					cupData.SetCUPVoidTermSerial(jsonCupData.getString("CUPVoidTermSerial"));
					cupData.SetCUPUserName(jsonCupData.getString("CUPUserName"));
					cupData.SetCUPAuth(jsonCupData.getString("CUPAuth"));
					cupData.SetCUPCardNo(jsonCupData.getString("CUPCardNo"));
					cupData.SetCUPTime(jsonCupData.getString("CUPTime"));
					cupData.SetCUPBatchNo(jsonCupData.getString("CUPBatchNo"));
					// The value under key CUPRetRefnumber is stored through
					// setCUPOrinalTerminalSerial, so the key and the setter carry different names.
					cupData.setCUPOrinalTerminalSerial(jsonCupData.getString("CUPRetRefnumber"));
					cupData.setCUPPntylqb(jsonCupData.getString("CUPPntylqb"));
					cupData.setCUPTransMid(jsonCupData.getString("CUPTransMid"));
					cupData.setCUPTransTid(jsonCupData.getString("CUPTransTid"));
					pObject.setCUPData(cupData);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				// pObject is already non-null when the exception comes after its construction, so
				// the result is dropped or kept according to ok(); a throw from new JSONObject
				// leaves it null.
				if (pObject != null && pObject.ok()) {
					pObject = null;
				}
			}
		}

		return pObject;
	}
	
	/**
	 * Same flow as fetcherOrderDataSupport, without GoodsData and with order price and status
	 * fields. On a parse failure of a success reply null is returned.
	 */
	public static TiensOrderDataSupport fetcherTiensOrderDataSupport(String urlString, String param) {
		String result = HttpFetcher.executePost(urlString, param);

		if (result != null) {
			L.d(JsonFetcher.class, result);
		}
		TiensOrderDataSupport pObject = null;
		// 判定返回值是否是JSON格式
		if (HttpFetcher.isJSON(result)) {
			try {
				JSONObject json = new JSONObject(result);
				pObject = new TiensOrderDataSupport();
				pObject.setRetCode(json.getString("RetCode"));
				pObject.setRetMessage(json.getString("RetMessage"));
				pObject.setTemplateType(json.isNull("templateType")?0:json.getInt("templateType"));
				pObject.setHKOrderNo(json.getString("HKOrderNo"));
				// OrderPrice and the three status keys are required at top level here; a reply
				// missing any of them fails like one missing TransData.
				pObject.setOrderPrice(json.getString("OrderPrice"));
				pObject.setOrderExpStatus(json.getString("OrderExpStatus"));
				pObject.setOrderFlowStatus(json.getString("OrderFlowStatus"));
				// Key and setter both use the spelling OdderTransStatus, so the server key must
				// match it exactly.
				pObject.setOdderTransStatus(json.getString("OdderTransStatus"));
				pObject.setPrintData(json.getString("PrintData"));
				
				JSONObject jsontransdata = json.getJSONObject("TransData");
				TiensOrderDataSupport.TransData transdata = new TiensOrderDataSupport.TransData();
				transdata.setHKInstNo(jsontransdata.getString("HKInstNo"));
				transdata.setHKMerchNo(jsontransdata.getString("HKMerchNo"));
				transdata.setOrderDate(jsontransdata.getString("OrderDate"));
				transdata.setOrderTime(jsontransdata.getString("OrderTime"));
				transdata.setOutOrderNo(jsontransdata.getString("OutOrderNo"));
				transdata.setOrderTime(jsontransdata.getString("OrderTime"));
				// ChargeAmount, FreezeAmount, cardAccount and zyCardNo are also required; the last
				// two keys start in lowercase and JSONObject lookups are case-sensitive.
				transdata.setChargeAmount(jsontransdata.getString("ChargeAmount"));
				transdata.setFreezeAmount(jsontransdata.getString("FreezeAmount"));
				transdata.setCardAccount(jsontransdata.getString("cardAccount"));	
				transdata.setZyCardNo(jsontransdata.getString("zyCardNo"));	
				// TransData is attached before CUPData is read.
				pObject.setTransData(transdata);
				
				//CUPData
				if(json.has("CUPData")){
					CUPData cupData = new CUPData();
					JSONObject jsonCupData = json.getJSONObject("CUPData");
					cupData.SetCUPRetCode(jsonCupData.getString("CUPRetCode"));
					cupData.SetCUPRefNo(jsonCupData.getString("CUPRefNo"));
					cupData.SetCUPSettleDate(jsonCupData.getString("CUPSettleDate"));
					cupData.SetCUPMerchNo(jsonCupData.getString("CUPMerchNo"));
					cupData.SetCUPTermNo(jsonCupData.getString("CUPTermNo"));
					cupData.SetCUPIssueInst(jsonCupData.getString("CUPIssueInst"));
					cupData.SetCUPRecvInst(jsonCupData.getString("CUPRecvInst"));
					cupData.SetCUPCardExpDate(jsonCupData.getString("CUPCardExpDate"));
					cupData.SetCUPTermSerial(jsonCupData.getString("CUPTermSerial"));
					cupData.SetCUPAmount(jsonCupData.getString("CUPAmount"));
					cupData.SetCupHKTermNo(jsonCupData.getString("CupHKTermNo"));
					cupData.SetCUPOrderNo(jsonCupData.getString("CUPOrderNo"));
					cupData.SetCUPVoidOrderNo(jsonCupData.getString("CUPVoidOrderNo"));
					cupData.SetCUPVoidTermSerial(jsonCupData.getString("CUPVoidTermSerial"));
					cupData.SetCUPUserName(jsonCupData.getString("CUPUserName"));
					cupData.SetCUPAuth(jsonCupData.getString("CUPAuth"));
					cupData.SetCUPCardNo(jsonCupData.getString("CUPCardNo"));
					cupData.SetCUPTime(jsonCupData.getString("CUPTime"));
					cupData.SetCUPBatchNo(jsonCupData.getString("CUPBatchNo"));
					cupData.setCUPOrinalTerminalSerial(jsonCupData.getString("CUPRetRefnumber"));
					cupData.setCUPPntylqb(jsonCupData.getString("CUPPntylqb"));
					cupData.setCUPTransMid(jsonCupData.getString("CUPTransMid"));
					cupData.setCUPTransTid(jsonCupData.getString("CUPTransTid"));
					
					pObject.setCUPData(cupData);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				// Same rule as the OrderDataSupport path: a failure after construction keeps the
				// partly filled object only when ok() is false.
				if (pObject != null && pObject.ok()) {
					pObject = null;
				}
			}
		}

		return pObject;
	}
	
	
	/**
	 * Delegates like fetcherBindClient, mapping the reply into P_WebPosInfo; fetcherWebPosVerify
	 * does the same for P_WebPosVerify.
	 */
	public static P_WebPosInfo fetcherWebPosInfo(String urlString, String param) {
		return HttpFetcher.fetcherByPost(urlString, param, P_WebPosInfo.class);
	}
	
	public static P_WebPosVerify fetcherWebPosVerify(String urlString, String param) {
		return HttpFetcher.fetcherByPost(urlString, param, P_WebPosVerify.class);
	}
}
