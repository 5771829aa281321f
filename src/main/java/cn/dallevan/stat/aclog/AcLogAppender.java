/*
 * Supplies extra header keys and values to the log library's appender hook. collectValues
 * snapshots channel, game, version and account values from persisted storage into a shared map and
 * fixes the key order. appenderKeySets returns null until collectValues has run. si and accountId
 * are read fresh from preferences on each lookup; other keys come from the snapshot.
 */
package cn.dallevan.stat.aclog;

import cn.melbenex.library.aclog.IAcLogAppender;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.base.utils.pref.Prefs;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class AcLogAppender implements IAcLogAppender {

    /**
     * Static and insertion-ordered, so all instances share one snapshot, and keyArray follows the
     * order of the puts in collectValues.
     */
    private static final Map<String, String> valueMap = new LinkedHashMap<>();
    private String[] keyArray = null;

    private void buildKeyArray(){
        Set<String> keys = valueMap.keySet();
        keyArray = new String[keys.size()];
        int index = 0;
        for (String key : keys) {
            keyArray[index++] = key;
        }
    }

    public void collectValues() {
        valueMap.put("subchannelid", PersistStore.get("ft_sub_channel_id", "").toString());
        valueMap.put("gameid", PersistStore.get("ft_game_id", 0).toString());
        valueMap.put("channelid", String.valueOf(PersistStore.get("ft_channel_id", "")));
        valueMap.put("ftVerName", Prefs.OF_VER.get("cn.dallevan.pref.cver", ""));
        valueMap.put("gameVerName", PersistStore.get("ft_game_ver_name", ""));
        valueMap.put("channelVerName", PersistStore.get("ft_channel_ver", ""));
        valueMap.put("accountId", Prefs.OF_VER.get("cn.dallevan.pref.account_id", ""));
        buildKeyArray();
    }

    @Override
    public String[] appenderKeySets() {
        return this.keyArray;
    }

    @Override
    public String getAppenderValue(String headerKey) {
        String value = null;
        // These two keys match regardless of case, while the snapshot lookup is case-sensitive;
        // unknown keys yield null.
        if("si".equalsIgnoreCase(headerKey)){
            value = Prefs.RESERVED.get("cn.dallevan.pref.si", "");
        }else if("accountId".equalsIgnoreCase(headerKey)){
            value = Prefs.OF_VER.get("cn.dallevan.pref.account_id", "");
        }else{
            if(valueMap.containsKey(headerKey)){
                value = valueMap.get(headerKey);
            }
        }
        return value;
    }
}
