/*
 * Parses an alert reply like its parent, but accepts only message type "1166". It also widens
 * success: result "00" passes, and so does result "99" when the trailing message text is "012" or
 * "025".
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.response;

public class POSAlertChongzhengResponse extends POSAlertResponse {
	@Override
	protected boolean valid() {
		if ((this.GetResult() == null) || this.GetResult().length() != 2) {
			return false;
		}

		if ((this.message_type == null) || !this.message_type.equals("1166")) {
			return false;
		}

		return true;
	}

	@Override
	public boolean ok() {
		if (result == null) {
			return false;
		}
		if (result.compareToIgnoreCase("00") == 0) {
			return true;
		}
		// Result "99" passes only with one of these two message codes; a reply of six bytes or
		// fewer has a null message and fails.
		if (result.compareToIgnoreCase("99") == 0) {
			if (GetMessage() == null) {
				return false;
			}
			if ((GetMessage().compareToIgnoreCase("012") == 0)
					|| (GetMessage().compareToIgnoreCase("025") == 0)) {
				return true;
			}
		}
		return false;
	}

}
