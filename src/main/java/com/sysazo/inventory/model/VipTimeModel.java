/*
 * Holds a status-and-content reply about a user's VIP period, with a top-level status flag, a code
 * string and a nested ContentBean of account details. The class itself only stores and returns
 * values and does no checking or conversion. Whatever fills it must set each field through the
 * setters or by field access.
 */
package com.sysazo.inventory.model;

public class VipTimeModel {

    /**
     * Primitive boolean, so it is false until something sets it.
     */
    private boolean status;
    private String code;
    private ContentBean content;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public ContentBean getContent() {
        return content;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    /**
     * Account details nested in the reply. Every member is a plain getter or setter with no logic.
     */
    public static class ContentBean {

        /**
         * The times are kept as raw long numbers and are not converted to dates here. An unset
         * time is 0.
         */
        private long create_time;
        private long validity_time;
        private long modify_time;
        /**
         * Declared as Object, so callers must check the runtime type before casting. The same
         * applies to type and the three wechat fields.
         */
        private Object onlyID;
        private long last_updateTine;
        private String phone;
        /**
         * The VIP flag is an int and not a boolean. Its default is 0 when the field is never set.
         */
        private int isvip;
        private Object type;
        private String uid;
        private Object wechat_openid;
        private Object wechat_icon;
        private Object wechat_name;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public Object getWechat_openid() {
            return wechat_openid;
        }

        public void setWechat_openid(Object wechat_openid) {
            this.wechat_openid = wechat_openid;
        }

        public Object getWechat_icon() {
            return wechat_icon;
        }

        public void setWechat_icon(Object wechat_icon) {
            this.wechat_icon = wechat_icon;
        }

        public Object getWechat_name() {
            return wechat_name;
        }

        public void setWechat_name(Object wechat_name) {
            this.wechat_name = wechat_name;
        }

        public long getLast_updateTine() {
            return last_updateTine;
        }

        public void setLast_updateTine(long last_updateTine) {
            this.last_updateTine = last_updateTine;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public int getIsvip() {
            return isvip;
        }

        public void setIsvip(int isvip) {
            this.isvip = isvip;
        }

        public long getValidity_time() {
            return validity_time;
        }

        public void setValidity_time(long validity_time) {
            this.validity_time = validity_time;
        }

        public long getCreate_time() {
            return create_time;
        }

        public void setCreate_time(long create_time) {
            this.create_time = create_time;
        }

        public long getModify_time() {
            return modify_time;
        }

        public void setModify_time(long modify_time) {
            this.modify_time = modify_time;
        }

        public Object getOnlyID() {
            return onlyID;
        }

        public void setOnlyID(Object onlyID) {
            this.onlyID = onlyID;
        }

        public Object getType() {
            return type;
        }

        public void setType(Object type) {
            this.type = type;
        }
    }
}
