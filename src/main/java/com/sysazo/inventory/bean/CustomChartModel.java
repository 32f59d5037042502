/*
 * Plain holder for one client's chart figures, filled through its setters. The three figures are
 * floats that read 0 until set, and the name reads null, so an entry that was never filled reads
 * as zero.
 */
package com.sysazo.inventory.bean;

/**
 * One client's chart figures: quantity, sales amount and profit.
 */
public class CustomChartModel {
    private String name;
    private float number;//销售数量
    private float price;//销售额
    private float profit;//利润

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getNumber() {
        return number;
    }

    public void setNumber(float number) {
        this.number = number;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getProfit() {
        return profit;
    }

    public void setProfit(float profit) {
        this.profit = profit;
    }
}
