/*
 * Form that creates a supplier, or edits or soft-deletes one passed in. initData reads an optional
 * "supplier" extra and an "isEdit" flag, fills the fields from the supplier and shows the delete
 * icon only in edit mode. Saving validates the name and phone, updates the supplier that was
 * passed in or builds a new one, and returns it with result code 1. Deleting marks the record as
 * deleted instead of removing it.
 */
package com.sysazo.inventory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableSupplier;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.view.AlertDialog;

import org.xutils.ex.DbException;

/**
 * 类描述：新建供应商
 */
public class SupplierAddActivity extends BaseActivity {

    private EditText et_name;
    private TextView tv_next;
    private EditText et_tel;
    private EditText et_alipay;
    private EditText et_weChat;
    private EditText et_bank;
    private EditText et_address;
    private ImageView title_bar_back;
    private TextView title_bar_name;
    private ImageView title_bar_add;
    /**
     * The supplier being edited, taken from the intent; it is null in create mode until the first
     * successful save builds one.
     */
    private TableSupplier supplier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplier_add);
        initView();
        initEvent();
        // initData must run after initView, because it writes into the views that initView looks
        // up.
        initData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.tv_next:
            // 为空的时候进行操作
            if (Util.isEmpty(et_name.getText().toString().trim())) {
                Toast.makeText(mContext, "供应商名称不能为空!", Toast.LENGTH_SHORT).show();
                return;
            }
            // The phone is optional. An 11-character entry is checked as a mobile number and any
            // other length as a landline, so a 10-character entry goes to isTelNO.
            if (!Util.isEmpty(et_tel.getText().toString().trim())) {

                if (et_tel.getText().toString().trim().length() == 11) {
                    if (!Util.isMobileNO(et_tel.getText().toString().trim())) {
                        Toast.makeText(mContext, "您输入的手机号不正确!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                } else {
                    if (!Util.isTelNO(et_tel.getText().toString().trim())) {
                        Toast.makeText(mContext, "您输入的电话不正确！", Toast.LENGTH_SHORT).show();
                        return;
                    }

                }
            }

            try {
                // Edit path: overwrites the editable fields and modify time, sets supplierLevel
                // and isBackup to 0, and saves with saveOrUpdate. onlyId, uid, isDelete and
                // create_time keep their loaded values.
                if (supplier != null) {
                    supplier.setName(et_name.getText().toString().trim());
                    supplier.setTel(et_tel.getText().toString().trim());
                    supplier.setAddress(et_address.getText().toString().trim());
                    supplier.setAlipay(et_alipay.getText().toString().trim());
                    supplier.setWeChat(et_weChat.getText().toString().trim());
                    supplier.setBank_card(et_bank.getText().toString().trim());
                    supplier.setModify_time(getCurrentTime());
                    supplier.setSupplierLevel(0);
                    supplier.setIsBackup(0);
                    DbManage.manager.saveOrUpdate(supplier);
                } else {
                    // Assigning the field means that a second tap on save updates this new record
                    // instead of inserting another one.
                    supplier = new TableSupplier();
                    // onlyId joins the current time in milliseconds, getRandom() and str_imei. The
                    // delete path matches batches to a supplier by comparing supplier_id with this
                    // value.
                    supplier.setOnlyId(String.valueOf(getCurrentTime().getTime()) + String.valueOf(getRandom()) + str_imei);
                    supplier.setName(et_name.getText().toString().trim());
                    supplier.setTel(et_tel.getText().toString().trim());
                    supplier.setAddress(et_address.getText().toString().trim());
                    supplier.setAlipay(et_alipay.getText().toString().trim());
                    supplier.setWeChat(et_weChat.getText().toString().trim());
                    supplier.setBank_card(et_bank.getText().toString().trim());
                    supplier.setIsBackup(0);
                    supplier.setIsDelete(0);
                    // The owner is the stored user id with default "100", the same key that
                    // SupplierActivity filters on.
                    supplier.setUid((String) SPUtils.get(mContext, "用户id", "100"));
                    supplier.setModify_time(getCurrentTime());
                    supplier.setCreate_time(getCurrentTime());
                    DbManage.manager.save(supplier);
                    Toast.makeText(mContext, "添加供应商成功！", Toast.LENGTH_SHORT).show();
                }
            } catch (DbException e) {
                e.printStackTrace();
                // On failure the form stays open and no result is set, so the user can retry.
                Toast.makeText(mContext, "保存供应商失败！", Toast.LENGTH_SHORT).show();
                return;
            }
            // The result carries the saved supplier under "supplier" with code 1. The
            // ChooseSupplierActivity class only sets the intent's component; nothing is started
            // from here.
            Intent intent = new Intent(mContext, ChooseSupplierActivity.class);
            intent.putExtra("supplier", supplier);
            setResult(1, intent);
            finish();
            break;
        case R.id.title_bar_back:
            this.finish();
            break;
        case R.id.title_bar_add:
            // 是否确定删除记录的对话框
            new AlertDialog(mContext).builder().setMsg("您是否确定删除该条记录？").setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            }).setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Soft delete: isDelete becomes 1 and the row stays in the table, so
                        // SupplierActivity's isDelete = 0 filter hides it.
                        supplier.setIsDelete(1);
                        supplier.setModify_time(getCurrentTime());
                        supplier.setIsBackup(0);
                        DbManage.manager.saveOrUpdate(supplier);
                        DbManage.manager.selector(TableBatch.class).where("supplier_id", "=", supplier.getOnlyId()).findAll();
                        // The screen finishes without setting a result, unlike the save path.
                        SupplierAddActivity.this.finish();
                    } catch (DbException e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, "删除供应商失败！", Toast.LENGTH_SHORT).show();
                    }

                }
            }).show();
        default:
            break;
        }
    }

    @Override
    protected void initView() {
        et_name = (EditText) findViewById(R.id.et_name);
        et_tel = (EditText) findViewById(R.id.et_tel);
        // The alipay, WeChat and address inputs are bound to the layout views et_price, et_number
        // and et_total_price.
        et_alipay = (EditText) findViewById(R.id.et_price);
        et_weChat = (EditText) findViewById(R.id.et_number);
        et_bank = (EditText) findViewById(R.id.et_bank);
        et_address = (EditText) findViewById(R.id.et_total_price);
        tv_next = (TextView) findViewById(R.id.tv_next);
        title_bar_back = (ImageView) findViewById(R.id.title_bar_back);
        title_bar_name = (TextView) findViewById(R.id.title_bar_name);
        title_bar_add = (ImageView) findViewById(R.id.title_bar_add);
    }

    @Override
    protected void initEvent() {
        tv_next.setOnClickListener(this);
        title_bar_back.setOnClickListener(this);
        title_bar_add.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // If the extra is missing, supplier stays null, and saving then creates a new record.
        supplier = (TableSupplier) getIntent().getSerializableExtra("supplier");
        // The title and delete icon depend only on isEdit, not on whether a supplier was passed.
        if (getIntent().getBooleanExtra("isEdit", false)) {
            title_bar_name.setText("编辑供应商");
            title_bar_add.setVisibility(View.VISIBLE);
            title_bar_add.setImageResource(R.drawable.icon_img_white_delete);
        } else {
            title_bar_name.setText("新建供应商");
            title_bar_add.setVisibility(View.GONE);
        }

        if (supplier != null) {
            et_name.setText(supplier.getName());
            et_tel.setText(supplier.getTel());
            et_alipay.setText(supplier.getAlipay());
            et_weChat.setText(supplier.getWeChat());
            et_bank.setText(supplier.getBank_card());
            et_address.setText(supplier.getAddress());
        }

    }
}
