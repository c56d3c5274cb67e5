/*
 * Adds a chip-card path to the Bluetooth POS payment connection. A card is read on the terminal,
 * the server builds the request data, the terminal packs and encrypts it, and the packed message
 * goes online; a good reply is printed, while a missing reply or a print code of "07" starts a
 * reversal. The methods share inherited state: context, card_number, error and the POS and server
 * connections, plus Cardtype kept here. The order matters: a setup method creates context, a card
 * read stores card_number and Cardtype, and only then can the build steps run. Where supportIC()
 * is not 1, the overridden steps hand off to the superclass.
 */
package com.elralix.webpay.bluetooth.datalink;

import android.content.Context;

import com.elralix.webpay.bluetooth.datalink.bean.POSAlertResult;
import com.elralix.webpay.bluetooth.datalink.bean.POSPrintResult;
import com.elralix.webpay.bluetooth.datalink.bean.PayContext;
import com.elralix.webpay.bluetooth.datalink.bean.PayInfo;
import com.elralix.webpay.bluetooth.datalink.bean.PayResult;
import com.elralix.webpay.bluetooth.datalink.bean.PayResultQuery;
import com.elralix.webpay.bluetooth.datalink.posterminal.parser.ResponseParser;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.CardAuthorization;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.CardAuthorizationICResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.CustomResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.IdentityResponse;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.POSBuildDataResponse;
import com.elralix.webpay.bluetooth.datalink.remote.bean.AlertData;
import com.elralix.webpay.bluetooth.datalink.remote.bean.AlertDataChongzheng;
import com.elralix.webpay.bluetooth.datalink.remote.bean.CashNotifyResult;
import com.elralix.webpay.bluetooth.datalink.remote.bean.PrintData;
import com.elralix.webpay.bluetooth.datalink.remote.parser.TradeData;
import com.elralix.webpay.bluetooth.datalink.util.L;
import com.elralix.webpay.bluetooth.datalink.util.LogHelper;
import com.elralix.webpay.bluetooth.datalink.util.PayType;

/**
 * Most outcomes come back in two places: the inherited error string, which holds the message for
 * the user, and the flags on the PayResult or PayResultQuery that is passed along the chain.
 */
public class DataICConnectionImpl extends DataConnectionImpl {

	/**
	 * Card type from the last successful IC card read in authorization2 or authorizationQuery. "1"
	 * selects the chip flow; any other value takes the magnetic stripe or fallback path, as the
	 * log text says. Most methods that test it call equals on it whenever supportIC() is 1, so
	 * such a read must have succeeded first. The installment read clears it.
	 */
	private String Cardtype;
	 public DataICConnectionImpl(Context context) 
	 {
		 super(context);
	 }
	 
