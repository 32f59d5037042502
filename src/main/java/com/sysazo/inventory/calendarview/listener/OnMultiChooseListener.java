/*
 * Declares the callback for a date chosen in multi-select mode; it receives the view, the DateBean
 * and a boolean choose flag.
 */
package com.sysazo.inventory.calendarview.listener;

import android.view.View;

import com.sysazo.inventory.calendarview.bean.DateBean;

public interface OnMultiChooseListener {
    /*******
     * 日期多选事件监听
     */
    void onMultiChoose(View view, DateBean date, boolean isChoose);
}
