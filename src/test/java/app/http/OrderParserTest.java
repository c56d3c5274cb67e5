/*
 * Tests OrderParser against an in-process HttpServer on a loopback port chosen by the OS. The
 * server answers according to the path prefix with fixed JSON encoded in GBK and declares no
 * charset. requestLine keeps the last request URI seen, so a test can check what was sent. The
 * default ProxySelector is saved before each test and restored after it, because one test replaces
 * it for the whole JVM.
 */
package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.fentatra.webpayplugin.bean.BaseRequest;
import cn.com.fentatra.webpayplugin.bean.Ecard;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderParserTest {
	private HttpServer server;
	private ProxySelector savedSelector;
	/**
	 * volatile because the server's handler thread writes it and the test thread reads it.
	 */
	private volatile String requestLine;

	@Before
	public void setUp() throws IOException {
		// Port 0 lets the OS pick a free port, and backlog 0 uses the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				requestLine = exchange.getRequestURI().toString();
				String path = exchange.getRequestURI().getPath();
				// /ecard gets a one-element card array, /orders an 00 reply with a batch number
				// but no order entries, /refused RetCode 03, and any other path a plain 00 reply.
				String reply = path.startsWith("/ecard")
						? "[{\"cardNo\":\"8801\",\"memberName\":\"m\",\"acc_status\":\"1\",\"merch_name\":\"n\",\"merchno\":\"123\",\"mobilePhone\":\"139\"}]"
						: path.startsWith("/orders") ? "{\"RetCode\":\"00\",\"RetMessage\":\"成功\",\"ThisBatchNum\":\"1\"}"
						: path.startsWith("/refused") ? "{\"RetCode\":\"03\",\"RetMessage\":\"商户未登记\"}"
						: "{\"RetCode\":\"00\",\"RetMessage\":\"成功\"}";
				byte[] body = reply.getBytes("GBK");
				// Because no charset parameter is sent, replyWithoutCharsetIsDecodedAsGbk only
				// passes if the reader falls back to GBK.
				exchange.getResponseHeaders().add("Content-Type", "text/plain");
				// The length must be the GBK byte count, not the string length, because each
				// Chinese character takes two bytes.
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		savedSelector = ProxySelector.getDefault();
	}

	@After
	public void tearDown() {
		// Runs even when a test fails, so a proxy installed by one test cannot leak into the
		// others.
		ProxySelector.setDefault(savedSelector);
		server.stop(0);
	}

	private String localUrl(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Test
	public void ecardListIsReadFromTheReply() {
		List<Ecard> cards = OrderParser.parseEcardList(localUrl("/ecard"), "merchno=123&phone=139");
		assertEquals(1, cards.size());
		assertEquals("8801", cards.get(0).getCardNo());
	}

	@Test
	public void orderListMissingAnEntryIsNullButARefusalKeepsItsMessage() {
		// The /orders reply yields null, while the /refused reply still returns an object whose
		// message can be read.
		assertNull(OrderParser.parseOrderData(localUrl("/orders"), "{}"));
		assertEquals("商户未登记", OrderParser.parseOrderData(localUrl("/refused"), "{}").getRetMessage());
	}

	@Test
	public void replyWithoutCharsetIsDecodedAsGbk() {
		BaseRequest reply = OrderParser.parseBaseRequest(localUrl("/gw"), "{}");
		assertTrue(reply.isSuccess());
		assertEquals("成功", reply.getRetMessage());
	}

	@Test
	public void namedHostIsReachedThroughTheJvmProxySelector() {
		final InetSocketAddress local = server.getAddress();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Every URI goes to the local server as an HTTP proxy, so the request line carries
				// the full absolute URL.
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, local));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		// .invalid never resolves: without the proxy the request fails and the list is null
		List<Ecard> cards = OrderParser.parseEcardList("http://ecard.invalid/ecard/member/getInfo", "merchno=1&phone=2");
		assertEquals(1, cards.size());
		// An absolute URI in the request line shows that the request went through the proxy rather
		// than directly.
		assertEquals("http://ecard.invalid/ecard/member/getInfo", requestLine);
	}
}
