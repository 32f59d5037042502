/*
 * Declares a callback that receives a calendar cell view and its DateBean and returns an array of
 * TextViews for that cell.
 */
package com.sysazo.inventory.calendarview.listener;

import android.view.View;
import android.widget.TextView;

import com.sysazo.inventory.calendarview.bean.DateBean;

public interface CalendarViewAdapter {
    TextView[] convertView(View view, DateBean date);
}
