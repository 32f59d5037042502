/*
 * Shows a filterable list of order-goods rows as one page inside InvoicingActivity, with a filter
 * box and a scan button above it. Rows come from the constructor and can later be replaced through
 * refresh. onCreateView runs initView, initEvent and initData in that order, because the listeners
 * and the adapter need the views found first. Each edit of the filter sends the trimmed text to
 * the activity with the flag true, and the scan button asks the activity to start a scan with
 * true. A scan result is turned into ";"-joined codes and written into the filter box, which then
 * fires the text watcher.
 */
package com.sysazo.inventory.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.sysazo.inventory.BaseFragment;
import com.sysazo.inventory.R;
import com.sysazo.inventory.activity.InvoicingActivity;
import com.sysazo.inventory.adapter.SellInvoicingAdapter;
import com.sysazo.inventory.constant.Constant;
import com.sysazo.inventory.sqlite.TableOrderGoods;
import com.sysazo.inventory.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class SellInvoicingFragment extends BaseFragment {
    private View view;
    private ListView lv_stock_invoicing;
    private ClearEditText filter_edit;
    /**
     * Null when the no-argument constructor is used, so the adapter then starts from null.
     */
    private List<TableOrderGoods> orderGoodses;
    private SellInvoicingAdapter mAdapter;
    private ImageView iv_scan1;

    /**
     * Valid only after onCreateView, since mAdapter is created in initData and is null before
     * that.
     */
    public void refresh(List<TableOrderGoods> orderGoodses) {
        this.orderGoodses = orderGoodses;
        mAdapter.refresh(orderGoodses);
    }


    public SellInvoicingFragment() {
    }

    @SuppressLint("ValidFragment")
    public SellInvoicingFragment(List<TableOrderGoods> orderGoodses) {
        this.orderGoodses = orderGoodses;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_stock_invoicing, null);
        initView();
        initEvent();
        initData();
        return view;
    }

    @Override
    protected void initView() {
        lv_stock_invoicing = (ListView) view
                .findViewById(R.id.lv_stock_invoicing);
        filter_edit = (ClearEditText) view.findViewById(R.id.filter_edit);
        iv_scan1 = (ImageView) view.findViewById(R.id.iv_scan1);


    }

    @Override
    protected void initEvent() {
        // onTextChanged fires on every change, including the setText done in onActivityResult, so
        // a scan immediately filters the list.
        filter_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((InvoicingActivity) getActivity()).setFilterText(filter_edit.getText().toString().trim(), true);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        iv_scan1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InvoicingActivity) getActivity()).setIntent(true);
            }
        });

    }


    @Override
    protected void initData() {
        // A new adapter is built on each view creation, from whatever list was last stored by the
        // constructor or refresh.
        mAdapter = new SellInvoicingAdapter(getActivity(), orderGoodses);
        lv_stock_invoicing.setAdapter(mAdapter);
        lv_stock_invoicing.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果（在界面上显示）
        if (requestCode == Constant.INTENT_SCAN_CODE) {
            // The result code is compared against the same constant as the request code, so any
            // other result code is ignored.
            if (resultCode == Constant.INTENT_SCAN_CODE) {
                ArrayList<String> results = data.getStringArrayListExtra("SCAN_CODE_RESULT_STRING");
                if (results != null) {
                    StringBuffer strIds = new StringBuffer();
                    for (String id : results) {
                        // Keeps only the text before the first full-width comma. Example: results
                        // ["A12，box", "B7"] become "A12;B7".
                        if (id.contains("，")) {
                            strIds.append(id.split("，")[0] + ";");
                        } else {
                            strIds.append(id + ";");
                        }
                    }
                    // Drops the trailing separator. An empty result list yields "", which clears
                    // the filter.
                    if (strIds.toString().endsWith(";")) {
                        strIds.deleteCharAt(strIds.lastIndexOf(";"));
                    }
                    filter_edit.setText(strIds.toString());
                }

            }
        }
    }
}
