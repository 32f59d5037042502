/*
 * Screen flow: initData attaches the grid adapter over icons and posts the category list request,
 * whose reply refills icons. Tapping a grid cell marks one icon as chosen. The add button runs
 * save, which checks the name and the chosen icon and posts the new category; a reply whose status
 * is true returns the category to the caller and closes the screen. checkData is the selection
 * that save reads, and every reload clears it.
 */
package com.sysazo.inventory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.adapter.ExpendClassifyAdapter;
import com.sysazo.inventory.request.boby.AddExpendClassifyBody;
import com.sysazo.inventory.request.boby.ExpendClassifyBody;
import com.sysazo.inventory.request.model.ExpendClassify;
import com.sysazo.inventory.sqlite.TableExpendClassify;
import com.sysazo.inventory.util.Logger;
import com.sysazo.inventory.util.Util;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Adds an expense category: a name and an icon picked from the server's categories. On success
 * the new category is handed back with result code 1 under "expendClassifyImg".
 */
public class AddExpendClassifyActivity extends BaseActivity {
    private ImageView title_bar_back;
    private TextView title_bar_name;
    private TextView title_bar_add;
    private EditText et_name;
    private GridView mGridView;
    /**
     * Never reassigned: the instance given to the adapter in initData is cleared and refilled in
     * place on each reply.
     */
    private ArrayList<TableExpendClassify> icons = new ArrayList<>();
    private ExpendClassifyAdapter adapter;
    /**
     * The icon the user picked. It is null before any pick and after each reload, and save will
     * not send while it is null.
     */
    private TableExpendClassify checkData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_expend_classify);
        initView();
        initEvent();
        initData();
    }

    @Override
    protected void initView() {
        title_bar_back = (ImageView) findViewById(R.id.title_bar_back);
        title_bar_name = (TextView) findViewById(R.id.title_bar_name);
        title_bar_add = (TextView) findViewById(R.id.title_bar_add);
        et_name = (EditText) findViewById(R.id.et_name);
        mGridView = (GridView) findViewById(R.id.mGridView);
    }

    @Override
    protected void initEvent() {
        title_bar_back.setOnClickListener(this);
        title_bar_add.setOnClickListener(this);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's trailing "设置" cell picks nothing.
                if (position >= icons.size()) {
                    return;
                }
                // Clearing every flag first keeps one selection: tapping cell 2 after cell 0
                // leaves only cell 2 marked.
                for (TableExpendClassify item : icons) {
                    item.isCheck = false;
                }
                checkData = icons.get(position);
                checkData.isCheck = true;
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void initData() {
        title_bar_name.setText("添加类别");
        adapter = new ExpendClassifyAdapter(icons, this);
        mGridView.setAdapter(adapter);
        requestIcons();
    }

    /**
     * 从服务端的开销分类取可选图标
     */
    private void requestIcons() {
        RequestParams params = new RequestParams("https://inventory-api.example/api/expendTypeList");
        params.setAsJsonContent(true);
        params.setBodyContent(gson.toJson(new ExpendClassifyBody()));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.myLog().e(result);
                // A null body or null content leaves the grid empty instead of failing.
                ExpendClassify expendClassify = gson.fromJson(result, ExpendClassify.class);
                icons.clear();
                if (expendClassify != null && expendClassify.getContent() != null) {
                    icons.addAll(expendClassify.getContent());
                }
                // The old pick may not be in the refilled list, so the selection is dropped and
                // must be made again.
                checkData = null;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failure only prints the trace; the grid keeps its previous contents, which on
                // first load means empty.
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void save() {
        final String name = et_name.getText().toString().trim();
        // Checked after trimming, so surrounding spaces are never sent as part of the name.
        if (Util.isEmpty(name)) {
            Toast.makeText(mContext, "请输入类别名称", Toast.LENGTH_SHORT).show();
            return;
        }
        if (checkData == null) {
            Toast.makeText(mContext, "请选择分类图标", Toast.LENGTH_SHORT).show();
            return;
        }
        final AddExpendClassifyBody body = new AddExpendClassifyBody();
        // Joins the epoch milliseconds of the current whole second, the five-digit random number
        // and the getImie value. Because getCurrentTime drops milliseconds, the time part ends in
        // 000: a time ending in 000, then 55000, then the device value.
        body.id = getCurrentTime().getTime() + String.valueOf(getRandom()) + str_imei;
        body.name = name;
        body.icon = checkData.getIcon();
        RequestParams params = new RequestParams("https://server.example/api/expendTypAdd");
        params.setAsJsonContent(true);
        params.setBodyContent(gson.toJson(body));
        Logger.myLog().e(gson.toJson(body));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.myLog().e(result);
                try {
                    // A reply that is not JSON, or that lacks a true status, falls through to the
                    // failure toast below.
                    if (new JSONObject(result).optBoolean("status")) {
                        // Built from the sent body, not from the reply: tid takes the generated id
                        // and isDelete is set to 0.
                        TableExpendClassify item = new TableExpendClassify();
                        item.tid = body.id;
                        item.setName(body.name);
                        item.setIcon(body.icon);
                        item.setIsDelete(0);
                        // Result code 1 tells the caller a category was added; the item travels as
                        // an Intent extra under that key.
                        setResult(1, new Intent().putExtra("expendClassifyImg", item));
                        finish();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(mContext, "添加失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // Network errors show the same toast as a rejected save, and the screen stays open
                // so the user can retry.
                Toast.makeText(mContext, "添加失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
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
            case R.id.title_bar_add:
                save();
                break;
        }
    }
}
