/*
 * Receives WeChat callbacks; all handling is inherited from WXCallbackActivity.
 */
package com.sysazo.inventory.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
