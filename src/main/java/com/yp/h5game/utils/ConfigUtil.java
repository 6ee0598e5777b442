/*
 * Wraps Utils.getMetaData lookups for the app id, the app key and two jrtt settings, and reads
 * this package's own version from PackageManager. The id and key use the caller's Context, while
 * the jrtt methods use GameApplication.app and so need the application's onCreate to have run.
 */
package com.yp.h5game.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.yp.h5game.GameApplication;

/**
 * 读取 AndroidManifest.xml 中的 meta-data 和版本信息
 */
public class ConfigUtil {
    public static String getAppId(Context context) {
        return Utils.getMetaData(context, "app_id");
    }

    public static String getAppKey(Context context) {
        return Utils.getMetaData(context, "app_key");
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A failed package lookup gives version code 0.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A failed package lookup gives an empty version name.
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e);
            return null;
        }
    }

    public static boolean isUseJrtt() {
        // jrtt counts as on whenever s_jrtt_appid is non-empty; a null or empty value means off.
        return !TextUtils.isEmpty(Utils.getMetaData(GameApplication.app, "s_jrtt_appid"));
    }

    public static float getJRTTReportLimit() {
        // The meta-data text is parsed as a float, so "30" gives 30.0f.
        return Float.parseFloat(Utils.getMetaData(GameApplication.app, "jrtt_report_limit"));
    }
}
