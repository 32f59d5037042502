/*
 * Drives the sign-in and sign-out screens under Robolectric and checks what they leave in the
 * preferences read through SPUtils. One test taps the ll_login_weixin row on DescribeActivity,
 * fills the non-cancelable invite dialog and waits for MainActivity to be started. Another walks
 * PhoneLoginActivity through its empty-field toasts before calling Account.phoneSignIn. The third
 * signs out from PersonActivity and then from GestureLockActivity. All tests read the preferences
 * of the one Robolectric Application held in app, and assertSignedOut holds the checks the two
 * sign-out paths share.
 */
package com.sysazo.inventory.account;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.TestSupport;
import com.sysazo.inventory.activity.DescribeActivity;
import com.sysazo.inventory.activity.GestureLockActivity;
import com.sysazo.inventory.activity.MainActivity;
import com.sysazo.inventory.activity.PersonActivity;
import com.sysazo.inventory.activity.PhoneLoginActivity;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in with WeChat and with phone and SMS code, and log-out. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Used both for the sign-in and as the suffix of the key looked up in users.properties, so the
     * two stay in step.
     */
    private static final String PHONE = "13577770001";
    /**
     * The same Application whose preferences the screens write, so SPUtils.get here reads back
     * what they stored.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.grantAll();
    }

    @Test
    public void weChatSignInTakesAnInviteCodeThenOpensTheMainScreen() throws Exception {
        final DescribeActivity describe = Robolectric.buildActivity(DescribeActivity.class).setup().get();
        describe.findViewById(R.id.ll_login_weixin).performClick();
        // The dialog opened by the click is read back as the latest dialog, and the test requires
        // it to refuse cancelation.
        Dialog invite = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(invite).isCancelable());
        ((TextView) invite.findViewById(R.id.inviteCodeView)).setText(" A1 ");
        // The code was typed with spaces around it, and the flow is still expected to go on to
        // MainActivity.
        invite.findViewById(R.id.next_view).performClick();

        // The start is awaited through TestSupport.waitFor rather than checked at once; peek
        // leaves the Intent queued so getNextStartedActivity on the next line can still take it.
        assertTrue(TestSupport.waitFor(() -> shadowOf(describe).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), shadowOf(describe).getNextStartedActivity().getComponent().getClassName());
        assertTrue(describe.isFinishing());
        assertEquals(true, SPUtils.get(app, "是否登录", false));
        assertEquals("微信用户", SPUtils.get(app, "用户昵称", ""));
        assertTrue(SPUtils.get(app, "微信登录id", "").toString().startsWith("standin_"));
        assertFalse(SPUtils.get(app, "用户id", "").toString().isEmpty());
        assertFalse(SPUtils.get(app, "token", "").toString().isEmpty());
        // The -1 default differs from the expected 0, so a missing 是否是贵宾 entry fails the check
        // instead of passing.
        assertEquals(0, SPUtils.get(app, "是否是贵宾", -1));
    }

    @Test
    public void phoneSignInChecksItsFieldsThenStoresTheLogin() throws Exception {
        DescribeActivity describe = Robolectric.buildActivity(DescribeActivity.class).setup().get();
        describe.findViewById(R.id.ll_login_phone).performClick();
        Intent open = shadowOf(describe).getNextStartedActivity();
        PhoneLoginActivity login = Robolectric.buildActivity(PhoneLoginActivity.class, open).setup().get();
        TextView getCode = login.findViewById(R.id.tv_get_code);

        // With the phone field empty, asking for a code only shows a toast, and tv_get_code stays
        // enabled.
        getCode.performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(getCode.isEnabled());
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) login.findViewById(R.id.et_username)).setText(PHONE);
        login.findViewById(R.id.tv_login).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

        // Signs in directly with the number, past the code field whose checks ran above;
        // afterwards the code button is disabled.
        Account.phoneSignIn(login, PHONE);
        assertFalse(getCode.isEnabled());
        // Advancing the main looper by one second lets the countdown on tv_get_code tick, so its
        // text parses as a number below 60.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(Integer.parseInt(getCode.getText().toString()) < 60);
        assertTrue(login.isFinishing());
        Properties users = new Properties();
        // The user id to expect is read from users.properties in the directory named by a system
        // property, under the key phone.<number>.
        try (FileInputStream in = new FileInputStream(System.getProperty("standin.dir") + "/users.properties")) {
            users.load(in);
        }
        assertEquals(users.getProperty("phone." + PHONE), SPUtils.get(app, "用户id", ""));
        assertEquals(true, SPUtils.get(app, "是否登录", false));
        assertEquals(PHONE, SPUtils.get(app, "用户昵称", ""));
        // A phone sign-in stores a 32-character token and a date of the form 2024-01-31 under
        // 到期日期.
        assertEquals(32, SPUtils.get(app, "token", "").toString().length());
        assertTrue(SPUtils.get(app, "到期日期", "").toString().matches("\\d{4}-\\d\\d-\\d\\d"));
        assertEquals(0, SPUtils.get(app, "是否到期", -1));
        assertEquals(0, SPUtils.get(app, "是否是贵宾", -1));
    }

    @Test
    public void logOutFromTheProfileAndFromTheLockScreen() throws Exception {
        TestSupport.signIn("account");
        SPUtils.put(app, "手势密码是否开启", true);
        DbManage.init();
        PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
        person.findViewById(R.id.tv_login_out).performClick();
        assertSignedOut(shadowOf(person).getNextStartedActivity());
        assertTrue(person.isFinishing());
        // Signing out from the profile keeps the 手势密码是否开启 flag set earlier; the lock-screen path
        // below turns it off.
        assertEquals(true, SPUtils.get(app, "手势密码是否开启", false));

        TestSupport.signIn("account");
        Intent locked = new Intent(app, GestureLockActivity.class).putExtra("isAppOnForeground", true);
        GestureLockActivity lock = Robolectric.buildActivity(GestureLockActivity.class, locked).setup().get();
        lock.findViewById(R.id.tv_login_in).performClick();
        assertSignedOut(shadowOf(lock).getNextStartedActivity());
        assertEquals(false, SPUtils.get(app, "手势密码是否开启", true));
    }

    /**
     * Both sign-out paths must restart DescribeActivity as a new cleared task and blank the login
     * entries; the ? defaults differ from the expected empty strings, so each key has to come back
     * empty rather than as the default.
     */
    private void assertSignedOut(Intent next) {
        assertEquals(DescribeActivity.class.getName(), next.getComponent().getClassName());
        int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with both flags checks that each one is set while ignoring other flags, e.g.
        // NEW_TASK | CLEAR_TASK | CLEAR_TOP still passes.
        assertEquals(clearTask, next.getFlags() & clearTask);
        assertEquals(false, SPUtils.get(app, "是否登录", true));
        assertEquals("", SPUtils.get(app, "用户id", "?"));
        assertEquals("", SPUtils.get(app, "token", "?"));
        assertEquals("", SPUtils.get(app, "用户昵称", "?"));
    }
}
