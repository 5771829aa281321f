package cn.dallevan.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in server's XData codes (the event collector):
 * xdata.config.check answers the device's XData si and the collection config of
 * stub-xdata.properties; xdata.event.upload takes a batch {"events":[event, ...]} and keeps each
 * event (its JSON as sent: ts, appId, event, params, envInfo) in the order received, readable with
 * events(server).
 */
public class XDataCodes {
    private static final int STATE_BAD_REQUEST = 4000001;

    private static final Map<StubServer, List<JsonObject>> EVENTS = new ConcurrentHashMap<>();

    private final Properties settings = new Properties();
    private final Map<String, String> siByDevice = new ConcurrentHashMap<>();
    private final long configTime = System.currentTimeMillis();

    private XDataCodes() {
        try (InputStream in = XDataCodes.class.getResourceAsStream("/stub-xdata.properties")) {
            if (in != null) {
                settings.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("stub-xdata.properties cannot be read", e);
        }
    }

    static void register(StubServer server) {
        XDataCodes codes = new XDataCodes();
        List<JsonObject> events = Collections.synchronizedList(new ArrayList<>());
        EVENTS.put(server, events);
        server.handle("xdata.config.check", codes::configCheck);
        server.handle("xdata.event.upload", request -> {
            List<JsonObject> batch = parse(request);
            events.addAll(batch);
            for (JsonObject event : batch) {
                System.out.println("[stand-in]   xdata event: " + event.get("event") + " " + event.get("params"));
            }
            return null;
        });
    }

    /**
     * The events the server has received so far (a copy).
     */
    public static List<JsonObject> events(StubServer server) {
        List<JsonObject> events = EVENTS.get(server);
        if (events == null) {
            return new ArrayList<>();
        }
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /**
     * A device is known by its id and keeps its si; a request without a device id gets a new si.
     */
    private JsonObject configCheck(JsonObject request) {
        String deviceId = SystemCodes.deviceId(request);
        String si = deviceId.isEmpty() ? newSi() : siByDevice.computeIfAbsent(deviceId, id -> newSi());
        JsonObject data = new JsonObject();
        data.addProperty("si", si);
        data.addProperty("configCheckTime", configTime);

        JsonObject agaConfig = new JsonObject();
        JsonObject clientConfig = new JsonObject();
        for (String name : settings.stringPropertyNames()) {
            String value = settings.getProperty(name).trim();
            if (name.startsWith("agaConfig.")) {
                agaConfig.addProperty(name.substring("agaConfig.".length()), Long.parseLong(value));
            } else if (value.matches("-?\\d+")) {
                clientConfig.addProperty(name, Long.parseLong(value));
            } else {
                clientConfig.addProperty(name, value);
            }
        }
        clientConfig.add("agaConfig", agaConfig);
        data.add("clientConfig", clientConfig);
        return data;
    }

    private static String newSi() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * A batch without an events array, or with an event that has no name, is refused whole.
     */
    private static List<JsonObject> parse(JsonObject request) throws StubServer.Failure {
        JsonObject data = request.getAsJsonObject("data");
        JsonElement events = data == null ? null : data.get("events");
        if (events == null || !events.isJsonArray()) {
            throw new StubServer.Failure(STATE_BAD_REQUEST, "no events in the request");
        }
        List<JsonObject> batch = new ArrayList<>();
        for (JsonElement element : (JsonArray) events) {
            JsonElement name = element.isJsonObject() ? element.getAsJsonObject().get("event") : null;
            if (name == null || name.isJsonNull() || name.getAsString().isEmpty()) {
                throw new StubServer.Failure(STATE_BAD_REQUEST, "an event without a name");
            }
            batch.add(element.getAsJsonObject());
        }
        return batch;
    }

}
