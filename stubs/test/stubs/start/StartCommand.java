/*
 * The start: not a test of the app, but the host's part of a run. It launches one activity of the
 * app under Robolectric with the Intent extras given as system properties, with the local
 * replacement gateway (stubs.gateway), stand-in POS terminals (stubs.pos) and the camera stand-in
 * (stubs.camera) running, acts as the calling app, the device and the user would in the given steps
 * and prints after each what the screen shows; it saves a PNG of each screen. See README, "The start".
 */
package stubs.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import app.btsettings.UserPrefs;

import com.baidu.mapapi.MKSearch;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.camera.CameraStandIn;
import stubs.gateway.GatewayServer;
import stubs.pos.PosTerminal;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCommand {
	private static final String POS_ADDRESS = "00:11:22:33:44:55";
	private static final String APP_PACKAGE = "cn.com.fentatra.webpayplugin";

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Integer> requestCodes = new ArrayList<Integer>();
	/** The stand-in POS terminals with the counts of their printouts, texts and requests already reported. */
	private final Map<PosTerminal, int[]> terminals = new LinkedHashMap<PosTerminal, int[]>();
	private GatewayServer gateway;
	/** The first start's Intent, which a "start:" step starts again with its changes. */
	private Intent firstIntent;
	private String orderNo;
	private int toastsSeen;
	private int exchangesSeen;
	private String savedPos;
	private int step;

	@Test
	public void run() throws Exception {
		gateway = new GatewayServer().start();
		gateway.useAsProxy();
		// the first POS is bonded and saved, the others are only found by discovery
		String[] addresses = System.getProperty("start.pos", POS_ADDRESS).split(",");
		for (int i = 0; i < addresses.length; i++) {
			PosTerminal pos = PosTerminal.attach(addresses[i].trim(), i == 0);
			pos.setCanPrint(!"none".equals(System.getProperty("start.printer")));
			terminals.put(pos, new int[3]);
		}
		Application app = RuntimeEnvironment.getApplication();
		new UserPrefs(app).setDeviceName("POS").setDeviceAddress(addresses[0].trim()).save();

		Intent intent = new Intent();
		intent.setComponent(new ComponentName(APP_PACKAGE,
				System.getProperty("start.activity", "cn.com.fentatra.webpayplugin.ui.MainActivity")));
		if (System.getProperty("start.data") != null) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(System.getProperty("start.data")));
		}
		for (Map.Entry<Object, Object> e : System.getProperties().entrySet()) {
			String key = e.getKey().toString();
			if (key.startsWith("extra.")) {
				putExtra(intent, key.substring(6), e.getValue().toString());
			}
		}
		seedGateway(intent);
		firstIntent = new Intent(intent);
		System.out.println("== start " + intent.getComponent().getClassName() + " " + intent.getExtras()
				+ (intent.getData() == null ? "" : " data=" + intent.getData()));
		launch(intent, -1);
		settle();
		if (System.getProperty("start.location") != null) {
			deliverLocation(System.getProperty("start.location"));
			settle();
		}
		report("start");

		String steps = System.getProperty("start.steps", "");
		for (String s : steps.split(";")) {
			if (s.trim().length() == 0) {
				continue;
			}
			perform(s.trim());
			settle();
			report(s.trim());
		}
		gateway.stop();
	}

	private static void putExtra(Intent intent, String key, String value) throws Exception {
		if (value.startsWith("int:")) {
			intent.putExtra(key, Integer.parseInt(value.substring(4)));
		} else if (value.startsWith("file:")) {
			intent.putExtra(key, Files.readAllBytes(Paths.get(value.substring(5))));
		} else {
			intent.putExtra(key, value);
		}
	}

	/**
	 * The merchant of the extras, with every pay channel, and an order when none is named, placed by
	 * the UserName of the extras; the login of -Dstart.login=MERCHNO:USER:PASSWORD.
	 */
	private void seedGateway(Intent intent) throws Exception {
		if (intent.getStringExtra("SERVER_URL") == null) {
			intent.putExtra("SERVER_URL", gateway.getUrl());
		}
		if (System.getProperty("start.update") != null) {
			// a newer version for the 9001 reply (self-update), <SoftVer>
			gateway.setUpdate(System.getProperty("start.update"), new byte[4096]);
		}
		if (System.getProperty("start.login") != null) {
			String[] login = System.getProperty("start.login").split(":", 3);
			if (!login[0].equals(intent.getStringExtra("HKMerchNo"))) {
				gateway.addMerchant(login[0], login[0], "9;6;11;17;16");
			}
			gateway.addUser(login[0], login[1], login[2]);
		}
		if (intent.hasExtra("cacerid") && intent.getStringExtra("") != null) {
			// third-party API start: the merchant under the extras key "" and the calling app
			gateway.addMerchant(intent.getStringExtra(""), intent.getStringExtra(""), "9;6;11;17;16");
			gateway.addApiApp(intent.getStringExtra(""), intent.getStringExtra("cacerid"),
					intent.getStringExtra("orgappid"), System.getProperty("start.payways", "24|00|21"));
			return;
		}
		String merchNo = intent.getStringExtra("HKMerchNo");
		if (merchNo == null) {
			return;
		}
		String name = intent.getStringExtra("HKMerchName");
		gateway.addMerchant(merchNo, name == null ? merchNo : name, "9;6;11;17;16");
		orderNo = intent.getStringExtra("HKOrderNo");
		if (orderNo == null) {
			String userName = intent.getStringExtra("UserName");
			orderNo = gateway.createOrder(merchNo, Long.parseLong(System.getProperty("start.amount", "100")), "商品",
					userName == null ? "" : userName);
			intent.putExtra("HKOrderNo", orderNo);
		}
	}

	private void perform(String s) throws Exception {
		System.out.println("== step " + (++step) + ": " + s);
		Activity top = top();
		if (s.equals("back")) {
			if (!dismissDialogByBack()) {
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		} else if (s.startsWith("tap:")) {
			View v = find(s.substring(4));
			View row = v;
			while (row != null && row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
				row = (View) row.getParent();
			}
			if (v == null) {
				System.out.println("   no view " + s.substring(4));
			} else if (v instanceof CompoundButton) {
				((CompoundButton) v).setChecked(true);
			} else if (!v.hasOnClickListeners() && row.getParent() instanceof AdapterView) {
				// a touch on a list row clicks its item
				AdapterView<?> list = (AdapterView<?>) row.getParent();
				int position = list.getPositionForView(row);
				list.performItemClick(row, position, list.getItemIdAtPosition(position));
			} else {
				v.performClick();
			}
		} else if (s.startsWith("draw:")) {
			draw(find(s.substring(5)));
		} else if (s.startsWith("scan:") && !(top instanceof CaptureActivity)) {
			System.out.println("   no scanner open");
		} else if (s.startsWith("scan:")) {
			// the camera shows the code until the scanner has read it
			Camera camera = ReflectionHelpers.getField(((CaptureActivity) top).getCameraManager(), "camera");
			for (int i = 0; i < 100 && !top.isFinishing(); i++) {
				CameraStandIn.deliverFrame(camera, s.substring(5));
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Thread.sleep(50);
			}
		} else if (s.startsWith("start:")) {
			// the calling app starts the app again: the first start with these changes
			Intent again = new Intent(firstIntent);
			for (String part : s.substring(6).split(",")) {
				int eq = part.indexOf('=');
				if (eq >= 0) {
					putExtra(again, part.substring(0, eq), part.substring(eq + 1));
				} else if (part.length() > 0) {
					again.setComponent(new ComponentName(APP_PACKAGE, part));
				}
			}
			if (again.hasExtra("cacerid") && !firstIntent.hasExtra("cacerid")) {
				// a third-party app of the first start's merchant
				gateway.addApiApp(again.getStringExtra(""), again.getStringExtra("cacerid"),
						again.getStringExtra("orgappid"), System.getProperty("start.payways", "24|00|21"));
			}
			System.out.println("   start " + again.getComponent().getClassName() + " " + again.getExtras());
			launch(again, -1);
		} else if (s.startsWith("type:")) {
			String[] p = s.substring(5).split("=", 2);
			((TextView) find(p[0])).setText(p[1]);
		} else if (s.equals("paid")) {
			System.out.println("   customer pays " + orderNo + ": " + gateway.customerPays(orderNo));
		} else if (s.startsWith("wait:")) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(s.substring(5))));
		} else if (s.startsWith("result:")) {
			// result:<requestCode>:<resultCode>[:key=value,...] handed to the activity on top
			String[] p = s.split(":", 4);
			Intent data = new Intent();
			if (p.length > 3) {
				for (String kv : p[3].split(",")) {
					String[] k = kv.split("=", 2);
					data.putExtra(k[0], k[1]);
				}
			}
			shadowOf(top).receiveResult(new Intent(), Integer.parseInt(p[2]), data);
		} else {
			System.out.println("   unknown step");
		}
	}

	/** A stroke across the view as a finger draws it: down, moves, up. */
	private static void draw(View v) {
		float w = Math.max(v.getWidth(), 100);
		float h = Math.max(v.getHeight(), 100);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, w * (0.2f + 0.06f * i), h * (0.3f + 0.04f * i), 0));
		}
	}

	/**
	 * The device's location fix (LAT,LNG,ADDRESS) through Robolectric's LocationManager (GPS and
	 * network), with the app's reverse geocoding (Robolectric's Geocoder) answering ADDRESS.
	 */
	private void deliverLocation(String spec) throws Exception {
		String[] p = spec.split(",", 3);
		Address address = new Address(Locale.getDefault());
		address.setAddressLine(0, p[2]);
		address.setLatitude(Double.parseDouble(p[0]));
		address.setLongitude(Double.parseDouble(p[1]));
		for (ActivityController<? extends Activity> c : stack) {
			for (Class<?> k = c.get().getClass(); k != Activity.class; k = k.getSuperclass()) {
				for (Field f : k.getDeclaredFields()) {
					if (f.getType() == MKSearch.class) {
						f.setAccessible(true);
						Geocoder geocoder = ReflectionHelpers.getField(f.get(c.get()), "geocoder");
						shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
					}
				}
			}
		}
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location fix = new Location(provider);
			fix.setLatitude(address.getLatitude());
			fix.setLongitude(address.getLongitude());
			fix.setAccuracy(10);
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(manager).simulateLocation(fix);
		}
		System.out.println("   location " + spec);
	}

	private boolean dismissDialogByBack() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			d.onBackPressed();
			return true;
		}
		return false;
	}

	/** A view by id name or by its text, in the showing dialog first. */
	private View find(String what) {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			View v = find(d.getWindow().getDecorView(), what);
			if (v != null) {
				return v;
			}
		}
		return find(top().getWindow().getDecorView(), what);
	}

	private View find(View root, String what) {
		int id = root.getResources().getIdentifier(what, "id", APP_PACKAGE);
		View v = id == 0 ? null : findShown(root, id, null);
		return v != null ? v : findShown(root, 0, what);
	}

	/** The first shown view with the id, or (id 0) with the text; layouts may repeat an id hidden. */
	private View findShown(View v, int id, String text) {
		if (!v.isShown()) {
			return null;
		}
		if (id != 0 ? v.getId() == id
				: v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = findShown(g.getChildAt(i), id, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private void launch(Intent intent, int requestCode) {
		stack.add(Robolectric.buildActivity(activityClass(intent), intent).setup());
		requestCodes.add(requestCode);
		CameraStandIn.showSurfaces(top().getWindow().getDecorView());
	}

	@SuppressWarnings("unchecked")
	private Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Runs the main looper until nothing is left to do on it and no other thread is in the app's
	 * code; meanwhile starts what the app started (activities, services) as the host would, and
	 * hands a finished activity's result to the one below it.
	 */
	private void settle() throws Exception {
		long end = System.currentTimeMillis() + 60000;
		int quiet = 0;
		while (System.currentTimeMillis() < end && quiet < 10) {
			// the clock moves on as real time does, so animations and timers end as on a device
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
			boolean busy = followHost() || appThreadBusy();
			quiet = busy ? 0 : quiet + 1;
			Thread.sleep(30);
		}
	}

	private boolean followHost() {
		boolean moved = false;
		Application app = RuntimeEnvironment.getApplication();
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			runService(service);
			moved = true;
		}
		ShadowActivity top = shadowOf(top());
		ShadowActivity.IntentForResult forResult = top.getNextStartedActivityForResult();
		if (forResult != null) {
			// an Intent without a component goes to the system (e.g. the package installer), not the app
			System.out.println("   started " + (forResult.intent.getComponent() != null
					? forResult.intent.getComponent() : forResult.intent + " (for the system)"));
			// the same start is also recorded as a plain one; drop it so it is not started twice
			Intent plain = shadowOf(app).peekNextStartedActivity();
			if (plain != null && plain.filterEquals(forResult.intent)) {
				shadowOf(app).getNextStartedActivity();
			}
			if (forResult.intent.getComponent() != null) {
				launch(forResult.intent, forResult.requestCode);
			}
			moved = true;
		} else {
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started != null && started.getComponent() != null) {
				System.out.println("   started " + started.getComponent());
				launch(started, -1);
				moved = true;
			}
		}
		Activity a = top();
		if (a.isFinishing() && stack.size() > 1) {
			ShadowActivity s = shadowOf(a);
			int code = requestCodes.remove(requestCodes.size() - 1);
			stack.remove(stack.size() - 1).pause().stop().destroy();
			if (code >= 0) {
				System.out.println("   " + a.getClass().getSimpleName() + " returned " + s.getResultCode() + " "
						+ (s.getResultIntent() == null ? "" : s.getResultIntent().getExtras()));
				shadowOf(top()).receiveResult(new Intent(a, a.getClass()), s.getResultCode(), s.getResultIntent());
			}
			moved = true;
		}
		return moved;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void runService(Intent intent) {
		try {
			Intent explicit = new Intent(intent);
			if (explicit.getComponent() == null) {
				explicit.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
						.resolveService(intent, 0).getComponentInfo().getComponentName());
			}
			Class cls = Class.forName(explicit.getComponent().getClassName());
			if (IntentService.class.isAssignableFrom(cls)) {
				Robolectric.buildIntentService(cls, explicit).create().handleIntent().destroy();
			} else {
				Robolectric.buildService(cls, explicit).create().startCommand(0, 1);
			}
		} catch (Exception e) {
			System.out.println("   service " + intent + " failed: " + e);
		}
	}

	private static boolean appThreadBusy() {
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] st = e.getValue();
			if (e.getKey() == Thread.currentThread() || st.length > 1 && "sleep".equals(st[0].getMethodName())
					&& st[1].getClassName().endsWith(".TimeOutNotifyThread")) {
				// the POS watchdog sleeping out its timeout is idle
				continue;
			}
			for (StackTraceElement f : e.getValue()) {
				String c = f.getClassName();
				if (c.startsWith("cn.com.fentatra") || c.startsWith("app.") || c.startsWith("com.elralix")
						|| c.startsWith("http.") || c.startsWith("com.fentatra") || c.startsWith("com.baidu")) {
					return true;
				}
			}
		}
		return false;
	}

	/** What the screen shows: texts, the dialog, new toasts, the result, the POS; and a PNG. */
	private void report(String label) throws Exception {
		Activity a = top();
		System.out.println("-- screen " + a.getClass().getName() + (a.isFinishing() ? " (finishing)" : ""));
		List<String> texts = new ArrayList<String>();
		texts(a.getWindow().getDecorView(), texts);
		System.out.println("   texts: " + texts);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			List<String> dt = new ArrayList<String>();
			texts(d.getWindow().getDecorView(), dt);
			System.out.println("   dialog: " + dt);
		}
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (int i = toastsSeen; i < toasts.size(); i++) {
			System.out.println("   toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(i)), "text"));
		}
		toastsSeen = toasts.size();
		if (a.isFinishing() || shadowOf(a).getResultIntent() != null) {
			Intent r = shadowOf(a).getResultIntent();
			System.out.println("   result to caller: " + shadowOf(a).getResultCode() + " "
					+ (r == null ? "" : r.getExtras()));
		}
		List<String> exchanges = gateway.getExchanges();
		for (int i = exchangesSeen; i < exchanges.size(); i++) {
			String[] x = exchanges.get(i).split(" -> ", 2);
			System.out.println("   gateway: " + cut(x[0]) + " -> " + cut(x[1]));
		}
		exchangesSeen = exchanges.size();
		String saved = new UserPrefs(a).getDeviceAddress();
		if (!saved.equals(savedPos)) {
			System.out.println("   saved POS: " + new UserPrefs(a).getDeviceName() + " " + saved);
			savedPos = saved;
		}
		for (Map.Entry<PosTerminal, int[]> e : terminals.entrySet()) {
			List<String> printed = e.getKey().getPrinted();
			for (int i = e.getValue()[0]; i < printed.size(); i++) {
				System.out.println("   POS printed:\n" + printed.get(i));
			}
			e.getValue()[0] = printed.size();
			List<String> shown = e.getKey().getShown();
			for (int i = e.getValue()[1]; i < shown.size(); i++) {
				System.out.println("   POS shows: " + shown.get(i));
			}
			e.getValue()[1] = shown.size();
			List<String> requests = e.getKey().getRequests();
			if (requests.size() > e.getValue()[2]) {
				System.out.println("   POS requests: " + requests.subList(e.getValue()[2], requests.size()));
			}
			e.getValue()[2] = requests.size();
		}
		savePng(a, d, label);
	}

	private static String cut(String s) {
		return s.length() > 300 ? s.substring(0, 300) + "..." : s;
	}

	private static void texts(View v, List<String> out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			String t = ((TextView) v).getText().toString().trim();
			if (t.length() > 0) {
				out.add(t);
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), out);
			}
		}
	}

	// views of a replaced fragment stay drawn until their exit animation, which starts at a first frame
	private static void clearDisappearing(View v) {
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			g.clearDisappearingChildren();
			for (int i = 0; i < g.getChildCount(); i++) {
				clearDisappearing(g.getChildAt(i));
			}
		}
	}

	private void savePng(Activity a, Dialog d, String label) throws Exception {
		View root = a.getWindow().getDecorView();
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			return;
		}
		clearDisappearing(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		if (d != null && d.isShowing()) {
			View dv = d.getWindow().getDecorView();
			if (dv.getWidth() > 0) {
				canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
				dv.draw(canvas);
			}
		}
		File dir = new File(System.getProperty("start.png", "target/start"));
		dir.mkdirs();
		File file = new File(dir, String.format("%02d.png", step));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   png: " + file.getPath() + " (" + label + ")");
	}
}
