/*
 * Request base that stamps each body with the stored user id and token.
 */
package com.sysazo.inventory.request.boby;

import com.sysazo.inventory.BaseApplication;
import com.sysazo.inventory.util.SPUtils;

import java.io.Serializable;

/**
 * 基础实体
 */
public class BaseBody implements Serializable {

	/**
	 * Both values are read from preferences when the object is created. A body built before login
	 * or a token change keeps the old values, and each missing key gives "".
	 */
	public String uid = (String) SPUtils.get(BaseApplication.getInstance(), "用户id", "");
	public String token = (String) SPUtils.get(BaseApplication.getInstance(), "token", "");

}
