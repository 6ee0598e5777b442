/*
 * Runs MainActivity under Robolectric against a MockWebServer whose address is written into the
 * server_url meta-data before each test. The dispatcher parses every form body, keeps the last
 * form per path, answers /conf with the conf field, /check_order with the ret from orderRet, and
 * anything else with ret 0. start() launches the activity and, when conf names the game page,
 * waits for that load and fires onPageStarted by hand. page() then calls the YpOsUtil bridge by
 * reflection, and time moves by idling the main looper's clock.
 */
package com.yp.h5game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yp.h5game.order.DBOrder;
import com.yp.h5game.order.DBOrderTest;
import com.yp.h5game.utils.DecryptUtil;
import com.yp.h5game.utils.ResourceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** MainActivity as Robolectric starts it, against a game server played by MockWebServer. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The h5url in the default conf answer; start() waits for a load only while conf contains it.
     */
    private static final String GAME_URL = "http://game.test/index.html";
    /**
     * The header value expected on both the main WebView's and the pay page's loads.
     */
    private static final String REFERER = "http://gw.gamehost.example";

    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * volatile because MockWebServer's thread reads it while a test may swap in a failure answer.
     */
    private volatile String conf = "{\"ret\":0,\"data\":{\"h5url\":\"" + GAME_URL + "\"}}";
    /** ret that check_order answers for an order; 1 (still paying) for any other */
    private final Map<String, Integer> orderRet = new ConcurrentHashMap<>();
    /**
     * Keyed by request path; written on the server thread and read by the test, hence the
     * concurrent map.
     */
    private final Map<String, Map<String, String>> lastForm = new ConcurrentHashMap<>();
    /**
     * Every check_order form in arrival order, so tests can count checks and inspect the first.
     */
    private final List<Map<String, String>> checks = new CopyOnWriteArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        DBOrderTest.resetDb();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                Map<String, String> form = new HashMap<>();
                // Each pair splits only at its first =, so a value containing = stays whole, and
                // URLDecoder turns the form encoding back into the app's values.
                for (String pair : request.getBody().readUtf8().split("&")) {
                    String[] kv = pair.split("=", 2);
                    form.put(kv[0], URLDecoder.decode(kv[1]));
                }
                // Recorded before the path is matched, so /start and any other path show up in
                // lastForm as well.
                lastForm.put(request.getPath(), form);
                if (request.getPath().equals("/conf")) {
                    return new MockResponse().setBody(conf);
                } else if (request.getPath().equals("/check_order")) {
                    checks.add(form);
                    String order = form.get("game_order_id");
                    // With the default 1, o1's first check answers still paying, and its next one
                    // answers 0 once the test puts 0 for it.
                    return new MockResponse().setBody("{\"ret\":" + orderRet.getOrDefault(order, 1)
                            + ",\"data\":{\"game_order_id\":\"" + order + "\"}}");
                }
                return new MockResponse().setBody("{\"ret\":0}");
            }
        });
        server.start();
        // Must follow server.start(), since the port is known only then; HttpRequest reads
        // server_url per request, so the app reaches this server.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("server_url", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void start() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The test takes the WebView as child 0 of webviewLayout.
        webView = (WebView) ((LinearLayout) activity.findViewById(
                ResourceUtil.getId(activity, "webviewLayout"))).getChildAt(0);
        if (conf.contains(GAME_URL)) { // the host's part: the WebView starts the game page
            waitFor(() -> GAME_URL.equals(shadowOf(webView).getLastLoadedUrl()));
            // Robolectric's WebView runs no page, so the page-start callback the activity relies
            // on is fired here by hand.
            shadowOf(webView).getWebViewClient().onPageStarted(webView, GAME_URL, null);
        }
    }

    /** Calls the YpOsUtil object that MainActivity gives the page. */
    private Object page(String method, Object... args) throws Exception {
        Object page = shadowOf(webView).getJavascriptInterface("YpOsUtil");
        // The first public method with that name is used, so overloads are not told apart, and the
        // arguments must fit its parameters after unboxing, such as 5f for a float.
        for (Method m : page.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                return m.invoke(page, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    /**
     * Advances the main looper's fake clock, running any delayed posts that fall due within that
     * span.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the main looper, a second on its clock at a time, until the server's answers have been handled. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds: 20 ms of real sleep lets OkHttp threads deliver, then one looper
        // second runs what they posted, about 5 s real and 250 s of looper time in all.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idleFor(1);
        }
        // Fails the test if the condition never became true.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Matches by prefix among ShadowLog entries for the tag, so trailing fields need not be
     * spelled out.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * null when no record exists for the id.
     */
    private static DBOrder.OrderRecord order(String orderId) {
        return DBOrder.getInstance().selectOrder(orderId);
    }

    private String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void configLoadsGameUrlOrShowsMsg() throws Exception {
        start();
        waitFor(() -> GAME_URL.equals(shadowOf(webView).getLastLoadedUrl()));
        // app_id comes from meta-data, which holds 10001 here.
        assertEquals("10001", lastForm.get("/conf").get("app_id"));

        // A failure answer: the next start must show msg as a toast and load no page.
        conf = "{\"ret\":1,\"msg\":\"停服维护\"}";
        start();
        waitFor(() -> "停服维护".equals(ShadowToast.getTextOfLatestToast()));
        // A WebView that has loaded nothing reports a null last URL.
        assertNull(shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void startReportIsSigned() throws Exception {
        start();
        waitFor(() -> lastForm.containsKey("/start"));
        Map<String, String> form = new HashMap<>(lastForm.get("/start"));
        // The app signs without the sign field, so it is removed before re-signing; the string
        // form values must give the same sign as the app's typed ones, timestamp included.
        String sign = form.remove("sign");
        assertEquals("start", form.get("method"));
        assertEquals("h5game_app_key", form.get("appkey"));
        assertEquals(DecryptUtil.signature(new JSONObject(form), "h5game_app_key"), sign);
    }

    @Test
    public void paidOrderSucceedsAfterPendingAnswer() throws Exception {
        start();
        // The 5-unit pay leaves no record, while the 6-unit one that follows is stored as
        // ORDER_START.
        page("ypReportPay", "u1", "o-low", "小礼包", "p0", "alipay", 5f);
        assertNull(order("o-low"));
        page("ypReportPay", "u1", "o1", "大礼包", "p1", "wechat", 6f);
        assertEquals(DBOrder.ORDER_START, order("o1").getStatus());

        // The clock moves 60 s first, so a check delayed up to then has fallen due; the first
        // answer is ret 1, which logs a retry.
        idleFor(60);
        waitFor(() -> logged("h5game", "retry"));
        Map<String, String> form = new HashMap<>(checks.get(0));
        String sign = form.remove("sign");
        assertEquals("10001", form.get("app_id"));
        assertEquals("o1", form.get("game_order_id"));
        assertTrue(form.containsKey("time"));
        // The check_order sign must equal createSign over the same form without its sign, the time
        // field included.
        assertEquals(CommonRequestInfo.createSign(new HashMap<String, Object>(form), app), sign);
        assertEquals(DBOrder.ORDER_START, order("o1").getStatus());
        // One still-paying answer leaves the order in ORDER_START with retry 1.
        assertEquals(1, order("o1").getRetry());

        // With ret 0 the next check marks it ORDER_SUCCESS after exactly two checks, and the
        // purchase goes to AppLog with number=1.
        orderRet.put("o1", 0);
        waitFor(() -> order("o1").getStatus() == DBOrder.ORDER_SUCCESS);
        assertEquals(2, checks.size());
        assertTrue(logged("AppLog", "purchase type=gift name=大礼包 id=p1 number=1 channel=wechat"));
    }

    @Test
    public void failedAnswerAndStaleOrderFailTheOrder() throws Exception {
        // A stale order backdated by 7201 s, one past two hours, is marked ORDER_FAIL at start
        // without being checked, so retry stays 0.
        DBOrder.OrderRecord stale = new DBOrder.OrderRecord();
        stale.setOrderid("o-old");
        DBOrder.getInstance().insertOrder(stale);
        DBOrderTest.backdate("o-old", 2 * 60 * 60 + 1);
        start();
        assertEquals(DBOrder.ORDER_FAIL, order("o-old").getStatus());
        assertEquals(0, order("o-old").getRetry());

        // A ret 2 answer fails the order after a single check.
        orderRet.put("o2", 2);
        page("ypReportPay", "u1", "o2", "大礼包", "p1", "wechat", 6f);
        idleFor(60);
        waitFor(() -> order("o2").getStatus() == DBOrder.ORDER_FAIL);
        assertEquals(1, checks.size());
    }

    @Test
    public void linksGoToTheirApps() throws Exception {
        start();
        // Discarding it leaves only link launches for the later getNextStartedActivity calls.
        shadowOf(activity).getNextStartedActivity(); // the READ_PHONE_STATE request
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // An ordinary link is reloaded in the same WebView, carrying the Referer header.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://game.test/next.html"));
        assertEquals("https://game.test/next.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(REFERER, shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));

        // A custom-scheme link leaves the app as an ACTION_VIEW intent carrying the same URL.
        client.shouldOverrideUrlLoading(webView, "alipays://platformapi/startApp?id=1");
        Intent alipay = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, alipay.getAction());
        assertEquals("alipays://platformapi/startApp?id=1", alipay.getDataString());

        String wxPay = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=wx1";
        String qq = "mqqwpa://im/chat?chat_type=wpa&uin=1";
        // Without the two apps installed, both links only raise a dialog and start nothing.
        client.shouldOverrideUrlLoading(webView, wxPay);
        assertTrue(alertMessage().contains("没有安装微信"));
        client.shouldOverrideUrlLoading(webView, qq);
        assertEquals("该手机没有安装QQ客户端", alertMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Installing both packages in the shadow PackageManager makes the same links launch.
        for (String name : new String[]{"com.tencent.mm", "com.tencent.mobileqq"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        client.shouldOverrideUrlLoading(webView, qq);
        assertEquals(qq, shadowOf(activity).getNextStartedActivity().getDataString());

        // The pay link now opens PayWebViewActivity instead of going out directly.
        client.shouldOverrideUrlLoading(webView, wxPay);
        Intent payIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayWebViewActivity.class.getName(), payIntent.getComponent().getClassName());
        // The pay activity is built from the captured intent, so its title and URL come from the
        // extras the app set.
        PayWebViewActivity pay = Robolectric.buildActivity(PayWebViewActivity.class, payIntent).setup().get();
        assertEquals("微信支付", ((TextView) pay.findViewById(ResourceUtil.getId(pay, "title"))).getText().toString());
        WebView payView = (WebView) ((LinearLayout) pay.findViewById(
                ResourceUtil.getId(pay, "webviewLayout"))).getChildAt(0);
        assertEquals(wxPay, shadowOf(payView).getLastLoadedUrl());
        assertEquals(REFERER, shadowOf(payView).getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(shadowOf(payView).getWebViewClient().shouldOverrideUrlLoading(payView, "weixin://wap/pay?prepayid=wx1"));
        Intent weixin = shadowOf(pay).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, weixin.getAction());
        assertEquals("weixin://wap/pay?prepayid=wx1", weixin.getDataString());
    }

    @Test
    public void backGoesBackInPageThenAsksToExit() throws Exception {
        start();
        shadowOf(webView).setCanGoBack(true);
        // The back button and a back press each go back once while the page can go back, which
        // gives two invocations.
        activity.findViewById(ResourceUtil.getId(activity, "back")).performClick();
        activity.onBackPressed();
        assertEquals(2, shadowOf(webView).getGoBackInvocations());

        shadowOf(webView).setCanGoBack(false);
        // With no page history, back asks for confirmation, and the positive button finishes the
        // activity.
        activity.onBackPressed();
        assertEquals("您是否退出当前游戏?", alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the button click posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageTitleAndAlertShow() throws Exception {
        start();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // A page title reaches the title bar.
        chrome.onReceivedTitle(webView, "三国H5");
        assertEquals("三国H5", ((TextView) activity.findViewById(ResourceUtil.getId(activity, "title"))).getText().toString());

        // A JsResult with a no-op receiver, whose getResult shows whether the alert was confirmed.
        JsResult result = new JsResult(r -> { });
        // An alert returns true, shows its text as a toast and confirms the result.
        assertTrue(chrome.onJsAlert(webView, GAME_URL, "充值成功", result));
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        assertTrue(result.getResult());
    }

    @Test
    public void grantedPhoneStateInitialisesAppLog() throws Exception {
        start();
        // AppLog init waits for the READ_PHONE_STATE grant below, then logs its aid.
        assertFalse(logged("AppLog", "init"));
        activity.onRequestPermissionsResult(0x11, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
        assertTrue(logged("AppLog", "init aid=164001"));
    }

    @Test
    public void pageReadsSettingsAndReportsRegister() throws Exception {
        start();
        assertEquals("10001", page("getOsAppid"));
        assertEquals("h5game_app_key", page("getOsAppKey"));
        assertEquals("1", page("getOsAppversionCode"));
        assertEquals("1.0", page("getOsAppversionName"));
        assertEquals(Build.MODEL, page("getOsSystemModel"));
        assertEquals(Build.VERSION.RELEASE, page("getOsSystemVersion"));
        assertEquals("com.yp.h5game", page("getOsPackageName"));
        // The device id is empty under Robolectric.
        assertEquals("", page("getOsDeviceId"));

        page("logJrttRegister", "u9");
        // The register report is logged only after the looper idles, so the bridge runs it through
        // a post to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("AppLog", "register method=u9"));

        // Once a page from another host has started, the bridge hands out an empty key and records
        // no pay.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://other.test/index.html", null);
        assertEquals("", page("getOsAppKey"));
        page("ypReportPay", "u1", "o3", "大礼包", "p1", "wechat", 6f);
        assertNull(order("o3"));
    }

    @Test
    public void enterGameSavesRoleAndCountsPlayTimeWhileResumed() throws Exception {
        // Binding is routed to this service's own binder, so its timer is the one the activity
        // drives.
        GameTimeService service = Robolectric.setupService(GameTimeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, GameTimeService.class), service.onBind(null));
        start();
        page("logEnterGame", "u1", "r1", "关羽", 12, "s1", "0");
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = app.getSharedPreferences("h5game", 0);
        assertEquals("r1", prefs.getString("roleid", null));
        assertEquals("关羽", prefs.getString("rolename", null));
        assertEquals(12, prefs.getInt("level", 0));
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        // Three seconds, then two after the repeated logEnterGame, give 5 counts at one per
        // second; a second timer chain would have counted more.
        idleFor(3);
        page("logEnterGame", "u1", "r1", "关羽", 12, "s1", "0");
        idleFor(2);
        assertEquals(5, prefs.getInt(GameTimeService.KEY_PLAY_TIME, 0));
        // Pausing stops the timer, so 5 idle seconds add nothing.
        controller.pause();
        idleFor(5);
        assertEquals(5, prefs.getInt(GameTimeService.KEY_PLAY_TIME, 0));
        // Resuming restarts it, and one second adds one count, making 6.
        controller.resume();
        idleFor(1);
        assertEquals(6, prefs.getInt(GameTimeService.KEY_PLAY_TIME, 0));
    }
}
