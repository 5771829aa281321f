package cn.dallevan.stat.model;

import com.google.gson.annotations.Expose;

import java.util.Map;

/**
 * Body of log.collect.sdklog, built by LogConverter: keyMap holds one backtick-joined key line
 * per log type, data one "type`v1`v2..." line per log.
 */
public class LogStructure {

    @Expose
    public int version;

    @Expose
    public Map<String, String> keyMap;

    @Expose
    public String data;

    public LogStructure() {
    }
}
