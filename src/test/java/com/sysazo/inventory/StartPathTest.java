/*
 * Checks which screen the splash opens on a first start and on a later start, and that the first
 * start clears the stored first-run flag.
 */
package com.sysazo.inventory;

import android.content.Intent;

import com.sysazo.inventory.activity.DescribeActivity;
import com.sysazo.inventory.activity.SplashActivity;
import com.sysazo.inventory.activity.SplashActivity2;
import com.sysazo.inventory.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Test
    public void splashOpensTheGuideOnFirstRunThenTheSignIn() throws Exception {
        TestSupport.grantAll();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Six seconds of main looper time let the splash's delayed start run before the started
        // intent is read.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SplashActivity2.class.getName(), next.getComponent().getClassName());

        // A second splash, started after the first, must open DescribeActivity instead. The final
        // check reads isFirst1 with true as the fallback, so passing shows that false was actually
        // stored.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(DescribeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(false, SPUtils.get(again, "isFirst1", true));
    }
}
