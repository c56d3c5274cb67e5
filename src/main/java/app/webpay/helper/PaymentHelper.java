/*
 * Static entry points that look up the device's terminal id and send it, with a request code and
 * URL, through the shared payment gateway. The reply comes back either as a returned string or
 * through a callback.
 */
package app.webpay.helper;

import android.content.Context;

import app.webpay.gateway.PaymentGateway;
import app.webpay.terminal.TerminalInfoProvider;

public class PaymentHelper {

	public static String getTerminalId(Context context){
		return TerminalInfoProvider.getTerminalId(context);
	}
	
	
	public static String requestData(String reqCode, String reqUrl, Context appContext)
	{
		PaymentGateway payGate = PaymentGateway.getInstance(appContext);
		// The terminal id is looked up again on every call rather than cached.
		String terminalId = getTerminalId(appContext);
		
		return payGate.send(reqCode, reqUrl, terminalId);
	}
	
	public static void requestDataAsync(String reqCode, String reqUrl, Context appContext, ResultCallback callback)
	{
		PaymentGateway payGate = PaymentGateway.getInstance(appContext);
		String terminalId = getTerminalId(appContext);
		
		// Returns at once; the gateway delivers the outcome through the callback.
		payGate.sendAsync(reqCode, reqUrl, terminalId, callback);
		
	}
	
}
