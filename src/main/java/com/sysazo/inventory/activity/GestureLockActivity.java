/*
 * Records a new gesture pattern or checks a drawn one against the stored pattern, depending on the
 * isSetting extra. The lock view reports each touched block to onBlockSelected, which appends its
 * id and a comma to sb_answer. It then calls onGestureEvent with whether the drawing matched the
 * current answer. Setting mode takes two drawings, tracked by position, and saves the pattern only
 * when they match. Success in either mode closes the screen after a short delay through the
 * handler, which returns the outcome as result code 1 unless isAppOnForeground is set.
 */
package com.sysazo.inventory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.view.GestureLockViewGroup;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class GestureLockActivity extends BaseActivity
{
	private GestureLockViewGroup glv_gesture_lock;
	private TextView tv_hint;
	private TextView title_bar_name;
	private ImageView title_bar_back;
	/**
	 * True when setting a new pattern, false when unlocking.
	 */
	private boolean isSetting = false;
	/**
	 * Step of the setting flow: 0 waits for the first drawing, 1 for the confirming one.
	 */
	private int position = 0;
	/**
	 * Block ids of the current drawing, each followed by a comma.
	 */
	private StringBuilder sb_answer = new StringBuilder();
	private Intent intent;
	private boolean isSuccess = false;
	/**
	 * When set, no result is returned, the back arrow is hidden and the back key does nothing.
	 */
	private boolean isAppOnForeground = false;// 判断是否在前台
	private TextView tv_login_in;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_lock);
		initView();
		initData();
		initEvent();
	}

	@Override
	protected void initView()
	{
		glv_gesture_lock = (GestureLockViewGroup) findViewById(R.id.glv_gesture_lock);
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		title_bar_name = (TextView) findViewById(R.id.title_bar_name);
		title_bar_back = (ImageView) findViewById(R.id.title_bar_back);
		tv_login_in = (TextView) findViewById(R.id.tv_login_in);
	}

	@Override
	protected void initEvent()
	{
		title_bar_back.setOnClickListener(this);
		tv_login_in.setOnClickListener(this);
		glv_gesture_lock.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener()
		{
			@Override
			public void onUnmatchedExceedBoundary()
			{
				// Here the user is only pointed to the other login paths; how the view uses the
				// boundary of 5 is up to the view.
				glv_gesture_lock.setUnMatchExceedBoundary(5);
				Toast.makeText(mContext, "错误次数过多，建议使用手机号或微信登录。", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onGestureEvent(boolean matched)
			{
				if (isSetting)
				{
					// The match flag is ignored for the first drawing, which becomes the answer
					// the second drawing is checked against.
					if (position == 0)
					{
						tv_hint.setText("请再次绘制图案");
						// Drops the trailing comma, so blocks 1, 5 and 9 give "1,5,9".
						glv_gesture_lock.setAnswer(sb_answer.toString().substring(0, sb_answer.length() - 1));
						sb_answer.delete(0, sb_answer.length());
						position++;
						glv_gesture_lock.reset();
					} else if (position == 1)
					{
						if (!matched)
						{
							tv_hint.setText("两次图案绘制不一样，请重新绘制");
							sb_answer.delete(0, sb_answer.length());
							glv_gesture_lock.reset();
							// Back to step 0; the next drawing replaces the answer.
							position = 0;
						} else
						{
							glv_gesture_lock.reset();
							Toast.makeText(mContext, "设置成功", Toast.LENGTH_SHORT).show();
							// sb_answer holds the second drawing, which matched the first, so the
							// same pattern is stored.
							SPUtils.put(mContext, "手势密码", sb_answer.toString().substring(0, sb_answer.length() - 1));
							isSuccess = true;
							// The delay lets the hint and toast show before the handler closes the
							// screen.
							handler.sendEmptyMessageDelayed(1, 500);
						}
					}
				} else
				{
					if (!matched)
					{
						tv_hint.setText("图案不对，请重试");
					} else
					{
						tv_hint.setText("解锁成功");
						glv_gesture_lock.reset();
						isSuccess = true;
						handler.sendEmptyMessageDelayed(1, 500);
					}
				}
			}

			@Override
			public void onBlockSelected(int cId)
			{
				sb_answer.append(cId + ",");
			}
		});
	}

	@Override
	protected void initData()
	{
		isSetting = getIntent().getBooleanExtra("isSetting", false);
		isAppOnForeground = getIntent().getBooleanExtra("isAppOnForeground", false);
		if (isSetting)
		{
			title_bar_name.setText("设置手势密码");
			title_bar_back.setVisibility(View.VISIBLE);
			// In setting mode the first drawing's match flag is ignored, so this answer never
			// accepts a pattern.
			glv_gesture_lock.setAnswer("0,0,0,0,0");
		} else
		{
			title_bar_name.setText("手势解锁");
			if (isAppOnForeground)
				title_bar_back.setVisibility(View.GONE);
			// With no stored pattern, the answer falls back to "0,0,0,0,0".
			glv_gesture_lock.setAnswer("" + SPUtils.get(mContext, "手势密码", "0,0,0,0,0"));
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.title_bar_back:
				// Leaving by the arrow reports failure with the same extras as the back key.
				isSuccess = false;
				intent = new Intent();
				intent.putExtra("isSuccess", isSuccess);
				intent.putExtra("isFromPerson", getIntent().getBooleanExtra("isFromPerson", false));
				setResult(1, intent);
				finish();
				break;
			case R.id.tv_login_in:
				// Logs out by clearing the stored profile, ids, token and gesture-lock switch,
				// then revokes the WeChat authorization. It then opens DescribeActivity in a fresh
				// task, clearing the old screens.
				SPUtils.put(mContext, "用户头像", "");
				SPUtils.put(mContext, "用户昵称", "");
				SPUtils.put(mContext, "是否登录", false);
				SPUtils.put(mContext, "微信登录id", "");
				SPUtils.put(mContext, "用户id", "");
				SPUtils.put(mContext, "token","");
				SPUtils.put(mContext, "手势密码是否开启", false);
				UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.WEIXIN, umAuthListener);
				intent = new Intent(mContext, DescribeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				break;
		}
	}

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// In foreground mode the screen just closes with no result.
			if (!isAppOnForeground)
			{
				intent = new Intent(mContext, PersonActivity.class);
				intent.putExtra("isSuccess", isSuccess);
				intent.putExtra("isSetting", isSetting);
				intent.putExtra("isFromPerson", getIntent().getBooleanExtra("isFromPerson", false));
				setResult(1, intent);
			}
			finish();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the back key is consumed. In foreground mode, back does nothing at all.
		if (keyCode == KeyEvent.KEYCODE_BACK && !isAppOnForeground)
		{
			isSuccess = false;
			intent = new Intent();
			intent.putExtra("isSuccess", isSuccess);
			intent.putExtra("isFromPerson", getIntent().getBooleanExtra("isFromPerson", false));
			setResult(1, intent);
			finish();
		}
		// Returns true for every back press, so the default back handling never runs.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * All callbacks are empty, so nothing acts on the outcome of revoking the authorization.
	 */
	private UMAuthListener umAuthListener = new UMAuthListener()
	{
		@Override
		public void onStart(SHARE_MEDIA share_media)
		{
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data)
		{
		}

		@Override
		public void onError(SHARE_MEDIA share_media, int i, Throwable throwable)
		{
		}

		@Override
		public void onCancel(SHARE_MEDIA share_media, int i)
		{
		}
	};
}
