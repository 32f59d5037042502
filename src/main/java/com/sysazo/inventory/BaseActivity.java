/*
 * Shared base for the app's plain screens. onCreate sets the context, a dialog helper and the
 * value of Util.getImie before any subclass code runs. Subclasses then set their layout and call
 * initView, initEvent and initData themselves, in that order, because event wiring needs the views
 * found first. The helpers give times rounded to the second, five-digit random numbers and
 * yyyyMMdd day integers.
 */
package com.sysazo.inventory;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.sysazo.inventory.util.DialogUtil;
import com.sysazo.inventory.util.Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * 界面基类：子类在 setContentView 之后自行调用 initView/initEvent/initData
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    protected Context mContext;
    protected Gson gson = new Gson();
    protected DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
    protected SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    protected String str_imei = "";
    protected DialogUtil dialogUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        dialogUtil = new DialogUtil(this);
        str_imei = Util.getImie(this);
    }

    protected abstract void initView();

    protected abstract void initEvent();

    protected abstract void initData();

    @Override
    public abstract void onClick(View v);

    /**
     * 当前时间，精确到秒
     */
    public Date getCurrentTime() {
        // Formatting with the seconds pattern and parsing back drops the milliseconds, so
        // 12:00:05.734 becomes 12:00:05.000; the catch returns the time unrounded.
        try {
            return sdf.parse(sdf.format(new Date()));
        } catch (ParseException e) {
            return new Date();
        }
    }

    /**
     * 五位随机数 10000..99999
     */
    public int getRandom() {
        // nextDouble lies in [0,1), so the product lies in [0,90000) and truncates to 0..89999
        // before the offset; 0.5 gives 45000 + 10000 = 55000.
        return (int) (90000 * new Random().nextDouble()) + 10000;
    }

    public int getCurrentDate() {
        // Today's date takes the same string path as getAppointDate, so year Y, month M, day D
        // yields Y*10000 + M*100 + D.
        return getAppointDate(dateFormat.format(new Date()));
    }

    /**
     * 日期部分转为 yyyyMMdd 整数，无法解析时为 -1
     */
    public int getAppointDate(String date) {
        try {
            // parse reads only the leading yyyy-MM-dd, so a full yyyy-MM-dd HH:mm:ss string also
            // works; a null or unparseable input lands in the catch.
            return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(dateFormat.parse(date.trim())));
        } catch (Exception e) {
            return -1;
        }
    }
}