	 /**
	  * Prepares a payment without reading the card. A null order returns a fresh result at once.
	  * Otherwise it connects to the POS if the terminal is not signed in, parses the order's print
	  * data and starts a new PayContext. The result is marked ready for authorization2 and success
	  * is left false.
	  */
	 private PayResult pay2(PayInfo pay_info,String money)
	    {
		 PayResult result = new PayResult();
			//过滤返回
			if(pay_info==null){
				error = "订单无效，不能刷卡";
				return result;
			}
			result.setSuccess(false);
			//连接pos机
			if (!posConnection.isSign()) {
				if (!connectBluetoothPOS()) {
					return result;
				}
				
				sleep(500);
			}
			
			//解析输入的数据打印机获取签名等数据
			TradeData elralix_data = TradeData.parse(pay_info.getPrintData());
			// Print data that cannot be parsed stops the payment before any context is created, so
			// a context left by an earlier transaction stays in place.
			if (elralix_data == null) {
				error = "打印数据错误" ;
				return result;
			}
			// Each payment replaces the shared context, so the later build and online calls read
			// this order's data and amount rather than an earlier one's.
			context = new PayContext();
			context.SetElralixData(elralix_data);
			context.SetMoney(money);
			context.SetCurrency("156");
			beep();

			//业务流程处理
			sleep(500);
			// These log lines only record the terminal's capability flags. The later branching in
			// this class tests them again and does not use these log lines.
			L.d(DataICConnectionImpl.class,
					supportIC()+";解释：是否支持IC卡	支持为1，不支持置为0，未知为-1");
			L.d(DataICConnectionImpl.class,
					supportNewIdentity()+";解释：是否支持多证件1132验证	支持为1，不支持置为0，未知为-1");
			result.setReadyAuthorization(true);
			//结果返回
			return result;
	    }
	 /**
	  * Terminals whose supportIC() is 0 or -1 use the superclass read. Otherwise the chip read
	  * runs with mode "01" and the amount. The result codes are checked in a fixed order: null
	  * means the link failed, "02" a failed read and "03" a timeout, and any other code that is
	  * not ok counts as a user cancel. So "02" and "03" get their own messages before the generic
	  * ok() test.
	  */
	 @Override
	 public PayResult authorization2(PayInfo pay_info,String money,PayResult result)
	    {
		 if(supportIC()!=1)
		    	result=super.authorization2(pay_info, money, result);
		    else
		    {
				
				//读取卡片信息
				LogHelper.getInstance().addLog("用户刷卡启动");
				CardAuthorizationICResponse ret = posConnection.cardAuthorizationIC("01", money);
				if (ret.GetResult() == null) {
					//连接出错返回null
					error = "机具连接失败，请重新进行配对或连接";
					LogHelper.getInstance().addLog("用户刷卡结束，失败：" + error);
				} else if ("02".equals(ret.GetResult())) {
					//刷卡失败
					error = "刷卡失败";
					LogHelper.getInstance().addLog("用户刷卡结束，失败：" + error);
				} else if ("03".equals(ret.GetResult())) {
					//刷卡超时
					error = "刷卡超时";
					LogHelper.getInstance().addLog("用户刷卡结束，失败：" + error);
				} else if (!ret.ok()) {
					//用户取消
					error = "用户取消输入";
					LogHelper.getInstance().addLog("用户刷卡结束，失败：" + error);
				} else {
					//保存卡号
					card_number = ret.getCard_number();
					LogHelper.getInstance().addLog("用户刷卡结束，成功");

					sleep(500);
					//保存订单号和金额
					result.setMoney(money);
					result.setOrderNum(pay_info.getOrderNo());
					result.setReadyVerify(true);
					// Cardtype is written only here on success. A failed read leaves the value
					// from the last successful read untouched.
					Cardtype=ret.getCardtype();
				}
		    }
			return result;
	    }
	 /**
	  * Older single-ID check used in the chip path. A null code or a response that is not ok sets
	  * error and returns the result as it came in. On success it continues into buildPOSData as a
	  * payment (not a reversal) with hasSubmit true.
	  */
	 protected PayResult identityIC(PayResult result)
	    {
		//记录日志
			sleep(500);
			LogHelper.getInstance().addLog("用户身份证验证");
			CustomResponse ret = posConnection.identity();
			//身份证验证
			if (ret.GetResult() == null) {
				//连接出错返回null
				error = "机具连接失败，请重新进行配对或连接";
				LogHelper.getInstance().addLog("用户身份证验证结束，失败：" + error);
				return result;
			} else if (!ret.ok()) {
				//取消或出错，停止交易
				error = "身份证验证失败";
				LogHelper.getInstance().addLog("用户身份证验证结束，失败：" + error);
				return result;
			}
			
				result = buildPOSData(result, false, true);
			
			return result;
	    }
	 /**
		 * 身份证验证
		 * @param result 原始结果对象
		 */
		@Override
		public PayResult identityFilter(PayResult result) {
			// An oldBig terminal always goes through identity2 first. Otherwise no identity step
			// runs: chip cards go straight to the three-argument buildPOSData2 with hasSubmit
			// false, and other cards use the superclass two-argument form.
			if ( oldBig) {
				return identity2(result);
			} else if(supportIC()==1&&Cardtype.equals("1")){
				
				return buildPOSData2(result, false,false);
			}
			else{
			return super.buildPOSData2(result, false);
			}
		}
		
