/*
 * Receives WeChat payment results and, after a successful payment, refreshes the user's membership
 * status from the server. onCreate and onNewIntent both pass the incoming intent to the WeChat
 * API, which calls back onReq or onResp. onResp handles only pay responses. On success it posts a
 * JSON request and stores the reply through SPUtils as an expiry date and a VIP flag.
 */
package com.sysazo.inventory.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sysazo.inventory.model.VipTimeModel;
import com.sysazo.inventory.request.boby.BaseBody;
import com.sysazo.inventory.util.Logger;
import com.sysazo.inventory.util.SPUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(),this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A running activity receives new intents here, not in onCreate. setIntent keeps getIntent
        // current, and the intent is handled at once.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Logger.myLog().e("onReq");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // 5: WeChat pay command
        if (baseResp.getType() == 5) {
            int code= baseResp.errCode;
            // errCode 0 means success, -1 an error and -2 a user cancel; other codes lead only to
            // finish.
            if (code==0){
                Logger.myLog().e("支付成功");
                requestMethod();
            }else if (code==-1){
                Logger.myLog().e("支付错误");
            }else if (code==-2){
                Logger.myLog().e("取消支付");
            }
            // Runs for every pay response, so after a success the activity starts closing while
            // the HTTP request is still pending.
            finish();
        }
    }

    private void requestMethod() {
        RequestParams params = new RequestParams("https://inventory.example/api/viptime");
        params.setAsJsonContent(true);// 默认是 url 形式提交参数
        BaseBody mBody = new BaseBody();
        // BaseBody is serialized with its default fields and carries no payment details.
        params.setBodyContent(new Gson().toJson(mBody));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.myLog().e(result);
                VipTimeModel model = new Gson().fromJson(result, VipTimeModel.class);
                // validity_time is read as epoch milliseconds and stored as a yyyy-MM-dd string in
                // the default locale and time zone.
                SPUtils.put(WXPayEntryActivity.this, "到期日期", new SimpleDateFormat("yyyy-MM-dd").format(new Date(model.getContent().getValidity_time())));
                SPUtils.put(WXPayEntryActivity.this, "是否是贵宾", model.getContent().getIsvip());
                finish();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // A failed refresh shows a toast that asks the user to log in again, then closes
                // the activity.
                Toast.makeText(WXPayEntryActivity.this, "更新个人信息失败，请重新登录", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // Cancellation only logs the exception; no toast is shown and finish is not
                // called.
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
