package cn.com.fentatra.webpayplugin.ui.fragment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import app.btsettings.UserPrefs;
import cn.com.fentatra.webpayplugin.ui.MainActivity;
import cn.com.fentatra.webpaypluginapi.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubs.gateway.GatewayServer;
import stubs.pos.PosTerminal;

/** The host of the POS job tests: gateway and bonded POS stand-ins, MainActivity as the caller starts it. */
class PosJobHost {
	static final String MERCH = "100000000000001";
	final GatewayServer gateway;
	final PosTerminal pos;

	PosJobHost() throws Exception {
		gateway = new GatewayServer().start();
		gateway.useAsProxy();
		gateway.addMerchant(MERCH, "示例商户", "9;6;11;17;16");
		pos = PosTerminal.attach("00:11:22:33:44:55");
		new UserPrefs(RuntimeEnvironment.getApplication()).setDeviceName("POS")
				.setDeviceAddress("00:11:22:33:44:55").save();
	}

	MainActivity start(String payAuthority, String orderNo, String... more) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("HKMerchNo", MERCH).putExtra("HKMerchName", "示例商户").putExtra("UserName", "operator001")
				.putExtra("SERVER_URL", gateway.getUrl()).putExtra("PayAuthority", payAuthority)
				.putExtra("HKOrderNo", orderNo);
		for (int i = 0; i + 1 < more.length; i += 2) {
			intent.putExtra(more[i], more[i + 1]);
		}
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Runs the main looper and the services the app starts until the condition holds (max 30 s). */
	void await(Callable<Boolean> condition) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent service;
			while ((service = shadowOf(app).getNextStartedService()) != null) {
				runService(service);
			}
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out; POS requests " + pos.getRequests() + ", dialog " + dialogText());
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void runService(Intent intent) throws Exception {
		Intent explicit = new Intent(intent);
		if (explicit.getComponent() == null) {
			explicit.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0)
					.getComponentInfo().getComponentName());
		}
		Class cls = Class.forName(explicit.getComponent().getClassName());
		if (IntentService.class.isAssignableFrom(cls)) {
			Robolectric.buildIntentService(cls, explicit).create().handleIntent().destroy();
		} else {
			Robolectric.buildService(cls, explicit).create().startCommand(0, 1);
		}
	}

	static Fragment content(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
	}

	/** The message of the showing app dialog, or null. */
	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView tv = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.tv_content);
		return tv == null ? null : tv.getText().toString();
	}

	void stop() {
		pos.detach();
		gateway.stop();
	}
}