		/**
		 * Chooses between two identity flows. When supportNewIdentity() is not 1, the older flow
		 * runs: chip cards take identityIC and others take the superclass. When it is 1, the
		 * terminal's identity2 runs, and on success chip cards build through buildPOSData2 while
		 * magnetic stripe or fallback cards build through buildPOSData3, both with hasSubmit true.
		 * The online methods call back into this method when the server asks for identity, so each
		 * such round adds another identity-build-submit pass.
		 */
		@Override
		protected PayResult identity2(PayResult result) {
			//验证身份证
			if(supportNewIdentity()!=1)
			{
				// The && stops before Cardtype is read when supportIC() is not 1. This test calls
				// equals on Cardtype, while the check further down uses "1".equals(Cardtype),
				// which also accepts a null Cardtype.
				if(supportIC()==1&&Cardtype.equals("1"))
				{
					L.d(DataICConnectionImpl.class,
							"1121+支持IC");
					//记录日志
					LogHelper.getInstance().addLog("1121+支持IC");
					result=identityIC(result);
				}
				else
				{
					L.d(DataICConnectionImpl.class,
							"1121+不支持IC/刷磁条卡或降级IC卡");
					
					//记录日志
					LogHelper.getInstance().addLog("1121+不支持IC/刷磁条卡或降级IC卡");
					result=super.identity2(result);
				}
				
			}
			else
			{
				sleep(500);
				LogHelper.getInstance().addLog("用户身份证验证");
				IdentityResponse ret = posConnection.identity2();
				//身份证验证
				if (ret.GetResult() == null) {
					//连接出错返回null
					error = "机具连接失败，请重新进行配对或连接";
					LogHelper.getInstance().addLog("用户身份证验证结束，失败：" + error);
				} else if (!ret.ok()) {
					//取消或出错，停止交易
					error = "身份证验证失败";
					LogHelper.getInstance().addLog("用户身份证验证结束，失败：" + error);
					// A failure first stores and logs the generic message. Codes "01" and "02"
					// then overwrite it with cancel or timeout, so those cases log two lines and
					// the caller sees the more specific text.
					if("01".equals(ret.GetResult()))
					{
						error="身份证验证取消";
						LogHelper.getInstance().addLog("用户身份证验证结束，失败：" + error);
					}
					else if("02".equals(ret.GetResult()))
					{
						error="身份证验证超时";
						LogHelper.getInstance().addLog("用户身份证验证结束，失败：" + error);
					}
				} else {
					if (supportIC() == 1&&"1".equals(Cardtype)) {
						L.d(DataICConnectionImpl.class,
								"1132+支持IC");
						//记录日志
						LogHelper.getInstance().addLog("1132+支持IC");
						result = buildPOSData2(result, false, true);
					} else {
						L.d(DataICConnectionImpl.class,
								"1132+不支持IC/刷磁条卡或降级IC卡");

						//记录日志
						LogHelper.getInstance().addLog("1132+不支持IC/刷磁条卡或降级IC卡");
						result = buildPOSData3(result, true);
					}
				}
			}
			return result;
		}
	 /**
		 * 构造IC卡加密数据并与pos交互
		 * @param result 原始结果对象
		 */
		protected PayResult buildPOSData(PayResult result,boolean isReverse, boolean hasSubmit) {
			//解析数据
			byte[] pos_build_data = serverConnection.getPOSBuildDataIC(context, hasSubmit, card_number, isReverse);
			// Chip build step used for both payment and reversal. The server encodes context,
			// card_number and the isReverse flag. The terminal packs that through buildPOSDataIC.
			// On success the packed message and its length go into context and control passes to
			// the reversal or the payment request. A null byte array is only logged here; it is
			// still sent to the terminal, and the terminal's reply decides the outcome.
			L.d(
			        DataICConnectionImpl.class,
			        "构造后的加密数据--->"
			                + ResponseParser
			                        .parse(pos_build_data));
			if (pos_build_data == null) {
				L.d(DataICConnectionImpl.class, "pos_build_data=null");
			} else {
				L.d(DataICConnectionImpl.class, "pos_build_data: " + pos_build_data.length);
			}

			//与pos交互
			sleep(500);
			
			//记录日志
			LogHelper.getInstance().addLog("全加密组包请求消息启动");
			POSBuildDataResponse ret = posConnection.buildPOSDataIC(pos_build_data,isReverse);
			//输出日志
			if(ret != null && ret.getIoResult().getResult() == 0 && ret.ok())
			{
				//记录日志
				LogHelper.getInstance().addLog("全加密组包请求消息结束，成功");
				//保存结果
				context.SetPOSData(ret.getMessage());
				context.SetPOSDataMessageLength(ret.getMessageLength());
				//联机在线支付请求
				if (isReverse) {
					//进行IC卡消费冲正
					result = onlineICChongzheng(result);
				} else {
					result = onlineICPay2(result, hasSubmit);
				}
			}
			else
			{
				if(ret != null)
				{
					L.d(DataICConnectionImpl.class, "IORESULT: " + ret.getIoResult().getResult());
					L.d(DataICConnectionImpl.class, "RESULT: " + ret.getIoResult());
				}
				error = "加密失败";
				//记录日志
				LogHelper.getInstance().addLog("全加密组包请求消息结束，失败：" + error);
			}
			return result;
		}
		protected PayResult buildPOSData2(PayResult result,boolean isReverse, boolean hasSubmit) {
			//解析数据
			byte[] pos_build_data = serverConnection.getPOSBuildDataIC2(context, hasSubmit, card_number);
			// Same flow as buildPOSData, except the server builds the data with
			// getPOSBuildDataIC2, which takes no reversal flag. isReverse only reaches the
			// terminal call and picks the online step. The identity flows and identityFilter call
			// it for chip cards.
			L.d(
			        DataICConnectionImpl.class,
			        "构造后的加密数据--->"
			                + ResponseParser
			                        .parse(pos_build_data));
			if (pos_build_data == null) {
				L.d(DataICConnectionImpl.class, "pos_build_data=null");
			} else {
				L.d(DataICConnectionImpl.class, "pos_build_data: " + pos_build_data.length);
			}

			//与pos交互
			sleep(500);
			
			//记录日志
			LogHelper.getInstance().addLog("全加密组包请求消息启动");
			POSBuildDataResponse ret = posConnection.buildPOSDataIC(pos_build_data,isReverse);
			//输出日志
			if(ret != null && ret.getIoResult().getResult() == 0 && ret.ok())
			{
				//记录日志
				LogHelper.getInstance().addLog("全加密组包请求消息结束，成功");
				//保存结果
				context.SetPOSData(ret.getMessage());
				context.SetPOSDataMessageLength(ret.getMessageLength());
				//联机在线支付请求
				if (isReverse) {
					//进行IC卡消费冲正
					result = onlineICChongzheng(result);
				} else {
					result = onlineICPay2(result, hasSubmit);
				}
			}
			else
			{
				if(ret != null)
				{
					L.d(DataICConnectionImpl.class, "IORESULT: " + ret.getIoResult().getResult());
					L.d(DataICConnectionImpl.class, "RESULT: " + ret.getIoResult());
				}
				error = "加密失败";
				//记录日志
				LogHelper.getInstance().addLog("全加密组包请求消息结束，失败：" + error);
			}
			return result;
		}
		protected PayResult buildPOSData3(PayResult result, boolean hasSubmit) {
			//解析数据
			byte[] pos_build_data = serverConnection.getPOSBuildData2(context, hasSubmit);
			// Non-chip version of the build step, used by the newer identity flow for magnetic
			// stripe or fallback cards. The server builds with getPOSBuildData2, the terminal
			// packs with the plain buildPOSData and the inherited onlinePay2 submits. There is no
			// reversal branch.
			L.d(
			        DataICConnectionImpl.class,
			        "构造后的加密数据--->"
			                + ResponseParser
			                        .parse(pos_build_data));
			if (pos_build_data == null) {
				L.d(DataICConnectionImpl.class, "pos_build_data=null");
			} else {
				L.d(DataICConnectionImpl.class, "pos_build_data: " + pos_build_data.length);
			}

			//与pos交互
			sleep(500);
			
			//记录日志
			LogHelper.getInstance().addLog("全加密组包请求消息启动");
			POSBuildDataResponse ret = posConnection.buildPOSData(pos_build_data);
			//输出日志
			if(ret != null && ret.getIoResult().getResult() == 0 && ret.ok())
			{
				//记录日志
				LogHelper.getInstance().addLog("全加密组包请求消息结束，成功");
				//保存结果
				context.SetPOSData(ret.getMessage());
				context.SetPOSDataMessageLength(ret.getMessageLength());
				
				//联机在线支付请求
					result = onlinePay2(result, hasSubmit);
				
			}
			else
			{
				if(ret != null)
				{
					L.d(DataICConnectionImpl.class, "IORESULT: " + ret.getIoResult().getResult());
					L.d(DataICConnectionImpl.class, "RESULT: " + ret.getIoResult());
				}
				error = "加密失败";
				//记录日志
				LogHelper.getInstance().addLog("全加密组包请求消息结束，失败：" + error);
			}
			return result;
		}
		/**
		 * 冲正流程，默认最多尝试3次
		 * @param result 原始结果对象
		 */
		
