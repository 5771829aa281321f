/*
 * Mutable key-value table backed by a HashMap, with a chainable put and a typed get that falls
 * back to a default.
 */
package cn.dallevan.base.param;

import java.util.HashMap;

/**
 * SDK 内部与游戏之间传递的参数表。
 */
public class SDKParams {
    private final HashMap<String, Object> mParams = new HashMap<>();

    public SDKParams() {
    }

    /**
     * Shallow copy of src's entries; a null src gives an empty table.
     */
    public SDKParams(SDKParams src) {
        if (src != null) {
            mParams.putAll(src.mParams);
        }
    }

    public SDKParams(String key, Object value) {
        put(key, value);
    }

    public SDKParams put(String key, Object value) {
        mParams.put(key, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, T def) {
        Object value = mParams.get(key);
        // The cast is unchecked, so a value of another type only fails with ClassCastException
        // where the caller assigns it. A key stored with null also returns def.
        return value == null ? def : (T) value;
    }

    public static <T> T get(SDKParams params, String key, T def) {
        // Lets callers read from a table that may be null without checking it first.
        return params == null ? def : params.get(key, def);
    }

    public boolean contains(String key) {
        return mParams.containsKey(key);
    }

    public boolean isEmpty() {
        return mParams.isEmpty();
    }

    @Override
    public String toString() {
        return mParams.toString();
    }
}
