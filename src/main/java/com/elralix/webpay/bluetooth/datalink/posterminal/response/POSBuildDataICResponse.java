/*
 * Reuses the parent's parse() unchanged and only changes the accepted message type to "1160",
 * reading the fields through the public getters.
 */
package com.elralix.webpay.bluetooth.datalink.posterminal.response;

public class POSBuildDataICResponse extends POSBuildDataResponse {
	@Override
	protected boolean valid() {
		if ((this.GetResult() == null) || this.GetResult().length() != 2) {
			return false;
		}

		if ((this.getMessage_type() == null)
				|| !this.getMessage_type().equals("1160")) {
			return false;
		}

		return true;
	}

}
