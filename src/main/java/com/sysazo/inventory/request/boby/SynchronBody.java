/*
 * Synchronisation request: the table type, paging values and timestamps, plus the inherited uid
 * and token.
 */
package com.sysazo.inventory.request.boby;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SynchronBody extends BaseBody {

	/**
	 * Set to the local time when the body is created, with second precision, and not when it is
	 * sent.
	 */
	public String beginDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
			.format(new Date());
	public int tableType;// 更新表类型
	public int pageSize = 0;
	public String backDate;
	/**
	 * Paging starts at 1, and pageSize keeps 0 unless the caller sets it.
	 */
	public int indexPage = 1;
}
