package com.sysazo.inventory.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具：getDate 选定一个日/月/年周期，getYear/getMonth/getDay 读取该周期的日期
 */
public class DateUtil {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";
    // 选定的日期，未调用 getDate 时为今天
    private static Calendar calendar = Calendar.getInstance();

    /**
     * @param type   0 日 1 月 2 年
     * @param number 相对当前周期的偏移，0 为当前，负数为之前
     */
    public static void getDate(int type, int number) {
        Calendar c = Calendar.getInstance();
        if (type == 0) {
            c.add(Calendar.DAY_OF_MONTH, number);
        } else if (type == 1) {
            c.add(Calendar.MONTH, number);
        } else if (type == 2) {
            c.add(Calendar.YEAR, number);
        }
        calendar = c;
    }

    public static String getYear() {
        return String.valueOf(calendar.get(Calendar.YEAR));
    }

    public static String getMonth() {
        return String.format("%02d", calendar.get(Calendar.MONTH) + 1);
    }

    public static String getDay() {
        return String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 该月第一天 yyyy-MM-01 00:00:00
     */
    public static String getFirstDay(Date monthDate) {
        Calendar c = Calendar.getInstance();
        c.setTime(monthDate);
        c.set(Calendar.DAY_OF_MONTH, 1);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " 00:00:00";
    }

    /**
     * 该月最后一天 yyyy-MM-dd 23:59:59
     */
    public static String getLastDay(Date monthDate) {
        Calendar c = Calendar.getInstance();
        c.setTime(monthDate);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " 23:59:59";
    }

    /**
     * yyyy-MM-dd HH:mm:ss；null 时为 ""
     */
    public static String dateToStr(Date date) {
        return date == null ? "" : new SimpleDateFormat(PATTERN).format(date);
    }

    /**
     * 解析 yyyy-MM-dd HH:mm:ss；失败时为 null
     */
    public static Date strToDate(String str) {
        try {
            return new SimpleDateFormat(PATTERN).parse(str);
        } catch (Exception e) {
            return null;
        }
    }

    public static Date longToDate(long time) {
        return new Date(time);
    }
}
