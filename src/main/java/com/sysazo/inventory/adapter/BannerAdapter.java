/*
 * Supplies the pages of a looping banner. Each page is a new center-cropped ImageView that loads
 * its URL string through xUtils, or shows the vip_code drawable when the entry is null or empty.
 * The list starts with one empty entry, so a single placeholder page appears until setBeans is
 * called.
 */
package com.sysazo.inventory.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sysazo.inventory.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

import rollviewpager.RollPagerView;
import rollviewpager.adapter.LoopPagerAdapter;

public class BannerAdapter extends LoopPagerAdapter {

    private List<String> beans = null;

    public BannerAdapter(RollPagerView viewPager) {
        super(viewPager);
        beans = new ArrayList<>();
        beans.add(new String());
    }

    public void setBeans(List<String> beans) {
        // The given list is used as it is; passing null makes getRealCount return 0.
        this.beans = beans;
        notifyDataSetChanged();
    }

    @Override
    public View getView(ViewGroup container, int position) {
        ImageView view = new ImageView(container.getContext());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (beans.get(position) != null && !beans.get(position).isEmpty()) {
            x.image().bind(view, beans.get(position));
        } else {
            view.setImageResource(R.drawable.vip_code);
        }
        return view;
    }

    @Override
    public int getRealCount() {
        return beans == null ? 0 : beans.size();
    }
}
