/*
 * Plain data holder for one goods receivable row, with public fields and no behaviour.
 */
package com.sysazo.inventory.model;

public class ReceivablesGoods {
    public String clientName;
    public String goodsName;
    public String image;
    public String time;
    public float number;
    public float price;
    public float receivables;
}
