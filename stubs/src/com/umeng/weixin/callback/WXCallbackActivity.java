// Stand-in for UMeng's WXCallbackActivity, the entry WeChat calls back into (WeChat is not here).
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

/**
 * 微信回调入口：无事可做，直接关闭
 */
public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
