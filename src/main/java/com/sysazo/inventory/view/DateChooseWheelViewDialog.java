/*
 * Builds a dialog of five number wheels in code, preset to the current date and time, and passes
 * the picked values back as text through DateChooseInterface when confirm is tapped. Year and
 * month share a listener that rebuilds the day wheel's range through updateDays. Each wheel's item
 * index maps to its value by an offset (year minus 1970, month and day minus one, hour and minute
 * as is), and onClick turns the indices back into numbers. Whether the time wheels are visible at
 * confirm time chooses the format.
 */
package com.sysazo.inventory.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysazo.inventory.widget.OnWheelChangedListener;
import com.sysazo.inventory.widget.WheelAdapter;
import com.sysazo.inventory.widget.WheelView;

import java.util.Calendar;

/**
 * Wheel dialog for picking a date, or a date and time. It opens at the current date and time.
 * On confirm it hands back "yyyy-M-d", or "yyyy-M-d H:m" when the time wheels are shown, without
 * zero padding.
 */
public class DateChooseWheelViewDialog implements View.OnClickListener {

    private static final int MIN_YEAR = 1970;
    private static final int MAX_YEAR = 2100;

    private Context context;
    private Dialog dialog;
    private TextView titleView, cancelView, confirmView;
    private WheelView yearWheel, monthWheel, dayWheel, hourWheel, minuteWheel;
    private DateChooseInterface dateChooseInterface;

    /**
     * No caller reads a long-term choice and the dialog offers none, so longTime has no effect
     * and longTimeChecked is always false.
     */
    public DateChooseWheelViewDialog(Context context, DateChooseInterface dateChooseInterface, boolean longTime) {
        this.context = context;
        this.dateChooseInterface = dateChooseInterface;
        Calendar now = Calendar.getInstance();
        // Wheels are placed by item index, not value: 2024 is index 54, Calendar.MONTH is already
        // 0-based so it maps straight onto the 1..12 list, and the day needs minus one.
        yearWheel = newWheel(MIN_YEAR, MAX_YEAR, "年", now.get(Calendar.YEAR) - MIN_YEAR);
        monthWheel = newWheel(1, 12, "月", now.get(Calendar.MONTH));
        dayWheel = newWheel(1, 31, "日", now.get(Calendar.DAY_OF_MONTH) - 1);
        hourWheel = newWheel(0, 23, "时", now.get(Calendar.HOUR_OF_DAY));
        minuteWheel = newWheel(0, 59, "分", now.get(Calendar.MINUTE));
        // Run once before the listeners exist so the day wheel starts with the current month's
        // length rather than 31.
        updateDays();
        OnWheelChangedListener dayUpdater = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays();
            }
        };
        // Only year and month changes can alter the month length, so the day, hour and minute
        // wheels get no listener.
        yearWheel.addChangingListener(dayUpdater);
        monthWheel.addChangingListener(dayUpdater);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        titleView = newText(0xff333333);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        LinearLayout wheels = new LinearLayout(context);
        // Equal weights split the width among the wheels; a wheel set GONE takes no space, so the
        // date wheels widen.
        for (WheelView wheel : new WheelView[]{yearWheel, monthWheel, dayWheel, hourWheel, minuteWheel}) {
            wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheels);
        LinearLayout buttons = new LinearLayout(context);
        cancelView = newText(0xff666666);
        cancelView.setText("取消");
        confirmView = newText(0xff0dab7b);
        confirmView.setText("确定");
        buttons.addView(cancelView, new LinearLayout.LayoutParams(0, dp(48), 1));
        buttons.addView(confirmView, new LinearLayout.LayoutParams(0, dp(48), 1));
        root.addView(buttons);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // The transparent window background leaves only the white root visible; the width is 90%
        // of the screen, e.g. 1080 px gives 972.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.9),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private WheelView newWheel(int min, int max, String label, int current) {
        WheelView wheel = new WheelView(context);
        // Each wheel gets its own adapter; updateDays later replaces the day wheel's adapter.
        wheel.setAdapter(new NumberAdapter(min, max, label));
        wheel.setCurrentItem(current);
        return wheel;
    }

    private TextView newText(int color) {
        TextView text = new TextView(context);
        text.setTextColor(color);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setGravity(Gravity.CENTER);
        return text;
    }

    private int dp(int value) {
        // Converts dp to pixels, rounding to nearest: 48 dp at density 1.5 gives 72.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Gives the day wheel as many days as the chosen month has; a day past the end becomes the last. */
    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        // clear() drops the time fields so only year, month and day 1 count; getActualMaximum then
        // gives that month's length, e.g. 29 for February 2024 and 28 for February 2023.
        c.set(MIN_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
        dayWheel.setAdapter(new NumberAdapter(1, c.getActualMaximum(Calendar.DAY_OF_MONTH), "日"));
    }

    /** true shows the date wheels only, false adds the hour and minute wheels. */
    public void setTimePickerGone(boolean gone) {
        hourWheel.setVisibility(gone ? View.GONE : View.VISIBLE);
        minuteWheel.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    public void setDateDialogTitle(String title) {
        titleView.setText(title);
    }

    public void showDateChooseDialog() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Either button closes the dialog; only confirm reaches the interface, and cancel hands
        // back nothing.
        dialog.dismiss();
        if (v == confirmView) {
            // Indices become values without padding: year index 54, month index 0 and day index 4
            // give "2024-1-5", and hour 9 with minute 5 appends " 9:5".
            String time = (MIN_YEAR + yearWheel.getCurrentItem()) + "-" + (monthWheel.getCurrentItem() + 1)
                    + "-" + (dayWheel.getCurrentItem() + 1);
            if (hourWheel.getVisibility() == View.VISIBLE) {
                time += " " + hourWheel.getCurrentItem() + ":" + minuteWheel.getCurrentItem();
            }
            dateChooseInterface.getDateTime(time, false);
        }
    }

    public interface DateChooseInterface {
        /**
         * @param time "yyyy-M-d", or "yyyy-M-d H:m" when the time wheels are shown
         */
        void getDateTime(String time, boolean longTimeChecked);
    }

    /** The numbers min..max, each followed by the label. */
    private static class NumberAdapter implements WheelAdapter {
        private int min, max;
        private String label;

        NumberAdapter(int min, int max, String label) {
            this.min = min;
            this.max = max;
            this.label = label;
        }

        @Override
        public int getItemsCount() {
            // 1970..2100 gives 131 items, and 1..31 gives 31.
            return max - min + 1;
        }

        @Override
        public int getMaximumLength() {
            // Widest item in characters, e.g. "2100" plus "年" is 5.
            return String.valueOf(max).length() + label.length();
        }

        @Override
        public String getItem(int index) {
            return (min + index) + label;
        }
    }
}
