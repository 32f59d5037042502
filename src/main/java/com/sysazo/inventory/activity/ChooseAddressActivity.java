/*
 * Shows the stored recipient addresses in a list sorted by pinyin, filters them by pinyin as the
 * user types, and returns the tapped address as an "address" extra with result code 1. initData
 * runs from onStart, so the list is reloaded whenever the activity comes back into view, for
 * example after adding a recipient through ClientAddActivity. The filter rebuilds temp_addresses
 * and hands it to the adapter. Item clicks index into temp_addresses and fall back to the full
 * list when it is empty. The side bar jumps the list to the first entry for the touched letter.
 */
package com.sysazo.inventory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.adapter.ChooseAddressAdapter;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableAddress;
import com.sysazo.inventory.util.CharacterParser;
import com.sysazo.inventory.util.PinyinComparatorAddress;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.view.ClearEditText;
import com.sysazo.inventory.view.SideBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * 选择收货人
 */
public class ChooseAddressActivity extends BaseActivity {
    private ImageView title_bar_back, title_bar_add;
    private TextView title_bar_name;
    private List<TableAddress> addresses;
    private ListView lv_address;
    private ChooseAddressAdapter adapter;
    private ClearEditText filter_edit;
    private CharacterParser characterParser;
    private PinyinComparatorAddress pinyinComparator;
    /**
     * Holds the entries shown after filtering; click positions index into it once a filter has
     * produced matches.
     */
    private List<TableAddress> temp_addresses = new ArrayList<>();
    private boolean flag = false;    //标记是否找到筛选字段
    private SideBar sideBar;
    private TextView tv_dialog; // 中间弹出字母

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_address);
        pinyinComparator = new PinyinComparatorAddress();
        initView();
        initEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading here rather than in onCreate picks up addresses added on another screen.
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_add:
                Intent intent = new Intent(mContext, ClientAddActivity.class);
                startActivity(intent);
                break;
            case R.id.title_bar_back:
                finish();
                break;
        }
    }

    @Override
    protected void initView() {
        title_bar_name = (TextView) findViewById(R.id.title_bar_name);
        title_bar_back = (ImageView) findViewById(R.id.title_bar_back);
        lv_address = (ListView) findViewById(R.id.lv_address);
        filter_edit = (ClearEditText) findViewById(R.id.filter_edit);
        title_bar_add = (ImageView) findViewById(R.id.title_bar_add);
        sideBar = (SideBar)findViewById(R.id.sidrbar);
        tv_dialog = (TextView)findViewById(R.id.dialog);
        sideBar.setTextView(tv_dialog);
    }

    @Override
    protected void initEvent() {
        title_bar_back.setOnClickListener(this);
        title_bar_add.setOnClickListener(this);
        lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An empty filtered list is taken to mean no filter is in effect, so the position
                // refers to the full addresses list the adapter was first given.
                if (temp_addresses.size() == 0) {
                    temp_addresses = addresses;
                }
                Intent intent = new Intent(mContext, OrderInfoActivity.class);
                intent.putExtra("address", (Serializable) temp_addresses.get(position));
                setResult(1, intent);
                finish();
            }
        });
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // A return of -1 means no entry falls under that letter, so the list stays where
                // it is.
                if (position != -1) {
                    lv_address.setSelection(position);
                }

            }
        });
        filter_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The flag is reset once per entry. An entry that matches on initials is added
                // once; otherwise it is matched on full pinyin.
                flag = false;
                temp_addresses.clear();
                if (addresses != null) {
                    for (TableAddress bean : addresses) {
                        flag = false;
                        //filter_edit.getText().toString().trim()输入的字符串是否小于6个
                        if (filter_edit.getText().toString().trim().length() < 6) {
                            if (Util.getFirstPinYin(bean.getName()).contains
                                    (Util.getFullPinYin(filter_edit.getText().toString().trim()))) {
                                temp_addresses.add(bean);
                                flag = true;
                            }
                        }
                        if (!flag && Util.getFullPinYin(bean.getName()).contains(Util.getFullPinYin
                                (filter_edit.getText().toString().trim()))) {
                            temp_addresses.add(bean);
                        }
                    }
                }
                // The adapter is handed the filtered list after every change, including an empty
                // one when nothing matches.
                adapter.refush(temp_addresses);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initData() {
        title_bar_name.setText("选择收货人");
        characterParser = CharacterParser.getInstance();
        // A fresh list is made on each reload, so matches from an earlier filter are dropped.
        temp_addresses = new ArrayList<>();
        title_bar_add.setVisibility(View.VISIBLE);
        try {
            // Loads undeleted addresses stored under uid "100" or an empty uid, ordered by
            // create_time.
            addresses = DbManage.manager.selector(TableAddress.class).where("isDelete", "=", 0).and(WhereBuilder.b("uid", "=", "100")
                    .or("uid", "=", "")).orderBy("create_time", true).findAll();
            // When a user id other than "100" or empty is stored, that user's own undeleted
            // addresses are added. If the first query gave null, the second result replaces it.
            if (!SPUtils.get(mContext, "用户id", "100").equals("100") && !SPUtils.get(mContext, "用户id", "100").equals
                    ("")){
                if (addresses!= null) {
                    addresses.addAll( DbManage.manager.selector(TableAddress.class).where("isDelete", "=", 0).and("uid", "=",SPUtils.get(mContext, "用户id", "100")).orderBy("create_time", true).findAll());
                } else {
                    addresses = DbManage.manager.selector(TableAddress.class).where("isDelete", "=",
                            0).and("uid", "=",SPUtils.get(mContext, "用户id", "100")).orderBy("create_time", true).findAll();
                }
            }
            adapter = new ChooseAddressAdapter(mContext, addresses);
            lv_address.setAdapter(adapter);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (addresses != null) {
            // Collections.sort is stable, so entries the pinyin comparator treats as equal keep
            // their create_time order.
            Collections.sort(addresses, pinyinComparator);
        }
    }
}
