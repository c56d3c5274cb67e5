/*
 * Exercises the WeChat pay choice in its two modes against a per-test gateway with one merchant
 * and a 12.34 order. startPay opens the pay entry, picks WeChat and the given mode button, and
 * presses pay. In QR mode the test first signs the agreement through the dialog and lets the
 * countdown expire into an unpaid query. It then marks the order paid and searches. In scan mode
 * the scanner started for request 13 is either driven with a camera frame or answered directly
 * with a result Intent. The declined path walks the paid-question, cancel and closing alerts until
 * MainActivity finishes with a cancel result.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import static cn.com.fentatra.webpayplugin.ui.fragment.PosJobHost.text;
import static cn.com.fentatra.webpayplugin.ui.fragment.PosJobHost.waitFor;
import static cn.com.fentatra.webpayplugin.ui.fragment.PosJobHost.waitForAlert;
import static cn.com.fentatra.webpayplugin.ui.fragment.PosJobHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import cn.com.fentatra.webpayplugin.ui.JobHost;
import cn.com.fentatra.webpayplugin.ui.MainActivity;
import cn.com.fentatra.webpaypluginapi.R;

import com.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.camera.CameraStandIn;
import stubs.gateway.GatewayServer;

/**
 * J5: WeChat button → agreement 8014 (signing 8013) → QR mode (wxCode, countdown, wxSearch) or scan
 * mode (CaptureActivity, request 13 → wxPay), with the "paid?" query and cancel chain.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatPayJobTest {
	private static final String MERCHANT = "000000000000005";
	private GatewayServer gateway;
	private String orderNo;

	@Before
	public void startGateway() throws Exception {
		gateway = new GatewayServer().start();
		gateway.addMerchant(MERCHANT, "测试商户", "9;16");
		orderNo = gateway.createOrder(MERCHANT, 1234, "商品");
	}

	@After
	public void stopGateway() {
		gateway.stop();
	}

	@Test
	public void unsignedMerchantSignsThenQrCodeCountsDownAndIsPaid() throws Exception {
		// A countdown of 2 stored under wxTime in the user_info preferences keeps the QR wait
		// short, and the screen shows it as "2".
		RuntimeEnvironment.getApplication().getSharedPreferences("user_info", 0).edit().putInt("wxTime", 2).commit();
		final MainActivity activity = startPay(R.id.rb_shouyin);
		// The lambda yields null until the latest dialog exists; after that it yields the agree
		// box, which is clicked once returned.
		waitUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d == null ? null : (View) d.findViewById(R.id.rb_agree);
		}).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_agree).performClick();
		View code = waitFor(activity, WexinCodeFragment.class).getView();
		assertEquals("签约成功", ShadowToast.getTextOfLatestToast());
		assertNotNull(((ImageView) code.findViewById(R.id.iv_wx_code)).getDrawable());
		assertEquals("2", text(code, R.id.code_time));

		// the countdown runs out and queries by itself: not paid yet
		waitUntil(() -> "NOTPAY 未支付".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
		// customerPays must succeed before the manual search so that the search finds the order
		// paid.
		assertTrue(gateway.customerPays(orderNo));
		code.findViewById(com.elralix.webpay.bluetooth.R.id.btn_search).performClick();
		View success = waitFor(activity, SuccessFragment.class).getView();
		assertEquals(orderNo, text(success, R.id.text_order));
		assertEquals("12.34", text(success, R.id.text_amount));
		assertEquals("4", gateway.getOrderStatus(orderNo));
	}

	@Test
	public void scannedCustomerCodePays() throws Exception {
		// The agreement is set up front, so this flow goes from the pay press to the scanner.
		gateway.setAgreement(MERCHANT, "4", "1");
		MainActivity activity = startPay(R.id.rb_shuaka);
		ShadowActivity.IntentForResult scan = waitForScan(activity);
		final CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		// Shows the capture surfaces, then feeds a frame carrying the code to the camera object
		// read by reflection from the camera manager's camera field.
		CameraStandIn.showSurfaces(capture.getWindow().getDecorView());
		CameraStandIn.deliverFrame((Camera) ReflectionHelpers.getField(capture.getCameraManager(), "camera"), "134567890123456789");
		waitUntil(() -> capture.isFinishing() ? true : null);
		// The scanner's own result code and Intent are forwarded to MainActivity, as on a real
		// return from the scanner.
		shadowOf(activity).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		View success = waitFor(activity, SuccessFragment.class).getView();
		assertEquals(View.GONE, success.findViewById(R.id.btn_message).getVisibility());
		assertEquals("4", gateway.getOrderStatus(orderNo));
	}

	@Test
	public void declinedScanAsksPaidThenCancelReturnsCancel() throws Exception {
		gateway.setAgreement(MERCHANT, "4", "1");
		MainActivity activity = startPay(R.id.rb_shuaka);
		ShadowActivity.IntentForResult scan = waitForScan(activity);
		// The scanner is skipped: a result Intent with the result extra is delivered straight to
		// MainActivity.
		shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "990000000000000000"));
		waitForAlert("请确定用户是否支付完成?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// wxSearch: still not paid, so the same question comes again
		waitForAlert("请确定用户是否支付完成?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Cancelling asks for confirmation first and then shows a closing notice, each confirmed
		// with the positive button.
		waitForAlert("是否取消支付").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForAlert("您如果对订单有疑惑，请联系服务热线400-000-0000。").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("cancel", shadowOf(activity).getResultIntent().getStringExtra("pay_result"));
		assertEquals("0", gateway.getOrderStatus(orderNo));
	}

	private MainActivity startPay(int mode) throws Exception {
		MainActivity activity = JobHost.payEntry(gateway.getUrl(), MERCHANT, "测试商户", orderNo, "1|200").get();
		waitFor(activity, OrderInformationFragment.class);
		activity.findViewById(R.id.radio_wxpay).performClick();
		activity.findViewById(mode).performClick();
		activity.findViewById(R.id.btn_pay).performClick();
		return activity;
	}

	/** The scanner started for request 13. */
	private static ShadowActivity.IntentForResult waitForScan(final MainActivity activity) throws Exception {
		ShadowActivity.IntentForResult scan = PosJobHost.waitForStarted(activity, CaptureActivity.class);
		// The pay flow must start the scanner with request code 13; any other code fails the test.
		assertEquals(13, scan.requestCode);
		return scan;
	}
}
