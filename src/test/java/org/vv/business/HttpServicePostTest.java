/*
 * Checks HttpService's two POST helpers against an in-process JDK HTTP server on a free local
 * port. For each request, the server records the method, URI, X-Sign header and body in one
 * string. It answers with two Set-Cookie headers and the body "saved". The tests compare that
 * record and the helpers' return values with fixed strings.
 */
package org.vv.business;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpServicePostTest {

    HttpServer server;
    String received;
    String base;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back into base once the server
        // has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("X-Sign") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Set-Cookie", "sid=42; Path=/");
            exchange.getResponseHeaders().add("Set-Cookie", "sign=leo; Path=/");
            byte[] body = "saved".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void doPostSendsTheUtf8FormWithHeadersAndReturnsTheBody() {
        String body = new HttpService().doPost("http://" + base + "/save",
                List.of(new BasicNameValuePair("name", "狮子座")), Map.of("X-Sign", "fire"));
        assertEquals("saved", body);
        // The value arrives as twelve percent-escapes, three UTF-8 bytes for each of its four
        // characters, which shows the form is sent as UTF-8.
        assertEquals("POST /save fire name=%E7%8B%AE%E5%AD%90%E5%BA%A7", received);
    }

    @Test
    public void sendPostReturnsTheCookiesThatTheServerSet() throws Exception {
        // sendPost joins each cookie's name=value without attributes such as Path and ends each
        // one with a semicolon.
        assertEquals("sid=42;sign=leo;", HttpService.sendPost("http://" + base + "/login",
                Map.of("user", "vv"), Map.of("X-Sign", "air")));
        assertEquals("POST /login air user=vv", received);

        assertEquals("sid=42;sign=leo;", HttpService.sendPost(base, "/login", Map.of("user", "vv"), null));
        // The four-argument form puts the parameters in the query string and sends an empty body.
        // With a null header map no X-Sign goes out, so the record reads "null".
        assertEquals("POST /login?user=vv null ", received);
    }
}
