/*
 * Stand-in for the native payment library behind com.fentatra.payment.pay (libiconv,
 * libgnustl_shared, libcurl, libjsoncppr2, libtrctld, libpayment, libtmain; none is in the
 * project). A Robolectric shadow of pay: the static initializer loads no library, and each native
 * method gets plain Java behaviour. Register it with @Config(shadows = ShadowPay.class) or the
 * "shadows" line of robolectric.properties.
 */
package com.fentatra.payment;

import android.bluetooth.BluetoothSocket;

import cn.com.fentatra.webpayplugin.WebpayPluginApplication;

import com.elralix.webpay.bluetooth.datalink.posterminal.PosConnection;
import com.elralix.webpay.bluetooth.datalink.posterminal.response.CardAuthorizationResponse;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(pay.class)
public class ShadowPay {

	private PayInitParams initParams;
	private PayError lastError = error(0, "");

	/**
	 * Replaces the library loading; keeps the static field values the class declares.
	 */
	@Implementation
	protected static void __staticInitializer__() {
		ReflectionHelpers.setStaticField(pay.class, "DATABASE_FILE_NAME", "se.sqlite");
		ReflectionHelpers.setStaticField(pay.class, "DATABASE_DIR", "");
	}

	@Implementation
	protected int initwebpay(PayInitParams initParams, int i) {
		this.initParams = initParams;
		lastError = error(0, "");
		return 0;
	}

	@Implementation
	protected int releasewebpay() {
		initParams = null;
		return 0;
	}

	@Implementation
	protected PayError GetPayError() {
		return lastError;
	}

	@Implementation
	protected int DeleteOhterVal() {
		return 0;
	}

	/**
	 * Reads a card on the bound POS (magstripe request 1105, action "01" with the amount) over
	 * the connection that owns the given socket; the card number comes back in transactionData.
	 */
	@Implementation
	protected PayResult2 doCardIn(BluetoothSocket socket, boolean isEcard, int cardType, String serverInfo,
			String amount12, String transNo) {
		PosConnection pos = WebpayPluginApplication.posConnection == null ? null
				: WebpayPluginApplication.posConnection.getPosConnection();
		if (initParams == null) {
			return failure(-1, "not initialised");
		}
		if (socket == null || pos == null || pos.getBluetoothSocket() != socket || !socket.isConnected()) {
			return failure(-2, "POS not connected");
		}
		String amount;
		try {
			amount = String.valueOf(Long.parseLong(amount12.trim()));
		} catch (NumberFormatException e) {
			return failure(-3, "bad amount");
		}
		CardAuthorizationResponse reply = pos.cardAuthorization("01", amount);
		if (reply == null || !reply.ok()) {
			return failure(-4, "card read failed");
		}
		PayResult2 result = new PayResult2();
		result.status = 0;
		result.transactionNo = "0";
		result.transactionData = reply.getCard_number();
		lastError = error(0, "");
		return result;
	}

	@Implementation
	protected PayResult2 dowebpaysale(BluetoothSocket socket, String str, String str2, String str3, String str4,
			String str5) {
		return failure(-5, "not supported");
	}

	@Implementation
	protected PayResult2 doecardsale(BluetoothSocket socket, String str, String str2, String str3, String str4,
			String str5, String str6, String str7) {
		return failure(-5, "not supported");
	}

	@Implementation
	protected OrderResult CreateOrderClientCP(int i, String str, String str2, String str3, OrderCallback callObj) {
		OrderResult result = new OrderResult();
		result.code = -5;
		result.data = "";
		lastError = error(-5, "not supported");
		return result;
	}

	private PayResult2 failure(int code, String message) {
		lastError = error(code, message);
		PayResult2 result = new PayResult2();
		result.status = code;
		result.transactionNo = "";
		result.transactionData = "";
		return result;
	}

	private static PayError error(int code, String message) {
		PayError error = new PayError();
		error.errorCode = code;
		error.errorType = "";
		error.errorDetail = "";
		error.errorMessage = message;
		return error;
	}
}
