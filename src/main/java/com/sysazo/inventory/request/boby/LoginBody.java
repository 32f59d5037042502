/*
 * Login request fields. It does not extend BaseBody, so no stored uid or token is sent.
 */
package com.sysazo.inventory.request.boby;

public class LoginBody {

    public String phone;
    public String code;
    /**
     * The int type defaults to 0 when the field is not set.
     */
    public int type;
    public String unionid;
    public String wechat_openid;
    public String imei;
    public String channelName;
    public String version;
    public String wechatName;
    public String headImg;
    public String invitCode;


}
