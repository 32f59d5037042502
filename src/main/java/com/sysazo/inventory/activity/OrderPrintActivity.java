/*
 * Shows a printable receipt for one order and sends it to a Bluetooth receipt printer as ESC
 * command bytes through a bound GpPrintService. The order comes from the local database and the
 * shop details from saved preferences. onCreate fills the views and registers three broadcast
 * receivers, onStart turns Bluetooth on or binds the service, and the service connection then
 * opens the printer port. The print button's tag holds the current state, which the connection
 * code and the receivers rewrite as Bluetooth and printer states change, so onClick only reads it.
 * The share icon renders the whole scroll view to a bitmap, offers it for sharing and writes it to
 * a PNG file in the background.
 */
package com.sysazo.inventory.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gprinter.aidl.GpService;
import com.gprinter.command.EscCommand;
import com.gprinter.command.EscCommand.ENABLE;
import com.gprinter.command.EscCommand.FONT;
import com.gprinter.command.EscCommand.JUSTIFICATION;
import com.gprinter.command.GpCom;
import com.gprinter.command.GpUtils;
import com.gprinter.command.LabelCommand;
import com.gprinter.service.GpPrintService;
import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.adapter.PrintOrderAdapter;
import com.sysazo.inventory.bean.OrderPrintBean;
import com.sysazo.inventory.bean.OrderPrintBean.OrderInfo;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableGoods;
import com.sysazo.inventory.util.Logger;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.view.NoScrollListview;
import com.sysazo.inventory.view.ShareDialogView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.xutils.ex.DbException;

/**
 * 订单打印
 */