		private PayResult buildPOSDatamulti(PayResult result) {
			// Default reversal with three attempts. Both the failed online payment and print code
			// "07" in this class come through here.
			return buildPOSDatamulti(result, 3);
		}

		/**
		 * 冲正流程，最多尝试指定次数
		 * @param result 原始结果对象
		 */
		
		private PayResult buildPOSDatamulti(PayResult result, int times) {
			//记录日志
			LogHelper.getInstance().addLog("冲正流程" );
			
			//显示冲正
			if (versionSupport()) {
				// The terminal shows the reversal notice only when versionSupport() reports that
				// the terminal can display messages.
				posConnection.showInfo("05", "正在冲正");
			}
			
			// Each attempt reruns the whole chip build with isReverse true: server data, terminal
			// packing, then onlineICChongzheng and chongzheng, whose terminal answer sets success.
			// The loop stops at the first success. For example, fail, fail, succeed gives three
			// rounds, and three failures leave error holding the last failure's message. With
			// times at 0 nothing is sent.
			for (int i = 0; i < times; i++) {
				result = buildPOSData(result, true, false);
				if (result.isSuccess()) {
					break;
				}
			}
			
			//记录日志
			if (result.isSuccess()) {
				LogHelper.getInstance().addLog("冲正结束，成功" );
			} else {
				LogHelper.getInstance().addLog("冲正结束，失败：" + error);
			}
			
			
			// Success is forced to false even after a good reversal, because the payment itself
			// did not go through. On a good reversal, chongzheng has already stored the "payment
			// failed, reversal done" message in error.
			result.setSuccess(false);
			return result;
		}
		
		/**
		 * IC卡联机在线支付，当向服务器请求支付信息时触发消息
		 * @param result 原始结果对象
		 */
		protected PayResult onlineICPay2(PayResult result, boolean hasSubmit) {
			
			//记录日志
			LogHelper.getInstance().addLog("联机在线支付请求启动");
			
			// Sends the packed chip payment to the server. No reply sets the server error and
			// starts a reversal. A code ending "V1" on a terminal with the newer identity support
			// reruns identity2, which builds and submits again. Any other code not ending "000"
			// sets error and, if supported, shows it on the terminal. Every other case prints,
			// including a null return code.
			PrintData print_data = serverConnection.onlineICPay(context, hasSubmit);
			if (print_data == null) {
				error = serverConnection.getError();
				//记录日志
				LogHelper.getInstance().addLog("联机在线支付请求结束，失败：" + error);
				result = buildPOSDatamulti(result);
			} else if(print_data.GetRetCode()!=null && print_data.GetRetCode().endsWith("V1")&& supportNewIdentity()==1){
				result = identity2(result);
			}else if (print_data.GetRetCode() != null && !print_data.GetRetCode().endsWith("000")) {
				error = print_data.GetErrorMessage() == null ? serverConnection.getError(): print_data.GetErrorMessage();	//出错就返回失败
				//记录日志
				LogHelper.getInstance().addLog("联机在线支付请求结束，失败：" + error);
				
				//显示错误信息
				if (versionSupport()) {
					posConnection.showInfo("10", error);
				}
			} else {
				LogHelper.getInstance().addLog("联机在线支付请求结束，成功");
				
				result.setPrintData(print_data);
				result = printTicket(result);
			}
			return result;
		}
		
		/**
		 * IC卡联机在线冲正，
		 * @param result 原始结果对象
		 */
		protected PayResult onlineICChongzheng(PayResult result) {
			
			//记录日志
			LogHelper.getInstance().addLog("IC卡消费冲正联机在线支付请求启动");
			
			// Asks the server for reversal data built from context. A null reply sets error and
			// leaves the result unchanged, so buildPOSDatamulti counts the attempt as failed and
			// tries again.
			AlertDataChongzheng chongzheng = serverConnection.chongzhong(context);
			if (chongzheng != null) {
				//记录日志
				LogHelper.getInstance().addLog("IC卡消费冲正联机在线支付请求结束，成功");
				
				result = chongzheng(result, chongzheng);
			} else {
				error = serverConnection.getError();
				//记录日志
				LogHelper.getInstance().addLog("IC卡消费冲正联机在线支付请求结束，失败：" + error);
			}
			return result;
		}
		
