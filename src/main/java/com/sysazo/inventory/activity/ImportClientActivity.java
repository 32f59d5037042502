/*
 * Lists the phone's contacts that have phone numbers, flags those already stored as clients for
 * the current user, and filters the list by name as the user types. onCreate runs initView,
 * initEvent and initData in that order. initData must call getClients before getPhoneContacts,
 * because the contact loop reads tels to set isAdd. The adapter is then built from clientModels,
 * which the text watcher later filters.
 */
package com.sysazo.inventory.activity;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.adapter.ClientImplAdapter;
import com.sysazo.inventory.model.ClientModel;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

/**
 * 导入通讯录Activity
 */
public class ImportClientActivity extends BaseActivity {

    /**
     * Phone numbers of the current user's saved clients, filled by getClients and used to mark
     * contacts already added.
     */
    public List<String> tels = null;

    public List<String> userNames = null;

    /**
     * Full contact list, fed to the adapter when the filter is empty and searched when it is not.
     */
    public List<ClientModel> clientModels = null;

    /**
     * Subset matching the latest filter text, rebuilt on every text change.
     */
    private List<ClientModel> temps = null;

    private TextView title_bar_add = null;

    private ListView listView = null;

    private TextView titleView = null;

    private ClientImplAdapter adapter = null;

    private TextView markView = null;

    /**
     * Loading header row with markView inside it, removed again in the finally block of
     * getPhoneContacts.
     */
    private View loadView = null;

    private ClearEditText clearEditText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_client);
        initView();
        initEvent();
        initData();
    }

    @Override
    protected void initView() {
        findViewById(R.id.title_bar_add).setVisibility(View.INVISIBLE);
        titleView = (TextView) findViewById(R.id.title_bar_name);
        listView = (ListView) findViewById(R.id.client_listview);
        clearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        loadView = LinearLayout.inflate(this, R.layout.bluetooth_loading, null);
        markView = (TextView) loadView.findViewById(R.id.mark_view);
    }

    @Override
    protected void initEvent() {
        clearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String name = s.toString();
                temps = new ArrayList<>();
                // The match is a case-sensitive substring test on the name, so typing "Li" keeps
                // "Lisa" but not "lisa". Clearing the box restores the full list.
                if(name != null && !name.isEmpty()){
                    for (ClientModel model : clientModels) {
                        if(model.name != null && model.name.contains(name)){
                            temps.add(model);
                        }
                    }
                    adapter.onRefresh(temps);

                }else{
                    adapter.onRefresh(clientModels);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.title_bar_name).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        markView.setText("加载通信录联系中……");
        listView.addHeaderView(loadView);
        titleView.setText("手机通讯录");
        getClients();
        getPhoneContacts();
        adapter = new ClientImplAdapter(this, clientModels);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (R.id.title_bar_name == v.getId()) {
            finish();
            finish();
        }
    }

    /**
     * 得到手机通讯录联系人信息
     **/
    private void getPhoneContacts() {
        clientModels = new ArrayList<>();
        try {
            // 获取手机联系人
            Uri contactsUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            // One row comes back per phone number, sorted by the primary sort key, so a contact
            // with two numbers appears twice.
            Cursor phones = getContentResolver().query(contactsUri, new String[]{ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY);
            while (phones.moveToNext()) {
                ClientModel clientModel = new ClientModel();
                // 得到联系人姓名和手机号码
                clientModel.name = phones.getString(phones.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                // Phone.DATA1 is the same column as the NUMBER column requested in the projection.
                String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                clientModel.tel = phoneNumber;
                // isAdd is 0 when the exact number string is already a saved client and 1
                // otherwise. A number stored with spaces does not match the same digits written
                // without them.
                clientModel.isAdd = tels == null ? 1 : tels.contains(phoneNumber) == true ? 0 : 1;
                clientModels.add(clientModel);
            }
            // the adapter is created after this method runs in initData
            if (adapter != null)
                adapter.onRefresh(clientModels);
            // Clears the loading message only after every row has been read.
            markView.setText("");
            phones.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not the query threw, and the count check avoids removing a header
            // that is no longer present.
            if (listView.getHeaderViewsCount() > 0)
                listView.removeHeaderView(loadView);
        }
    }

    /**
     * 查询客户信息
     */
    private void getClients() {
        // The user id comes from shared preferences, and each single quote is doubled so the value
        // stays inside the SQL string literal.
        String uid = String.valueOf(SPUtils.get(this, "用户id", "")).replace("'", "''");
        String sql = "select name,tel from tb_client where uid='" + uid +
                "'";
        tels = new ArrayList<>();
        userNames = new ArrayList<>();
        try {
            Cursor cursor = DbManage.manager.execQuery(sql);
            // Only column 1, the tel value, is collected, and a null cursor leaves tels empty.
            while (cursor != null && cursor.moveToNext()) {
                tels.add(cursor.getString(1));
            }
            if (cursor != null)
                cursor.close();
        } catch (DbException e) {
            // On a database error tels stays an empty list, so every contact is shown with isAdd
            // 1.
            e.printStackTrace();
        }
    }
}
