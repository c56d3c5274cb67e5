/*
 * Checks two behaviours of PayDataConnectionImpl. A payment call with no order must not report
 * success. Constructing the connection must leave a 24-character client id in the "user_info"
 * preferences, and UserPrefs must read back the same id.
 */
package com.elralix.webpay.bluetooth.datalink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import app.btsettings.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayDataConnectionImplTest {

	@Test
	public void payWithoutOrderFails() {
		Context context = RuntimeEnvironment.getApplication();
		PayDataConnectionImpl connection = new PayDataConnectionImpl(context);
		assertFalse(connection.PayNew(null, "100", null).isSuccess());
	}

	@Test
	public void gatewayClientsShareOneClientId() {
		Context context = RuntimeEnvironment.getApplication();
		new PayDataConnectionImpl(context);
		// Only the constructor ran before this read, so the id must come from it; a missing key
		// gives the empty default and fails the length check.
		String serverClientId = context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("ClientID", "");
		assertEquals(24, serverClientId.length());
		assertEquals(serverClientId, new UserPrefs(context).getClientId());
	}
}
