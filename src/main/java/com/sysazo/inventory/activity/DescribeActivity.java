/*
 * Login entry screen offering WeChat or phone sign-in. A WeChat tap asks UMShareAPI for the user's
 * profile. On completion the listener copies openid, name, icon URL and unionid into fields and
 * shared preferences, then opens a non-cancelable invite-code dialog. The dialog's button stores
 * the trimmed code and calls requestMethod, which posts these values as a JSON login body. On a
 * true status it records the login, saves the user info, opens MainActivity and finishes; the
 * phone option just starts PhoneLoginActivity.
 */
package com.sysazo.inventory.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.BaseApplication;
import com.sysazo.inventory.R;
import com.sysazo.inventory.request.boby.LoginBody;
import com.sysazo.inventory.request.model.Login;
import com.sysazo.inventory.util.Logger;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.SaveUserInfoUtil;
import com.sysazo.inventory.util.Util;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DescribeActivity extends BaseActivity{

    private TextView tvSkip;
    private ImageView imgView;
    private Login loginModel;
    /**
     * One body object lives as long as the activity, and requestMethod overwrites the fields it
     * sends on each attempt, so a retry carries the newest profile and invite code.
     */
    private LoginBody loginBody = new LoginBody();
    /**
     * These are filled by the auth listener and the invite dialog and read later by requestMethod;
     * they stay null until a WeChat authorization completes.
     */
    private String openId;
    private String name;
    private String iconurl;
    private String unionid;
    private String invitCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_describe);
        initView();
        initEvent();
    }

    @Override
    protected void initView() {
        imgView = (ImageView) findViewById(R.id.img_view);
        // SPUtils.get returns an Object, so appending an empty string turns it into text; with
        // nothing stored, the default empty string leaves the view untouched.
        String imgUri = SPUtils.get(this, "loginBgImg","")+"";
        if (!imgUri.trim().isEmpty()){
            x.image().bind(imgView, imgUri, BaseApplication.imageOptions);
        }
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.ll_login_weixin).setOnClickListener(this);
        findViewById(R.id.ll_login_phone).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_login_weixin:
                weChatLogin();
                break;
            case R.id.ll_login_phone:
                startActivity(new Intent(mContext, PhoneLoginActivity.class));
                break;
        }

    }

    /**
     * 微信登陆操作
     */
    private void weChatLogin() {
        // The outcome arrives asynchronously on umAuthListener, and onActivityResult hands
        // activity results back to the same API.
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, umAuthListener);
    }

    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
            // Map.get gives null for any missing key, and such nulls are kept in the fields and
            // later sent in the login body as they are.
            openId = map.get("openid");
            name = map.get("name");
            iconurl = map.get("iconurl");
            unionid = map.get("unionid");
            Logger.myLog().e("-----unionid:"+unionid);
            SPUtils.put(mContext, "用户头像", iconurl);
            SPUtils.put(mContext, "用户昵称", name);
            SPUtils.put(mContext, "unionid", unionid);
            SPUtils.put(mContext, "微信登录id", openId);
            // Login does not start here: requestMethod runs only after the invite dialog's button
            // is pressed.
            inviteCodeDialog();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
            // action 0: WeChat is not installed
            if (action == 0) {
                Toast.makeText(mContext, "您暂未安装微信", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "微信登陆失败，请查看您的网络是否通畅", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int action) {
            Toast.makeText(mContext, "您已取消微信登录", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to UMShareAPI so the platform-info request started in
        // weChatLogin can be completed by the SDK.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void requestMethod() {
        RequestParams requestParams = new RequestParams("https://inventory-api.example/api/login");
        requestParams.setAsJsonContent(true);
        // Type is fixed at 2 for every request from this screen.
        loginBody.type = 2;
        loginBody.wechat_openid = openId;
        loginBody.headImg = iconurl;
        loginBody.wechatName = name;
        loginBody.invitCode = invitCode;
        loginBody.channelName = Util.getMetaValue(this, "UMENG_CHANNEL");
        loginBody.imei = Util.getImie(this);
        loginBody.version = Util.getVersion();
        loginBody.unionid = unionid;
        // The body is serialized only after every field above is set, so it reflects this call's
        // values.
        requestParams.setBodyContent(gson.toJson(loginBody));

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                loginModel = gson.fromJson(result, Login.class);
                // A false status leaves the user on this screen with no message; only a true
                // status stores the login and moves on.
                if (loginModel.isStatus()) {
                    //是否登录
                    SPUtils.put(mContext, "是否登录", true);
                    SPUtils.put(mContext, "用户昵称", loginBody.wechatName);
                    //  保存用户信息
                    SaveUserInfoUtil.saveUserInfo(loginModel);
                    startActivity(new Intent(mContext, MainActivity.class));
                    // Finishing removes this screen from the back stack, so back from MainActivity
                    // does not return to it.
                    finish();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                throwable.printStackTrace();
                Toast.makeText(mContext, "微信登陆失败，请查看您的网络是否通畅", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {
                e.printStackTrace();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 输入邀请码
     */
    private void inviteCodeDialog() {
        // Because setCancelable(false) blocks back presses and outside taps, the button is the
        // only way out, and it always triggers the login request; an empty field sends an empty
        // invite code.
        final Dialog alertDialog = new Dialog(this, R.style.no_title_dialog);
        View view = LinearLayout.inflate(this, R.layout.dialog_invite_layout, null);
        final TextView invitCodeView = (TextView) view.findViewById(R.id.inviteCodeView);
        view.findViewById(R.id.next_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                invitCode = invitCodeView.getText().toString().trim();
                requestMethod();
            }
        });
        alertDialog.setContentView(view);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
}
