/*
 * Shows a web page named by the intent: title fills the title bar and dataUrl is loaded into the
 * WebView. When rightBtnName is given, a right-hand button opens rightBtnSkipUrl in a new instance
 * of this screen. The back arrow and the system back key share one path, which steps back through
 * the page history before closing.
 */
package com.sysazo.inventory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.util.Util;

/**
 * 网页界面：extras title、dataUrl，可选 rightBtnName/rightBtnSkipUrl 显示右上角按钮
 */
public class WebViewActivity extends BaseActivity {
    private ImageView title_bar_back;
    private TextView title_bar_name;
    private TextView title_bar_add;
    private WebView webView;
    private String rightBtnName;
    private String rightBtnSkipUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initView();
        initEvent();
        initData();
    }

    @Override
    protected void initView() {
        title_bar_back = (ImageView) findViewById(R.id.title_bar_back);
        title_bar_name = (TextView) findViewById(R.id.title_bar_name);
        title_bar_add = (TextView) findViewById(R.id.title_bar_add);
        webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    protected void initEvent() {
        title_bar_back.setOnClickListener(this);
        title_bar_add.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        title_bar_name.setText(getIntent().getStringExtra("title"));
        rightBtnName = getIntent().getStringExtra("rightBtnName");
        rightBtnSkipUrl = getIntent().getStringExtra("rightBtnSkipUrl");
        // The right button is made visible only here; without a rightBtnName it keeps the
        // visibility set by the layout.
        if (!Util.isEmpty(rightBtnName)) {
            title_bar_add.setText(rightBtnName);
            title_bar_add.setVisibility(View.VISIBLE);
        }
        // JavaScript is on for every page shown in this view, including pages reached by following
        // links.
        webView.getSettings().setJavaScriptEnabled(true);
        // 页面内的链接在本界面打开
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("dataUrl"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                // Routed through onBackPressed so the arrow steps back through the page history,
                // as the back key does.
                onBackPressed();
                break;
            case R.id.title_bar_add:
                // The new screen gets only title and dataUrl, so no right-button extras carry over
                // to it.
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("title", rightBtnName);
                intent.putExtra("dataUrl", rightBtnSkipUrl);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Each press undoes one page; the screen closes only when no history is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
