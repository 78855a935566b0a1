/*
 * Calls the balance API logic and JsonApiWrapper against a local HttpServer, and sets each reply
 * through answer. One test expects a 500 status to come out as ERR_UNKNOWN with a zero balance,
 * even though the body says OK. The other test removes the active network through Robolectric's
 * connectivity shadow. It expects ERR_NO_NETWORK from both the logic and the wrapper, the
 * wrapper's callback to run, and no request to reach the server.
 */
package com.aldatix.snhodai.logic.lib.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.aldatix.snhodai.logic.lib.BillingLibApp;
import com.aldatix.snhodai.logic.lib.logic.GetBalanceApiLogic.GetBalanceResultCode;
import com.aldatix.snhodai.logic.lib.logic.GetBalanceApiLogic.GetBalanceResultModel;
import com.aldatix.snhodai.logic.lib.logic.impl.GetBalanceApiLogicImpl;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * HTTP error and no-network paths of the wrappers, seen through their callers' result
 * codes. The server is a one-path loopback HttpServer answering with a fixed status and body.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BillingLibApp.class)
public class ApiWrapperTest {

	private HttpServer server;
	private String url;
	private int status;
	private String contentType;
	private String body;
	/**
	 * Stays null until a request arrives, so null after the calls shows that nothing was sent.
	 */
	private String lastRequestBody;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build url. A
		// backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/api", exchange -> {
			lastRequestBody = read(exchange.getRequestBody());
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", contentType);
			// The headers must be sent before the body is written. Passing the byte count makes
			// the reply fixed-length.
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void answer(int code, String type, String text) {
		status = code;
		contentType = type;
		body = text;
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Copies chunks until read no longer returns a positive count, that is, until end of
		// stream.
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		return buf.toString("UTF-8");
	}

	private Context context() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void httpErrorIsErrUnknown() {
		answer(500, "application/json", "{\"result_code\":\"OK\",\"balance\":1200}");

		GetBalanceResultModel model = new GetBalanceApiLogicImpl(context(), url).doGetBalanceApi("M-1");

		// The status alone decides the result: the body's OK code and its balance of 1200 are not
		// used.
		assertEquals(GetBalanceResultCode.ERR_UNKNOWN.toString(), model.getResult_code());
		assertEquals(0L, model.getBalance());
	}

	@Test
	public void noNetworkCallsCallbackAndGivesErrNoNetwork() {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager shadow = shadowOf(cm);
		// A null active network info is what the code under test sees as no connection.
		shadow.setActiveNetworkInfo(null);
		answer(200, "application/json", "{\"result_code\":\"OK\",\"balance\":1200}");
		final boolean[] called = {false};

		GetBalanceResultModel model = new GetBalanceApiLogicImpl(context(), url).doGetBalanceApi("M-1");
		// Both timeouts are 30000. The lambda flips called[0], so the assertion below can tell
		// that the wrapper ran its callback.
		ApiWrapperResult<?> direct = new JsonApiWrapper(context(), 30000, 30000, url, "post")
				.doJsonApi(Collections.<NameValuePair>emptyList(), () -> called[0] = true);

		assertEquals(GetBalanceResultCode.ERR_NO_NETWORK.toString(), model.getResult_code());
		assertEquals(ApiWrapperResult.ApiWrapperResultCode.ERR_NO_NETWORK, direct.getErrCode());
		assertTrue(called[0]);
		// The handler would have set lastRequestBody on any request, so null means neither call
		// reached the server.
		assertEquals(null, lastRequestBody);
	}
}