public class OrderPrintActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Its children are measured and drawn by saveScrollViewBitmap to produce the shareable receipt
     * image.
     */
    private ScrollView rootScrollView;
    private TextView titleView;
    private ImageView defineHeaderView;
    private TextView shopNameView;
    private TextView shopAddressView;
    private TextView telView;
    private NoScrollListview goodsListView;
    private TextView totalView;
    private TextView disCountView;
    private TextView realView;
    private TextView dateView;
    private TextView defaultMsgView;
    private TextView defineMsgView;
    private Button btnView;
    /**
     * Title-bar icon, turned into the share button in initView; clicks arrive in onClick under
     * R.id.title_bar_add.
     */
    private ImageView shotCurtView;

    /**
     * These four values are stored as the print button's tag, and onClick compares the tag against
     * them to choose what a click does, so any new button state needs both a tag value here and a
     * branch in onClick.
     */
    private final String BEGIN_PRINT = "1";
    private final String SET_PRINT = "2";
    private final String PRINT_CONNECT = "3";
    private final String BLUETOOTH_CONNECT = "4";

    private PrintOrderAdapter adapter;
    public static final String CONNECT_STATUS = "connect.status";
    /**
     * Used when the order time has a nonzero hour or minute; dateFormat is used for times at
     * exactly hh:mm 00:00 (see getOrderPrint).
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy年M月d日 HH:mm:ss");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年M月d日");

    /**
     * Includes milliseconds so two images saved in quick succession get distinct file names.
     */
    private SimpleDateFormat dateTimeSecFormat = new SimpleDateFormat("yyyy年M月d日HHmmssSSS");

    private static final int REQUEST_PRINT_LABEL = 0xfd;
    private static final int REQUEST_PRINT_RECEIPT = 0xfc;
    /**
     * printerStatusBroadcastReceiver acts only on status broadcasts that carry this request code.
     */
    private static final int MAIN_QUERY_PRINTER_STATUS = 0xfe;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; every printer call goes
     * through it, so it must be non-null before connectToDevice or sendReceiptWithResponse run.
     */
    private GpService mGpService = null;
    /**
     * Always 0 here, which matches the literal port 0 passed to sendEscCommand and closePort.
     */
    private int printerIndex = 0;
    /**
     * Printer address chosen in PrintSetActivity and read from preferences; an empty value makes
     * connectToDevice ask the user to set up a printer.
     */
    private String blueTootAddress = "";
    /**
     * Kept so onDestroy can unbind; connection() replaces it with a new instance on every bind.
     */
    private PrinterServiceConnection conn = null;

    private String orderId;
    private OrderPrintBean orderPrintBean = new OrderPrintBean();
    /**
     * Stays null on a device without Bluetooth, which onStart reports with blueToothMsg.
     */
    private BluetoothAdapter bluetoothAdapter = null;
    private String blueToothMsg = "蓝牙不可用!";

    /**
     * Directory on external storage for saved receipt images; onClick creates it before each save.
     */
    private String mFilePath = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/微进销订单图片/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_print);
        // initView must run first because initEvent, initData and the receivers all use btnView
        // and the other views it looks up.
        initView();
        initEvent();
        initData();
        // The receivers update btnView, so they are registered only after the views exist;
        // onDestroy unregisters all three.
        registerBroadcast();
    }

    @Override
    protected void initView() {
        rootScrollView = (ScrollView) findViewById(R.id.root_layout);
        titleView = (TextView) findViewById(R.id.title_bar_name);
        defineHeaderView = (ImageView) findViewById(R.id.default_header_view);
        shopNameView = (TextView) findViewById(R.id.shop_name_view);
        shopAddressView = (TextView) findViewById(R.id.shop_address_view);
        telView = (TextView) findViewById(R.id.shop_tel_view);
        goodsListView = (NoScrollListview) findViewById(R.id.good_list_view);

        totalView = (TextView) findViewById(R.id.total_view);
        disCountView = (TextView) findViewById(R.id.disCount_view);
        realView = (TextView) findViewById(R.id.real_view);
        dateView = (TextView) findViewById(R.id.date_view);

        defaultMsgView = (TextView) findViewById(R.id.default_msg_view);
        defineMsgView = (TextView) findViewById(R.id.define_msg_view);
        // The header row (column titles) sits above the item rows in the list.
        goodsListView.addHeaderView(LinearLayout.inflate(this,
                R.layout.print_item, null));
        btnView = (Button) findViewById(R.id.print_btn);
        // The button starts disabled and dimmed; it becomes usable only once connectToDevice or
        // one of the receivers sets a tag for it.
        btnView.setEnabled(false);
        btnView.setAlpha(0.5f);

        shotCurtView = (ImageView) findViewById(R.id.title_bar_add);
        shotCurtView.setImageResource(R.drawable.icon_img_white_share);
        shotCurtView.setVisibility(View.VISIBLE);
        shotCurtView.setOnClickListener(this);
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.title_bar_back).setOnClickListener(this);
        btnView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        titleView.setText("订单打印");
        orderId = getIntent().getStringExtra("orderId");
        // SPUtils.get returns an Object, and appending "" turns it into a String.
        String printHeaderImg = SPUtils.get(this, "printHeaderImg", "") + "";
        String shopName = SPUtils.get(this, "shopName", "") + "";
        String shopAddress = SPUtils.get(this, "shopAddress", "") + "";
        String shopTel = SPUtils.get(this, "shopTel", "") + "";
        String shopDefineMsg = SPUtils.get(this, "shopDefineMsg", "") + "";
        blueTootAddress = SPUtils.get(this, "blueToothAddress", "") + "";
        Logger.myLog().e("blueTootAddress:" + blueTootAddress);
        File file = new File(printHeaderImg);
        // The header image is shown only when the saved path points to an existing file; the path
        // is still stored in the bean, and sendReceiptWithResponse checks the file again before
        // printing.
        if (file.exists()) {
            Bitmap bm = BitmapFactory.decodeFile(printHeaderImg);
            defineHeaderView.setImageBitmap(bm);
        }

        orderPrintBean.setUserHeader(printHeaderImg);
        orderPrintBean.setShopName(shopName);
        orderPrintBean.setAddress(shopAddress);
        orderPrintBean.setTel(shopTel);
        orderPrintBean.setDefineMsg(shopDefineMsg);

        List<OrderInfo> tempsOrders = getOrderGoodsList(orderId);
        orderPrintBean.setOrders(tempsOrders);

        // Only the price, discount and date fields are copied from this bean; the shop fields
        // above come from preferences.
        OrderPrintBean tempBean = getOrderPrint(orderId);
        orderPrintBean.setTotalPrice(tempBean.getTotalPrice());
        orderPrintBean.setDisCount(tempBean.getDisCount());
        orderPrintBean.setRelPrice(tempBean.getRelPrice());
        orderPrintBean.setOrderDate(tempBean.getOrderDate());

        shopNameView.setText(orderPrintBean.getShopName());
        shopAddressView.setText(orderPrintBean.getAddress());

        // The phone line keeps its layout default text when no phone number is saved.
        if (orderPrintBean.getTel() != null
                && !orderPrintBean.getTel().isEmpty()) {
            telView.setText("联系电话:" + orderPrintBean.getTel());
        }
        totalView.setText("总计:" + orderPrintBean.getTotalPrice());
        // The discount row is hidden when the discount is null, empty, "0.0" or "0"; any other
        // value, for example "5.00", is shown as a discount line.
        if (orderPrintBean.getDisCount() != null
                && !orderPrintBean.getDisCount().isEmpty()
                && !"0.0".equals(orderPrintBean.getDisCount())
                && !"0".equals(orderPrintBean.getDisCount())) {
            disCountView.setText("优惠:" + orderPrintBean.getDisCount());
        } else {
            disCountView.setVisibility(View.GONE);
        }
        realView.setText("实收:" + orderPrintBean.getRelPrice());
        defaultMsgView.setText(orderPrintBean.getDefaultMsg());
        defineMsgView.setText(orderPrintBean.getDefineMsg());
        dateView.setText(orderPrintBean.getOrderDate());
        // The adapter gets the same list object the bean holds, so the screen and the printed
        // receipt show the same rows.
        adapter = new PrintOrderAdapter(this, orderPrintBean.getOrders());
        goodsListView.setAdapter(adapter);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This also runs on every return to the foreground, e.g. back from PrintSetActivity,
        // so the printer chosen there is read again.
        blueTootAddress = SPUtils.get(this, "blueToothAddress", "") + "";
        // enable() only starts turning Bluetooth on, so with Bluetooth off the binding waits for
        // STATE_ON in blueToothBroadcastReceiver.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, blueToothMsg, Toast.LENGTH_LONG).show();
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
                btnView.setEnabled(false);
                btnView.setAlpha(0.5f);
                btnView.setText("蓝牙开启中……");
            } else {
                btnView.setText("开始连接打印机服务……");
                connection();
            }
        }
    }

    /**
     * Opens the Bluetooth port for printerId when the printer is not yet connected, then sets the
     * button's label, enabled state and tag from the result. mGpService must already be bound: the
     * callers are onServiceConnected and onClick after a null check.
     */
    void connectToDevice(int printerId) {
        // Without a saved address nothing is opened, and the button is switched to open
        // PrintSetActivity (the else branch below).
        if (blueTootAddress != null && !blueTootAddress.isEmpty()) {
            try {
                // Only a status of 0 leads to openPort; 1 and 3 go straight to the print state,
                // and any other value leaves the button as it was.
                int state = mGpService.getPrinterConnectStatus(printerId);
                if (state == 0) {
                    // port type 4: bluetooth
                    int rel = mGpService.openPort(printerId,
                            4, blueTootAddress,
                            0);
                    // openPort returns an int that is used directly as an index into
                    // GpCom.ERROR_CODE's values to get the named result.
                    GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rel];
                    Logger.myLog().e("connectOrDisConnectToDevice-rel :" + rel);
                    Logger.myLog().e("connectOrDisConnectToDevice-result :" + r);
                    if (r == GpCom.ERROR_CODE.SUCCESS) {
                        Logger.myLog().e("连接成功！");
                        btnView.setText("打  印");
                        btnView.setEnabled(true);
                        btnView.setTag("");
                        btnView.setAlpha(1.0F);
                    } else if (r == GpCom.ERROR_CODE.DEVICE_ALREADY_OPEN) {
                        Logger.myLog().e("设备已经开启！");
                    } else if (r == GpCom.ERROR_CODE.INVALID_BLUETOOTH_ADDRESS) {
                        btnView.setText("蓝牙地址无效，点击设置打印机");
                        btnView.setEnabled(true);
                        btnView.setTag(BLUETOOTH_CONNECT);
                        btnView.setAlpha(1.0F);
                    } else if (r == GpCom.ERROR_CODE.BLUETOOTH_IS_NOT_SUPPORT) {
                        btnView.setText("打印机不支持蓝牙设备");
                        btnView.setEnabled(false);
                        btnView.setAlpha(0.5F);
                    }
                } else if ((state == 1)
                        || (state == 3)) {
                    btnView.setEnabled(true);
                    btnView.setAlpha(1.0F);
                    btnView.setText("打  印");
                    btnView.setTag(BEGIN_PRINT);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Logger.myLog().e(
                        "connectOrDisConnectToDevice" + e.getLocalizedMessage());
            }
        } else {
            btnView.setEnabled(true);
            btnView.setAlpha(1.0F);
            btnView.setTag(SET_PRINT);
            btnView.setText("打印机未设置，点击开始设置");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_back) {
            finish();
        } else if (v.getId() == R.id.print_btn) {
            if (BEGIN_PRINT.equals(btnView.getTag())) {
                // Prints the bean filled in initData; the button carries this tag only after a
                // successful connection state has been reported.
                sendReceiptWithResponse(orderPrintBean);
            } else if (SET_PRINT.equals(btnView.getTag())) {
                Intent intent = new Intent(OrderPrintActivity.this,
                        PrintSetActivity.class);
                startActivity(intent);
            } else if (BLUETOOTH_CONNECT.equals(btnView.getTag())) {
                // Only starts turning Bluetooth on; when STATE_ON arrives,
                // blueToothBroadcastReceiver rebinds the service.
                if (bluetoothAdapter != null) {
                    bluetoothAdapter.enable();
                    btnView.setEnabled(false);
                    btnView.setAlpha(0.5f);
                    btnView.setText("蓝牙开启中……");
                }
            } else if (PRINT_CONNECT.equals(btnView.getTag())) {
                // Reconnects through the existing service binding when there is one, and binds a
                // new one otherwise; onServiceConnected then calls connectToDevice itself.
                if (mGpService != null) {
                    connectToDevice(printerIndex);
                } else {
                    connection();
                }
            }
        } else if (v.getId() == R.id.title_bar_add) {
            if (orderPrintBean != null) {
                File file = new File(mFilePath);
                // mkdirs creates any missing parent folders as well, so the FileOutputStream in
                // saveScrollViewBitmap has a directory to write into.
                if (!file.exists()) {
                    file.mkdirs();
                }
                String fileName = mFilePath + "微进销订单_" + dateTimeSecFormat.format(new Date()) + ".png";
                saveScrollViewBitmap(fileName);
            }
        }
    }

    /**
     * Links the bound GpPrintService to this activity: binding stores the AIDL proxy and
     * immediately tries to open the printer port.
     */
    class PrinterServiceConnection implements ServiceConnection {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                // Closes port 0 before the reference is dropped; if closePort throws, the catch is
                // entered before mGpService is set to null.
                mGpService.closePort(0);
                mGpService = null;
            } catch (Exception ee) {
                Logger.myLog().e("onServiceDisconnected-error" + ee.getMessage());
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mGpService = GpService.Stub.asInterface(service);
            connectToDevice(printerIndex);
        }
    }

    /**
     * Binds GpPrintService with BIND_AUTO_CREATE, so the service starts if needed; the result
     * arrives asynchronously in PrinterServiceConnection.onServiceConnected.
     */
    private void connection() {
        try {
            conn = new PrinterServiceConnection();
            Intent intent = new Intent(this, GpPrintService.class);
            bindService(intent, conn, Context.BIND_AUTO_CREATE);
        } catch (Exception ee) {
            ee.getMessage();
            Logger.myLog().e("connection-error" + ee.getMessage());
        }
    }

    /**
     * Follows Bluetooth adapter state changes: turning on rebinds the printer service, turning off
     * disables printing, and fully off lets the button turn Bluetooth back on.
     */
    private BroadcastReceiver blueToothBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                int blueState = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE, 0);
                if (BluetoothAdapter.STATE_ON == blueState) {
                    btnView.setText("蓝牙已开启，连接打印机服务中……");
                    connection();
                } else if (BluetoothAdapter.STATE_TURNING_OFF == blueState) {
                    btnView.setEnabled(false);
                    btnView.setAlpha(0.5f);
                    btnView.setText("蓝牙关闭中，打印暂停……");
                } else if (BluetoothAdapter.STATE_OFF == blueState) {
                    btnView.setEnabled(true);
                    btnView.setAlpha(1.0F);
                    btnView.setTag(BLUETOOTH_CONNECT);
                    btnView.setText("蓝牙已关闭，点击开启");
                }
            }
        }
    };

    /**
     * Shows the printer status returned by a real-time status query: status 0 turns the button
     * into the print button, and any other value disables it with one label per set bit.
     */
    private BroadcastReceiver printerStatusBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equals("action.device.real.status")) {
                    // 业务逻辑的请求码，对应哪里查询做什么操作
                    int requestCode = intent.getIntExtra(
                            "printer.request_code", -1);
                    // 判断请求码，是则进行业务操作
                    if (requestCode == MAIN_QUERY_PRINTER_STATUS) {
                        int status = intent.getIntExtra(
                                "action.printer.real.status", 16);
                        if (status == 0) {
                            btnView.setEnabled(true);
                            btnView.setAlpha(1.0F);
                            btnView.setText("打  印");
                            btnView.setTag(BEGIN_PRINT);
                        } else {
                            String str = "打印机 ";
                            // Each flag bit adds its own label to the text, so status 3 (bits 1
                            // and 2) yields "打印机 脱机缺纸", the offline and out-of-paper labels
                            // together.
                            if ((byte) (status & 1) > 0) {
                                str += "脱机";
                            }
                            if ((byte) (status & 2) > 0) {
                                str += "缺纸";
                            }
                            if ((byte) (status & 4) > 0) {
                                str += "打印机盖开关闭";
                            }
                            if ((byte) (status & 8) > 0) {
                                str += "打印机出错";
                            }
                            if ((byte) (status & 0x10) > 0) {
                                str += "查询超时";
                            }
                            btnView.setText(str);
                            btnView.setEnabled(false);
                            btnView.setAlpha(0.5F);
                        }
                    }
                }
            } catch (Exception ee) {
                Logger.myLog().e("mBroadcastReceiver-error" + ee.getMessage());
            }
        }
    };

    /**
     * Maps the service's connection-status codes to button states: 0 offers a reconnect, 2 shows a
     * waiting label, 3 and 5 enable printing, 4 disables the button, and other codes change
     * nothing.
     */
    private BroadcastReceiver connectStatusBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("action.connect.status".equals(intent.getAction())) {
                    // With no status extra the default 0 is taken, so the button switches to the
                    // reconnect state.
                    int type = intent.getIntExtra(CONNECT_STATUS, 0);
                    intent.getIntExtra("printer.id", 0);
                    if (type == 0) {
                        btnView.setAlpha(1.0f);
                        btnView.setEnabled(true);
                        btnView.setText("打印机断开，点击重新连接");
                        btnView.setTag(PRINT_CONNECT);
                    } else if (type == 2) {
                        btnView.setText("打印机连接中……");
                    } else if (type == 3) {
                        btnView.setAlpha(1.0f);
                        btnView.setEnabled(true);
                        btnView.setTag(BEGIN_PRINT);
                        btnView.setText("打   印");

                    } else if (type == 5) {
                        btnView.setAlpha(1.0f);
                        btnView.setEnabled(true);
                        btnView.setTag(BEGIN_PRINT);
                        btnView.setText("打   印");
                    } else if (type == 4) {
                        btnView.setText("连接完成，打印机不可用");
                        btnView.setAlpha(0.5f);
                        btnView.setEnabled(false);
                    }
                }
            } catch (Exception ee) {
                Logger.myLog().e(
                        "printerStatusBroadcastReceiver-error" + ee.getMessage());
            }
        }
    };

    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(blueToothBroadcastReceiver, filter);
        registerReceiver(printerStatusBroadcastReceiver, new IntentFilter(
                "action.device.real.status"));
        registerReceiver(connectStatusBroadcastReceiver, new IntentFilter(
                "action.connect.status"));
    }

    /**
     * Builds the whole receipt as one ESC command sequence and sends it to printer port 0. It
     * prints, in order: header image, shop name, address, phone, item table, totals, date,
     * messages, bottom logo, then a paper cut and a status query. Each block sets its own print
     * mode and justification first because these settings stay in effect on the printer until
     * changed.
     */
    private void sendReceiptWithResponse(OrderPrintBean bean) {
        EscCommand esc = new EscCommand();
        esc.addInitializePrinter();
        esc.addSelectKanjiMode();
        // Turns on automatic status reports from the printer.
        esc.addSetAutoSatusBack(ENABLE.ON);
        // The header image is printed only when the saved path is non-empty and the file exists,
        // centred and scaled to a width of 200.
        if (bean.getUserHeader() != null
                && !bean.getUserHeader().isEmpty()) {
            File file = new File(bean.getUserHeader());
            if (file.exists()) {
                Bitmap bm = BitmapFactory.decodeFile(bean.getUserHeader());
                esc.addSelectJustification(JUSTIFICATION.CENTER);
                esc.addRastBitImage(bm, 200, 0);
                esc.addPrintAndLineFeed();
            }
        }
        if (bean.getShopName() != null && !bean.getShopName().isEmpty()) {
            // The shop name is the only block printed with the extra print-mode options enabled;
            // every later block resets them to OFF.
            esc.addSelectPrintModes(FONT.FONTA, ENABLE.ON, ENABLE.ON,
                    ENABLE.ON, ENABLE.OFF);
            esc.addSelectJustification(JUSTIFICATION.CENTER);
            esc.addText(bean.getShopName());
            esc.addText("\n");
            esc.addPrintAndLineFeed();
        }
        if (bean.getAddress() != null && !bean.getAddress().isEmpty()) {
            esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
                    ENABLE.OFF, ENABLE.OFF);
            esc.addSelectJustification(JUSTIFICATION.CENTER);
            esc.addText(bean.getAddress());
            esc.addText("\n");
            esc.addPrintAndLineFeed();
        }

        if (bean.getTel() != null && !bean.getTel().isEmpty()) {
            esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
                    ENABLE.OFF, ENABLE.OFF);
            esc.addSelectJustification(JUSTIFICATION.CENTER);
            esc.addText("联系电话:" + bean.getTel());
            esc.addText("\n");
            esc.addPrintAndLineFeed();
        }

        esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
                ENABLE.OFF, ENABLE.OFF);
        esc.addSelectJustification(JUSTIFICATION.CENTER);
        esc.addSetHorAndVerMotionUnits((byte) 4, (byte) 0);
        esc.addText("--------------------------------");
        esc.addPrintAndLineFeed();

        esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
                ENABLE.OFF, ENABLE.OFF);
        esc.addSelectJustification(JUSTIFICATION.LEFT);
        esc.addSetHorAndVerMotionUnits((byte) 10, (byte) 0);
        esc.addText("商品名");
        // The header row and each item row use the same absolute positions 7, 12 and 16, so price,
        // quantity and total line up under their titles.
        esc.addSetAbsolutePrintPosition((short) 7);
        esc.addText("单价");
        esc.addSetAbsolutePrintPosition((short) 12);
        esc.addText("数量");
        esc.addSetAbsolutePrintPosition((short) 16);
        esc.addText("总价");
        esc.addPrintAndLineFeed();

        if (bean.getOrders() != null
                && bean.getOrders().size() > 0) {
            for (OrderInfo orderInfo : bean.getOrders()) {
                esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF,
                        ENABLE.OFF, ENABLE.OFF, ENABLE.OFF);
                esc.addSelectJustification(JUSTIFICATION.LEFT);
                esc.addSetHorAndVerMotionUnits((byte) 10, (byte) 0);
                // Long product names are split by getAutoWrapText at about 300 pixels of screen
                // text; the wrapped lines start at the left margin, and the price column follows
                // on the last line.
                String goodName = getAutoWrapText(300, orderInfo.getGoodName());
                esc.addText(goodName);
                esc.addSetAbsolutePrintPosition((short) 7);
                esc.addText(orderInfo.getPrice());
                esc.addSetAbsolutePrintPosition((short) 12);
                esc.addText(orderInfo.getNum());
                esc.addSetAbsolutePrintPosition((short) 16);
                esc.addText(orderInfo.getTotal());
                esc.addPrintAndLineFeed();
            }
        }

        esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
                ENABLE.OFF, ENABLE.OFF);
        esc.addSelectJustification(JUSTIFICATION.CENTER);
        esc.addSetHorAndVerMotionUnits((byte) 4, (byte) 0);
        esc.addText("--------------------------------");
        esc.addPrintAndLineFeed();

        esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
                ENABLE.OFF, ENABLE.OFF);
        esc.addSelectJustification(JUSTIFICATION.LEFT);
        esc.addSetHorAndVerMotionUnits((byte) 4, (byte) 0);
        String moneyStr = "";
        // This test reads the activity's orderPrintBean, not the bean parameter, so the discount
        // line follows the displayed order even if another bean is passed in.
        if (orderPrintBean.getDisCount() != null
                && !"0.0".equals(orderPrintBean.getDisCount())
                && !"0".equals(orderPrintBean.getDisCount())) {
            moneyStr = String.format("总计:%s \n优惠:%s  \n实收:%s", bean.getTotalPrice(),
                    bean.getDisCount(), bean.getRelPrice());
        } else {
            moneyStr = String.format("总计:%s \n实收:%s", bean.getTotalPrice(),
                    bean.getRelPrice());
        }
        esc.addText(moneyStr);
        esc.addPrintAndLineFeed();

        esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
                ENABLE.OFF, ENABLE.OFF);
        esc.addSelectJustification(JUSTIFICATION.LEFT);
        // The date is taken from the on-screen dateView, which initData filled from the same bean.
        esc.addText(dateView.getText() + "");
        esc.addPrintAndLineFeed();

        esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
                ENABLE.OFF, ENABLE.OFF);
        esc.addSelectJustification(JUSTIFICATION.CENTER);
        esc.addSetHorAndVerMotionUnits((byte) 4, (byte) 0);
        esc.addText("--------------------------------");
        esc.addPrintAndLineFeed();

        esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
                ENABLE.OFF, ENABLE.OFF);
        esc.addSelectJustification(JUSTIFICATION.LEFT);
        esc.addSetHorAndVerMotionUnits((byte) 4, (byte) 0);
        String defaultMsg = bean.getDefaultMsg();
        if (bean.getDefineMsg() != null && !bean.getDefineMsg().isEmpty()) {
            // The custom message is appended after the default message on a new line, wrapped at
            // about 900 pixels of screen text.
            defaultMsg += "\n" + getAutoWrapText(900, bean.getDefineMsg());
        }
        esc.addText(defaultMsg);
        esc.addPrintAndLineFeed();

        esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
                ENABLE.OFF, ENABLE.OFF);
        esc.addSelectJustification(JUSTIFICATION.CENTER);
        esc.addSetHorAndVerMotionUnits((byte) 4, (byte) 0);
        esc.addText("--------------------------------");
        esc.addPrintAndLineFeed();

        esc.addSelectPrintModes(FONT.FONTA, ENABLE.OFF, ENABLE.OFF,
                ENABLE.OFF, ENABLE.OFF);
        esc.addSelectJustification(JUSTIFICATION.CENTER);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.weijinxiao);
        esc.addRastBitImage(bitmap, 400, 0);
        esc.addPrintAndLineFeed();

        // Adds the cut command (foot F5 with 255 as both byte arguments), then feeds one line.
        esc.addGeneratePlus(LabelCommand.FOOT.F5, (byte) 255, (byte) 255);
        esc.addPrintAndFeedLines((byte) 1);

        esc.addQueryPrinterStatus();

        // The command bytes are converted to a byte array and Base64-encoded, because
        // sendEscCommand takes the data as a String.
        Vector<Byte> datas = esc.getCommand();
        String sss = Base64.encodeToString(GpUtils.ByteTo_byte(datas),
                Base64.DEFAULT);

        try {
            int rs = mGpService.sendEscCommand(0, sss);
            // As in connectToDevice, the int result indexes ERROR_CODE; any result other than
            // SUCCESS is shown as a short toast with GpCom's error text.
            GpCom.ERROR_CODE r = GpCom.ERROR_CODE.values()[rs];
            if (r != GpCom.ERROR_CODE.SUCCESS) {
                Toast.makeText(getApplicationContext(),
                        GpCom.getErrorText(r), Toast.LENGTH_SHORT).show();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the undeleted line items of one order and returns them as display-ready OrderInfo
     * rows. Each product name is looked up in TableGoods by goods_id, and all numbers are
     * formatted to two decimals.
     */
    private List<OrderInfo> getOrderGoodsList(String orderId) {
        OrderPrintBean bean = new OrderPrintBean();
        List<OrderInfo> orderInfos = new ArrayList<OrderInfo>();
        // quotes are doubled so the id stays a single SQL string literal
        String sql = "select sales_volume/number,number,sales_volume,goods_id from tb_order_goods where order_id = '"
                + String.valueOf(orderId).replace("'", "''") + "' and isDelete = 0";
        Logger.myLog().e(sql);
        try {
            Cursor cursor = DbManage.manager.execQuery(sql);
            while (cursor.moveToNext()) {
                TableGoods tableGoods = DbManage.manager
                        .selector(TableGoods.class)
                        .where("onlyId", "=", cursor.getString(3)).findFirst();
                // OrderInfo is an inner class of OrderPrintBean, so it needs an outer instance;
                // the local bean serves only that purpose.
                OrderInfo orderInfo = bean.new OrderInfo();
                orderInfo.setGoodName(tableGoods.getName());
                orderInfo.setPrice(String.format("%.2f", cursor.getFloat(0)));
                orderInfo.setNum(String.format("%.2f", cursor.getFloat(1)));
                orderInfo.setTotal(String.format("%.2f", cursor.getFloat(2)));
                orderInfos.add(orderInfo);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return orderInfos;
    }

    /**
     * Reads the order's total, discount, amount received and submit time into a new bean. The
     * money fields are formatted with two decimals and the time as a Chinese date string. If
     * several rows match, each one overwrites the previous values, so the last row wins.
     */
    public OrderPrintBean getOrderPrint(String orderId) {
        OrderPrintBean bean = new OrderPrintBean();
        // quotes are doubled so the id stays a single SQL string literal
        String sql = "select  sales_price, discount,realReceive ,submit_date from tb_order  where onlyId='"
                + String.valueOf(orderId).replace("'", "''") + "' and isDelete = 0";
        Logger.myLog().e("getOrderPrint");
        Logger.myLog().e(sql);
        try {
            Cursor cursor = DbManage.manager.execQuery(sql);
            while (cursor.moveToNext()) {
                bean.setTotalPrice(String.format("%.2f", cursor.getFloat(0)));
                bean.setDisCount(String.format("%.2f", cursor.getFloat(1)));
                bean.setRelPrice(String.format("%.2f", cursor.getFloat(2)));
                // submit_date is read as epoch milliseconds.
                long time = cursor.getLong(3);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);
                // A time at exactly 00:00 local time is shown as a date only, while, for example,
                // 09:30 is shown with hours, minutes and seconds as well.
                if (calendar.getTime().getHours() == 0
                        && calendar.getTime().getMinutes() == 0) {
                    bean.setOrderDate(dateFormat.format(calendar.getTime()));
                } else {
                    bean.setOrderDate(dateTimeFormat.format(calendar.getTime()));
                }
            }
            cursor.close();
            Logger.myLog().e("getOrderPrint" + gson.toJson(bean).toString());
        } catch (DbException e) {
            e.printStackTrace();
        }
        return bean;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Failures here are ignored, including a null mGpService when the service was never
            // bound.
            mGpService.closePort(0);
        } catch (Exception ee) {
        }
        if (conn != null) {
            unbindService(conn);
        }
        unregisterReceiver(blueToothBroadcastReceiver);
        unregisterReceiver(printerStatusBroadcastReceiver);
        unregisterReceiver(connectStatusBroadcastReceiver);

    }

    /**
     * Inserts line breaks so that each line's width, measured with the title view's text paint,
     * reaches about length pixels. Null or empty text is returned unchanged.
     */
    public String getAutoWrapText(int length, String text) {
        if (text != null && !text.isEmpty()) {
            StringBuffer buffer = new StringBuffer();
            StringBuffer temp = new StringBuffer();
            for (char c : text.toCharArray()) {
                // The check runs before each character is added, so a line is cut only after it
                // already measures length pixels or more and can end up slightly wider than the
                // limit.
                if (titleView.getPaint().measureText(temp.toString()) >= length) {
                    buffer.append(temp.toString() + "\n");
                    temp = new StringBuffer();
                }
                temp.append(c);
            }
            // Appends whatever is left after the last break, so no characters are lost.
            if (temp.length() > 0) {
                buffer.append(temp.toString());
            }
            text = buffer.toString();
        }
        return text;
    }

    /**
     * Renders the full scroll-view content, including parts scrolled off screen, into one bitmap.
     * It opens the share dialog with that bitmap right away and writes the same bitmap to fileName
     * as a PNG on a background thread.
     */
    public void saveScrollViewBitmap(final String fileName) {
        int h = 0;
        for (int i = 0; i < rootScrollView.getChildCount(); i++) {
            View view = rootScrollView.getChildAt(i);
            // Each child gets a white background before drawing, so the image has an opaque
            // background instead of whatever lies behind the view.
            view.setBackgroundColor(Color.parseColor("#ffffff"));
            // The children's heights are summed to get the full content height rather than the
            // visible height of the scroll view.
            h += view.getHeight();
        }
        final Bitmap bitmap = Bitmap.createBitmap(rootScrollView.getWidth(), h,
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        rootScrollView.draw(canvas);
        if (bitmap != null && bitmap.getByteCount() != 0) {
            ShareDialogView shareDialogView = new ShareDialogView(this,
                    rootScrollView, bitmap, 1);
            shareDialogView.showShareView();
        } else {
            Toast.makeText(this, "订单图片生成失败!", Toast.LENGTH_LONG).show();
        }
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(fileName);
                    if (out != null) {
                        // PNG is lossless, so the quality value 80 has no effect on the output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
                        out.flush();
                        out.close();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                File file = new File(fileName);
                Uri uri = Uri.fromFile(file);
                // Asks the media scanner to index the new file so it appears in gallery apps.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                Toast.makeText(OrderPrintActivity.this, "微进销订单图片已保存（请在手机存储“微进销订单图片”中查询）", Toast.LENGTH_LONG).show();
                super.onPostExecute(s);
            }
        }.execute("");
    }

}
