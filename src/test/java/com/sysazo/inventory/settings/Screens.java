package com.sysazo.inventory.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.TestSupport;
import com.sysazo.inventory.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What this area's tests share: a fresh user on the stand-in, the main screen, and following the screens it opens. */
final class Screens {

    private Screens() {
    }

    /** Signs in a user of its own (new on the backend stand-in each run) and opens the main screen. */
    static ActivityController<MainActivity> main() throws Exception {
        TestSupport.grantAll();
        TestSupport.signIn("settings-" + System.nanoTime());
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Leaves a screen for another and comes back to it. */
    static void returnTo(ActivityController<?> screen) {
        screen.pause().stop().restart().start().resume();
    }

    /** Taps an entry of the main screen's drawer. */
    static void drawer(MainActivity main, int position) {
        ListView drawer = main.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, position, position);
    }

    /** Opens the screen that from last started, after checking that it is of the given type. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The row view that an adapter view shows at a position, as the user sees it. */
    static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }
}
