/*
 * Edits the list of expense categories passed in through the Intent, then posts the whole list to
 * the server when the user leaves. onCreate splits the incoming list by isDelete into an active
 * list and a removed list, and two MyAdapter instances show them in two stacked lists. Tapping an
 * item's button moves it to the other list and sets its isDelete flag, both on the list item and
 * on the entry with the same tid in expendClassifies, which is the list that gets sent. New
 * categories come back from AddExpendClassifyActivity and are put at the front. Back, from the
 * title bar or the device, triggers requestMethod, which closes the screen.
 */
package com.sysazo.inventory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.request.boby.UpdateExpendClassifyBody;
import com.sysazo.inventory.sqlite.TableExpendClassify;
import com.sysazo.inventory.util.Logger;
import com.sysazo.inventory.util.ViewHorldUtil;
import com.sysazo.inventory.view.NoScrollListview;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SetExpendClassifyActivity extends BaseActivity {

    private ImageView title_bar_back, title_bar_add;
    private TextView title_bar_name;
    private NoScrollListview listView;
    /**
     * adapter shows the active list and adapter1 the removed list; the constructor flag picks
     * which.
     */
    private MyAdapter adapter, adapter1;
    private NoScrollListview listView1;
    /**
     * expendClassifies is the full list sent to the server; the other two split it by isDelete and
     * drive the two views.
     */
    private ArrayList<TableExpendClassify> expendClassifies, deleteExpendClassifies, addExpendClassifies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_expend_list);
        // The caller must supply the "expendClassify" extra, because the loop below iterates this
        // list directly.
        expendClassifies = (ArrayList<TableExpendClassify>) getIntent().getSerializableExtra("expendClassify");
        deleteExpendClassifies = new ArrayList<>();
        addExpendClassifies = new ArrayList<>();
        // The split keeps the same objects as expendClassifies, so flag changes made through
        // either list show up in the request body.
        for (TableExpendClassify expend : expendClassifies) {
            if (expend.getIsDelete() == 1) {
                deleteExpendClassifies.add(expend);
            } else {
                addExpendClassifies.add(expend);
            }
        }
        initView();
        initEvent();
        initData();
    }

    @Override
    protected void initView() {
        title_bar_name = (TextView) findViewById(R.id.title_bar_name);
        title_bar_back = (ImageView) findViewById(R.id.title_bar_back);
        title_bar_add = (ImageView) findViewById(R.id.title_bar_add);
        listView = (NoScrollListview) findViewById(R.id.listView);
        listView1 = (NoScrollListview) findViewById(R.id.listView1);
        title_bar_add.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initEvent() {
        title_bar_back.setOnClickListener(this);
        title_bar_add.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        title_bar_name.setText("类别设置");
        // true builds the adapter for active categories, whose buttons delete; false builds the
        // one for removed categories, whose buttons restore.
        adapter = new MyAdapter(true);
        listView.setAdapter(adapter);

        adapter1 = new MyAdapter(false);
        listView1.setAdapter(adapter1);
    }

    /**
     * The whole list is sent, deleted entries included, each carrying its isDelete flag. The
     * screen closes when the request ends; on error a toast says the changes were not saved.
     */
    private void requestMethod() {
        RequestParams params = new RequestParams("https://server.example/api/expendTypEdit");
        params.setAsJsonContent(true);
        UpdateExpendClassifyBody updateExpendClassifyBody = new UpdateExpendClassifyBody();
        updateExpendClassifyBody.data = expendClassifies;
        // gson is not declared in this class; the body wraps expendClassifies in the data field of
        // UpdateExpendClassifyBody.
        params.setBodyContent(gson.toJson(updateExpendClassifyBody));
        Logger.myLog().e(gson.toJson(updateExpendClassifyBody));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.myLog().e(result);
                // Any reply closes the screen; the result body is only logged, not checked.
                finish();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                Toast.makeText(SetExpendClassifyActivity.this, "保存失败，请重试", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // On cancel the screen stays open and no toast is shown, so back can be pressed
                // again to resend.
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
                onBackPressed();
                break;
            case R.id.title_bar_add:
                Intent intent = new Intent(this, AddExpendClassifyActivity.class);
                // Request code 1 is matched in onActivityResult together with result code 1.
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back closes the screen only through the request's callbacks.
        requestMethod();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) {
            // A new category goes to the front of both the full list and the active list; only
            // adapter is refreshed, because the removed list did not change.
            expendClassifies.add(0, (TableExpendClassify) data.getSerializableExtra("expendClassifyImg"));
            addExpendClassifies.add(0, (TableExpendClassify) data.getSerializableExtra("expendClassifyImg"));
            adapter.notifyDataSetChanged();
        }
    }

    public class MyAdapter extends BaseAdapter {

        /**
         * True when this adapter lists active categories and its button deletes, false when it
         * lists removed ones and its button restores; the name follows the button's action, not
         * the items' state.
         */
        private boolean isDelete;

        public MyAdapter(boolean isDelete) {
            this.isDelete = isDelete;
        }

        @Override
        public int getCount() {
            // Each adapter reads the activity's lists directly, so any change to them needs
            // notifyDataSetChanged on the matching adapter.
            return isDelete ? addExpendClassifies.size() : deleteExpendClassifies.size();
        }

        @Override
        public Object getItem(int position) {
            return isDelete ? addExpendClassifies.get(position) : deleteExpendClassifies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is reused when one is given; each branch below sets the name, icon and
            // button image, so nothing from the row's previous item remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(SetExpendClassifyActivity.this).inflate(R.layout.adapter_expend_classify, parent, false);
            }
            TextView nameView = (TextView) ViewHorldUtil.get(convertView, R.id.nameView);
            ImageView mImageView = (ImageView) ViewHorldUtil.get(convertView, R.id.mImageView);
            ImageView btnDelete = (ImageView) ViewHorldUtil.get(convertView, R.id.btnDelete);
            if (isDelete) {
                x.image().bind(mImageView, addExpendClassifies.get(position).getIcon());
                nameView.setText(addExpendClassifies.get(position).getName());
                btnDelete.setImageResource(R.drawable.icon_delete);
            } else {
                x.image().bind(mImageView, deleteExpendClassifies.get(position).getIcon());
                nameView.setText(deleteExpendClassifies.get(position).getName());
                btnDelete.setImageResource(R.drawable.icon_add);
            }

            // The listener captures position and reads the list at tap time; both lists are
            // redrawn after each move, so later taps see current positions.
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isDelete) {
                        // The tid lookup flags the matching entry in expendClassifies, which is
                        // what requestMethod sends; it stops at the first match.
                        for (TableExpendClassify expend : expendClassifies) {
                            if (expend.tid.equals(addExpendClassifies.get(position).tid)) {
                                expend.setIsDelete(1);
                                break;
                            }
                        }
                        // The item moves from the active list to the end of the removed list. For
                        // example, with active [A, B] and removed [], tapping B's button leaves
                        // active [A] and removed [B], with B's isDelete set to 1.
                        TableExpendClassify expendClassify = addExpendClassifies.get(position);
                        expendClassify.setIsDelete(1);
                        deleteExpendClassifies.add(expendClassify);
                        addExpendClassifies.remove(expendClassify);
                    } else {
                        for (TableExpendClassify expend : expendClassifies) {
                            if (expend.tid.equals(deleteExpendClassifies.get(position).tid)) {
                                expend.setIsDelete(0);
                                break;
                            }
                        }
                        // Restoring is the mirror case: isDelete goes back to 0 and the item moves
                        // to the end of the active list.
                        TableExpendClassify expendClassify = deleteExpendClassifies.get(position);
                        expendClassify.setIsDelete(0);
                        addExpendClassifies.add(expendClassify);
                        deleteExpendClassifies.remove(expendClassify);
                    }
                    // Both lists changed, so both adapters must redraw; the unqualified call
                    // refreshes this adapter, which is also one of the two called below.
                    notifyDataSetChanged();
                    adapter1.notifyDataSetChanged();
                    adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

    }
}
