/*
 * Builds one behaviour-log record from two maps: reservedData holds the ac_* fields, page-path
 * fields and appender headers, while the inherited mNormalData holds free user parameters that end
 * up nested under ac_param. Callers chain the add methods and then commit or upload through the
 * base class, whose beforeCommit runs appendPublicParams to fill in these fields just before the
 * record is serialized. buildUploadContent turns both maps into one JSON string, and getPriority
 * sets items carrying ac_lt apart for the persist layer.
 */
package cn.melbenex.library.aclog;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * acLog,
 *
 */
public class AcLogItem extends AcLogItemBase<AcLogItem> {

    static {
        // Registers the ac_* keys in the shared reservedWords set, so the single-pair add drops
        // them and the map add routes them to reservedData.
        reservedWords.add("ac_action");
        reservedWords.add("ac_param");
        reservedWords.add("ac_ct");
        reservedWords.add("ac_lb");
        reservedWords.add("ac_count");
        reservedWords.add("ac_from1");
        reservedWords.add("ac_from2");
        reservedWords.add("ac_type");
        reservedWords.add("ac_item");
        reservedWords.add("ac_lt");
        reservedWords.add("ac_group_id");
        reservedWords.add("ac_order_id");
    }

    /**
     * Being a ConcurrentHashMap it rejects null values, which is why the setters check their input
     * first.
     */
    private ConcurrentHashMap<String, String> reservedData = new ConcurrentHashMap<>();

    /**
     * Set by addFrom and read by appendPagePath to decide which queued page becomes ac_from2.
     */
    private String pageAlias;
    private String pageColumn;

    /**
     * The action is stored as ac_action; a null action makes ConcurrentHashMap.put throw
     * NullPointerException.
     */
    protected AcLogItem(AcLog acLog, String action) {
        super(acLog);
        setAction(action);
    }

    static AcLogItem create(AcLog acLog, String action) {
        return new AcLogItem(acLog, action);
    }

    @Override
    public AcLogItem add(String key, String val) {
        // Empty or null values and reserved keys are dropped silently, so reserved fields must
        // come through their own setters or the map overload.
        if (!TextUtils.isEmpty(val) && !isReservedKey(key)) {
            mNormalData.put(key, val);
        }
        return this;
    }

