package com.sysazo.inventory.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.TestSupport;
import com.sysazo.inventory.activity.MainActivity;
import com.sysazo.inventory.activity.PhoneLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the account tests share: screen texts, drawing a gesture, and a phone sign-in on the stand-in. */
final class Account {

    private Account() {
    }

    /** The texts of the visible TextViews under a view, joined by "|". */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** The texts of the dialog shown last, or "" when none shows. */
    static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** Draws blocks (1..9, row by row) on a laid-out gesture lock with one finger. */
    static void draw(View lock, int... blocks) {
        float side = Math.min(lock.getWidth(), lock.getHeight()), cell = side / 3;
        float left = (lock.getWidth() - side) / 2, top = (lock.getHeight() - side) / 2;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < blocks.length; i++) {
            float x = left + ((blocks[i] - 1) % 3 + 0.5f) * cell, y = top + ((blocks[i] - 1) / 3 + 0.5f) * cell;
            lock.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        lock.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Signs in on the phone screen with the code the stand-in sent; returns the intent it starts. */
    static Intent phoneSignIn(final PhoneLoginActivity login, final String phone) throws Exception {
        final String old = TestSupport.smsCode(phone);
        ((EditText) login.findViewById(R.id.et_username)).setText(phone);
        login.findViewById(R.id.tv_get_code).performClick();
        assertTrue(TestSupport.waitFor(() -> TestSupport.smsCode(phone) != null && !TestSupport.smsCode(phone).equals(old)));
        ((EditText) login.findViewById(R.id.et_password)).setText(TestSupport.smsCode(phone));
        login.findViewById(R.id.tv_login).performClick();
        assertTrue(TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** A phone sign-in from a fresh phone screen, so the stand-in knows the account. */
    static void phoneSignIn(String phone) throws Exception {
        phoneSignIn(Robolectric.buildActivity(PhoneLoginActivity.class).setup().get(), phone);
    }
}
