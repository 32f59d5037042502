/*
 * Places a payment order on the server and reports the outcome through one static listener.
 * startPayFor shows the dialog, serializes a PayBody of amount, membership type and times to JSON,
 * and posts it. The reply is handled in the callback, not returned: onSuccess parses it and calls
 * onSucess with the content object or onFailed with a message, and onFinished closes the dialog
 * afterwards. The listener must be assigned before startPayFor is called, because every result
 * branch calls it.
 */
package com.sysazo.inventory.request;

import android.content.Context;

import com.google.gson.Gson;
import com.sysazo.inventory.request.boby.PayBody;
import com.sysazo.inventory.util.DialogUtil;
import com.sysazo.inventory.util.Logger;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 微信支付下单（开通贵宾）
 */
public class WxPayRequest {

    /**
     * Static and shared by all calls, so whichever listener was assigned last receives the result,
     * even for a request started earlier.
     */
    public static OnHttpStateListener onHttpStateListener;

    public interface OnHttpStateListener {
        void onSucess(JSONObject jobj);

        void onFailed(String msg);
    }

    /**
     * 向服务端下单，成功后把预支付信息（partnerid、prepayid、noncestr、timestamp、sign）交给监听
     */
    public static void startPayFor(Context ctx, String money, final DialogUtil dialogUtil, String memType, String times) {
        dialogUtil.showDialog();
        PayBody body = new PayBody();
        body.amount = money;
        body.memType = memType;
        body.times = times;
        RequestParams params = new RequestParams("https://inventory.example/api/wxpay");
        params.setAsJsonContent(true);
        params.setBodyContent(new Gson().toJson(body));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.myLog().e(result);
                try {
                    JSONObject jobj = new JSONObject(result);
                    if (jobj.optBoolean("status")) {
                        // Only the content object is passed on. If content is missing,
                        // getJSONObject throws, and the catch below reports the failure instead.
                        onHttpStateListener.onSucess(jobj.getJSONObject("content"));
                    } else {
                        // Uses the code field as the failure message and falls back to msg when
                        // code is absent.
                        onHttpStateListener.onFailed(jobj.optString("code", jobj.optString("msg")));
                    }
                } catch (Exception e) {
                    onHttpStateListener.onFailed(e.getMessage());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                onHttpStateListener.onFailed(ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // A cancelled request only logs. The listener is not told, though onFinished still
                // closes the dialog.
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                dialogUtil.closeDialog();
            }
        });
    }
}
