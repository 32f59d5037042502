/*
 * Shows goods catalog entries as buttons, styling the one whose onlyId equals chooseId as checked,
 * and removes an entry when its delete icon is tapped. Removal writes status 2 and isBackup 0 to
 * the entry and to its direct children, saves them through DbManage.manager, then calls initData
 * on the hosting ClassifyActivity. setChooseId only stores the id, so the new highlight appears
 * the next time rows are bound.
 */
package com.sysazo.inventory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.activity.ClassifyActivity;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableGoodsCatalog;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.ViewHorldUtil;

import java.util.List;

import org.xutils.ex.DbException;

public class ClassifyAdapter extends BaseAdapter {

    private List<TableGoodsCatalog> catalogs;
    private Context context;
    private String chooseId="";

    public ClassifyAdapter(Context context, List<TableGoodsCatalog> catalogs,
                           String chooseId){
        this.context=context;
        this.catalogs=catalogs;
        this.chooseId=chooseId;
    }

    public void setChooseId(String id){
        chooseId=id;
    }

    @Override
    public int getCount() {
        return catalogs==null?0:catalogs.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView= LayoutInflater.from(context).inflate(R.layout.classify_item,null);
        }
        TextView tv_name=(TextView)ViewHorldUtil.get(convertView,R.id.tv_name);
        ImageView iv_delete=(ImageView)ViewHorldUtil.get(convertView,R.id.iv_delete);
        FrameLayout fl_main=(FrameLayout)ViewHorldUtil.get(convertView,R.id.fl_main);

        // Both branches set the background and the text color because recycled views keep the
        // previous row's style; checked rows get opaque white text, the rest opaque black.
        if(catalogs.get(position).getOnlyId().equals(chooseId)){
            fl_main.setBackgroundResource(R.drawable.classify_btn_bg_check);
            tv_name.setTextColor(0xffffffff);
        }else{
            fl_main.setBackgroundResource(R.drawable.classify_btn_bg);
            tv_name.setTextColor(0xff000000);
        }
        tv_name.setText(catalogs.get(position).getName());
        // A new listener is attached on each bind and captures the final position, so it acts on
        // whatever entry is at that index when tapped; context must be a ClassifyActivity for the
        // cast further down.
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    catalogs.get(position).setStatus(2);
                    catalogs.get(position).setIsBackup(0);
                    // The entry is saved before its children are queried, so a DbException after
                    // this point leaves the parent changed while the children and the activity
                    // refresh are skipped.
                    DbManage.manager.saveOrUpdate(catalogs.get(position));

                    //修改次级目录状态
                    List<TableGoodsCatalog> temp= DbManage.manager.selector(TableGoodsCatalog.class)
                            .where("UId","=", SPUtils.get(context,"用户id","100"))
                            .where("status","=","1")
                            .where("fatherID","=", catalogs.get(position).getOnlyId()).findAll();
                    // Only one level is touched: rows whose fatherID is this entry's onlyId, owned
                    // by the user id stored under 用户id (default "100"), and still at status 1.
                    if (temp!= null) {
                        for (TableGoodsCatalog bean:temp){
                            bean.setStatus(2);
                            bean.setIsBackup(0);
                            DbManage.manager.saveOrUpdate(bean);
                        }
                    }
                    ((ClassifyActivity)context).initData();
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });

        return convertView;
    }
}
