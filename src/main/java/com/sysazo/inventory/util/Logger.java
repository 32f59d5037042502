package com.sysazo.inventory.util;

import android.util.Log;

/**
 * 调试日志，DEBUG 为 false 时不输出
 */
public class Logger {

    private static final boolean DEBUG = true;
    private static final String DEFAULT_TAG = "inventory";

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger myLog() {
        return new Logger(DEFAULT_TAG);
    }

    public static Logger myLog(String tag) {
        return new Logger(tag);
    }

    public void e(Object msg) {
        if (DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
