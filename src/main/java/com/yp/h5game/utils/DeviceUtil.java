/*
 * Reads device identifiers and build fields. getImei maps both a missing id and a denied
 * permission to an empty string, while the other methods return the platform values directly.
 */
package com.yp.h5game.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceUtil {
    public static String getUniqueID(Context context) {
        // ANDROID_ID from Settings.Secure is what requestStart sends as device.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 没有 READ_PHONE_STATE 授权时系统拒绝，返回 ""
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            // getDeviceId can return null, for example without a modem, and this maps that to "".
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            LogUtil.e(e);
            return "";
        }
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
