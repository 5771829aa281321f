package com.xiaomi.gamecenter.sdk.entry;

import android.os.Bundle;

/**
 * Stand-in for the Xiaomi SDK's purchase description (see MiCommplatform): the game's order id,
 * count, amount in yuan or product code, the game's own data and the role shown to the payer.
 */
public class MiBuyInfo {
    private String cpOrderId;
    private int count;
    private String cpUserInfo;
    private int amount;
    private Bundle extraInfo;
    private String productCode;

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCpUserInfo(String cpUserInfo) {
        this.cpUserInfo = cpUserInfo;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }
}