		/**
		 * 业务冲正
		 * @param result
		 * @return
		 */
		protected PayResult chongzheng(PayResult result, AlertDataChongzheng chongzheng) {
			// The result's success comes straight from the terminal's reversal answer. The error
			// text always starts with the payment-failure prefix and the server's return code; the
			// terminal's result text is added only when the reversal fails.
			POSAlertResult alert_result = posConnection.chongzheng(chongzheng);
			//保存结果返回
			result.setSuccess(alert_result.getSuccess());
			if (!alert_result.getSuccess()) {
				error = "支付失败："+chongzheng.GetRetCode()+" "+alert_result.getResult()+" 冲正失败 ";
			} else {
				error = "支付失败："+chongzheng.GetRetCode()+" 冲正成功 ";
			}
			
			return result;
		}
		
		public PayResult printTicket(PayResult result) {
			//打印
			
			//记录日志
			LogHelper.getInstance().addLog("全加密请求打印启动");
			
			// Prints the ticket from the result's print data. Print code "07" turns into a
			// reversal and returns at once, so success is false. A failed print stores the
			// printer's text in error and leaves success as it came in. A successful print then
			// sends the order-status notice, sets success to true and reports the print outcome
			// back to the server.
			POSPrintResult result0 = posConnection.POSPrint(result.getPrintData(), 0);
			//打印返回07时进行冲正
			if ("07".equals(result0.getResultCode())) {
				result = buildPOSDatamulti(result);
				return result;
			}
			
			result.setNoPaper(result0.isNoPaper());
			result.setCanPrint(result0.isCanPrint());
			if (!result0.isSuccess()) {
				//出错直接返回
				error = result0.getResult();
			} else {
				//成功就提示
				if(result0.getResult() != null) {
					error = result0.getResult();
					posConnection.clearError();
					result.setHasTip(true);
				} else {
					result.setHasTip(false);
					error = "打印机缺纸，请安装打印纸后，按“确定”继续打印！";
				}
				
				//记录日志
				LogHelper.getInstance().addLog("全加密请求打印结束");
				
				//打印完成就发送订单
				//记录日志
				LogHelper.getInstance().addLog("订单状态报文请求启动");

				
				// The order-status notice runs only after a successful print, using status "00"
				// and the bank-card label.
				CashNotifyResult orderStatus = CashPayNotify(result.getOrderNum(), result.getMoney(), "00", "银行卡"); 
				if(orderStatus !=null && orderStatus.isSuccess()) {
					
					// A server message is merged into the tip: it replaces error when no tip is
					// pending, or is appended after a comma. The log line here says failed even
					// when the notice succeeded.
					if(orderStatus.getMessage() != null){
						//显示提示
						if (!result.isHasTip()) {
							result.setHasTip(true);
							error = orderStatus.getMessage();
						} else {
							//如果传过来的结果需要提示
							error += "  ," + orderStatus.getMessage();
						}
						//记录日志
						LogHelper.getInstance().addLog("订单状态报文请求结束，失败：" + error);
					} else {
						//显示提示
						error = "支付成功.";
						//记录日志
						LogHelper.getInstance().addLog("订单状态报文请求结束，成功");
					}
				} else {
					// A failed notice does not undo the payment. The result is flagged frozen,
					// keeps its order number and amount, and is still marked successful below.
					result.setFrozen(true);
					result.setOrderNum(result.getOrderNum());
					result.setMoney(result.getMoney());
					error = "订单通知失败: " + serverConnection.getError();
						
					//记录日志
					LogHelper.getInstance().addLog("订单状态报文请求结束，失败：" + error);
					
					//显示提示
					result.setHasTip(false);
				}
				//结果
				result.setSuccess(true);
				printNotify(result.getPrintData().GetPayContext(), result0.getResultCode(), false);
				
			}
			
			//不能打印时，获取订单数据以进行电子签名
			if (result.isSuccess() && !result.isCanPrint()) {
				// When the payment succeeded but the terminal cannot print, order data for an
				// electronic signature is fetched up to three times. The loop stops early on the
				// first non-null answer and then prompts for a signature. Three null answers leave
				// the result without order data and with no prompt.
				for (int i = 0; i < 3; i++) {
					result = getOrderDataSupport(result, result.getOrderNum(), serverConnection.getHKMerchNo(), "0");
					
					if (result.getOrderDataSupport() != null) {
						//显示支付完成
						if (versionSupport()) {
							posConnection.showInfo("10", "支付完成，请进行电子签名…");
						}
						break;
					}
				}
				
			}
			return result;
		}
		public PayResultQuery queryBalance() {
			// Sets up a balance query. Instead of parsing print data, it fills TradeData with
			// fixed order number, note and MAC fields and uses a twelve-digit zero amount. The
			// fields are set before the connection check, but context is only created after the
			// terminal is connected.
			PayResultQuery result = new PayResultQuery();
			result.setSuccess(false);
			
			TradeData elralix_data = new TradeData();
			elralix_data.SetOrderNo("00000000000000000000");
			elralix_data.SetNote("balance");
			elralix_data.SetElralixMac("00000000");
			
			//签名
			if (!posConnection.isSign()) {
				if (!connectBluetoothPOS()) {
					return result;
				}
				sleep(500);
			}
			context = new PayContext();
			context.SetElralixData(elralix_data);

			context.SetMoney("000000000000");
			context.SetCurrency("156");
			
			beep();
			sleep(500);
			
			result.setReadyAuthorization(true);
			
			return result;
		}
		@Override
		public PayResultQuery authorizationQuery(PayResultQuery result) {
			// Balance version of the chip card read. It uses mode "07" with a zero amount and the
			// same order of result-code checks as authorization2, and has its own cancel message.
			// It stores only card_number and Cardtype; no amount or order number is set.
			if(supportIC()!=1)
		    	result=super.authorizationQuery(result);
		    else
		    {
			
			//业务流程处理
			CardAuthorizationICResponse ret = posConnection.cardAuthorizationIC("07", "000000000000");
			if (ret.GetResult() == null) {
				//连接出错返回null
				error = "机具连接失败，请重新进行配对或连接";
				LogHelper.getInstance().addLog("用户刷卡结束，失败：" + error);
			} else if ("02".equals(ret.GetResult())) {
				//刷卡失败
				error = "刷卡失败";
				LogHelper.getInstance().addLog("用户刷卡结束，失败：" + error);
			} else if ("03".equals(ret.GetResult())) {
				//刷卡超时
				error = "刷卡超时";
				LogHelper.getInstance().addLog("用户刷卡结束，失败：" + error);
			}  else if (!ret.ok()) {
				error = "您已取消余额查询";
				LogHelper.getInstance().addLog("用户刷卡结束，失败：" + error);
			} else {
				//保存卡号
				card_number = ret.getCard_number();
				

			    Cardtype=ret.getCardtype();
			    
				
				sleep(500);
				result.setReadyVerify(true);
			}
		    }
			return result;
		}
		@Override
		public PayResultQuery buildPOSDataQuery(PayResultQuery result) {
			// Only a chip card from the last read takes the IC balance path. Every other case goes
			// to the superclass. The IC path asks the server for balance data for card_number, has
			// the terminal pack it as a non-reversal and sends the query. A server answer is shown
			// through alertTicket; a missing answer or a failed pack only sets error.
			if(supportIC()==1&&Cardtype.equals("1"))
		    {
			//解析数据
			
				byte[] pos_build_data = serverConnection.GetPOSBalanceBuildData(context, card_number, true);
			
			L.d(DataICConnectionImpl.class, "构造后的加密数据--->" +  ResponseParser.parse(pos_build_data));
			
			if (pos_build_data == null) {
				L.d(DataICConnectionImpl.class, "pos_build_data=null");
			} else {
				L.d(DataICConnectionImpl.class, "pos_build_data: " + pos_build_data.length);
			}

			//与pos交互
			sleep(500);
			// isReverse false makes this a normal packed request, not a reversal.
			POSBuildDataResponse ret = posConnection.buildPOSDataIC(pos_build_data,false);
			
			//输出日志
			if(ret != null && ret.getIoResult().getResult() == 0 && ret.ok()) {
				//保存结果
				context.SetPOSData(ret.getMessage());
				context.SetPOSDataMessageLength(ret.getMessageLength());
				
				//联机交易
				AlertData print_data =  serverConnection.queryBalance(context, true);
				
				if (print_data == null) {
					error = serverConnection.getError();
					
				} else {
					//打印
					result = alertTicket(print_data, result);
				}
			} else {
				if(ret != null){
					L.d(DataICConnectionImpl.class, "IORESULT: " + ret.getIoResult().getResult());
					L.d(DataICConnectionImpl.class, "RESULT: " + ret.getIoResult());
				}
				
				error = "加密失败";
			}
			}
			else
				result=super.buildPOSDataQuery(result);
			return result;
		}


