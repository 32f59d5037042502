/*
 * Device details for requests. It does not extend BaseBody, so it carries no uid or token.
 */
package com.sysazo.inventory.request.boby;

/**
 * 设备信息
 */
public class DeviceBody {
	public String mac;// MAC地址
	public String imei;// 设备号
	public String androidid;
	public String os = "0";// 操作系统
	public String idfa = "";
}
