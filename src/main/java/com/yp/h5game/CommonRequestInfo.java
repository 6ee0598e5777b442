/*
 * Computes a request signature from a parameter map plus the app key from meta-data, hex-encoding
 * the MD5 digest through DecryptUtil.byte2hex.
 */
package com.yp.h5game;

import android.content.Context;

import com.yp.h5game.utils.ConfigUtil;
import com.yp.h5game.utils.DecryptUtil;
import com.yp.h5game.utils.LogUtil;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class CommonRequestInfo {

    /**
     * 参数按 key 排序后拼成 k=v&k=v，再接上 app key，取 MD5（32 位小写）
     */
    public static String createSign(Map<String, Object> params, Context context) {
        StringBuilder builder = new StringBuilder();
        // Copying into a TreeMap orders keys by String order, whatever map the caller passes, so
        // {time=5, app_id=1} joins as app_id=1&time=5 before the key is appended with no
        // separator.
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(entry.getKey()).append("=").append(entry.getValue());
        }
        builder.append(ConfigUtil.getAppKey(context));
        try {
            return DecryptUtil.byte2hex(MessageDigest.getInstance("MD5").digest(builder.toString().getBytes("UTF-8")));
        } catch (Exception e) {
            LogUtil.e(e);
            // A digest or encoding failure gives an empty sign instead of an exception.
            return "";
        }
    }
}
