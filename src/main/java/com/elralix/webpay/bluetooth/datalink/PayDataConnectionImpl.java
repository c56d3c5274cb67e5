/*
 * Runs card transactions on a Bluetooth POS terminal: payment, payment revocation, balance query,
 * reversal and receipt reprint. Each step alternates between the terminal through posConnection
 * and the remote server through serverConnection. A public flow passes a PayResult through step
 * methods in a fixed order. Each step runs only if the flag set by the step before it is set
 * (readyAuthorization, then readyVerify, then hasVerify); on failure a step writes the shared
 * error field and returns. Earlier steps write context, card_number, Cardtype, isBackout, oldBig
 * and isBig, and later steps read them. mDeviceInfoResponse must first be filled by getDeviceInfo,
 * which login may precede. Print confirmations are sent on background threads, and a failed one is
 * stored in preferences and retried by the next PayNew.
 */
package com.elralix.webpay.bluetooth.datalink;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;

import com.elralix.webpay.bluetooth.datalink.bean.POSAlertResult;
import com.elralix.webpay.bluetooth.datalink.bean.POSPrintResult;
import com.elralix.webpay.bluetooth.datalink.bean.PayContext;
import com.elralix.webpay.bluetooth.datalink.bean.PayInfo;
import com.elralix.webpay.bluetooth.datalink.bean.PayResult;
import com.elralix.webpay.bluetooth.datalink.bean.PayResultQuery;
import com.elralix.webpay.bluetooth.datalink.posterminal.PosConnection;
import com.elralix.webpay.bluetooth.datalink.posterminal.parser.IOResultParser;
import com.elralix.webpay.bluetooth.datalink.posterminal.parser.ResponseParser;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.CardAuthorization;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.CardAuthorizationResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.CardPasswordResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.CustomResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.DeviceInfoResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.POSBuildDataResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.Response;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.SynResponse;
import com.elralix.webpay.bluetooth.datalink.remote.ServerConnection;
import com.elralix.webpay.bluetooth.datalink.remote.bean.AlertData;
import com.elralix.webpay.bluetooth.datalink.remote.bean.AlertDataChongzheng;
import com.elralix.webpay.bluetooth.datalink.remote.bean.BindClient;
import com.elralix.webpay.bluetooth.datalink.remote.bean.CashNotifyResult;
import com.elralix.webpay.bluetooth.datalink.remote.bean.LoginClient;
import com.elralix.webpay.bluetooth.datalink.remote.bean.OrderDataSupport;
import com.elralix.webpay.bluetooth.datalink.remote.bean.PrintData;
import com.elralix.webpay.bluetooth.datalink.remote.parser.TradeData;
import com.elralix.webpay.bluetooth.datalink.util.CommonUtil;
import com.elralix.webpay.bluetooth.datalink.util.L;
import com.elralix.webpay.bluetooth.datalink.util.LogHelper;
import com.elralix.webpay.bluetooth.datalink.util.TestUtil;

import java.util.Calendar;

/**
 * 业务处理类
 */

public class PayDataConnectionImpl {
	
	// 错误信息
	protected String error = null;
	
	/**
	 * Kept for building the fallback OrderDataSupport when the server returns no receipt data
	 * after a payment.
	 */
	protected Context mContext;
	
	// pos通信类
	protected PosConnection posConnection;
	// 服务器通信类
	protected ServerConnection serverConnection;
	/**
	 * Terminal capabilities (supportIC, supportNewIdentity, versionSupport, canPrint) that select
	 * every command and packet type. It is null until getDeviceInfo succeeds, and the transaction
	 * steps call it directly, so a device must be initialized before any flow runs.
	 */
	protected DeviceInfoResponse mDeviceInfoResponse;
	// 蓝牙设备
	private BluetoothDevice mBluetoothDevice;

	/**
	 * Set only by a successful login and cleared by cleanup. The six-argument getDeviceInfo skips
	 * logging in while it is true.
	 */
	private boolean isLogin = false;

	/**
	 * PayNew fills this from the order, and a successful card read replaces it. The replaced value
	 * is what buildData and buildDataBackout pass to the server.
	 */
	protected String card_number;
	/**
	 * Card type reported by the terminal. With IC support, the values "1" and "4" select the IC
	 * packet and request variants; any other value selects the general card variants.
	 */
	protected String Cardtype;
	/**
	 * Per-transaction state (order data, amount, currency, POS-encrypted message). PayNew,
	 * queryBalance, bianliduo and confirmPrint each replace it, so later steps always read the
	 * latest flow's values.
	 */
	protected PayContext context;
	
	/**
	 * Private preferences ("user_info") that hold the sign-in day, the TMK, the login merchant
	 * number and any pending print notification.
	 */
	private SharedPreferences user;
	/**
	 * Captured on successful login and sent as the operator in CashPayNotify. It stays null until
	 * login succeeds.
	 */
	private String userName;
	
	/**
	 * Delegates with a fixed job name that is passed through to ServerConnection.
	 */
	public PayDataConnectionImpl(Context context) {
		this(context, "PTCDS");
	}
	
	public PayDataConnectionImpl(Context context, String job) {
		// Both connection fields start null when an instance is created, so each new instance
		// opens its own server and POS connections.
		if (serverConnection == null) {
			serverConnection = new ServerConnection(context, job);
		}
		if (posConnection == null) {
			posConnection = new PosConnection(context);
		}
		
		mContext = context;

		// The logger is first obtained with the context here. Every later step calls the
		// no-argument getInstance.
		LogHelper.getInstance(context);
		LogHelper.getInstance().addLog("jar-2015111710");
		L.d(PayDataConnectionImpl.class, "jar-2015111710");

		//当前用户信息
		user = context.getSharedPreferences(
				"user_info", 0);
	
	}
	
	/**
	* 消费撤销主方法，统筹以下各小方法
	* 
	* @param payInfo
	*            订单
	* @param money
	*            交易金额
	* @return
	*/
	public PayResult executeBackout(PayInfo payInfo, String money) {
		// repay is null here, so oldBig stays false. The chain stops at the first step that does
		// not set the next flag. Its last step is the revocation packet path
		// (buildData2PosBackout), not identityFilter.
		PayResult result = PayNew(payInfo, money, null);
		if (result.isReadyAuthorization()) {
			result = authorization2(payInfo, money, result);
		} else {
			return result;
		}
		if (result.isReadyVerify()) {
			result = verifyData2(result);
		} else {
			return result;
		}
		if (result.isHasVerify()) {
			result = buildData2PosBackout(result);
		} else {
			return result;
		}
		return result;
	}
	
	/**
	 * Written by initDevice and by the TimeOutNotifyRunnable thread. Reads and writes go through
	 * initDeviceObject, which serves as their lock.
	 */
	private boolean hasInitDevice = false;
	private Object initDeviceObject = new Object();
	
	/**
	 * 订单未成功且扣款的标识位
	 */
	protected final String TRANS_STATE_PRINTED = "00";
	/**
	 * 通知消息中，付款类型
	 */
	protected final String PAYMENT_TYPE_BANKCARD = "银行卡";

	/**
	 * 是否大额支付（大于最大金额）
	 */
	protected boolean isBig = false;
	
	/**
	 * 是否老版本大额支付（大于最大金额,旧流程）
	 */
	protected boolean oldBig = false;
	
	/**
	 * 是否为消费撤销
	 */
	protected boolean isBackout = false;
	
	/**
	 * 获取订单接受类，获取POS的支付数据，并校验 
	 * @param payInfo
	 * @param money
	 * @param repay 最高支付额度
	 * @return
	 */
	public PayResult PayNew(PayInfo payInfo, String money, String repay) {
		//尝试发送未通知的打印确认
		String[] printNotifyInfo = CommonUtil.getPrintNotifyInfo(user);
		// A print confirmation that failed earlier is resent on its own thread. The stored array
		// holds order number, amount and mapped print code, in the order the runnable's
		// constructor takes them.
		if (printNotifyInfo!=null) {
			Thread printNotifyThread = new Thread(new printNotifyThread(printNotifyInfo[0], printNotifyInfo[1], printNotifyInfo[2]));
			printNotifyThread.start();
		}
		
		PayResult result = new PayResult(); // 支付结果对象
		// Payment is refused before any terminal contact when there is no order.
		if (payInfo == null) {
			error = "订单无效，不能刷卡";
			result.setSuccess(false);
			return result;
		} else {
			result.setSuccess(false);
			// The Bluetooth connection and sign-in run only when the terminal is not yet signed
			// in. The short pause lets the terminal settle before the next command.
			if (!posConnection.isSign()) { // 没有签到
				if (!connectBluetoothPOS()) { // 连接蓝牙设备
					return result;
				}
				sleep(500);
			}
			// money is in hundredths of repay's unit. With repay "500" and money "50000", 50000 >=
			// 500*100, so oldBig becomes true, but only on a versionSupport terminal. An empty,
			// null or zero repay disables the check.
			if(repay==null ||"".equals(repay)||Double.valueOf(repay)==0){
				oldBig = false;
			}else{
				L.d(PayDataConnectionImpl.class,"最高支付额度--->"+repay);
				if(Double.valueOf(money)>=Double.valueOf(repay)*100&&mDeviceInfoResponse.versionSupport()){
					oldBig = true;
				}else{
					oldBig = false;
				}
			}
			card_number = payInfo.getTiensCard();
			// A null parse result means unusable print data, and the flow ends with
			// readyAuthorization unset.
			TradeData elralix = TradeData.parse(payInfo.getPrintData());
			if (elralix == null) {
				error = "打印数据错误";
				return result;
			} else {
				context = new PayContext();
				context.SetElralixData(elralix); // 原订单对象
				context.SetMoney(money); // 本次交易金额
				context.SetCurrency("156");// 交易货币代码
				
				String orderCnl = payInfo.getOrderCnl();
				context.setOrderCnl(orderCnl);
				// A non-empty order cancel reference, other than the literal text "null", switches
				// the rest of the flow into revocation mode. That mode changes the card operation
				// code, the messages, the print mode and the notify action name.
				if(orderCnl!=null&&!"".equals(orderCnl)&&!"null".equals(orderCnl)){
					isBackout = true;
				}else{
					isBackout = false;
				}
			}
			beep();
			sleep(500);// 停顿

			// These flags and values are what executeBackout and the authorization step read next.
			result.setReadyAuthorization(true);
			result.setOrderNum(payInfo.getOrderNo());
			result.setMoney(money);
		}
		return result;
	}

