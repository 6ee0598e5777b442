/*
 * Looks up resource ids by name in this app's own package at runtime; getIdentifier returns 0 when
 * no such resource exists.
 */
package com.yp.h5game.utils;

import android.content.Context;

/**
 * 按名字取资源 id
 */
public class ResourceUtil {
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
