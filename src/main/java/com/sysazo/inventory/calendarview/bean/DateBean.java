/*
 * Plain holder for one calendar cell: setSolar packs year, month and day into a new three-element
 * array, getSolar returns that same array, and type reads 0 until it is set.
 */
package com.sysazo.inventory.calendarview.bean;

/**
 * 日历中的一天
 */
public class DateBean {
    private int[] solar;//公历 {年, 月, 日}
    private String[] lunar;//农历
    private int type;//0 上月 1 本月 2 下月

    public int[] getSolar() {
        return solar;
    }

    public void setSolar(int year, int month, int day) {
        this.solar = new int[]{year, month, day};
    }

    public String[] getLunar() {
        return lunar;
    }

    public void setLunar(String[] lunar) {
        this.lunar = lunar;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
