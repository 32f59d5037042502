package com.sysazo.inventory.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.sysazo.inventory.util.Logger;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.view.AlertDialog;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 版本更新检查：创建即异步请求版本信息，有新版本时弹窗提示，确定后用浏览器打开下载地址
 */
public class UpdateManger {

    private Context mContext;

    public UpdateManger(Context context) {
        this.mContext = context;
        checkUpdate();
    }

    private void checkUpdate() {
        RequestParams params = new RequestParams("https://inventory.example/download/update_new.json");
        params.addParameter("clientType", 1);//客户端类型，1：Android 2：iOS
        params.addParameter("channelName", Util.getMetaValue(mContext, "UMENG_CHANNEL"));
        params.addParameter("version", Util.getVersion());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject appVersion = new JSONObject(result).optJSONObject("appVersion");
                    if (appVersion != null && isNewer(appVersion.optString("versionName"), Util.getVersion())) {
                        showUpdateDialog(appVersion.optString("url"), appVersion.optString("descInfo"));
                    }
                } catch (Exception e) {
                    Logger.myLog().e("update:" + e.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void showUpdateDialog(final String url, String descInfo) {
        new AlertDialog(mContext).builder()
                .setMsg(Util.isEmpty(descInfo) ? "发现新版本，是否更新？" : descInfo)
                .setPositiveButton("立即更新", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton("以后再说", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    /**
     * 按点分的数字逐段比较，如 1.10 新于 1.9
     */
    private static boolean isNewer(String remote, String local) {
        String[] r = remote.split("\\.");
        String[] l = local.split("\\.");
        for (int i = 0; i < Math.max(r.length, l.length); i++) {
            int a = i < r.length ? toInt(r[i]) : 0;
            int b = i < l.length ? toInt(l[i]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }

    private static int toInt(String s) {
        String digits = s.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