		public PayResult payPeriods(PayInfo pay_info, String money,
				String num_installment, String term_fee_limit,
				String term_fee_count, String term_fee_rate, String term_fee_payer) {
			// Installment version of pay2. After the same null-order check, connection step and
			// context setup, it goes straight on to the installment card read, and that read
			// builds and submits the payment itself. No readiness flag is returned for the caller
			// to act on.
			PayResult result = new PayResult();
			//过滤返回
			if(pay_info == null){
				error = "订单无效，不能刷卡";
				return result;
			}
			result.setSuccess(false);
			//连接pos机
			if (!posConnection.isSign()) {
				if (!connectBluetoothPOS()) {
					return result;
				}
				
				sleep(500);
			}

			//解析输入的数据打印机获取签名等数据
			TradeData elralix_data = TradeData.parse(pay_info.getPrintData());
			if (elralix_data == null) {
				error = "打印数据错误" ;
				return result;
			}
			context = new PayContext();
			context.SetElralixData(elralix_data);

			context.SetMoney(money);
			context.SetCurrency("156");

			result = authorization2(pay_info, money, result,num_installment, term_fee_limit, term_fee_count, term_fee_rate, term_fee_payer);

			return result;
		}
		

		protected PayResult authorization2(PayInfo pay_info,String money,PayResult result, 
				String num_installment,
				String term_fee_limit,
				String term_fee_count,
				String term_fee_rate,
				String term_fee_payer)
		    {
				
				//读取卡片信息
				LogHelper.getInstance().addLog("用户刷卡启动");
				// Installment reads choose the plain or IC card read from supportIC(), but the
				// data is always built with the non-IC buildPOSData. Cardtype is cleared here.
				Cardtype = null;
				CardAuthorization ret = null;
				// Only the read command depends on supportIC(). Every later step in the
				// installment chain uses the plain, non-chip build and packing calls.
				if(supportIC()!=1)
		    	ret=posConnection.cardAuthorization1("01", money);
		    else
		    	ret = posConnection.cardAuthorizationIC1("01", money);
				if (ret.GetResult() == null) {
					//连接出错返回null
					error = "机具连接失败，请重新进行配对或连接";
					LogHelper.getInstance().addLog("用户刷卡结束，失败：" + error);
				} else if ("02".equals(ret.GetResult())) {
					//刷卡失败
					error = "刷卡失败";
					LogHelper.getInstance().addLog("用户刷卡结束，失败：" + error);
				} else if ("03".equals(ret.GetResult())) {
					//刷卡超时
					error = "刷卡超时";
					LogHelper.getInstance().addLog("用户刷卡结束，失败：" + error);
				} else if (!ret.ok()) {
					//用户取消
					error = "用户取消输入";
					LogHelper.getInstance().addLog("用户刷卡结束，失败：" + error);
				} else {
					//保存卡号
					card_number = ret.getCard_number();
					LogHelper.getInstance().addLog("用户刷卡结束，成功");

					sleep(500);
					//保存订单号和金额
					result.setMoney(money);
					result.setOrderNum(pay_info.getOrderNo());
					result.setReadyVerify(true);
					// A successful read goes straight to the installment build with no identity
					// step. A server reply ending "V1" can still pull identity2 in later.
					result = buildPOSDataPeriods(result, num_installment, term_fee_limit, term_fee_count, term_fee_rate, term_fee_payer);
				}
			return result;
		    }

