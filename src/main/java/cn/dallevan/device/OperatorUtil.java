package cn.dallevan.device;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM operator code (MCC followed by MNC, e.g. "46000").
 */
public class OperatorUtil {

    /**
     * Never null: "" when there is no SIM, no telephony service or the read fails.
     */
    public static String getSimOperator(Context context) {
        String operator = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                operator = telephonyManager.getSimOperator();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return operator == null ? "" : operator;
    }
}
