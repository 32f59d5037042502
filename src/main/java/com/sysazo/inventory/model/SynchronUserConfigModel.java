/*
 * Carries a restore response for user settings: a success flag and the list of configuration
 * records returned.
 */
package com.sysazo.inventory.model;

import java.util.ArrayList;

/**
 * 同步（恢复）用户配置数据的返回
 */
public class SynchronUserConfigModel {

    private boolean status;
    private ArrayList<UserConfigModel> content;

    public boolean isStatus() {
        return status;
    }

    public ArrayList<UserConfigModel> getContent() {
        return content;
    }
}
