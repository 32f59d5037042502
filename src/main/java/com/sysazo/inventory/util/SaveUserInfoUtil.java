/*
 * Copies fields from a login response's content into SPUtils under fixed keys; "用户id" is the key
 * the backup queries read. String fields that are null are skipped, so earlier stored values
 * remain. The VIP and expiry flags are written on every call.
 */
package com.sysazo.inventory.util;

import com.sysazo.inventory.BaseApplication;
import com.sysazo.inventory.request.model.Login;

public class SaveUserInfoUtil {

    public static void saveUserInfo(Login login){
        // Calls getContent on every line, so a login whose content is null throws before anything
        // is stored.
        if (login.getContent().getHeadImg()!=null) {
            SPUtils.put(BaseApplication.getInstance(),"用户头像",login.getContent().getHeadImg());
        }
        if (login.getContent().getUid()!=null) {
            SPUtils.put(BaseApplication.getInstance(),"用户id",login.getContent().getUid());
        }
        if (login.getContent().getToken()!=null) {
            SPUtils.put(BaseApplication.getInstance(),"token", login.getContent().getToken());
        }
        SPUtils.put(BaseApplication.getInstance(),"是否是贵宾", login.getContent().getIsVip());
        if (login.getContent().getExpireDate()!=null) {
            SPUtils.put(BaseApplication.getInstance(),"到期日期",login.getContent().getExpireDate());
        }
        SPUtils.put(BaseApplication.getInstance(),"是否到期",login.getContent().getIsExpire());
    }

}
