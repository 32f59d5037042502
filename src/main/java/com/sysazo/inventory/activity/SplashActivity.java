/*
 * Shows a launch screen, then sends the user to the guide pages, the describe screen or the main
 * screen. onCreate picks the image and delay from the cached "splashImg" JSON and marks a version
 * change as a first run. onStart checks runtime permissions and the network; only when both pass
 * does it fire the config request (initData) and post the delayed message that runs skip. The
 * request's callback refreshes SharedPreferences entries read elsewhere, including the next
 * launch's splash image, and onStop cancels the pending skip so onStart can post it again on
 * return. Permission or network failures open blocking dialogs instead.
 */
package com.sysazo.inventory.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.sysazo.inventory.R;
import com.sysazo.inventory.bean.SpreadInfoBean;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.util.Logger;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.view.AlertDialog;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SplashActivity extends Activity{

	private boolean isFirst;
	private boolean isLogin;
	private Context mContext;
	/**
	 * onCreate always replaces this before onStart posts the delay, so the 3000 default is never
	 * the value the timer uses.
	 */
	private int skipTime=3000;//跳转时间 毫秒
	private ImageView imgView;




	/**
	 * Any message it receives runs skip; only what=1 is ever posted, which is the code onStop
	 * removes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			skip();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		mContext = this;
		initView();

		// The cached value was written by an earlier run's initData, so this launch shows the
		// image fetched last time; on a fresh install it is the empty default.
		String jsonStr ="" + SPUtils.get(  mContext,  "splashImg",  "");
		// Delay is the cached "time" plus 1000 ms, e.g. 2000 gives 3000; an empty or malformed
		// cache, or a missing "time" key, throws and falls back to 5000.
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			Integer time = jsonObj.getInt("time");
			skipTime =time+1000;
		} catch (JSONException e) {
			skipTime = 5000;
		}
		// Falls back to the bundled drawable when nothing is cached or the cached JSON has no
		// "img" string.
		if(jsonStr.length()> 0 ){
			try {
				JSONObject jsonObj = new JSONObject(jsonStr);
				String imgurl = jsonObj.getString("img");

				x.image().bind(imgView, imgurl );
			} catch (JSONException e) {
				e.printStackTrace();
				imgView.setImageResource(R.drawable.splash);
			}
		}else{
			imgView.setImageResource(R.drawable.splash);
		}

		// A stored version that differs from the running one, such as the empty default on a fresh
		// install, sets "isFirst1" again so skip shows the guide pages once after each version
		// change.
		String version ="" + SPUtils.get(  mContext,  "Version",  "");
		if(!version.equals(Util.getVersion())){
			SPUtils.put(  mContext,  "Version",  Util.getVersion());
			SPUtils.put(  mContext,  "isFirst1",  true);
		}
	}

	private boolean isUpdateTable(String tableName, String columnName){
		boolean ret = true;
		String sql = "select * from sqlite_master where name ='"+tableName+"' and sql  like  '%"+columnName+"%'";
		try {
			DbManage.init();
			Cursor cursor = DbManage.manager.execQuery(sql);
			if(cursor != null && cursor.moveToNext()){
				ret = true;
			}else{
				ret = false;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Runs on first show and again whenever the user comes back, e.g. from the settings screens
	 * the dialogs open, so permissions and network are checked each time.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		//适配6.0以上的
		if(Build.VERSION.SDK_INT >= 23){

			// Missing permissions are joined with ";", the trailing separator is cut and the rest
			// split, e.g. CAMERA and READ_CONTACTS missing gives a two-element array; request code
			// 1 must match the one onRequestPermissionsResult checks.
			String perStr = "";
			String pers[] = null;
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {//读和写都有
				perStr += Manifest.permission.WRITE_EXTERNAL_STORAGE+";";
			}
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				perStr += Manifest.permission.READ_PHONE_STATE+";";
			}
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				perStr += Manifest.permission.CAMERA+";";
			}
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
				perStr += Manifest.permission.INTERNET+";";
			}
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
				perStr += Manifest.permission.READ_CONTACTS+";";
			}
			if(perStr.endsWith(";")){
				perStr = perStr.substring(0,perStr.lastIndexOf(";")).trim();
			}
			if(perStr.length() > 0){
				pers = perStr.split(";");
			}
			if(pers!=null && pers.length > 0){
				ActivityCompat.requestPermissions(this, pers , 1);
			}else{
				// With everything granted, continue only if online; otherwise the network dialog
				// blocks the screen and no skip is posted.
				boolean flag = isNetworkConnected(SplashActivity.this);
				if(!flag){
					alertDialog("");
				}else{
					initData();
					handler.sendEmptyMessageDelayed(1, skipTime);
				}
			}
		}else{
			// Below API 23 permissions are granted at install, so only the network check applies.
			boolean flag = isNetworkConnected(SplashActivity.this);
			if(!flag){
				alertDialog("");
			}else{
				initData();
				handler.sendEmptyMessageDelayed(1, skipTime);
			}
		}
	}


	@Override
	protected void onStop() {
		// onStart posts the delayed skip again when the screen returns.
		handler.removeMessages(1);
		super.onStop();
	}

	/**
	 * A missing "isFirst1" counts as a first run; it is cleared before the guide opens so the
	 * guide appears once per version change.
	 */
	void skip() {
		isFirst = (boolean) SPUtils.get(mContext, "isFirst1", true);
		isLogin = (boolean) SPUtils.get(mContext, "是否登录", false);

		if (isFirst) {
			SPUtils.put(mContext, "isFirst1", false);
			startActivity(new Intent(mContext, SplashActivity2.class));
		} else {
			if (!isLogin) {
				startActivity(new Intent(mContext, DescribeActivity.class));
			} else {
				startActivity(new Intent(mContext, MainActivity.class));
			}
		}

		// Finishing removes the splash from the back stack so Back from the next screen does not
		// return here.
		finish();
	}

	protected void initView() {
		imgView = (ImageView) findViewById(R.id.img_view);
	}

	/**
	 * The response may arrive after skip has already finished this activity, so its results only
	 * land in SharedPreferences for other screens and the next launch; errors, cancels and
	 * completion are ignored.
	 */
	protected void initData() {
		String versionUrl = "https://inventory.example/download/update_new.json";

		RequestParams params = new RequestParams(versionUrl);
		params.addParameter("clientType", 1);//客户端类型，1：Android 2：iOS
		String channel = Util.getMetaValue(this,"UMENG_CHANNEL");
		params.addParameter("channelName",channel);
		params.addParameter("version", Util.getVersion());//版本号
		params.addParameter("uid", SPUtils.get(mContext, "用户id", ""));
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					// Each spreadInfo part is stored only when present, so a missing part keeps
					// the previously cached value instead of clearing it.
					if (jsonObj.has("spreadInfo")) {
						Gson gson = new Gson();
						SpreadInfoBean spreadInfo = gson.fromJson(jsonObj.get("spreadInfo").toString(), SpreadInfoBean.class);
						if (spreadInfo.splashImg != null)
							SPUtils.put(mContext, "splashImg", gson.toJson(spreadInfo.splashImg));

						if (spreadInfo.loginBgImg != null)
							SPUtils.put(mContext, "loginBgImg", spreadInfo.loginBgImg);

						if (spreadInfo.guideImgs != null)
							SPUtils.put(mContext, "guideImgs", gson.toJson(spreadInfo.guideImgs));

						if (spreadInfo.productInfo != null)
							SPUtils.put(mContext, "productInfo", gson.toJson(spreadInfo.productInfo));

						if (spreadInfo.userToVipNodify != null)
							SPUtils.put(mContext, "userToVipNodify", gson.toJson(spreadInfo.userToVipNodify));

						if (spreadInfo.vipBackNodify != null)
							SPUtils.put(mContext, "vipBackNodify", gson.toJson(spreadInfo.vipBackNodify));

						if (spreadInfo.vipRenewNotify != null)
							SPUtils.put(mContext, "vipRenewNotify", gson.toJson(spreadInfo.vipRenewNotify));

						if (spreadInfo.vipPrivilege != null)
							SPUtils.put(mContext, "vipPrivilege", gson.toJson(spreadInfo.vipPrivilege));

						if (spreadInfo.advertise != null)
							SPUtils.put(mContext, "advertise", gson.toJson(spreadInfo.advertise));
					}

					// 限制订单修改权限
					String date = "" + SPUtils.get(mContext, "到期日期", "");
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					formatter.parse(date + " 23:59:59");
					// The stored int flag defaults to 1, so isExpire is true only when a 0 was
					// stored.
					Boolean isExpire = (int) SPUtils.get(mContext, "是否到期", 1) == 0;
					String uid = "" + SPUtils.get(mContext, "用户id", "");
					// A feature is disabled only when isExpire holds and the uid occurs in the
					// server field's text (String.contains); a missing field or empty uid enables
					// it, and isExpire false keeps it enabled even for a listed uid.
					if (jsonObj.has("orderListDisableUid") && !uid.isEmpty()) {
						String orderListDisableUid = jsonObj.get("orderListDisableUid").toString();
						Boolean isContain = orderListDisableUid.contains(uid);
						Logger.myLog().e("orderListDisableUid:" +orderListDisableUid);
						Logger.myLog().e("orderListEnable:" +(!isExpire || !isContain));
						SPUtils.put(mContext, "orderListEnable", !isExpire || !isContain);
					} else {
						SPUtils.put(mContext, "orderListEnable", true);
					}
					// Same rule as above, applied to printing.
					if (jsonObj.has("orderPrintDisableUid") && !uid.isEmpty()) {
						String orderListDisableUid = jsonObj.get("orderPrintDisableUid").toString();
						Boolean isContain = orderListDisableUid.contains(uid);
						Logger.myLog().e("orderPrintDisableUid:" +orderListDisableUid);
						Logger.myLog().e("orderPrintEnable:" +(!isExpire || !isContain));
						SPUtils.put(mContext, "orderPrintEnable", !isExpire || !isContain);
					} else {
						SPUtils.put(mContext, "orderPrintEnable", true);
					}
					// Same rule as above, applied to invoicing.
					if (jsonObj.has("invoicingDisableUid") && !uid.isEmpty()) {
						String orderListDisableUid = jsonObj.get("invoicingDisableUid").toString();
						Boolean isContain = orderListDisableUid.contains(uid);
						Logger.myLog().e("invoicingDisableUid:" +orderListDisableUid);
						Logger.myLog().e("invoicingEnable:" +(!isExpire || !isContain));
						SPUtils.put(mContext, "invoicingEnable", !isExpire || !isContain);
					} else {
						SPUtils.put(mContext, "invoicingEnable", true);
					}
					if (jsonObj.has("repayMark")) {
						// Written under "rePayMark", not the response's "repayMark" spelling, so
						// readers must use that key.
						SPUtils.put(mContext, "rePayMark", jsonObj.get("repayMark"));
					}
				}catch (Exception e) {
					// Any parse or storage failure ends the callback here, leaving the later flags
					// unwritten for this run.
					e.printStackTrace();
					Logger.myLog().e("onSuccess:"+ e.getMessage());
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

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty grantResults array leaves hasAllGranted true, so the flow continues to the
		// network check.
		if (requestCode == 1) {
			boolean hasAllGranted =true;
			for (int position=0;position<grantResults.length;position++) {

				if(grantResults[position] != PackageManager.PERMISSION_GRANTED){
					hasAllGranted = false;
					break;
				}
			}

			if(hasAllGranted){//已授权
				boolean flag = isNetworkConnected(SplashActivity.this);
				if(!flag){
					alertDialog("");
				}else{
					initData();
					handler.sendEmptyMessageDelayed(1, skipTime);
				}
			}
			else
			{
				// Any denial shows the blocking permission dialog and posts no skip, so the user
				// either leaves or grants access in settings.
				alertDialog();
			}
		}
	}

	/**
	 * Not cancelable, so the only ways out are finishing the activity or opening this app's
	 * details page; returning from there reruns onStart's permission check.
	 */
	private void alertDialog(){
		AlertDialog dialog = new AlertDialog(SplashActivity.this).builder();
		dialog.setCancelable(false);
		dialog.setMsg("您好，微进销所需的设备权限没有打开，无法使用。如要继续使用，请去“设置”里面打开微进销的应用权限。")  ;
		dialog.setNegativeButton("残忍的拒绝", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		dialog.setPositiveButton("信任微进销", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
				intent.setData(uri);
				startActivity(intent);
			}
		});
		dialog.show();
	}

	/**
	 * The negative button still goes on to DescribeActivity without a network; the positive one
	 * opens system settings, and returning reruns onStart's network check.
	 */
	private void alertDialog(String msg){
		AlertDialog dialog = new AlertDialog(SplashActivity.this).builder();
		dialog.setCancelable(false);
		dialog.setMsg("您好，微进销需要访问网络，请开启网络后继续使用，请去“设置”里面打开网络。");
		dialog.setNegativeButton("残忍的拒绝", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, DescribeActivity.class));
				finish();
			}
		});
		dialog.setPositiveButton("信任微进销", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
				startActivity(intent);
			}
		});
		dialog.show();
	}

	/**
	 * Returns null for a null context or empty key, an unknown package, absent meta-data, or a key
	 * that is not present.
	 */
	public static String getAppMetaData(Context ctx, String key){
		if(ctx == null || TextUtils.isEmpty(key)){
			return null;
		}

		String resultData = null;
		try {
			PackageManager packageManager = ctx.getPackageManager();
			if(packageManager != null){
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
				if(applicationInfo != null){
					if(applicationInfo.metaData != null){
						resultData = applicationInfo.metaData.getString(key);
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return resultData;
	}

	/**
	 * Connected means the active network is available and the Wi-Fi or mobile network also reports
	 * available; any other case, or a null context, gives false.
	 */
	public boolean isNetworkConnected(Context context){
		if(context!=null){
			ConnectivityManager mConnectivityManager =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			boolean netWorkisAvailable = false;
			if(mNetworkInfo != null){
				netWorkisAvailable = mNetworkInfo.isAvailable();
			}

			NetworkInfo wifiNetWork =
					mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			boolean wifiIsAvailable = wifiNetWork != null && wifiNetWork.isAvailable();
			NetworkInfo mobleNetWork =
					mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			boolean mobleIsAvailable = mobleNetWork != null && mobleNetWork.isAvailable();
			if(netWorkisAvailable && (wifiIsAvailable || mobleIsAvailable)){
				return true;
			}else{
				return false;
			}
		}
		return false;
	}

}
