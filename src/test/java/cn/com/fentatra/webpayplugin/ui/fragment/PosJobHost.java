package cn.com.fentatra.webpayplugin.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import app.btsettings.UserPrefs;
import cn.com.fentatra.webpayplugin.ui.JobHost;
import cn.com.fentatra.webpayplugin.ui.MainActivity;
import cn.com.fentatra.webpaypluginapi.R;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import stubs.gateway.GatewayServer;
import stubs.pos.PosTerminal;

/**
 * The host of the POS job tests (a rule: gateway and bonded POS stand-ins around each test, MainActivity
 * as the caller starts it), and the waits on the pay screen the fragment job tests share.
 */
class PosJobHost extends ExternalResource {
	static final String MERCH = JobHost.MERCH;
	GatewayServer gateway;
	PosTerminal pos;

	@Override
	protected void before() throws Exception {
		gateway = JobHost.gateway();
		pos = PosTerminal.attach("00:11:22:33:44:55");
		new UserPrefs(RuntimeEnvironment.getApplication()).setDeviceName("POS")
				.setDeviceAddress("00:11:22:33:44:55").save();
	}

	MainActivity start(String payAuthority, String orderNo, String... more) {
		return JobHost.payEntry(gateway.getUrl(), MERCH, "示例商户", orderNo, payAuthority, more).get();
	}

	/** Runs the main looper and the services the app starts until the condition holds (max 30 s). */
	void await(Callable<Boolean> condition) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			idle();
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

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until value gives non-null (at most 1000 times 10 ms), and returns it. */
	static <T> T waitUntil(Callable<T> value) throws Exception {
		return waitUntil(1000, value);
	}

	private static <T> T waitUntil(int tries, Callable<T> value) throws Exception {
		for (int i = 0; i < tries; i++) {
			idle();
			T v = value.call();
			if (v != null) {
				return v;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("condition not met");
	}

	static Fragment waitFor(MainActivity activity, Class<?> type) throws Exception {
		return waitFor(activity, type, 1000);
	}

	/** The pay screen's fragment once it is of the type (at most tries times 10 ms). */
	static Fragment waitFor(final MainActivity activity, final Class<?> type, int tries) throws Exception {
		try {
			return waitUntil(tries, () -> type.isInstance(content(activity)) ? content(activity) : null);
		} catch (AssertionError e) {
			throw new AssertionError("still " + content(activity) + ", expected " + type.getSimpleName());
		}
	}

	/** The latest alert once it shows the message. */
	static AlertDialog waitForAlert(final String message) throws Exception {
		return waitUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage())) ? d : null;
		});
	}

	/** The next screen the activity starts for a result, once it does; it must be of the type. */
	static ShadowActivity.IntentForResult waitForStarted(final MainActivity activity, Class<?> type) throws Exception {
		ShadowActivity.IntentForResult started = waitUntil(() -> shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		return started;
	}

	@Override
	protected void after() {
		pos.detach();
		gateway.stop();
	}
}
