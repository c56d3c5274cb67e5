/*
 * Drives WXPayEntryActivity with a launch intent shaped like a WeChat SDK response and checks how
 * the screen handles it. For a pay-type response it shows an alert whose message is built from the
 * error string and code in the intent, and pressing the positive button finishes the activity. A
 * response of any other command type produces no dialog.
 */
package cn.com.fentatra.webpayplugin.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J20: WeChat's pay response (SDK stand-in) → result dialog; OK finishes. */
@RunWith(RobolectricTestRunner.class)
public class WeChatPayCallbackJobTest {

	/**
	 * Every response carries error code -2 and the same error string, so the two tests differ only
	 * in the command type.
	 */
	private static Intent response(int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class);
		intent.putExtra(WXAPIFactory.EXTRA_COMMAND_TYPE, type);
		intent.putExtra(WXAPIFactory.EXTRA_ERR_CODE, -2);
		intent.putExtra(WXAPIFactory.EXTRA_ERR_STR, "用户取消");
		return intent;
	}

	@Test
	public void payResponseShowsResultAndOkFinishes() {
		WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class,
				response(ConstantsAPI.COMMAND_PAY_BY_WX)).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("支付提示", shadowOf(dialog).getTitle().toString());
		// The message joins the intent's error string and code: "用户取消" and -2 give exactly this
		// text.
		assertEquals("支付结果:用户取消;支付返回码:-2", shadowOf(dialog).getMessage().toString());
		assertFalse(activity.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The main looper is idled before isFinishing is checked, so any work posted by the click
		// runs first.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void otherResponseTypeShowsNoDialog() {
		// COMMAND_PAY_BY_WX is 5, so type 1 takes the non-pay path.
		Robolectric.buildActivity(WXPayEntryActivity.class, response(1)).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
