/*
 * Creates or edits a delivery address for a client. initData reads a serialized "address" extra:
 * if present the form is filled for editing, otherwise the screen is in create mode and takes the
 * owning client from the "customId" extra. onClick checks the name, any entered mobile and
 * landline numbers and the address, then either updates the passed record or saves a new one and
 * closes. The address field is shared by both methods, and its null state selects create versus
 * edit.
 */
package com.sysazo.inventory.activity;

import android.os.Bundle;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableAddress;
import com.sysazo.inventory.util.CharacterParser;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.Util;

import org.xutils.ex.DbException;

public class ClientAddressAddActivity extends BaseActivity {

    private TextView title_bar_name;
    private ImageView title_bar_back;
    private TextView tv_next;
    private EditText et_name;
    private EditText et_tel;
    private EditText et_address;
    private EditText et_phone;
    /**
     * Null means create mode; set from the intent in initData, and after a create it holds the
     * newly saved record.
     */
    private TableAddress address;
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_address_add);

        characterParser = CharacterParser.getInstance();

        initView();
        initEvent();
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.tv_next:
                // The name and the address text are required; mobile and landline are optional but
                // checked when non-empty. Each failure shows a toast and returns without saving.
                if (Util.isEmpty(et_name.getText().toString().trim())) {
                    Toast.makeText(mContext, "姓名不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Util.isEmpty(et_phone.getText().toString().trim())) {
                    if (!Util.isMobileNO(et_phone.getText().toString().trim())) {
                        Toast.makeText(mContext, "您输入的手机号不正确！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (!Util.isEmpty(et_tel.getText().toString().trim())) {
                    if (!Util.isTelNO(et_tel.getText().toString().trim())) {
                        Toast.makeText(mContext, "您输入的座机号不正确！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (Util.isEmpty(et_address.getText().toString().trim())) {
                    Toast.makeText(mContext, "地址不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // Edit path: only the name, numbers, address text, modify_time and isBackup
                    // change; onlyId, customId, uid, sort letter and create_time are kept from the
                    // passed record, and saveOrUpdate writes it back.
                    if (address != null) {
                        address.setName(et_name.getText().toString().trim());
                        address.setTel(et_tel.getText().toString().trim());
                        address.setAddress(et_address.getText().toString().trim());
                        address.setModify_time(getCurrentTime());
                        // isBackup is set back to 0 whenever the record changes.
                        address.setIsBackup(0);
                        address.setPhone(et_phone.getText().toString().trim());
                        DbManage.manager.saveOrUpdate(address);
                        Toast.makeText(mContext, "修改收货地址成功！", Toast.LENGTH_SHORT).show();
                    } else {
                        address = new TableAddress();
                        address.setOnlyId(getCurrentTime().getTime() + String.valueOf(getRandom()) + str_imei);
                        address.setName(et_name.getText().toString().trim());
                        // The sort letter is the first character of characterParser.getSelling on
                        // the name, replaced by "#" when Util.isAToZ rejects it.
                        String py = characterParser.getSelling(et_name.getText().toString().trim()).substring(0, 1);
                        address.setSortLetters(Util.isAToZ(py) ? py : "#");
                        address.setTel(et_tel.getText().toString().trim());
                        address.setAddress(et_address.getText().toString().trim());
                        // Getting a missing extra yields null, so an address created without a
                        // "customId" extra is saved with a null customId.
                        address.setCustomId(getIntent().getStringExtra("customId"));
                        address.setIsBackup(0);
                        address.setPhone(et_phone.getText().toString().trim());
                        address.setIsDelete(0);
                        address.setUid((String) SPUtils.get(mContext, "用户id", "100"));
                        address.setCreate_time(getCurrentTime());
                        address.setModify_time(getCurrentTime());
                        DbManage.manager.save(address);
                        Toast.makeText(mContext, "添加收货地址成功！", Toast.LENGTH_SHORT).show();
                    }
                    // Reached only after a successful save; a DbException keeps the form open with
                    // the failure toast instead.
                    finish();
                } catch (DbException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "保存收货地址失败！", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        title_bar_name = (TextView)findViewById(R.id.title_bar_name);
        title_bar_back = (ImageView)findViewById(R.id.title_bar_back);
        tv_next = (TextView)findViewById(R.id.tv_next);
        et_name = (EditText)findViewById(R.id.et_name);
        et_tel = (EditText)findViewById(R.id.et_tel);
        et_address = (EditText)findViewById(R.id.et_address);
        et_phone = (EditText) findViewById(R.id.et_phone);

    }

    @Override
    protected void initEvent() {
        title_bar_back.setOnClickListener(this);
        tv_next.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Passing a serialized TableAddress under "address" switches the screen into edit mode.
        address = (TableAddress) getIntent().getSerializableExtra("address");
        if (address != null) {
            title_bar_name.setText("编辑收货人");
            et_name.setText(address.getName());
            et_tel.setText(address.getTel());
            et_address.setText(address.getAddress());
            et_phone.setText(address.getPhone());
            // Puts the cursor at the end of each pre-filled field so typing continues the existing
            // text; the phone field is left as set.
            Selection.setSelection(et_name.getText(), address.getName().length());
            Selection.setSelection(et_tel.getText(), address.getTel().length());
            Selection.setSelection(et_address.getText(), address.getAddress().length());
        } else {
            title_bar_name.setText("新建收货人");
        }
    }
}
