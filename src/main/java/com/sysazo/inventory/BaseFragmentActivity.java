/*
 * Base for screens that host fragments. It has the same context, Gson, formatters, getImie value,
 * second-precision time and five-digit random helpers as BaseActivity, but no dialog helper and no
 * yyyyMMdd day helpers. Subclasses call initView, initEvent and initData themselves after setting
 * a layout. isAppOnForeground reports whether a process named like this package is in the
 * foreground.
 */
package com.sysazo.inventory;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.gson.Gson;
import com.sysazo.inventory.util.Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * 带 Fragment 的界面基类，成员与 BaseActivity 相同
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

    protected Context mContext;
    protected Gson gson = new Gson();
    protected DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
    protected SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    protected String str_imei = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        str_imei = Util.getImie(this);
    }

    protected abstract void initView();

    protected abstract void initEvent();

    protected abstract void initData();

    @Override
    public abstract void onClick(View v);

    public Date getCurrentTime() {
        try {
            // The round trip through the seconds pattern drops milliseconds; the catch falls back
            // to the current time unrounded.
            return sdf.parse(sdf.format(new Date()));
        } catch (ParseException e) {
            return new Date();
        }
    }

    public int getRandom() {
        // Yields 10000..99999, because the truncated product lies in 0..89999.
        return (int) (90000 * new Random().nextDouble()) + 10000;
    }

    /**
     * 本应用是否在前台
     */
    public boolean isAppOnForeground() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // getRunningAppProcesses may return null, and that counts as not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only a process named exactly like the package matches, so a process whose name adds
            // a suffix is not counted.
            if (process.processName.equals(getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