	/**
	 * 卡认证
	 * @param payInfo
	 * @param money
	 * @return
	 */
	public PayResult authorization2(PayInfo payInfo, String money,
			PayResult result) {
		CardAuthorization response1;
		LogHelper.getInstance().addLog("用户刷卡启动");
		// The operation code is "06" for revocation and "01" otherwise. The IC variant is used
		// only when supportIC returns exactly 1; 0 and unknown (-1) use the swipe-only command.
		if (mDeviceInfoResponse.supportIC() != 1) {// 不支持IC卡
			if(isBackout){
				response1 = posConnection.cardAuthorization1("06", money);
			}
			else{
				response1 = posConnection.cardAuthorization1("01", money);
			}
		} else {// 支持则进入
			if(isBackout){
				response1 = posConnection.cardAuthorizationIC1("06", money); // 当支持IC时，发送IC卡认证请求
			}
			else{
				response1 = posConnection.cardAuthorizationIC1("01", money); // 当支持IC时，发送IC卡认证请求
			}
		}
		// The specific codes are checked before ok(). A null result means the link failed, "02" a
		// card read failure and "03" a timeout; any other not-ok result counts as a user cancel.
		if (response1.GetResult() == null) {
			error = "机具连接失败，请重新进行配对或连接";
			LogHelper.getInstance().addLog("用户刷卡结束，失败：" + error);
		} else if ("02".equals(response1.GetResult())) { // 刷卡失败
			error = "刷卡失败";
			LogHelper.getInstance().addLog("用户刷卡结束，失败：" + error);
		} else if ("03".equals(response1.GetResult())) { // 刷卡超时
			error = "刷卡超时";
			LogHelper.getInstance().addLog("用户刷卡结束，失败：" + error);
		} else if (!response1.ok()) { // 用户取消输入
			error = "用户取消输入";
			LogHelper.getInstance().addLog("用户刷卡结束，失败：" + error);
		} else {
			// The terminal-read card number replaces the one from the order, and Cardtype is
			// stored for packet selection in buildData.
			card_number = response1.getCard_number();
			LogHelper.getInstance().addLog("用户刷卡结束，成功");
			sleep(500);// 停顿
			result.setReadyVerify(true);
			Cardtype = response1.getCardtype();
		}
		return result;
	}
	
	/**
	 * 验证数据
	 * 
	 * @param result
	 */
	public PayResult verifyData2(PayResult result) {
		LogHelper.getInstance().addLog("用户输入密码启动");
		// The amount comes from the context built by PayNew, so PayNew must have run first. The
		// "01" cancel message differs for revocation and payment.
		CardPasswordResponse resp = posConnection.cardPassword(context.GetMoney());
		if (resp.GetResult() == null) { // 异常恢复
			error = "机具连接失败，请重新进行配对或连接";
			LogHelper.getInstance().addLog("用户输入密码结束，失败："+error);
		} else if ("01".equals(resp.GetResult())) { // 用户取消输入
			if(isBackout){
				error = "您已取消撤销";
			}else{
				error = "您已取消付款";
			}
			LogHelper.getInstance().addLog("用户输入密码结束，失败："+error);
		} else if ("03".equals(resp.GetResult())) { // 输入密码超时
			error = "输入密码超时";
			LogHelper.getInstance().addLog("用户输入密码结束，失败："+error);
		} else if (!resp.ok()) { // 输入密码失败
			error = "输入密码失败";
			LogHelper.getInstance().addLog("用户输入密码结束，失败："+error);
			// Only terminals reporting versionSupport can show text, so the error appears on
			// screen only there.
			if (mDeviceInfoResponse.versionSupport()) {
				posConnection.showInfo("05", "密码输入错误");
			}
		} else {
			LogHelper.getInstance().addLog("用户输入密码结束，成功");
			result.setHasVerify(true);
		}
		return result;
	}
	
	/**
	 * 大额时先进行身份证验证，否则直接组包
	 * 
	 * @param result
	 * @return
	 */
	protected PayResult identityFilter(PayResult result) {
		// Only the old large-amount rule (oldBig) requires an ID check before packing. All other
		// payments go straight to a normal, non-reversal packet.
		if (oldBig) { // 老版本大于最大金额大额处理
			result = identity(result);
		} else {
			result = buildData2Pos(result, false, false);
		}
		return result;
	}

	/**
	 * Sends an ID check to the terminal. On success it rebuilds the payment packet with the
	 * large-amount flag set, and any failure ends the flow.
	 */
	protected PayResult identity(PayResult result) {
		sleep(500);// 停顿
		Response identityResp;
		LogHelper.getInstance().addLog("用户身份证验证");
		// Terminals whose supportNewIdentity is not 1, including unknown (-1), use the older
		// identity command.
		if (mDeviceInfoResponse.supportNewIdentity() != 1) {// 有些设备不支持
			identityResp = posConnection.identity();
		} else {// 支持则进入
			identityResp = posConnection.identity2();
		}
		if (identityResp.GetResult() == null) {
			error = "机具连接失败，请重新进行配对或连接";
			LogHelper.getInstance().addLog("用户身份证验证结束，失败："+error);
		} else if (!identityResp.ok()) { 
			error = "身份证验证失败";
			LogHelper.getInstance().addLog("用户身份证验证结束，失败："+error);
			if("01".equals(identityResp.GetResult())){ // 用户取消
				error = "身份证验证取消";
				LogHelper.getInstance().addLog("用户身份证验证结束，失败："+error);
			} else if ("02".equals(identityResp.GetResult())) { // 验证超时
				error = "身份证验证超时";
				LogHelper.getInstance().addLog("用户身份证验证结束，失败："+error);
			} 
		} else {
			// 生成发送给pos机的全加密数据
			result = buildData2Pos(result, true, false);
		}
		return result;
	}
	
	/**
	 * Packs and then encrypts. The reverse flag carries through both steps and decides whether the
	 * encrypted message goes to reversal or to online payment.
	 */
	private PayResult buildData2Pos(PayResult result, boolean isBig, boolean reverse) {
		byte[] data = buildData(isBig, reverse);
		
		return encryptData(result, isBig, reverse, data);
	}

	/**
	 * 加密组包(撤销)
	 * 
	 * @param result
	 * @return
	 */
	public PayResult buildData2PosBackout(PayResult result) {
		// Revocation counterpart of buildData2Pos, always without the large-amount and reversal
		// flags.
		byte[] data = buildDataBackout();
		
		return encryptDataBackout(result, data);
	}
	
	/**
	 * 加密
	 * @param result
	 * @param isBig
	 * @param reverse
	 * @return
	 */
	protected PayResult encryptData(PayResult result, boolean isBig, boolean reverse, byte[] data) {
		POSBuildDataResponse buildDataResp;
		sleep(500);// 停顿
		LogHelper.getInstance().addLog("全加密组包请求消息启动");
		// Only IC-capable terminals receive the reverse flag. The plain buildPOSData command has
		// no such argument.
		if (mDeviceInfoResponse.supportIC() == 1) {
			buildDataResp = posConnection.buildPOSDataIC(data, reverse); // 当支持IC时，发送IC卡全加密组包请求
		} else {
			buildDataResp = posConnection.buildPOSData(data);
		}

		// Failure is any of three cases: no response, a non-zero I/O result, or a terminal result
		// that is not ok. The I/O details are logged only when a response object exists.
		if (buildDataResp == null || buildDataResp.getIoResult().getResult() != 0 || !buildDataResp.ok()) {
			if(buildDataResp!=null) {
				L.d(PayDataConnectionImpl.class, "IORESULT: "+buildDataResp.getIoResult().getResult());
				L.d(PayDataConnectionImpl.class, "RESULT: "+buildDataResp.getIoResult());
			}
			error = "加密失败";
			LogHelper.getInstance().addLog("全加密组包请求消息结束，失败："+error);
		} else {
			LogHelper.getInstance().addLog("全加密组包请求消息结束，成功");
			// The encrypted message and its length are stored in context because the following
			// server request reads them from there.
			context.SetPOSData(buildDataResp.getMessage());
			context.SetPOSDataMessageLength(buildDataResp.getMessageLength());
			// The same encryption path serves both the reversal request and the ordinary online
			// payment.
			if(reverse){
				result = onlineICChongzheng(result);
			}else{
				result = onlinePay(result, isBig);
			}
		}
		return result;
	}
	
