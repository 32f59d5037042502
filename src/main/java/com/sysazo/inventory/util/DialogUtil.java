/*
 * Wraps a single loading dialog built from R.layout.loading, with message and progress text views
 * that hide themselves when given empty text. The view is inflated in the constructor, while the
 * Dialog is created lazily on first use and reused afterwards. It can only be closed through code,
 * since outside touches and the back key are disabled.
 */
package com.sysazo.inventory.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sysazo.inventory.R;

public class DialogUtil {

	private Context mContext;

	private Dialog dialog;
	private View view;
	private TextView tv_msg;
	private TextView tv_progress;

	public DialogUtil(Context context) {
		mContext = context;
		view = LayoutInflater.from(mContext).inflate(R.layout.loading, null);
		tv_msg = (TextView) view.findViewById(R.id.tv_msg);
		tv_progress = (TextView) view.findViewById(R.id.tv_progress);
	}

	/**
	 * Creates the dialog once on first call and returns the same instance afterwards. Every later
	 * show, dismiss or isShowing check goes through this method.
	 */
	private Dialog getDialog() {
		if (dialog == null) {
			dialog = new Dialog(mContext, R.style.dialog);
			// set the content view.
			dialog.setContentView(view);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);

		}
		return dialog;
	}

	public void showDialog() {
		Activity activity=null;
		if(mContext instanceof Activity){
			activity=(Activity) mContext;
		}

		// Shows only when the context is an Activity that is neither destroyed nor finishing. In
		// every other case any showing dialog is dismissed and nothing is shown. The inner check
		// holds whenever this branch is entered.
		if (mContext == null || activity==null || activity.isDestroyed() || activity.isFinishing()) {
			if (activity==null || activity.isDestroyed()|| activity.isFinishing()) {
				if (getDialog() != null && getDialog().isShowing()) {
					getDialog().dismiss();
				}
			}
			return;
		}

		if (!getDialog().isShowing()) {
			getDialog().show();
		}
	}
	
	public void setMsg(String msg){
		if(Util.isEmpty(msg)){
			tv_msg.setVisibility(View.GONE);
		}else{
			tv_msg.setText(msg);
			tv_msg.setVisibility(View.VISIBLE);
		}
	}
	
	public void setProgressMsg(String msg){
		if(Util.isEmpty(msg)){
			tv_progress.setVisibility(View.GONE);
		}else{
			tv_progress.setText(msg);
			tv_progress.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * If the dialog was never shown, this call still creates it through getDialog and then does
	 * nothing more.
	 */
	public void closeDialog() {
		if (getDialog().isShowing()) {
			getDialog().dismiss();
		}
	}
}
