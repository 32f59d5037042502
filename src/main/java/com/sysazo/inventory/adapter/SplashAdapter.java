/*
 * Supplies a looping RollPagerView with full-size, center-cropped images built from the list of
 * drawable resource ids passed to setBeans.
 */
package com.sysazo.inventory.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import rollviewpager.RollPagerView;
import rollviewpager.adapter.LoopPagerAdapter;

public class SplashAdapter extends LoopPagerAdapter {
    private List<Integer> beans = null;
    private RollPagerView viewPager = null;
    private Context context;

    public SplashAdapter(RollPagerView viewPager) {
        super(viewPager);
        this.viewPager = viewPager;
    }

    public SplashAdapter(RollPagerView viewPager, Context context) {
        super(viewPager);
        this.viewPager = viewPager;
        this.context = context;
    }

    /**
     * Replacing the list calls notifyDataSetChanged, so the pager rebuilds its pages.
     */
    public void setBeans(List<Integer> beans) {
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override
    public View getView(ViewGroup container, int position) {
        // A new ImageView is built for every page; no page view is reused.
        ImageView view = new ImageView(container.getContext());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setImageResource(beans.get(position));
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // A null list reports position 0 instead of searching.
        return beans == null ? 0 : beans.indexOf(object);
    }

    @Override
    public int getRealCount() {
        // Until setBeans is called the real count is 0.
        return beans == null ? 0 : beans.size();
    }
}
