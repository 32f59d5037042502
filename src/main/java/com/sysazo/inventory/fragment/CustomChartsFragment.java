/*
 * Builds a per-client sales ranking from the local SQLite database for the date range held on
 * MainActivity, and shows each client's quantity, sales amount and profit in a ListView through
 * CustomListAdapter. A reload runs on a background thread whenever the fragment becomes visible, a
 * sort header is tapped, or the activity reports a new date range while the fragment is visible.
 * loadGeneration lets only the newest load touch the list, so a slow earlier query cannot
 * overwrite a newer one.
 */
package com.sysazo.inventory.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sysazo.inventory.BaseFragment;
import com.sysazo.inventory.R;
import com.sysazo.inventory.activity.MainActivity;
import com.sysazo.inventory.adapter.CustomListAdapter;
import com.sysazo.inventory.bean.CustomChartModel;
import com.sysazo.inventory.bean.McoyModel;
import com.sysazo.inventory.constant.Constant;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableClient;
import com.sysazo.inventory.sqlite.TableOrder;
import com.sysazo.inventory.sqlite.TableOrderGoods;
import com.sysazo.inventory.util.SPUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CustomChartsFragment extends BaseFragment {

	private float total_price;
	private float total_number;
	private ListView lv_custom_main;
	private ImageView iv_volume_target, iv_monetary, iv_profit;
	private LinearLayout ll_volume_target, ll_monetary, ll_profit;
	private View view;
	private CustomListAdapter adapter;
	/**
	 * This same list object is handed to the adapter, so loads clear and refill it in place rather
	 * than replacing it.
	 */
	private ArrayList<CustomChartModel> chartModels = new ArrayList<CustomChartModel>();
	/**
	 * Picks the descending sort key: 0 is sales amount (the default), 1 is quantity and 2 is
	 * profit.
	 */
	private int sort_type = 0;
	/**
	 * Bumped by every initData call; a finished load applies its rows only if its captured value
	 * still matches.
	 */
	private int loadGeneration;
	private List<TableClient> clients;
	private List<TableOrderGoods> orderGoodses;
	private List<TableOrder> orders;
	/**
	 * Parses the activity's begin and end strings into epoch milliseconds, which the query
	 * compares against create_time.
	 */
	private SimpleDateFormat format;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_custom_charts, null);
        // The format has to exist before any load runs, because the query is built by parsing
        // dates with it.
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") ;
		initView();
		initEvent();
		return view;
	}

	@Override
	protected void initView() {
		lv_custom_main = (ListView) view.findViewById(R.id.lv_custom_main);
		iv_volume_target = (ImageView) view
				.findViewById(R.id.iv_volume_target);
		iv_monetary = (ImageView) view.findViewById(R.id.iv_monetary);
		ll_monetary = (LinearLayout) view.findViewById(R.id.ll_monetary);
		ll_volume_target = (LinearLayout) view
				.findViewById(R.id.ll_volume_target);
		ll_profit = (LinearLayout) view.findViewById(R.id.ll_profit);
		iv_profit = (ImageView) view.findViewById(R.id.iv_profit);
	}

	@Override
	protected void initEvent() {
		ll_monetary.setOnClickListener(this);
		ll_volume_target.setOnClickListener(this);
		ll_profit.setOnClickListener(this);
		lv_custom_main.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					if (lv_custom_main.getLastVisiblePosition() == lv_custom_main
							.getCount() - 1) {
						McoyModel.isTob = false;
					}
					if (lv_custom_main.getFirstVisiblePosition() == 0) {
						McoyModel.isTob = true;
					} else {
						McoyModel.isTob = false;
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
			}
		});

		((MainActivity) getActivity())
				.setOnDateChangedListener1(new MainActivity.DateChangedListener() {

					@Override
					public void onDateChanged(String temp_begin_time,
											  String temp_end_time) {
						((MainActivity) getActivity()).temp_begin_time = temp_begin_time;
						((MainActivity) getActivity()).temp_end_time = temp_end_time;
						if (isVisible()) {
							initData();
						}
					}
				});
	}

	@Override
	protected void initData() {
		// Each load fills its own list, and only the latest load replaces chartModels on the UI
		// thread; a failed query shows an empty list.
		final int generation = ++loadGeneration;
		new Thread() {
			@Override
			public void run() {
				super.run();
				// A detached fragment has no activity, so the load is abandoned.
				final MainActivity activity = (MainActivity) getActivity();
				if (activity == null) {
					return;
				}
				final ArrayList<CustomChartModel> loaded = new ArrayList<CustomChartModel>();
				try {
					String uid = String.valueOf(SPUtils.get(activity, Constant.USER_ID, ""));
					// escape quotes so the id stays inside the SQL string literal
					uid = uid.replace("'", "''");

					// The inner query sums goods quantity and profit per order and carries the
					// order's sales_price. The outer query then sums those per client name, so
					// clients sharing a name merge into one row. For example, orders priced 10 and
					// 20 holding 3 and 3 goods give a row with number 6 and price 30. Orders with
					// an empty sales_price are skipped, and BETWEEN includes both ends of the
					// range. A range string that does not match the pattern throws ParseException,
					// which ends in the empty-list path.
					String sql = "select orderInfo.name,sum(orderInfo.total_number),sum(orderInfo.sales_price),sum(orderInfo.total_profit) from " +
							" ( " +
							"select tc.name, tod.sales_price , sum(togd.number) total_number, sum(togd.profit) total_profit , tod.onlyId tod,tc.onlyId tc from tb_client tc " +
							"left join tb_order tod on tc.onlyId = tod. custom_id left join tb_order_goods togd on tod.onlyId = togd.order_id " +
							" where tc.uid = '" + uid + "' and tc.isDelete = 0 and tod.IsDelete = 0 and togd.isDelete = 0 and tod.sales_price !='' and tod.create_time between " +
							format.parse(activity.temp_begin_time).getTime() +

							" and " +
							format.parse(activity.temp_end_time).getTime() +
							" group by tod.onlyId ) orderInfo " +

							"group by orderInfo.name";

					Cursor cursor = DbManage.manager.execQuery(sql);
					while(cursor.moveToNext()){
						CustomChartModel model = new CustomChartModel();
						// Columns are read by position in the order of the outer select: name,
						// quantity, amount, profit.
						model.setName(cursor.getString(0));
						model.setNumber(cursor.getFloat(1));
						model.setPrice(cursor.getFloat(2));
						model.setProfit(cursor.getFloat(3));
						loaded.add(model);
					}
					cursor.close();

					if (sort_type == 0) {
						Collections.sort(loaded,
								new Comparator<CustomChartModel>() {
									@Override
									public int compare(CustomChartModel lhs,
													   CustomChartModel rhs) {
										double price1 = lhs.getPrice();
										double price2 = rhs.getPrice();
										// Arguments are swapped in Double.compare so that larger
										// values come first.
										return Double.compare(price2, price1);
									}
								});
					} else if (sort_type == 1) {
						Collections.sort(loaded,
								new Comparator<CustomChartModel>() {

									@Override
									public int compare(CustomChartModel lhs,
													   CustomChartModel rhs) {
										double number1 = lhs.getNumber();
										double number2 = rhs.getNumber();
										return Double.compare(number2, number1);
									}
								});
					} else if (sort_type == 2) {
						Collections.sort(loaded,
								new Comparator<CustomChartModel>() {
											@Override
											public int compare(CustomChartModel lhs,
															   CustomChartModel rhs) {
                                                double profit1 = lhs.getProfit();
												double profit2 = rhs.getProfit();
												return Double.compare(profit2, profit1);
											}
										});
					}

					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A newer initData call has started since this one, so these rows are
							// stale and dropped.
							if (generation != loadGeneration) {
								return;
							}
							chartModels.clear();
							chartModels.addAll(loaded);
							// The adapter is created on the first successful load; after that it
							// is only refreshed with the refilled list.
							if (adapter == null) {
								adapter = new CustomListAdapter(activity,
										chartModels);
								lv_custom_main.setAdapter(adapter);
							} else {
								adapter.refush(chartModels);
							}
						}
					});
				} catch (Exception e) {
					Log.e("CustomChartsFragment", "Failed to load client chart data", e);
					// On failure, an existing adapter is refreshed with an empty list.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (generation != loadGeneration) {
								return;
							}
							chartModels.clear();
							if (adapter != null) {
								adapter.refush(chartModels);
							}
						}
					});
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_profit:
			// All sort indicators are hidden first, and then only the tapped header's one is
			// shown. sort_type is set before initData so the new load sorts by it.
			cleanView();
			sort_type = 2;
			initData();
			iv_profit.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_monetary:
			cleanView();
			sort_type = 0;
			initData();
			iv_monetary.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_volume_target:
			cleanView();
			sort_type = 1;
			initData();
			iv_volume_target.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void cleanView() {
		iv_volume_target.setVisibility(View.GONE);
		iv_monetary.setVisibility(View.GONE);
		iv_profit.setVisibility(View.GONE);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Every time the fragment becomes visible to the user, the data is reloaded, which picks
		// up changes made while it was hidden.
		if (isVisibleToUser) {
			initData();
		}
	}
}
