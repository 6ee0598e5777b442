package com.yp.h5game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.yp.h5game.order.DBOrder;
import com.yp.h5game.utils.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.time.Duration;

/**
 * Starts the app as the phone would, against stubs/gameserver.py (see README); not part of the test run.
 * With -Dorder=ID the page's part reports a pay of that order, and the app checks it with the server.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = (WebView) ((LinearLayout) activity.findViewById(
                ResourceUtil.getId(activity, "webviewLayout"))).getChildAt(0);
        // Waits up to 5 s (50 × 100 ms) for the conf answer to make MainActivity load a URL.
        // Sleeping lets OkHttp's threads deliver between idles.
        for (int i = 0; i < 50 && shadowOf(webView).getLastLoadedUrl() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the WebView's part: Robolectric's runs no page, so the launcher tells the app that it started
        shadowOf(webView).getWebViewClient().onPageStarted(webView, shadowOf(webView).getLastLoadedUrl(), null);
        String order = System.getProperty("order");
        if (order != null) {
            // The bridge is reached by reflection. ypReportPay takes five strings and a float
            // amount, here 30.
            Object page = shadowOf(webView).getJavascriptInterface("YpOsUtil");
            Method pay = page.getClass().getMethod("ypReportPay", String.class, String.class, String.class,
                    String.class, String.class, float.class);
            pay.invoke(page, "uid1", order, "gift", "p1", "wechat", 30f);
        }
        // Each of the 30 rounds sleeps 100 ms and moves the looper clock 3 s, so about 90 s of
        // delayed checks can fire.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
        if (order != null) {
            // Prints the order's record as it stands after the check rounds.
            System.out.println("order " + order + ": " + DBOrder.getInstance().selectOrder(order));
        }
    }
}
