/*
 * Lets the user pick a Bluetooth printer by listing the previously saved device, scanning for
 * nearby devices and storing the chosen device's address and name in preferences. onCreate builds
 * the views, wires the clicks, seeds the list from the saved address and registers a broadcast
 * receiver; onStart checks location permission and then schedules a scan 400 ms later. The
 * receiver shows a loading header while a scan runs, adds each newly found device, and starts the
 * scan once Bluetooth reports it is on. Tapping a device while no scan runs saves it and closes
 * the screen, and onDestroy undoes the pending message, the scan and the receiver.
 */
package com.sysazo.inventory.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.adapter.BluetoothListAdapter;
import com.sysazo.inventory.util.Logger;
import com.sysazo.inventory.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class PrintSetActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TextView titleView,rightView,markView;
    private BluetoothAdapter bluetoothAdapter=null;
    private ListView listView;
    private BluetoothListAdapter adapter=null;
    private View loadView;
    /**
     * Backing list handed to the adapter in initData; it holds at most the saved device before
     * scan results are added through the adapter.
     */
    private List<BluetoothDevice> deviceList=new ArrayList<>();
    /**
     * Concatenation of every address added during the current scan, searched with indexOf to skip
     * repeats; it is recreated on each new scan.
     */
    private StringBuilder blueToothAds=null;
    /**
     * Saved printer address from preferences, kept so a scan does not add that device a second
     * time after it was seeded into the list.
     */
    private String blueToothAddress;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_set);
        initView();
        initEvent();
        initData();
        // The receiver is registered here and unregistered in onDestroy, so both calls must stay
        // paired across the activity lifetime.
        registerBroadcastReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            String[] perArr=new String[1];
            // Only one permission is requested per pass and the method returns early, so the
            // delayed scan below is not scheduled until both location permissions are granted.
            if (ActivityCompat.checkSelfPermission(PrintSetActivity.this,Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
                perArr[0]=Manifest.permission.ACCESS_FINE_LOCATION;
                ActivityCompat.requestPermissions(PrintSetActivity.this,perArr,1);
                return;
            }
            if (ActivityCompat.checkSelfPermission(PrintSetActivity.this,Manifest.permission.ACCESS_COARSE_LOCATION)!=PackageManager.PERMISSION_GRANTED){
                perArr[0]=Manifest.permission.ACCESS_COARSE_LOCATION;
                ActivityCompat.requestPermissions(PrintSetActivity.this,perArr,1);
                return;
            }
        }

        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                startDisCovery();
            }
        };
        // Runs startDisCovery after 400 ms; the message is removed in onDestroy so it cannot fire
        // on a finished activity.
        handler.sendEmptyMessageDelayed(1,400);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches both requests in onStart; only the first result is checked
        // because each request asks for a single permission.
        if (requestCode==1 && grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
            startDisCovery();
        }
    }

    private void startDisCovery(){
        blueToothAds=new StringBuilder();
        // When the adapter is off it is only enabled here; the actual scan starts later in the
        // receiver when the STATE_ON broadcast arrives.
        if (bluetoothAdapter!=null){
            if (bluetoothAdapter.isEnabled()){
                bluetoothAdapter.startDiscovery();
                markView.setText("蓝牙搜索中……");
            }else {
                bluetoothAdapter.enable();
                markView.setText("蓝牙开启……");
            }
        }
    }

    private void stopDisCovery(){
        if (bluetoothAdapter!=null){
            if (bluetoothAdapter.isDiscovering()){
                bluetoothAdapter.cancelDiscovery();
            }
        }
    }

    private void registerBroadcastReceiver(){
        IntentFilter intent=new IntentFilter();
        intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intent.addAction(BluetoothDevice.ACTION_FOUND);
        intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(broadcastReceiver,intent);
    }

    private BroadcastReceiver broadcastReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)){
                // Any existing header is removed before adding, so repeated STARTED broadcasts
                // never stack several loading headers; loadView is the only header this code adds.
                if (listView.getHeaderViewsCount()>0){
                    listView.removeHeaderView(loadView);
                }
                listView.addHeaderView(loadView);
            }else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
                if (listView.getHeaderViewsCount()>0){
                    listView.removeHeaderView(loadView);
                }
            }else if (BluetoothDevice.ACTION_FOUND.equals(action)){
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Example: the first ACTION_FOUND for a new address appends it and adds the
                // device, while a repeat broadcast for the same address finds it in blueToothAds
                // and is ignored.
                if (!device.getAddress().equals(blueToothAddress) && blueToothAds.indexOf(device.getAddress())==-1){
                    blueToothAds.append(device.getAddress());
                    adapter.addRefush(device);
                }
                // Logs the device's details on every found broadcast, including skipped
                // duplicates.
                Logger.myLog().e(String.format("device.getName()=%s  device.getAddress()=%s  device.getBondState()=%d device.describeContents()=%d, getDeviceClass()=%d;"
                        ,device.getName(),device.getAddress(),device.getBondState(),device.describeContents(),device.getBluetoothClass().getDeviceClass()));
                Logger.myLog().e(String.format("getDeviceClass()=%d   getMajorDeviceClass()=%d;",device.getBluetoothClass().getDeviceClass(),device.getBluetoothClass().getMajorDeviceClass()));
            }else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
                // A missing state extra yields 0, which matches none of the handled states and is
                // ignored.
                int blueState=intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,0);
                if (BluetoothAdapter.STATE_ON==blueState){
                    // Guarded so a scan already started elsewhere is not restarted when the state
                    // broadcast arrives.
                    if (!bluetoothAdapter.isDiscovering()){
                        bluetoothAdapter.startDiscovery();
                    }
                    markView.setText("蓝牙搜索中……");
                }else if (BluetoothAdapter.STATE_TURNING_OFF==blueState){
                    Toast.makeText(PrintSetActivity.this,"蓝牙关闭中,蓝牙扫码终止……",Toast.LENGTH_LONG).show();
                    if (bluetoothAdapter.isDiscovering()){
                        bluetoothAdapter.cancelDiscovery();
                    }
                }else if (BluetoothAdapter.STATE_OFF==blueState){
                    Toast.makeText(PrintSetActivity.this,"蓝牙已关闭,蓝牙扫码终止……",Toast.LENGTH_LONG).show();
                    if (bluetoothAdapter.isDiscovering()){
                        bluetoothAdapter.cancelDiscovery();
                    }
                }
            }
        }
    };

    @Override
    protected void initView() {
        titleView= (TextView) findViewById(R.id.title_bar_name);
        rightView= (TextView) findViewById(R.id.title_bar_add);
        listView= (ListView) findViewById(R.id.scan_listView);
        // Inflated with no parent; markView lives inside it, so its status text is visible only
        // while the header is attached by the receiver.
        loadView = LinearLayout.inflate(this,R.layout.bluetooth_loading,null);
        markView= (TextView) loadView.findViewById(R.id.mark_view);
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.title_bar_back).setOnClickListener(this);
        rightView.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        titleView.setText("设置打印机蓝牙");
        rightView.setText("搜索");
        bluetoothAdapter= BluetoothAdapter.getDefaultAdapter();
        // SPUtils.get returns an Object, and prefixing an empty string turns it into a String,
        // with an empty result meaning nothing is saved yet.
        blueToothAddress= "" + SPUtils.get(PrintSetActivity.this, "blueToothAddress", "");
        String blueToothName="" + SPUtils.get(PrintSetActivity.this,"bluetoothName","");
        if(!blueToothAddress.isEmpty()){
            deviceList.clear();
            // The saved device is shown at the top before any scan runs, built from its address
            // alone.
            BluetoothDevice bluetoothDevice= bluetoothAdapter.getRemoteDevice(blueToothAddress);
            deviceList.add(bluetoothDevice);
        }
        adapter=new BluetoothListAdapter(PrintSetActivity.this,deviceList);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.title_bar_back){
            finish();
        }else if (v.getId()==R.id.title_bar_add){
            // The search button restarts the whole process: the repeat filter and list are
            // cleared, then the saved device is put back before scanning.
            blueToothAds=new StringBuilder();
            adapter.clearRefresh();
            blueToothAddress= "" + SPUtils.get(PrintSetActivity.this, "blueToothAddress", "");
            String blueToothName="" + SPUtils.get(PrintSetActivity.this,"bluetoothName","");
            if(!blueToothAddress.isEmpty()){
                deviceList.clear();
                BluetoothDevice bluetoothDevice= bluetoothAdapter.getRemoteDevice(blueToothAddress);
                deviceList.add(bluetoothDevice);
                // The same deviceList instance passed to the adapter is cleared and refilled, then
                // pushed to the adapter with refush.
                adapter.refush(deviceList);
            }
            if (bluetoothAdapter!=null){
                if (bluetoothAdapter.isEnabled()){
                    // Avoids restarting a scan already in progress; only the status text is
                    // updated in that case.
                    if (!bluetoothAdapter.isDiscovering()){
                        bluetoothAdapter.startDiscovery();
                    }
                    markView.setText("蓝牙搜索中……");
                }else {
                    bluetoothAdapter.enable();
                    markView.setText("蓝牙开启……");
                }
            }
        }
    }

    @Override
    //点击选择蓝牙设备
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored while a scan is running, so a device can only be chosen after discovery
        // has finished or been cancelled.
        if (bluetoothAdapter==null || !bluetoothAdapter.isDiscovering()){
            BluetoothDevice bluetoothDevice= (BluetoothDevice) adapter.getItem(position);
            // These keys are the same ones read in initData and onClick, so the choice becomes the
            // seeded device next time.
            SPUtils.put(PrintSetActivity.this,"blueToothAddress",bluetoothDevice.getAddress());
            SPUtils.put(PrintSetActivity.this,"bluetoothName",bluetoothDevice.getName());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler!=null){
            // Passing null removes every pending message, including the delayed scan posted in
            // onStart.
            handler.removeCallbacksAndMessages(null);
        }
        // Cancels any scan still running so the adapter is not left discovering after the screen
        // closes.
        stopDisCovery();
        unregisterReceiver(broadcastReceiver);
    }
}
