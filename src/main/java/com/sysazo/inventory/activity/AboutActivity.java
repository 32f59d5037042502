/*
 * Shows the About screen. onCreate sets the layout, then finds the views, attaches the back button
 * and fills in the title, the app label and the version text. The steps run in that order because
 * each later step uses the views found by the first.
 */
package com.sysazo.inventory.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.util.Util;

/**
 * 关于：应用名称与版本号
 */
public class AboutActivity extends BaseActivity {
    private ImageView title_bar_back;
    private TextView title_bar_name;
    private TextView tv_app_name;
    private TextView tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
        initEvent();
        initData();
    }

    @Override
    protected void initView() {
        title_bar_back = (ImageView) findViewById(R.id.title_bar_back);
        title_bar_name = (TextView) findViewById(R.id.title_bar_name);
        tv_app_name = (TextView) findViewById(R.id.tv_app_name);
        tv_version = (TextView) findViewById(R.id.tv_version);
    }

    @Override
    protected void initEvent() {
        title_bar_back.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        title_bar_name.setText("关于");
        // The label is read from the application info in the manifest, not from a fixed string.
        tv_app_name.setText(getApplicationInfo().loadLabel(getPackageManager()));
        tv_version.setText("版本 " + Util.getVersion());
    }

    @Override
    public void onClick(View v) {
        // The back arrow is the only view given this listener, so every other click is ignored.
        if (v.getId() == R.id.title_bar_back) {
            finish();
        }
    }
}
