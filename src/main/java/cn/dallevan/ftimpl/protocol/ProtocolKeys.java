/*
 * Holds the JSON field names of the protocol. c and d name the encrypted envelope, while state,
 * code, msg and data name the decrypted body that BaseResponse reads. The other keys name
 * configuration and session fields, and the class only holds constants.
 */
package cn.dallevan.ftimpl.protocol;

public class ProtocolKeys {
    /**
     * Throwing here means that even reflective instantiation fails.
     */
    private ProtocolKeys() {
        throw new IllegalAccessError("Do not call this Constructor.");
    }

    public static final String KEY_C = "c";
    public static final String KEY_D = "d";

    public static final String KEY_ID = "id";
    // 调用端状态
    public static final String KEY_STATE = "state";
    public static final String KEY_CODE = "code";
    public static final String KEY_MSG = "msg";
    public static final String KEY_DATA = "data";
    // 检测时间
    public static final String KEY_CONFIG_CHECK_TIME = "configCheckTime";
    /**
     * The same "si" name is used for the session id request parameter in ProtocolParams.
     */
    public static final String KEY_SI = "si";
    public static final String KEY_SECURITY_KEY = "securityKey";

    // 是否需要清空前一个配置
    public static final String KEY_NEED_EMPTY_CONFIG = "needEmptyConfig";

    // 客户端配置
    public static final String KEY_CLIENT_CONFIG = "clientConfig";
    public static final String KEY_PREFIX = "prefix";
    public static final String KEY_SERVICE = "service";
    public static final String KEY_COMMON_CONFIG = "commonConfig";
    public static final String KEY_PAY_TYPE = "payType";
    // 手机绑定界面的url
    public static final String KEY_MOBILE_BIND_PAGE_URL = "mobileBindPageUrl";
    // 客服网页访问地址
    public static final String KEY_CUSTOMER_SERVICE_URL = "customerServiceUrl";
    // 可拓展的客服网页访问地址
    public static final String KEY_CUSTOMER_SERVICE_URL_EX = "customerServiceUrlEX";
    // 用户调查问卷 URL
    public static final String KEY_USER_SURVEY_URL = "userSurveyUrl";
    // 白名单
    public static final String KEY_URL_WHITE_LIST = "urlWriteList";


}
