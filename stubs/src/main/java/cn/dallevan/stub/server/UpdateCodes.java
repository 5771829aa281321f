package cn.dallevan.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in server's game update: res.game.check and the update package.
 *
 * <p>res.game.check compares the game's versionCode (client.ex.versionCode) with setting
 * update.versionCode, the newest version. A lower one is offered the update: data
 * {"updateEnabled": true, "forcibly", "updateUrl", "updateMode", "updateMessage", "fileSize"}
 * (the field names of the SDK's UpdateParams), else {"updateEnabled": false}.
 *
 * <p>The package is served at {baseUrl}update/game-{versionCode}.apk: update.packageSize bytes
 * generated from the version, with HTTP Range ("bytes=a-b", "bytes=a-") answered 206.
 */
class UpdateCodes {
    private static final String PATH_PREFIX = "/update/";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final StubServer server;
    private final int latestVersion;
    private final byte[] apk;

    private UpdateCodes(StubServer server) {
        this.server = server;
        this.latestVersion = Integer.parseInt(server.setting("update.versionCode"));
        this.apk = new byte[Integer.parseInt(server.setting("update.packageSize"))];
        // The package is pseudo-random bytes seeded with update.versionCode, so each start with
        // the same setting serves identical bytes and ranged, resumed downloads join up; unlike a
        // real update package, these bytes are not an installable APK.
        new Random(latestVersion).nextBytes(apk);
    }

    static void register(StubServer server) {
        UpdateCodes codes = new UpdateCodes(server);
        server.handle("res.game.check", codes::check);
        server.route(PATH_PREFIX, codes::servePackage);
    }

    private String packagePath() {
        return PATH_PREFIX + "game-" + latestVersion + ".apk";
    }

    private JsonObject check(JsonObject request) throws StubServer.Failure {
        JsonObject client = request.getAsJsonObject("client");
        JsonObject ex = client == null ? null : client.getAsJsonObject("ex");
        JsonElement versionCode = ex == null ? null : ex.get("versionCode");
        int gameVersion;
        try {
            gameVersion = Integer.parseInt(versionCode.getAsString());
        } catch (RuntimeException e) {
            throw new StubServer.Failure(4000001, "no versionCode in the request");
        }

        JsonObject data = new JsonObject();
        boolean newer = gameVersion < latestVersion;
        data.addProperty("updateEnabled", newer);
        if (newer) {
            data.addProperty("forcibly", Boolean.parseBoolean(server.setting("update.forcibly")));
            data.addProperty("updateUrl", server.baseUrl() + packagePath().substring(1));
            data.addProperty("updateMode", server.setting("update.mode"));
            data.addProperty("updateMessage", server.setting("update.message"));
            data.addProperty("fileSize", apk.length);
        }
        return data;
    }

    private void servePackage(HttpExchange exchange) throws IOException {
        try {
            if (!packagePath().equals(exchange.getRequestURI().getPath())) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            if (!"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
            long start = 0;
            long end = apk.length - 1;
            int status = 200;
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null) {
                Matcher m = RANGE.matcher(range.trim());
                boolean valid = m.matches();
                if (valid) {
                    start = Long.parseLong(m.group(1));
                    if (!m.group(2).isEmpty()) {
                        end = Math.min(end, Long.parseLong(m.group(2)));
                    }
                }
                if (!valid || start > end) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes */" + apk.length);
                    exchange.sendResponseHeaders(416, -1);
                    return;
                }
                status = 206;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + apk.length);
            }
            int length = (int) (end - start + 1);
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            exchange.sendResponseHeaders(status, length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk, (int) start, length);
            }
        } finally {
            exchange.close();
        }
    }
}
