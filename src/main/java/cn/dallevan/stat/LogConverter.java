/*
 * Converts stored JSON log lines into log models and packs a batch of models into a compact text
 * structure. parseLog picks a stat template or a plain log from ac_type and fills it from the
 * JSON. buildStructure then makes one backtick-separated key line per log type, holding every key
 * seen for that type, and one data line per log with the type followed by its values in key-line
 * order.
 */
package cn.dallevan.stat;

import android.text.TextUtils;

import cn.melbenex.library.log.NGLog;
import cn.dallevan.stat.model.CommonLog;
import cn.dallevan.stat.model.LogStructure;
import cn.dallevan.stat.model.StatLog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import cn.dallevan.base.log.LogType;
import cn.dallevan.base.utils.Check;
import cn.dallevan.base.utils.CollectionUtil;
import cn.dallevan.base.utils.GsonUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogConverter {

    private static final String NEWLINE = "\n";
    private static final String KEY_SEPARATOR = "`";
    private static final NGLog LOG = NGLog.createNGLog(LogConverter.class.getName());

    /**
     * Appends each key not already in data, followed by a separator. For example, data "a`b`" with
     * keys [b, c] splits to [a, b], skips b and gives "a`b`c`".
     */
    private static String appendMissingKeys(String data, Collection<String> keys){
        StringBuilder sb = new StringBuilder(data);
        String[] keyItems = data.split(KEY_SEPARATOR);
        for(String key : keys){
            if(!containsKey(key, keyItems)){
                sb.append(key).append(KEY_SEPARATOR);
            }
        }
        return sb.toString();
    }

    private static boolean containsKey(String key, String[] keyItems){
        boolean found = false;
        for(String item : keyItems){
            if(TextUtils.equals(key, item)){
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Maps each log type string to the union of keys over all logs of that type, in first-seen
     * order. A null or empty list gives an immutable empty map.
     */
    private static Map<String, String> buildKeyMap(List<CommonLog> logs){
        Map<String, String> keyMap;
        if(logs != null && !logs.isEmpty()){
            keyMap = new HashMap<>();
            String val;
            for(CommonLog log : logs){
                val = keyMap.get(log.getType());
                if(TextUtils.isEmpty(val)){
                    keyMap.put(log.getType(), appendMissingKeys("", log.getKeys()));
                }else{
                    keyMap.put(log.getType(), appendMissingKeys(val, log.getKeys()));
                }
            }
            // drop the trailing separator of each key line
            for(Map.Entry<String, String> entry : keyMap.entrySet()){
                // Each key line ends with the separator added by appendMissingKeys, so the last
                // character is cut: "a`b`c`" becomes "a`b`c".
                keyMap.put(entry.getKey(), entry.getValue().substring(0, entry.getValue().length() - 1));
            }
        }else{
            keyMap = Collections.emptyMap();
        }
        return keyMap;
    }

    /**
     * Leaves an empty field for keys the log lacks so columns line up with the key line. For
     * example, keys "time`net" and a type-1 log with only time=5 build "1`5``", trimmed to "1`5`".
     * A type with no key line adds nothing.
     */
    private static StringBuilder appendLogValues(Map<String, String> keyMap, StringBuilder builder, CommonLog log){
        String keys;
        if(log != null){
            keys = keyMap.get(log.getType());
            if(TextUtils.isEmpty(keys)){
                LOG.e("not found the keys for this type:" + log.getType());
            }else{
                /// type`value1`value2`value3
                String[] keyItems = keys.split(KEY_SEPARATOR);
                String val;
                builder.append(log.getType()).append(KEY_SEPARATOR);
                for(String item : keyItems){
                    val = log.getValue(item);
                    if(TextUtils.isEmpty(val)){
                        builder.append("").append(KEY_SEPARATOR);
                    }else{
                        builder.append(val).append(KEY_SEPARATOR);
                    }
                }
                builder.setLength(builder.length() - 1);
            }
        }
        return builder;
    }

    private static StringBuilder buildDataLines(Map<String, String> keyMap, List<CommonLog> logs){
        StringBuilder builder = new StringBuilder();
        // Lines are joined with newlines and the last newline is trimmed; a log whose type has no
        // key line still leaves an empty line.
        if(logs != null && !logs.isEmpty() && keyMap.size() >= 1){
            for(CommonLog log : logs){
                appendLogValues(keyMap, builder, log);
                builder.append(NEWLINE);
            }
            builder.setLength(builder.length() - 1);
        }
        return builder;
    }

    /**
     * Key lines are built first because the data lines are ordered by them.
     */
    public static LogStructure buildStructure(List<CommonLog> logs){
        LogStructure structure;
        if(CollectionUtil.isEmpty(logs)){
            structure = null;
        }else{
            structure = new LogStructure();
            structure.version = 2;
            structure.keyMap = buildKeyMap(logs);
            structure.data = buildDataLines(structure.keyMap, logs).toString();
        }
        return structure;
    }

    /**
     * Returns null when the text is not a JSON object, has no ac_type, or has an ac_type that is
     * not an integer.
     */
    public static CommonLog parseLog(String jsonLine){
        CommonLog commonLog = null;
        JsonObject json = GsonUtil.toJsonObject(jsonLine);
        if(json != null){
            JsonElement jsonLogType = json.get("ac_type");
            if(null != jsonLogType) {
                int type;
                try {
                    type = jsonLogType.getAsInt();
                } catch (Exception e) {
                    Check.d(e);
                    return commonLog;
                }

                // Stat lines start from the createDefault template, so every stat column exists
                // before JSON values overwrite it; other types start with only the dynamic params.
                if(LogType.STAT_LOG.getCode() == type){
                    commonLog = StatLog.createDefault();
                }else{
                    commonLog = new CommonLog(type);
                }

                CommonLog.populateFromJson(commonLog, json);
            }
        }
        return commonLog;
    }

}
