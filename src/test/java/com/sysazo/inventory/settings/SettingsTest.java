/*
 * Tests the settings screen's three switches and its navigation rows, and the checks the feedback
 * screen runs before sending. Each test signs in a fresh user through Screens.main and opens its
 * screen from the main drawer, entry 9 for settings and entry 8 for feedback. Switch state is read
 * back from SPUtils and, through icon(), from the drawable resource each ImageView was made from.
 * Feedback outcomes are read from the latest toast through send(), and the sent text from
 * feedback.jsonl in the directory named by the "standin.dir" system property.
 */
package com.sysazo.inventory.settings;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.TestSupport;
import com.sysazo.inventory.activity.AdviceActivity;
import com.sysazo.inventory.activity.MainActivity;
import com.sysazo.inventory.activity.PrintContentActivity;
import com.sysazo.inventory.activity.PrintSetActivity;
import com.sysazo.inventory.activity.SetActivity;
import com.sysazo.inventory.activity.StockSetActivity;
import com.sysazo.inventory.activity.SystemSetActivity;
import com.sysazo.inventory.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import static com.sysazo.inventory.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's switches and settings screens, and feedback sent to the backend. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void theSwitchesAreStoredAndTheRowsOpenTheirScreens() throws Exception {
        MainActivity main = Screens.main().get();
        Screens.drawer(main, 9);
        SetActivity settings = next(main, SetActivity.class);
        // defaults: selling beyond stock allowed, no last sale price, expenses not in the profit
        assertEquals(R.drawable.icon_flag_open, icon(settings, R.id.switch_view));
        assertEquals(R.drawable.icon_flag_closed, icon(settings, R.id.last_price_switch_view));
        assertEquals(R.drawable.icon_flag_closed, icon(settings, R.id.expendSwitch));
        settings.findViewById(R.id.page_stock_view).performClick();
        settings.findViewById(R.id.last_price_view).performClick();
        settings.findViewById(R.id.expendLayout).performClick();
        // Each click flips its stored value: negativeStock goes from its default true to false,
        // and the other two go from false to true.
        assertEquals(false, SPUtils.get(settings, "negativeStock", true));
        assertEquals(true, SPUtils.get(settings, "lastSalesPrice", false));
        assertEquals(true, SPUtils.get(settings, "expendIsOpen", false));

        // A fresh SetActivity reads the stored values back, so every icon now shows the opposite
        // of the defaults checked above.
        SetActivity again = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertEquals(R.drawable.icon_flag_closed, icon(again, R.id.switch_view));
        assertEquals(R.drawable.icon_flag_open, icon(again, R.id.last_price_switch_view));
        assertEquals(R.drawable.icon_flag_open, icon(again, R.id.expendSwitch));

        again.findViewById(R.id.page_stock_add_view).performClick();
        assertEquals("进货界面设置", ((TextView) next(again, StockSetActivity.class).findViewById(R.id.title_bar_name)).getText().toString());
        // All three rows are expected to start a SystemSetActivity, so next is called three times
        // below and the last instance is used.
        for (int row : new int[]{R.id.page_order_view, R.id.page_settlement_view, R.id.page_stock_manage_view}) {
            again.findViewById(row).performClick();
        }
        next(again, SystemSetActivity.class);
        next(again, SystemSetActivity.class);
        SystemSetActivity system = next(again, SystemSetActivity.class);
        system.findViewById(R.id.print_set_view).performClick();
        next(system, PrintSetActivity.class);
        system.findViewById(R.id.content_set_view).performClick();
        next(system, PrintContentActivity.class);
    }

    @Test
    public void feedbackIsCheckedThenSent() throws Exception {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // The line number set on the telephony service is what the phone field is filled with.
        shadowOf(phone).setLine1Number("13800138000");
        MainActivity main = Screens.main().get();
        Screens.drawer(main, 8);
        AdviceActivity screen = next(main, AdviceActivity.class);
        EditText content = screen.findViewById(R.id.et_advice_content);
        EditText tel = screen.findViewById(R.id.et_advice_tel);
        EditText qq = screen.findViewById(R.id.et_advice_qq);
        assertEquals("13800138000", tel.getText().toString());

        ConnectivityManager network = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, the network check answers before even the empty content check;
        // the network is put back right after.
        shadowOf(network).setActiveNetworkInfo(null);
        assertEquals("请检查您的网络是否成功连接！", send(screen));
        shadowOf(network).setActiveNetworkInfo(online);
        assertEquals("反馈内容不能为空", send(screen));
        String text = "盘点时希望能导出表格 " + System.nanoTime();
        content.setText(text);
        tel.setText("");
        assertEquals("至少填写一种联系方式", send(screen));
        // 1380013800 has ten digits, one fewer than the number used above, so it fails even though
        // the QQ number is valid.
        tel.setText("1380013800");
        qq.setText("123456");
        assertEquals("手机号码格式不正确", send(screen)); // a phone given is the one checked
        tel.setText("");
        // With no phone given, the QQ number is checked: 1234 with four digits fails, while 12345
        // with five passes below.
        qq.setText("1234");
        assertEquals("QQ号码格式不正确", send(screen));

        qq.setText("12345");
        screen.findViewById(R.id.tv_next).performClick();
        // Sending waits on the backend, so the screen's closing is polled.
        assertTrue(TestSupport.waitFor(screen::isFinishing));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The text carries nanoTime, so the line found is this run's; the QQ number travels in the
        // "email" field.
        List<String> sent = Files.readAllLines(Paths.get(System.getProperty("standin.dir"), "feedback.jsonl"), StandardCharsets.UTF_8);
        assertTrue(sent.stream().anyMatch(line -> line.contains(text) && line.contains("\"email\":\"12345\"")));
    }

    private static String send(AdviceActivity screen) {
        // Clearing the toasts first means a click that shows no toast returns null rather than an
        // older message.
        ShadowToast.reset();
        screen.findViewById(R.id.tv_next).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static int icon(SetActivity screen, int id) {
        // getCreatedFromResId gives the drawable's resource id, which is compared with the open
        // and closed icons.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
