/*
 * Starts MainActivity as a pay entry against a local HttpServer that records every request body
 * and answers 404, so requests reach it but never get a reply the app accepts. One test checks the
 * application's start-up objects and a full activity lifecycle. The other sets an address on the
 * geocoder held in activity.mapSearch and sends a GPS fix through LocationManager. It then polls
 * until needAddress is cleared and requests carrying the joined address with 7018 and with 7019
 * have been recorded. The server is created before and stopped after each test.
 */
package cn.com.fentatra.webpayplugin.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import cn.com.fentatra.webpayplugin.WebpayPluginApplication;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * J0 start-up and the location → reverse geocode → address report (7018) / IP limit (7019) path
 * of MainActivity, through the Baidu map stand-in and Robolectric's location and geocoder.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

	private HttpServer server;
	/**
	 * The list is synchronized because server threads add bodies while sawBoth reads them on the
	 * test thread. Iterating still needs the lock, which sawBoth takes.
	 */
	private final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void startServer() throws Exception {
		// records what reaches SERVER_URL; answers nothing the app accepts
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Port 0 picks a free port, which startPayEntry reads back to build SERVER_URL.
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				try {
					InputStream in = exchange.getRequestBody();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int n;
					// Reads until read returns -1 (end of body).
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
					// Bodies are decoded as GBK, and the Chinese address match in sawBoth relies
					// on that decoding.
					bodies.add(new String(out.toByteArray(), "GBK"));
					// 404 with length -1 sends headers and no body.
					exchange.sendResponseHeaders(404, -1);
				} catch (Exception e) {
					// ignore
				} finally {
					// Closing in finally ends every exchange, even when reading or responding
					// throws.
					exchange.close();
				}
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private ActivityController<MainActivity> startPayEntry() {
		return JobHost.payEntry("http://127.0.0.1:" + server.getAddress().getPort() + "/cgi-bin/entrans",
				"000000000000001", "测试商户", "1215111700000162", "1|2");
	}

	@Test
	public void applicationAndPayEntryStart() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof WebpayPluginApplication);
		WebpayPluginApplication app = WebpayPluginApplication.getInstance();
		assertNotNull(app.mapManager);
		assertNotNull(WebpayPluginApplication.posConnection);

		ActivityController<MainActivity> controller = startPayEntry();
		assertFalse(controller.get().isFinishing());
		// Drives the rest of the lifecycle, so a crash in pause, stop or destroy fails this test.
		controller.pause().stop().destroy();
	}

	@Test
	public void locationReachesAddressReport() throws Exception {
		MainActivity activity = startPayEntry().get();
		// The geocoder is a private field read by reflection. Its shadow returns the address set
		// below for any location asked.
		Geocoder geocoder = ReflectionHelpers.getField(activity.mapSearch, "geocoder");
		Address address = new Address(Locale.CHINA);
		address.setAddressLine(0, "广东省深圳市南山区");
		address.setAddressLine(1, "科技园一路1号");
		// The two address lines are set separately. sawBoth looks for them joined with no
		// separator.
		shadowOf(geocoder).setFromLocation(Collections.singletonList(address));

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.54);
		fix.setLongitude(113.95);
		// The fix is stamped with the current time.
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix);

		// At most 300 tries of 10 ms plus idle time, then the asserts report what was recorded.
		JobHost.settle(300, 10, () -> !activity.needAddress && sawBoth());
		assertFalse(activity.needAddress);
		assertTrue(bodies.toString(), sawBoth());
	}

	/**
	 * True once bodies containing the joined address include 7018 and 7019. Both may come from one
	 * body or from two.
	 */
	private boolean sawBoth() {
		boolean report = false;
		boolean limit = false;
		synchronized (bodies) {
			for (String body : bodies) {
				if (body.contains("广东省深圳市南山区科技园一路1号")) {
					report |= body.contains("7018");
					limit |= body.contains("7019");
				}
			}
		}
		return report && limit;
	}
}
