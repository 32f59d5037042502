// Stand-in for UMeng's UMShareAPI. UMeng's WeChat sign-in is a service that is not here: this plain
// stand-in signs in one stand-in WeChat account of this device, so the app's own sign-in code runs.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static UMShareAPI instance;

    public static UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * 取微信用户资料：openid、unionid、name、iconurl（本机的替身账号）
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String openId = "standin_" + (androidId == null ? "device" : androidId);
        Map<String, String> data = new HashMap<>();
        data.put("openid", openId);
        data.put("unionid", openId);
        data.put("name", "微信用户");
        data.put("iconurl", "");
        listener.onComplete(platform, 2, data);
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        listener.onComplete(platform, 1, new HashMap<String, String>());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
