/*
 * Computes a selling price from a purchase price, a profit percentage and an optional extra cost,
 * and returns the price and purchase price to the caller. initData fills the purchase price from
 * the "bid" extra and the profit from the value saved under "利润百分比". The three input fields share
 * one TextWatcher, whose afterTextChanged recomputes the price field. Confirming saves the profit
 * percentage under the same key, so the next visit starts with it, and then finishes with result
 * code 2.
 */
package com.sysazo.inventory.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.Util;

import java.text.DecimalFormat;

/**
 * 售价计算器
 */
public class CalculatorActivity extends BaseActivity implements TextWatcher {

    private ImageView title_bar_back;
    private TextView title_bar_name, title_bar_add;
    private EditText et_bid, et_profit, et_other, et_price;
    /**
     * Formats to at most two decimals and drops trailing zeros, so 65.0 shows as "65" and 10.5
     * shows as "10.5".
     */
    private DecimalFormat df = new DecimalFormat("#.##");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);
        initView();
        initData();
        // This runs after initData, so setting the bid and saved profit there fires no watcher.
        // The price is therefore computed once right after the listeners are attached.
        initEvent();
        afterTextChanged(null);
    }

    @Override
    protected void initView() {
        title_bar_back = (ImageView) findViewById(R.id.title_bar_back);
        title_bar_name = (TextView) findViewById(R.id.title_bar_name);
        title_bar_add = (TextView) findViewById(R.id.title_bar_add);
        et_bid = (EditText) findViewById(R.id.et_bid);
        et_profit = (EditText) findViewById(R.id.et_profit);
        et_other = (EditText) findViewById(R.id.et_other);
        et_price = (EditText) findViewById(R.id.et_price);

    }

    @Override
    protected void initEvent() {
        title_bar_add.setOnClickListener(this);
        title_bar_back.setOnClickListener(this);
        // The price field has no watcher, so writing the computed price into it cannot retrigger
        // the calculation. Hand edits to it stay until another input changes.
        et_other.addTextChangedListener(this);
        et_bid.addTextChangedListener(this);
        et_profit.addTextChangedListener(this);
    }

    @Override
    protected void initData() {
        title_bar_add.setText("确定");
        title_bar_name.setText("售价计算器");
        et_bid.setText(getIntent().getStringExtra("bid"));
        et_profit.setText((String) SPUtils.get(mContext,"利润百分比",""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_add:
                // Saved before leaving so that initData can restore the last profit percentage on
                // the next visit.
                SPUtils.put(mContext,"利润百分比",et_profit.getText().toString().trim());
                Intent intent = new Intent(CalculatorActivity.this, StockActivity.class);
                // Each value is sent only when its field is non-empty, reformatted through df; an
                // empty field leaves its extra absent.
                if (!Util.isEmpty(et_price.getText().toString())) {
                    intent.putExtra("price", df.format(Float.parseFloat(et_price.getText().toString())));
                }
                if (!Util.isEmpty(et_bid.getText().toString())) {
                    intent.putExtra("bid", df.format(Float.parseFloat(et_bid.getText().toString())));
                }
                setResult(2, intent);
                finish();
                break;
            case R.id.title_bar_back:
                finish();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads every field directly and ignores the Editable, which is why onCreate can call it
        // with null.
        try {
            if (!Util.isEmpty(et_profit.getText().toString()) && !Util.isEmpty(et_bid.getText().toString())) {
                float pur = Float.parseFloat(et_bid.getText().toString());
                float profit = Float.parseFloat(et_profit.getText().toString());
                if (!Util.isEmpty(et_other.getText().toString())) {
                    float other = Float.parseFloat(et_other.getText().toString());
                    // Worked example: bid 50, profit 20 and other 5 give 20*50/100 + 50 + 5 = 65,
                    // shown as "65".
                    float sale = (profit * pur / 100) + pur + other;
                    et_price.setText(df.format(sale));
                } else {
                    float sale = pur + profit * pur / 100;
                    et_price.setText(df.format(sale));
                }
            } else {
                // With no bid the price is cleared. With a bid but no profit, the price falls back
                // to the bid text exactly as typed and the extra cost is ignored.
                if (Util.isEmpty(et_bid.getText().toString())) {
                    et_price.setText("");
                } else if (Util.isEmpty(et_profit.getText().toString())) {
                    et_price.setText(et_bid.getText().toString());
                }
            }
        } catch (Exception e) {
            // Any text that Float.parseFloat rejects, such as a lone ".", lands here and clears
            // the price.
            e.printStackTrace();
            et_price.setText("");
        }
    }
}
