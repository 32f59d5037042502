/*
 * Settings hub screen: each row either opens a sub-settings screen or flips a boolean preference
 * stored through SPUtils. initView must run first because initEvent and initData use the views it
 * finds. initData paints each switch icon from its stored value; onClick reads the same key again,
 * writes the opposite value and swaps the icon, so the stored value and the icon stay in step. The
 * three preferences are negativeStock, lastSalesPrice and expendIsOpen.
 */
package com.sysazo.inventory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.util.SPUtils;

public class SetActivity extends BaseActivity {

    private TextView titleView;
    /**
     * Icons mirroring the negativeStock, expendIsOpen and lastSalesPrice preferences; they only
     * show state and are not registered for clicks.
     */
    private ImageView switch_view, expendSwitch, last_price_switch_view;
    /**
     * The clickable row for the expendIsOpen toggle; its icon is expendSwitch.
     */
    private LinearLayout expendLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        initView();
        initEvent();
        initData();
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.title_bar_name);
        switch_view = (ImageView) findViewById(R.id.switch_view);
        last_price_switch_view = (ImageView) findViewById(R.id.last_price_switch_view);
        expendLayout = (LinearLayout) findViewById(R.id.expendLayout);
        expendSwitch = (ImageView) findViewById(R.id.expendSwitch);
    }

    @Override
    protected void initEvent() {
        // Only views registered here reach onClick, which tells them apart by view id.
        findViewById(R.id.title_bar_back).setOnClickListener(this);
        findViewById(R.id.print_set_view).setOnClickListener(this); //热敏打印机设置
        findViewById(R.id.content_set_view).setOnClickListener(this); //打印设置
        findViewById(R.id.page_stock_manage_view).setOnClickListener(this); //库存信息默认布局
        findViewById(R.id.page_stock_add_view).setOnClickListener(this); //快速入仓默认布局
        findViewById(R.id.page_order_view).setOnClickListener(this); //订单默认布局
        findViewById(R.id.page_settlement_view).setOnClickListener(this); //结算默认布局
        findViewById(R.id.page_receivable_type_view).setOnClickListener(this); //收款方式
        findViewById(R.id.page_stock_view).setOnClickListener(this); //负库存开关
        findViewById(R.id.last_price_view).setOnClickListener(this);
        expendLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        titleView.setText("设置");
        // negativeStock defaults to true and the other two keys to false; onClick repeats these
        // defaults, so a change must be made in both places, or an unset key would show one state
        // and toggle from another.
        boolean isOpen = (boolean) SPUtils.get(this, "negativeStock", true);
        if (isOpen) {
            switch_view.setImageResource(R.drawable.icon_flag_open);
        } else {
            switch_view.setImageResource(R.drawable.icon_flag_closed);
        }

        boolean lastSalesPrice = (boolean) SPUtils.get(this, "lastSalesPrice", false);
        if (lastSalesPrice) {
            last_price_switch_view.setImageResource(R.drawable.icon_flag_open);
        } else {
            last_price_switch_view.setImageResource(R.drawable.icon_flag_closed);
        }

        //记单开关
        boolean expendIsOpen = (boolean) SPUtils.get(this, "expendIsOpen", false);
        if (expendIsOpen) {
            expendSwitch.setImageResource(R.drawable.icon_flag_open);
        } else {
            expendSwitch.setImageResource(R.drawable.icon_flag_closed);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_back) {
            this.finish();
        } else if (v.getId() == R.id.print_set_view) {
            // Sub-screens are started without a request code, so nothing they return comes back
            // here.
            Intent intent = new Intent(mContext, PrintSetActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.content_set_view) {
            Intent intent = new Intent(mContext, PrintContentActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.page_stock_manage_view) {
            Intent intent = new Intent(mContext, SystemSetActivity.class);
            // Layout rows pass a pageId so that one target screen can serve several rows: 1, 3 and
            // 4 all open SystemSetActivity, while 2 opens StockSetActivity.
            intent.putExtra("pageId", 1);
            startActivity(intent);
        } else if (v.getId() == R.id.page_stock_add_view) {
            Intent intent = new Intent(mContext, StockSetActivity.class);
            intent.putExtra("pageId", 2);
            startActivity(intent);
        } else if (v.getId() == R.id.page_order_view) {
            Intent intent = new Intent(mContext, SystemSetActivity.class);
            intent.putExtra("pageId", 3);
            startActivity(intent);
        } else if (v.getId() == R.id.page_settlement_view) {
            Intent intent = new Intent(mContext, SystemSetActivity.class);
            intent.putExtra("pageId", 4);
            startActivity(intent);
        } else if (v.getId() == R.id.page_receivable_type_view) { //收款方式
            Intent intent = new Intent(mContext, ReceivableTypeActivity.class);
            // isSetting true puts ReceivableTypeActivity in edit mode, with cancel and submit
            // shown and blank slots padded up to eight; no receivableChooseId is passed.
            intent.putExtra("isSetting", true);
            intent.putExtra("title", "收款方式");
            startActivity(intent);
        } else if (v.getId() == R.id.page_stock_view) {
            // Toggle pattern: read the current value with the same default as initData, store the
            // opposite and set the matching icon. On a fresh install negativeStock reads true, so
            // the first tap stores false and shows the closed icon.
            boolean isOpen = (boolean) SPUtils.get(this, "negativeStock", true);
            if (isOpen) {
                SPUtils.put(this, "negativeStock", false);
                switch_view.setImageResource(R.drawable.icon_flag_closed);
            } else {
                SPUtils.put(this, "negativeStock", true);
                switch_view.setImageResource(R.drawable.icon_flag_open);
            }
        } else if (v.getId() == R.id.last_price_view) {
            // Same toggle for lastSalesPrice; unset, it reads false, so the first tap turns it on
            // and shows the open icon.
            boolean lastSalesPrice = (boolean) SPUtils.get(this, "lastSalesPrice", false);
            if (lastSalesPrice) {
                SPUtils.put(this, "lastSalesPrice", false);
                last_price_switch_view.setImageResource(R.drawable.icon_flag_closed);
            } else {
                SPUtils.put(this, "lastSalesPrice", true);
                last_price_switch_view.setImageResource(R.drawable.icon_flag_open);
            }
        } else if (v.getId() == R.id.expendLayout) {
            // The expendIsOpen toggle is driven by taps on the whole expendLayout row, not on the
            // icon.
            boolean isOpen = (boolean) SPUtils.get(this, "expendIsOpen", false);
            if (isOpen) {
                SPUtils.put(this, "expendIsOpen", false);
                expendSwitch.setImageResource(R.drawable.icon_flag_closed);
            } else {
                SPUtils.put(this, "expendIsOpen", true);
                expendSwitch.setImageResource(R.drawable.icon_flag_open);
            }
        }
    }
}
