/*
 * Covers the signed sale slip of a card-paid order, from the drawn slip to its upload. Each test
 * starts its own gateway, used as the HTTP proxy, and registers a merchant and a card-paid 25.00
 * order. It marks that order in UserPrefs as the pending slip and opens the pay entry, then
 * waitFor yields the SaleFragment. sign opens the signature pad, draws one stroke and confirms it,
 * and texts gathers the slip lines. The tests check the uploaded JPEG and success page, the file
 * saved on fresh storage, the refusals before signing, and what stays pending when the proxy port
 * refuses connections.
 */
package cn.com.fentatra.webpayplugin.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.btsettings.UserPrefs;
import cn.com.fentatra.webpayplugin.ui.JobHost;
import cn.com.fentatra.webpayplugin.ui.MainActivity;
import cn.com.fentatra.webpaypluginapi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import stubs.gateway.GatewayServer;

/**
 * J12: the sale slip of a card-paid order (reached through J11) is drawn from its print data; the
 * signature pad's drawing is taken, and the upload saves the slip JPEG, posts it to the upload
 * servlet and, on its "0", shows success and forgets the pending slip.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaleSlipJobTest {
	private static final String MERCHANT = "000000000000001";
	private GatewayServer gateway;
	private String orderNo;
	private MainActivity activity;

	@Before
	public void startOnSlip() throws Exception {
		gateway = new GatewayServer().start();
		gateway.useAsProxy();
		gateway.addMerchant(MERCHANT, "测试商户", "9;6");
		orderNo = gateway.createOrder(MERCHANT, 2500, "商品");
		gateway.cardPaid(orderNo, "6222020200112233445", "12345678");
		// The pending mark set before launch is what the success path must clear and the failure
		// path must keep.
		new UserPrefs(RuntimeEnvironment.getApplication()).setOrdernoFail(orderNo).save();
		activity = JobHost.payEntry(gateway.getUrl(), MERCHANT, "测试商户", orderNo, "1|2").get();
	}

	@After
	public void stopGateway() {
		gateway.stop();
	}

	@Test
	public void signedSlipIsUploaded() throws Exception {
		View slip = waitFor(SaleFragment.class).getView();
		String lines = texts(slip.findViewById(R.id.fl_print1)) + texts(slip.findViewById(R.id.fl_print2));
		// The 19-digit card number keeps its first six and last four digits, with nine asterisks
		// between them.
		assertTrue(lines, lines.contains("卡号:622202*********3445"));
		assertTrue(lines, lines.contains("终端编号:12345678"));
		assertTrue(lines, lines.contains("金额:RMB 25.00"));
		sign(slip);
		Bitmap sign = ((BitmapDrawable) ((ImageView) slip.findViewById(R.id.iv_sign)).getDrawable()).getBitmap();
		// The stroke runs from (60,80) to (200,160), so its midpoint (130,120) must be black in
		// the pad's bitmap.
		assertEquals(Color.BLACK, sign.getPixel(130, 120));

		slip.findViewById(R.id.btn_upload).performClick();
		View success = waitFor(SuccessFragment.class).getView();
		assertEquals(orderNo, ((TextView) success.findViewById(R.id.text_order)).getText().toString());
		byte[] jpeg = gateway.getUploads().get(orderNo + ".jpg");
		// A JPEG starts with the bytes 0xFF 0xD8; the mask turns Java's signed bytes into 0–255
		// before comparing.
		assertTrue(jpeg != null && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
		assertEquals("", new UserPrefs(activity).getOrdernoFail());
	}

	@Test
	public void slipIsSavedWhereTheCameraFolderIsMissing() throws Exception {
		// A fresh temporary directory has no DCIM/Camera folder, so the upload has to create it
		// before the slip file can exist there.
		File storage = Files.createTempDirectory("storage").toFile();
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		View slip = waitFor(SaleFragment.class).getView();
		sign(slip);
		slip.findViewById(R.id.btn_upload).performClick();
		waitFor(SuccessFragment.class);
		assertTrue(new File(storage, "DCIM/Camera/" + orderNo + ".jpg").exists());
		assertTrue(gateway.getUploads().containsKey(orderNo + ".jpg"));
	}

	@Test
	public void slipMustBeSignedAndSent() throws Exception {
		View slip = waitFor(SaleFragment.class).getView();
		slip.findViewById(R.id.btn_upload).performClick();
		assertEquals("请先签名再上传", ShadowToast.getTextOfLatestToast());
		// The back key is sent as a down then up pair; the activity must stay open and show a
		// toast while the slip is unsent.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("必须提交签购单才能做下一步工作", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertTrue(gateway.getUploads().isEmpty());
	}

	@Test
	public void failedUploadKeepsSlipPending() throws Exception {
		View slip = waitFor(SaleFragment.class).getView();
		sign(slip);
		// Binds a free local port and then closes it, so nothing listens there and proxied HTTP
		// calls get a refused connection.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		slip.findViewById(R.id.btn_upload).performClick();
		// Waits until the image-save toast has been replaced by the upload's own report.
		JobHost.settle(1000, 10, () -> !ShadowToast.getTextOfLatestToast().startsWith("图片保存"));
		assertEquals("服务器无响应,上传图片失败!", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof SaleFragment);
		assertEquals(orderNo, new UserPrefs(activity).getOrdernoFail());
	}

	private static void sign(View slip) {
		slip.findViewById(R.id.iv_sign).performClick();
		Dialog pad = ShadowDialog.getLatestDialog();
		View board = ((ViewGroup) pad.findViewById(R.id.tablet_view)).getChildAt(0);
		// One down, move and up sequence draws a single straight stroke.
		stroke(board, MotionEvent.ACTION_DOWN, 60, 80);
		stroke(board, MotionEvent.ACTION_MOVE, 200, 160);
		stroke(board, MotionEvent.ACTION_UP, 200, 160);
		pad.findViewById(R.id.tablet_ok).performClick();
		assertFalse(pad.isShowing());
	}

	private static void stroke(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	private static String texts(View v) {
		ViewGroup g = (ViewGroup) v;
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < g.getChildCount(); i++) {
			// Each child of the slip containers is cast to TextView, so a non-text child fails the
			// cast; each line ends in a newline.
			b.append(((TextView) g.getChildAt(i)).getText()).append('\n');
		}
		return b.toString();
	}

	private Fragment waitFor(Class<?> type) throws Exception {
		// Every wait in this class goes through the same activity with the same limit of 2000
		// passed to PosJobHost.
		return PosJobHost.waitFor(activity, type, 2000);
	}
}
