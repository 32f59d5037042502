/*
 * Lists import candidates (ClientModel) by name and phone, and turns a candidate into a stored
 * client on demand. Rows whose isAdd is 1 get an enabled, fully opaque add button; any other value
 * shows it half transparent and disabled. Pressing add saves a TableClient and a matching
 * TableAddress linked by customId, both stamped with the current user id and a second-precision
 * time, then sets isAdd to 0 and redraws so the button turns off. onRefresh swaps in a new list
 * and redraws.
 */
package com.sysazo.inventory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.inventory.R;
import com.sysazo.inventory.model.ClientModel;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableAddress;
import com.sysazo.inventory.sqlite.TableClient;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.util.ViewHorldUtil;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.xutils.ex.DbException;

public class ClientImplAdapter extends BaseAdapter{

    private List<ClientModel> list;
    private Context mContext;
    public SimpleDateFormat sdf=null;
    public DecimalFormat df = new DecimalFormat("#.##");

    public ClientImplAdapter(Context context, List<ClientModel> models){
        this.list = models;
        this.mContext = context;
        // Second-precision pattern that getCurrentTime uses to strip milliseconds from every
        // stored timestamp.
        sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 用于从外部刷新数据
     * */
    public void onRefresh(List<ClientModel> models){
        this.list = models;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        if(list == null || list.size() ==0)
            return null;
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.import_client_item, null);
        }

        final TextView tv_name = (TextView) ViewHorldUtil.get(convertView, R.id.name_view);
        final TextView tv_tel = (TextView) ViewHorldUtil.get(convertView,R.id.tel_view);

        final ClientModel clientModel = list.get(i);
        tv_name.setText(clientModel.name);
        tv_tel.setText(clientModel.tel);

        if(clientModel.isAdd == 1){
            convertView.findViewById(R.id.btn_view).setAlpha(1.0f);
            convertView.findViewById(R.id.btn_view).setEnabled(true);
            convertView.findViewById(R.id.btn_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    TableClient tableClient=new TableClient();
                    // The id is the epoch millisecond value of getCurrentTime followed by
                    // getRandom's five digits; since milliseconds were dropped, the time part ends
                    // in 000, so two ids made in the same second differ only in the random part.
                    tableClient.setOnlyId(String.valueOf(getCurrentTime().getTime())+String.valueOf(getRandom()));
                    tableClient.setName(clientModel.name);
                    tableClient.setTel(clientModel.tel);

                    try {
                        // An empty pinyin, or any first letter outside a–z, is filed under "#".
                        String pinYin= Util.getFullPinYin(tableClient.getName()).toLowerCase();
                        String sortString= pinYin.isEmpty() ? "#" : pinYin.substring(0,1);
                        if(Util.isAToZ(sortString)==false){
                            sortString="#";
                        }
                        tableClient.setSortLetters(sortString);
                        tableClient.setIsBackup(0);
                        tableClient.setIsDelete(0);
                        // The user id comes from SPUtils under the key 用户id, with "100" when
                        // nothing is stored; the address below uses the same lookup.
                        tableClient.setUid((String) SPUtils.get(mContext,"用户id","100"));
                        tableClient.setCreate_time(getCurrentTime());
                        tableClient.setModify_time(getCurrentTime());
                        DbManage.manager.save(tableClient);

                        // 对应的收货地址表
                        TableAddress tableAddress=new TableAddress();
                        // Fresh getCurrentTime and getRandom calls give the address its own
                        // onlyId; customId ties it back to the client just saved, and the address
                        // text starts empty.
                        tableAddress.setOnlyId(String.valueOf(getCurrentTime().getTime())+String.valueOf(getRandom()));
                        tableAddress.setName(clientModel.name);
                        tableAddress.setTel(clientModel.tel);
                        tableAddress.setAddress("");
                        tableAddress.setCustomId(tableClient.getOnlyId());
                        tableAddress.setSortLetters(tableClient.getSortLetters());
                        tableAddress.setIsBackup(0);
                        tableAddress.setIsDelete(0);
                        tableAddress.setUid((String) SPUtils.get(mContext,"用户id","100"));
                        tableAddress.setCreate_time(getCurrentTime());
                        tableAddress.setModify_time(getCurrentTime());
                        DbManage.manager.save(tableAddress);

                        Toast.makeText(mContext,"添加客户成功！",Toast.LENGTH_SHORT).show();
                        // Clearing isAdd in the shared model is what disables the button on the
                        // next bind; it runs only if both saves succeed, so a DbException leaves
                        // the row addable.
                        clientModel.isAdd = 0;
                        notifyDataSetChanged();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            });
        }else{
            convertView.findViewById(R.id.btn_view).setAlpha(0.5f);
            convertView.findViewById(R.id.btn_view).setEnabled(false);
        }


        return convertView;
    }

    //获取当前时间
    public Date getCurrentTime(){
        Date createTime;
        try {
            // Formatting to yyyy-MM-dd HH:mm:ss and parsing back drops the milliseconds, e.g.
            // 10:15:30.678 becomes 10:15:30.000; if parsing fails, the unrounded current time is
            // used.
            createTime=sdf.parse(sdf.format(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
            createTime=new Date();
        }
        return createTime;
    }

    public int getRandom(){
        Random random=new Random();
        // nextDouble lies in [0, 1), so the value lies in [10000, 100000) and the cast truncates
        // it to 10000–99999, always five digits; e.g. 0.5 gives 55000.
        return (int)(10000+random.nextDouble()*90000);
    }

}
