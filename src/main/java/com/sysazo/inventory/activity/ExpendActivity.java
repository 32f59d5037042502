/*
 * Creates a new expense record. onCreate sets the title and today's date and attaches the
 * listeners, including a text watcher on the price field, and onStart fetches the classify list
 * through initClassify and rebuilds the grid. The user must tap a classify, held in checkData, and
 * enter a price before the save button builds a TableExpend. That record gets a generated id, the
 * user id from preferences, the chosen date, remark and classify, and is inserted with save. A
 * successful insert closes the screen.
 */
package com.sysazo.inventory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.adapter.ExpendClassifyAdapter;
import com.sysazo.inventory.request.boby.ExpendClassifyBody;
import com.sysazo.inventory.request.model.ExpendClassify;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableExpend;
import com.sysazo.inventory.sqlite.TableExpendClassify;
import com.sysazo.inventory.util.Logger;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.view.DateChooseWheelViewDialog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ExpendActivity extends BaseActivity {
    private TextView title_bar_name;
    private ImageView title_bar_back;
    private GridView mGridView;
    private LinearLayout mDateLayout;
    private TextView mDateTextView;
    private TextView mOverView;
    private EditText mDescTextView;
    private EditText mPriceTextView;
    /**
     * Holds only classifies whose isDelete is not 1; grid position N is element N here, and the
     * position equal to its size is the settings entry.
     */
    private ArrayList<TableExpendClassify> tempExpendClassify = new ArrayList<>();

    private ExpendClassifyAdapter adapter;
    private ExpendClassify expendClassify;
    /**
     * Set only by a grid tap and reset to null on every successful load; saving refuses to run
     * while it is null.
     */
    private TableExpendClassify checkData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expend);
        initView();
        initData();
        initEvent();
    }

    private void requestMethod() {
        RequestParams params = new RequestParams("https://inventory-api.example/api/expendTypeList");
        params.setAsJsonContent(true);
        ExpendClassifyBody expendClassifyBody = new ExpendClassifyBody();
        params.setBodyContent(gson.toJson(expendClassifyBody));
        Logger.myLog().e(gson.toJson(expendClassifyBody));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.myLog().e(result);
                expendClassify = gson.fromJson(result, ExpendClassify.class);
                tempExpendClassify.clear();
                checkData = null;
                for (TableExpendClassify item : expendClassify.getContent()) {
                    // For example, an entry with isDelete 1 is skipped, while 0 or any other value
                    // is kept.
                    if (item.getIsDelete() != 1)
                        tempExpendClassify.add(item);
                }
                // A fresh adapter on each load; the listener below reads the activity's list
                // field, which the next load clears and refills.
                adapter = new ExpendClassifyAdapter(tempExpendClassify, ExpendActivity.this);
                mGridView.setAdapter(adapter);

                mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // the item after the last classify opens the classify settings
                        if (position == tempExpendClassify.size()) {
                            Intent intent = new Intent(ExpendActivity.this, SetExpendClassifyActivity.class);
                            // Passes the full content, deleted entries included, not the filtered
                            // list.
                            intent.putExtra("expendClassify", expendClassify.getContent());
                            startActivity(intent);
                        } else {
                            for (TableExpendClassify item : tempExpendClassify) {
                                item.isCheck = false;
                            }
                            tempExpendClassify.get(position).isCheck = true;
                            checkData = tempExpendClassify.get(position);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                throwable.printStackTrace();
                Toast.makeText(ExpendActivity.this, "分类加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException e) {
                e.printStackTrace();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void initView() {
        title_bar_name = (TextView) findViewById(R.id.title_bar_name);
        title_bar_back = (ImageView) findViewById(R.id.title_bar_back);
        mGridView = (GridView) findViewById(R.id.mGridView);
        mDateLayout = (LinearLayout) findViewById(R.id.mDateLayout);
        mDateTextView = (TextView) findViewById(R.id.mDateTextView);
        mOverView = (TextView) findViewById(R.id.mOverView);
        mDescTextView = (EditText) findViewById(R.id.mDescTextView);
        mPriceTextView = (EditText) findViewById(R.id.mPriceTextView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refetches classifies on every start, such as after returning from the settings screen.
        // The rebuilt list shows nothing checked, and checkData is cleared with it so a new
        // selection is needed before saving.
        initClassify();
    }

    @Override
    protected void initEvent() {
        title_bar_back.setOnClickListener(this);
        mDateLayout.setOnClickListener(this);
        mOverView.setOnClickListener(this);

        mPriceTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each edit passes the current text and the field to Util.numberFormat; what it
                // changes is decided there.
                Util.numberFormat(s, mPriceTextView);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initClassify() {
        // Every call sends a new request, and the grid shows whichever response is applied last.
        requestMethod();
    }

    @Override
    protected void initData() {
        title_bar_name.setText("日常支出");
        // Defaults the date to today, in the same dateFormat that save parses back.
        mDateTextView.setText(dateFormat.format(new Date()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mDateLayout:
                DateChooseWheelViewDialog endDateChooseDialog = new DateChooseWheelViewDialog(this,
                        new DateChooseWheelViewDialog.DateChooseInterface() {
                            @Override
                            public void getDateTime(String time, boolean longTimeChecked) {
                                Logger.myLog().e(time);
                                try {
                                    // The picker text is parsed with dateFormat itself, so only
                                    // text already in that format updates the label; anything else
                                    // is caught and the label keeps its value.
                                    mDateTextView.setText(dateFormat.format(dateFormat.parse(time)));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, false);
                endDateChooseDialog.setTimePickerGone(true);
                endDateChooseDialog.setDateDialogTitle("选择日期");
                endDateChooseDialog.showDateChooseDialog();
                break;
            case R.id.mOverView:
                // Both checks return before any record is created, leaving the screen open.
                if (checkData == null) {
                    Toast.makeText(this, "请选择分类图标", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mPriceTextView.getText().toString().trim().isEmpty()) {
                    Toast.makeText(this, "请填写支出金额", Toast.LENGTH_SHORT).show();
                    return;
                }

                TableExpend expend = new TableExpend();
                // Falls back to "100" when no user id is stored; the cast needs the stored value
                // to be a String.
                expend.setUid((String) SPUtils.get(mContext, "用户id", "100"));
                // The id joins the value of getCurrentTime().getTime(), then getRandom(), then
                // str_imei, as one string.
                expend.setExpendId(getCurrentTime().getTime() + String.valueOf(getRandom()) + str_imei);

                try {
                    // If the label can't be parsed, the record is dated with the current time.
                    expend.setDateStr(dateFormat.parse(mDateTextView.getText().toString()));
                } catch (ParseException e) {
                    expend.setDateStr(new Date());
                    e.printStackTrace();
                }

                expend.setIsBackup(0);
                expend.setIsDelete(0);
                expend.setRemark(mDescTextView.getText().toString());

                expend.setTypeid(checkData.tid);

                if (checkData != null) {
                    expend.setIcon(checkData.getIcon());
                    expend.setName(checkData.getName());
                }

                // The price is parsed from the trimmed text; for example " 8.50 " gives 8.5.
                expend.setMoney(mPriceTextView.getText().toString().trim().isEmpty() ? 0 : Float.parseFloat(mPriceTextView.getText().toString().trim()));

                try {
                    // A DbException shows a message and keeps the screen open, so a failed
                    // insert is reported to the user.
                    DbManage.manager.save(expend);
                } catch (DbException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Reached only after the insert succeeds.
                finish();

                break;
            case R.id.title_bar_back:
                finish();
                break;
        }
    }
}
