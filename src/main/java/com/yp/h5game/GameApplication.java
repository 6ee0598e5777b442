/*
 * Publishes the running Application through the static app field in onCreate; SharePrefUtil,
 * ConfigUtil and HttpRequest read it as their Context.
 */
package com.yp.h5game;

import android.app.Application;

public class GameApplication extends Application {

    public static GameApplication app;
    // 设备的 OAID，设备未提供时为空
    private String oaid = "";

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    public String getOaid() {
        return oaid;
    }
}
