/*
 * Payment request that adds order and service details to the base uid and token.
 */
package com.sysazo.inventory.request.boby;

public class PayBody extends BaseBody {

    public String orderId;
    public String serviceId;
    public String wechatId;
    public String amount;
    /**
     * Defaults to "1" unless the caller overrides it.
     */
    public String type = "1";
    public String memType;
    public String times;
}
