/*
 * Tests Connection's request helpers against a local HttpServer whose handler records the method,
 * userid and token headers, query and body of the last request in fields. Each test starts the
 * server on a free port, signs a user in or out through the static Constants.userInfo, and makes
 * one call. It then checks both what arrived at the server and what the helper returned. Failed
 * requests are expected to come back as null values rather than as exceptions.
 */
package com.cytaren.app.model.data.web.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.model.constants.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private HttpServer server;
	private String base;
	/** What the last request carried */
	private String method, userid, token, query;
	private byte[] body;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back into base below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) {
				try {
					method = exchange.getRequestMethod();
					userid = exchange.getRequestHeaders().getFirst("userid");
					token = exchange.getRequestHeaders().getFirst("token");
					query = exchange.getRequestURI().getQuery();
					body = readAll(exchange.getRequestBody());
					// Only /broken answers 500, to test error handling; every path gets the same
					// JSON body and a token response header.
					int status = exchange.getRequestURI().getPath().equals("/broken") ? 500 : 200;
					exchange.getResponseHeaders().add("token", "tok-from-server");
					byte[] reply = "{\"status\":200,\"msg\":\"你好\"}".getBytes("UTF-8");
					exchange.sendResponseHeaders(status, reply.length);
					exchange.getResponseBody().write(reply);
				} catch (Exception e) {
				}
				// Closing in every case ends the exchange, so the client is not left waiting even
				// when the handler body failed.
				exchange.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Each test starts signed out; tests that need a user call signIn.
		Constants.userInfo = null;
	}

	@After
	public void stopServer() {
		server.stop(0);
		Constants.userInfo = null;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Puts a bare user holding only sid and auth_token into Constants.userInfo, the values
	 * readFromByHeader and uploadImg send as headers.
	 */
	private static void signIn(int sid, String authToken) {
		UserInfo user = new UserInfo();
		user.sid = sid;
		user.auth_token = authToken;
		Constants.userInfo = user;
	}

	@Test
	public void readFromByHeaderSendsSignedInUser() {
		signIn(42, "secret");
		String json = Connection.readFromByHeader(base + "/v2/scene.do?method=fetchScenes");

		assertEquals("{\"status\":200,\"msg\":\"你好\"}", json);
		assertEquals("GET", method);
		assertEquals("42", userid);
		// The sid arrives as the text of the userid header, and auth_token as the token header.
		assertEquals("secret", token);
	}

	@Test
	public void readFromByHeaderSendsNoUserWhenSignedOut() {
		assertNotNull(Connection.readFromByHeader(base + "/v2/user.do?method=findFriends"));
		// With nobody signed in, both headers are left out entirely rather than sent empty.
		assertNull(userid);
		assertNull(token);
	}

	@Test
	public void readFromByNormalNeverSendsUser() {
		signIn(42, "secret");
		assertNotNull(Connection.readFromByNormal(base + "/android.do?method=login"));
		assertNull(userid);
		assertNull(token);
	}

	@Test
	public void readFromByResponseHeaderGivesEntityAndToken() {
		// The map holds the body under entity and the response's token header under token.
		HashMap<String, String> result = Connection.readFromByResponseHeader(base + "/v2/user.do?method=loginAsWeibo");
		assertEquals("{\"status\":200,\"msg\":\"你好\"}", result.get("entity"));
		assertEquals("tok-from-server", result.get("token"));
	}

	@Test
	public void failuresGiveNull() {
		// A 500 status gives null, just like a request that could not be sent.
		assertNull(Connection.readFromByNormal(base + "/broken"));
		assertNull(Connection.readFromByHeader("not a url"));
		// With the server stopped the next calls cannot connect; readFromByResponseHeader still
		// returns a map, but with both entries null.
		server.stop(0);
		assertNull(Connection.readFromByNormal(base + "/android.do"));
		HashMap<String, String> result = Connection.readFromByResponseHeader(base + "/v2/user.do");
		assertNull(result.get("entity"));
		assertNull(result.get("token"));
	}

	// The record URL carries its JSON raw; it must still arrive whole.
	@Test
	public void rawJsonInUrlIsEscaped() {
		// The JSON holds quotes, braces, a space, #, non-ASCII text and an already-encoded %2B,
		// none of which may appear raw in a URL.
		String json = "{\"opt\":\"dg\",\"song\":\"null\",\"note\":\"a b#歌\",\"t\":\"2024%2B01\"}";
		assertNotNull(Connection.readFromByHeader(base + "/v2/ping.do?method=record&t=17&c=" + json));
		// getQuery decodes once, so every character arrives intact and %2B arrives as +, which
		// shows Connection escaped the raw parts without encoding the % a second time.
		assertEquals("method=record&t=17&c={\"opt\":\"dg\",\"song\":\"null\",\"note\":\"a b#歌\",\"t\":\"2024+01\"}", query);
	}

	@Test
	public void uploadImgPostsFileWithToken() throws Exception {
		signIn(7, "old");
		// 5000 bytes is more than the handler's 1024-byte buffer, so the body is read in several
		// chunks and must reassemble exactly.
		byte[] image = new byte[5000];
		for (int i = 0; i < image.length; i++) {
			image[i] = (byte) i;
		}
		File file = folder.newFile("icon");
		FileOutputStream out = new FileOutputStream(file);
		out.write(image);
		out.close();

		// The token argument replaces the signed-in user's old token in the header, while userid
		// still comes from Constants.userInfo.
		String json = Connection.uploadImg(null, "upload-token", base + "/iphoneupload?filename=icon.jpg", file);

		assertNotNull(json);
		assertEquals("POST", method);
		assertEquals("upload-token", token);
		assertEquals("7", userid);
		assertEquals("filename=icon.jpg", query);
		assertArrayEquals(image, body);
	}
}
