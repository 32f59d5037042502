/*
 * Plain holder for one supplier's chart row: a name plus sales volume, profit, sales amount and
 * stock, all as floats. SupplierListAdapter reads these through the getters and formats each to at
 * most two decimals. The class itself does no calculation.
 */
package com.sysazo.inventory.bean;

public class SupplierChartModel {
    private String name;
    private float sales_volume;//销售数量
    private float profit;//利润
    private float sales_money;//销售额
    private float stock_number;//库存

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getSales_volume() {
        return sales_volume;
    }

    public void setSales_volume(float sales_volume) {
        this.sales_volume = sales_volume;
    }

    public float getProfit() {
        return profit;
    }

    public void setProfit(float profit) {
        this.profit = profit;
    }

    public float getSales_money() {
        return sales_money;
    }

    public void setSales_money(float sales_money) {
        this.sales_money = sales_money;
    }

    public float getStock_number() {
        return stock_number;
    }

    public void setStock_number(float stock_number) {
        this.stock_number = stock_number;
    }
}
