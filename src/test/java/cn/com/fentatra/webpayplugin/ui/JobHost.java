package cn.com.fentatra.webpayplugin.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.concurrent.Callable;

import stubs.gateway.GatewayServer;

/** Set-up the job tests share: the example merchant's gateway, the callers' start Intents, polling the main looper. */
public class JobHost {
	public static final String MERCH = "100000000000001";

	/** The gateway stand-in, also the HTTP proxy, with the example merchant and all pay ways. */
	public static GatewayServer gateway() throws Exception {
		GatewayServer gateway = new GatewayServer().start();
		gateway.useAsProxy();
		gateway.addMerchant(MERCH, "示例商户", "9;6;11;17;16");
		return gateway;
	}

	/** MainActivity as a caller opens the pay entry; more: further extras, name then value. */
	public static ActivityController<MainActivity> payEntry(String serverUrl, String merchNo, String merchName,
			String orderNo, String payAuthority, String... more) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("HKMerchNo", merchNo).putExtra("HKMerchName", merchName).putExtra("UserName", "operator001")
				.putExtra("SERVER_URL", serverUrl).putExtra("PayAuthority", payAuthority)
				.putExtra("HKOrderNo", orderNo);
		for (int i = 0; i + 1 < more.length; i += 2) {
			intent.putExtra(more[i], more[i + 1]);
		}
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/** MainActivity as the balance entry opens it: PayAuthority=balance and nothing else. */
	public static ActivityController<MainActivity> balanceEntry() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("PayAuthority", "balance");
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/** The caller's RSA key pair (1024 bits). */
	public static KeyPair rsaKeys() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		return g.generateKeyPair();
	}

	public static String base64(Key key) {
		return Base64.getEncoder().encodeToString(key.getEncoded());
	}

	/** SplashActivity as the app CERT0001/APP0000001 starts it with its keys; more: further extras, name then value. */
	public static SplashActivity startSplash(int type, String serverUrl, String info, KeyPair keys, String... more) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("SERVER_URL", serverUrl);
		intent.putExtra("cacerid", "CERT0001");
		intent.putExtra("cashier", "operator001");
		intent.putExtra("orgappid", "APP0000001");
		intent.putExtra("orgappver", "1.0");
		for (int i = 0; i + 1 < more.length; i += 2) {
			intent.putExtra(more[i], more[i + 1]);
		}
		intent.putExtra("info", info);
		intent.putExtra("org_private_key", base64(keys.getPrivate()));
		intent.putExtra("elralix_public_key", base64(keys.getPublic()));
		return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
	}

	/** Idles the main looper until done holds (checked first), at most 1000 times 20 ms; the caller asserts. */
	public static void settle(Callable<Boolean> done) throws Exception {
		settle(1000, 20, done);
	}

	/** Idles the main looper until done holds (checked first), at most tries times pause ms; the caller asserts. */
	public static void settle(int tries, long pause, Callable<Boolean> done) throws Exception {
		for (int i = 0; i < tries && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(pause);
		}
	}
}
