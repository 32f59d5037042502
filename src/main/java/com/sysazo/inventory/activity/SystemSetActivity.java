/*
 * Opens the print-related settings screens from a menu and shows a title taken from setModel,
 * falling back to an empty title while setModel is null. onCreate runs initView, initEvent and
 * initData in that order, so the title view exists before initData writes it. Each click is
 * dispatched by view id in onClick.
 */
package com.sysazo.inventory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.model.SystemSetModel;

public class SystemSetActivity extends BaseActivity {
	private TextView titleView;

	private SystemSetModel.SetModel setModel = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_set);
		initView();
		initEvent();
		initData();
	}

	@Override
	protected void initView() {
		titleView = (TextView) findViewById(R.id.title_bar_name);
	}

	@Override
	protected void initEvent() {
		// Only the back, print-settings and content-settings views are registered here.
		findViewById(R.id.title_bar_back).setOnClickListener(this);
		findViewById(R.id.print_set_view).setOnClickListener(this);
		findViewById(R.id.content_set_view).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		if (setModel != null) {
			titleView.setText(setModel.getName());
		} else {
			titleView.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_bar_back) {
			finish();
		} else if (v.getId() == R.id.print_set_view) {
			Intent intent = new Intent(mContext, PrintSetActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.content_set_view) {
			Intent intent = new Intent(mContext, PrintContentActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.page_stock_manage_view) {
			Intent intent = new Intent(mContext, PrintContentActivity.class);
			intent.putExtra("pageId", 1);
			startActivity(intent);
		} else if (v.getId() == R.id.page_stock_add_view) {
			Intent intent = new Intent(mContext, PrintContentActivity.class);
			intent.putExtra("pageId", 2);
			startActivity(intent);
		} else if (v.getId() == R.id.page_order_view) {
			Intent intent = new Intent(mContext, PrintContentActivity.class);
			intent.putExtra("pageId", 3);
			startActivity(intent);
		} else if (v.getId() == R.id.page_settlement_view) {
			Intent intent = new Intent(mContext, PrintContentActivity.class);
			intent.putExtra("pageId", 4);
			startActivity(intent);
		}
	}
}
