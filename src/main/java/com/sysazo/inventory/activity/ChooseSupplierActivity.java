/*
 * Lists the stored suppliers, filters them by pinyin as the user types, and returns the chosen
 * supplier as a "supplier" extra with result code 1. initData runs from onStart, reloading
 * suppliers from the database and copying them into currentSuppliers. That list is passed to the
 * adapter and is the one item clicks index into. Adding a supplier goes through
 * SupplierAddActivity for a result, and a supplier returned from there is passed straight back as
 * this activity's own result. A notice view appears when a typed filter matches nothing.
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
import com.sysazo.inventory.adapter.SupplierAdapter;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableSupplier;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.view.ClearEditText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * 选择供应商
 */
public class ChooseSupplierActivity extends BaseActivity  {

    private ImageView title_bar_back, title_bar_add;
    private TextView title_bar_name,title_layout_no_friends;
    private List<TableSupplier> suppliers;
    private ListView lv_supplier;
    private SupplierAdapter adapter;
    private ClearEditText filter_edit;
    /**
     * Filled with the full copy in initData and with the filtered entries after typing; each time
     * it is the list last given to the adapter.
     */
    private List<TableSupplier> currentSuppliers = new ArrayList<>();
    private boolean flag =false;    //标记是否找到筛选字段

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_supplier);
        initView();
        initEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_add:
                Intent intent = new Intent(mContext, SupplierAddActivity.class);
                // Request code 1 is matched in onActivityResult to pass a newly added supplier
                // back to the caller.
                startActivityForResult(intent, 1);
                break;
            case R.id.title_bar_back:
                finish();
                break;
        }
    }

    @Override
    protected void initView() {
        title_bar_back = (ImageView) findViewById(R.id.title_bar_back);
        title_bar_name = (TextView) findViewById(R.id.title_bar_name);
        lv_supplier = (ListView) findViewById(R.id.lv_supplier);
        title_bar_add = (ImageView) findViewById(R.id.title_bar_add);
        filter_edit = (ClearEditText) findViewById(R.id.filter_edit);
        title_layout_no_friends=(TextView)findViewById(R.id.title_layout_no_friends);
        title_bar_add.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initEvent() {
        title_bar_back.setOnClickListener(this);
        title_bar_add.setOnClickListener(this);
        lv_supplier.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, StockActivity.class);
                // currentSuppliers is the list passed to the adapter in initData and on every
                // refresh, so the position needs no fallback list.
                intent.putExtra("supplier", (Serializable) currentSuppliers.get(position));
                setResult(1, intent);
                finish();
            }
        });
        filter_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilt from scratch on every keystroke, starting from the full suppliers list.
                currentSuppliers.clear();
                if (suppliers != null) {
                    // The flag is reset for each supplier, so a name that matched by initials is
                    // not added a second time by its full pinyin.
                    for (TableSupplier bean : suppliers) {
                        flag=false;
                        //filter_edit.getText().toString().trim()输入的字符串是否小于6个
                        if (filter_edit.getText().toString().trim().length()<6) {
                            if (Util.getFirstPinYin(bean.getName()).contains
                                    (Util.getFullPinYin(filter_edit.getText().toString().trim()))) {
                                currentSuppliers.add(bean);
                                flag=true;
                            }
                        }
                        if (!flag&&Util.getFullPinYin(bean.getName()).contains(Util.getFullPinYin
                                (filter_edit.getText().toString().trim()))) {
                            currentSuppliers.add(bean);
                        }
                    }
                }
                adapter.refush(currentSuppliers);
                // The notice shows only when nothing matched and the trimmed input is not empty;
                // an empty filter hides it even if there are no suppliers.
                if (currentSuppliers.size() == 0&&!Util.isEmpty(filter_edit.getText().toString().trim())) {
                    title_layout_no_friends.setVisibility(View.VISIBLE);
                } else {
                    title_layout_no_friends.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initData() {
        // Cleared first because onStart runs again each time the activity returns to view, and the
        // copy below would otherwise repeat entries.
        currentSuppliers.clear();
        try {
            // Loads undeleted suppliers kept under uid "100" or an empty uid, ordered by
            // create_time.
            suppliers = DbManage.manager.selector(TableSupplier.class).where("isDelete", "=", 0).and(WhereBuilder.b("uid", "=", "100").or("uid", "=", "")).orderBy("create_time", true).findAll();
            // A stored user id other than "100" or empty adds that user's own suppliers. A null
            // first result is replaced by the second query.
            if (!SPUtils.get(mContext, "用户id","100").equals("100")&& !SPUtils.get(mContext, "用户id","100").equals("")){
                if (suppliers!= null) {
                    suppliers.addAll( DbManage.manager.selector(TableSupplier.class).where("isDelete", "=", 0).and("uid", "=",SPUtils.get(mContext, "用户id","100")).orderBy("create_time", true).findAll());
                } else {
                    suppliers = DbManage.manager.selector(TableSupplier.class).where("isDelete", "=", 0).and("uid", "=",SPUtils.get(mContext, "用户id","100")).orderBy("create_time", true).findAll();
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        if(suppliers!=null) {
            currentSuppliers.addAll(suppliers);
        }
        adapter = new SupplierAdapter(mContext, currentSuppliers,false);
        lv_supplier.setAdapter(adapter);
        title_bar_name.setText("选择供应商");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 回传
        if (requestCode == 1 && resultCode == 1) {
            Intent intent = new Intent(mContext, StockActivity.class);
            intent.putExtra("supplier", data.getSerializableExtra("supplier"));
            setResult(1, intent);
            finish();
        }
    }
}
