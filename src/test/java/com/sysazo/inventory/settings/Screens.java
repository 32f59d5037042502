package com.sysazo.inventory.settings;

import android.widget.ListView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.TestSupport;
import com.sysazo.inventory.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What this area's tests share: a fresh user on the stand-in, the main screen and its drawer. */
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
}
