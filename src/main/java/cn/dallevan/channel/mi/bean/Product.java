/*
 * Mutable holder for one purchase order, filled through chained setters that each return this.
 * ChannelSdk.channelPay reads orderID for the SDK order and result reports, amount for the
 * amount-based price, and callbackParam as the user info sent with the order. toString gives a
 * readable summary for logging.
 */
package cn.dallevan.channel.mi.bean;

public class Product {
    private String orderID;// 订单号
    /**
     * channelPay treats this as a value to divide by 100 and truncate to int, so 1299f is sent as
     * 12.
     */
    private float amount;// 商品金额
    private String callbackURL;// 回调URL
    private String callbackParam;// 回调参数
    private String productName;// 商品名称
    private String productID;// 商品ID
    private String productDescribe;// 商品描述

    public String getOrderID() {
        return orderID;
    }
    /**
     * Setters return this so calls chain, as in new Product().setOrderID(id).setAmount(600f).
     */
    public Product setOrderID(String orderID) {
        this.orderID = orderID;
        return this;
    }
    public float getAmount() {
        return amount;
    }
    public Product setAmount(float amount) {
        this.amount = amount;
        return this;
    }
    public String getCallbackURL() {
        return callbackURL;
    }
    public Product setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
        return this;
    }
    public String getCallbackParam() {
        return callbackParam;
    }
    public Product setCallbackParam(String callbackParam) {
        this.callbackParam = callbackParam;
        return this;
    }
    public String getProductName() {
        return productName;
    }
    public Product setProductName(String productName) {
        this.productName = productName;
        return this;
    }
    public String getProductID() {
        return productID;
    }
    public Product setProductID(String productID) {
        this.productID = productID;
        return this;
    }
    public String getProductDescribe() {
        return productDescribe;
    }
    public Product setProductDescribe(String productDescribe) {
        this.productDescribe = productDescribe;
        return this;
    }
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("订单号:");
        builder.append(orderID);
        builder.append("\n");
        builder.append("商品名称:");
        builder.append(productName);
        builder.append("\n");
        builder.append("商品金额:");
        builder.append(amount);
        builder.append("\n");
        builder.append("商品唯一标识:");
        builder.append(productID);
        builder.append("\n");
        builder.append("商品描述:");
        builder.append(productDescribe);
        builder.append("\n");
        builder.append("callbackURL:");
        builder.append(callbackURL);
        return builder.toString();
    }
}
