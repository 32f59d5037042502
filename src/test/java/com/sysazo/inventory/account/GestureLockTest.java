/*
 * Checks the gesture lock across the profile toggle, the lock screen and the main screen under
 * Robolectric. The lock screen is built from the intent the profile starts for a result, and
 * patterns are drawn on its pad with Account.draw. Robolectric does not deliver activity results
 * by itself, so the lock's result code and intent are handed back to the profile through
 * receiveResult before the toggle is checked. The pattern and its on flag live in shared
 * preferences, which each test sets or reads directly.
 */
package com.sysazo.inventory.account;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.sysazo.inventory.R;
import com.sysazo.inventory.TestSupport;
import com.sysazo.inventory.activity.GestureLockActivity;
import com.sysazo.inventory.activity.MainActivity;
import com.sysazo.inventory.activity.PersonActivity;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static com.sysazo.inventory.TestSupport.text;
import static com.sysazo.inventory.account.Account.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Setting, passing and removing the gesture lock. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
        TestSupport.signIn("account");
        DbManage.init();
    }

    @Test
    public void aLockSetOnTheProfileIsAskedByTheMainScreenAtStartAndOnReturn() throws Exception {
        PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
        CompoundButton toggle = person.findViewById(R.id.ss_gesture);
        // Turning the toggle on asks for a new pattern through a lock screen started for a result.
        toggle.performClick();
        Intent ask = shadowOf(person).getNextStartedActivityForResult().intent;
        GestureLockActivity lock = Robolectric.buildActivity(GestureLockActivity.class, ask).setup().get();
        View pad = lock.findViewById(R.id.glv_gesture_lock);
        assertEquals("设置手势密码", text(lock, R.id.title_bar_name));
        // Setting needs two matching drawings: the first asks to draw again, a mismatch asks to
        // start over, then 1-5-9 twice succeeds.
        draw(pad, 1, 2, 3, 6);
        assertEquals("请再次绘制图案", text(lock, R.id.tv_hint));
        draw(pad, 1, 2, 3);
        assertEquals("两次图案绘制不一样，请重新绘制", text(lock, R.id.tv_hint));
        draw(pad, 1, 5, 9);
        draw(pad, 1, 5, 9);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // The pattern is stored as its cell numbers joined by commas.
        assertEquals("1,5,9", SPUtils.get(app, "手势密码", ""));
        final GestureLockActivity set = lock;
        // The lock finishes on its own after success; the toggle changes only once the result
        // reaches the profile.
        assertTrue(TestSupport.waitFor(set::isFinishing));
        shadowOf(person).receiveResult(ask, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        assertEquals(true, SPUtils.get(app, "手势密码是否开启", false));
        assertTrue(toggle.isChecked());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // With the lock on, a fresh main screen asks for it at once, with isAppOnForeground set.
        assertLockAsked(shadowOf(main.get()).getNextStartedActivity());
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        main.pause();
        // The process is reported as cached during stop and as foreground again before restart, so
        // the main screen sees the app leave and return and asks for the lock again.
        shadowOf(manager).setProcesses(Collections.singletonList(process(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED)));
        main.stop();
        shadowOf(manager).setProcesses(Collections.singletonList(process(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)));
        main.restart().resume();
        assertLockAsked(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void theLockScreenChecksThePatternAndCannotBeLeft() throws Exception {
        SPUtils.put(app, "手势密码", "1,2,3");
        // isAppOnForeground opens the unlock mode, where the title reads as unlocking and the back
        // button is hidden.
        Intent locked = new Intent(app, GestureLockActivity.class).putExtra("isAppOnForeground", true);
        final GestureLockActivity lock = Robolectric.buildActivity(GestureLockActivity.class, locked).setup().get();
        View pad = lock.findViewById(R.id.glv_gesture_lock);
        assertEquals("手势解锁", text(lock, R.id.title_bar_name));
        assertEquals(View.GONE, lock.findViewById(R.id.title_bar_back).getVisibility());
        // The back key is consumed and the screen stays, so the lock cannot be left.
        assertTrue(lock.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(lock.isFinishing());

        // Four wrong tries only change the hint; the fifth also toasts advice to sign in another
        // way.
        for (int i = 0; i < 4; i++) {
            draw(pad, 4, 5, 6);
        }
        assertEquals("图案不对，请重试", text(lock, R.id.tv_hint));
        assertNull(ShadowToast.getTextOfLatestToast());
        draw(pad, 4, 5, 6);
        assertEquals("错误次数过多，建议使用手机号或微信登录。", ShadowToast.getTextOfLatestToast());
        // The right pattern unlocks, and the screen finishes with no result intent.
        draw(pad, 1, 2, 3);
        assertEquals("解锁成功", text(lock, R.id.tv_hint));
        assertTrue(TestSupport.waitFor(lock::isFinishing));
        assertNull(shadowOf(lock).getResultIntent());
    }

    @Test
    public void removingTheLockNeedsThePattern() throws Exception {
        SPUtils.put(app, "手势密码是否开启", true);
        SPUtils.put(app, "手势密码", "2,5,8");
        PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
        CompoundButton toggle = person.findViewById(R.id.ss_gesture);
        assertTrue(toggle.isChecked());

        toggle.performClick();
        Intent ask = shadowOf(person).getNextStartedActivityForResult().intent;
        GestureLockActivity lock = Robolectric.buildActivity(GestureLockActivity.class, ask).setup().get();
        // Leaving through the title back button gives no confirmation, so the toggle stays on, the
        // flag stays true and no second lock is started.
        lock.findViewById(R.id.title_bar_back).performClick();
        shadowOf(person).receiveResult(ask, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        assertTrue(toggle.isChecked());
        assertNull(shadowOf(person).getNextStartedActivityForResult());
        assertEquals(true, SPUtils.get(app, "手势密码是否开启", false));

        toggle.performClick();
        ask = shadowOf(person).getNextStartedActivityForResult().intent;
        final GestureLockActivity again = Robolectric.buildActivity(GestureLockActivity.class, ask).setup().get();
        // Drawing the stored pattern confirms removal, turning both the flag and the toggle off.
        draw(again.findViewById(R.id.glv_gesture_lock), 2, 5, 8);
        assertTrue(TestSupport.waitFor(again::isFinishing));
        shadowOf(person).receiveResult(ask, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        assertEquals(false, SPUtils.get(app, "手势密码是否开启", true));
        assertFalse(toggle.isChecked());
    }

    private void assertLockAsked(Intent next) {
        assertEquals(GestureLockActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isAppOnForeground", false));
    }

    /**
     * Builds the running-process entry the ActivityManager shadow reports for this app's package
     * at the given importance.
     */
    private ActivityManager.RunningAppProcessInfo process(int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = app.getPackageName();
        info.importance = importance;
        return info;
    }
}
