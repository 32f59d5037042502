package com.sysazo.inventory.view;

import android.content.Context;
import android.view.View;

/**
 * Top page of the main screen (summary, wave, profit). Its content does not scroll, so it is
 * always at its bottom.
 */
public class McoyProductDetailInfoPage implements McoySnapPageLayout.McoySnapPage {

    private View rootView;

    public McoyProductDetailInfoPage(Context context, View rootView) {
        this.rootView = rootView;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public boolean isAtTop() {
        return true;
    }

    @Override
    public boolean isAtBottom() {
        return true;
    }
}
