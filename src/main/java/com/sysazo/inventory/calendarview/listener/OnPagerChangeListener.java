/*
 * Declares the callback fired when the calendar pages, which receives the date as an int array.
 */
package com.sysazo.inventory.calendarview.listener;

public interface OnPagerChangeListener {
    /*******
     * 日历滑动事件监听
     */
    void onPagerChanged(int[] date);
}
