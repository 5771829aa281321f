package cn.dallevan.stub.server;

import cn.dallevan.base.stream.StreamUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The stand-in server's web pages (the game platform's customer-service, user-survey,
 * phone-binding and login refusal pages) at the paths of the URLs its config hands out
 * (clientConfig.customerServiceUrl, clientConfig.userSurveyUrl, config.mobileBindPageUrl,
 * login.rejectPage, which shows login.rejectMsg), with their shared script bridge.js beside each.
 * The pages (resources stub-pages/*.html) talk to the SDK through NativeApp.prompt and show what
 * NativeApp.onCallback brings back.
 *
 * <p>Their server request (10304, msg_reward_service_request) is the code of setting
 * pages.serviceCode, which the pages get filled in. Its data is the page's form:
 * {"page": "customer_service" | "user_survey" | "phone_bind", ...fields}. It answers
 * {"receipt": n (a counter), "page", "fields": the fields received, "gameId", "channelId" (from the
 * request's client)}; phone_bind needs an 11-digit "phone" (else state 4000002) and answers it
 * masked in "phone".
 */
class PageRoutes {
    private static final int STATE_BAD_REQUEST = 4000001;
    private static final int STATE_BAD_PHONE = 4000002;

    private final StubServer server;
    private final AtomicLong receiptSerial = new AtomicLong();

    private PageRoutes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        PageRoutes routes = new PageRoutes(server);
        Set<String> dirs = new HashSet<>();
        for (Map.Entry<String, String> page : Map.of(
                "clientConfig.customerServiceUrl", "customer_service.html",
                "clientConfig.userSurveyUrl", "user_survey.html",
                "config.mobileBindPageUrl", "phone_bind.html",
                "login.rejectPage", "login_reject.html").entrySet()) {
            String path = URI.create(server.setting(page.getKey())).getPath();
            server.route(path, exchange -> routes.serve(exchange, page.getValue(), "text/html"));
            String dir = path.substring(0, path.lastIndexOf('/') + 1);
            if (dirs.add(dir)) {
                server.route(dir + "bridge.js", exchange -> routes.serve(exchange, "bridge.js", "application/javascript"));
            }
        }
        server.handle(server.setting("pages.serviceCode"), routes::submit);
    }

    private void serve(HttpExchange exchange, String resource, String type) throws IOException {
        try {
            byte[] body;
            try (InputStream in = PageRoutes.class.getResourceAsStream("/stub-pages/" + resource)) {
                body = new String(StreamUtil.readBytes(in), StandardCharsets.UTF_8)
                        .replace("{serviceCode}", server.setting("pages.serviceCode"))
                        .replace("{rejectMsg}", server.setting("login.rejectMsg"))
                        .getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private JsonObject submit(JsonObject request) throws StubServer.Failure {
        JsonObject data = request.getAsJsonObject("data");
        String page = LoginPayCodes.text(data, "page");
        if (page.isEmpty()) {
            throw new StubServer.Failure(STATE_BAD_REQUEST, "no page in the request");
        }
        JsonObject fields = new JsonObject();
        for (Map.Entry<String, JsonElement> field : data.entrySet()) {
            if (!"page".equals(field.getKey())) {
                fields.add(field.getKey(), field.getValue());
            }
        }
        JsonObject answer = new JsonObject();
        if ("phone_bind".equals(page)) {
            String phone = LoginPayCodes.text(data, "phone");
            if (!phone.matches("\\d{11}")) {
                throw new StubServer.Failure(STATE_BAD_PHONE, "not an 11-digit phone number: " + phone);
            }
            answer.addProperty("phone", phone.substring(0, 3) + "****" + phone.substring(7));
        }
        answer.addProperty("receipt", receiptSerial.incrementAndGet());
        answer.addProperty("page", page);
        answer.add("fields", fields);
        JsonObject client = request.getAsJsonObject("client");
        answer.addProperty("gameId", LoginPayCodes.text(client, "gameId"));
        answer.addProperty("channelId", LoginPayCodes.text(client, "channelId"));
        return answer;
    }
}
