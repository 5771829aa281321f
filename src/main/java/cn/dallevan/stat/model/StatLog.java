/*
 * Stat log model with the fixed stat type code. create builds a live event carrying device
 * constants, business fields, the platform and an ext JSON string. createDefault builds a
 * placeholder template that the upload parser fills from stored JSON.
 */
package cn.dallevan.stat.model;

import android.os.Build;
import android.text.TextUtils;

import cn.dallevan.base.log.LogType;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.base.utils.persist.PersistStore;

import java.util.Map;
import java.util.Set;

/**
 * 统计日志.
 */
public class StatLog extends CommonLog {

    /**
     * Build.VERSION.SDK is the API level as a string, so the tag is "API Level-" followed by that
     * number.
     */
    private static final String API_LEVEL_TAG = "API Level-" + Build.VERSION.SDK;

    public StatLog(){
        super(LogType.STAT_LOG.getCode());
    }

    /**
     * Replaces newlines in each value with <br> and turns empty values into null, rewriting the
     * caller's map in place, then stores the map as Gson JSON under ext. A null map stores an
     * empty ext.
     */
    public CommonLog setExt(Map<String, String> ext){
        if(ext != null){
            Set<Map.Entry<String, String>> entries = ext.entrySet();
            String entryValue;
            for(Map.Entry<String, String> entry : entries){
                String value = null;
                entryValue = entry.getValue();
                if(!TextUtils.isEmpty(entryValue)){
                    value = entry.getValue().replaceAll("\n", "<br>");
                }
                entry.setValue(value);
            }
            setParam(KEY_EXT, GsonUtil.gson().toJson(ext));
        }else{
            setParam(KEY_EXT, "");
        }
        return this;
    }

    public static StatLog create(int bizRespCode, int bizType, int bizResult, int bizId, Map<String, String> ext){
        StatLog log = new StatLog();
        // Constants go in before the business params. setParam is used here, so these keys bypass
        // putParam's constant-key guard.
        log.putConstants();
        log.setParam(KEY_BIZ_ID, String.valueOf(bizId))
                .setParam(KEY_PLATFORM, PLATFORM)
                .setParam(KEY_FT_USER_ID, PersistStore.get("ft_user_id", ""))
                .setParam(KEY_FR, API_LEVEL_TAG)
                .setParam(KEY_BIZ_TYPE, String.valueOf(bizType))
                .setParam(KEY_BIZ_RESULT, String.valueOf(bizResult))
                .setParam(KEY_BIZ_RESP_CODE, String.valueOf(bizRespCode));
        // ext is written last, after the business fields.
        log.setExt(ext);
        return log;
    }

    /**
     * Template for parsed stat lines: each stat column and ac_* key gets a placeholder, so key
     * lines stay complete. No constants are added here; putConstants adds them later.
     */
    public static StatLog createDefault(){
        StatLog log = new StatLog();
        log.putParam(KEY_BIZ_ID, "-1")  //bizId
                .putParam(KEY_PLATFORM, PLATFORM)  //platform
                .putParam(KEY_FT_USER_ID, "")  //ftUserId
                .putParam(KEY_FR, "")  //fr
                .putParam(KEY_BIZ_TYPE, "")  //bizType
                .putParam(KEY_BIZ_RESP_CODE, "")  //bizRespCode
                .putParam(KEY_BIZ_RESULT, "")  //bizResult

                .putParam("ac_type", "")
                .putParam("ac_ct", "")
                .putParam("ac_lt", "0")
                .putParam("ac_lb", "")
                .putParam("ac_group_id", "")
                .putParam("ac_order_id", "")
                .putParam("ac_action", "")
                .putParam("ac_count", "0")

                .putParam(KEY_EXT, "");
        return log;
    }

}
