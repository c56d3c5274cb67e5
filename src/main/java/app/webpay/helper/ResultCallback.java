/*
 * Receives the outcome of an asynchronous gateway request as a numeric code plus a message.
 */
package app.webpay.helper;

public interface ResultCallback {
	public void onResult(int transCode, String transMsg);
}
