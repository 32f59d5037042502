/*
 * Collects a feedback message and a phone or QQ contact, checks them, and posts them over HTTP
 * with app and device details. onCreate binds the views, attaches click handlers, then fills
 * defaults; the submit button goes through onClick to initUrlData, which checks network and input
 * before calling requestMethod. The screen closes after a reply that parses as JSON.
 */
package com.sysazo.inventory.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.util.Util;

import java.io.File;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AdviceActivity extends BaseActivity implements View.OnClickListener{
	private EditText et_advice_content;
	private ImageView title_bar_back;
	private TextView title_bar_name;
	private TextView tv_next;
	private EditText et_advice_tel;
	private EditText et_advice_qq;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advice);
		// initView must run first, because initEvent and initData use the view fields it assigns.
		initView();
		initEvent();
		initData();
	}
	@Override
	protected void initView() {
		et_advice_content = (EditText) findViewById(R.id.et_advice_content);
		et_advice_tel = (EditText) findViewById(R.id.et_advice_tel);
		et_advice_qq = (EditText) findViewById(R.id.et_advice_qq);
		title_bar_name = (TextView) findViewById(R.id.title_bar_name);
		title_bar_back = (ImageView) findViewById(R.id.title_bar_back);
		tv_next = (TextView) findViewById(R.id.tv_next);
	}

	@Override
	protected void initEvent() {
		title_bar_back.setOnClickListener(this);
		tv_next.setOnClickListener(this);
	}
	@Override
	protected void initData() {
		title_bar_name.setText("意见反馈");
		// Pre-fills the phone field with Util.getPhoneNumber, so the contact check can pass
		// without typing.
		et_advice_tel.setText(Util.getPhoneNumber(mContext));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_back:
			finish();
			break;
		case R.id.tv_next:
			initUrlData();
			break;
			
		default:
			break;
		}
	}
	private void sendEmail(){
		Intent intent=new Intent(Intent.ACTION_SEND);   

		String[] tos={"feedback@mail.example"};   

		intent.putExtra(Intent.EXTRA_EMAIL, tos);   

		intent.putExtra(Intent.EXTRA_TEXT, "body");   

		intent.putExtra(Intent.EXTRA_SUBJECT, "subject");   

		// Attaches a file from external storage through the FileProvider authority, which the app
		// manifest must declare.
		intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,"com.sysazo.inventory.fileprovider", new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/com.sysazo.manage/Manage.db")));   

		intent.setType("application/octet-stream");  

		Intent.createChooser(intent, "Choose Email Client"); 

		startActivity(intent);
		
	}
	// 校验输入后提交反馈
	private void initUrlData() {
		if(!Util.isNetworkAvailable(mContext)){
			Toast.makeText(mContext, "请检查您的网络是否成功连接！", Toast.LENGTH_SHORT).show();
			return;
		}
		// When the starting intent carries isShot=true, the feedback text may be left empty;
		// otherwise an empty text stops submission.
		if(!getIntent().getBooleanExtra("isShot", false)){
			if (Util.isEmpty(et_advice_content.getText().toString())) {
				Toast.makeText(mContext, "反馈内容不能为空", Toast.LENGTH_SHORT)
					.show();
				return;
			}
		}
		if (Util.isEmpty(et_advice_qq.getText().toString())
				&& Util.isEmpty(et_advice_tel.getText().toString())) {
			Toast.makeText(mContext, "至少填写一种联系方式", Toast.LENGTH_SHORT)
					.show();
		} else if (!Util.isEmpty(et_advice_tel.getText().toString())) {
			if (Util.isMobileNO(et_advice_tel.getText().toString())) {
				requestMethod();
			} else {
				Toast.makeText(mContext, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
			}
		} else if(!Util.isEmpty(et_advice_qq.getText().toString().trim())){
			// The length is taken on the untrimmed text: "12345" (5 chars) submits, "1234" shows
			// the format toast.
			if(et_advice_qq.getText().toString().length()>=5 && et_advice_qq.getText().toString().length()<=10){
				requestMethod();
			}else{
				Toast.makeText(mContext, "QQ号码格式不正确", Toast.LENGTH_SHORT).show();
			}
		}
	}
	private void requestMethod(){
		// The QQ field is sent under the key "email" and the phone under "contact"; type and
		// feedback_type are fixed values.
		RequestParams params = new RequestParams("http://api.example/Api/Public/feedback/index");
		params.addParameter("type", "2");
		params.addParameter("email", et_advice_qq.getText().toString());
		params.addParameter("contact", et_advice_tel.getText().toString());
		params.addParameter("content", et_advice_content.getText().toString());
		params.addParameter("feedback_type", "1");
		params.addParameter("app_name", "微微管");
		params.addParameter("app_version", Util.getVersion());
		params.addParameter("phone_model", android.os.Build.MODEL);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				// The success toast and finish() run only if the reply parses as a JSON object; a
				// parse failure prints the trace and leaves the screen open for another try.
				try {
					JSONObject jsonObject = new JSONObject(result);
					Toast.makeText(mContext, "提交成功", Toast.LENGTH_SHORT).show();
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}
}
