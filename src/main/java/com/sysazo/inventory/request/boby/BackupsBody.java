/*
 * Carries one table's backup rows and that table's type code for an upload request.
 */
package com.sysazo.inventory.request.boby;

import java.util.ArrayList;

/**
 * 备份data
 */
public class BackupsBody extends BaseBody {

	public String tableType;// 表类型
	/**
	 * Starts empty and never null. Callers add rows or replace the list.
	 */
	public ArrayList<Object> tabBeans = new ArrayList<Object>();

}
