/*
 * Shows a clear icon at the right edge while the field is focused and holds text, and empties the
 * field when a finger lifts over it; the focus and text callbacks both recompute visibility, and
 * the touch handler reads it back from the right compound drawable.
 */
package com.sysazo.inventory.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText with a clear icon on the right, shown while it is focused and not empty. Tapping the
 * icon calls setText(""), which also notifies the text watchers.
 */
public class ClearEditText extends EditText {

    private Drawable mClearDrawable;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mClearDrawable = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The icon is a square 1.2 times the text size, e.g. 40 px text gives 48 px;
        // setCompoundDrawables draws it with these bounds as set.
        int size = (int) (getTextSize() * 1.2f);
        mClearDrawable.setBounds(0, 0, size, size);
        setClearIconVisible(false);
    }

    private void setClearIconVisible(boolean visible) {
        // The field is assigned only after super(...) returns, so a callback run from inside the
        // superclass constructor finds it null and changes nothing.
        if (mClearDrawable == null) {
            return;
        }
        Drawable[] d = getCompoundDrawables();
        setCompoundDrawables(d[0], d[1], visible ? mClearDrawable : null, d[3]);
    }

    private boolean isClearIconVisible() {
        return getCompoundDrawables()[2] != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit zone is the right compound padding minus the plain padding, i.e. the icon and
        // its gap; the event still goes to super so normal editing goes on.
        if (event.getAction() == MotionEvent.ACTION_UP && isClearIconVisible()
                && event.getX() > getWidth() - getTotalPaddingRight()
                && event.getX() < getWidth() - getPaddingRight()) {
            setText("");
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setClearIconVisible(focused && length() > 0);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        setClearIconVisible(isFocused() && text.length() > 0);
    }
}
