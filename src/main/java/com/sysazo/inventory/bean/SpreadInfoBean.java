/*
 * Groups the app-wide startup content: splash, guide images, login background, advert, membership
 * offer and prices, three user notices and the VIP feature list. All fields are public and the
 * class has no logic. The whole tree is Serializable, so it can be passed or stored as one object.
 */
package com.sysazo.inventory.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 开启欢迎页等全局参数信息
 */
public class SpreadInfoBean implements Serializable {
    /**
     * 闪屏图
     */
    public SplashInfo splashImg;
    /**
     * 轮播引导页
     */
    public List<String> guideImgs;
    /**
     * 登陆页背景图
     */
    public String loginBgImg;
    /**
     * 广告页
     */
    public Advertise advertise;

    /**
     * 会员权益及产品介绍
     */
    public ProductInfo productInfo;

    /**
     * 普通用户升级为VIP会员
     */
    public UserNodify userToVipNodify;
    /**
     * 会员续费通知
     */
    public UserNodify vipRenewNotify;

    /**
     * vip账号回收再利用 通知
     */
    public UserNodify vipBackNodify;

    /**
     * VIP专属功能提醒
     */
    public VipPrivilege vipPrivilege;

    /**
     * The nested types are non-static inner classes, so serializing one also serializes its
     * enclosing SpreadInfoBean, which is itself Serializable.
     */
    public class SplashInfo implements Serializable{
        public String img;
        public String time;
        public String type;
        public String url;
    }

    public class Advertise implements Serializable{
        public String isFocus;//是否可关注
        public String url;
        public String descInfo;
        public String id;
    }

    /**
     * The upgrade, renewal and reclaimed-account notices all share this one shape; isAllow is an
     * int rather than a boolean.
     */
    public class UserNodify implements Serializable{
        public int isAllow;
        public String title;
        public String descInfo;
    }

    public class ProductInfo implements Serializable{
        public List<String> head;
        public List<PriceItem> price;
        public String title;
    }

    /**
     * Prices and dates are strings, while counts and type codes are ints, and both are stored
     * without parsing.
     */
    public class PriceItem  implements Serializable{
        public int id;
        public String descInfo;
        public String endDate;
        public String icon;//图标
        public String surplusNum;
        public int surplus;
        public int max;
        public int memType;
        public int type;
        public String oldPrice;
        public String serviceNum;
        public String beginDate;
        public String newPrice;
        public String newtitle;
        public String oldtitle;

    }

    public class VipPrivilege implements Serializable{
        public String title;
        public List<VipPrivilegeItem> vipPrivilegeList;
    }

    public class VipPrivilegeItem implements Serializable{
        public String icon;
        public int id;
        public String title;
    }

}