	/**
	 * 加密（撤销）
	 * @param result
	 * @return
	 */
	private PayResult encryptDataBackout(PayResult result, byte[] data){
		POSBuildDataResponse buildDataResp;
		sleep(500);// 停顿
		LogHelper.getInstance().addLog("全加密组包请求消息启动");
		if (mDeviceInfoResponse.supportIC() == 1) {
			buildDataResp = posConnection.buildPOSDataIC(data, false);
		} else {
			buildDataResp = posConnection.buildPOSData(data);
		}

		if (buildDataResp == null || buildDataResp.getIoResult().getResult() != 0 || !buildDataResp.ok()) {
			if(buildDataResp!=null) {
				L.d(PayDataConnectionImpl.class, "IORESULT: "+buildDataResp.getIoResult().getResult());
				L.d(PayDataConnectionImpl.class, "RESULT: "+buildDataResp.getIoResult());
			}
			error = "加密失败";
			LogHelper.getInstance().addLog("全加密组包请求消息结束，失败："+error);
		} else {
			LogHelper.getInstance().addLog("全加密组包请求消息结束，成功");
			context.SetPOSData(buildDataResp.getMessage());
			context.SetPOSDataMessageLength(buildDataResp.getMessageLength());
			result = onlinePayBackout(result);
		}
		return result;
	}
	
	/**
	 * Chooses the server packet type. Reversal always uses chongzheng. Otherwise
	 * supportNewIdentity==1 selects the 1132 family and any other value the 1121 family. Within
	 * each family, IC is chosen only for IC-capable terminals with Cardtype "1" or "4". Example:
	 * supportNewIdentity 1, supportIC 1, Cardtype "2" gives generalCard1132.
	 */
	protected byte[] buildData(boolean isBig, boolean reverse){
		ServerConnection.Data2Pos data2Pos = ServerConnection.Data2Pos.generalCard1121;// 加载
			
		if (reverse) {
			L.d(PayDataConnectionImpl.class, "冲正组包");
			LogHelper.getInstance().addLog("冲正组包");
			data2Pos = ServerConnection.Data2Pos.chongzheng;
		} else if (mDeviceInfoResponse.supportNewIdentity()!=1) {
			// Cardtype is compared only when supportIC is 1, because of short-circuit evaluation.
			// A null Cardtype is reached only on IC-capable terminals.
			if (mDeviceInfoResponse.supportIC() == 1&&(Cardtype.equals("1")||Cardtype.equals("4"))) {
				L.d(PayDataConnectionImpl.class, isBig?"银行卡支付--1121+支持IC组包":"银行卡支付--支持IC组包");
				LogHelper.getInstance().addLog(isBig?"银行卡支付--1121+支持IC组包":"银行卡支付--支持IC组包");
				data2Pos = ServerConnection.Data2Pos.IC1121;
			} else {
				L.d(PayDataConnectionImpl.class, isBig?"银行卡支付--1121+不支持IC/刷磁条卡或降级IC卡组包":"银行卡支付--不支持IC/刷磁条卡或降级IC卡组包");
				LogHelper.getInstance().addLog(isBig?"银行卡支付--1121+不支持IC/刷磁条卡或降级IC卡组包":"银行卡支付--不支持IC/刷磁条卡或降级IC卡组包");
				data2Pos = ServerConnection.Data2Pos.generalCard1121;
			}
		}else {
			if (mDeviceInfoResponse.supportIC() == 1&&(Cardtype.equals("1")||Cardtype.equals("4"))) {
				L.d(PayDataConnectionImpl.class, isBig?"银行卡支付--1132+支持IC组包":"银行卡支付--支持IC组包");
				LogHelper.getInstance().addLog(isBig?"银行卡支付--1132+支持IC组包":"银行卡支付--支持IC组包");
				data2Pos = ServerConnection.Data2Pos.IC1132;
			} else {
				L.d(PayDataConnectionImpl.class, isBig?"银行卡支付--1132+不支持IC/刷磁条卡或降级IC卡组包":"银行卡支付--不支持IC/刷磁条卡或降级IC卡组包");
				LogHelper.getInstance().addLog(isBig?"银行卡支付--1132+不支持IC/刷磁条卡或降级IC卡组包":"银行卡支付--不支持IC/刷磁条卡或降级IC卡组包");
				data2Pos = ServerConnection.Data2Pos.generalCard1132;
			}
		}
		
		// card_number is the value from the last successful card read, or from the order if no
		// card read has replaced it.
		byte[] data = serverConnection.buildData2Pos(context, data2Pos, isBig, card_number); // 生成并返回发往服务端的构造串
		// ResponseParser renders the bytes for the debug log only; the bytes are returned
		// unchanged.
		L.d(PayDataConnectionImpl.class,"构造后的加密数据--->"+ResponseParser.parse(data));
		return data;
	}
	
	/**
	 * 消费撤销生成发送给pos机的全加密数据
	 * 
	 * @return
	 */
	private byte[] buildDataBackout() {
		// The starting value is overwritten in both branches. The IC rule is the same as in
		// buildData.
		ServerConnection.Data2Pos data2Pos = ServerConnection.Data2Pos.generalCardbackout;// 加载
		if (mDeviceInfoResponse.supportIC() == 1&&(Cardtype.equals("1")||Cardtype.equals("4"))) {
			L.d(PayDataConnectionImpl.class, "消费撤销--支持IC组包");
			LogHelper.getInstance().addLog("消费撤销--支持IC组包");
			data2Pos = ServerConnection.Data2Pos.ICBackout;
		} else {
			L.d(PayDataConnectionImpl.class, "消费撤销--不支持IC/刷磁条卡或降级IC卡组包");
			LogHelper.getInstance().addLog("消费撤销--不支持IC/刷磁条卡或降级IC卡组包");
			data2Pos = ServerConnection.Data2Pos.generalCardbackout;
		}

		byte[] data = serverConnection.buildData2Pos(context, data2Pos, false, card_number); // 生成并返回发往服务端的构造串
		L.d(PayDataConnectionImpl.class,"构造后的加密数据--->"+ResponseParser.parse(data));
		return data;
	}
	
	/**
	 * 在线支付请求
	 * @param result
	 * @return
	 */
	protected PayResult onlinePay(PayResult result, boolean isBig) {
		PrintData response;
		LogHelper.getInstance().addLog("在线支付启动");
		// The IC request is used only for IC-capable terminals reading a card of type "1" or "4".
		// Otherwise the general request is sent with fixed false/null arguments.
		if (mDeviceInfoResponse.supportIC() == 1&&(Cardtype.equals("1")||Cardtype.equals("4"))) {
			response = serverConnection.onlineICPay(context, isBig); // 当支持IC时，发送在线支付请求
		} else {
			response = serverConnection.onlinePay(context, false, null, isBig);
		}

		// With no server reply the flow runs the reversal loop, which always returns an
		// unsuccessful result.
		if (response == null) { // 异常恢复
			error = serverConnection.getError();
			LogHelper.getInstance().addLog("在线支付结束，失败："+error);
			result = buildPOSDatamulti(result);
		} else if(response.GetRetCode() != null && response.GetRetCode().endsWith("V1")&&mDeviceInfoResponse.supportNewIdentity() == 1){
			result = identity(result);
		} else if (response.GetRetCode() != null && !response.GetRetCode().endsWith("000")) { // 非交易成功
			 error = "在线支付失败：" + ((response.GetErrorMessage() == null)?serverConnection.getError():response.GetErrorMessage());
			 LogHelper.getInstance().addLog("在线支付结束，失败："+error);
			 if (mDeviceInfoResponse.versionSupport()) {
				posConnection.showInfo("10", error);
			 }
		} else {
			LogHelper.getInstance().addLog("在线支付结束，成功");
			result.setPrintData(response);
			result = printTicket(result);
		}
		return result;
	}
	
