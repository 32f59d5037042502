/*
 * Models the login reply: a status flag plus a ContentBean with the user's avatar, id, token and
 * membership state.
 */
package com.sysazo.inventory.request.model;

/**
 * 登录返回
 */
public class Login {

    private boolean status;
    private ContentBean content;

    public boolean isStatus() {
        return status;
    }

    public ContentBean getContent() {
        return content;
    }

    /**
     * 用户信息
     */
    public static class ContentBean {

        private String headImg;//用户头像
        private String uid;//用户id
        private String token;
        /**
         * Kept as an int, like isExpire below, so callers test numeric values rather than a
         * boolean.
         */
        private int isVip;//是否是贵宾
        private String expireDate;//到期日期
        private int isExpire;//是否到期

        public String getHeadImg() {
            return headImg;
        }

        public String getUid() {
            return uid;
        }

        public String getToken() {
            return token;
        }

        public int getIsVip() {
            return isVip;
        }

        public String getExpireDate() {
            return expireDate;
        }

        public int getIsExpire() {
            return isExpire;
        }
    }
}
