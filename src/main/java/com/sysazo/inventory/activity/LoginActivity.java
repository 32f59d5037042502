/*
 * Runs the login screen, which offers WeChat login through the UMShare SDK or a jump to phone
 * login. For WeChat, the SDK returns profile values to umAuthListener, which stores them in fields
 * and preferences and then calls requestMethod. requestMethod posts them as JSON to the login
 * endpoint. A true status sets the login flag, saves user info, opens MainActivity and closes this
 * screen. onActivityResult must pass results on to UMShareAPI, or the auth callback never fires.
 */
package com.sysazo.inventory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.request.boby.LoginBody;
import com.sysazo.inventory.request.model.Login;
import com.sysazo.inventory.util.Logger;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.SaveUserInfoUtil;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.view.SwitchButton;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LoginActivity extends BaseActivity {
    private TextView title_bar_name;
    private ImageView title_bar_back;
    private LinearLayout ll_login_weixin;
    private LinearLayout ll_login_phone;
    private SwitchButton ss_gesture;
    private LinearLayout ll_backups;
    private LinearLayout ll_recovery;
    /**
     * One body object is reused for every attempt, and requestMethod overwrites each of its fields
     * before sending.
     */
    private LoginBody loginBody = new LoginBody();
    /**
     * openId, name, iconurl and unionid are written by umAuthListener.onComplete and read by
     * requestMethod, so they only hold values after a completed WeChat authorisation.
     */
    private String openId;
    private String name;
    private String iconurl;
    private Login loginModel;

    private String unionid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The preference read defaults to false, so the screen stays open on first launch. Once
        // the login flag is true, the screen closes every time it becomes visible again, including
        // when the user returns from another screen.
        Boolean isLogin = (Boolean) SPUtils.get(mContext, "是否登录", false);
        if (isLogin) {
            this.finish();
        }
    }

    @Override
    protected void initView() {
        title_bar_name = (TextView) findViewById(R.id.title_bar_name);
        title_bar_back = (ImageView) findViewById(R.id.title_bar_back);
        ll_login_weixin = (LinearLayout) findViewById(R.id.ll_login_weixin);
        ll_login_phone = (LinearLayout) findViewById(R.id.ll_login_phone);
        ss_gesture = (SwitchButton) findViewById(R.id.ss_gesture);
        ll_backups = (LinearLayout) findViewById(R.id.ll_backups);
        ll_recovery = (LinearLayout) findViewById(R.id.ll_recovery);
    }

    @Override
    protected void initEvent() {
        title_bar_back.setOnClickListener(this);
        ll_login_weixin.setOnClickListener(this);
        ll_login_phone.setOnClickListener(this);
        ll_backups.setOnClickListener(this);
        ll_recovery.setOnClickListener(this);
        // Only turning the switch on does anything: it opens GestureLockActivity with
        // isSetting=true. Turning it off has no effect here.
        ss_gesture.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Intent intent = new Intent(mContext, GestureLockActivity.class);
                    intent.putExtra("isSetting", true);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void initData() {
        title_bar_name.setText("登录方式");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                this.finish();
                break;
            case R.id.ll_login_weixin:
                weChatLogin();
                break;
            case R.id.ll_login_phone:
                startActivity(new Intent(this, PhoneLoginActivity.class));
                break;
            // The backup and recovery rows both show the same notice and start no action.
            case R.id.ll_backups:
                Toast.makeText(mContext, "只有登录成功并成为贵宾后才可以享用本功能", Toast.LENGTH_SHORT).show();
                break;
            case R.id.ll_recovery:
                Toast.makeText(mContext, "只有登录成功并成为贵宾后才可以享用本功能", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void weChatLogin() {
        // The result arrives asynchronously through umAuthListener. It depends on the
        // onActivityResult forwarding below.
        UMShareAPI.get(this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, umAuthListener);
    }

    /**
     * onStart and onCancel are empty, so a cancelled authorisation leaves the screen unchanged and
     * shows no message.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // Map.get returns null for any missing key, and such nulls are stored and sent
            // unchanged.
            openId = map.get("openid");
            name = map.get("name");
            iconurl = map.get("iconurl");
            unionid = map.get("unionid");
            // These preferences are written before the server answers, so they stay even if the
            // login request fails.
            SPUtils.put(mContext, "用户头像", iconurl);
            SPUtils.put(mContext, "用户昵称", name);
            SPUtils.put(mContext, "微信登录id", openId);
            SPUtils.put(mContext, "unionid", unionid);
            requestMethod();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UMShareAPI needs the activity result to finish the WeChat authorisation and call
        // umAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    private void requestMethod() {
        RequestParams requestMaster = new RequestParams("https://inventory.example/api/login");
        // With JSON content set, the string passed to setBodyContent is sent as the request body.
        requestMaster.setAsJsonContent(true);
        // type is fixed at 2 on this path, while the other fields come from the WeChat profile and
        // device helpers.
        loginBody.type = 2;
        loginBody.wechat_openid = openId;
        loginBody.headImg = iconurl;
        loginBody.wechatName = name;
        loginBody.channelName = Util.getMetaValue(this, "UMENG_CHANNEL");
        loginBody.imei = Util.getImie(this);
        loginBody.version = Util.getVersion();
        loginBody.unionid = unionid;
        // The body is serialised only after every field is set. The log line serialises it a
        // second time.
        requestMaster.setBodyContent(gson.toJson(loginBody));
        Logger.myLog().e(gson.toJson(loginBody));
        x.http().post(requestMaster, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.myLog().e(result);
                // The response is parsed into Login. When isStatus() is false, nothing happens: no
                // flag is set, no message is shown, and the user stays on this screen.
                loginModel = gson.fromJson(result, Login.class);
                if (loginModel.isStatus()) {
                    // This flag is what onStart checks to close the login screen.
                    SPUtils.put(mContext, "是否登录", true);
                    SPUtils.put(mContext, "用户昵称", loginBody.wechatName);
                    SaveUserInfoUtil.saveUserInfo(loginModel);
                    startActivity(new Intent(mContext, MainActivity.class));
                    // Finishing after starting MainActivity keeps this screen out of the back
                    // stack.
                    LoginActivity.this.finish();
                }
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