	/**
	 * 在线消费撤销
	 * @param result
	 * @return
	 */
	protected PayResult onlinePayBackout(PayResult result) {
		PrintData response;
		// isBackout is set only by PayNew when the order carries a cancel reference. Without it
		// the server is never contacted.
		if(isBackout){
			LogHelper.getInstance().addLog("在线消费撤销启动");
			if (mDeviceInfoResponse.supportIC() == 1&&(Cardtype.equals("1")||Cardtype.equals("4"))) {
				response = serverConnection.onlinePayBackout(context, true); // 当支持IC时，发送在线支付请求
			} else {
				response = serverConnection.onlinePayBackout(context, false);
			}

			// Unlike onlinePay, a missing reply here records the error without attempting a
			// reversal.
			if (response == null) { // 异常恢复
				error = serverConnection.getError();
				LogHelper.getInstance().addLog("在线消费撤销结束，失败："+error);
			} else if (response.GetRetCode() != null && !response.GetRetCode().endsWith("000")) { // 非交易成功
				 error = ((response.GetErrorMessage() == null)?serverConnection.getError():response.GetErrorMessage());
				 LogHelper.getInstance().addLog("在线消费撤销结束，失败："+error);
				 if (mDeviceInfoResponse.versionSupport()) {
					posConnection.showInfo("10", error);
				 }
			} else {
				LogHelper.getInstance().addLog("在线消费撤销结束，成功");
				result.setPrintData(response);
				result = printTicket(result);
			}
		}
		else{
			error = "没有原订单号";
		}
		
		return result;
	}

	/**
	 * 冲正流程，默认重试3次
	 * 
	 * @param result
	 */
	protected PayResult buildPOSDatamulti(PayResult result) {
		// Three reversal attempts by default.
		return buildPOSDatamulti(result, 3);
	}

	/**
	 * 冲正流程，失败时重试
	 * 
	 * @param result
	 * @param num 重试次数
	 */
	protected PayResult buildPOSDatamulti(PayResult result, int num) {
		LogHelper.getInstance().addLog("冲正流程");
		if (mDeviceInfoResponse.versionSupport()) {
			posConnection.showInfo("05", "正在冲正");
		}

		for (int i = 0; i < num; i++) {
			PayResult resultTemp = null;
		
			resultTemp = buildData2Pos(result, false, true);
			
			if (resultTemp.isSuccess()) {
				break;
			}
		}
		
		// The final log reads the flag on the result that was passed in. Either way, the returned
		// result is marked unsuccessful.
		if (result.isSuccess()) {
			LogHelper.getInstance().addLog("冲正结束，成功");
		} else {
			LogHelper.getInstance().addLog("冲正结束，失败："+error);
			if (mDeviceInfoResponse.versionSupport()) { // 支持新版显示
				posConnection.showInfo("05", serverConnection.getError());
			}
		}
		result.setSuccess(false);
		return result;
	}
	
	/**
	 * IC卡全加密冲正组包
	 * @param payResult
	 * @return
	 */
	protected PayResult onlineICChongzheng(PayResult payResult) {
		AlertDataChongzheng alertData;
		LogHelper.getInstance().addLog("IC卡消费冲正联机在线支付请求启动");
		// The server's reversal reply is handed to the terminal only when it arrives. Otherwise
		// the connection's error is kept.
		alertData = serverConnection.chongzhong(context);
		
		if (alertData == null) { // 得到返回结果
			error = serverConnection.getError();
			LogHelper.getInstance().addLog("IC卡消费冲正联机在线支付请求结束，失败："+error);
		} else {
			LogHelper.getInstance().addLog("IC卡消费冲正联机在线支付请求结束，成功");
			payResult = chongzheng(payResult, alertData);
		}
		
		return payResult;
	}
	
	/**
	 * 冲正
	 */
	protected PayResult chongzheng(PayResult result, AlertDataChongzheng alertData) {
		// Success mirrors the terminal's acceptance. The error text is set in both cases and
		// carries the server return code: a terminal failure reports the payment state as unknown,
		// and a terminal success reports a failed but reversed payment.
		POSAlertResult response = posConnection.chongzheng(alertData);
		result.setSuccess(response.getSuccess());

		if (!response.getSuccess()) {
			error = "支付状态未知：" + alertData.GetRetCode() + " 冲正失败 ";
		} else {
			error = "支付失败：" + alertData.GetRetCode() + " 冲正成功 ";
		}

		return result;
	}

	/**
	 * 打印小票
	 * @param result
	 * @return
	 */
	public PayResult printTicket(PayResult result) {
		LogHelper.getInstance().addLog("全加密请求打印启动");
		int printMode = 0;
		// Print mode 100 is used for revocation and 0 for ordinary payments.
		if(isBackout){
			printMode = 100;
		}
		POSPrintResult resp = posConnection.POSPrint(result.getPrintData(),printMode); // 发送全加密打印请求
		// 异常恢复
		if (!TestUtil.isTestEnvironment(serverConnection.getServerUrl()) && "07".equals(resp.getResultCode()) && !isBackout) {
			result = buildPOSDatamulti(result);
		} else {
			result.setNoPaper(resp.isNoPaper());
			// canPrint() returns -1 when no device info exists, so unknown counts as unable to
			// print.
			if (canPrint() == 1) {
				result.setCanPrint(true); // 标记支持打印
			}else{
				result.setCanPrint(false);
			}
			// Error text comes from the print response unless the print succeeded or it is the
			// test-server "07" case. Example: test server with code "07" and isSuccess false goes
			// to the success branch.
			if (!resp.isSuccess() && !(TestUtil.isTestEnvironment(serverConnection.getServerUrl()) && "07".equals(resp.getResultCode()))) {
				error = resp.getResult();
			} else {
				// Code "01" (out of paper per the message) still marks the payment successful but
				// sets hasTip false. Any other code clears the terminal error and sets hasTip
				// true.
				if ("01".equals(resp.getResultCode())) {
					result.setHasTip(false);
					error = "打印机缺纸，请安装打印纸后，按“确定”继续打印！";
				} else {
					posConnection.clearError();
					result.setHasTip(true);
				}
				
				LogHelper.getInstance().addLog("全加密请求打印结束");
				result.setSuccess(true);
			}
			// Runs for both print outcomes. The receipt data step itself acts only when success
			// was set above.
			result = getTicketPaper(result, resp);
		}

		return result;
	}

	/**
	 * 交易成功后获取签购单数据，必要时通知钱台
	 * @param result
	 * @return
	 */
	protected PayResult getTicketPaper(PayResult result, POSPrintResult resp) {
		// Only successful payments get receipt handling. A terminal that can print needs only the
		// print confirmation. Otherwise it waits 2 s, then queries the order up to 3 times, and
		// after a failed query it notifies the cashier platform until one notification succeeds.
		if (result.isSuccess()) {

			if (!result.isCanPrint()) {
				CashNotifyResult notifyResult;
				boolean notified = false;
				final int retryCon = 3;
				sleep(2000);
				OK: for (int i = 0; i < retryCon; i++) { // 重试3次
					result = getOrderDataSupport(result, result.getOrderNum(), serverConnection.getHKMerchNo(),"0");
					if (result.isHasOrderData()) {
						if (mDeviceInfoResponse.versionSupport()) {
							posConnection.showInfo("10","支付完成，请进行电子签名…");
						}
						break OK;
					} else if (!notified) {
						notifyResult = CashPayNotify(result.getOrderNum(), result.getMoney(), TRANS_STATE_PRINTED, PAYMENT_TYPE_BANKCARD); //通知钱台
						if(notifyResult != null && notifyResult.isSuccess()){
							notified = true;
						}
					}
				}

				// When every query fails, locally built normal receipt data is substituted, so
				// hasOrderData is always true after this block.
				if (!result.isHasOrderData()) { // 如果没有获取到数据，生成普通打印数据
					result.setOrderDataSupport(OrderDataSupport.getNomalOrderDataSupport(mContext, result.getOrderNum(), result.getMoney()));
					result.setHasOrderData(true);
				}

				// Code "08" reprints from the receipt's print data after removing the "重打印" text.
				// error stays null when the reprint has no result text, and then becomes the
				// success message.
				if ("08".equals(resp.getResultCode())) { // 结果码08时重打印
					TradeData elralix = TradeData.parse(result.getOrderDataSupport().getPrintData().replace("重打印", ""));
					if (elralix == null) {
						error = "打印数据错误";
						LogHelper.getInstance().addLog("重打印结束，失败："+error);
					} else {
						PrintData response = new PrintData(elralix.GetNewPrintModel(), elralix.GetNewPrintFooter());
						POSPrintResult resp2 = posConnection.POSConfirmPrint(response, result.getOrderDataSupport().getCUPData());
						error = resp2.getResult();
					}
					if (error == null){
						error = "打印成功.";
						LogHelper.getInstance().addLog("重打印结束，成功");
					}					
					// printNotify maps only codes 00, 10, 01, 02 and 03, so with code 08 here it
					// returns without starting a notification thread.
					printNotify(result.getPrintData().GetPayContext().GetElralixData().GetOrderNo(),
							result.getPrintData().GetPayContext().GetMoney(),
							resp.getResultCode(), false);
				}
			} else {
				printNotify(result.getPrintData().GetPayContext().GetElralixData().GetOrderNo(),
						result.getPrintData().GetPayContext().GetMoney(),
						resp.getResultCode(), false);
			}
		}
		return result;
	}

