/*
 * List adapter over Bluetooth devices, where each row shows a device's name and hardware address.
 * addRefush appends one device, clearRefresh empties the list and refush swaps in another list,
 * and each then redraws. The list is kept by reference, so addRefush and clearRefresh change the
 * caller's own list.
 */
package com.sysazo.inventory.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.util.ViewHorldUtil;

import java.util.List;

/**
 * Bluetooth printers: the saved one and those found by discovery, each with name and address.
 */
public class BluetoothListAdapter extends BaseAdapter {

    private Context mContext;
    private List<BluetoothDevice> devices;

    public BluetoothListAdapter(Context context, List<BluetoothDevice> devices) {
        this.mContext = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        // A null list shows no rows, but addRefush and clearRefresh need a non-null list.
        return devices != null ? devices.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_bluetooth, null);
        }
        TextView tv_name = ViewHorldUtil.get(view, R.id.tv_name);
        TextView tv_address = ViewHorldUtil.get(view, R.id.tv_address);
        BluetoothDevice device = devices.get(i);
        String name = device.getName();
        // A device whose name comes back null shows 未知设备 instead.
        tv_name.setText(name == null ? "未知设备" : name);
        tv_address.setText(device.getAddress());
        return view;
    }

    public void addRefush(BluetoothDevice device) {
        // There is no duplicate check: a device added twice shows in two rows.
        devices.add(device);
        notifyDataSetChanged();
    }

    public void clearRefresh() {
        devices.clear();
        notifyDataSetChanged();
    }

    public void refush(List<BluetoothDevice> devices) {
        this.devices = devices;
        notifyDataSetChanged();
    }
}
