/*
 * Lists goods that have non-deleted batch rows matching the search box. The query runs on a
 * background thread, then narrows the goods by category ids, by a stock or expiry mode and by an
 * optional single goods id, and hands the result to a list adapter on the UI thread. initData is
 * started from onStart, the search button, text edits while not paused, the fragment becoming
 * visible and refreshData. Every run holds a shared lock, so runs wait for each other instead of
 * overlapping. A handler message sent 1.5 s after each start shows a progress dialog only if that
 * run has not yet set isStop. Scanned codes are joined into the search box, and tapping an item
 * image opens a full-screen preview.
 */
package com.sysazo.inventory.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.com.kaola.qrcodescanner.qrcode.QrCodeActivity;
import com.sysazo.inventory.BaseFragment;
import com.sysazo.inventory.R;
import com.sysazo.inventory.adapter.GoodsInvenListAdapter;
import com.sysazo.inventory.constant.Constant;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableConfig;
import com.sysazo.inventory.sqlite.TableGoods;
import com.sysazo.inventory.util.DialogUtil;
import com.sysazo.inventory.util.Logger;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.view.ClearEditText;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.ex.DbException;

/**
 * 商品页面的内容
 */
public class GoodsInventoryFragment extends BaseFragment {
	private ListView lv_main;
	private View view;
	private ClearEditText filter_edit;
	private TextView searchView;
	private ImageView iv_scan;
	/**
	 * Current result list. Each run assigns it a new list, and createData hands that reference to
	 * the adapter.
	 */
	private List<TableGoods> goods = new ArrayList<>();
	/**
	 * Scratch list that holds goods passing the mode filter, then the single goodsId match; it is
	 * cleared at the start of every run.
	 */
	private ArrayList<TableGoods> tempGoods = new ArrayList<>();
	private GoodsInvenListAdapter adapter;
	/**
	 * Values 1 to 4 select the filters in initData: has stock, no stock, total stock warning and
	 * expiry warning.
	 */
	private int type = 0; // 0为全部

	/**
	 * When non-empty, a run narrows its result to the goods whose onlyId equals this value.
	 */
	private String goodsId = "";

	private boolean flag = false;
	/**
	 * Comma-separated catalog ids; empty means no category filter.
	 */
	private String classifyId = "";
	/**
	 * Per-user settings that supply the stock threshold for mode 3 and the day window for mode 4.
	 */
	private TableConfig tableConfig = null;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private DialogUtil dialogUtil;
	/**
	 * Lock held for the whole of each background run of initData.
	 */
	private final Object obj = new Object();
	/**
	 * Set in onPause; while true, text edits don't start a search. It is cleared when a run
	 * completes or fails.
	 */
	private boolean isPause = false;
	/**
	 * False while a run is working and true once it has finished or failed; the delayed handler
	 * message reads it.
	 */
	private boolean isStop = false;

	/**
	 * Only "goodsId" is stored in the arguments.
	 */
	public static GoodsInventoryFragment getInstance(String goodsId) {
		GoodsInventoryFragment myFragment = new GoodsInventoryFragment();
		Bundle bundle = new Bundle();
		bundle.putString("goodsId", goodsId);
		myFragment.setArguments(bundle);
		return myFragment;
	}

