/*
 * Runs a card payment through ordered stages: a local pay step, authorization, verification, then
 * for IC-capable terminals an identity check and an encrypted packet. The server builds the
 * packet, the POS terminal encrypts it, and the result is submitted online, with status polling
 * when no reply arrives and ticket printing on success. Each stage returns a PayResult, and the
 * next stage runs only when the previous result sets the matching flag. Failures store a message
 * in the inherited error field and return the result without further steps. Two passthrough
 * methods expose terminal master-key setup.
 */
package com.elralix.webpay.bluetooth.datalink;

import android.content.Context;

import com.elralix.webpay.bluetooth.datalink.bean.PayInfo;
import com.elralix.webpay.bluetooth.datalink.bean.PayResult;
import com.elralix.webpay.bluetooth.datalink.posterminal.parser.ResponseParser;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.MainkeyPosResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.MainkeyResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.POSBuildDataResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.Response;
import com.elralix.webpay.bluetooth.datalink.remote.bean.PrintData;
import com.elralix.webpay.bluetooth.datalink.util.L;
import com.elralix.webpay.bluetooth.datalink.util.LogHelper;

/**
 * 
 * 规范的连接类
 *
 */
public class PayDataConnectionStandardImpl extends PayDataConnectionImpl {


	public PayDataConnectionStandardImpl(Context context) {
		super(context);
	}

	/**
	 * Same as pay(payInfo, cardNumber, null), with no custom field.
	 */
	public PayResult pay(PayInfo payInfo,String cardNumber) {
		return pay(payInfo, cardNumber, null);
	}

	public PayResult pay(PayInfo payInfo, String cardNumber, String custom) {
		return executePay(payInfo, cardNumber, custom);
	}

	/**
	 * A stage that stops leaves its flag unset, so the caller can tell from the returned result
	 * where the chain ended.
	 */
	public PayResult executePay(PayInfo payInfo,String cardNumber,String custom){
		PayResult payResult = PayNew(payInfo,cardNumber,custom);
		if(payResult.isReadyAuthorization()){
			payResult = authorization2(payInfo, cardNumber, payResult);
			if(payResult.isReadyVerify()){
				payResult = verifyData2(payResult);
				if(payResult.isHasVerify()){
					payResult = identityFilterStandard(payResult);
				}
			}
		}
		return payResult;
	}
	
	/**
	 * When supportIC returns 1, oldBig set runs the ID check first, giving packet type 1 or 2;
	 * without oldBig the packet is built at once with type 0. Any other value falls back to the
	 * parent's identityFilter.
	 */
	public PayResult identityFilterStandard(PayResult payResult){
		PayResult result = null;
		if(mDeviceInfoResponse.supportIC()==1){
			if(oldBig){
				result = identityStandard(payResult);
			}else{
				result = buildData2POSStandard(payResult, 0);
			}
		}else{
			result = super.identityFilter(payResult);
		}
		return result;
	}
	
	/**
	 * 身份证验证
	 * 
	 * @param result
	 * @return
	 */
	protected PayResult identityStandard(PayResult result) {
		sleep(500);
		LogHelper.getInstance().addLog("用户身份证验证");
		int type = 1;
		Response identity = null;
		// The packet type sent to the server follows the identity command used: 1 for identity(),
		// 2 when supportNewIdentity returns 1.
		if(mDeviceInfoResponse.supportNewIdentity()!=1){
			identity = posConnection.identity();
		}else{
			type = 2;
			identity = posConnection.identity2();
		}
		// A null result code is logged as a link failure, separate from a rejection reported by
		// the terminal.
		if (identity.GetResult() == null) {
			error = "机具连接失败，请重新进行配对或连接";
			LogHelper.getInstance().addLog("用户身份证验证结束，失败：" + error);
		}else if (!identity.ok()) {
			error = "身份证验证失败";
			LogHelper.getInstance().addLog("用户身份证验证结束，失败：" + error);
			// Codes "01" and "02" replace the generic message with the cancel and timeout texts.
			if ("01".equals(identity.GetResult())) {
				error = "身份证验证取消";
				LogHelper.getInstance().addLog("用户身份证验证结束，失败：" + error);
			} else if ("02".equals(identity.GetResult())) {
				error = "身份证验证超时";
				LogHelper.getInstance().addLog("用户身份证验证结束，失败：" + error);
			}
		} else {
			result = buildData2POSStandard(result,type);
		}
		return result;
	}
	
	private PayResult buildData2POSStandard(PayResult result,int type){
		byte[] buildPOSData = buildDataStandard(type);
		return encryptDataStandard(result, buildPOSData);
	}

	private byte[] buildDataStandard(int type){
		// Builds from the inherited Cardtype and card_number fields, which earlier stages are
		// expected to have filled.
		byte[] buildPOSData = serverConnection.getPOSBuild(context, Cardtype, type, card_number);
		L.d(PayDataConnectionImpl.class, "构造后的加密数据--->" + ResponseParser.parse(buildPOSData));
		return buildPOSData;
	}
	
