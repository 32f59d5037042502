package com.sysazo.inventory;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.sysazo.inventory.util.SPUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the host's permission grant, a signed-in user, waiting for the backend
 * stand-in (a separate process, see README) while the main looper runs the replies, and the taps and reads on screens.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Grants every permission the manifest asks for, as the user does at the prompts. */
    public static void grantAll() throws Exception {
        String[] permissions = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.sysazo.inventory", PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The state a sign-in leaves: logged in as uid with a token, not a VIP. */
    public static void signIn(String uid) {
        BaseApplication app = BaseApplication.getInstance();
        SPUtils.put(app, "是否登录", true);
        SPUtils.put(app, "用户id", uid);
        SPUtils.put(app, "token", "token-" + uid);
        SPUtils.put(app, "是否是贵宾", 0);
    }

    /** Runs the main looper until done() holds or about 15 s pass; true when it held. */
    public static boolean waitFor(Condition done) throws Exception {
        for (int i = 0; i < 150; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (done.holds()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** The SMS code the backend stand-in issued for a phone (it keeps them in its data folder), or null. */
    public static String smsCode(String phone) throws Exception {
        Properties sms = new Properties();
        File file = new File(System.getProperty("standin.dir"), "sms.properties");
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            sms.load(in);
        }
        return sms.getProperty(phone);
    }

    /** Types text into the EditText with this id. */
    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The text of the TextView with this id. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the view with this id. */
    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** A row of a list as the list shows it; clicks on its views act on that row. */
    public static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Opens the screen that from started last, checking it is of the given type. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The TextView under v that shows this text, or null. */
    public static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view showing this text in the dialog shown last, or null. */
    public static View inDialog(String text) {
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Taps the view showing this text in the dialog shown last. */
    public static void clickInDialog(String text) {
        View view = inDialog(text);
        assertNotNull(text, view);
        view.performClick();
    }

    public interface Condition {
        boolean holds() throws Exception;
    }
}
