/*
 * Shows five bundled guide images in a pager, reached from the splash after a first run or a
 * version change, and leaves for the describe or main screen from the next button. The page
 * listener shows that button only on the last page; the button reads the login flag at click time
 * and finishes this screen.
 */
package com.sysazo.inventory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sysazo.inventory.BaseFragmentActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.adapter.SplashAdapter;
import com.sysazo.inventory.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

import rollviewpager.RollPagerView;

public class SplashActivity2 extends BaseFragmentActivity {

    private RollPagerView mViewPager;
    private SplashAdapter bannerAdapter;
    private boolean isLogin;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash2);
        mViewPager = (RollPagerView) findViewById(R.id.banner_viewPage);
        mViewPager.pause();
		 
        bannerAdapter = new SplashAdapter(mViewPager, SplashActivity2.this);
        mViewPager.setAdapter(bannerAdapter);
		
        
		// Visible before the listener is attached; the first onChanged call then hides it on any
		// page but the last.
		findViewById(R.id.next_view).setVisibility(View.VISIBLE);

        mViewPager.setOnPageChangedListener(new  RollPagerView.OnPageChangedListener() {

			@Override
			public void onChanged(int postion) {
				// With the five images added below, only position 4 shows the button.
				if(postion ==bannerAdapter.getRealCount() -1 )
					findViewById(R.id.next_view).setVisibility(View.VISIBLE);
				else
					findViewById(R.id.next_view).setVisibility(View.GONE);
			}
		});
        // The order of these adds is the page order.
        List<Integer> imgs = new ArrayList<Integer>();
		imgs.add(R.drawable.guide_1);
		imgs.add(R.drawable.guide_2);
		imgs.add(R.drawable.guide_3);
		imgs.add(R.drawable.guide_4);
		imgs.add(R.drawable.guide_5);
        bannerAdapter.setBeans(imgs);
        mViewPager.onPageSelected(0);
        findViewById(R.id.next_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same routing as the non-first branch of SplashActivity.skip; finishing drops the
				// guide from the back stack.
				isLogin = (boolean) SPUtils.get(SplashActivity2.this, "是否登录", false);

				if (!isLogin) {
					startActivity(new Intent(mContext, DescribeActivity.class));
				} else {
					startActivity(new Intent(mContext, MainActivity.class));
				}
				finish();
			}
		});
    }

	/**
	 * Base-class hooks are left empty because all setup is done in onCreate.
	 */
	@Override
	protected void initView() {}

	@Override
	protected void initEvent() {
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {

	}
}
