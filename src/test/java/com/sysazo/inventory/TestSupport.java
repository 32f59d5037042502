package com.sysazo.inventory;

import android.content.pm.PackageManager;

import com.sysazo.inventory.util.SPUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the host's permission grant, a signed-in user, and waiting for the backend
 * stand-in (a separate process, see README) while the main looper runs the replies.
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

    public interface Condition {
        boolean holds() throws Exception;
    }
}