	private PayResult encryptDataStandard(PayResult result,byte[] buildPOSData){
		sleep(500);
		LogHelper.getInstance().addLog("全加密组包请求消息启动");
		POSBuildDataResponse buildPOSDataIC = posConnection.buildPOSDataIC(buildPOSData, false);
		// Fails on a null response, a non-zero IO result or a not-ok reply. Only success stores
		// the encrypted message and its length in context, which is then handed to the online
		// step.
		if (buildPOSDataIC == null || buildPOSDataIC.getIoResult().getResult()!= 0 || !buildPOSDataIC.ok()) {
			if(buildPOSDataIC!=null){
				L.d(PayDataConnectionImpl.class,"IORESULT: " + buildPOSDataIC.getIoResult().getResult());
				L.d(PayDataConnectionImpl.class,"RESULT: " + buildPOSDataIC.getIoResult());
			}
			error = "加密失败";
			LogHelper.getInstance().addLog("全加密组包请求消息结束，失败：" + error);
		} else {
			LogHelper.getInstance().addLog("全加密组包请求消息结束，成功");
			context.SetPOSData(buildPOSDataIC.getMessage());
			context.SetPOSDataMessageLength(buildPOSDataIC.getMessageLength());
			result = onlinePayStandard(result);// 在线处理
		}
		return result;
	}
	
	/**
	 * 在线处理
	 * 
	 * @param result
	 * @return
	 */
	protected PayResult onlinePayStandard(PayResult result) {
		LogHelper.getInstance().addLog("在线支付启动");
		PrintData onlinePayResult = serverConnection.onlinePayStandard(context);
		// With no direct reply, status is polled instead. A polled code ending "98" is discarded
		// as if nothing came back, and a code ending "25" keeps the reply but sets a retry
		// message.
		if (onlinePayResult == null) {
			onlinePayResult = onlinePaySearch(result);
			if(onlinePayResult!=null){
				if(onlinePayResult.GetRetCode()!=null&&onlinePayResult.GetRetCode().endsWith("98")){
					onlinePayResult=null;
				}else if(onlinePayResult.GetRetCode()!=null&&onlinePayResult.GetRetCode().endsWith("25")){
					error = "交易未成功，请重试";
				}
			}
		}
		// Branches are checked in order. "V1" with new-identity support reruns identityStandard,
		// so a second packet of type 2 is built and submitted. A code not ending "000" is an
		// error, shown on the terminal when versionSupport is true. Everything else, including a
		// null code, prints.
		if (onlinePayResult == null) {
			error = serverConnection.getError();
			LogHelper.getInstance().addLog("在线支付结束，失败：" + error);
			result = buildPOSDatamulti(result);
		} else if (onlinePayResult.GetRetCode()!=null&&onlinePayResult.GetRetCode().endsWith("V1") && mDeviceInfoResponse.supportNewIdentity()==1) {
			result = identityStandard(result);
		} else if (onlinePayResult.GetRetCode() != null && !onlinePayResult.GetRetCode().endsWith("000")) {
			error = onlinePayResult.GetErrorMessage() == null ? serverConnection
					.getError() : onlinePayResult.GetErrorMessage();
			LogHelper.getInstance().addLog("在线支付结束，失败：" + error);
			if (mDeviceInfoResponse.versionSupport()) {
				posConnection.showInfo("10", error);
			}
		} else {
			LogHelper.getInstance().addLog("在线支付结束，成功");
			result.setPrintData(onlinePayResult);
			result = printTicket(result);
		}
		return result;
	}
	
	
	/**
	 * With no answer the waits add up to 30 s before null is returned.
	 */
	protected PrintData onlinePaySearch(PayResult result){
		LogHelper.getInstance().addLog("全加密交易状态查询启动");
		PrintData printData = null;
		int count = 0;
		// count is checked after increment, so with no answer the server is queried 4 times (count
		// 1 to 4), after waits of 2, 4, 8 and 16 s.
		do{
			count++;
			sleep((long) (Math.pow(2, count) * 1000));
			printData = serverConnection.onlinePaySearch(context);
		}while(printData == null && count <= 3);
		LogHelper.getInstance().addLog("全加密交易状态查询结束");
		return printData;
	}
	
	/**
	 * Passes straight to the terminal's master-key init command.
	 */
	public MainkeyResponse mainKeyInit() {
		return posConnection.BluetoothPOS_POSMainKeyinit();
	}
	/**
	 * Sends newTmk unchanged to the terminal's master-key command.
	 */
	public MainkeyPosResponse mainKeyPos(String newTmk) {
		return posConnection.BluetoothPOS_POSMainKey(newTmk);
	}
	
}
