/*
 * Lets the user view and, in setting mode, edit the current user's payment methods, which are
 * stored locally as TableReceivableType rows. initData reads the mode, the preselected id and the
 * title from the launching Intent, loads rows from the local database and hands them to setList.
 * setList pads the list, builds the ReceivableAdapter and wires its callbacks. Edits made through
 * the adapter collect in updateReceivables, and nothing is sent until submit, when onClick posts
 * each queued row through updateReceivableType. Outside setting mode, picking a row returns it to
 * the caller as the activity result and closes the screen.
 */
package com.sysazo.inventory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.adapter.ReceivableAdapter;
import com.sysazo.inventory.constant.Constant;
import com.sysazo.inventory.request.boby.ReceivableDataBody;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableReceivableType;
import com.sysazo.inventory.util.Logger;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 收款方式
 */
public class ReceivableTypeActivity extends BaseActivity {

    private ImageView title_bar_back;
    private TextView title_bar_name;
    private ListView receivableTypesView;
    private List<TableReceivableType> receivableTypes;
    private ReceivableAdapter receivableAdapter = null;
    private TextView tv_cancel;
    private TextView tv_submit;

    /**
     * True when the launcher asks for setting mode; it decides which rows are loaded, whether
     * cancel and submit show, and what the adapter is told.
     */
    private boolean isSetting = false;
    /**
     * Replaced in initData by the "receivableChooseId" extra, which is null when the launcher did
     * not supply it, as the settings screen does not.
     */
    private String chooseId = "";
    /**
     * Rows changed on screen and waiting for submit; each entry becomes one server request, so
     * cancel or back discards every pending change.
     */
    private ArrayList<TableReceivableType> updateReceivables = new ArrayList<>();
    private ReceivableDataBody receivableDataBody = new ReceivableDataBody();
    /**
     * Blank rows built by setList to pad the list; it is set to null once they are merged in, so
     * setList is meant to run only once per screen.
     */
    private ArrayList<TableReceivableType> temp = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receivable_type);
        initView();
        initData();
        initEvent();
    }

    protected void initView() {
        title_bar_back = (ImageView) findViewById(R.id.title_bar_back);
        title_bar_name = (TextView) findViewById(R.id.title_bar_name);
        receivableTypesView = (ListView) findViewById(R.id.receivableTypesView);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
    }

    protected void initEvent() {
        title_bar_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    private void setList() {
        if (isSetting) {
            tv_cancel.setVisibility(View.VISIBLE);
            tv_submit.setVisibility(View.VISIBLE);
            // Setting mode always offers at least eight slots. With five loaded rows the loop runs
            // 8 - 5 = 3 times; the bound does not shrink because new rows go to temp, not
            // receivableTypes, until after the loop.
            if (receivableTypes.size() < 8) {
                for (int i = 0; i < (8 - receivableTypes.size()); i++) {
                    TableReceivableType receivableType = new TableReceivableType();
                    // The local id concatenates the current time in milliseconds, getRandom() and
                    // str_imei as strings, with no separator.
                    receivableType.setOnlyId(getCurrentTime().getTime() + "" + getRandom() + "" + str_imei);
                    receivableType.setUId((String) SPUtils.get(mContext, "用户id", ""));
                    // Padding rows are not queued, so an untouched blank slot is never sent to the
                    // server or saved; editing one queues it through onEdit.
                    temp.add(receivableType);
                }
            }
        } else {
            tv_cancel.setVisibility(View.GONE);
            tv_submit.setVisibility(View.GONE);
        }
        receivableTypes.addAll(temp);
        temp = null;
        // The adapter gets the same list object, so the adds and removes in the callbacks below
        // only need notifyDataSetChanged to show.
        receivableAdapter = new ReceivableAdapter(mContext, receivableTypes, isSetting, chooseId);
        receivableTypesView.setAdapter(receivableAdapter);
        receivableAdapter.setOnClickListener(new ReceivableAdapter.OnClickListener() {
            @Override
            public void onAdd(int position) {
                TableReceivableType receivableType = new TableReceivableType();
                receivableType.setOnlyId(getCurrentTime().getTime() + "" + getRandom() + "" + str_imei);
                receivableType.setUId((String) SPUtils.get(mContext, "用户id", ""));
                receivableTypes.add(receivableType);
                // A row added here is queued at once, even while its name is still blank; if
                // submitted blank it goes out with isDelete "1".
                updateReceivables.add(receivableType);
                receivableAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSelect(TableReceivableType receivableType) {
                Intent intent = new Intent();
                intent.putExtra("receivableTypeData", receivableType);
                // The caller reads the chosen row from the "receivableTypeData" extra under result
                // code Constant.RECEIVABLE_TYPE_CODE.
                setResult(Constant.RECEIVABLE_TYPE_CODE, intent);
                finish();
            }

            @Override
            public void onDelete(TableReceivableType receivableType, int position) {
                Logger.myLog().e("----onDelete---position:" + position);
                // The first eight positions are fixed slots: deleting one only blanks its name,
                // which updateReceivableType sends as a delete while the empty slot stays on
                // screen. Rows beyond them are flagged deleted and removed from the list.
                if (position < 8) {
                    receivableType.setReceivableName("");
                    updateReceivables.add(receivableType);
                } else {
                    receivableType.setIsDelete(1);
                    updateReceivables.add(receivableType);
                    receivableTypes.remove(receivableType);
                }
                receivableAdapter.notifyDataSetChanged();
            }

            @Override
            public void onEdit(TableReceivableType receivableType, int position) {
                // Removing before adding moves the row to the end of the queue instead of adding
                // another copy on every edit; the queued object is the one the adapter edits, so
                // its latest name is what gets sent.
                updateReceivables.remove(receivableType);
                updateReceivables.add(receivableType);
            }
        });
    }

    @Override
    protected void initData() {
        isSetting = getIntent().getBooleanExtra("isSetting", false);
        chooseId = getIntent().getStringExtra("receivableChooseId");
        title_bar_name.setText(getIntent().getStringExtra("title"));
        try {
            if (isSetting) {
                // Setting mode loads blank-named slots too, so cleared slots reappear as empty
                // fields; both queries keep only rows not flagged deleted that belong to the user
                // id stored under "用户id".
                receivableTypes = DbManage.manager.selector(TableReceivableType.class)
                        .where("isDelete", "=", 0).and("uid", "=", SPUtils.get(mContext, "用户id", "")).orderBy("receivableName", true).findAll();
            } else {
                // Picking mode drops blank names, so cleared slots are not offered as choices.
                receivableTypes = DbManage.manager.selector(TableReceivableType.class)
                        .where("isDelete", "=", 0).and("receivableName", "!=", "").and("uid", "=", SPUtils.get(mContext, "用户id", "")).findAll();
            }
            setList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateReceivableType(final TableReceivableType receivableType) {
        RequestParams params = new RequestParams("https://server.example/api/backReveiveType");
        // uid and token come from the receivableDataBody field; nothing in this class assigns
        // them, so they carry whatever its constructor sets.
        params.addParameter("uid", receivableDataBody.uid);
        params.addParameter("token", receivableDataBody.token);
        params.addParameter("tName", receivableType.getReceivableName());
        params.addParameter("dataId", receivableType.getOnlyId());
        // A blank name is sent as a delete, and so is a row flagged deleted.
        params.addParameter("isDelete", Util.isEmpty(receivableType.getReceivableName()) || receivableType.getIsDelete() == 1 ? "1" : "0");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.myLog().e(result);
                try {
                    // The local row is saved only when the server answers with status true, so on
                    // any failure the database keeps its old value even though the screen has
                    // already closed.
                    if (new JSONObject(result).getBoolean("status")) {
                        DbManage.manager.saveOrUpdate(receivableType);
                    } else {
                        // When status is false, the server's code field becomes the toast text.
                        Toast.makeText(mContext, new JSONObject(result).getString("code"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(mContext, "修改失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                finish();
                break;

            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_submit:
                // Each queued row gets its own request and none is awaited; finish runs right
                // away, so results arrive while the screen is closing.
                for (TableReceivableType receivableType : updateReceivables) {
                    updateReceivableType(receivableType);
                }
                finish();
                break;
        }
    }
}
