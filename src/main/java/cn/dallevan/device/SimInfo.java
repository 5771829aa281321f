/*
 * Static readers of SIM and line details from the telephony service: phone number, an operator
 * name derived from the subscriber ID prefix, SIM presence and readiness, and the SIM serial. The
 * phone number and operator name are cached in static fields once a non-empty or recognised value
 * is found. The other methods query the service on each call.
 */
package cn.dallevan.device;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class SimInfo {

    /**
     * Cached only when non-empty, so an empty or null result is fetched again on the next call; a
     * null context returns whatever is already cached.
     */
    private static String phoneNumber;
    private static String operatorName;

    public static String getPhoneNumber(Context context) {
        if (context != null) {
            if (TextUtils.isEmpty(phoneNumber)) {
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                phoneNumber = telephonyManager.getLine1Number();
            }
        }
        return phoneNumber;
    }

    public static String getOperatorName(Context context) {
        // Stays null, and is retried on the next call, when the IMSI is missing or starts with
        // none of the four listed prefixes.
        if (operatorName == null) {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = telephonyManager.getSubscriberId();
            // 无 SIM 卡或无权限时 IMSI 为 null
            if (imsi != null) {
                // Matching uses the leading five digits of the IMSI, and two different prefixes
                // map to the same name.
                if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
                    operatorName = "China Mobile";
                } else if (imsi.startsWith("46001")) {
                    operatorName = "China Union";
                } else if (imsi.startsWith("46003")) {
                    operatorName = "China Telecom";
                }
            }
        }
        return operatorName;
    }

    public static boolean hasSim(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        // Any state other than absent counts as present, including unknown, locked and not-ready
        // states.
        return simState != TelephonyManager.SIM_STATE_ABSENT;
    }

    public static boolean isSimReady(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Stricter than hasSim, since only the ready state returns true.
        return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static String getSimSerialNumber(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimSerialNumber();
    }

}
