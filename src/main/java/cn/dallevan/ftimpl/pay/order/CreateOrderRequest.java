/*
 * Fills an order-creation request from the caller's SDKParams and from PersistStore, so init must
 * run before the object is sent, or every field keeps its default. Fields marked @Expose carry the
 * JSON keys named by @SerializedName. The three product fields have no @Expose; init copies their
 * values into a nested ProductInfo. Role data is copied from stored RoleData into a nested
 * RoleInfo, and the clientOrderEx string is parsed into a JsonObject.
 */
package cn.dallevan.ftimpl.pay.order;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.role.RoleData;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.ftimpl.protocol.ProtocolRequest;

public class CreateOrderRequest extends ProtocolRequest {


    @Expose
    @SerializedName("token")
    private String token;//用户凭证

    @Expose
    @SerializedName("cpOrderId")
    private String cpOrderId;//第三方订单号

    @Expose
    @SerializedName("amount")
    private int amount;//支付金额

    @Expose
    @SerializedName("callbackUrl")
    private String callbackUrl;//厂商 订单通知地址

    @Expose
    @SerializedName("cpOrderParam")
    private String cpOrderParam;//厂商私有数据

    /**
     * The JSON key is "channelSDKVe", not the field name, so a renamed field keeps the same wire
     * key.
     */
    @Expose
    @SerializedName("channelSDKVe")
    private String channelSdkVersion;//渠道集成的sdk版本

    @Expose
    @SerializedName("payType")
    private int payType;//支付类型

    @Expose
    @SerializedName("roleInfo")
    private RoleInfo roleInfo;//角色信息

    @Expose
    @SerializedName("productInfo")
    private ProductInfo productInfo;//商品信息
    
    private String productName;//商品名称

    private String productId;//商品id

    private String productDescribe;// 商品描述

    /**
     * A JsonObject rather than a String, so its content is held as a parsed JSON tree instead of
     * one quoted string.
     */
    @Expose
    @SerializedName("clientOrderEx")
    private JsonObject clientOrderEx;


    @Override
    public void init(SDKParams params) {

        // Token, channel SDK version and pay type come from persisted state, not from params.
        this.token = PersistStore.get("ft_token");
        // Missing keys give an empty string here and in the other string reads, not null.
        this.cpOrderId = SDKParams.get(params, "cpOrderId", "");
        // Defaults to 0 when the caller gives no amount.
        this.amount = SDKParams.get(params, "amount", 0);
        this.callbackUrl = SDKParams.get(params, "payCallbackURL", "");
        // The field is named cpOrderParam but is read from the "payCallbackParams" key.
        this.cpOrderParam = SDKParams.get(params, "payCallbackParams", "");
        this.channelSdkVersion = PersistStore.get("ft_channel_ver");
        // Defaults to 0 when no pay type has been persisted, matching the amount default.
        this.payType = PersistStore.get("ft_pay_type", 0);
        this.productName = SDKParams.get(params, "payProductName", "");
        this.productDescribe = SDKParams.get(params, "payProductDescribe", "");
        this.productId = SDKParams.get(params, "payProductID", "");
        // Must come after the three product reads; if moved above them, ProductInfo would capture
        // null values.
        this.productInfo = new ProductInfo(productId, productName, productDescribe);
        // Without stored role data, roleInfo stays null.
        RoleData roleData = PersistStore.get("ft_role_data", null);
        if(roleData != null) {
            this.roleInfo = new RoleInfo(roleData);
        }
        // clientOrderEx is parsed as JSON only when non-empty. Otherwise it stays null.
        String ex = SDKParams.get(params,"clientOrderEx", "");
        // An empty or absent value skips parsing, so clientOrderEx is set only from a non-empty
        // string.
        if(!StringUtil.isEmpty(ex)) {
            LogHelper.d("CreateOrderReq",ex);
            this.clientOrderEx = GsonUtil.toJsonObject(ex);
        }
    }

    /**
     * Non-static inner class. productDetail carries the payProductDescribe value.
     */
    public class ProductInfo{
        @Expose
        @SerializedName("productId")
        public String productId;

        @Expose
        @SerializedName("productName")
        public String productName;//商品名称

        @Expose
        @SerializedName("productDetail")
        public String productDetail;//商品描述

        ProductInfo(String productId, String productName, String productDetail){
            this.productId = productId;
            this.productName = productName;
            this.productDetail = productDetail;
        }
    }

    /**
     * Holds a copy of the RoleData values taken at init. Later changes to the stored role are not
     * reflected.
     */
    public class RoleInfo{

        @Expose
        @SerializedName("roleId")
        public String roleId;
        @Expose
        @SerializedName("roleName")
        public String roleName;
        @Expose
        @SerializedName("roleLevel")
        public String roleLevel;
        @Expose
        @SerializedName("serverId")
        public String serverId;
        @Expose
        @SerializedName("serverName")
        public String serverName;
        @Expose
        @SerializedName("gameMoney")
        public String gameMoney;
        @Expose
        @SerializedName("unionId")
        public String unionId;
        @Expose
        @SerializedName("unionName")
        public String unionName;
        @Expose
        @SerializedName("gender")
        public String gender;
        @Expose
        @SerializedName("powerValue")
        public String powerValue;
        @Expose
        @SerializedName("vipLevel")
        public String vipLevel;
        @Expose
        @SerializedName("roleCreateTime")
        public String roleCreateTime;

        /**
         * Every getter is called on roleData without a null check, so the caller must pass a
         * non-null value; init does this by testing for null first.
         */
        RoleInfo(RoleData roleData){
            this.roleId = roleData.getRoleId();
            this.roleName =roleData.getRoleName();
            this.roleLevel = roleData.getRoleLevel();
            this.serverId = roleData.getServerId();
            this.serverName = roleData.getServerName();
            this.gameMoney = roleData.getGameMoney();
            this.unionId = roleData.getUnionId();
            this.unionName = roleData.getUnionName();
            this.gender = roleData.getGender();
            this.powerValue = roleData.getPowerValue();
            this.vipLevel = roleData.getVipLevel();
            this.roleCreateTime = roleData.getRoleCreateTime();
        }


    }



}
