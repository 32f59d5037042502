/*
 * Groups untyped objects under a name and price; the list starts empty.
 */
package com.sysazo.inventory.model;

import java.util.ArrayList;
import java.util.List;

public class ReceivablesModel {
    public List<Object> objects=new ArrayList<>();
    public float price;
    public String name;

}
