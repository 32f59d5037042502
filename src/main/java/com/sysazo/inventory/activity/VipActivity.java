/*
 * Shows the VIP upgrade screen: a banner, a price list and a privileges list, filled from JSON
 * cached through SPUtils under "productInfo" and "vipPrivilege". Tapping a price row calls
 * WxPayRequest.startPayFor. The activity registers itself as WxPayRequest's static
 * onHttpStateListener, so the server's order response comes back to onSucess, which builds a
 * WeChat PayReq and sends it through BaseApplication.api, or to onFailed, which shows the message.
 * onCreate must run initView before initData, because initData writes into the views and adapters
 * that initView creates.
 */
package com.sysazo.inventory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.BaseApplication;
import com.sysazo.inventory.R;
import com.sysazo.inventory.adapter.BannerAdapter;
import com.sysazo.inventory.adapter.PriceListAdapter;
import com.sysazo.inventory.adapter.VipItemAdapter;
import com.sysazo.inventory.bean.SpreadInfoBean;
import com.sysazo.inventory.request.WxPayRequest;
import com.sysazo.inventory.util.Logger;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.view.NoScrollListview;
import com.tencent.mm.sdk.modelpay.PayReq;

import org.json.JSONObject;

import rollviewpager.RollPagerView;

public class VipActivity extends BaseActivity implements WxPayRequest.OnHttpStateListener {
    private TextView title_bar_name;
    private ImageView title_bar_back;
    private TextView titleView;
    private RollPagerView mViewPager;
    private BannerAdapter bannerAdapter;

    private NoScrollListview listView;
    private PriceListAdapter adapter;

    private TextView vipTitleView;
    private NoScrollListview vipListView;
    private VipItemAdapter vipItemAdapter;

    private Intent intent;

    /**
     * Stays null when no product JSON is cached; initData then leaves the title, banner and prices
     * as they are.
     */
    private SpreadInfoBean.ProductInfo productInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        initView();
        initData();
        initEvent();
    }


    @Override
    protected void initView() {
        title_bar_name = (TextView) findViewById(R.id.title_bar_name);
        title_bar_back = (ImageView) findViewById(R.id.title_bar_back);
        titleView = (TextView) findViewById(R.id.title_view);
        mViewPager = (RollPagerView) findViewById(R.id.banner_viewPage);
        bannerAdapter = new BannerAdapter(mViewPager);
        mViewPager.setAdapter(bannerAdapter);

        listView = (NoScrollListview) findViewById(R.id.listView);
        adapter = new PriceListAdapter(this);
        listView.setAdapter(adapter);
        adapter.setPayForRequestClickListener(new PriceListAdapter.PayForRequestClickListener() {
            @Override
            public void PayFor(int saleId, String memType, String type, String money, String times) {
                // Starts the server-side order; its result arrives later through onSucess or
                // onFailed below.
                WxPayRequest.startPayFor(mContext, money, dialogUtil, memType, times);
            }
        });
        // The listener is a static field, so the screen that assigned it last receives the
        // callbacks; assigning it here ties the pending payment to this activity.
        WxPayRequest.onHttpStateListener = this;

        vipTitleView = (TextView) findViewById(R.id.vip_title_view);
        vipListView = (NoScrollListview) findViewById(R.id.vip_listView);
        // Starts with a null list; initData supplies the privilege items once they are read from
        // preferences.
        vipItemAdapter = new VipItemAdapter(null, this);
        vipListView.setAdapter(vipItemAdapter);
    }

    @Override
    protected void initEvent() {
        title_bar_back.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        title_bar_name.setText("升级贵宾");
        // Prefixing "" turns whatever SPUtils returns into a String; when the key is absent the
        // supplied default comes back and parsing is skipped.
        String productJson = "" + SPUtils.get(this, "productInfo", "");
        if (!productJson.trim().isEmpty()) {
            productInfo = gson.fromJson(productJson, SpreadInfoBean.ProductInfo.class);
        }
        if (productInfo != null) {
            titleView.setText(productInfo.title);
            bannerAdapter.setBeans(productInfo.head);
            adapter.setItems(productInfo.price);
        }
        String vipPrivilegeJson = "" + SPUtils.get(this, "vipPrivilege", "");
        if (!vipPrivilegeJson.trim().isEmpty()) {
            // Parsed only when something is stored; its title and list then replace what the view
            // and adapter were given in initView.
            SpreadInfoBean.VipPrivilege vipPrivilege = gson.fromJson(vipPrivilegeJson, SpreadInfoBean.VipPrivilege.class);
            vipTitleView.setText(vipPrivilege.title);
            vipItemAdapter.setOnRefresh(vipPrivilege.vipPrivilegeList);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                finish();
                break;
        }
    }

    @Override
    public void onSucess(JSONObject jobj) {
        try {
            // Each value is copied from the server's prepay response; a missing key makes
            // getString throw a JSONException, which lands in the catch and shows the failure
            // toast instead of paying.
            PayReq req = new PayReq();
            req.appId = "YOUR_WECHAT_APP_ID";
            req.partnerId = jobj.getString("partnerid");
            req.prepayId = jobj.getString("prepayid");
            req.nonceStr = jobj.getString("noncestr");
            req.timeStamp = jobj.getString("timestamp");
            // Fixed package value that the WeChat SDK expects for app payments.
            req.packageValue = "Sign=WXPay";
            req.sign = jobj.getString("sign");
            req.extData = "app data";
            Logger.myLog().e("start-payFor:" + gson.toJson(req));
            // Hands the request to the shared API object on BaseApplication; the activity finishes
            // right after, so the payment outcome is not handled by this screen.
            BaseApplication.api.sendReq(req);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onFailed(String msg) {
        // The message is shown exactly as WxPayRequest passes it.
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}
