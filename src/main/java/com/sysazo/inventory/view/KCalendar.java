/*
 * Draws one month as a 7-row grid, a weekday header then six weeks starting on Sunday, and turns
 * touches into month changes and date picks through a GestureDetector. The shown year and month
 * drive dateAt, which maps each cell to a date, possibly in a neighbouring month; onDraw and onTap
 * both use it, so drawing and hit testing agree. The chosen range is kept as two zero-padded date
 * strings compared as text.
 */
package com.sysazo.inventory.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Locale;

/**
 * Month calendar: a row of weekdays over six weeks. A fling changes the month (left or up: next,
 * right or down: previous). With setChoice(true) the first tap picks the start of a range and the
 * second its end; every tap after a finished range starts a new one. Dates are "yyyy-MM-dd".
 */
public class KCalendar extends View {

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private int year, month; // month is 0-based, as in Calendar
    private boolean choice = false;
    private String startDate = "", endDate = "";
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GestureDetector gestureDetector;
    private OnCalendarClickListener onCalendarClickListener;
    private OnCalendarDateChangedListener onCalendarDateChangedListener;

    public KCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        month = now.get(Calendar.MONTH);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(15 * context.getResources().getDisplayMetrics().scaledDensity);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event makes onTouchEvent claim the gesture, so the
                // detector gets the moves and the up it needs to see flings and taps.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The faster axis decides: vx -1500 and vy 300 picks -1500, which is negative, so
                // the next month shows.
                float v = Math.abs(velocityX) > Math.abs(velocityY) ? velocityX : velocityY;
                changeMonth(v < 0 ? 1 : -1);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }
        });
    }

    /** true: taps choose a range (start, then end). */
    public void setChoice(boolean choice) {
        this.choice = choice;
    }

    /** Clears the chosen dates. */
    public void clearAll() {
        startDate = "";
        endDate = "";
        invalidate();
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        this.onCalendarClickListener = listener;
    }

    public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
        this.onCalendarDateChangedListener = listener;
    }

    private void changeMonth(int step) {
        month += step;
        // Steps are only plus or minus one, so one wrap suffices: December plus one becomes
        // January of the next year.
        if (month < 0) {
            month = 11;
            year--;
        } else if (month > 11) {
            month = 0;
            year++;
        }
        invalidate();
        if (onCalendarDateChangedListener != null) {
            onCalendarDateChangedListener.onCalendarDateChanged(year, month + 1);
        }
    }

    /** The date of a cell of the six week rows (row 0..5, col 0..6), maybe of another month. */
    private Calendar dateAt(int row, int col) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        // Steps back from the 1st by its weekday offset to the Sunday that opens row 0; June 2024
        // starts on a Saturday, offset 6, so cell (0,0) is 26 May and (0,6) is 1 June. add()
        // carries into other months.
        c.add(Calendar.DAY_OF_MONTH, row * 7 + col - (c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        return c;
    }

    private static String format(Calendar c) {
        // Zero padding makes string order equal date order, which the range checks rely on;
        // Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH));
    }

    private void onTap(float x, float y) {
        int col = (int) (x / (getWidth() / 7f));
        // Row 0 of the 7 rows is the weekday header, so subtracting one turns taps there into -1,
        // which is ignored.
        int row = (int) (y / (getHeight() / 7f)) - 1;
        if (row < 0 || row > 5 || col > 6) {
            return;
        }
        Calendar c = dateAt(row, col);
        // Cells of the previous or next month only report onCalendarNorClick and never change the
        // range.
        if (c.get(Calendar.MONTH) != month) {
            if (onCalendarClickListener != null) {
                onCalendarClickListener.onCalendarNorClick();
            }
            return;
        }
        String date = format(c);
        // Fires for every in-month tap, whether or not range choice is on.
        if (onCalendarClickListener != null) {
            onCalendarClickListener.onCalendarClick(row, col, date);
        }
        if (choice) {
            // A new start when nothing is chosen or a range is done; an earlier date becomes the
            // start with the old start as end, e.g. start 2024-06-10 then 2024-06-03 gives
            // 06-03..06-10; tapping the start again gives a one-day range.
            if (startDate.length() == 0 || endDate.length() > 0) {
                startDate = date;
                endDate = "";
            } else if (date.compareTo(startDate) < 0) {
                endDate = startDate;
                startDate = date;
            } else {
                endDate = date;
            }
            invalidate();
            if (onCalendarClickListener != null) {
                onCalendarClickListener.onCalendarDatesClick(startDate, endDate);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / 7f, cellH = getHeight() / 7f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so this baseline centres the text vertically in a cell.
        float baseline = cellH / 2 - (fm.ascent + fm.descent) / 2;
        paint.setColor(0xff666666);
        for (int col = 0; col < 7; col++) {
            canvas.drawText(WEEK[col], (col + 0.5f) * cellW, baseline, paint);
        }
        // With only a start chosen, the range is that single day.
        String end = endDate.length() > 0 ? endDate : startDate;
        for (int row = 0; row < 6; row++) {
            for (int col = 0; col < 7; col++) {
                Calendar c = dateAt(row, col);
                String date = format(c);
                float top = (row + 1) * cellH;
                // Neighbouring-month cells inside the range are highlighted too, since the test
                // looks at the date text only.
                boolean chosen = startDate.length() > 0 && date.compareTo(startDate) >= 0 && date.compareTo(end) <= 0;
                if (chosen) {
                    paint.setColor(0xff0dab7b);
                    canvas.drawRect(col * cellW, top, (col + 1) * cellW, top + cellH, paint);
                }
                paint.setColor(chosen ? 0xffffffff : c.get(Calendar.MONTH) == month ? 0xff333333 : 0xffcccccc);
                canvas.drawText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)), (col + 0.5f) * cellW, top + baseline, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height is requested equal to the width, so the cells come out square when the parent
        // allows.
        setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
    }

    public interface OnCalendarClickListener {
        /** A tap on a day of another month, which cannot be chosen. */
        void onCalendarNorClick();

        /** A tap on a day of the month shown. */
        void onCalendarClick(int row, int col, String dateFormat);

        /** The range so far: (start, "") after the first tap, (start, end) after the second. */
        void onCalendarDatesClick(String startDate, String endDate);
    }

    public interface OnCalendarDateChangedListener {
        /** month is 1-based. */
        void onCalendarDateChanged(int year, int month);
    }
}
