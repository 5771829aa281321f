package cn.dallevan.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in server's log code: log.collect.sdklog, the SDK's stat and error logs. A batch is
 * {"dataStructure":{"version":2,"keyMap":{type:"k1`k2`..."},"data":"type`v1`v2...\n..."}}; each
 * data line becomes one record (its keys from the key line of its type, plus "type"), kept in the
 * order received and readable with records(server).
 */
public class LogCodes {
    private static final int STATE_BAD_REQUEST = 4000001;
    private static final String SEPARATOR = "`";

    private static final Map<StubServer, List<Map<String, String>>> RECORDS = new ConcurrentHashMap<>();

    static void register(StubServer server) {
        List<Map<String, String>> records = Collections.synchronizedList(new ArrayList<>());
        RECORDS.put(server, records);
        server.handle("log.collect.sdklog", request -> {
            List<Map<String, String>> batch = parse(request);
            records.addAll(batch);
            for (Map<String, String> record : batch) {
                System.out.println("[stand-in]   log record: type=" + record.get("type") + " bizId=" + record.get("bizId") + " bizResult=" + record.get("bizResult"));
            }
            return null;
        });
    }

    /**
     * The records the server has received so far (a copy).
     */
    public static List<Map<String, String>> records(StubServer server) {
        List<Map<String, String>> records = RECORDS.get(server);
        if (records == null) {
            return new ArrayList<>();
        }
        synchronized (records) {
            return new ArrayList<>(records);
        }
    }

    /**
     * A batch without dataStructure, or with a line whose type has no key line, is refused whole.
     */
    private static List<Map<String, String>> parse(JsonObject request) throws StubServer.Failure {
        JsonObject data = request.getAsJsonObject("data");
        JsonElement structure = data == null ? null : data.get("dataStructure");
        if (structure == null || !structure.isJsonObject()) {
            throw new StubServer.Failure(STATE_BAD_REQUEST, "no dataStructure in the request");
        }
        JsonObject keyMap = structure.getAsJsonObject().getAsJsonObject("keyMap");
        JsonElement lines = structure.getAsJsonObject().get("data");
        if (keyMap == null || lines == null || lines.isJsonNull()) {
            throw new StubServer.Failure(STATE_BAD_REQUEST, "no keyMap or data in dataStructure");
        }
        List<Map<String, String>> batch = new ArrayList<>();
        for (String line : lines.getAsString().split("\n")) {
            if (line.isEmpty()) {
                continue;
            }
            String[] values = line.split(SEPARATOR, -1);
            JsonElement keyLine = keyMap.get(values[0]);
            if (keyLine == null || keyLine.isJsonNull()) {
                throw new StubServer.Failure(STATE_BAD_REQUEST, "no key line for log type " + values[0]);
            }
            String[] keys = keyLine.getAsString().split(SEPARATOR, -1);
            Map<String, String> record = new LinkedHashMap<>();
            record.put("type", values[0]);
            for (int i = 0; i < keys.length && i + 1 < values.length; i++) {
                record.put(keys[i], values[i + 1]);
            }
            batch.add(record);
        }
        return batch;
    }
}
