package com.sysazo.inventory.request.boby;

/**
 * This is the body for adding an expense category. It inherits uid and token from BaseBody.
 */
public class AddExpendClassifyBody extends BaseBody {

    /**
     * id : 开销分类id
     * name : 开销分类名称
     * icon : 开销分类名称图地址
     */

    public String id;
    public String name;
    public String icon;
}
