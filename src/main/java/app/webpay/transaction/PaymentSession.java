/*
 * Wraps a single payment-library object that runs card and electronic-card transactions over the
 * Bluetooth socket of the application's POS connection. The first getInstance call builds it from
 * an activity and URL, and it reads a stored URL from user preferences into info, which every
 * transaction sends. Later getInstance calls ignore their arguments. Each transaction stores the
 * library's result in pay_result. The card-in and electronic-card paths then fetch and log the
 * library's last error.
 */
package app.webpay.transaction;

import android.annotation.SuppressLint;
import android.app.Activity;

import app.btsettings.UserPrefs;
import cn.com.fentatra.webpayplugin.WebpayPluginApplication;

import com.fentatra.payment.PayError;
import com.fentatra.payment.PayResult2;
import com.fentatra.payment.pay;

import java.text.DecimalFormat;

public class PaymentSession {

	PayError pay_error;
	PayResult2 pay_result;
	pay payment_obj;
	/**
	 * Set from transactionData of the latest sale or card-in result; the electronic-card sale
	 * leaves it unchanged.
	 */
	String last_cardno;
	String info;
	private static PaymentSession instance = null;

	public static PaymentSession getInstance(Activity activity, String url) {

		// Only the first caller's activity and URL are used; later arguments are ignored.
		if (instance == null) {

			instance = new PaymentSession(activity, url);
		}

		return instance;
	}

	private PaymentSession(Activity activity, String url) {
		payment_obj = new pay(activity, url,"h_v1.1", "S_v1.1",
				"cn.com.fentatra.webpayplugin");
		UserPrefs userPrefs = new UserPrefs(activity);
		// The preference URL is what transactions send, not the url constructor argument.
		this.info = userPrefs.getUrl();
	}

	@Override
	public void finalize() {

		if (payment_obj != null)
			payment_obj.finalize();

	}

	// 获取并打印最近一次的错误信息
	public PayError getLastError() {

		if (payment_obj != null) {
			// Refreshes pay_error so getLastError callers and the logs see the library's newest
			// error.
			pay_error = payment_obj.GetPayError();

			System.out.println("errbck res:" + pay_error.errorCode);
			System.out.println("errbck server_code:" + pay_error.errorDetail);
			System.out.println("errbck unionpay_code:" + pay_error.errorType);
			System.out.println("errbck errmsg:" + pay_error.errorMessage);

			return pay_error;
		}

		return null;
	}

	/**
	 * @brief	借记卡消费
	 * 
	 * @param	_ori_amount 		消费金额
	 * @param	_inputPinMethon 	输入PIN方式
	 * @param	transno 			订单号
	 */
	public void doSale(String _ori_amount, String _inputPinMethon, String transno) {

		// With no library object the sale is skipped, and pay_result keeps its earlier value.
		if (payment_obj != null) {
			System.out.println("dosale call");

			pay_result = payment_obj
					.dowebpaysale(WebpayPluginApplication.posConnection.getPosConnection().getBluetoothSocket(),
							_ori_amount, _inputPinMethon, "00000000", info,
							transno);

			System.out.println("dosale res:" + pay_result.status);
			System.out.println("dosale b_code:"
					+ pay_result.transactionNo);
			last_cardno = pay_result.transactionData;

		}

	}

	/**
	 * @brief	借记卡插卡人工输入
	 * 
	 * @param	isEcard 	判断此卡是否为电子卡
	 * @param	bankcardtype 卡类型
	 * @param	ori_amount 	交易金额，长度不是12位时格式化为12位并前补0
	 * @param	transno 	交易序号
	 * @return	交易结果
	 **/
	@SuppressLint("NewApi")
	public PayResult2 doCardIn(boolean isEcard, int bankcardtype,
			String ori_amount, String transno) {

		System.out.println("ecardin call");

		String amout = ori_amount;
		// Pads the amount to 12 digits, e.g. "150" parses to 150.0 and formats as "000000000150";
		// a 12-character input is sent unchanged.
		if (ori_amount.length() != 12) {
			DecimalFormat df = new DecimalFormat("000000000000");
			String aa = df.format(Double.valueOf(ori_amount));
			amout = aa;
		}

		System.out.println(bankcardtype);

		pay_result = payment_obj
				.doCardIn(WebpayPluginApplication.posConnection.getPosConnection().getBluetoothSocket(),
						isEcard, bankcardtype, info, amout, transno);

		System.out.println("ecardin res:" + pay_result.status);
		System.out.println("ecardin b_code:"
				+ pay_result.transactionNo);
		last_cardno = pay_result.transactionData;

		// Called only for its logging; the returned error is discarded.
		getLastError();

		return pay_result;
	}

	/**
	 * @brief	电子卡交易
	 * 
	 * @param	ori_amount  	交易金额
	 * @param	ori_mcard   	电子卡卡号
	 * @param	infoStr 		电子卡数据
	 * @param	transno       	订单号
	 * @param	extraStr       	附加数据
	 * 
	 * @return	pay_result.status
	 **/
	public int doEcardSale(String ori_amount, String ori_mcard,
			String infoStr, String transno, String extraStr) {

		System.out.println("esale call");

		pay_result = payment_obj
				.doecardsale(WebpayPluginApplication.posConnection.getPosConnection().getBluetoothSocket(),
						ori_amount, ori_mcard, infoStr, "00000000", info,
						transno, extraStr);

		System.out.println("esale res:" + pay_result.status);
		System.out.println("esale b_code:"
				+ pay_result.transactionNo);

		getLastError();

		// Only the status reaches the caller; the full result stays in pay_result.
		return pay_result.status;
	}

	public void release() {
		System.out.println("erelease call");

		int ret = payment_obj.DeleteOhterVal();
		// The return code is only logged, and the session stays the shared instance afterwards.
		System.out.println("erelease res:" + ret);
	}
}
