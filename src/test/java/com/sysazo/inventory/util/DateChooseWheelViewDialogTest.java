/*
 * Each test shows the dialog on a bare Activity, walks its view tree into wheels and texts, sets
 * or drags the wheels, and presses the buttons by their text. Every string the callback receives
 * is appended to picked, so the assertions index it in call order. The wheels are used by tree
 * position: year, month, day, then hour and minute when time is shown.
 */
package com.sysazo.inventory.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysazo.inventory.view.DateChooseWheelViewDialog;
import com.sysazo.inventory.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The text the date picker hands to the screens that open it. */
@RunWith(RobolectricTestRunner.class)
public class DateChooseWheelViewDialogTest {

    private final List<String> picked = new ArrayList<>();
    private final List<WheelView> wheels = new ArrayList<>();
    private final List<TextView> texts = new ArrayList<>();

    private Dialog open(boolean dateOnly) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DateChooseWheelViewDialog chooser = new DateChooseWheelViewDialog(activity, new DateChooseWheelViewDialog.DateChooseInterface() {
            @Override
            public void getDateTime(String time, boolean longTimeChecked) {
                picked.add(time);
            }
        }, true);
        chooser.setTimePickerGone(dateOnly);
        chooser.setDateDialogTitle("选择日期");
        chooser.showDateChooseDialog();
        // Idling the main looper lets posted work finish before the views are collected.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both lists are cleared so their indexes refer only to the dialog just opened.
        wheels.clear();
        texts.clear();
        collect(dialog.getWindow().getDecorView());
        return dialog;
    }

    /**
     * A depth-first walk; this child order gives the wheel indexes that pick and the tests rely
     * on.
     */
    private void collect(View view) {
        if (view instanceof WheelView) {
            wheels.add((WheelView) view);
        } else if (view instanceof TextView) {
            texts.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void click(String text) {
        for (TextView view : texts) {
            // Every text view whose text is exactly this is clicked; contentEquals lets styled
            // text compare as well.
            if (text.contentEquals(view.getText())) {
                view.performClick();
            }
        }
    }

    /** Scrolls year, month and day (in that order) to the values. */
    private void pick(int year, int month, int day) {
        // The year wheel is moved by the difference from the current year, so its first year need
        // not be known: in 2025, picking 2024 moves it one item back. This requires the wheel to
        // be showing the current year when the dialog opens.
        wheels.get(0).setCurrentItem(wheels.get(0).getCurrentItem() + year - Calendar.getInstance().get(Calendar.YEAR));
        // Month and day items start at 0, so March is item 2.
        wheels.get(1).setCurrentItem(month - 1);
        wheels.get(2).setCurrentItem(day - 1);
    }

    /** Drags the wheel up by whole rows, slowly enough that it does not fling. */
    private static void drag(WheelView wheel, int rows) {
        // One row is a fifth of the wheel's height.
        float row = wheel.getHeight() / 5f;
        // The move and the lift come one and two seconds after the press, at the same point, so no
        // speed is left to fling.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 10, 300 - rows * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 10, 300 - rows * row, 0));
    }

    @Test
    public void itOpensAtNowAndHandsBackTheDateUnpaddedWithTheTimeWhenShown() {
        Date before = new Date();
        open(false);
        click("确定");
        open(true);
        click("确定");
        Date after = new Date();
        // Unpadded formats; both the time before and the time after are accepted in case the
        // minute changes between them.
        SimpleDateFormat withTime = new SimpleDateFormat("yyyy-M-d H:m"), dateOnly = new SimpleDateFormat("yyyy-M-d");
        assertEquals(true, Arrays.asList(withTime.format(before), withTime.format(after)).contains(picked.get(0)));
        assertEquals(true, Arrays.asList(dateOnly.format(before), dateOnly.format(after)).contains(picked.get(1)));

        Dialog dialog = open(false);
        pick(2024, 3, 5);
        // Hour item 9 and minute item 7 come back as 9:7, with no zero padding.
        wheels.get(3).setCurrentItem(9);
        wheels.get(4).setCurrentItem(7);
        click("确定");
        assertEquals("2024-3-5 9:7", picked.get(2));
        assertEquals(false, dialog.isShowing());
    }

    @Test
    public void theDayFollowsTheLengthOfTheChosenMonthAndCancelHandsNothingBack() {
        open(true);
        pick(2024, 1, 31);
        // January 31, 2024 dragged one row to February clamps the day to 29 in that leap year, and
        // 2023's March 31 set to February gives 28.
        drag(wheels.get(1), 1);
        click("确定");
        open(true);
        pick(2023, 3, 31);
        wheels.get(1).setCurrentItem(1);
        click("确定");
        assertEquals("[2024-2-29, 2023-2-28]", picked.toString());

        Dialog dialog = open(true);
        // Cancel closes the dialog and calls nothing back, so picked keeps its two dates.
        click("取消");
        assertEquals(2, picked.size());
        assertEquals(false, dialog.isShowing());
    }
}
