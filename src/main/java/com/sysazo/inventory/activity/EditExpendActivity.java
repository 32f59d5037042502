/*
 * Edits an existing expense record passed in the launching intent under "expendData", which
 * initData reads right away. Price, date and remark are filled once from the record, while onStart
 * refetches the classify list on every start and rebuilds the grid, marking items whose name
 * matches the record or the classify last tapped. Tapping a classify stores it in checkData. The
 * save button copies the date, remark, any tapped classify and the parsed price onto the same
 * record and writes it with saveOrUpdate before closing.
 */
package com.sysazo.inventory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.sysazo.inventory.view.DateChooseWheelViewDialog;
import com.sysazo.inventory.view.NoScrollGridView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class EditExpendActivity extends BaseActivity {
    private TextView title_bar_name;
    private ImageView title_bar_back;
    private NoScrollGridView mGridView;
    private LinearLayout mDateLayout;
    private TextView mDateTextView;
    private TextView mOverView;
    private EditText mDescTextView;
    private EditText mPriceTextView;
    /**
     * Holds the server list minus entries with isDelete equal to 1; grid positions index into it,
     * so it is cleared and refilled in place on each load.
     */
    private ArrayList<TableExpendClassify> tempExpendClassify = new ArrayList<>();

    private ExpendClassifyAdapter adapter;
    /**
     * The last parsed response; its unfiltered content is what the settings screen receives.
     */
    private ExpendClassify expendClassify;
    /**
     * The classify the user tapped, or null if none has been tapped; only a non-null value changes
     * the record's type, icon and name on save.
     */
    private TableExpendClassify checkData;
    /**
     * The record under edit; its fields are changed directly and this same object is saved.
     */
    private TableExpend expend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expend);

        // Read before initView and initData, and initData needs it to be non-null, so this screen
        // must be started with the "expendData" extra.
        expend = (TableExpend) getIntent().getSerializableExtra("expendData");
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void initView() {
        title_bar_name = (TextView) findViewById(R.id.title_bar_name);
        title_bar_back = (ImageView) findViewById(R.id.title_bar_back);
        mGridView = (NoScrollGridView) findViewById(R.id.mGridView);
        mDateLayout = (LinearLayout) findViewById(R.id.mDateLayout);
        mDateTextView = (TextView) findViewById(R.id.mDateTextView);
        mOverView = (TextView) findViewById(R.id.mOverView);
        mDescTextView = (EditText) findViewById(R.id.mDescTextView);
        mPriceTextView = (EditText) findViewById(R.id.mPriceTextView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the return from SetExpendClassifyActivity. Each success
        // rebuilds the classify grid; price, date and remark are filled once in initData.
        requestMethod();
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
                // Replacing expendClassify on each load means the settings screen always gets the
                // latest response.
                expendClassify = gson.fromJson(result, ExpendClassify.class);
                tempExpendClassify.clear();
                for (TableExpendClassify item : expendClassify.getContent()) {
                    // For example, an item with isDelete 1 is hidden, while 0 or any other value
                    // is shown.
                    if (item.getIsDelete() != 1)
                        tempExpendClassify.add(item);
                }

                // Preselection matches by name only, so every classify with the same name is
                // marked. A tapped classify is kept across reloads; otherwise checkData stays null.
                TableExpendClassify tapped = checkData;
                // Cleared first so checkData ends up pointing at an object from the new list,
                // never the old one; if the tapped name is gone from the new list it becomes null
                // and saving keeps the record's classify.
                checkData = null;
                for (TableExpendClassify item : tempExpendClassify) {
                    if (item.getName().equals(tapped != null ? tapped.getName() : expend.getName())) {
                        item.isCheck = true;
                        if (tapped != null)
                            checkData = item;
                    }
                }

                // A new adapter and listener are installed on each load; the listener reads
                // tempExpendClassify when tapped, so it sees the list's current contents.
                adapter = new ExpendClassifyAdapter(tempExpendClassify, mContext);
                mGridView.setAdapter(adapter);
                mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // the item after the last classify opens the classify settings
                        if (position == tempExpendClassify.size()) {
                            Intent intent = new Intent(EditExpendActivity.this, SetExpendClassifyActivity.class);
                            // Passes the full content, deleted entries included, not the filtered
                            // list.
                            intent.putExtra("expendClassify", expendClassify.getContent());
                            startActivity(intent);
                        } else {
                            for (TableExpendClassify item : tempExpendClassify) {
                                item.isCheck = false;
                            }
                            // After a tap only one item stays checked, unlike the name-based
                            // preselection, which can mark several.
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
    protected void initEvent() {
        title_bar_back.setOnClickListener(this);
        mDateLayout.setOnClickListener(this);
        mOverView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        title_bar_name.setText("日常支出");
        // df and dateFormat are inherited; the date label written here is the same text the save
        // button parses back with dateFormat.
        mPriceTextView.setText(df.format(expend.getMoney()));
        mDateTextView.setText(dateFormat.format(expend.getDateStr()));
        mDescTextView.setText(expend.getRemark());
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
                                    // The picker text is parsed with a pattern whose M and d
                                    // accept one or two digits, then reformatted with dateFormat
                                    // so the save step can parse it; if parsing fails the label
                                    // keeps its previous date.
                                    mDateTextView.setText(dateFormat.format(new SimpleDateFormat("yyyy-M-d").parse(time)));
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
                try {
                    // If the label can't be parsed, the record gets the current time instead of
                    // keeping its old date.
                    expend.setDateStr(dateFormat.parse(mDateTextView.getText().toString()));
                } catch (ParseException e) {
                    expend.setDateStr(new Date());
                    e.printStackTrace();
                }

                // Both flags are set to 0 on every save, whatever values the record arrived with.
                expend.setIsBackup(0);
                expend.setIsDelete(0);
                expend.setRemark(mDescTextView.getText().toString());

                // Without a new tap, the record keeps its original typeid, icon and name.
                if (checkData != null) {
                    expend.setTypeid(checkData.tid);
                    expend.setIcon(checkData.getIcon());
                    expend.setName(checkData.getName());
                }

                // An empty price saves as 0. Text that isn't a valid float focuses the price
                // field and nothing is saved.
                float money;
                try {
                    // For example, "12.5" saves 12.5, a field of only spaces saves 0, and "1.2.3"
                    // throws and stops here.
                    money = mPriceTextView.getText().toString().trim().isEmpty() ? 0 : Float.parseFloat(mPriceTextView.getText().toString().trim());
                } catch (NumberFormatException e) {
                    mPriceTextView.requestFocus();
                    // This break leaves the switch, so the object keeps the date, remark and
                    // classify already set above but is neither written nor closed.
                    break;
                }
                expend.setMoney(money);

                try {
                    // A DbException shows a message and keeps the screen open.
                    DbManage.manager.saveOrUpdate(expend);
                } catch (DbException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Reached only after a successful write.
                finish();

                break;
            case R.id.title_bar_back:
                finish();
                break;
        }
    }
}
