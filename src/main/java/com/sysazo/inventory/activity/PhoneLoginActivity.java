/*
 * Lets the user sign in with a phone number and an SMS verification code. Taps reach onClick,
 * which either asks the server to send a code or posts the login request, both as JSON through
 * xUtils. Asking for a code disables the code button and starts a once-per-second countdown on the
 * shared handler, driven by the time field. onDestroy removes any pending tick. A login response
 * whose status is true stores the login flag and the phone number through SPUtils, saves the user
 * info, opens MainActivity and closes this screen.
 */
package com.sysazo.inventory.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.request.boby.CodeBody;
import com.sysazo.inventory.request.boby.LoginBody;
import com.sysazo.inventory.request.model.Code;
import com.sysazo.inventory.request.model.Login;
import com.sysazo.inventory.util.Logger;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.SaveUserInfoUtil;
import com.sysazo.inventory.util.Util;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PhoneLoginActivity extends BaseActivity {

    private TextView title_bar_name;
    private ImageView title_bar_back;
    private EditText et_username;
    private EditText et_password;
    private TextView tv_get_code;
    private TextView tv_login;

    /**
     * Both bodies are created once and reused; each request overwrites the fields it needs just
     * before serializing, so values from an earlier tap never linger in the fields it sets.
     */
    private LoginBody loginBody = new LoginBody();
    private CodeBody codeBody = new CodeBody();

    /**
     * Hold the most recently parsed response of each request, replaced on every successful reply.
     */
    private Login loginModel;
    private Code codeModel;

    /**
     * Stays null until the invite dialog fills it; the login request sends whatever it holds at
     * that moment.
     */
    private String invitCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        // initView must come first, because initData and initEvent both use the views it looks up.
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        // Dropping the pending countdown tick keeps the runnable from rescheduling itself and
        // updating the button after the screen is gone.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    protected void initView() {
        title_bar_name = (TextView) findViewById(R.id.title_bar_name);
        title_bar_back = (ImageView) findViewById(R.id.title_bar_back);
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
    }

    @Override
    protected void initEvent() {
        title_bar_back.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_get_code.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        title_bar_name.setText("手机号登录");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.tv_get_code:
                requestGetCodeMethod();
                break;
            case R.id.tv_login:
                requestLoginMethod();
                break;
        }
    }

    /**
     * 网络登录
     */
    private void requestLoginMethod() {
        // Checks the phone field first and then the code field; the first empty one shows a toast,
        // and no request is sent.
        if (Util.isEmpty(et_username.getText().toString())) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else if (Util.isEmpty(et_password.getText().toString())) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams("http://inventory.example/wjx/api/login");
            params.setAsJsonContent(true);
            loginBody.phone = et_username.getText().toString();
            loginBody.code = et_password.getText().toString();
            // The channel comes from the app's meta-data through Util, and the login type is
            // always sent as 1.
            loginBody.channelName = Util.getMetaValue(this, "UMENG_CHANNEL");
            loginBody.type = 1;
            loginBody.invitCode = invitCode;
            loginBody.imei = Util.getImie(this);
            loginBody.version = Util.getVersion();
            params.setBodyContent(gson.toJson(loginBody));
            x.http().post(params, new Callback.CommonCallback<String>() {

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    cex.printStackTrace();
                    Log.e("-----", "----onCancelled---");
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                    Log.e("-----", "----onError---");
                    Toast.makeText(mContext, "登录失败，请查看您的网络是否通畅", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinished() {
                    Log.e("-----", "----onFinished---");
                }

                @Override
                public void onSuccess(String result) {
                    Logger.myLog().e(result);
                    Log.e("-----", "----result---");
                    // If the parsed status is false, nothing is shown and the user stays on this
                    // screen.
                    loginModel = gson.fromJson(result, Login.class);
                    if (loginModel.isStatus()) {
                        SPUtils.put(mContext, "是否登录", true);
                        // The phone number doubles as the stored nickname.
                        SPUtils.put(mContext, "用户昵称", loginBody.phone);
                        // 保存用户信息
                        SaveUserInfoUtil.saveUserInfo(loginModel);

                        startActivity(new Intent(mContext, MainActivity.class));
                        // Finishing after starting MainActivity takes the login screen off the
                        // back stack, so Back does not return here.
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Seconds left in the countdown; it starts at 60 and is put back to 60 when the countdown
     * ends, ready for the next request.
     */
    private int time = 60;
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Trace from the click: the first tick, one second later, shows 59; tick 60 shows 0;
            // tick 61 finds 0, restores the label and re-enables the button, about 61 seconds
            // after the tap.
            if (time == 0) {
                tv_get_code.setText("获取验证码");
                tv_get_code.setEnabled(true);
                time = 60;
            } else {
                time--;
                tv_get_code.setText(time + "");
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * 获取验证码
     */
    private void requestGetCodeMethod() {
        if (Util.isEmpty(et_username.getText().toString())) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // Disabling the button first stops a second tap from posting another runnable; two
            // copies would each decrement time and double the countdown speed.
            tv_get_code.setEnabled(false);
            // The countdown runs separately from the request; none of the callbacks below touch it
            // or the button.
            handler.postDelayed(runnable, 1000);
            RequestParams params = new RequestParams("http://inventory.example/wjx/api/sendSmsCode");
            params.setAsJsonContent(true);
            codeBody.phone = et_username.getText().toString();
            params.setBodyContent(gson.toJson(codeBody));
            Logger.myLog().e(gson.toJson(codeBody));
            x.http().post(params, new Callback.CommonCallback<String>() {

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    cex.printStackTrace();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ex.printStackTrace();
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onSuccess(String result) {
                    Logger.myLog().e(result);
                    // The parsed reply is only stored; nothing else on screen reacts to it.
                    codeModel = gson.fromJson(result, Code.class);
                }
            });
        }
    }

    /**
     * 输入邀请码
     */
    private void inviteCodeDialog() {
        // The dialog cannot be dismissed by Back or an outside tap, so the next button is the only
        // way out. That button stores the trimmed invite code and then runs the login request
        // again with it.
        final Dialog alertDialog = new Dialog(this, R.style.no_title_dialog);
        View linearLayout = LinearLayout.inflate(this, R.layout.dialog_invite_layout, null);
        final TextView invitCodeView = (TextView) linearLayout.findViewById(R.id.inviteCodeView);

        linearLayout.findViewById(R.id.next_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                invitCode = invitCodeView.getText().toString().trim();
                requestLoginMethod();
            }
        });
        alertDialog.setContentView(linearLayout);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
}
