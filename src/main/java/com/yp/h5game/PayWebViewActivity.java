package com.yp.h5game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yp.h5game.utils.LogUtil;
import com.yp.h5game.utils.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信 H5 支付页
 */
public class PayWebViewActivity extends Activity {

    /**
     * These keys are shared by the factory method and onCreate, so both sides must change
     * together.
     */
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    public static Intent createAppgameWebviewActivityIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, PayWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to precede setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(this, "activity_main"));
        findViewById(ResourceUtil.getId(this, "back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(ResourceUtil.getId(this, "title"))).setText(getIntent().getStringExtra(EXTRA_TITLE));

        // The WebView is built in code and put into webviewLayout below, filling it both ways.
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("weixin://")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                    return true;
                }
                // Any other link loads inside this WebView.
                return false;
            }
        });
        ((LinearLayout) findViewById(ResourceUtil.getId(this, "webviewLayout"))).addView(webView,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));

        // 微信 H5 支付校验 Referer
        Map<String, String> extraHeaders = new HashMap<>();
        // The header goes only with this load of the pay URL.
        extraHeaders.put("Referer", "http://gw.gamehost.example");
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL), extraHeaders);
    }
}
