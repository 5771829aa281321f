package cn.dallevan.stub.server;

import cn.dallevan.base.stream.StreamUtil;
import cn.dallevan.base.utils.ZipUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import cn.dallevan.base.security.EncryptMode;
import cn.dallevan.base.security.EncryptSpec;
import cn.dallevan.ftimpl.crypto.BodyCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the game platform's server (the SDK's sign-in, billing and config server), for the
 * example and the tests: a JDK HTTP server on 127.0.0.1 (port from stub-server.properties, default
 * 18765, which the manifest setting cn.dallevan.serverUrl names). It speaks the SDK's transport
 * with the SDK's own cipher classes (BodyCodec) and computes every answer from the request.
 *
 * <h3>Request codes</h3>
 * A request is POST {baseUrl}{code}?ver=1.0&df={RA|GZ_RA}&cver=..&os=android with the body
 * {"v":1,"k":"aes"|"none","i":keyId,"d":Base64(cipher text)}. The server decrypts d with the key
 * it handed out under that id (system.getSecurityKey; "none" = plain), gunzips it for GZ_RA, and
 * calls the handler registered for the code with the decoded JSON:
 * <pre>
 *   {"id": "...", "client": {ve, os, fr, gameId, channelId, si, ex{imei, utdid, packageName, versionName, ...}},
 *    "data": {the request class's own fields}}
 * </pre>
 * (XData's "client" is its ReportInfo instead.) It answers {"c":1,"d":Base64(cipher text)} where
 * the plain text, encrypted with the request's key (and gzipped for GZ_RA), is
 * {"state":{"code":2000000,"msg":""},"data":{what the handler returned}}.
 * An unknown code answers state 4000404; a handler's Failure answers its code/msg (and data);
 * any other exception answers 5000000. An unknown key id or a body that does not decrypt answers
 * {"c":0} (the SDK reports 5001004); a body that is no envelope answers HTTP 400.
 */
public class StubServer {

    /**
     * Answers one request code: gets the decoded request JSON, returns the reply's data object
     * (null for none) or throws a Failure.
     */
    public interface Handler {
        JsonObject handle(JsonObject request) throws Failure;
    }

    /**
     * A failing answer: its state code and msg, and optionally a data object.
     */
    public static class Failure extends Exception {
        private final int code;
        private final JsonObject data;

        public Failure(int code, String msg) {
            this(code, msg, null);
        }

        public Failure(int code, String msg, JsonObject data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    public static final int STATE_OK = 2000000;
    public static final int STATE_UNKNOWN_CODE = 4000404;
    public static final int STATE_SERVER_ERROR = 5000000;

    private static final int DEFAULT_PORT = 18765;
    private static final String KEY_TYPE_AES = "aes";

    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, byte[]> issuedKeys = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final BodyCodec codec = new BodyCodec();
    private final Properties settings = new Properties();
    private final HttpServer httpServer;
    private final ExecutorService executor;
    private final String baseUrl;

    private StubServer() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/stub-server.properties")) {
            if (in != null) {
                settings.load(in);
            }
        }
        int port = Integer.parseInt(settings.getProperty("port", String.valueOf(DEFAULT_PORT)));
        httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + httpServer.getAddress().getPort() + "/";
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "StubServer");
            thread.setDaemon(true);
            return thread;
        });
        httpServer.setExecutor(executor);
        httpServer.createContext("/", this::serveCode);

        // ---- registration block: one line per class of codes ----
        SystemCodes.register(this);
        LoginPayCodes.register(this);
        LogCodes.register(this);
        PageRoutes.register(this);
        HttpDnsRoutes.register(this);
        XDataCodes.register(this);
        UpdateCodes.register(this);
        // ---- end of registration block ----
    }

    public static StubServer start() {
        try {
            StubServer server = new StubServer();
            server.httpServer.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stub server cannot start", e);
        }
    }

    public void stop() {
        httpServer.stop(0);
        executor.shutdownNow();
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void handle(String code, Handler handler) {
        handlers.put(code, handler);
    }

    public void route(String pathPrefix, HttpHandler handler) {
        httpServer.createContext(pathPrefix, handler);
    }

    /**
     * A value of stub-server.properties with "{baseUrl}" replaced by baseUrl(); null when absent.
     */
    public String setting(String name) {
        String value = settings.getProperty(name);
        return value == null ? null : value.replace("{baseUrl}", baseUrl);
    }

    /**
     * A fresh session key, remembered under its id, in the text form KeyUpdater takes:
     * "aes:hexId:hexKey".
     */
    String issueKey() {
        byte[] id = new byte[8];
        byte[] key = new byte[16];
        random.nextBytes(id);
        random.nextBytes(key);
        String keyId = hex(id);
        issuedKeys.put(keyId, key);
        return KEY_TYPE_AES + ":" + keyId + ":" + hex(key);
    }

    private void serveCode(HttpExchange exchange) throws IOException {
        try {
            String code = exchange.getRequestURI().getPath().substring(1);
            if (!"POST".equals(exchange.getRequestMethod()) || code.isEmpty() || code.contains("/")) {
                send(exchange, 404, new byte[0]);
                return;
            }
            EncryptMode mode;
            String keyType;
            String keyId;
            String data;
            try {
                JsonObject envelope = JsonParser.parseString(new String(StreamUtil.readBytes(exchange.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
                mode = EncryptMode.valueOf(queryValue(exchange.getRequestURI(), "df", EncryptMode.RA.name()));
                keyType = envelope.get("k").getAsString();
                keyId = envelope.get("i").getAsString();
                data = envelope.get("d").getAsString();
            } catch (RuntimeException e) {
                send(exchange, 400, new byte[0]);
                return;
            }

            EncryptSpec spec = specOf(keyType, keyId, mode);
            JsonObject request = spec == null ? null : decode(data, spec);
            if (request == null) {
                sendJson(exchange, "{\"c\":0}");
                return;
            }

            byte[] plain = answer(code, request).toString().getBytes(StandardCharsets.UTF_8);
            if (mode == EncryptMode.GZ_RA) {
                plain = ZipUtil.gzip(plain);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("c", 1);
            reply.addProperty("d", Base64.getEncoder().encodeToString(codec.encrypt(plain, spec)));
            sendJson(exchange, reply.toString());
        } finally {
            exchange.close();
        }
    }

    /**
     * The key the envelope names (k, i), or null when its id is unknown.
     */
    private EncryptSpec specOf(String keyType, String keyId, EncryptMode mode) {
        if (BodyCodec.KEY_TYPE_NONE.equals(keyType)) {
            return new EncryptSpec(mode, keyType, "", null);
        }
        byte[] key = issuedKeys.get(keyId);
        return KEY_TYPE_AES.equals(keyType) && key != null ? new EncryptSpec(mode, keyType, keyId, key) : null;
    }

    /**
     * The decoded request JSON, or null when it does not decrypt.
     */
    private JsonObject decode(String data, EncryptSpec spec) {
        try {
            byte[] plain = codec.decrypt(Base64.getMimeDecoder().decode(data), spec);
            if (plain == null) {
                return null;
            }
            if (spec.getMode() == EncryptMode.GZ_RA) {
                plain = ZipUtil.gunzip(plain);
            }
            return JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private JsonObject answer(String code, JsonObject request) {
        JsonObject state = new JsonObject();
        JsonObject data = null;
        Handler handler = handlers.get(code);
        if (handler == null) {
            state.addProperty("code", STATE_UNKNOWN_CODE);
            state.addProperty("msg", "unknown request code: " + code);
        } else {
            try {
                data = handler.handle(request);
                state.addProperty("code", STATE_OK);
                state.addProperty("msg", "");
            } catch (Failure failure) {
                state.addProperty("code", failure.code);
                state.addProperty("msg", failure.getMessage());
                data = failure.data;
            } catch (RuntimeException e) {
                e.printStackTrace();
                state.addProperty("code", STATE_SERVER_ERROR);
                state.addProperty("msg", "server error: " + e);
            }
        }
        System.out.println("[stand-in] " + code + " -> " + state.get("code"));
        JsonObject content = new JsonObject();
        content.add("state", state);
        if (data != null) {
            content.add("data", data);
        }
        return content;
    }

    private static String queryValue(URI uri, String name, String def) {
        String query = uri.getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return def;
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            text.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return text.toString();
    }
}
