/*
 * Static helpers for an Android app. They cover input checks that show a toast and return false at
 * the first rule broken, phone-number masking, the app's name and icon, Wi-Fi state, a one-time
 * first-start flag kept in shared preferences, and a ten-character tag. readDealId builds that tag
 * from the installed APK's zip comment, falling back to the "sdk_tag" manifest meta-data read
 * through getMetaData, and then to the app id plus five zeros. getTag1 returns that tag and
 * getTag3 parses part of it.
 */
package com.yp.h5game.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.IOException;
import java.util.zip.ZipFile;

public class Utils {

    /**
     * Characters at indexes 3 through 7 become "x" and all others are kept, so "13812345678" turns
     * into "138xxxxx678". Input of four characters or fewer comes back unchanged.
     */
    public static String makePhoneNum(String phoneNum) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < phoneNum.length(); i++) {
            if (i > 2 && i < 8) {
                builder.append("x");
            } else {
                builder.append(phoneNum.charAt(i));
            }
        }
        return builder.toString();
    }

    /**
     * A null argument is skipped, and an IOException from close is logged instead of being thrown
     * to the caller.
     */
    public static void closeCloseable(Closeable closeable) {
        try {
            if (closeable != null && closeable instanceof Closeable) {
                closeable.close();
            }
        } catch (IOException e) {
            LogUtil.e(e);
        }
    }

    /**
     * Rules are checked in order and only the first failure shows its toast. A number is accepted
     * if it has exactly 11 characters and starts with "1", without checking that the rest are
     * digits.
     */
    public static boolean checkPhone(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(context, "请输入手机号码");
            return false;
        }
        if (phone.length() != 11) {
            ToastUtil.show(context, "请输入11位的手机号");
            return false;
        }
        if (!phone.startsWith("1")) {
            ToastUtil.show(context, "手机号码不符合规则");
            return false;
        }
        return true;
    }

    public static boolean checkVerifyCode(Context context, String code) {
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(context, "请输入验证码");
            return false;
        }
        return true;
    }

    public static boolean checkAccount(Context context, String account) {
        if (TextUtils.isEmpty(account)) {
            ToastUtil.show(context, "请输入账号或手机号");
            return false;
        }
        return true;
    }

    /**
     * Both length bounds are inclusive: 6 and 32 characters pass, while 5 and 33 are rejected.
     */
    public static boolean checkPassword(Context context, String password) {
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(context, "请输入密码");
            return false;
        }
        if (password.length() < 6 || password.length() > 32) {
            ToastUtil.show(context, "请输入6~32位密码");
            return false;
        }
        return true;
    }

    /**
     * Only the length is checked: 17 or 18 characters pass and the content is not examined.
     */
    public static boolean checkIdCardNum(Context context, String number) {
        LogUtil.dwithLine("text length = " + number.length());
        if (TextUtils.isEmpty(number)) {
            ToastUtil.show(context, "请输入正确的身份证号码");
            return false;
        }
        if (number.length() < 17 || number.length() > 18) {
            ToastUtil.show(context, "请输入正确的身份证号码");
            return false;
        }
        return true;
    }

    /**
     * Names of 2 to 5 characters pass, counted in UTF-16 chars.
     */
    public static boolean checkRealName(Context context, String realName) {
        if (TextUtils.isEmpty(realName)) {
            ToastUtil.show(context, "请输入真实姓名");
            return false;
        }
        if (realName.length() < 2 || realName.length() > 5) {
            ToastUtil.show(context, "输入的姓名格式不对");
            return false;
        }
        return true;
    }

    // 获取应用的名称
    public synchronized static String getAppName(Context ctx) {
        try {
            PackageManager packageManager = ctx.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    ctx.getPackageName(), 0);
            // The label is read as a string resource id, and any exception on the way, including a
            // missing package, yields an empty string.
            int labelRes = packageInfo.applicationInfo.labelRes;
            return ctx.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // 获取应用的图标
    public synchronized static Drawable getAppLogo(Context ctx) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = ctx.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return packageManager.getApplicationIcon(applicationInfo);
    }

    /**
     * True only when an active network exists, is connected and is of the Wi-Fi type. Mobile data
     * or no network gives false.
     */
    public static boolean isWifiAvailable(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mActiveNetInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mActiveNetInfo != null && mActiveNetInfo.isConnected()
                && mActiveNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * 读取在前sharedPreferece里面读取是否第一次启动，如果是就重置，如果不是就直接跳过
     */
    public static int isFirstStart() {
        // A missing key defaults to 1, so the first call returns 1 and stores 0, and later calls
        // return 0.
        int isFirst = SharePrefUtil.getInt("key_is_firststart", 1);
        if (isFirst == 1) {    //1,第一次
            SharePrefUtil.putInt("key_is_firststart", 0);
            return isFirst;
        } else {
            return isFirst;
        }
    }

    /**
     * 用户打的下载包的appid 10个字符
     */
    public static String getTag1(Context mContext) {
        return readDealId(mContext);
    }

    public static String getTag2(Context mContext) {
        return ConfigUtil.getAppId(mContext);
    }

    /**
     * The two characters at indexes 5 and 6 of a ten-character tag are parsed, so "ABCDE07XYZ"
     * gives 7. A tag of any other length gives 0.
     */
    public static int getTag3(Context mContext) {
        String sdkTag = readDealId(mContext);
        if (sdkTag.length() != 10) {
            return 0;
        }
        String tag3 = sdkTag.substring(5,7);
        return Integer.parseInt(tag3);
    }

    public static String getTag4(Context mContext) {
        return "";
    }

    public static String readDealId(Context context) {
        String read = "";
        ZipFile zipFile = null;
        try {
            ApplicationInfo appinfo = context.getApplicationInfo();
            String sourceDir = appinfo.sourceDir;
            // The APK at sourceDir is opened as a zip archive only to read its archive comment,
            // and only the first 10 characters of that comment are kept.
            zipFile = new ZipFile(sourceDir);
            String comment = zipFile.getComment();
            // A comment shorter than 10 characters is skipped, and the meta-data below is used.
            if(comment != null && comment.length() >= 10) {
                read = comment.substring(0, 10);
                LogUtil.e("read = " + read);
            }
        }catch (IOException e) {
            // On a read failure, read stays empty and the fallbacks below take over.
            e.printStackTrace();
        }finally {
            if (zipFile != null) {
                try {
                    // The archive is closed in finally, whether the comment was read or not.
                    zipFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (TextUtils.isEmpty(read)) {
            read = getMetaData(context,"sdk_tag");
            if (!TextUtils.isEmpty(read)) {
                // The first three characters of the meta-data value are dropped, so
                // "xyz0123456789" becomes "0123456789".
                read = read.substring(3);
                LogUtil.e("read meta = " + read);
            }
        }
        if (TextUtils.isEmpty(read)) {
            // This is the last resort, used when neither the zip comment nor the meta-data gave a
            // value.
            read = ConfigUtil.getAppId(context) + "00000";
        }
        return read;
    }

    /**
     * The meta-data value is turned into a String by concatenation, so a numeric value such as 123
     * comes back as "123". A missing package, missing bundle or missing key returns "".
     */
    public static String getMetaData(Context context, String metaKey) {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {

        }
        if (applicationInfo != null && applicationInfo.metaData != null
                && applicationInfo.metaData.get(metaKey) != null) {
            return applicationInfo.metaData.get(metaKey) + "";
        }
        return "";

    }
}
