/*
 * Push service component that only inherits its behaviour from JCommonService.
 */
package com.sysazo.inventory.service;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