		//构造分期支付的加密数据
		protected PayResult buildPOSDataPeriods(PayResult result, 
				String num_installment,
				String term_fee_limit,
				String term_fee_count,
				String term_fee_rate,
				String term_fee_payer) {
			//解析数据
			byte[] pos_build_data = serverConnection.getPOSBuildDataPeriods(context, card_number,num_installment, term_fee_limit, term_fee_count, term_fee_rate, term_fee_payer);
			// The server builds the installment request from context, card_number and the five
			// installment terms. The terminal packs it with the plain buildPOSData, and on success
			// the packed message goes into context before onlinePayPeriods submits it.
			L.d(DataICConnectionImpl.class, "构造后的加密数据--->" +  ResponseParser.parse(pos_build_data));
			
			if (pos_build_data == null) {
				L.d(DataICConnectionImpl.class, "pos_build_data=null");
			} else {
				L.d(DataICConnectionImpl.class, "pos_build_data: " + pos_build_data.length);
			}

			//与pos交互
			sleep(500);
			
			//记录日志
			LogHelper.getInstance().addLog("全加密组包请求消息启动");
			POSBuildDataResponse ret = posConnection.buildPOSData(pos_build_data);
			//输出日志
			if(ret != null && ret.getIoResult().getResult() == 0 && ret.ok())
			{
				//记录日志
				LogHelper.getInstance().addLog("全加密组包请求消息结束，成功");
				//保存结果
				context.SetPOSData(ret.getMessage());
				context.SetPOSDataMessageLength(ret.getMessageLength());
				
				//联机在线支付请求
				result = onlinePayPeriods(result, num_installment, term_fee_payer);
			}
			else
			{
				if(ret != null)
				{
					L.d(DataICConnectionImpl.class, "IORESULT: " + ret.getIoResult().getResult());
					L.d(DataICConnectionImpl.class, "RESULT: " + ret.getIoResult());
				}
				error = "加密失败";
				//记录日志
				LogHelper.getInstance().addLog("全加密组包请求消息结束，失败：" + error);
			}
			return result;
		}

		//联机在线支付，当向服务器请求支付信息时触发消息
		protected PayResult onlinePayPeriods(PayResult result, 
				String num_installment,
				String term_fee_payer) {
			
			//记录日志
			LogHelper.getInstance().addLog("分期支付请求启动");
			
			// Submits the installment payment. With no reply it falls back to an installment
			// query. That query's returned result is not assigned here, so its effect reaches the
			// caller only through the same result object, for example the print data it sets. A
			// success stores the print data only; no ticket is printed and the success flag is not
			// changed here.
			PrintData print_data = serverConnection.onlinePeriods(context, PayType.PeriodsPay);
			if (print_data == null) {
				error = serverConnection.getError();
				
				//支付请求无返回时进行分期查询
				buildPOSDataQueryPeriods(result, num_installment, term_fee_payer);
			} else if (print_data.GetRetCode() != null && print_data.GetRetCode().endsWith("V1")&& supportNewIdentity()==1) {
				result = identity2(result);
			} else if (print_data.GetRetCode() != null && !print_data.GetRetCode().endsWith("000")) {
				error = print_data.GetErrorMessage() == null ?serverConnection.getError() : print_data.GetErrorMessage();	//出错就返回失败
				//记录日志
				LogHelper.getInstance().addLog("分期支付请求结束，失败：" + error);
				
				//显示错误信息
				if (versionSupport()) {
					posConnection.showInfo("10", error);
				}
			} else {
				//记录日志
				LogHelper.getInstance().addLog("分期支付请求结束，成功");
				
				result.setPrintData(print_data);
				
			}
			return result;
		}

