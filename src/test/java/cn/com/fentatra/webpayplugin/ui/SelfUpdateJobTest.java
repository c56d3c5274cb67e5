/*
 * Puts version "2.0" with a 5000-byte package on the gateway and drives SplashActivity (type 0)
 * until it opens UpdateVesrion with its update offer. Confirming downloads the package to external
 * storage with progress reaching 100, then offers install and starts an ACTION_VIEW for the file.
 * When that returns cancelled, APIActivity starts. Choosing later finishes the screen and opens
 * APIActivity with OrderInformationAPIFragment showing 5.00. An empty package or a stopped gateway
 * leads to the error dialog, whose confirm finishes the screen without starting anything.
 */
package cn.com.fentatra.webpayplugin.ui;

import static cn.com.fentatra.webpayplugin.ui.JobHost.MERCH;
import static cn.com.fentatra.webpayplugin.ui.JobHost.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import cn.com.fentatra.webpayplugin.ui.fragment.OrderInformationAPIFragment;
import cn.com.fentatra.webpaypluginapi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import stubs.gateway.GatewayServer;

/** J15: a 9001 reply naming a newer version → UpdateVesrion downloads and offers install, or opens the pay screen. */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateJobTest {
	/**
	 * Shared across tests. Only the first and last bytes are set, which is enough for the
	 * byte-for-byte file comparison to catch a short or shifted download.
	 */
	private static final byte[] APK = new byte[5000];
	private GatewayServer gateway;

	@Before
	public void setUp() throws Exception {
		gateway = JobHost.gateway();
		gateway.addApiApp(MERCH, "CERT0001", "APP0000001", "24|00|21");
		APK[0] = 'P';
		APK[4999] = 'K';
		// setUpdate is called in every setUp, so a test that replaces the package
		// (emptyDownloadShowsError) does it after this.
		gateway.setUpdate("2.0", APK);
	}

	@After
	public void tearDown() {
		gateway.stop();
	}

	/** SplashActivity (type 0) until it starts the update screen; that screen, with its offer shown. */
	private UpdateVesrion startUpdate() throws Exception {
		// orderAmount=500 is the amount later shown as "5.00". The trailing "" and MERCH are one
		// extra, name then value.
		final SplashActivity splash = JobHost.startSplash(0, gateway.getUrl(),
				"a=1&b=2&c=3&d=4&e=5&f=6&g=7&h=8&orderAmount=500&outorder=OUT0002"
				+ "&callBackUrl=http://127.0.0.1/cb&cashier=operator001", JobHost.rsaKeys(), "", MERCH);
		final Intent[] started = new Intent[1];
		// The update screen is started plainly, not for result.
		settle(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertNotNull(started[0]);
		assertEquals(UpdateVesrion.class.getName(), started[0].getComponent().getClassName());
		UpdateVesrion update = Robolectric.buildActivity(UpdateVesrion.class, started[0]).setup().get();
		// The offer is the latest AlertDialog right after setup, before any click.
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检查到有新版本，确定是否更新！", shadowOf(offer).getMessage().toString());
		return update;
	}

	@Test
	public void downloadsApkAndOffersInstall() throws Exception {
		final UpdateVesrion update = startUpdate();
		// The positive button starts the download, and the idle lets the posted work begin.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The screen's progressDialog field is read directly. Being hidden marks the end of the
		// download.
		final ProgressDialog progress = update.progressDialog;
		settle(() -> !progress.isShowing());
		assertEquals(100, progress.getProgress());
		// The file must be WebpayPluginAPI.apk under external storage, with exactly the 5000 bytes
		// set up.
		assertArrayEquals(APK, Files.readAllBytes(new File(
				android.os.Environment.getExternalStorageDirectory(), "WebpayPluginAPI.apk").toPath()));
		AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否覆盖安装金掌柜API", shadowOf(install).getMessage().toString());
		install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Install is started for result, so the cancel result can be sent back below.
		Intent view = shadowOf(update).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/vnd.android.package-archive", view.getType());
		assertTrue(view.getData().getPath().endsWith("/WebpayPluginAPI.apk"));
		assertFalse(update.isFinishing());
		// Drains any plain start queued so far, so the check below sees only the one that follows
		// the cancelled install.
		shadowOf(update).getNextStartedActivity();
		// RESULT_CANCELED from the installer makes the screen go on to APIActivity.
		shadowOf(update).receiveResult(view, android.app.Activity.RESULT_CANCELED, null);
		assertEquals(APIActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterOpensApiPayScreen() throws Exception {
		UpdateVesrion update = startUpdate();
		// The negative button finishes the update screen and starts APIActivity instead.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(update.isFinishing());
		Intent next = shadowOf(update).getNextStartedActivity();
		assertEquals(APIActivity.class.getName(), next.getComponent().getClassName());
		APIActivity api = Robolectric.buildActivity(APIActivity.class, next).setup().get();
		settle(() -> api.getSupportFragmentManager().findFragmentById(R.id.fl_content) != null);
		Fragment f = api.getSupportFragmentManager().findFragmentById(R.id.fl_content);
		assertTrue(String.valueOf(f), f instanceof OrderInformationAPIFragment);
		// 500 from the info query is shown as "5.00".
		assertEquals("5.00", ((android.widget.TextView) api.findViewById(R.id.tv_amount)).getText().toString());
	}

	@Test
	public void emptyDownloadShowsError() throws Exception {
		// The zero-length package replaces the one from setUp before SplashActivity asks for it.
		gateway.setUpdate("2.0", new byte[0]);
		UpdateVesrion update = startUpdate();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The screen's alertDialog field stays null until an error is shown, so this waits for the
		// error.
		settle(() -> update.alertDialog != null);
		assertEquals("客户端更新错误", shadowOf(update.alertDialog).getTitle().toString());
	}

	@Test
	public void failedDownloadShowsErrorAndExits() throws Exception {
		UpdateVesrion update = startUpdate();
		// Stopped after the offer is shown but before confirm, so only the download can fail.
		gateway.stop();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		settle(() -> update.alertDialog != null);
		assertEquals("客户端更新错误", shadowOf(update.alertDialog).getTitle().toString());
		update.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(update.isFinishing());
		// The error path starts no further activity.
		assertEquals(null, shadowOf(update).getNextStartedActivity());
	}
}
