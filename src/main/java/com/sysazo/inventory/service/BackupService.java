/*
 * Backs up the local tables to a server one table type at a time, then uploads local image files.
 * Each run starts in onHandleIntent and goes to backupsHttp. Every successful post calls
 * backupsHttp again, which moves type through 1–7 and then 10–18. A table with more than 500 rows
 * is sent in 500-row slices, and isSplit holds the position between calls. Once type passes 18,
 * the service records the backup time, gathers rows whose image path is local, and uploadImg sends
 * them one at a time.
 */
package com.sysazo.inventory.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.sysazo.inventory.BaseApplication;
import com.sysazo.inventory.request.boby.BackupsBody;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableOrder;
import com.sysazo.inventory.util.BackupsData;
import com.sysazo.inventory.util.Logger;
import com.sysazo.inventory.util.SPUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 备份上传服务
 */
public class BackupService extends IntentService {

	private Gson gson;
	/**
	 * Holds the table type currently being sent. 0 means no table is in progress, and it is reset
	 * to 0 at the end or on a network error.
	 */
	private int type;
	/**
	 * True while backupsBody still holds rows left over from a previous slice of the same table.
	 */
	private boolean isSplit = false;
	private String uid = (String) SPUtils.get(BaseApplication.getInstance(), "用户id", "");
	/**
	 * Holds the whole table's rows. Each sent slice is removed from the front of this list.
	 */
	private BackupsBody backupsBody;
	private BackupsBody tempBackupsBody;
	/**
	 * Queue of TableBatch and TableOrder rows whose image path is local. uploadImg always works on
	 * element 0.
	 */
	private ArrayList<Object> imgs = new ArrayList<>();

	public BackupService() {
		super("BackupService");
		type = 0;
		this.gson = new Gson();
	}


