/*
 * Posts a request string to a given URL through HttpUtil. The post runs either on the calling
 * thread or on a new background thread that passes the reply to a callback.
 */
package app.webpay.gateway;

import android.content.Context;

import app.webpay.helper.ResultCallback;

import http.HttpUtil;

/**
 * 向网关发送请求报文(GBK), 返回响应报文, 失败时为null
 */
public class PaymentGateway {
	private static PaymentGateway instance;

	private PaymentGateway() {
	}

	public static synchronized PaymentGateway getInstance(Context context) {
		if (instance == null) {
			instance = new PaymentGateway();
		}
		return instance;
	}

	public String send(String reqCode, String reqUrl, String terminalId) {
		return HttpUtil.postString(reqUrl, reqCode);
	}

	public void sendAsync(final String reqCode, final String reqUrl, final String terminalId, final ResultCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = send(reqCode, reqUrl, terminalId);
				// The callback runs on the worker thread: code -1 with a null reply when nothing
				// came back, otherwise code 0 with the reply.
				callback.onResult(result == null ? -1 : 0, result);
			}
		}).start();
	}
}
