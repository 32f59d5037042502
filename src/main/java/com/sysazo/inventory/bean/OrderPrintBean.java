/*
 * Holds the data for one printed order receipt: shop header, name, address and phone, the line
 * items, totals, customer, date and two message strings. Amounts are stored as strings exactly as
 * set. The getters for total, discount, real price and the item price, quantity and total strip a
 * trailing ".00", so whole numbers print without decimals. Line items are OrderInfo objects, an
 * inner class, so each one is created through an existing OrderPrintBean instance.
 */
package com.sysazo.inventory.bean;

import java.util.List;

public class OrderPrintBean {

    private String userHeader;//店铺头部
    private String shopName;//店铺名
    private String address;//店铺地址
    private String tel;//店铺电话
    /**
     * This field is public and also exposed through getOrders and setOrders, so callers may use
     * either; both reach the same list.
     */
    public List<OrderInfo> orders; //订单信息
    private String totalPrice;//订单总价格
    private String disCount;//优惠
    private String relPrice;//实际金额
    private String customer;//顾客信息
    /**
     * Starts with a thank-you line, so a receipt still has a closing message when setDefaultMsg is
     * never called.
     */
    private String defaultMsg="多谢惠顾，欢迎下次光临!";//默认信息
    private String orderDate;//订单时间
    /**
     * Free-form message with no default; it stays null until set.
     */
    private String defineMsg;

    public String getUserHeader() {
        return userHeader;
    }

    public void setUserHeader(String userHeader) {
        this.userHeader = userHeader;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public List<OrderInfo> getOrders() {
        return orders;
    }

    public void setOrders(List<OrderInfo> orders) {
        this.orders = orders;
    }

    public String getTotalPrice() {
        // Null passes through unchanged. Only an exact ".00" ending is removed: "25.00" gives
        // "25", while "25.50" and "25.0" are returned as set.
        if(totalPrice!=null&&totalPrice.endsWith(".00")){
            return totalPrice.substring(0, totalPrice.lastIndexOf(".00"));
        }else{
            return totalPrice;
        }
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getDisCount() {
        // Uses the same trimming as getTotalPrice, so "5.00" reads back as "5".
        if(disCount!=null&&disCount.endsWith(".00")){
            return disCount.substring(0, disCount.lastIndexOf(".00"));
        }else{
            return disCount;
        }
    }

    public void setDisCount(String disCount) {
        this.disCount = disCount;
    }

    public String getRelPrice() {
        if(relPrice!=null&&relPrice.endsWith(".00")){
            return relPrice.substring(0, relPrice.lastIndexOf(".00"));
        }else{
            return relPrice;
        }
    }

    public void setRelPrice(String relPrice) {
        this.relPrice = relPrice;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getDefaultMsg() {
        return defaultMsg;
    }

    public void setDefaultMsg(String defaultMsg) {
        this.defaultMsg = defaultMsg;
    }


    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getDefineMsg() {
        return defineMsg;
    }

    public void setDefineMsg(String defineMsg) {
        this.defineMsg = defineMsg;
    }

    /**
     * Non-static inner class: create it with bean.new OrderInfo(), and each item keeps a reference
     * to its bean.
     */
    public class OrderInfo {

        private String goodName;//名称
        private String price;//单价
        private String num;//数量
        private String total;//总计

        public String getGoodName() {
            return goodName;
        }

        public void setGoodName(String goodName) {
            this.goodName = goodName;
        }

        public String getPrice() {
            if(price!=null&&price.endsWith(".00")){
                return price.substring(0, price.lastIndexOf(".00"));
            }else{
                return price;
            }
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getNum() {
            // Quantity gets the same ".00" trimming, so "3.00" prints as "3" while "2.5" stays
            // unchanged.
            if(num!=null&&num.endsWith(".00")){
                return num.substring(0, num.lastIndexOf(".00"));
            }else{
                return num;
            }
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getTotal() {
            if(total!=null&&total.endsWith(".00")){
                return total.substring(0, total.lastIndexOf(".00"));
            }else{
                return total;
            }
        }

        public void setTotal(String total) {
            this.total = total;
        }
    }
}
