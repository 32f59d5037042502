/*
 * Builds and shows a dialog that cannot be cancelled, with a title, HTML content and buttons, and
 * passes button taps to a listener the caller supplies; it also offers a static comparison of day
 * differences. Callers construct it, may call setHideRightBtn and setOnClickListener, then call
 * setDialog. setDialog inflates the layout, makes this object the click handler for each button
 * and shows the dialog. hideRightBtn must be set before setDialog because setDialog reads it, and
 * onClick reads it again.
 */
package com.sysazo.inventory.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.view.HtmlTextView;

import java.util.Date;

public class SpreadInfoUtil implements View.OnClickListener {

	private Context context;
	private String title;
	private String content;
	public OnClickListener onClickListener;
	private Dialog alertDialog;
	private String rightBtnVaule;
	private int sType=0;
	private Boolean hideRightBtn=false;

	public SpreadInfoUtil(Context context, String title, String content) {
		this.context = context;
		this.title = title;
		this.content = content;
	}
	
	public SpreadInfoUtil(Context context, String title, String content,String rightBtnVaule) {
		this.context = context;
		this.title = title;
		this.content = content;
		this.rightBtnVaule = rightBtnVaule;
	}

	@Override
	public void onClick(View v) {
		// When hideRightBtn is true, a tap leaves the dialog open. The close view is hidden and
		// setCancelable(false) blocks the back key, so nothing here closes it.
		if (alertDialog != null && alertDialog.isShowing() && !hideRightBtn) {
			alertDialog.dismiss();
		}
		// Taps on close_view match neither id, so they only dismiss the dialog and do not notify
		// the listener.
		if (v.getId() == R.id.cancel_view) {
			if (onClickListener!=null) {
				onClickListener.calcel();
			}
		}else if (v.getId() == R.id.ok_view) {
			if (onClickListener!=null) {
				onClickListener.oK();
			}
		}
	}
	
	public void setHideRightBtn(Boolean hideRightBtn) {
		this.hideRightBtn = hideRightBtn;
	}

	public void setDialog() {
		alertDialog = new Dialog(context, R.style.no_title_dialog);
		View view = LinearLayout.inflate(context,R.layout.spread_dialog, null);
		TextView title_view = (TextView) view.findViewById(R.id.title_view);
		HtmlTextView content_view = (HtmlTextView) view.findViewById(R.id.content_view);
		TextView mContent = (TextView) view.findViewById(R.id.ok_view);
		// rightBtnVaule is null if the three-argument constructor was used.
		mContent.setText(rightBtnVaule);
		view.findViewById(R.id.cancel_view).setOnClickListener(this);
		mContent.setOnClickListener(this);
		if(hideRightBtn) {
			view.findViewById(R.id.close_view).setVisibility(View.GONE);
		}else {
			view.findViewById(R.id.close_view).setVisibility(View.VISIBLE);
			view.findViewById(R.id.close_view).setOnClickListener(this);
		}
		title_view.setText(title);
		content_view.setHtmlFromString(content, false);
		alertDialog.setContentView(view);
		// Back presses and taps outside do not close the dialog, so the button views are the only
		// way out.
		alertDialog.setCancelable(false);
		alertDialog.show();
		Logger.myLog().e("alter dialog");
	}


	public void showDialog() {

	}

	
	public static boolean isDialog(Date beginDate, Date endDate, int comType, int days) {
		
		// Whole days from endDate to beginDate, truncated toward zero. A 36-hour gap gives 1, and
		// an endDate later than beginDate gives a negative count.
		long diff = beginDate.getTime() - endDate.getTime();
		int sailDay = (int) (diff / (1000 * 60 * 60 * 24));
		boolean flag = true;
		// comType picks the comparison with days: 1 is >, 2 is <, 3 is ==, 4 is >=, and any other
		// value is <=. For example, sailDay 5 and days 3 return true for types 1 and 4, and false
		// for 2, 3 and the default.
		if (comType == 1)
			flag = sailDay > days ? true : false;
		else if (comType == 2)
			flag = sailDay < days ? true : false;
		else if (comType == 3)
			flag = sailDay == days ? true : false;
		else if (comType == 4)
			flag = sailDay >= days ? true : false;
		else
			flag = sailDay <= days ? true : false;

		return flag;
	}

	/**
	 * Callbacks for the cancel and ok views; onClick skips them when no listener is set.
	 */
	public interface OnClickListener {
		void calcel();

		void oK();
	}
	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
}
