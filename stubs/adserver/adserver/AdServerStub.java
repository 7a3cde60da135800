/*
 * Stand-in for the ad server (an ad service, not part of this SDK): an HTTP server on loopback that
 * serves the placements it is given. GET /ad?appId=..&pid=..&type=.. answers a placement it serves,
 * of that type, with the ad as JSON, and any other request with 404, no fill.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AdServerStub implements HttpHandler {
    private final Map<String, JSONObject> ads = new HashMap<>();
    private HttpServer server;

    public AdServerStub serve(String pid, String adType, int ecpm, String title, String link) throws Exception {
        ads.put(pid, new JSONObject().put("type", adType).put("ecpm", ecpm).put("title", title).put("link", link));
        return this;
    }

    /** Starts on a free loopback port and returns the server's address. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ad", this);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        JSONObject ad = ads.get(query.get("pid"));
        boolean fill = ad != null && ad.optString("type").equals(query.get("type"));
        byte[] body = (fill ? ad.toString() : "{\"error\":\"no fill\"}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(fill ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
