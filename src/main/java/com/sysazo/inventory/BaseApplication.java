/*
 * Process-wide setup. attachBaseContext stores the instance, and onCreate then starts xUtils,
 * creates and registers the WeChat API handle and builds the default image options. All of these
 * are kept in static fields that screens and adapters read.
 */
package com.sysazo.inventory;

import android.app.Application;
import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 应用入口：初始化 xUtils、微信接口与图片选项
 */
public class BaseApplication extends Application {

    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    private static BaseApplication instance;
    public static IWXAPI api;
    public static ImageOptions imageOptions;
    // 锁屏界面自回到前台后是否已显示
    public static boolean isActive;
    // 销售单最近一次选择的日期 yyyy-MM-dd HH:mm:ss
    public static String baseDate;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set here rather than in onCreate, so getInstance is non-null as soon as the base context
        // is attached.
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any x.http() or x.image() call made elsewhere in the app.
        x.Ext.init(this);
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
        imageOptions = getImageOptions(R.drawable.img_defualt);
    }

    public static ImageOptions getImageOptions(int defaultResId) {
        // One drawable serves as both the loading and the failure placeholder.
        return new ImageOptions.Builder()
                .setLoadingDrawableId(defaultResId)
                .setFailureDrawableId(defaultResId)
                .build();
    }
}
