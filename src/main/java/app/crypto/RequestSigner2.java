/*
 * Builds a sample payment request string and turns a request into an encrypted, signed payload.
 * signParams hashes the request with MD5 and encrypts the padded hash with the private key to form
 * the sign value. It appends that value as &sign=, then pads the whole string and encrypts it with
 * the public key. Each encrypted result is Base64-encoded through FileCipherUtil.decryptToString
 * and mapped to the URL-safe alphabet.
 */
package app.crypto;

import com.elralix.webpay.bluetooth.datalink.util.MD5Util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RequestSigner2 {
	public static String buildDefaultRequest() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("version", "123456");
		map.put("", "123456789012345");
		map.put("orgcerid", "11111");
		map.put("organNo", "");
		map.put("cashier", "");
		map.put("organId", "");

		map.put("settleNo", "");
		map.put("transType", "21");
		map.put("orderAmount", "");
		map.put("currCode", "156");
		// outorder is the current time in milliseconds, so each call produces a new order number.
		map.put("outorder", "" + (new Date()).getTime());
		map.put("callBackUrl", "http://192.168.1.156:12580/cgi-bin/api");
		return joinParams(map);
	}

	public static String signParams(String request, String publicKeyPath, String privateKeyPath) {
		String result = MD5Util.md5(request);
		System.out.println("" + result);
		CashPayCallback cashPayCallback = new CashPayCallback();
		try {
			// A key-load failure is only printed; the encryption below still runs with whatever
			// getPrivateKey returns.
			cashPayCallback.loadPrivateKey(privateKeyPath);
			System.out.println("加载私钥成功");
		} catch (Exception e) {
			System.err.println(e.getMessage());
			System.err.println("");
		}
		String md5result = null;
		try {
			// Replacing + with -, / with _ and dropping = padding gives URL-safe Base64. If
			// encryption throws, md5result stays null and the request below carries sign=null.
			md5result = FileCipherUtil.decryptToString(
					cashPayCallback.encrypt(cashPayCallback.getPrivateKey(), BlockPadder.padToBlock(result))).replace("+", "-")
					.replace("/", "_").replace("=", "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println("" + md5result);

		CashPayCallback webPay = new CashPayCallback();
		try {
			webPay.loadPublicKey(publicKeyPath);
			System.out.println("加载公钥成功");
		} catch (Exception e) {
			System.err.println(e.getMessage());
			System.err.println("加载公钥失败");
		}
		String requestmd5 = request + "&sign=" + md5result;
		System.out.println(requestmd5);
		// 用公钥加密
		byte[] encryptedData = null;
		String postData = null;
		try {
			// The full request, signature included, is zero-padded to 128-byte blocks before
			// encryption. If this step throws, postData stays null and null is returned.
			encryptedData = BlockPadder.padToBlock(requestmd5);
			postData = FileCipherUtil.decryptToString(webPay.encrypt(webPay.getPublicKey(), encryptedData)).replace("+", "-")
					.replace("/", "_").replace("=", "");
			System.out.println(postData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return postData;
	}

	private static String joinParams(HashMap<String, String> map) {
		StringBuilder builder = new StringBuilder();
		// Pairs come out in HashMap iteration order, not insertion order, so the puts above do not
		// fix the order of the joined string.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			builder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
		}
		String paramString = builder.toString();
		if (paramString.endsWith("&")) {
			paramString = paramString.substring(0, paramString.length() - 1);
		}
		System.out.println("paramsToString-->" + paramString);
		return paramString;
	}
}