	/**
	 * Stores the new mode and category filter, then re-runs the query at once.
	 */
	public void refreshData(int type, String classifyId) {
		this.type = type;
		this.classifyId = classifyId;
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_goods_inventory, null);
		dialogUtil = new DialogUtil(getActivity());
		initView();
		initEvent();
		// Bundle.getInt returns 0 for a missing key, so a fragment built by getInstance starts in
		// show-all mode.
		type = getArguments().getInt("type");
		goodsId = getArguments().getString("goodsId");
		// Takes the first config row whose uid matches the user id saved in SharedPreferences.
		try {
			tableConfig = DbManage.manager.selector(TableConfig.class)
					.where("uid", "=", SPUtils.get(getActivity(), "用户id", "")).findFirst();
		} catch (DbException e) {
			e.printStackTrace();
		}
		// A blank config means modes 3 and 4 still have an object to read when the lookup finds
		// nothing or throws.
		if (tableConfig == null) {
			tableConfig = new TableConfig();
		}
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Re-queries every time the fragment starts, so the list reflects database changes made
		// while it was stopped.
		initData();
	}

	@Override
	protected void initView() {
		lv_main = (ListView) view.findViewById(R.id.lv_mian);
		filter_edit = (ClearEditText) view.findViewById(R.id.filter_edit);
		iv_scan = (ImageView) view.findViewById(R.id.iv_scan);
		searchView = (TextView) view.findViewById(R.id.searchView);
	}

	@Override
	protected void initEvent() {
		// The scan icon is handled by this fragment's own onClick, which opens the scanner.
		iv_scan.setOnClickListener(this);
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initData();
			}
		});
		filter_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (!isPause) {
					initData();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
	}

	@Override
	public void onPause() {
		super.onPause();
		isPause = true;
	}

	@Override
	protected void initData() {
		// The check is scheduled 1.5 s ahead; a query that finishes sooner sets isStop first, so
		// no dialog appears.
		handler.sendEmptyMessageDelayed(1, 1500);
		new Thread() {
			public void run() {
				super.run();
				synchronized (obj) {
					try {
						tempGoods.clear();
						// Assigns a new list instead of clearing, because clearing would empty the
						// list the previous adapter is still showing.
						goods = new ArrayList<>();
						isStop = false;
						//首先数据库的goodsbatch存在这个商品
						StringBuffer sb = new StringBuffer();
						// Joins goods to their batches for the current user, with "100" as the
						// fallback id. DISTINCT collapses several batches of one goods into one
						// row, and the columns are read back by position: 0 onlyId, 2 name, 3
						// catalogID.
						sb.append("select distinct tbg.onlyId,tbg.uid,tbg.name,tbg.catalogID  from  tb_goods tbg inner join  tb_goods_batch tbgb on tbgb.goods_id = tbg.onlyId where tbgb.uid='"
								+ SPUtils.get(getActivity(), "用户id", "100") + "'and tbgb.isDelete = 0 and (");
						// The search text is trimmed, single quotes are doubled for the SQL
						// literal, and the text is split on ';'. For example "ab;cd" gives two
						// terms and six ORed LIKE clauses. An empty box gives one empty term, and
						// '%%' matches any non-null value.
						String[] codes = filter_edit.getText().toString().trim().replace("'", "''").split(";");
						for (String code : codes) {
							sb.append(
									" tbgb.goodsBarcode like '%" + code + "%' or tbg.name like '%" + code + "%' or tbgb.explains like '%" + code + "%' or ");
						}
						// Removes the trailing "or " of the last clause before the group is
						// closed.
						sb.delete(sb.length() - 3, sb.length());
						sb.append(")");
						Cursor cursor = DbManage.manager.execQuery(sb.toString());
						while (cursor.moveToNext()) {
							TableGoods good = new TableGoods();
							good.setOnlyId(cursor.getString(0));
							good.setCatalogID(cursor.getString(3));
							good.setName(cursor.getString(2));
							goods.add(good);
						}
						cursor.close();
						// Keeps goods whose catalogID equals one of the comma-separated ids. With
						// "a,b", all goods of a come first, then those of b.
						if (!Util.isEmpty(classifyId) && goods != null && goods.size() > 0) {
							List<TableGoods> tableGoods = new ArrayList<>();
							if (classifyId.contains(",")) {
								String[] classifyIds = classifyId.split(",");
								for (String classifyId : classifyIds) {
									for (TableGoods tempTable : goods) {
										if (tempTable.getCatalogID() != null && classifyId.equals(tempTable.getCatalogID())) {
											tableGoods.add(tempTable);
										}
									}
								}
							} else {
								for (TableGoods tempTable : goods) {
									if (tempTable.getCatalogID() != null &&
											classifyId.equals(tempTable.getCatalogID())) {
										tableGoods.add(tempTable);
									}
								}
							}
							goods = tableGoods;
						}
						if (goods == null) {
							return;
						}
						// Each mode runs one batch query per goods and repeats the search terms on
						// the batch columns, so only batches that themselves match the search
						// count.
						switch (type) {
							// A goods is listed when at least one matching batch has stock_number
							// > 0.
							case 1://有库存
								for (TableGoods good : goods) {

									List<TableBatch> batchs = new ArrayList<>();
									StringBuffer sb2 = new StringBuffer();
									sb2.append("select * from tb_goods_batch where goods_id = '" + good.getOnlyId() + "' and isDelete = 0" + " and stock_number > 0  and (");
									String[] codes2 = filter_edit.getText().toString().trim().replace("'", "''").split(";");
									for (String code : codes2) {
										sb2.append(" goodsBarcode like '%" + code + "%' or " +
												"goodName like '%" + code + "%' or " +
												"explains like '%" + code + "%' or ");
									}
									sb2.delete(sb2.length() - 3, sb2.length());
									sb2.append(")");
									Cursor cursor2 = DbManage.manager.execQuery(sb2.toString());

									if (cursor2.moveToFirst()) {
										do {
											TableBatch batch = new TableBatch();
											batch.cloneData(cursor2);
											batchs.add(batch);

										} while (cursor2.moveToNext());
									}
									cursor2.close();
									if (batchs.size() > 0) {
										float throughNum = 0;
										for (TableBatch batch : batchs) {
											if (batch.getStock_number() == 0) {
												throughNum = throughNum + 1;
											}
										}
										if (throughNum != batchs.size()) {
											tempGoods.add(good);
										}
									}
								}
								break;
							// A goods is listed when at least one matching batch has stock_number
							// <= 0.
							case 2://无库存
								for (TableGoods good : goods) {

									List<TableBatch> batchs = new ArrayList<>();
									StringBuffer sb2 = new StringBuffer();
									sb2.append("select * from tb_goods_batch where goods_id = '" + good.getOnlyId() + "' and isDelete = 0" + " and stock_number <= 0  and (");
									String[] codes2 = filter_edit.getText().toString().trim().replace("'", "''").split(";");
									for (String code : codes2) {
										sb2.append(" goodsBarcode like '%" + code + "%' or " +
												"goodName like '%" + code + "%' or " +
												"explains like '%" + code + "%' or ");
									}
									sb2.delete(sb2.length() - 3, sb2.length());
									sb2.append(")");
									Cursor cursor2 = DbManage.manager.execQuery(sb2.toString());

									if (cursor2.moveToFirst()) {
										do {
											TableBatch batch = new TableBatch();
											batch.cloneData(cursor2);
											batchs.add(batch);

										} while (cursor2.moveToNext());
									}

									cursor2.close();
									if (batchs.size() > 0) {
										float throughNum = 0;
										for (TableBatch batch : batchs) {
											if (batch.getStock_number() > 0) {
												throughNum = throughNum + 1;
											}
										}
										if (throughNum != batchs.size()) {
											tempGoods.add(good);
										}
									}
								}
								break;
							// Sums the stock of matching batches with non-negative stock and lists
							// the goods when the sum is at or below the configured threshold. For
							// example, batches of 3 and 4 with a threshold of 10 give 7, so the
							// goods is listed. A goods with no matching batch is not listed.
							case 3://总库存告警
								for (TableGoods good : goods) {

									List<TableBatch> batchs = new ArrayList<>();
									StringBuffer sb2 = new StringBuffer();
									sb2.append("select * from tb_goods_batch where goods_id = '" + good.getOnlyId() + "' and isDelete = 0" + " and stock_number >= 0  and (");
									String[] codes2 = filter_edit.getText().toString().trim().replace("'", "''").split(";");
									for (String code : codes2) {
										sb2.append(" goodsBarcode like '%" + code + "%' or " +
												"goodName like '%" + code + "%' or " +
												"explains like '%" + code + "%' or ");
									}
									sb2.delete(sb2.length() - 3, sb2.length());
									sb2.append(")");
									Cursor cursor2 = DbManage.manager.execQuery(sb2.toString());

									if (cursor2.moveToFirst()) {
										do {
											TableBatch batch = new TableBatch();
											batch.cloneData(cursor2);
											batchs.add(batch);

										} while (cursor2.moveToNext());
									}

									cursor2.close();
									if (batchs.size() > 0) {

										float totalNum = 0;

										for (TableBatch batch : batchs) {
											totalNum = totalNum + batch.getStock_number();
										}
										//小于等于
										if (totalNum <= tableConfig.getStockNum()) {
											tempGoods.add(good);
										}
									}
								}
								break;
							// The cutoff is today plus getValidDay days with hour, minute and
							// second zeroed. Batches whose valideDate in epoch milliseconds is at
							// or before the cutoff qualify; with 30 days, batches expiring within
							// the next month or already expired are included.
							case 4://失效日期告警
								for (TableGoods good : goods) {
									Calendar calendar = Calendar.getInstance();
									calendar.setTimeInMillis(System.currentTimeMillis());
									calendar.add(Calendar.DATE, tableConfig.getValidDay());
									calendar.set(Calendar.HOUR_OF_DAY, 0);
									calendar.set(Calendar.MINUTE, 0);
									calendar.set(Calendar.SECOND, 0);
									Logger.myLog().e(dateFormat.format(calendar.getTime()));
									List<TableBatch> batchs = new ArrayList<>();
									StringBuffer sb2 = new StringBuffer();
									sb2.append("select * from tb_goods_batch where goods_id = '" + good.getOnlyId() + "' and isDelete = 0" + " and stock_number >= 0  and valideDate <=" + calendar.getTime().getTime() + " and (");
									String[] codes2 = filter_edit.getText().toString().trim().replace("'", "''").split(";");
									for (String code : codes2) {
										sb2.append(" goodsBarcode like '%" + code + "%' or " +
												"goodName like '%" + code + "%' or " +
												"explains like '%" + code + "%' or ");
									}
									sb2.delete(sb2.length() - 3, sb2.length());
									sb2.append(")");
									Cursor cursor2 = DbManage.manager.execQuery(sb2.toString());

									if (cursor2.moveToFirst()) {
										do {
											TableBatch batch = new TableBatch();
											batch.cloneData(cursor2);
											batchs.add(batch);

										} while (cursor2.moveToNext());
									}

									cursor2.close();
									if (batchs.size() > 0) {
										tempGoods.add(good);
									}
								}
								break;
						}
						// Modes 1 to 4 replace the result with the filtered goods, while mode 0
						// keeps everything found.
						if (type != 0) {
							goods.clear();
							goods.addAll(tempGoods);
						}

						// The first goods with the given id becomes the whole result. If none
						// matches, the result becomes tempGoods: the filtered list in modes 1 to
						// 4, or empty in mode 0, where tempGoods is never filled.
						if (!TextUtils.isEmpty(goodsId)) {
							for (TableGoods good : goods) {
								if (good.getOnlyId().equals(goodsId)) {
									tempGoods.clear();
									tempGoods.add(good);
									break;
								}
							}
							goods.clear();
							goods.addAll(tempGoods);
						}
						// Set before createData, so a pending handler message finds the run
						// finished and shows no dialog.
						isStop = true;
						createData();
					} catch (Exception e) {
						e.printStackTrace();
						isStop = true;
						isPause = false;
						handler.post(new Runnable() {
							@Override
							public void run() {
								dialogUtil.closeDialog();
							}
						});
					}
				}
			}
		}.start();
	}

	/**
	 * Captures the current list reference, so a later run assigning a new list doesn't alter this
	 * adapter's data. Each call builds a new adapter from the mode and search text, posts that UI
	 * work to the main thread, and clears isPause right away on the calling thread.
	 */
	private void createData() {
		final List<TableGoods> shownGoods = goods;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter = new GoodsInvenListAdapter(getActivity(), shownGoods, type, filter_edit.getText().toString().trim());
				lv_main.setAdapter(adapter);
				adapter.setOnClickItemImageViewListener(new GoodsInvenListAdapter.ClickItemImageViewListener() {
					@Override
					public void clickItem(int position, String imgPath) {
						// Only a non-empty image path opens the preview.
						if (imgPath != null && !Util.isEmpty(imgPath)) {
							initPop(imgPath);
						}
					}
				});
				dialogUtil.closeDialog();
			}
		});
		isPause = false;
	}

	/**
	 * Handles the message from initData without checking its code. The progress dialog is shown
	 * only while a run is still working.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (!isStop) {
				Log.e("------", "--------");
				dialogUtil.showDialog();
				dialogUtil.setMsg("正在查找数据");
			}

			return false;
		}
	});

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_scan:
				Intent intent = new Intent(getContext(), QrCodeActivity.class);
				intent.putExtra("titleName", "扫码检索");
				intent.putExtra("markName", "请扫描条码或销售备注中的商品编码");
				intent.putExtra("isSearch", true);
				// The scanner opens in search mode, and its codes come back in onActivityResult.
				startActivityForResult(intent, Constant.INTENT_SCAN_CODE);
				break;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		//获取每个fragment是否可见
		if (isVisibleToUser) {
			// lv_main is null until onCreateView has run, so visibility only re-queries once the
			// views exist.
			if (lv_main != null) {
				initData();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The scanner must return a result code equal to the request constant.
		if (requestCode == Constant.INTENT_SCAN_CODE && resultCode == Constant.INTENT_SCAN_CODE) {
			//将结果全部添加在搜索框中
			ArrayList<String> mStr = data.getStringArrayListExtra("SCAN_CODE_RESULT_STRING");
			if (mStr != null) {
				StringBuffer strIds = new StringBuffer();
				// Keeps each scanned string up to its first full-width comma and joins the parts
				// with ';'. For example, ["A", "B，c"] becomes "A;B", which the text watcher then
				// searches as two terms.
				for (String id : mStr) {
					if (id.contains("，")) {
						strIds.append(id.split("，")[0] + ";");
					} else {
						strIds.append(id + ";");
					}
				}
				// Drops the final separator, so the last term isn't empty; an empty term would
				// match every row.
				if (strIds.toString().endsWith(";")) {
					strIds.deleteCharAt(strIds.lastIndexOf(";"));
				}
				filter_edit.setText(strIds.toString());
			}
		}
	}

	public void initPop(String path) {
		View popupView = getActivity().getLayoutInflater().inflate(R.layout.image_dialog, null);
		ImageView imgView = (ImageView) popupView.findViewById(R.id.imgView);
		if (path != null && !Util.isEmpty(path)) {
			if (path.contains("http://") || path.contains("https://")) {
				Glide.with(getActivity()).load(path).into(imgView);
			} else {
				File file = new File(path);
				if (file.exists() && file.isFile()) {
					Glide.with(getActivity()).load(file).into(imgView);
				}
			}
		}
		final PopupWindow window = new PopupWindow(popupView,
				getActivity().getWindowManager().getDefaultDisplay().getWidth(),
				getActivity().getWindowManager().getDefaultDisplay().getHeight());
		window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F8F8F8")));
		// 设置popWindow获得焦点
		window.setFocusable(true);
		// 设置popWindow点击外面能否被关闭
		window.setOutsideTouchable(true);
		window.update();
		// 位置显示
		window.showAtLocation((View) view.findViewById(R.id.rootView), Gravity.CENTER, 0, 0);
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
	}

}
