package com.sysazo.inventory.view;

import android.content.Context;
import android.view.View;

import com.sysazo.inventory.bean.McoyModel;

/**
 * Bottom page of the main screen (the chart lists). It is at its top while the list shown has its
 * first row visible, which the lists' scroll listeners keep in McoyModel.isTob.
 */
public class McoyProductContentPage implements McoySnapPageLayout.McoySnapPage {

    private View rootView;

    public McoyProductContentPage(Context context, View rootView) {
        this.rootView = rootView;
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public boolean isAtTop() {
        return McoyModel.isTob;
    }

    @Override
    public boolean isAtBottom() {
        return true;
    }
}
