package cn.dallevan.stub.server;

import cn.dallevan.base.stream.StreamUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the HttpDNS server (cn.dallevan.base.httpdns). POST /v1/d with the form
 * dn=host1,host2&accountId=..&ipSource=..&isp=..&net=..&ldns=..&valid=.. answers
 * {"res":[{"dn":host,"ttl":"300","ips":[...]}]}, one entry per host in dn, the addresses found by
 * this machine's own resolver (none when it cannot resolve the host). POST /v1/r takes the
 * client's error reports (form code, msg) and answers 200.
 */
class HttpDnsRoutes {
    // seconds the client may keep an answer
    private static final String TTL = "300";

    static void register(StubServer server) {
        server.route("/v1/d", HttpDnsRoutes::resolve);
        server.route("/v1/r", HttpDnsRoutes::report);
    }

    private static void resolve(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> form = form(exchange);
            String dn = form == null ? null : form.get("dn");
            if (dn == null || dn.isEmpty()) {
                exchange.sendResponseHeaders(form == null ? 405 : 400, -1);
                return;
            }
            JsonArray res = new JsonArray();
            for (String host : dn.split(",")) {
                if (host.isEmpty()) {
                    continue;
                }
                JsonArray ips = new JsonArray();
                try {
                    for (InetAddress address : InetAddress.getAllByName(host)) {
                        ips.add(address.getHostAddress());
                    }
                } catch (UnknownHostException e) {
                    // no addresses for this host
                }
                JsonObject item = new JsonObject();
                item.addProperty("dn", host);
                item.addProperty("ttl", TTL);
                item.add("ips", ips);
                res.add(item);
            }
            JsonObject answer = new JsonObject();
            answer.add("res", res);
            byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private static void report(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> form = form(exchange);
            int status = form == null ? 405 : form.containsKey("code") ? 200 : 400;
            exchange.sendResponseHeaders(status, -1);
        } finally {
            exchange.close();
        }
    }

    /**
     * The url-encoded form of a POST body, or null for another method.
     */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            return null;
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(StreamUtil.readBytes(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
