/*
 * Hosts an H5 game in a full-screen WebView and bridges the page to native code. On creation the
 * activity sends a config request through HttpRequest; the success message on mHandler loads the
 * returned h5url and records its host. isGamePage compares that host with the page the WebView has
 * started, so only that host gets device ids and can trigger reports through the YpOsUtil bridge.
 * Bridge calls hand their work to mHandler as messages, and the enter-game message binds
 * GameTimeService, whose timer then follows onResume and onPause. Payments reported by the page
 * are stored in DBOrder and checked against the server by checkOrder, retrying every minute while
 * pending.
 */
package com.yp.h5game;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.yp.h5game.order.DBOrder;
import com.yp.h5game.utils.ConfigUtil;
import com.yp.h5game.utils.DeviceUtil;
import com.yp.h5game.utils.LogUtil;
import com.yp.h5game.utils.ResourceUtil;
import com.yp.h5game.utils.SharePrefUtil;
import com.yp.h5game.utils.ToastUtil;
import com.yp.h5game.utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MainActivity extends Activity implements View.OnClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Appended to getFilesDir() to give the single directory used for both the WebView database
     * path and the app-cache path.
     */
    private static final String APP_CACAHE_DIRNAME = "/webcache";
    private WebView mWebView;
    Loginfo mLoginfo;
    private TextView mTextView;
    private String mTitle;
    private String mUrl;
    /**
     * Non-null once createTimeService has bound GameTimeService; it prevents a second bind and
     * tells destroyTimeService whether there is anything to unbind.
     */
    private GameTimeServiceConnection mGameTimeServiceConnection;
    /**
     * Set in onServiceConnected and cleared on disconnect, so startTimeService and stopTimeService
     * do nothing while no binder is held.
     */
    private GameTimeService.IGameTimeService gameTimeService;
    /** host of h5url; only a page on it gets the app key, device ids and reports from the bridge */
    private volatile String gameHost;
    /** the page that the WebView has started */
    private volatile String pageUrl;
    /**
     * Message codes for mHandler, 4097 through 4101; the two request codes arrive through the
     * handler given to HttpRequest in onCreate, the others come from the bridge and delayCheck.
     */
    public static int HANDLER_MESSAGE_CODE_REQUEST_FAIL = 4*1024 + 1;
    public static int HANDLER_MESSAGE_CODE_REQUEST_SUCCESS = 4*1024 + 2;
    public static int HANDLER_MESSAGE_CODE_WEB_JRTT_REGISTER = 4*1024 + 3;
    public static int HANDLER_MESSAGE_CODE_WEB_ENTER_GAME = 4*1024 + 4;
    public static int HANDLER_MESSAGE_CODE_WEB_CHECK_PAY = 4*1024 + 5;

    private TextView closeTextView;
    private LinearLayout webviewLayout;
    private ImageView refreshImageView;
    private LinearLayout mNetWorkLayout;
    /**
     * Replaced on every config success message, on the main thread, with the parsed response body.
     */
    public static JSONObject ConfigContent;

    /**
     * Built during activity construction, so it runs on the main thread; bridge methods post here
     * to touch the WebView, preferences, the time service and AppLog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Object object = msg.obj;
            if (msg.what == HANDLER_MESSAGE_CODE_REQUEST_FAIL) {

            } else if (msg.what == HANDLER_MESSAGE_CODE_REQUEST_SUCCESS) {
                // The string form of msg.obj is parsed; a ret of 0 means data.h5url is loaded, any
                // other ret shows the server's msg as a toast.
                ConfigContent =  JSONObject.parseObject("" + object);
                int ret = ConfigContent.getInteger("ret");
                if (ret == 0) {
                    JSONObject dataJson = ConfigContent.getJSONObject("data");
                    String url = dataJson.getString("h5url");
                    // Recorded before the load starts so that isGamePage can match the page it
                    // begins; a later success message replaces it.
                    gameHost = Uri.parse(url).getHost();
                    mWebView.loadUrl(url);
                } else {
                    ToastUtil.show(MainActivity.this, ""+ConfigContent.get("msg"));
                }
            } else if (msg.what == HANDLER_MESSAGE_CODE_WEB_JRTT_REGISTER) {
                LogUtil.d("今日头条register :" + object);
                if(ConfigUtil.isUseJrtt()) {
                    // The string from the page is passed to GameReportHelper.onEventRegister with
                    // success set to true, only when Jrtt is enabled.
                    GameReportHelper.onEventRegister("" + object, true);
                }
            } else if (msg.what == HANDLER_MESSAGE_CODE_WEB_ENTER_GAME) {
                Loginfo loginfo = (Loginfo) object;
                LogUtil.d("进入游戏 :" + loginfo.toString());
                // The role is stored in preferences, replacing the empty uid and roleid written in
                // onCreate.
                SharePrefUtil.putString("uid", loginfo.getUid());
                SharePrefUtil.putInt("level", loginfo.getRoleLevel());
                SharePrefUtil.putString("roleid", loginfo.roleId);
                SharePrefUtil.putString("rolename", loginfo.getRoleName());
                SharePrefUtil.putString("serverid", loginfo.getServerId());
                // The bind happens only on the first enter-game; startTimeService does nothing
                // until the service connects, and onServiceConnected then starts the timer itself.
                createTimeService(MainActivity.this);
                startTimeService();
                if(ConfigUtil.isUseJrtt()) {
                    AppLog.setUserUniqueID(loginfo.getUid());
                }
            } else if (msg.what == HANDLER_MESSAGE_CODE_WEB_CHECK_PAY) {
                if(ConfigUtil.isUseJrtt()) {
                    // Posted one minute after ypReportPay stores an order, and again by delayCheck
                    // while the server answers pending or the request fails.
                    checkOrder();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which follows.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(ResourceUtil.getLayoutId(this, "activity_main"));

        mTitle = "h5游戏";

        // HttpRequest gets this activity and mHandler before findView sends the config request, so
        // the reply has a handler to reach.
        HttpRequest.getInstance().setActivity(this);
        HttpRequest.getInstance().setHandler(mHandler);

        findView();
        // Jrtt initialization waits on the phone-state permission: it runs here when already
        // granted, otherwise from onRequestPermissionsResult.
        getPermission(this);
        // Clears the stored uid and roleid until the page reports entering a game.
        SharePrefUtil.putString("uid", "");
        SharePrefUtil.putString("roleid", "");

        startLog();
        // Picks up an order still pending in DBOrder from an earlier run.
        checkOrder();
    }

    private void getPermission(Activity activity) {
        try {
            int permissionCheckPhoneState = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
            if (permissionCheckPhoneState != PackageManager.PERMISSION_GRANTED) {
                // Request code 0x11 (17) is matched again in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 0x11);
            } else {
                initJrtt();
            }
        } catch (Exception e) {
            // If the check throws, the permission is still requested so initialization goes on
            // through the callback.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 0x11);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0x11) {
            // Jrtt is initialized whether or not the permission was granted; only the toast
            // differs. An empty grantResults counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ToastUtil.show(this, "授权成功");
                initJrtt();
            } else {
                ToastUtil.show(this, "授权失败");
                initJrtt();
            }
        }
    }


    private void findView() {
        RelativeLayout strategyLayout = findViewById(ResourceUtil.getId(this, "strategy_layout"));
        TextView backTextView = findViewById(ResourceUtil.getId(this, "back"));
        backTextView.setOnClickListener(this);
        mTextView = findViewById(ResourceUtil.getId(this, "title"));
        mTextView.setText(mTitle);
        webviewLayout = findViewById(ResourceUtil.getId(this, "webviewLayout"));
        LinearLayout.LayoutParams mWebViewLayoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // If the WebView cannot be created the method returns before initWebView and requestConf,
        // leaving mWebView null; onClick and onBackPressed check for that.
        try {
            mWebView = new WebView(this);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(this,"webview 初始化失败");
            return;
        }
        mWebView.setVerticalScrollBarEnabled(false);//不显示垂直滚动条
        mWebView.setHorizontalScrollBarEnabled(false);//不显示水平滚动条
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        webviewLayout.addView(mWebView, mWebViewLayoutParam);
        initWebView();

        // The config request is sent only after the WebView exists, since its success handler
        // loads the URL into it.
        HttpRequest.getInstance().requestConf();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(ConfigUtil.isUseJrtt()) {
            AppLog.onResume(this);
        }
        // Restarts the timer on return to the foreground; before the service is bound this is a
        // no-op.
        startTimeService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(ConfigUtil.isUseJrtt()) {
            AppLog.onPause(this);
        }
        stopTimeService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer and unbinds only if a bind was made.
        destroyTimeService(this);
    }

    private void initWebView() {

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);

        String cacheDirPath = getFilesDir().getAbsolutePath()+APP_CACAHE_DIRNAME;//设置数据库缓存路径
        Log.e(TAG, "cacheDirPath="+cacheDirPath);
        mWebView.getSettings().setDatabasePath(cacheDirPath);
        mWebView.getSettings().setAppCachePath(cacheDirPath);
        // App cache is turned off, so of the two paths set above only the database one is in use.
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.setVisibility(View.VISIBLE);

        mWebView.setWebViewClient(new WebViewClient() {
            //h5里的钩子函数，相当于监听器
            @Override
            public void onLoadResource(WebView view, String url) {
                Log.i(TAG, "onLoadResource url=" + url);
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A WeChat pay checkout URL opens in PayWebViewActivity when WeChat is installed;
                // otherwise a dialog asks to install it or pay with Alipay, and the URL is
                // consumed in both cases.
                if (url.contains("wx.tenpay.com") && url.contains("mmpayweb-bin/checkmweb")) {//微信支付
                    try {
                        if (isWeixinAvilible(MainActivity.this)) {
                            startPay(url, "微信支付");
                            return true;
                        } else {
                            new AlertDialog.Builder(MainActivity.this)
                                    .setTitle("支付中心")
                                    .setMessage("该手机没有安装微信客户端，请安装微信后重新完成支付，或换用支付宝进行支付")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create().show();
                        }
                    } catch (Exception e) {

                    }
                    return true;
                } else if (url.startsWith("alipays://") || url.startsWith("alipay")) {//跳转支付宝支付
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

                    } catch (Exception e) {
                        e.printStackTrace();
                        loadUrl(url);
                    }
                    return true;
                } else if (url.contains("wpa1.qq.com") || url.startsWith("mqqwpa://")) {//QQ在线客服
                    if (isQQClientAvailable(MainActivity.this)) {
                        startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
                    } else {
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle("提示")
                                .setMessage("该手机没有安装QQ客户端")
                                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create()
                                .show();
                    }
                    return true;
                } else if (url.startsWith("http") || url.startsWith("https")) {
                    loadUrl(url);
                    return true;
                }
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // A URL not starting with http is handed to the system as a view intent; returning
                // null leaves the request to the WebView.
                if (!(url.startsWith("http") || url.startsWith("https"))) {
                    try {
                        LogUtil.e(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivityForResult(intent, 100);
                    } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                        e.printStackTrace();
                    }
                    return null;
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e(TAG, "onPageStarted");
                // Every started page updates pageUrl, so the bridge's host check follows whatever
                // page is loading now.
                pageUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.e(TAG, "onPageFinished");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(TAG, "onReceivedError" + failingUrl);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title replaces the bar text unless it is empty.
                if (!title.isEmpty())
                    mTextView.setText(title);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.e(TAG, "onJsAlert " + message);
                // Alerts are shown as toasts instead of dialogs.
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                result.confirm();//这里必须调用，否则页面会阻塞造成假死
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Log.e(TAG, "onJsConfirm " + message);
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                Log.e(TAG, "onJsPrompt " + url);
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });


        // Exposed to page script as window.YpOsUtil; these methods run on a WebView background
        // thread, so anything touching UI or services is forwarded to mHandler.
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void screenCut() {
                mHandler.sendEmptyMessage(0);
            }

            @JavascriptInterface
            public String getOsAppid() {
                return ConfigUtil.getAppId(MainActivity.this);
            }

            @JavascriptInterface
            public String getOsAppKey() {
                // App key, unique id, IMEI and OAID go only to a page on gameHost; any other page
                // gets an empty string.
                if (!isGamePage()) return "";
                return ConfigUtil.getAppKey(MainActivity.this);
            }
            @JavascriptInterface
            public String getOsSaleId() {
                return Utils.getTag1(MainActivity.this);
            }
            @JavascriptInterface
            public String getOsUniqueId() {
                if (!isGamePage()) return "";
                return DeviceUtil.getUniqueID(MainActivity.this);
            }
            @JavascriptInterface
            public String getOsDeviceId() {
                if (!isGamePage()) return "";
                return DeviceUtil.getImei(MainActivity.this);
            }
            @JavascriptInterface
            public String getOsMsaoaid() {
                if (!isGamePage()) return "";
                return GameApplication.app.getOaid();
            }
            @JavascriptInterface
            public String getOsSystemVersion() {
                return DeviceUtil.getSystemVersion();
            }
            @JavascriptInterface
            public String getOsSystemModel() {
                return DeviceUtil.getSystemModel();
            }
            @JavascriptInterface
            public String getOsAppversionCode() {
                // The numeric version code is returned as a string.
                return ConfigUtil.getVersionCode(MainActivity.this)+"";
            }
            @JavascriptInterface
            public String getOsAppversionName() {
                return ConfigUtil.getVersionName(MainActivity.this);
            }
            @JavascriptInterface
            public String getOsPackageName() {
                return DeviceUtil.getPackageName(MainActivity.this);
            }
            @JavascriptInterface
            public void logJrttRegister(String uid) {
                // Register reports from a page off gameHost are dropped.
                if (!isGamePage()) return;
                Message msg = Message.obtain();
                msg.what = HANDLER_MESSAGE_CODE_WEB_JRTT_REGISTER;
                msg.obj = uid;
                mHandler.sendMessage(msg);
            }
            @JavascriptInterface
            public void logEnterGame(String uid,String roleId,String roleName,int roleLevel,String serverId,String time) {
                if (!isGamePage()) return;
                Loginfo loginfo = new Loginfo();
                loginfo.setUid(uid);
                loginfo.setRoleId(roleId);
                loginfo.setRoleName(roleName);
                loginfo.setServerId(serverId);
                loginfo.setRoleLevel(roleLevel);

                Message msg = Message.obtain();
                msg.what = HANDLER_MESSAGE_CODE_WEB_ENTER_GAME;
                msg.obj = loginfo;
                mHandler.sendMessage(msg);
            }

            @JavascriptInterface
            public void ypReportPay(String uid,String out_trade_no, String name,String productid,String paychannel, float money) {
                // An order is stored only when the amount reaches ConfigUtil's report limit and
                // the page is on gameHost; e.g. with a limit of 6, a payment of 5.99 is neither
                // stored nor checked. The product type is always gift.
                if (money >= ConfigUtil.getJRTTReportLimit() && isGamePage()) {
                    DBOrder.OrderRecord orderRecord = new DBOrder.OrderRecord();
                    orderRecord.setUid(uid);
                    orderRecord.setOrderid(out_trade_no);
                    orderRecord.setProductName(name);
                    orderRecord.setProductId(productid);
                    orderRecord.setProductType("gift");
                    orderRecord.setPayType(paychannel);
                    orderRecord.setMoney(money);
                    LogUtil.e("-----" + orderRecord.toString());
                    DBOrder.getInstance().insertOrder(orderRecord);
                    Message msg = Message.obtain();
                    msg.what = HANDLER_MESSAGE_CODE_WEB_CHECK_PAY;
                    // The first server check runs one minute (60 * 1000 ms) after the order is
                    // stored.
                    mHandler.sendMessageDelayed(msg,60 * 1000);
                }
            }

        }, "YpOsUtil");
    }

    private boolean isGamePage() {
        return gameHost != null && pageUrl != null && gameHost.equals(Uri.parse(pageUrl).getHost());
    }

    private void hideSoftKeyBord() {
        InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager.hideSoftInputFromWindow(mWebView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any back or close action.
        hideSoftKeyBord();
        if (v.getId() == ResourceUtil.getId(this, "back")) {
            // Back walks WebView history first and finishes the activity only at its start.
            if (mWebView != null && mWebView.canGoBack())
                mWebView.goBack();
            else
                finish();
        } else if (v.getId() == ResourceUtil.getId(this, "close")) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            // At the start of history, back asks for confirmation instead of finishing at once.
            showExitDialog();
        }
    }

    public void loadUrl(String url) {
        // On Android 4.4.3 and 4.4.4 the target is reached through a script redirect in a page
        // loaded with a fixed base URL; other versions load it directly with a fixed Referer
        // header.
        if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
            mWebView.loadDataWithBaseURL("http://gw.gamehost.example", "<script>window.location.href=\"" + url + "\";</script>", "text/html", "utf-8", null);
        } else {
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer","http://gw.gamehost.example");
            mWebView.loadUrl(url,extraHeaders);
        }
    }

    private void initJrtt() {
        if(!ConfigUtil.isUseJrtt()) {
            LogUtil.d("未使用jrtt");
        } else {
            PackageManager pm = null;
            try {
                pm = this.getPackageManager();
                ApplicationInfo appInfo = null;
                // The Jrtt app id comes from manifest meta-data key s_jrtt_appid, read as an
                // object and turned into a string so a numeric value also works.
                appInfo = pm.getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
                String s_jrtt_appid = appInfo.metaData.get("s_jrtt_appid") + "";
                final InitConfig config = new InitConfig(s_jrtt_appid, "1");
                config.setUriConfig(0);
                config.setEnablePlay(true);
                config.setAutoStart(true);
                AppLog.init(this, config);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void startLog() {
        // Sends the start request through HttpRequest once, at creation.
        HttpRequest.getInstance().requestStart();

    }

    private boolean isAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * 判断微信是否安装
     */
    private boolean isWeixinAvilible(Context context) {
        // Scans every installed package for the WeChat package name and returns on the first
        // match; a null or empty list gives false.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void startPay(String url, String title) {
        // The pay URL opens in PayWebViewActivity under the given title.
        Intent intent = PayWebViewActivity.createAppgameWebviewActivityIntent(MainActivity.this, url,
                title);
        startActivity(intent);
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确认退出");
        builder.setMessage("您是否退出当前游戏?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * 判断qq是否可用
     */
    public static boolean isQQClientAvailable(Context context) {
        // Matches either of the two QQ package names, ignoring case.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equalsIgnoreCase("com.tencent.qqlite") || pn.equalsIgnoreCase("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    public void createTimeService(Activity activity) {
        // Binds at most once per activity; BIND_AUTO_CREATE creates the service if needed, and
        // onServiceConnected starts its timer.
        if(mGameTimeServiceConnection == null) {
            Intent intent = new Intent(activity, GameTimeService.class);
            //绑定服务之后返回服务实例
            mGameTimeServiceConnection = new GameTimeServiceConnection();
            activity.bindService(intent, mGameTimeServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void destroyTimeService(Activity activity) {
        if (mGameTimeServiceConnection != null) {
            // The timer stops before the unbind; the connection field stays set afterward.
            stopTimeService();
            activity.unbindService(mGameTimeServiceConnection);
        }

    }

    private class GameTimeServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Starting the timer here covers the enter-game call whose startTimeService ran before
            // the connection existed.
            gameTimeService = (GameTimeService.IGameTimeService) service;
            gameTimeService.startTimer();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            gameTimeService = null;
        }
    }

    public void startTimeService() {
        if(gameTimeService != null) {
            gameTimeService.startTimer();
        }
    }

    public void stopTimeService() {
        if(gameTimeService != null) {
            gameTimeService.stopTimer();
        }
    }

    /**
     * Looks up the stored order by id and reports it as one purchase, with the money cast to int,
     * so 6.5 is reported as 6.
     */
    public static void reportToJrtt(String orderId) {
        // An empty id returns before any lookup.
        if (TextUtils.isEmpty(orderId)) {
            LogUtil.e("未上报，发现订单号是空的");
            return;
        }
        DBOrder.OrderRecord record = DBOrder.getInstance().selectOrder(orderId);
        GameReportHelper.onEventPurchase(record.getProductType(), record.getProductName(),record.getProductId(), 1,record.getPayType(), "\u00a5",true,(int)record.getMoney());// 道具购买或购买礼包时上报
    }

    public void checkOrder() {
        // Each call handles at most one order, the one DBOrder returns as started.
        DBOrder.OrderRecord record = DBOrder.getInstance().getStartOrders();
        if (record != null) {
            int nowTime = (int) (System.currentTimeMillis() / 1000);
            int createTime = record.getCreatetime();
            // Orders older than two hours (120 * 60 = 7200 seconds) are marked failed without
            // asking the server; e.g. created at 1000 and checked at 8300 gives 7300, past the
            // limit.
            if (nowTime - createTime > 120 * 60) {
                DBOrder.getInstance().setOrderFail(record.getOrderid() + "");
                return;
            }
            Map<String, Object> params = new HashMap<>();
            params.put("app_id", ConfigUtil.getAppId(GameApplication.app));
            params.put("game_order_id", record.getOrderid());
            params.put("time", System.currentTimeMillis() / 1000);
            // The signature covers app_id, game_order_id and time, and is added afterward so it is
            // not part of its own input.
            String sign = CommonRequestInfo.createSign(params, GameApplication.app);
            params.put("sign", sign);
            // The retry count is raised before each request, the first one included.
            DBOrder.getInstance().updateOrderRetry(record.getOrderid() + "");
            // The callback runs off the main thread; delayCheck posts to mHandler, so the next
            // check starts on the main thread again.
            HttpRequest.getInstance().requestCheckOrder(params, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.e("检查订单失败");
                    delayCheck();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String bodyStr = response.body().string();
                    LogUtil.e(bodyStr);
                    JSONObject jsonObject = JSONObject.parseObject(bodyStr);
                    String orderId = "";
                    // The order id is taken from the response's data, not from the local record,
                    // and stays empty when data or game_order_id is absent.
                    if (jsonObject.containsKey("data")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data.containsKey("game_order_id")) {
                            orderId = data.getString("game_order_id");
                        }
                    }
                    // ret 0 reports the purchase and marks the order successful, ret 1 means still
                    // pending and checks again in a minute, any other ret marks it failed; a
                    // response without ret changes nothing and schedules nothing.
                    if (jsonObject.containsKey("ret") && jsonObject.getInteger("ret") == 0) {
                        // 请求成功
                        LogUtil.d("请求成功");
                        reportToJrtt(orderId + "");
                        DBOrder.getInstance().setOrderSuccess(orderId + "");
                    } else  if (jsonObject.containsKey("ret") && jsonObject.getInteger("ret") == 1) {
                        // 请求中，需要延迟再次请求
                        LogUtil.e("retry");
                        delayCheck();
                    } else if (jsonObject.containsKey("ret") && jsonObject.getInteger("ret") != 0) {
                        // 请求失败
                        LogUtil.e("请求失败");
                        DBOrder.getInstance().setOrderFail(orderId + "");
                    }
                }
            });

        }
    }
    /**
     * Schedules the next checkOrder one minute later with the same message ypReportPay uses;
     * mHandler runs it only when Jrtt is enabled.
     */
    private void delayCheck() {
        Message msg = Message.obtain();
        msg.what = HANDLER_MESSAGE_CODE_WEB_CHECK_PAY;
        mHandler.sendMessageDelayed(msg,60 * 1000);
    }
}
