/*
 * Binds a list of TableAddress records to rows of the client_address_item layout, one row per
 * address with four labelled fields: name, landline, delivery address and mobile number. A null
 * list shows as zero rows.
 */
package com.sysazo.inventory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.sqlite.TableAddress;
import com.sysazo.inventory.util.ViewHorldUtil;

import java.util.List;

public class ClientAddressAdapter extends BaseAdapter {

    private List<TableAddress> addresses;
    private Context mContext;

    public ClientAddressAdapter(Context context, List<TableAddress> strings){
        this.mContext=context;
        this.addresses=strings;
    }

    @Override
    public int getCount() {
        return addresses!=null?addresses.size():0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated only when no recycled view is passed in; all four texts are
        // overwritten on every bind, so recycled rows never keep another address's values.
        if(view==null){
            view= LayoutInflater.from(mContext).inflate(R.layout.client_address_item,null);
        }
        TextView tv_name=(TextView) ViewHorldUtil.get(view,R.id.tv_name);
        TextView tv_tel=(TextView)ViewHorldUtil.get(view,R.id.tv_tel);
        TextView tv_address=(TextView)ViewHorldUtil.get(view,R.id.tv_address);
        TextView tv_phone=(TextView)ViewHorldUtil.get(view,R.id.tv_phone);
        // Each value is appended to a fixed Chinese label, so a null field shows as the text
        // "null" after its label.
        tv_name.setText("姓名："+addresses.get(i).getName());
        tv_tel.setText("座机："+addresses.get(i).getTel());
        tv_address.setText("收获地址："+addresses.get(i).getAddress());
        tv_phone.setText("手机："+addresses.get(i).getPhone());
        return view;
    }
}
