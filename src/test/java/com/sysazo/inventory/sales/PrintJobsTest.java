package com.sysazo.inventory.sales;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.gprinter.service.GpPrintService;
import com.sysazo.inventory.BaseApplication;
import com.sysazo.inventory.R;
import com.sysazo.inventory.TestSupport;
import com.sysazo.inventory.activity.OrderListActivity;
import com.sysazo.inventory.activity.OrderPrintActivity;
import com.sysazo.inventory.activity.PrintSetActivity;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableOrder;
import com.sysazo.inventory.util.SPUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Printing a receipt on the chosen Bluetooth printer and sharing the receipt image. */
@RunWith(RobolectricTestRunner.class)
public class PrintJobsTest {

    private static final String PRINTER = "00:11:22:33:44:55";
    private Application app;

    @Before
    public void setUp() throws Exception {
        Sales.start();
        app = RuntimeEnvironment.getApplication();
        TableOrder o = Sales.order("o1", Sales.batch("苹果", 5, 2, 3), 2, null);
        o.setDiscount(1);
        o.setRealReceive(5);
        DbManage.manager.saveOrUpdate(o);
        SPUtils.put(app, "shopName", "小店");
        SPUtils.put(app, "shopTel", "12345");
        // The host's part: Bluetooth is on, and binding the printer service hands over its binder.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        GpPrintService service = Robolectric.buildService(GpPrintService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GpPrintService.class),
                service.onBind(new Intent()));
    }

    private ActivityController<OrderPrintActivity> printFromList() throws Exception {
        OrderListActivity list = Sales.open(OrderListActivity.class, null);
        assertTrue(TestSupport.waitFor(() -> ((ListView) list.findViewById(R.id.lv_main)).getAdapter() != null));
        Sales.row(list, R.id.lv_main, 0).findViewById(R.id.tv_print).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderPrintActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<OrderPrintActivity> print = Robolectric.buildActivity(OrderPrintActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return print;
    }

    private static String button(OrderPrintActivity print) {
        ShadowLooper.idleMainLooper();
        return ((TextView) print.findViewById(R.id.print_btn)).getText().toString();
    }

    @Test
    public void receiptIsPrintedOnThePrinterChosenInPrintSet() throws Exception {
        ActivityController<OrderPrintActivity> controller = printFromList();
        OrderPrintActivity print = controller.get();
        for (String shown : new String[]{"小店", "联系电话:12345", "苹果", "3", "2", "6", "总计:6", "优惠:1", "实收:5"}) {
            assertTrue(shown, Sales.find(print.getWindow().getDecorView(), shown) != null);
        }
        assertEquals("打印机未设置，点击开始设置", button(print));
        print.findViewById(R.id.print_btn).performClick();

        PrintSetActivity set = Sales.next(print, PrintSetActivity.class);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        BluetoothDevice printer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER);
        shadowOf(printer).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, 0x0680)));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        Sales.pickRow((ListView) set.findViewById(R.id.scan_listView), ((ListView) set.findViewById(R.id.scan_listView)).getHeaderViewsCount());
        assertEquals(PRINTER, SPUtils.get(app, "blueToothAddress", ""));

        controller.pause().stop().restart().start().resume();
        assertEquals("打   印", button(print));
        print.findViewById(R.id.print_btn).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());

        byte[] sent = Files.readAllBytes(new File(app.getFilesDir(), "printer-" + PRINTER + ".bin").toPath());
        assertArrayEquals(new byte[]{0x1B, 0x40, 0x1C, 0x26, 0x1D, 0x61, (byte) 0xFF}, java.util.Arrays.copyOf(sent, 7));
        String text = new String(sent, "GBK");
        assertTrue(text.contains("\u001B\u0021\u0038\u001B\u0061\u0001小店\n\n"));
        assertTrue(text.contains("联系电话:12345"));
        assertTrue(text, text.contains("苹果\u001B\u0024\u0007\u00003\u001B\u0024\u000C\u00002\u001B\u0024\u0010\u00006\n"));
        assertTrue(text.contains("总计:6 \n优惠:1  \n实收:5\n"));
        assertArrayEquals(new byte[]{0x1B, 0x64, 0x01, 0x10, 0x04, 0x01}, java.util.Arrays.copyOfRange(sent, sent.length - 6, sent.length));
    }

    @Test
    public void printButtonIsGatedOnOrderPrintEnable() throws Exception {
        SPUtils.put(app, "invoicingEnable", false);
        printFromList();
        SPUtils.put(app, "orderPrintEnable", false);
        SPUtils.put(app, "rePayMark", "续费后可打印订单");
        OrderListActivity list = Sales.open(OrderListActivity.class, null);
        assertTrue(TestSupport.waitFor(() -> ((ListView) list.findViewById(R.id.lv_main)).getAdapter() != null));
        Sales.row(list, R.id.lv_main, 0).findViewById(R.id.tv_print).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
        assertTrue(Sales.dialogText().contains("续费后可打印订单"));
    }

    @Test
    public void receiptImageIsSharedToWeChatAndSaved() throws Exception {
        final List<BaseReq> sent = new ArrayList<>();
        BaseApplication.api = new IWXAPI() {
            public boolean registerApp(String appId) {
                return true;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }

            public boolean sendReq(BaseReq req) {
                sent.add(req);
                return true;
            }
        };
        OrderPrintActivity print = printFromList().get();
        print.findViewById(R.id.title_bar_add).performClick();
        android.widget.PopupWindow share = shadowOf(app).getLatestPopupWindow();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.iv_wx).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
        share.getContentView().findViewById(R.id.main).performClick();
        assertTrue(!share.isShowing());
        assertTrue(TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("微进销订单图片已保存（请在手机存储“微进销订单图片”中查询）", ShadowToast.getTextOfLatestToast());
        File[] saved = new File(android.os.Environment.getExternalStorageDirectory(), "微进销订单图片").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("微进销订单_") && saved[0].length() > 0);
    }
}
