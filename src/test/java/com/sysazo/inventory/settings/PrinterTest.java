/*
 * Tests the two printer screens reached from settings. The Bluetooth test drives PrintSetActivity
 * by sending the broadcasts the system would send: state on, discovery started, devices found,
 * discovery finished. It then reads the scan list and the SPUtils keys the pick saves. The
 * template tests drive PrintContentActivity through its photo dialog and the gallery and crop
 * screens, handing each result back with receiveResult, and check the logo path and shop details
 * stored in SPUtils. settings() opens the settings screen for a fresh user, found() builds one
 * device broadcast, and button() finds a button by its text.
 */
package com.sysazo.inventory.settings;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.activity.MainActivity;
import com.sysazo.inventory.activity.PrintContentActivity;
import com.sysazo.inventory.activity.PrintSetActivity;
import com.sysazo.inventory.activity.SetActivity;
import com.sysazo.inventory.util.SPUtils;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import static com.sysazo.inventory.TestSupport.next;
import static com.sysazo.inventory.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Bluetooth printer and the receipt template, from the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class PrinterTest {

    @Test
    public void thePrinterIsPickedAmongTheDevicesFoundOnceTheScanEnds() throws Exception {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Starting with the adapter off makes the screen take its path that turns Bluetooth on
        // before any scan.
        shadowOf(bluetooth).setEnabled(false);
        SetActivity settings = settings();
        settings.findViewById(R.id.print_set_view).performClick();
        PrintSetActivity screen = next(settings, PrintSetActivity.class);
        // Idling the main looper for a second lets the screen's posted work run before the adapter
        // state is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Bluetooth is off: it is turned on, and the scan starts when the adapter reports it on
        assertTrue(bluetooth.isEnabled());
        // Still not discovering here, so enabling the adapter alone does not start the scan.
        assertFalse(bluetooth.isDiscovering());
        screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        found(screen, bluetooth, "00:11:22:33:44:55", "GP-58");
        found(screen, bluetooth, "66:77:88:99:AA:BB", "Phone");
        // The first address is reported twice, yet the count below expects two devices, so a
        // repeated address adds no row.
        found(screen, bluetooth, "00:11:22:33:44:55", "GP-58");
        ShadowLooper.idleMainLooper();
        assertTrue(bluetooth.isDiscovering());
        ListView list = screen.findViewById(R.id.scan_listView);
        assertEquals(3, list.getCount()); // the searching header and two devices
        assertEquals("蓝牙搜索中……", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.mark_view)).getText().toString());
        list.performItemClick(null, 1, 1);
        assertFalse(screen.isFinishing()); // nothing is picked while the scan runs

        // The adapter is stopped and the finished broadcast sent together, so the screen sees what
        // the system would report at the end of a scan.
        bluetooth.cancelDiscovery();
        screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        ShadowLooper.idleMainLooper();
        // With the scan over, the searching header is gone: three rows become two, and GP-58 moves
        // up to position 0.
        assertEquals(2, list.getCount());
        assertEquals("GP-58", ((TextView) row(list, 0).findViewById(R.id.tv_name)).getText().toString());
        // Now the pick takes effect, closing the screen and saving the address and name under
        // blueToothAddress and bluetoothName.
        list.performItemClick(null, 0, 0);
        assertTrue(screen.isFinishing());
        assertEquals("00:11:22:33:44:55", SPUtils.get(screen, "blueToothAddress", ""));
        assertEquals("GP-58", SPUtils.get(screen, "bluetoothName", ""));

        // opened again, the saved printer heads the list before any scan
        PrintSetActivity again = Robolectric.buildActivity(PrintSetActivity.class).setup().get();
        // A new instance reads the saved address from SPUtils and shows it in row 0 without any
        // broadcast.
        ListView saved = again.findViewById(R.id.scan_listView);
        assertEquals("00:11:22:33:44:55", ((TextView) row(saved, 0).findViewById(R.id.tv_address)).getText().toString());
    }

    @Test
    public void theReceiptTemplateKeepsACroppedLogoAndTheShopDetails() throws Exception {
        SetActivity settings = settings();
        settings.findViewById(R.id.content_set_view).performClick();
        PrintContentActivity screen = next(settings, PrintContentActivity.class);
        // edit_head_view opens a dialog whose btn_choose_img starts the gallery request checked
        // below.
        screen.findViewById(R.id.edit_head_view).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_img).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());

        // The Base64 bytes are written to picked.png in the cache dir, so the crop screen has a
        // real file to load.
        File picture = new File(screen.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAQAAAACCAIAAADwyuo0AAAAEElEQVR4nGM4IScHRwzIHABvCgghBqXSdgAAAABJRU5ErkJggg=="));
        }
        // The gallery answer carries the file's URI, after which the screen starts the crop
        // activity read next.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(screen).getNextStartedActivity();
        // The crop activity is built from the exact intent the screen started, and its 确定 button
        // is found by text through button().
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        button(cropScreen.getWindow().getDecorView(), "确定").performClick();
        // The crop screen's result code and intent are handed back to the template screen by hand.
        shadowOf(screen).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());

        ((EditText) screen.findViewById(R.id.shop_name_view)).setText("小店");
        ((EditText) screen.findViewById(R.id.tel_view)).setText("13800138000");
        ((EditText) screen.findViewById(R.id.address_view)).setText("人民路1号");
        ((EditText) screen.findViewById(R.id.msg_view)).setText("欢迎再来");
        // title_bar_add saves the template and closes the screen.
        screen.findViewById(R.id.title_bar_add).performClick();
        assertTrue(screen.isFinishing());
        String logo = (String) SPUtils.get(screen, "printHeaderImg", "");
        // The saved logo path must name a non-empty file; the path is the assertion message, so a
        // failure shows it.
        assertTrue(logo, new File(logo).length() > 0);
        assertEquals("小店", SPUtils.get(screen, "shopName", ""));
        assertEquals("13800138000", SPUtils.get(screen, "shopTel", ""));
        assertEquals("人民路1号", SPUtils.get(screen, "shopAddress", ""));
        assertEquals("欢迎再来", SPUtils.get(screen, "shopDefineMsg", ""));

        PrintContentActivity again = Robolectric.buildActivity(PrintContentActivity.class).setup().get();
        // A new instance keeps the saved path as header_view's tag, which is how the loaded logo
        // is checked.
        assertEquals(logo, again.findViewById(R.id.header_view).getTag());
        assertEquals("小店", ((TextView) again.findViewById(R.id.shop_name_view)).getText().toString());
    }

    @Test
    public void cancellingThePhotoChoiceKeepsTheSavedLogo() throws Exception {
        // A one-byte file is saved as the current logo path before any screen opens.
        File logo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "logo.jpg");
        try (FileOutputStream out = new FileOutputStream(logo)) {
            out.write(1);
        }
        SPUtils.put(RuntimeEnvironment.getApplication(), "printHeaderImg", logo.getAbsolutePath());
        SetActivity settings = settings();
        settings.findViewById(R.id.content_set_view).performClick();
        PrintContentActivity screen = next(settings, PrintContentActivity.class);
        screen.findViewById(R.id.edit_head_view).performClick();
        // Cancelling the dialog and then saving must leave printHeaderImg on the earlier path.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        screen.findViewById(R.id.title_bar_add).performClick();
        assertEquals(logo.getAbsolutePath(), SPUtils.get(screen, "printHeaderImg", ""));
    }

    /**
     * Signs in a fresh user, opens the main screen and taps drawer entry 9 to reach settings.
     */
    private static SetActivity settings() throws Exception {
        MainActivity main = Screens.main().get();
        Screens.drawer(main, 9);
        return next(main, SetActivity.class);
    }

    /** What the system broadcasts for a device that the scan finds: a printer, here. */
    private static void found(Activity screen, BluetoothAdapter bluetooth, String address, String name) {
        BluetoothDevice device = bluetooth.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // BluetoothClass offers no public constructor taking a value, so it is built through
        // reflection with 0x0680.
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, 0x0680)));
        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    /**
     * Searches the view tree depth first and returns the first Button whose text equals the given
     * text, or null if there is none.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
