/*
 * Form that creates a client together with one linked delivery address. On the add button, onClick
 * checks the name and any entered mobile and landline numbers, stopping with a toast at the first
 * failure, then saves a TableClient and a TableAddress that points to it through customId. A
 * successful save closes the screen, and ClientActivity reloads in onStart. The import entry opens
 * ImportClientActivity and closes this form.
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
import com.sysazo.inventory.sqlite.TableAddress;
import com.sysazo.inventory.sqlite.TableClient;
import com.sysazo.inventory.util.CharacterParser;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.Util;

public class ClientAddActivity extends BaseActivity{

    private EditText et_name;
    private EditText et_tel;
    private EditText et_address;
    private EditText et_weChat;
    private EditText et_alipay;
    private TextView title_bar_add;
    private ImageView title_bar_back;
    private TextView title_bar_name;
    private EditText et_phone;
    private StringBuffer sb =new StringBuffer();
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_add);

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
            case R.id.title_bar_add:
                // Name is required; phone and landline are optional but must pass their format
                // checks when filled in. A failure shows a toast and returns before anything is
                // saved.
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
                try {
                    TableClient client = new TableClient();
                    // Identifier built by joining the current time in milliseconds, a value from
                    // getRandom() and str_imei.
                    client.setOnlyId(getCurrentTime().getTime() + String.valueOf(getRandom()) + str_imei);
                    client.setName(et_name.getText().toString().trim());
                    client.setTel(et_tel.getText().toString().trim());
                    client.setAlipay(et_alipay.getText().toString().trim());
                    client.setWeChat(et_weChat.getText().toString().trim());
                    // The sort letter is the first character of the lowercased full pinyin of the
                    // name; anything Util.isAToZ rejects becomes "#".
                    String py = Util.getFullPinYin(client.getName())
                            .toLowerCase().substring(0, 1);
                    if (!Util.isAToZ(py)) {
                        py = "#";
                    }
                    client.setSortLetters(py);
                    // isDelete 0 and the uid below are the values ClientActivity filters on, so
                    // the new client shows in that list.
                    client.setIsBackup(0);
                    client.setIsDelete(0);
                    client.setUid((String) SPUtils.get(mContext, "用户id", "100"));
                    client.setCreate_time(getCurrentTime());
                    client.setModify_time(getCurrentTime());
                    client.setPhone(et_phone.getText().toString().trim());
                    client.setCustomerLevel("0");
                    // The client is saved first so that its onlyId exists before the address
                    // refers to it.
                    DbManage.manager.save(client);
                    TableAddress address = new TableAddress();
                    address.setOnlyId(getCurrentTime().getTime() + String.valueOf(getRandom()) + str_imei);
                    address.setName(et_name.getText().toString().trim());
                    address.setTel(et_tel.getText().toString().trim());
                    address.setAddress(et_address.getText().toString().trim());
                    // Links the address to its client by onlyId, not by the database id.
                    address.setCustomId(client.getOnlyId());
                    // The address reuses the client's sort letter and phone rather than computing
                    // its own.
                    address.setSortLetters(client.getSortLetters());
                    address.setPhone(client.getPhone());
                    address.setIsBackup(0);
                    address.setIsDelete(0);
                    address.setUid((String) SPUtils.get(mContext, "用户id", "100"));
                    address.setCreate_time(getCurrentTime());
                    address.setModify_time(getCurrentTime());
                    DbManage.manager.save(address);
                    Toast.makeText(mContext, "添加客户成功！", Toast.LENGTH_SHORT).show();
                    // Closing here only after both saves lets ClientActivity's onStart reload show
                    // the new client.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception during either save leaves the form open with this toast, so
                    // the user can retry.
                    Toast.makeText(mContext, "保存客户失败！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.import_layout:
                Intent intent = new Intent();
                intent.setClass(this,ImportClientActivity.class);
                startActivity(intent);
                // Finishing after starting the import screen means going back from it skips this
                // form.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        et_name = (EditText)findViewById(R.id.et_name);
        et_tel = (EditText)findViewById(R.id.et_tel);
        et_address = (EditText)findViewById(R.id.et_address);
        et_weChat = (EditText)findViewById(R.id.et_weChat);
        et_alipay = (EditText)findViewById(R.id.et_alipay);

        title_bar_add = (TextView)findViewById(R.id.title_bar_add);
        title_bar_back = (ImageView)findViewById(R.id.title_bar_back);
        title_bar_name = (TextView)findViewById(R.id.title_bar_name);
        et_phone = (EditText)findViewById(R.id.et_phone);

        // The import entry's listener is set here rather than in initEvent.
        findViewById(R.id.import_layout).setOnClickListener(this);
    }

    @Override
    protected void initEvent() {
        title_bar_add.setOnClickListener(this);
        title_bar_back.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        characterParser = CharacterParser.getInstance();
        title_bar_name.setText("新建客户");
        // The title-bar button shows a text label on this screen, which is why title_bar_add is a
        // TextView here.
        title_bar_add.setText("完成");
    }

}