	@Override
	protected void onHandleIntent(@Nullable Intent intent) {
		// Backup is for VIPs only, as in PersonActivity.
		if ((int) SPUtils.get(this, "是否是贵宾", 0) != 0) {
			backupsHttp();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Each call sends one request, and the success callback calls this method again. For example,
	 * after a 1200-row table 3, the next calls send 500, 500 and then 200 rows of type 3 before
	 * moving to type 4.
	 */
	private void backupsHttp() {
		RequestParams params = new RequestParams("https://backup.example/api/backup");
		params.setAsJsonContent(true);
		if (type == 0) {
			isSplit = false;
		}
		// The type advances only when no slice is pending, so the rest of a split table keeps the
		// same type.
		if (!isSplit) {
			type++;
		}
		// Type 8 is jumped over, so the upload goes on with 10 after 7.
		if (type == 8) {
			type = 10;
		}
		// Every type has been handled. The backup time is written here, before any image upload
		// finishes.
		if (type > 18) {
			SPUtils.put(this, "备份时间", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			isSplit = false;
			type = 0;
			try {
				List<TableBatch> list = DbManage.manager.selector(TableBatch.class).where("uid", "=", uid).and("Image", "!=", "null").and("Image", "!=", "").findAll();
				List<TableOrder> orderList = DbManage.manager.selector(TableOrder.class).where("uid", "=", uid).and("expressInfo", "!=", "null").and("expressInfo", "!=", "").findAll();
				if (list != null && list.size() > 0) {
					for (TableBatch tableBatch : list) {
						if (tableBatch.getImage() != null && !tableBatch.getImage().isEmpty()) {
							// Paths already starting with "http" count as uploaded and are left
							// out.
							if (!tableBatch.getImage().startsWith("http")) {
								imgs.add(tableBatch);
							}
						}
					}
				}
				if (orderList != null && orderList.size() > 0) {
					for (TableOrder tableOrder : orderList) {
						if (tableOrder.getExpressInfo() != null && !tableOrder.getExpressInfo().isEmpty()) {
							if (!tableOrder.getExpressInfo().startsWith("http")) {
								imgs.add(tableOrder);
							}
						}
					}
				}

				if (imgs != null && imgs.size() > 0) {
					uploadImg(imgs);
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			return;
		}
		if (!isSplit) {      //不在分批上传中时，生成该表的备份数据
			backupsBody = BackupsData.getBackupsData(true, this, type);
			// An empty table sends nothing. The method calls itself again at once, so the next
			// type is tried.
			if (backupsBody == null || backupsBody.tabBeans == null || backupsBody.tabBeans.size() == 0) {
				backupsHttp();
				return;
			}
		}
		//把数据组合，以便生成json
		tempBackupsBody = new BackupsBody();
		// Over 500 rows, only indices 0 to 499 are sent, and isSplit keeps the rest for the next
		// call. At exactly 500 rows, the whole list goes in one request.
		if (backupsBody.tabBeans.size() > 500) {
			isSplit = true;
			for (int dd = 0; dd <= 499; dd++) {
				tempBackupsBody.tabBeans.add(backupsBody.tabBeans.get(dd));
			}
			tempBackupsBody.tableType = type + "";

		} else {
			isSplit = false;
			tempBackupsBody.tabBeans = backupsBody.tabBeans;
			tempBackupsBody.tableType = type + "";
		}
		Logger.myLog().e("backup tableType=" + tempBackupsBody.tableType + ", size=" + tempBackupsBody.tabBeans.size());
		params.setBodyContent(gson.toJson(tempBackupsBody));
		// Both timeouts are 1000 × 60 × 10 = 600000 ms, which is ten minutes.
		params.setReadTimeout(1000 * 60 * 10);
		params.setConnectTimeout(1000 * 60 * 10);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {
				Logger.myLog().e(s);
				try {
					JSONObject js = new JSONObject(s);
					// Only a true "status" moves on. A split table drops the 500 rows just sent,
					// and any other table is released completely.
					if (js.getBoolean("status")) {
						if (isSplit) {
							for (int dd = 0; dd <= 499; dd++) {
								backupsBody.tabBeans.remove(0);
							}
						} else {
							backupsBody.tabBeans = null;
							backupsBody = null;
						}
						tempBackupsBody.tabBeans = null;
						tempBackupsBody = null;
						backupsHttp();
						//备份成功

					} else {
						// A false status or an unreadable reply ends the chain. type is left as it
						// is, so a later run that finds isSplit false advances past it.
						isSplit = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					isSplit = false;
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				throwable.printStackTrace();
				isSplit = false;
				// After a network error, the next run starts again from the first table type.
				type = 0;
			}

			@Override
			public void onCancelled(CancelledException e) {
				e.printStackTrace();
			}

			@Override
			public void onFinished() {
			}
		});
	}


	/**
	 * Uploads the head of the queue as a multipart file together with its onlyID and a table code,
	 * 2 for TableBatch and 6 for TableOrder. Each response removes the head and moves to the next
	 * item, whether the upload worked or not.
	 */
	private void uploadImg(final ArrayList<Object> imgs) {
		if (imgs.size() == 0) {
			return;
		}
		RequestParams params = new RequestParams("https://backup.example/uploadPhoto");
		params.addBodyParameter("uid", uid);
		if (imgs.get(0) instanceof TableBatch) {
			final TableBatch batch = (TableBatch) imgs.get(0);
			File file = new File(batch.getImage());
			// If the local file is gone, the item is dropped and the next one is tried at once,
			// without any request.
			if (!file.exists()) {
				imgs.remove(0);
				uploadImg(imgs);
				return;
			}
			params.addBodyParameter("photoFile", file);
			params.addBodyParameter("onlyID", batch.getOnlyId());
			params.addBodyParameter("tableType", "2");
		} else if (imgs.get(0) instanceof TableOrder) {
			TableOrder order = (TableOrder) imgs.get(0);
			File file = new File(order.getExpressInfo());
			if (!file.exists()) {
				imgs.remove(0);
				uploadImg(imgs);
				return;
			}
			params.addBodyParameter("photoFile", file);
			params.addBodyParameter("onlyID", order.getOnlyId());
			params.addBodyParameter("tableType", "6");
		}

		params.setMultipart(true);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String s) {
				try {
					JSONObject js = new JSONObject(s);
					if (js.getBoolean("status")) {
						//上传成功
						imgs.remove(0);
						// The chain stops when the queue is empty, so no request is built for an
						// empty list.
						if (imgs.size() > 0) {
							uploadImg(imgs);
						}
					} else {
						imgs.remove(0);
						if (imgs.size() > 0) {
							uploadImg(imgs);
						}
					}
				} catch (JSONException e) {
					// An unreadable answer counts as a failed upload: the head is dropped and the
					// rest go on.
					e.printStackTrace();
					imgs.remove(0);
					if (imgs.size() > 0) {
						uploadImg(imgs);
					}
				}
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				throwable.printStackTrace();
				imgs.remove(0);
				// A network failure also drops the head, so one bad file cannot block the rest.
				if (imgs.size() > 0) {
					uploadImg(imgs);
				}
			}

			@Override
			public void onCancelled(CancelledException e) {

			}

			@Override
			public void onFinished() {

			}
		});

	}
}