	/**
	 * 付款成功则向经理平台发送消息
	 */
	protected PayResult getTicketPaper(PayResult result) {
		// Success and canPrint are forced (true and false) before the check, so the query loop
		// always runs. The notification rule is the same as in the two-argument version; when all
		// queries fail, the fallback receipt data comes from getZYKOrderDataSupport.
		CashNotifyResult notifyResult;
		boolean notified = false;
		result.setSuccess(true);
		result.setCanPrint(false);

		if (result.isSuccess()) {
			final int retryCon = 3;
			OK: for (int i = 0; i < retryCon; i++) { // 重试3次
				result = getOrderDataSupport(result, result.getOrderNum(), serverConnection.getHKMerchNo(), "0");
				if (result.isHasOrderData()) {
					if (mDeviceInfoResponse.versionSupport()) {
						posConnection.showInfo("10","支付完成，请进行电子签名…");
					}
					break OK;
				} else if (!notified) {
					notifyResult = CashPayNotify(result.getOrderNum(), result.getMoney(), TRANS_STATE_PRINTED, PAYMENT_TYPE_BANKCARD); //通知钱台
					if(notifyResult != null && notifyResult.isSuccess()){
						notified = true;
					}
				}
			}
			if (!result.isHasOrderData()) { // 如果没有获取到数据
				result.setOrderDataSupport(OrderDataSupport.getZYKOrderDataSupport(mContext, result.getOrderNum(), result.getMoney()));
				result.setHasOrderData(true);
			}
		}
		return result;
	}
	
	/**
	 * 向钱台发送订单状态
	 * 
	 * @return
	 */
	private PayResult CashPayNotify(PayResult result) {
		// A failed or missing notification freezes the result and records the error. A server
		// message is appended to the existing error when hasTip is true, and replaces it
		// otherwise. No message means the payment succeeded.
		CashNotifyResult response;
		LogHelper.getInstance().addLog("订单状态报文请求启动");
		response = CashPayNotify(result.getOrderNum(), result.getMoney(), TRANS_STATE_PRINTED, PAYMENT_TYPE_BANKCARD); //通知钱台

		if (response == null || !response.isSuccess()) {
			result.setFrozen(true);
			result.setOrderNum(result.getOrderNum());
			result.setMoney(result.getMoney());
			error = "订单通知失败: " + serverConnection.getError();
			LogHelper.getInstance().addLog("订单状态报文请求结束，失败："+error);
		} else if (response.getMessage() != null) {
			if(result.isHasTip()){
				error += "  ," + response.getMessage();
			}else{
				error = response.getMessage();
			}
			LogHelper.getInstance().addLog("订单状态报文请求结束，失败："+error);
		}else{
			error = "支付成功.";
			LogHelper.getInstance().addLog("订单状态报文请求结束，成功");
		}
		return result;
	}
	
