package com.sysazo.inventory.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 gesture lock with the blocks numbered 1..9 row by row. Each newly touched block is reported
 * through onBlockSelected; when the finger lifts after at least one block, onGestureEvent tells
 * whether the blocks drawn, joined as "1,2,3", equal the answer. Unmatched attempts are counted,
 * and onUnmatchedExceedBoundary fires when they reach the limit (5 unless set).
 */
public class GestureLockViewGroup extends ViewGroup {

    private static final int COUNT = 3;

    private List<Integer> selected = new ArrayList<Integer>();
    private String answer = "";
    private int tryTimes = 5;
    /** The last drawing did not match; it stays red until the next touch or reset. */
    private boolean unmatched = false;
    private float touchX, touchY;
    private boolean touching = false;
    private float cellSize, radius, left, top;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnGestureLockViewListener listener;

    public GestureLockViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setOnGestureLockViewListener(OnGestureLockViewListener listener) {
        this.listener = listener;
    }

    /**
     * @param answer block ids separated by commas, e.g. "1,2,3"
     */
    public void setAnswer(String answer) {
        this.answer = answer;
    }

    /** Sets how many unmatched attempts are allowed, and starts counting again. */
    public void setUnMatchExceedBoundary(int boundary) {
        this.tryTimes = boundary;
    }

    /** Clears the blocks drawn. */
    public void reset() {
        selected.clear();
        unmatched = false;
        touching = false;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float side = Math.min(w, h);
        cellSize = side / COUNT;
        radius = cellSize * 0.3f;
        left = (w - side) / 2;
        top = (h - side) / 2;
    }

    private float centerX(int id) {
        return left + ((id - 1) % COUNT + 0.5f) * cellSize;
    }

    private float centerY(int id) {
        return top + ((id - 1) / COUNT + 0.5f) * cellSize;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                touching = true;
                selectAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                selectAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (!selected.isEmpty()) {
                    finishGesture();
                }
                break;
        }
        invalidate();
        return true;
    }

    private void selectAt(float x, float y) {
        for (int id = 1; id <= COUNT * COUNT; id++) {
            float dx = x - centerX(id), dy = y - centerY(id);
            if (dx * dx + dy * dy <= radius * radius && !selected.contains(id)) {
                selected.add(id);
                if (listener != null) {
                    listener.onBlockSelected(id);
                }
            }
        }
    }

    private void finishGesture() {
        StringBuilder sb = new StringBuilder();
        for (int id : selected) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(id);
        }
        boolean matched = sb.toString().equals(answer);
        if (!matched) {
            unmatched = true;
            tryTimes--;
        }
        if (listener != null) {
            listener.onGestureEvent(matched);
            if (!matched && tryTimes <= 0) {
                listener.onUnmatchedExceedBoundary();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = unmatched ? 0xffe84e40 : 0xff0dab7b;
        paint.setStrokeWidth(radius / 8);
        for (int id = 1; id <= COUNT * COUNT; id++) {
            boolean on = selected.contains(id);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(on ? color : 0xffbbbbbb);
            canvas.drawCircle(centerX(id), centerY(id), radius, paint);
            if (on) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX(id), centerY(id), radius / 3, paint);
            }
        }
        paint.setColor(color);
        for (int i = 1; i < selected.size(); i++) {
            int a = selected.get(i - 1), b = selected.get(i);
            canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), paint);
        }
        if (touching && !selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
        }
    }

    public interface OnGestureLockViewListener {
        /** A block the finger had not touched yet in this drawing. */
        void onBlockSelected(int cId);

        /** The finger lifted; matched tells whether the drawing equals the answer. */
        void onGestureEvent(boolean matched);

        /** The unmatched attempts reached the limit. */
        void onUnmatchedExceedBoundary();
    }
}
