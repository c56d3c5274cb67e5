/*
 * Holds an order result with a transaction number and a response message; the message getter falls
 * back to the inherited return message when none is set.
 */
package cn.com.fentatra.webpayplugin.bean;

/**
 * 银联在线支付下单结果(0011), 成功时 tn 为交易流水号
 */
public class UppayBean extends BaseRequest {

	private String tn;

	private String respMsg;

	public String getTn() {
		return tn;
	}

	public String getRespMsg() {
		return respMsg != null ? respMsg : getRetMessage();
	}

	@Override
	public String toString() {
		return "UppayBean [tn=" + tn + ", respMsg=" + respMsg + "]";
	}
}
