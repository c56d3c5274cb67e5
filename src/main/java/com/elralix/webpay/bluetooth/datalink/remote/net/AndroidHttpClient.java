/*
 * Wraps one Apache DefaultHttpClient that the private constructor sets up once with timeouts, user
 * agent, the Expect-Continue flag, http and https schemes and a thread-safe pooled connection
 * manager. The two newInstance factories are the only way to build it, and the one-argument form
 * turns Expect-Continue off. Both execute methods pass the request straight to the delegate, so
 * its timeouts, proxy routing and exceptions apply unchanged.
 */
package com.elralix.webpay.bluetooth.datalink.remote.net;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 线程安全的HTTP客户端(android.net.http.AndroidHttpClient 的用法),
 * 代理按系统 ProxySelector (http.proxyHost/http.proxyPort) 选择
 */
public class AndroidHttpClient {
	private final DefaultHttpClient delegate;

	private AndroidHttpClient(String userAgent, boolean useExpectContinue) {
		HttpParams params = new BasicHttpParams();
		// Twenty seconds to open a connection and thirty seconds of read inactivity before a
		// timeout; both values are in milliseconds.
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		HttpProtocolParams.setUserAgent(params, userAgent);
		HttpProtocolParams.setUseExpectContinue(params, useExpectContinue);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		// These default ports are used when a URL names no port.
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// The same params feed both the connection manager and the client, and
		// ThreadSafeClientConnManager lets one instance serve several threads at once.
		delegate = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
		// null: 每次请求时读取 ProxySelector.getDefault()
		delegate.setRoutePlanner(new ProxySelectorRoutePlanner(schemeRegistry, null));
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent, false);
	}

	public static AndroidHttpClient newInstance(String userAgent, boolean useExpectContinue) {
		return new AndroidHttpClient(userAgent, useExpectContinue);
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return delegate.execute(request);
	}

	/**
	 * A ResponseHandler such as HttpResponseHandler turns the response into a value, and the
	 * library releases the connection after the handler returns.
	 */
	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler) throws IOException {
		return delegate.execute(request, responseHandler);
	}
}
