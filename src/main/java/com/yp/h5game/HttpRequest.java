/*
 * Singleton that posts form-encoded requests to the game server through one shared OkHttpClient.
 * requestConf reports to the Handler given by setHandler, as a success message carrying the body
 * text or as a failure message; requestStart signs and sends a launch report whose answer is only
 * logged; requestCheckOrder passes its Callback straight through. Every request is asynchronous
 * and its callback runs on an OkHttp worker thread. setActivity and setHandler have to be called
 * before the request methods, which read both fields.
 */
package com.yp.h5game;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.yp.h5game.utils.ConfigUtil;
import com.yp.h5game.utils.DecryptUtil;
import com.yp.h5game.utils.DeviceUtil;
import com.yp.h5game.utils.LogUtil;
import com.yp.h5game.utils.Utils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 与游戏服务器的请求，地址取自 meta-data server_url
 */
public class HttpRequest {
    /**
     * Created lazily under the class lock in getInstance, so all callers share one activity,
     * handler and client.
     */
    private static HttpRequest instance;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Used only as the Context for meta-data and version reads.
     */
    private Activity mActivity;
    private Handler mHandler;

    public static synchronized HttpRequest getInstance() {
        if (instance == null) {
            instance = new HttpRequest();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * 请求配置，结果交给 Handler
     */
    public void requestConf() {
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", ConfigUtil.getAppId(mActivity));
        post("/conf", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e(e);
                // Posting to the Handler moves the outcome onto the Handler's looper thread, away
                // from OkHttp's thread.
                mHandler.sendEmptyMessage(MainActivity.HANDLER_MESSAGE_CODE_REQUEST_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body string becomes Message.obj with the success code, whatever the HTTP
                // status.
                Message.obtain(mHandler, MainActivity.HANDLER_MESSAGE_CODE_REQUEST_SUCCESS,
                        response.body().string()).sendToTarget();
            }
        });
    }

    /**
     * 启动上报
     */
    public void requestStart() {
        String appKey = ConfigUtil.getAppKey(mActivity);
        Map<String, Object> params = new HashMap<>();
        params.put("appkey", appKey);
        params.put("appver", ConfigUtil.getVersionName(mActivity));
        params.put("os", "android");
        params.put("osver", DeviceUtil.getSystemVersion());
        params.put("device", DeviceUtil.getUniqueID(mActivity));
        params.put("method", "start");
        // Seconds, not milliseconds: 1700000000123 ms is sent as 1700000000.
        params.put("timestamp", System.currentTimeMillis() / 1000);
        try {
            // The sign is computed before it is put in the map, so it covers the other seven
            // fields but not itself; if signing throws, the report is skipped.
            params.put("sign", DecryptUtil.signature(new JSONObject(params), appKey));
        } catch (Exception e) {
            LogUtil.e(e);
            return;
        }
        post("/start", params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d("start: " + response.body().string());
            }
        });
    }

    public void requestCheckOrder(Map<String, Object> params, Callback callback) {
        post("/check_order", params, callback);
    }

    private void post(String path, Map<String, Object> params, Callback callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // String.valueOf sends numbers as decimal text and a null value as the text null.
            form.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        // The base URL is read from GameApplication.app's meta-data on every call, so rewriting
        // server_url redirects all three endpoints.
        Request request = new Request.Builder()
                .url(Utils.getMetaData(GameApplication.app, "server_url") + path)
                .post(form.build())
                .build();
        // enqueue returns at once; the callback later gets either onFailure or onResponse.
        client.newCall(request).enqueue(callback);
    }
}
