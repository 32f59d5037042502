/*
 * Declares the callback that receives the tapped view and its DateBean when a single date is
 * chosen.
 */
package com.sysazo.inventory.calendarview.listener;

import android.view.View;

import com.sysazo.inventory.calendarview.bean.DateBean;

public interface OnSingleChooseListener {

    /*********
     * 日期单选事件监听
     */
    void onSingleChoose(View view,DateBean date);

}
