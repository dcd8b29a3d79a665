/*
 * Runs the network helpers against a real HTTP server on the loopback interface, which is started
 * before the test and stopped after it. The handler records each request's Authorization header
 * and always answers the same UTF-8 JSON body, with whatever status the test has set. This lets
 * the single test check three things: when the token header is sent, that Chinese text in the body
 * survives decoding, and how a non-200 reply or a stopped server is reported.
 */
package com.evlevan.shoutibao.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evlevan.shoutibao.entities.ServResp;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The rules the jobs rest on in the first commit's utils: posts and the token they send. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private HttpServer server;
	private String url;
	private String authSeen;
	private int status = 200;

	@Before
	public void startServer() throws Exception {
		MySharedPreferences.sp = null;
		// Port 0 lets the system pick a free port, which the URL built below reads back from the
		// server.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// Overwritten on every request, so a request sent without the header resets it to
			// null.
			authSeen = ex.getRequestHeaders().getFirst("Authorization");
			byte[] body = "{\"code\":200,\"data\":\"中文\"}".getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			// The status is read per request, so changing it mid-test affects only later replies;
			// the length is the body's byte count, not its character count.
			ex.sendResponseHeaders(status, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void postsSendTheTokenOnlyWhenSavedAndGiveTheBodyOnlyOn200() {
		Context context = RuntimeEnvironment.getApplication();
		ServResp resp = NetUtils.postJsonToServer(url, "{}", context);
		assertNull(authSeen);
		assertEquals(200, resp.code);
		assertEquals("中文", ServResp.parseServResp(resp.data).dataString);

		ServUtils.saveToken(context, "t1");
		NetUtils.postJsonToServer(url, "{}", context);
		assertEquals("_token t1", authSeen);
		// The overload without a context sends no header even though a token is now saved.
		NetUtils.postJsonToServer(url, "{}");
		assertNull(authSeen);

		status = 500;
		resp = NetUtils.postJsonToServer(url, "{}", context);
		assertEquals(500, resp.code);
		assertTrue(resp.data, resp.data.contains("500"));
		resp = NetUtils.postJsonToServer(url, "{}");
		assertEquals(500, resp.code);
		// A 500 reply makes doGet return "{}", and so does a server that is no longer listening.
		assertEquals("{}", NetUtils.doGet(url));
		server.stop(0);
		resp = NetUtils.postJsonToServer(url, "{}");
		assertEquals(500, resp.code);
		assertEquals("{}", NetUtils.doGet(url));
	}
}
