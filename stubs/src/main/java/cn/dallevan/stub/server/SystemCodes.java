package cn.dallevan.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in server's system codes: system.getSecurityKey (a fresh session key per request) and
 * system.config.check (the device's si and the config of stub-server.properties).
 */
class SystemCodes {
    private final StubServer server;
    private final Map<String, String> siByDevice = new ConcurrentHashMap<>();
    /**
     * The time of the config served; a client that already holds it gets an empty clientConfig.
     */
    private final long configTime = System.currentTimeMillis();

    private SystemCodes(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        SystemCodes codes = new SystemCodes(server);
        server.handle("system.getSecurityKey", request -> {
            JsonObject data = new JsonObject();
            data.addProperty("securityKey", server.issueKey());
            return data;
        });
        server.handle("system.config.check", codes::configCheck);
    }

    private JsonObject configCheck(JsonObject request) throws StubServer.Failure {
        String deviceId = deviceId(request);
        if (deviceId.isEmpty()) {
            throw new StubServer.Failure(4000001, "no device id in the request");
        }
        JsonObject data = new JsonObject();
        data.addProperty("si", siByDevice.computeIfAbsent(deviceId, id -> UUID.randomUUID().toString().replace("-", "")));
        data.addProperty("configCheckTime", configTime);

        JsonObject commonConfig = new JsonObject();
        commonConfig.addProperty("payType", Integer.parseInt(server.setting("config.payType")));
        commonConfig.addProperty("mobileBindPageUrl", server.setting("config.mobileBindPageUrl"));
        data.add("commonConfig", commonConfig);

        JsonObject requestData = request.getAsJsonObject("data");
        JsonElement heldTime = requestData == null ? null : requestData.get("configCheckTime");
        boolean upToDate = heldTime != null && heldTime.getAsLong() == configTime;
        data.add("clientConfig", upToDate ? new JsonObject() : clientConfig());
        return data;
    }

    private JsonObject clientConfig() {
        JsonObject clientConfig = new JsonObject();
        clientConfig.addProperty("customerServiceUrl", server.setting("clientConfig.customerServiceUrl"));
        clientConfig.addProperty("userSurveyUrl", server.setting("clientConfig.userSurveyUrl"));
        clientConfig.addProperty("phoneWhitelist", server.setting("clientConfig.phoneWhitelist"));

        // The SDK reads this as a string that holds a JSON array of hosts.
        JsonArray hosts = new JsonArray();
        for (String host : server.setting("clientConfig.urlWriteList").split(",")) {
            hosts.add(host.trim());
        }
        clientConfig.addProperty("urlWriteList", hosts.toString());

        JsonObject exitConfig = new JsonObject();
        exitConfig.addProperty("enabled", Boolean.parseBoolean(server.setting("clientConfig.exitConfig.enabled")));
        clientConfig.add("exitConfig", exitConfig);
        return clientConfig;
    }

    /**
     * The device the request comes from: the utdid of its common params (or of XData's client
     * info), else its imei.
     */
    static String deviceId(JsonObject request) {
        JsonObject client = request.getAsJsonObject("client");
        JsonObject ex = client == null ? null : client.getAsJsonObject("ex");
        if (ex == null) {
            return "";
        }
        for (String name : new String[]{"utdid", "imei"}) {
            JsonElement value = ex.get(name);
            if (value != null && !value.isJsonNull() && !value.getAsString().isEmpty()) {
                return value.getAsString();
            }
        }
        return "";
    }
}