		//分期查询加密信息
		public PayResult buildPOSDataQueryPeriods(PayResult result, 
				String num_installment,
				String term_fee_payer) {
			//解析数据
			byte[] pos_build_data = serverConnection.getPOSBuildDataQueryPeriods(context,card_number, term_fee_payer);
			// Builds and packs the installment query request. Only card_number and term_fee_payer
			// go to the server build; num_installment is passed on to onlineQueryPeriods
			// unchanged.
			L.d(DataICConnectionImpl.class, "构造后的加密数据--->" +  ResponseParser.parse(pos_build_data));
			
			if (pos_build_data == null) {
				L.d(DataICConnectionImpl.class, "pos_build_data=null");
			} else {
				L.d(DataICConnectionImpl.class, "pos_build_data: " + pos_build_data.length);
			}

			//与pos交互
			sleep(500);
			
			//记录日志
			LogHelper.getInstance().addLog("全加密组包请求消息启动");
			POSBuildDataResponse ret = posConnection.buildPOSData(pos_build_data);
			//输出日志
			if(ret != null && ret.getIoResult().getResult() == 0 && ret.ok())
			{
				//记录日志
				LogHelper.getInstance().addLog("全加密组包请求消息结束，成功");
				//保存结果
				context.SetPOSData(ret.getMessage());
				context.SetPOSDataMessageLength(ret.getMessageLength());
				
				//联机在线查询请求
				result = onlineQueryPeriods(result, num_installment, term_fee_payer);
			}
			else
			{
				if(ret != null)
				{
					L.d(DataICConnectionImpl.class, "IORESULT: " + ret.getIoResult().getResult());
					L.d(DataICConnectionImpl.class, "RESULT: " + ret.getIoResult());
				}
				error = "加密失败";
				//记录日志
				LogHelper.getInstance().addLog("全加密组包请求消息结束，失败：" + error);
			}
			return result;
		}

		//分期查询在线请求
		public PayResult onlineQueryPeriods(PayResult result, 
				String num_installment,
				String term_fee_payer) {
			//记录日志
			LogHelper.getInstance().addLog("分期查询请求启动");
			
			// Same decision order as onlinePayPeriods, with the query type. A missing reply only
			// sets error, and a reply ending "V1" with the newer identity support reruns
			// identity2.
			PrintData print_data = serverConnection.onlinePeriods(context, PayType.PeriodsQuery);
			if (print_data == null) {
				error = serverConnection.getError();
			
			} else if (print_data.GetRetCode() != null && 
							print_data.GetRetCode().endsWith("V1")&& supportNewIdentity()==1) {
				result = identity2(result);
			} else if (print_data.GetRetCode() != null && !print_data.GetRetCode().endsWith("000")) {
				error = print_data.GetErrorMessage() == null ?serverConnection.getError() : print_data.GetErrorMessage();	//出错就返回失败
				//记录日志
				LogHelper.getInstance().addLog("分期查询请求结束，失败：" + error);
				
				//显示错误信息
				if (versionSupport()) {
					posConnection.showInfo("10", error);
				}
			} else {
				//记录日志
				LogHelper.getInstance().addLog("分期查询请求结束，成功");
				
				result.setPrintData(print_data);
				
			}
			return result;
		}


		public PayResult buildPOSDataCancelPeriods(PayResult result, 
				String num_installment,
				String term_fee_payer) {
			//解析数据
			byte[] pos_build_data = serverConnection.getPOSBuildDataCancelPeriods(context,card_number);
			// Builds and packs an installment cancel request but sends nothing online. Both
			// branches return the result unchanged; only context, on success, or error, on
			// failure, is updated.
			L.d(DataICConnectionImpl.class, "构造后的加密数据--->" +  ResponseParser.parse(pos_build_data));
			
			if (pos_build_data == null) {
				L.d(DataICConnectionImpl.class, "pos_build_data=null");
			} else {
				L.d(DataICConnectionImpl.class, "pos_build_data: " + pos_build_data.length);
			}

			//与pos交互
			sleep(500);
			
			//记录日志
			LogHelper.getInstance().addLog("全加密组包请求消息启动");
			POSBuildDataResponse ret = posConnection.buildPOSData(pos_build_data);
			//输出日志
			if(ret != null && ret.getIoResult().getResult() == 0 && ret.ok())
			{
				//记录日志
				LogHelper.getInstance().addLog("全加密组包请求消息结束，成功");
				//保存结果
				context.SetPOSData(ret.getMessage());
				context.SetPOSDataMessageLength(ret.getMessageLength());
				
			}
			else
			{
				if(ret != null)
				{
					L.d(DataICConnectionImpl.class, "IORESULT: " + ret.getIoResult().getResult());
					L.d(DataICConnectionImpl.class, "RESULT: " + ret.getIoResult());
				}
				error = "加密失败";
				//记录日志
				LogHelper.getInstance().addLog("全加密组包请求消息结束，失败：" + error);
			}
			return result;
		}

		
		public PayResult onlineCancelPeriods() {
			return null;
		}

}
