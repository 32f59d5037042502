package com.sysazo.inventory.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.sysazo.inventory.BaseApplication;
import com.sysazo.inventory.sqlite.DbManage;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.ex.DbException;

/**
 * 通用工具方法
 */
public class Util {

    /**
     * 销售流程中打开的界面，下单完成后一并关闭
     */
    public static List<Activity> activities = new ArrayList<Activity>();

    public static void setActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * null、空串或只有空白时为 true
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * 汉字转全拼（小写），非汉字原样保留
     */
    public static String getFullPinYin(String src) {
        return toPinYin(src, false);
    }

    /**
     * 每个汉字取拼音首字母（小写），非汉字原样保留
     */
    public static String getFirstPinYin(String src) {
        return toPinYin(src, true);
    }

    private static String toPinYin(String src, boolean firstLetter) {
        if (src == null) {
            return "";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        for (char c : src.toCharArray()) {
            String[] pinyins = null;
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pinyins != null && pinyins.length > 0 && !pinyins[0].isEmpty()) {
                sb.append(firstLetter ? pinyins[0].substring(0, 1) : pinyins[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString().toLowerCase();
    }

    /**
     * 是否为 a-z 的单个字母
     */
    public static boolean isAToZ(String str) {
        return str != null && str.matches("[a-z]");
    }

    /**
     * 本地数据库中是否已有该表
     */
    public static boolean isTableExist(String tableName) throws DbException {
        SqlInfo sqlInfo = new SqlInfo("select count(*) from sqlite_master where type = 'table' and name = ?");
        sqlInfo.addBindArg(new KeyValue(null, tableName));
        Cursor cursor = DbManage.manager.execQuery(sqlInfo);
        try {
            return cursor.moveToNext() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * 金额输入：最多两位小数，".x" 补成 "0.x"，去掉数字前多余的 "0"
     */
    public static void numberFormat(CharSequence s, EditText et) {
        String text = s.toString();
        int dot = text.indexOf(".");
        if (dot >= 0 && text.length() - dot - 1 > 2) {
            text = text.substring(0, dot + 3);
        }
        if (text.startsWith(".")) {
            text = "0" + text;
        }
        while (text.length() > 1 && text.charAt(0) == '0' && Character.isDigit(text.charAt(1))) {
            text = text.substring(1);
        }
        if (!text.equals(s.toString())) {
            et.setText(text);
            et.setSelection(text.length());
        }
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 当前应用的版本名
     */
    public static String getVersion() {
        try {
            Context context = BaseApplication.getInstance();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 手机号码
     */
    public static boolean isMobileNO(String mobiles) {
        return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 座机号码
     */
    public static boolean isTelNO(String tel) {
        return tel != null && tel.matches("^(0\\d{2,3}-?)?\\d{7,8}$");
    }

    /**
     * EMS 快递单号
     */
    public static boolean isEMS(String number) {
        return number != null && number.matches("^[A-Z]{2}\\d{9}[A-Z]{2}$");
    }

    /**
     * 读取 AndroidManifest 中 application 的 meta-data，没有时为 null
     */
    public static String getMetaValue(Context context, String metaKey) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null && ai.metaData.get(metaKey) != null) {
                return ai.metaData.get(metaKey).toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 设备号，取不到时为 ""
     */
    public static String getImie(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 本机号码，取不到时为 ""
     */
    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm.getLine1Number();
            return number == null ? "" : number;
        } catch (Exception e) {
            return "";
        }
    }

    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