    @Override
    public AcLogItem add(Map<String, String> data) {
        if (null != data && !data.isEmpty()) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                final String key = entry.getKey();
                final String value = entry.getValue();
                // Unlike the single-pair add, empty strings are kept and reserved keys are
                // accepted into reservedData; only null values are skipped.
                if (null != value) {
                    if (!isReservedKey(key)) {
                        mNormalData.put(key, value);
                    } else {
                        reservedData.put(key, value);
                    }
                }
            }
        }
        return this;
    }

    /*==============================================reserved params ==========================================*/
    public boolean isLt() {
        return reservedData.containsKey("ac_lt");
    }

    /**
     * lt
     *
     * @return AcLogItem obj
     */
    public AcLogItem addLt() {
        reservedData.put("ac_lt", "1");
        return this;
    }

    /**
     * ct
     *
     * @param val val
     * @return AcLogItem obj
     */
    public AcLogItem addCt(String val) {
        if (!TextUtils.isEmpty(val)) {
            reservedData.put("ac_ct", val);
        }
        return this;
    }

    /**
     * lb
     *
     * @param val val
     * @return AcLogItem obj
     */
    public AcLogItem addLb(String val) {
        if (!TextUtils.isEmpty(val)) {
            reservedData.put("ac_lb", val);
        }
        return this;
    }

    /**
     * count
     *
     * @param val val
     * @return AcLogItem obj
     */
    public AcLogItem count(int val) {
        reservedData.put("ac_count", Integer.toString(val));
        return this;
    }

    private AcLogItem setAction(String action) {
        reservedData.put("ac_action", action);
        return this;
    }

    /**
     * ac_type: another alias of the page
     *
     * @param val val
     * @return AcLogItem obj
     */
    public AcLogItem addType(String val) {
        if (!TextUtils.isEmpty(val)) {
            reservedData.put("ac_type", val);
        }
        return this;
    }

    /**
     * ac_item: items in the page alias
     *
     * @param val val
     * @return AcLogItem obj
     */
    public AcLogItem addItem(String val) {
        if (!TextUtils.isEmpty(val)) {
            reservedData.put("ac_item", val);
        }
        return this;
    }

    /**
     * @param pageAliasName page alias
     * @param column        page column
     * @return AcLogItem obj
     */
    public AcLogItem addFrom(String pageAliasName, String column) {
        // Alias and column are stored even when empty or null, which changes how appendPagePath
        // picks ac_from2.
        this.pageAlias = pageAliasName;
        this.pageColumn = column;

        // Joins the non-empty parts with a dash: ("home", "banner") gives "home-banner", (null,
        // "banner") gives "banner", and two empty parts leave ac_from1 unset.
        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(pageAliasName)) {
            sb.append(pageAliasName);
        }
        if (!TextUtils.isEmpty(column)) {
            if (sb.length() > 0) {
                sb.append('-');
            }
            sb.append(column);
        }

        String from = sb.toString();

        if (!TextUtils.isEmpty(from)) {
            reservedData.put("ac_from1", from);
        }

        return this;
    }

    // fills ac_from1 / ac_from2 from the last two entries of the page path queue
    private void appendPagePath() {
        List<String> lastTwoElement = AcLogPathQueue.getInstance().getLastTwoElement();
        String from2 = null, from1 = null;
        // from1 is element 0 and from2 element 1 of the queue's result; with one element only
        // from1 is set, with none neither.
        int size = lastTwoElement.size();
        if (size >= 2) {
            from1 = lastTwoElement.get(0);
            from2 = lastTwoElement.get(1);
        } else if (size == 1) {
            from1 = lastTwoElement.get(0);
        }
        // With an alias only ac_from2 is chosen: element 0 becomes ac_from2 unless it contains the
        // alias, in which case element 1 does. For alias "detail" and elements ["home", "list"]
        // ac_from2 is "home"; for ["detail", "list"] it is "list". An empty alias is contained in
        // every string, so it always falls to element 1.
        if (null != pageAlias) {
            if (null != from1) {
                if (!from1.contains(pageAlias)) {
                    reservedData.put("ac_from2", from1);
                } else if (null != from2) {
                    reservedData.put("ac_from2", from2);
                }
            }
        } else {
            // Without an alias, both from fields come from the queue; a column from addFrom keeps
            // its ac_from1.
            if (null != from1 && !reservedData.containsKey("ac_from1")) {
                reservedData.put("ac_from1", from1);
            }
            if (null != from2) {
                reservedData.put("ac_from2", from2);
            }
        }
    }

    @Override
    protected void appendPublicParams() {
        // Runs first so the page-path fields exist before the header loop, which may overwrite
        // them, and before the debug dump.
        appendPagePath();
        //group id
        if (reservedData.containsKey("ac_lt")) {
            reservedData.put("ac_group_id", String.valueOf(mAcLog.getAcGroupId()));
            reservedData.put("ac_order_id", String.valueOf(System.currentTimeMillis()));
        }
        //append public headers params
        IAcLogAppender iAcLogAppender = mAcLog.getAcLogAppender();
        if (null != iAcLogAppender) {
            String[] headerKeys = iAcLogAppender.appenderKeySets();
            if (null != headerKeys && headerKeys.length > 0) {
                for (String headerKey : headerKeys) {
                    String val = iAcLogAppender.getAppenderValue(headerKey);
                    if (!TextUtils.isEmpty(val)) {
                        // A header key equal to a key already in reservedData replaces its value;
                        // headers with empty values are skipped.
                        reservedData.put(headerKey, iAcLogAppender.getAppenderValue(headerKey));
                    }
                }
            }
        }
        if (L.isDebug()) {
            L.d("aclog#body#commit#" + toString());
        }
    }


    /**
     * @return json string
     */
    public String getParamString() {
        return mNormalData.size() > 0 ? getParamJSONObject().toString() : "";
    }

    /**
     * @return jsonobject
     */
    public JSONObject getParamJSONObject() {
        return mapToJsonObject(mNormalData);
    }

    @Override
    public String toString() {
        // Produces key=value pairs each ending in a backquote, in the map's iteration order, with
        // ac_param last when user data exists.
        final StringBuilder sb = new StringBuilder();
        final Set<Map.Entry<String, String>> set = reservedData.entrySet();
        for (Iterator<Map.Entry<String, String>> it = set.iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("`");
        }
        if (mNormalData.size() > 0) {
            sb.append("ac_param").append("=").append(getParamString()).append("`");
        }
        return sb.toString();
    }

    public JSONObject toJsonObject() {
        JSONObject object;
        try {
            // Reserved fields become top-level keys and user parameters a nested object under
            // ac_param, present as {} even when empty; on failure an empty object is returned.
            object = mapToJsonObject(reservedData)
                    .put("ac_param", getParamJSONObject());
        } catch (Exception e) {
            L.e(e);
            object = new JSONObject();
        }
        return object;
    }

    private JSONObject mapToJsonObject(Map<String, String> map) {
        JSONObject jsonObject = new JSONObject();
        // An exception stops the loop, so the caller gets whatever entries were put before it.
        try {
            final Set<Map.Entry<String, String>> set = map.entrySet();
            for (Iterator<Map.Entry<String, String>> it = set.iterator(); it.hasNext(); ) {
                Map.Entry<String, String> entry = it.next();
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        } catch (Throwable t) {
            L.e(t);
        }
        return jsonObject;
    }

    @Override
    protected int getPriority() {
        // Items marked with ac_lt get priority 2 and the rest 1; persistence stores by this value
        // and AcLog.upload fetches by it.
        return isLt() ? 2 : 1;
    }

    @Override
    protected String buildUploadContent() {
        // Called by DefaultAcLogCache when persisting and by the base upload path, so it reflects
        // the fields present at that moment.
        return toJsonObject().toString();
    }
}
