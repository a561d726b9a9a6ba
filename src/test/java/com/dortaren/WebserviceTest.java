/*
 * Each test gets a fresh HttpServer on a free loopback port. Its single handler records every
 * request into got and answers with the request path, indented and newline-terminated, sending 404
 * for /missing and 200 for all other paths. The assertions compare each Webservice call's return
 * value and the recorded request, so the expected strings show how each call builds its request
 * and whether it trims the answer. Failures come from the 404, from the stopped server, and from a
 * socket that accepts a connection but never answers.
 */
package com.dortaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dortaren.model.Webservice;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Webservice's four calls against an HTTP server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class WebserviceTest {

	private HttpServer server;
	private String base;
	/** What the server last got: method, query, x-li-format, content type and body. */
	private String got;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// getFirst gives null for an absent header and getRawQuery gives null for a URI
			// without a query, so "null" in an expected string marks something the call did not
			// send.
			got = ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " "
					+ ex.getRequestHeaders().getFirst("x-li-format") + " "
					+ ex.getRequestHeaders().getFirst("Content-Type") + " " + body;
			// The leading spaces and trailing newline let the assertions tell a call that returns
			// the raw body from one that trims it.
			byte[] answer = ("  answer to " + ex.getRequestURI().getPath() + "\n")
					.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/missing") ? 404 : 200,
					answer.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static List<NameValuePair> pairs() {
		// The values hold a space, %, &, = and +, so encoding has to be exact, for example "100% &
		// more=+" has to arrive as 100%25%20%26%20more%3D%2B.
		return Arrays.<NameValuePair>asList(new BasicNameValuePair("name", "kim lee"),
				new BasicNameValuePair("age", "25"), new BasicNameValuePair("about", "100% & more=+"));
	}

	@Test
	public void callsSendTheirRequestAndReturnTheAnswer() {
		assertEquals("  answer to /form\n", Webservice.callWebService(base + "/form", "a=1&b=x%20y"));
		// The query is null because this call puts its parameters in the form-encoded body.
		assertEquals("POST null null application/x-www-form-urlencoded;charset=UTF-8 a=1&b=x%20y", got);

		assertEquals("  answer to /li\n", Webservice.SocialRegistrationLinkedin(base + "/li"));
		// The empty body leaves a trailing space after the null content type.
		assertEquals("GET null json null ", got);

		// The base URL already ends in "?", and each pair adds "name=value&", so the recorded
		// query ends with "&".
		assertEquals("answer to /get", Webservice.postRequest(base + "/get?", pairs()));
		// each value reaches the server as it was given
		assertEquals("GET name=kim%20lee&age=25&about=100%25%20%26%20more%3D%2B& null null ", got);

		assertEquals("answer to /post", Webservice.postRequestProfile(base + "/post?", pairs()));
		assertEquals("POST name=kim%20lee&age=25&about=100%25%20%26%20more%3D%2B& null null ", got);
	}

	@Test
	public void failuresGiveEmptyOrNull() {
		assertEquals("", Webservice.SocialRegistrationLinkedin(base + "/missing"));
		// Once the server is stopped, later connections are refused, and each call shows how it
		// reports that failure.
		server.stop(0);
		assertEquals("", Webservice.callWebService(base + "/form", "a=1"));
		assertEquals("", Webservice.SocialRegistrationLinkedin(base + "/li"));
		assertNull(Webservice.postRequest(base + "/get?", pairs()));
		assertNull(Webservice.postRequestProfile(base + "/post?", pairs()));
	}

	@Test
	public void stalledServerFailsTheCallInsteadOfBlocking() throws Exception {
		// With a backlog of 1 and no accept(), the OS still completes the connection, but no byte
		// is ever sent back. call.get then throws TimeoutException after 60 seconds unless
		// callWebService gives up first and returns "".
		try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			FutureTask<String> call = new FutureTask<String>(() -> Webservice
					.callWebService("http://127.0.0.1:" + stalled.getLocalPort() + "/form", "a=1"));
			Thread thread = new Thread(call);
			// As a daemon, a thread stuck in the call cannot keep the JVM alive after the test.
			thread.setDaemon(true);
			thread.start();
			assertEquals("", call.get(60, TimeUnit.SECONDS));
		}
	}
}
