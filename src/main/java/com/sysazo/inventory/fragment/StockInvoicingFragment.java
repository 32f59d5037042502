/*
 * Shows a filterable list of batch rows as the stock page inside InvoicingActivity. It is built
 * the same way as the sell page, but every call to the activity passes false. The batch list
 * arrives through the constructor or refresh, and the adapter is created in initData. Because of
 * that, onCreateView must have finished initView and initEvent before data binding. The text
 * watcher forwards each trimmed edit to the activity, the scan icon asks the activity to start a
 * scan, and a returned scan writes the codes into the filter, which re-triggers the watcher.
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
import com.sysazo.inventory.adapter.StockInvoicingAdapter;
import com.sysazo.inventory.constant.Constant;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class StockInvoicingFragment extends BaseFragment {
    private View view;
    private ListView lv_stock_invoicing;
    private StockInvoicingAdapter mAdapter;
    private ClearEditText filter_edit;
    /**
     * Null when the no-argument constructor is used. The adapter is still built from it.
     */
    private List<TableBatch> batchs;
    private ImageView iv_scan1;

    /**
     * Calling this before onCreateView fails, because mAdapter is only assigned in initData.
     */
    public void refresh(List<TableBatch> batchs) {
        this.batchs = batchs;
        mAdapter.refresh(batchs);
    }

    public StockInvoicingFragment() {
    }

    @SuppressLint("ValidFragment")
    public StockInvoicingFragment(List<TableBatch> batchs) {
        this.batchs = batchs;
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
        filter_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((InvoicingActivity) getActivity()).setFilterText(filter_edit.getText().toString().trim(), false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        iv_scan1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((InvoicingActivity) getActivity()).setIntent(false);
            }
        });

    }


    @Override
    protected void initData() {
        // Rebuilt on every view creation from the list most recently stored in batchs.
        mAdapter = new StockInvoicingAdapter(getActivity(), batchs);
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
            // Only a result code equal to the scan constant is handled; cancelled or other results
            // leave the filter untouched.
            if (resultCode == Constant.INTENT_SCAN_CODE) {
                ArrayList<String> results = data.getStringArrayListExtra("SCAN_CODE_RESULT_STRING");
                if (results != null) {
                    StringBuffer strIds = new StringBuffer();
                    for (String id : results) {
                        // Each scanned entry is cut at its first full-width comma. Example:
                        // ["C3，x", "D4"] gives the filter "C3;D4".
                        if (id.contains("，")) {
                            strIds.append(id.split("，")[0] + ";");
                        } else {
                            strIds.append(id + ";");
                        }
                    }
                    // Removes the final ";". No results gives "", which clears the filter text.
                    if (strIds.toString().endsWith(";")) {
                        strIds.deleteCharAt(strIds.lastIndexOf(";"));
                    }
                    filter_edit.setText(strIds.toString());
                }

            }
        }
    }
}