	/**
	 * 睡眠
	 * @param time
	 */
	protected void sleep(long time) {
		// An interrupt is printed and swallowed, so callers always continue after the pause.
		try {
			Thread.sleep(time); // 停顿
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 连接蓝牙pos机，包含签到
	 * @return
	 */
	protected boolean connectBluetoothPOS() {
		// Reconnecting needs a device stored earlier by getDeviceInfo or setBluetoothDevice. When
		// already connected, initialization is skipped and the existing mDeviceInfoResponse is
		// reused.
		if (!posConnection.isConnected()) { // 未连接蓝牙设备
			if (mBluetoothDevice == null) {
				error = "请先初始化机具";
				L.d(DataConnectionImpl.class,error);
				return false;
			}

			getDeviceInfo(mBluetoothDevice);
			if(mDeviceInfoResponse==null){
				return false;
			}else if (mDeviceInfoResponse!=null&&mDeviceInfoResponse.getIoResult().getResult() != 0) {
				error = IOResultParser.parseResult(mDeviceInfoResponse.getIoResult());
				return false;
			}
		}
		
		boolean success = true;
		
		// Sign-in is repeated when the terminal is not signed in or the stored day differs.
		// Example: stored day 45, today 46, so sign in again. The default 0 never equals a
		// day-of-year (1 to 366), so the first run always signs in. The check compares only the
		// day number, not the year.
		Calendar calendar = Calendar.getInstance();
		int today = calendar.get(Calendar.DAY_OF_YEAR);
		int saveDay = user.getInt("day_save", 0);
		
		if (!posConnection.isSign() || today != saveDay) { // 没有签到
			LogHelper.getInstance().addLog("签到启动");
			byte[] posData = serverConnection.registerPOS();
			// Only a 48-byte registration block is forwarded to the terminal. Anything else,
			// including null, is treated as a server failure.
			if (posData != null && posData.length == 48) {
				SynResponse cr = posConnection.synResponse(posData);
				// The terminal must answer "00" (case ignored). The day is saved and the signed-in
				// state set only after that.
				if (cr == null || cr.GetResult() == null || cr.GetResult().compareToIgnoreCase("00") != 0) {
					error = "机具连接失败，请重新进行配对或连接";
					success = false;
					LogHelper.getInstance().addLog("签到结束，失败："+error);
				} else {
					user.edit().putInt("day_save", today).commit();
					posConnection.setSign(true);
					LogHelper.getInstance().addLog("签到结束，成功");
				}
			} else {
				error = serverConnection.getError();
				success = false;
				LogHelper.getInstance().addLog("签到结束，失败："+error);
			}
		}

		return success;
	}
	
	/**
	 * 余额查询 
	 * @return
	 */
	public PayResultQuery executeQueryBalance() {
		// Balance query chain, with the same stop-at-first-unset-flag rule as executeBackout.
		PayResultQuery result = queryBalance();
		
		if (result.isReadyAuthorization()) {
			result = authorizationQuery(result);
		} else {
			return result;
		}
		if (result.isReadyVerify()) {
			result = verifyDataQuery(result);
		} else {
			return result;
		}
		if (result.isHasVerify()) {
			result = buildData2PosQuery(result);
		} else {
			return result;
		}
		return result;
	}
	
	/**
	 * 校验POS签到状态查询相关
	 * @return
	 */
	public PayResultQuery queryBalance() {
		PayResultQuery result = new PayResultQuery();
		result.setSuccess(false);
		
		TradeData elralix;
		elralix = new TradeData();
		// Fixed order data marked with the note "balance" stands in for a real order, because a
		// balance query has no order.
		elralix.SetOrderNo("00000000000000000000");
		elralix.SetNote("balance");
		elralix.SetElralixMac("00000000");
		
		// 校验POS签到状态
		if (!posConnection.isSign()) { // 没有签到
			if (!connectBluetoothPOS()) { // 连接蓝牙设备
				return result;
			}
			sleep(500);
		}

		context = new PayContext();
		context.SetElralixData(elralix);
		// Zero amount, padded to the same width as a payment amount.
		context.SetMoney("000000000000");
		context.SetCurrency("156");

		beep();
		sleep(500);// 停顿

		result.setReadyAuthorization(true);
		return result;
	}

	/**
	 * 卡认证
	 * @param result
	 * @return
	 */
	public PayResultQuery authorizationQuery(PayResultQuery result) {
		CardAuthorization response1;
		// Operation code "07" with a zero amount. The IC rule is the same as in authorization2.
		if (mDeviceInfoResponse.supportIC() != 1) {// 不支持IC卡
			response1 = posConnection.cardAuthorization1("07", "000000000000");
		} else {// 支持则进入
			response1 = posConnection.cardAuthorizationIC1("07", "000000000000"); // 当支持IC时，发送IC卡认证请求
		}
		if (response1.GetResult() == null) {
			error = "机具连接失败，请重新进行配对或连接";
			LogHelper.getInstance().addLog("用户刷卡结束，失败："+error);
		} else if ("02".equals(response1.GetResult())) { // 刷卡失败
			error = "刷卡失败";
			LogHelper.getInstance().addLog("用户刷卡结束，失败："+error);
		} else if ("03".equals(response1.GetResult())) { // 刷卡超时
			error = "刷卡超时";
			LogHelper.getInstance().addLog("用户刷卡结束，失败："+error);
		} else if ("10".equals(response1.GetResult())) { // 余额查询成功
			error = "余额查询成功";
			LogHelper.getInstance().addLog("余额查询成功");
			result.setSuccess(true);
		} else if (!response1.ok()) { // 用户取消输入
			error = "您已取消余额查询";
			LogHelper.getInstance().addLog("用户刷卡结束，失败："+error);
		}
		else {
			card_number = response1.getCard_number();
			Cardtype = response1.getCardtype();
			sleep(500);// 停顿
			result.setReadyVerify(true);
		}
		return result;
	}
	
	/**
	 * 验证数据
	 * @param result
	 */
	public PayResultQuery verifyDataQuery(PayResultQuery result) {
		LogHelper.getInstance().addLog("用户输入密码启动");
		// Same result-code rules as verifyData2, with query-specific cancel text.
		CardPasswordResponse resp = posConnection.cardPassword(context.GetMoney());
		if (resp.GetResult() == null) { // 异常恢复
			error = "机具连接失败，请重新进行配对或连接";
			LogHelper.getInstance().addLog("用户输入密码结束，失败："+error);
		} else if ("01".equals(resp.GetResult())) { // 用户在输入密码或点击确定前取消
			error = "您已取消查询";
			LogHelper.getInstance().addLog("用户输入密码结束，失败："+error);
		} else if ("03".equals(resp.GetResult())) { // 输入密码超时
			error = "输入密码超时";
			LogHelper.getInstance().addLog("用户输入密码结束，失败："+error);
		} else if (!resp.ok()) { // 输入密码失败
			error = "输入密码失败";
			LogHelper.getInstance().addLog("用户输入密码结束，失败："+error);
			if (mDeviceInfoResponse.versionSupport()) {
				posConnection.showInfo("05", "密码输入错误");
			}
		} else {
			LogHelper.getInstance().addLog("用户输入密码结束，成功");
			result.setHasVerify(true);
		}
		return result;
	}
	
	/**
	 * 构造发送给pos机的全加密数据
	 * @param result
	 * @return
	 */
	public PayResultQuery buildData2PosQuery(PayResultQuery result) {
		byte[] data;
		
		// The balance packet is ICBalance only for IC-capable terminals reading a card of type "1"
		// or "4"; otherwise it is generalBalance.
		if (mDeviceInfoResponse.supportIC() == 1&&(Cardtype.equals("1")||Cardtype.equals("4"))) {
			data = serverConnection.buildData2Pos(context, ServerConnection.Data2Pos.ICBalance, false, card_number); // 生成并返回发往服务端的构造串
		} else {
			data = serverConnection.buildData2Pos(context, ServerConnection.Data2Pos.generalBalance, false, card_number); // 生成并返回发往服务端的构造串
		}
		
		L.d(PayDataConnectionImpl.class,"构造后的加密数据--->"+ResponseParser.parse(data));
		AlertData response2;
		POSBuildDataResponse response3;
		 
		sleep(500);// 停顿
		
		// Unlike the payment paths, this always sends the IC encryption command, whatever
		// supportIC returns.
		response3 = posConnection.buildPOSDataIC(data, false); // 发送IC卡全加密组包请求
		
		if (response3 == null || response3.getIoResult().getResult() != 0 || !response3.ok()) {
			if(response3!=null) {
				L.d(PayDataConnectionImpl.class, "IORESULT: "+response3.getIoResult().getResult());
				L.d(PayDataConnectionImpl.class, "RESULT: "+response3.getIoResult());
			}
			error = "加密失败";
		} else {
			context.SetPOSData(response3.getMessage());
			context.SetPOSDataMessageLength(response3.getMessageLength());
			
			// The same IC test decides which server balance request is sent.
			boolean isIC = (mDeviceInfoResponse.supportIC()==1&&(Cardtype.equals("1")||Cardtype.equals("4")));
			response2 = serverConnection.queryBalance(context, isIC);
			if (response2 == null) { // 得到返回结果
				error = serverConnection.getError();
				LogHelper.getInstance().addLog("银行卡查查询结束，失败："+error);
				if (mDeviceInfoResponse.versionSupport()) {
					posConnection.showInfo("05", error);
				}
			} else {
				result = alertTicket(response2, result);
			}
		}
		return result;
	}
	
	/**
	 * 打印余额明细
	 * @param data
	 * @param result
	 * @return
	 */
	protected PayResultQuery alertTicket(AlertData data, PayResultQuery result) {
		// The terminal shows or prints the balance reply. Only its acceptance decides success.
		POSAlertResult response4 = posConnection.POSAlert(data);
		if (response4.getSuccess()) {
			result.setSuccess(true);
		} else { // 非交易成功
			error = "查询余额失败: " + response4.getResult();
		}
		return result;
	}

	/**
	 * 便利多业务
	 * 
	 * @param payInfo
	 * @param money
	 * @param repay 最高支付额度
	 * @return
	 */
	public PayResult bianliduoNew(PayInfo payInfo, String money, String repay) {
		// After a successful payment on a terminal that cannot print, it tries up to 3 order
		// queries and stops at the first that yields receipt data. Unlike getTicketPaper, there is
		// no cashier notification and no fallback receipt.
		PayResult result = bianliduo(payInfo, money, repay);

		if (result.isSuccess() && !result.isCanPrint()) { // 成功且不可打印
			final int retryCon = 3;
			for (int i = 0; i < retryCon; i++) { // 重试3次
				result = getOrderDataSupport(result, payInfo.getOrderNo(), serverConnection.getHKMerchNo(), "0");
				if (result.getOrderDataSupport() != null) {
					if (mDeviceInfoResponse.versionSupport()) {
						posConnection.showInfo("10","支付完成，请进行电子签名…");
					}
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * 便利多业务
	 * 
	 * @param payInfo
	 * @param money
	 * @param repay 最高支付额度
	 * @return
	 */
	protected PayResult bianliduo(PayInfo payInfo, String money, String repay) {
		// Self-contained payment flow: connect, parse, swipe, PIN, optional ID check, pack,
		// encrypt, pay online and print. It does not use the step flags or the reversal loop.
		PayResult result = new PayResult();
		if (payInfo == null) {
			error = "订单无效，不能刷卡";
			return result;
		} else {
			result.setSuccess(false);

			if (!posConnection.isSign()) { // 没有签到
				if (!connectBluetoothPOS()) { // 连接蓝牙设备
					return result;
				}
				sleep(500);
			}
			
			TradeData elralix = TradeData.parse(payInfo.getPrintData());
			if (elralix == null) {
				error = "打印数据错误";
				return result;
			}
			beep();
			sleep(500);// 停顿
			CardAuthorizationResponse response;
			LogHelper.getInstance().addLog("用户刷卡启动");
			// Always the swipe-style authorization with code "01", so Cardtype and card_number are
			// not updated by this flow.
			response = posConnection.cardAuthorization("01", money);
			
			if (response.GetResult() == null) {
				error = "机具连接失败，请重新进行配对或连接";
				LogHelper.getInstance().addLog("用户刷卡结束，失败："+error);
			} else if (!response.ok()) { // 用户取消输入
				error = "您已取消刷卡";
				LogHelper.getInstance().addLog("用户刷卡结束，失败："+error);
			}else{
				LogHelper.getInstance().addLog("用户刷卡结束，成功");
				sleep(500);// 停顿
				context = new PayContext();
				context.SetElralixData(elralix); // 原订单对象
				context.SetMoney(money); // 本次交易金额，和原数据一致
				context.SetCurrency("156");// 交易货币代码

				LogHelper.getInstance().addLog("用户输入密码启动");
				CardPasswordResponse resp = posConnection.cardPassword(context.GetMoney());
				if (resp.GetResult() == null) { // 异常恢复
					error = "机具连接失败，请重新进行配对或连接";
					LogHelper.getInstance().addLog("用户输入密码结束，失败："+error);
				} else if ("01".equals(resp.GetResult())) { // 用户取消输入
					error = "您已取消付款";
					LogHelper.getInstance().addLog("用户输入密码结束，失败："+error);
				} else if (!resp.ok()) { // 输入密码失败
					error = "输入密码失败";
					LogHelper.getInstance().addLog("用户输入密码结束，失败："+error);
					if (mDeviceInfoResponse.versionSupport()) {
						posConnection.showInfo("05", "密码输入错误");
					}
				} else {
					LogHelper.getInstance().addLog("用户输入密码结束，成功");
					L.d(DataConnectionImpl.class,"消费金额*100--->"+money);
					// 验证密码成功 组全加密请求消息
					// 最高支付额度：repay
					if(repay==null ||"".equals(repay)||Double.valueOf(repay)==0){
						isBig = false;
					}else{
						L.d(DataConnectionImpl.class,"最高支付额度--->"+repay);
						isBig = Double.valueOf(money)>=Double.valueOf(repay)*100&&mDeviceInfoResponse.versionSupport();
					}

					if (isBig) { // 大于最大金额大额处理
						CustomResponse identityResponse;
						sleep(500);// 停顿
						LogHelper.getInstance().addLog("用户身份证验证");
						// Always the older identity command. Any failure returns before packing.
						identityResponse = posConnection.identity();
						if (identityResponse.GetResult() == null) {
							error = "机具连接失败，请重新进行配对或连接";
							LogHelper.getInstance().addLog("用户身份证验证结束，失败："+error);
							return result;
						} else if (!identityResponse.ok()) { // 用户取消输入
							error = "身份证验证失败";
							LogHelper.getInstance().addLog("用户身份证验证结束，失败："+error);
							return result;
						}
					}
					// The packet comes from getPOSBuildData rather than the Data2Pos selection,
					// and is encrypted with the plain command only.
					byte[] pos_build_data = serverConnection.getPOSBuildData(context, isBig);
					L.d(DataConnectionImpl.class,"构造后的加密数据--->"+ResponseParser.parse(pos_build_data));
					if (pos_build_data == null) {
						L.d(DataConnectionImpl.class,"pos_build_data=null");
					} else {
						L.d(DataConnectionImpl.class,"pos_build_data: " + pos_build_data.length);
					}
					sleep(500);// 停顿
					LogHelper.getInstance().addLog("全加密组包请求消息启动");
					POSBuildDataResponse posBuildData1 = posConnection.buildPOSData(pos_build_data);
					if (posBuildData1 == null || posBuildData1.getIoResult().getResult() != 0  || !posBuildData1.ok()) {
						if(posBuildData1!=null) {
							L.d(DataConnectionImpl.class, "IORESULT: "+posBuildData1.getIoResult().getResult());
							L.d(DataConnectionImpl.class, "RESULT: "+posBuildData1.getIoResult());
						}
						error = "加密失败";
						LogHelper.getInstance().addLog("全加密组包请求消息结束，失败："+error);
					} else {
						LogHelper.getInstance().addLog("全加密组包请求消息结束，成功");

						context.SetPOSData(posBuildData1.getMessage());
						context.SetPOSDataMessageLength(posBuildData1.getMessageLength());

						LogHelper.getInstance().addLog("在线支付启动");
						PrintData payInfoPayResult = serverConnection.bianliduo(context, false, null, isBig);
						// Same return-code rules as onlinePay, but a missing reply only records
						// the error.
						if (payInfoPayResult == null) { // 异常恢复
							error = serverConnection.getError();
							LogHelper.getInstance().addLog("在线支付结束，失败："+error);
						} else if (payInfoPayResult.GetRetCode() != null && !payInfoPayResult.GetRetCode().endsWith("000")) { // 非交易成功
							 error = ((payInfoPayResult.GetErrorMessage() == null)?serverConnection.getError():payInfoPayResult.GetErrorMessage());
							 LogHelper.getInstance().addLog("在线支付结束，失败："+error);
							 if (mDeviceInfoResponse.versionSupport()) {
								posConnection.showInfo("10", error);
							 }
						} else {
							LogHelper.getInstance().addLog("在线支付结束，成功");
							result.setPrintData(payInfoPayResult);
							// The amount and order number are set only here, before printTicket
							// and its receipt queries read them.
							result.setMoney(money);
							result.setOrderNum(payInfo.getOrderNo());
							result = printTicket(result);
						}
					}
				}
			}
		}
		return result;
	
	}

	/**
	 * 向经理平台发送订单状态报文通知
	 * @param orderNo
	 * @param tradeMoney
	 * @param state
	 * @param paymentType
	 * @return
	 */
	protected CashNotifyResult CashPayNotify(String orderNo, String tradeMoney, String state, String paymentType) {
		CashNotifyResult result;
		if (serverConnection == null) {
			result = null;
		} else {
			// The action name sent depends on whether the current flow is a revocation.
			String act_name = isBackout?"撤消":"消费";
			result = serverConnection.CashPayNotify(orderNo, tradeMoney, state, paymentType, userName, act_name);
			if (!result.isSuccess()) {
				error = serverConnection.getError();
			}
		}
		return result;
	}

	/**
	 * 获取订单 消费凭证（签购单）
	 * @param result
	 * @param orderNo
	 * @param posNo
	 * @param ifDeal
	 * @return
	 */
	public PayResult getOrderDataSupport(PayResult result, String orderNo, String posNo, String ifDeal) {
		// Success requires an ok response whose CUP data has a merchant number. Only then are the
		// receipt data, hasOrderData and success set; a failure changes only error.
		OrderDataSupport response;
		LogHelper.getInstance().addLog("获取订单信息");
		response = serverConnection.queryOrder(orderNo, posNo, ifDeal);

		if (response == null || !response.ok()) {
			error = serverConnection.getError();
			LogHelper.getInstance().addLog("获取订单信息结束，失败："+error);
		} else if (response.getCUPData() == null || response.getCUPData().GetCUPMerchNo() == null) {
			error = "获取签购单失败";
			LogHelper.getInstance().addLog("获取订单信息结束，失败："+error);
		}else{
			LogHelper.getInstance().addLog("获取订单信息结束，成功："+error);
			result.setOrderDataSupport(response);
			result.setHasOrderData(true);
			result.setSuccess(true);
		}
		return result;
	}
	
	/**
	 * Carries an already mapped print code. run is synchronized on the runnable itself, but the
	 * call it makes is synchronized on the outer instance, so notifications from one connection
	 * run one at a time.
	 */
	class printNotifyThread implements Runnable{
		private String orderno;
		private String money;
		private String printrep;
		public printNotifyThread(String orderNo, String tradeMoney, String resultCode){
			this.orderno = orderNo;
			this.money = tradeMoney;
			this.printrep = resultCode;
		}
		@Override
		public synchronized void run() {
			executePrintNotify(orderno, money, printrep);
		}
	}
	
	/**
	 * 向经理平台发送打印请求状态通知
	 * @param orderNo
	 * @param tradeMoney
	 * @param resultCode
	 * @param type 是否重打印
	 * @return
	 */
	public void printNotify(String orderNo, String tradeMoney, String resultCode, boolean type){
		// Converts the terminal print code into the notification code. Reprints (type true) and
		// first prints use separate tables. Example: "02" gives "0102" for a reprint and "0002"
		// for a first print. Any code outside the table returns without starting a thread.
		String printrep = "";
		if(type){
			if ("00".equals(resultCode)) {
				printrep = "0100";
			} else if ("01".equals(resultCode)) {
				printrep = "0110";
			} else if ("02".equals(resultCode)) {
				printrep = "0102";
			} else if ("03".equals(resultCode)) {
				printrep = "0103";
			} else{
				return;
			}
		}else{
			if ("00".equals(resultCode)||"10".equals(resultCode)) {
				printrep = "0000";
			} else if ("01".equals(resultCode)) {
				printrep = "0010";
			} else if ("02".equals(resultCode)) {
				printrep = "0002";
			} else if ("03".equals(resultCode)) {
				printrep = "0003";
			} else{
				return;
			}
		}
		Thread printNotifyThread = new Thread(new printNotifyThread(orderNo, tradeMoney, printrep));
		printNotifyThread.start();
	}
	
	/**
	 * Up to 3 attempts. A final failure stores the notification for PayNew to resend; a success
	 * clears the stored pending notification.
	 */
	private synchronized void executePrintNotify(String orderNo, String tradeMoney, String printrep){
		L.d(PayDataConnectionImpl.class,"打印确认请求启动");
		LogHelper.getInstance().addLog("打印确认请求启动");
		boolean result = false;
		for(int i=0; i<3; i++){
			result = serverConnection.printNotify(orderNo, tradeMoney, printrep);
			if(result){
				break;
			}
		}
		if(!result){
			CommonUtil.savePrintNotifyInfo(user, orderNo, tradeMoney, printrep);
		}else{
			CommonUtil.deletePrintNotifyInfo(user);
		}
		L.d(PayDataConnectionImpl.class,"打印确认请求结束");
		LogHelper.getInstance().addLog("打印确认请求结束");
	}
	
	/**
	 * 签购单重打印
	 * @param orderNo
	 * @param posNo
	 * @param ifDeal
	 * @return
	 */
	public POSPrintResult confirmPrint(String orderNo, String posNo, String ifDeal) {
		// Returns null when the order query fails or has no CUP merchant number; it returns a
		// response only after the terminal step is reached.
		OrderDataSupport response;
		LogHelper.getInstance().addLog("重打印启动");
		POSPrintResult resp = null;
		response = serverConnection.queryOrder(orderNo, posNo, ifDeal);
		if (response == null || !response.ok()) {
			error = serverConnection.getError();
			LogHelper.getInstance().addLog("重打印结束，失败："+error);
		} else if (response.getCUPData() == null || response.getCUPData().GetCUPMerchNo() == null) {
			error = "重打印数据获取有误";
			LogHelper.getInstance().addLog("重打印结束，失败："+error);
		} else {
			resp = new POSPrintResult();
			resp.setSuccess(false);
			// The terminal is connected and signed in only after the server data has been checked.
			if (!posConnection.isSign()) { // 没有签到
				if (!connectBluetoothPOS()) { // 连接蓝牙设备
					return resp;
				}
				sleep(500);
			}
			
			TradeData elralix = TradeData.parse(response.getPrintData());
			if (elralix == null) {
				error = "打印数据错误";
				LogHelper.getInstance().addLog("重打印结束，失败："+error);
				return resp;
			}
			//重打印
			PrintData info = new PrintData(elralix.GetNewPrintModel(), elralix.GetNewPrintFooter());
			resp = posConnection.POSConfirmPrint(info, response.getCUPData());
			error = resp.getResult();
			if (error == null){
				error = "打印成功.";
				LogHelper.getInstance().addLog("重打印结束，成功");
			}					
			
			//通知后台
			context = new PayContext();
			context.SetElralixData(elralix);
			context.SetMoney(elralix.GetTradeMoney());
			context.SetCurrency("156");
			printNotify(context.GetElralixData().GetOrderNo(),
					context.GetMoney(),
					resp.getResultCode(), true);
		}
		return resp;
	}
	
	// -----------------------------------------------------------------------
	protected void beep() {
		posConnection.beep();
	}
	
	/**
	 * Watchdog started by initDevice. After 4 s, if initialization has not finished, it marks
	 * initialization done and resets the POS connection.
	 */
	class TimeOutNotifyRunnable implements Runnable{

		@Override
		public void run() {
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			if(!isHasInitDevice()){
				if(posConnection!=null){
					setHasInitDevice(true);
					posConnection.reset();
				}
			}
		}
	}
	
	/**
	 * 未登录时先登录，再初始化机具
	 * @param bluetoothDevice 蓝牙设备类
	 * @param userName 用户名称
	 * @param password POS密码
	 * @param hkMerchNo 商户号
	 * @param bind 是否需要配对机器，true表示需要，false表示不需要
	 * @param Url 连接服务器地址，为null表示使用默认地址
	 * @return DeviceInfoResponse
	 */
	public DeviceInfoResponse getDeviceInfo(BluetoothDevice bluetoothDevice, String userName, String password, String hkMerchNo, boolean bind, String Url) {
		//登录
		if(!isLogin){
			// Logs in only when not already logged in. A failed login returns null with the reason
			// logged, and the device is left untouched.
			LoginClient resp = login(userName, password, hkMerchNo, bind, Url);
			if (resp == null || !resp.ok()) {
				String error_info; 
				if(resp == null){
					error_info = getError();
				}
				else{
					error_info = resp.getRetMessage();
				}
				L.d(DataConnectionImpl.class,error_info);
				return null;
			}
			else {
				if(Url != null){
					serverConnection.setServerUrl(Url);
				}
			}
		}
		return getDeviceInfo(bluetoothDevice);
	}

	/**
	 * 单独初始化机具信息，封装了posConnection.connect
	 * @param bluetoothDevice 蓝牙设备类
	 * @return DeviceInfoResponse
	 */
	public synchronized DeviceInfoResponse getDeviceInfo(BluetoothDevice bluetoothDevice) {
		// 初始化机具
		if (mBluetoothDevice != null && bluetoothDevice != null && mBluetoothDevice.getAddress().equals(bluetoothDevice.getAddress())) {
			// The connection is kept only when both devices are non-null and have the same
			// address. Any other case resets the POS connection before the new device is stored.
			L.d(PayDataConnectionImpl.class,"相同蓝牙设备");
		} else {
			L.d(PayDataConnectionImpl.class,"不同蓝牙设备，连接另一个设备");
			posConnection.reset();
		}
		mBluetoothDevice = bluetoothDevice;
		
		L.d(PayDataConnectionImpl.class,"连接并初始化机具启动");
		LogHelper.getInstance().addLog("连接并初始化机具启动");
		// Connects only if not already connected, then initializes only if the connection is up.
		// Otherwise the capabilities become null.
		if (!posConnection.isConnected()) {
			posConnection.connect(bluetoothDevice);
		}
		if(posConnection.isConnected()){
			mDeviceInfoResponse = initDevice();
		}
		else{
			mDeviceInfoResponse = null;
		}
		
		if (mDeviceInfoResponse != null) {
			L.d(PayDataConnectionImpl.class, mDeviceInfoResponse.canPrint()+";解释：是否支持打印\t支持为1，不支持置为0，未知为-1");
			L.d(PayDataConnectionImpl.class, mDeviceInfoResponse.supportIC()+";解释：是否支持IC卡\t支持为1，不支持置为0，未知为-1");
			L.d(PayDataConnectionImpl.class, mDeviceInfoResponse.supportNewIdentity()+";解释：是否支持多证件1132验证\t支持为1，不支持置为0，未知为-1");
		}
		
		if (mDeviceInfoResponse == null) {
			error = "初始化机具失败，请确定机具是否打开";
			L.d(PayDataConnectionImpl.class, "连接并初始化机具结束，失败："+error);
			LogHelper.getInstance().addLog("连接并初始化机具结束，失败："+error);
		} else if (mDeviceInfoResponse != null && mDeviceInfoResponse.getIoResult().getResult() != 0) {
			error = IOResultParser.parseResult(mDeviceInfoResponse.getIoResult());
			L.d(PayDataConnectionImpl.class, "连接并初始化机具结束，失败："+error);
			LogHelper.getInstance().addLog("连接并初始化机具结束，失败："+error);
		} else {
			L.d(PayDataConnectionImpl.class, "连接并初始化机具结束，成功");
			LogHelper.getInstance().addLog("连接并初始化机具结束，成功");
			
			// The server is given the terminal's version and terminal id, for use in later
			// requests.
			serverConnection.setPOSInfo("2001", mDeviceInfoResponse.getVersion(), mDeviceInfoResponse.getTerminalId());
		}
			
		return mDeviceInfoResponse;
	}
	
	private DeviceInfoResponse initDevice(){
		// The flag is cleared before the watchdog starts, so the watchdog can tell that
		// initialization is still running.
		setHasInitDevice(false);
		Thread notify_miss_pay = new Thread(new TimeOutNotifyRunnable());
		
		notify_miss_pay.start();
		
		DeviceInfoResponse res = null;
		// Two attempts with a 1 s pause after each failure. The last response is returned even if
		// it failed.
		for(int i=0; i<2; i++){
			res = posConnection.initDeviceInfo();
			if(res != null && res.getIoResult().getResult() == 0){
				break;
			}
			sleep(1000);
		}
		
		// Set on completion, so a watchdog that wakes later leaves the connection alone.
		setHasInitDevice(true);
		return res;
	}
	
	/**
	 * 是否连接
	 * @return
	 */
	public boolean isConnected() {
		// Reports not connected when there is no POS connection object.
		return posConnection != null ? posConnection.isConnected() : false;
	}
	
	private boolean isHasInitDevice() {
		synchronized(initDeviceObject){
			return hasInitDevice;
		}
	}
	
	private void setHasInitDevice(boolean hasInitDevice) {
		synchronized(initDeviceObject){
			this.hasInitDevice = hasInitDevice;
		}
	}
	
	/**
	 * 获取机具信息
	 * @return
	 */
	public DeviceInfoResponse getDeviceInfoResponse(){
		return mDeviceInfoResponse;
	}
	
	/**
	 * 登录
	 * @param userName
	 * @param password
	 * @param hkMechNo
	 * @param bind
	 * @param Url
	 * @return
	 */
	public LoginClient login(String userName, String password, String hkMechNo, boolean bind, String Url) {
		// 绑定 
		if(Url != null){
			// The URL and merchant number are applied before any request, so binding and login use
			// them.
			serverConnection.setServerUrl(Url);
		}
		serverConnection.setHKMerchNo(hkMechNo);
		BindClient bind_response = null;
		if(bind){
			// Binding runs only when requested. A missing or not-ok reply clears the login state
			// and returns null.
			bind_response = serverConnection.bindClient(userName, password, "0000000000000000");// 绑定结果 
			if (bind_response == null) {
				error = "网络不给力，请检查网络连接是否可用";
				cleanup();
				return null;
			} else if (!bind_response.ok()) {
				error = bind_response.getRetMessage();
				cleanup();
				return null;
			}
		}
		
		String TMK = null;
		// Without binding, the previously stored TMK is used (an empty string if none). A new bind
		// stores its TMK for later logins.
		if(bind_response == null){
			TMK = user.getString("TMK", "");
		}
		else{
			TMK = bind_response.getTMK();
			user.edit().putString("TMK", TMK).commit();
		}

		// 登录
		LoginClient login_response = serverConnection.loginClient(userName, password, TMK); // 登录 
		
		// 判断是否登录成功
		if (login_response == null) { // 没登录成功
			// A network failure and a server rejection both clear the login state. Only a success
			// records the user and stores the merchant number.
			error = "网络不给力，请检查网络连接是否可用";
			cleanup();
			login_response = null;
		} else if (!login_response.ok()) { // 没登录成功
			error = login_response.getRetMessage();
			cleanup();
		} else { // 登录成功
			isLogin = true; // 记录登录成功消息
			
			this.userName = userName;
			
			user.edit().putString("loginHKMerchNo", hkMechNo).commit();
		}
		return login_response;
	}
	
	/**
	 * 重置POS连接并清除登录状态
	 */
	public void reset() {
		// Drops the terminal connection and forces the next getDeviceInfo with credentials to log
		// in again.
		posConnection.reset();
		cleanup();
	}
	
	private void cleanup() {
		isLogin = false;
	}
	
	public String getError() {
		return error;
	}
	
	public boolean isLogin() {
		return isLogin;
	}
	
	public ServerConnection getServerConnection() {
		return serverConnection;
	}
	
	public PosConnection getPosConnection() {
		return posConnection;
	}
	
	public int canPrint() {
		// Returns -1 (unknown) when no device has been initialized.
		return mDeviceInfoResponse != null ? mDeviceInfoResponse.canPrint() : -1;
	}

	public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
		// Sets the device only if none is stored yet; an existing device is replaced only through
		// getDeviceInfo.
		if (mBluetoothDevice == null) {
			mBluetoothDevice = bluetoothDevice;
		}
	}
}
