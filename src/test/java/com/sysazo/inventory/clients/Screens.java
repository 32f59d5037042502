package com.sysazo.inventory.clients;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.TestSupport;
import com.sysazo.inventory.activity.MainActivity;
import com.sysazo.inventory.activity.ReceivableTypeActivity;
import com.sysazo.inventory.sqlite.TableReceivableType;
import com.sysazo.inventory.sqlite.DbManage;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

import static com.sysazo.inventory.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the clients and suppliers tests share: the way in through the main screen, list rows and payment types. */
final class Screens {

    static final String UID = "clients";

    private Screens() {
    }

    /** Signs in, opens the main screen (which sets up the tables) and taps a drawer row. */
    static Intent fromDrawer(int position) throws Exception {
        TestSupport.grantAll();
        TestSupport.signIn(UID);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens a list screen from the drawer row and waits until its list is loaded. */
    static <T extends Activity> ActivityController<T> openList(int position, Class<T> type) throws Exception {
        Intent intent = fromDrawer(position);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> list = Robolectric.buildActivity(type, intent).setup();
        final ListView lv = list.get().findViewById(R.id.country_lvcountry);
        assertTrue(TestSupport.waitFor(() -> lv.getAdapter() != null));
        return list;
    }

    /** Back on the list: it loads again when shown. */
    static void reload(ActivityController<?> list) throws Exception {
        final ListView lv = list.get().findViewById(R.id.country_lvcountry);
        final Object before = lv.getAdapter();
        list.pause().stop().restart().resume();
        assertTrue(TestSupport.waitFor(() -> lv.getAdapter() != before));
    }

    /** Opens the main screen for the tables only, for screens that other areas start. */
    static void signedIn() throws Exception {
        fromDrawer(0);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lays the list out and returns its row at position (after any header rows). */
    static View row(ListView list, int position) {
        shadowOf(list).populateItems();
        ShadowLooper.idleMainLooper();
        return list.getChildAt(position + list.getHeaderViewsCount());
    }

    /** Stores a row the way the app's own screens store them. */
    static <T> T save(T row) throws Exception {
        DbManage.manager.save(row);
        return row;
    }

    static Date now() {
        return new Date();
    }

    /** The payment types the main screen synced from the backend. */
    static TableReceivableType payType(String name) throws Exception {
        assertTrue(TestSupport.waitFor(() -> DbManage.manager.selector(TableReceivableType.class)
                .where("receivableName", "=", name).count() == 1));
        return DbManage.manager.selector(TableReceivableType.class).where("receivableName", "=", name).findFirst();
    }

    /** Picks the payment type on the picker the payWayLayout opened and hands its result back. */
    static void pickPayType(android.app.Activity caller, String name) {
        ReceivableTypeActivity picker = next(caller, ReceivableTypeActivity.class);
        ListView types = picker.findViewById(R.id.receivableTypesView);
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if (name.equals(text(row(types, i), R.id.receivableNameView))) {
                row(types, i).findViewById(R.id.iv_choose).performClick();
            }
        }
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
