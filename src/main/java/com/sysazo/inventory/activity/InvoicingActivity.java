/*
 * Shows purchase, sales and receivables totals for a chosen period and hosts three pager pages
 * that list the matching records. The period can be a day, month or year stepped with the arrows,
 * or a custom range picked in a popup calendar. Clicks set `type` and `number`; initData then
 * derives begin and end bounds from DateUtil, queries the local database on a background thread
 * under queryLock, and posts the totals to the UI thread. There, initViewPager either rebuilds the
 * three fragments or, after a search, hands the new lists to the fragments already shown. A
 * delayed handler message shows a loading dialog only if the query is still running after 1.5
 * seconds.
 */
package com.sysazo.inventory.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.com.kaola.qrcodescanner.qrcode.QrCodeActivity;
import com.sysazo.inventory.BaseFragmentActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.adapter.MyFragmentPagerAdapter;
import com.sysazo.inventory.constant.Constant;
import com.sysazo.inventory.fragment.ReceivablesFragment;
import com.sysazo.inventory.fragment.SellInvoicingFragment;
import com.sysazo.inventory.fragment.StockInvoicingFragment;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableOrderGoods;
import com.sysazo.inventory.util.DateUtil;
import com.sysazo.inventory.util.DialogUtil;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.view.AlertDialog;
import com.sysazo.inventory.view.CustomViewPager;
import com.sysazo.inventory.view.KCalendar;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 进销存
 * 
 */
public class InvoicingActivity extends BaseFragmentActivity {
	// 右上角日历
	private ImageView  title_calendar;
	private ImageView title_bar_menu_btn;
	private TextView tv_stock, tv_sell, receivables_view;
	private TextView tv_stock_number, tv_sell_number, receivables_num_view;
	private CustomViewPager vp_invoicing;
	private LinearLayout ll_sell, ll_stock, ll_choose_time, mRootView;
	private MyFragmentPagerAdapter mAdapter;
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	private TextView tv_title_day, tv_title_month, tv_title_year;
	private View day_line, month_line, year_line;
	private TextView tv_date;
	private ImageView iv_data_left, iv_data_right;
	/**
	 * Period bounds as "yyyy-MM-dd HH:mm:ss" strings; format_day turns them into milliseconds for
	 * the create_time comparisons, and they are also passed as they are to ReceivablesFragment.
	 */
	private String temp_begin_time, temp_end_time;
	/**
	 * format_month parses a year-month string into a Date for DateUtil.getFirstDay/getLastDay;
	 * format_day parses the bound strings above.
	 */
	private SimpleDateFormat format_month, format_day;
	// 销售
	private List<TableOrderGoods> orderGoodses = new ArrayList<>();
	/**
	 * Prints totals with at most two decimals and no trailing zeros, so 12.50 shows as "12.5" and
	 * 3.0 as "3".
	 */
	private  DecimalFormat df = new DecimalFormat("#.##");
	public DialogUtil dialogUtil;
	/**
	 * type selects the period: 0 day, 1 month, 2 year, 3 custom calendar range. number is the
	 * offset from the current period in units of that type and is passed to DateUtil.getDate; the
	 * right arrow keeps it at 0 or below.
	 */
	private int type = 0;
	private int number = 0;
	//控制中间显示的数据  0 是进货 1是销售 2是收款
	private int currentPage = 0;
	/**
	 * Written by the query thread; copied into final locals before being posted to the UI thread.
	 */
	float total_sell_number = 0.0f;
	float total_sell_price = 0.0f;
	float total_stock_number = 0.0f;
	float total_stock_price = 0.0f;
	float total_real_price = 0.0f;
	float total_debt = 0.0f;
	private PopupWindow window;
	// 日期控件
	private KCalendar calendarView;
	// 关闭日期弹出框
	private TextView cancelView;
	// 确定日期
	private TextView submitView;
	// 当前年月
	private TextView currentDataView;
	private AlertDialog dialog;
	/**
	 * stratData and endData hold the applied custom range and are joined with time suffixes and
	 * parsed by format_day, so they must be in yyyy-MM-dd form; pickStart and pickEnd hold the
	 * calendar selection until it is confirmed.
	 */
	private String endData, stratData, pickStart = "", pickEnd = "";
	/**
	 * Semicolon-separated search terms; when empty, no text filter is added to the queries.
	 */
	String filterText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoicing);
		format_month = new SimpleDateFormat("yyyy-MM");
		format_day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		dialogUtil = new DialogUtil(mContext);
		// Start with today from 00:00:00 to 23:59:59; initData recomputes these anyway.
		temp_begin_time = DateUtil.getYear()+"-"+DateUtil.getMonth()+"-"+DateUtil.getDay()+" 00:00:00";
		temp_end_time = DateUtil.getYear()+"-"+DateUtil.getMonth()+"-"+DateUtil.getDay()+" 23:59:59";
		// Shown when the right arrow would step past the current period; its button only closes
		// it.
		dialog = new AlertDialog(mContext).builder().setCancelable(false).setMsg("已到达最后日期！")
				.setPositiveButton("确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
		// The popup is built first; initView must run before initEvent, which attaches listeners
		// to the found views, and initData comes last because it writes to tv_date and the total
		// views.
		calendarDialog();
		initView();
		initEvent();
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_stock:
			vp_invoicing.setCurrentItem(0);
			break;
		case R.id.ll_sell:
			vp_invoicing.setCurrentItem(1);
			break;
			case R.id.receivables_layout:
				vp_invoicing.setCurrentItem(2);
				break;
		case R.id.iv_data_left:

			// Steps back one day, month or year depending on type, then reloads.
			number--;
			initData();
			break;
		case R.id.iv_data_right:

			// From 0 this gives 1, a future period, so the dialog is shown and the step is undone
			// without reloading.
			number++;
			if (number == 1) {
				dialog.show();
				number--;
			}else{
				initData();
			}

			break;
		// Changing granularity resets to the current period, re-shows the arrows hidden by a
		// custom range and drops any search text.
		case R.id.tv_title_day:
			type = 0;
			number = 0;
			iv_data_left.setVisibility(View.VISIBLE);
			iv_data_right.setVisibility(View.VISIBLE);
			cleanTobView();
			tv_title_day.setTextColor(Color.WHITE);
			day_line.setVisibility(View.VISIBLE);
			filterText = "";
			initData();
			break;
		case R.id.tv_title_month:
            type = 1;
            number = 0;
			iv_data_left.setVisibility(View.VISIBLE);
			iv_data_right.setVisibility(View.VISIBLE);
			cleanTobView();
			tv_title_month.setTextColor(Color.WHITE);
			month_line.setVisibility(View.VISIBLE);
			filterText = "";
			initData();
			break;
		case R.id.tv_title_year:
		    type = 2;
		    number = 0;
			iv_data_left.setVisibility(View.VISIBLE);
			iv_data_right.setVisibility(View.VISIBLE);
			cleanTobView();
			tv_title_year.setTextColor(Color.WHITE);
			year_line.setVisibility(View.VISIBLE);
			filterText = "";
			initData();
			break;
			case R.id.title_calendar:
				showCalendar();
				break;
		case R.id.title_bar_menu_btn:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Greys all three period tabs and hides their underlines; callers then highlight the chosen
	 * one, except the custom range, which leaves all grey.
	 */
	private void cleanTobView() {
		day_line.setVisibility(View.INVISIBLE);
		month_line.setVisibility(View.INVISIBLE);
		year_line.setVisibility(View.INVISIBLE);
		tv_title_day.setTextColor(Color.parseColor("#878b94"));
		tv_title_month.setTextColor(Color.parseColor("#878b94"));
		tv_title_year.setTextColor(Color.parseColor("#878b94"));
	}

	@Override
	protected void initView() {
		title_calendar = (ImageView) findViewById(R.id.title_calendar);
		title_bar_menu_btn = (ImageView) findViewById(R.id.title_bar_menu_btn);
		tv_stock = (TextView) findViewById(R.id.tv_stock);
		tv_sell = (TextView) findViewById(R.id.tv_sell);
		tv_stock_number = (TextView) findViewById(R.id.tv_stock_number);
		tv_sell_number = (TextView) findViewById(R.id.tv_sell_number);

		vp_invoicing = (CustomViewPager) findViewById(R.id.vp_invoicing);
		ll_sell = (LinearLayout) findViewById(R.id.ll_sell); 
		ll_stock = (LinearLayout) findViewById(R.id.ll_stock); 	
		ll_choose_time = (LinearLayout) findViewById(R.id.ll_choose_time); 
		tv_title_day = (TextView) findViewById(R.id.tv_title_day);
		tv_title_month = (TextView) findViewById(R.id.tv_title_month);
		tv_title_year = (TextView) findViewById(R.id.tv_title_year);
		day_line = (View) findViewById(R.id.day_line);
		month_line = (View) findViewById(R.id.month_line);
		year_line = (View) findViewById(R.id.year_line);
		tv_date = (TextView) findViewById(R.id.tv_date);
		iv_data_left = (ImageView) findViewById(R.id.iv_data_left);
		iv_data_right = (ImageView) findViewById(R.id.iv_data_right);
		mRootView = (LinearLayout) findViewById(R.id.rootView);
		ll_choose_time.setVisibility(View.VISIBLE);



		title_bar_menu_btn.setImageResource(R.drawable.btn_back_normal);

		//收款
		receivables_view = (TextView) findViewById(R.id.receivables_view);
		receivables_num_view = (TextView) findViewById(R.id.receivables_num_view);
	}

	@Override
	protected void initEvent() {
		title_bar_menu_btn.setOnClickListener(this);
		ll_stock.setOnClickListener(this);
		ll_sell.setOnClickListener(this);
		tv_title_day.setOnClickListener(this);
		tv_title_month.setOnClickListener(this);
		tv_title_year.setOnClickListener(this);
		iv_data_left.setOnClickListener(this);
		iv_data_right.setOnClickListener(this);
		title_calendar.setOnClickListener(this);
		findViewById(R.id.receivables_layout).setOnClickListener(this);

        // Greys every heading, highlights the selected page's heading and records currentPage so a
        // rebuild can return to it.
        vp_invoicing.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
				cleanView();
                currentPage = arg0;
                switch (arg0) {
                    case 0:
                        tv_stock.setTextColor(Color.parseColor("#132940"));
                        tv_stock_number.setTextColor(Color.parseColor("#132940"));
                        break;
                    case 1:
                        tv_sell.setTextColor(Color.parseColor("#132940"));
                        tv_sell_number.setTextColor(Color.parseColor("#132940"));
                        break;
                    case 2:
                        receivables_view.setTextColor(Color.parseColor("#132940"));
                        receivables_num_view.setTextColor(Color.parseColor("#132940"));
                        break;

                    default:
                        break;
                }
			}
        });
	}

	@Override
	protected void initData() {

		// Called before the DateUtil getters below, which then read the period it selects.
		DateUtil.getDate(type, number);
		switch (type) {
		case 0:
			// Leaving a custom range clears its stored dates.
			endData = "";
			stratData = "";
			temp_begin_time = DateUtil.getYear()+"-"+DateUtil.getMonth()+"-"+DateUtil.getDay()+" 00:00:00";
			temp_end_time = DateUtil.getYear()+"-"+DateUtil.getMonth()+"-"+DateUtil.getDay()+" 23:59:59";
			tv_date.setText(DateUtil.getYear() + "年" + DateUtil.getMonth() + "月" + DateUtil.getDay() + "日");
			tv_date.setTextSize(16);
			break;
		case 1:
			endData = "";
			stratData = "";
			try {
				// The month string is parsed and expanded to first and last day bounds; on a
				// ParseException the previous bounds are kept.
				temp_begin_time = DateUtil.getFirstDay(format_month.parse(DateUtil.getYear() + "-" + DateUtil.getMonth()));
				temp_end_time = DateUtil.getLastDay(format_month.parse(DateUtil.getYear() + "-" + DateUtil.getMonth()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			tv_date.setText(DateUtil.getYear() + "年" + DateUtil.getMonth() + "月");
			tv_date.setTextSize(16);
			break;
		case 2:
			endData = "";
			stratData = "";
			// A year spans January 1 at 00:00:00 to December 31 at 23:59:59.
			temp_begin_time = DateUtil.getYear()+"-01-01 00:00:00";
			temp_end_time = DateUtil.getYear()+"-12-31 23:59:59";
			tv_date.setText(DateUtil.getYear() + "年");
			tv_date.setTextSize(16);
			break;
		case 3:

			// For a single day, "yyyy-MM-dd" becomes "yyyy年MM月dd日": replaceFirst turns the first
			// hyphen into 年, replace turns the remaining one into 月, and 日 is appended. A two-date
			// range uses a smaller text size to fit.
			temp_begin_time = stratData + " 00:00:00";
			temp_end_time = endData + " 23:59:59";
			if(stratData.equals(endData)){
				tv_date.setText(stratData.replaceFirst("-", "年").replace("-", "月")+ "日");
				tv_date.setTextSize(16);
			}else{
				tv_date.setText(stratData.replaceFirst("-", "年").replace("-", "月") + "日 - " + endData.replaceFirst("-", "年").replace("-", "月")
						+ "日");
				tv_date.setTextSize(13);
			}

			break;
		}

		// The loading dialog appears only if isStop is still false 1.5 s later; isStop is cleared
		// right after queuing because the message is handled later on the main thread.
		handler.sendEmptyMessageDelayed(1,1500);
		isStop = false;

		new Thread(){
			@Override
			public void run() {
				super.run();
				// Serializes overlapping reloads, so one run's reset of the shared totals cannot
				// interleave with another run's sums.
				synchronized (queryLock) {

				try {
					//获取进货批次信息
					if(!isSearch || !isSell) {
						total_stock_number = 0;
						total_stock_price = 0;
						// The user id comes from SPUtils with default "100"; the bounds are
						// compared as epoch milliseconds.
						StringBuffer stringBuffer = new StringBuffer("uid = '"+ SPUtils.get(mContext, "用户id", "100") +"' and create_time >= "  + format_day.parse(temp_begin_time).getTime() + " and create_time <= " + format_day.parse(temp_end_time).getTime() + " and isDelete = 0 ");
						if (!Util.isEmpty(filterText)) {
							stringBuffer.append(" and (");
							// Each term matches note, name, code or barcode, plus the id of every
							// supplier whose name contains it, all joined by OR.
							for (String s : filterText.toString().split(";")) {
								// 转义单引号，避免拼接出的 SQL 被破坏
								s = s.replace("'", "''");
								stringBuffer.append("explains like '%" + s + "%' or " + "goodName like '%" + s + "%' or " +
										"goodsCode like '%" + s + "%' or " +
										"goodsBarcode like '%" + s + "%' or ");
								String sql = "select onlyId from tb_supplier where name like '%"+s+"%'";
								Cursor cursor = DbManage.manager.execQuery(sql);
								while (cursor.moveToNext()){
									stringBuffer.append(" supplier_id like '%"+cursor.getString(0)+"%' or");
								}
								cursor.close();
							}
							// Drops the trailing connector, which is "or " or " or", both three
							// characters long.
							stringBuffer.delete(stringBuffer.length() - 3, stringBuffer.length());
							stringBuffer.append(") ");
						}
						batchs = DbManage.manager.selector(TableBatch.class).expr(stringBuffer.toString()).orderBy("create_time", true).findAll();
						if (batchs != null && batchs.size() > 0) {
							for (TableBatch tableBatch : batchs) {
								// Quantity and value are summed per batch: batches of 10 at 3 and
								// 5 at 4 give 15 and 50.
								total_stock_number += tableBatch.getPurchase_number();
								total_stock_price += tableBatch.getPurchase_price() * tableBatch.getPurchase_number();
							}
						}
					}

					// Sales are queried on a normal load, or when a search targets sales.
					if(!isSearch || isSell) {
						total_sell_number = 0;
						total_sell_price = 0;
						// The inner join on tb_goods_batch keeps only lines whose batch row
						// exists; the left join on tb_client keeps orders without a customer, so
						// tc.name can match only when there is one.
						StringBuffer stringBuffer = new StringBuffer(
								"select tod.realReceive,tod.Debt,tog.sales_volume,tog.number,tog.goods_batch_id, tog.goods_id,tog.order_id,tog.good_cost,tog.create_time " +
										"from tb_order tod " +
										"inner join tb_order_goods tog " +
										"on tog.order_id = tod.onlyId and tog.isDelete = 0 " +
										"inner join tb_goods_batch tgb " +
										"on tog.goods_batch_id = tgb.onlyId  " +
										"left join tb_client tc " +
										"on tod.custom_id = tc.onlyId " +
										" where tod.isDelete = 0 " +
										"and tod.uid = '" + SPUtils.get(mContext, "用户id", "") + "' " +
										"and tod.create_time >= " + format_day.parse(temp_begin_time).getTime() + " " +
										"and tod.create_time <=" + format_day.parse(temp_end_time).getTime());
						if (!Util.isEmpty(filterText)) {
							stringBuffer.append(" and (");
							for (String s : filterText.toString().split(";")) {
								// 转义单引号，避免拼接出的 SQL 被破坏
								s = s.replace("'", "''");
								stringBuffer.append("tod.salenote like '%" + s + "%' or " +
										"tgb.goodName like '%" + s + "%' or " +
										"tgb.goodsCode like '%" + s + "%' or " +
										"tgb.goodsBarcode like '%" + s + "%' or " +
										"tc.name like '%" + s + "%' or ");
							}
							// The descending order clause is appended only when a filter is
							// present.
							stringBuffer.delete(stringBuffer.length() - 3, stringBuffer.length());
							stringBuffer.append(") order by tod.create_time desc");
						}
						Cursor cursor = DbManage.manager.execQuery(stringBuffer.toString());
						// A fresh list, filled before it replaces the shown one, so the list the sales
						// page shows is not changed off the UI thread.
						List<TableOrderGoods> goodsList = new ArrayList<>();
						while (cursor.moveToNext()) {
							TableOrderGoods orderGoods = new TableOrderGoods();
							orderGoods.setGoods_batch_id(cursor.getString(4));
							orderGoods.setGoods_id(cursor.getString(5));
							orderGoods.setOrder_id(cursor.getString(6));
							orderGoods.setGood_cost(cursor.getFloat(7));
							orderGoods.setNumber(cursor.getFloat(3));
							orderGoods.setCreate_time(new Date(cursor.getLong(8)));
							orderGoods.setSales_volume(cursor.getFloat(2));
							goodsList.add(orderGoods);
							// The sales value total sums the sales_volume column and the quantity
							// total sums number, one row per order line.
							total_sell_price += cursor.getFloat(2);
							total_sell_number += cursor.getFloat(3);

						}
						cursor.close();
						orderGoodses = goodsList;
					}

					// Receivables are summed only on a non-search load; an order counts only if a
					// query finds at least one non-deleted line for it, one query per order.
					if(!isSearch){
						total_real_price = 0;
						total_debt = 0;
						String sql = "select realReceive,Debt,onlyId from tb_order where isDelete = 0 and uid ='" + SPUtils.get(mContext, "用户id","") + "' and create_time >= " + format_day.parse(temp_begin_time).getTime() + " and create_time <=" + format_day.parse(temp_end_time).getTime();
						Cursor cursor = DbManage.manager.execQuery(sql);
						while (cursor.moveToNext()){
							List<TableOrderGoods> list = DbManage.manager.selector(TableOrderGoods.class).where("order_id", "=", cursor.getString(2)).and("isDelete","=","0").findAll();
							if(!list.isEmpty()){
								total_real_price += cursor.getFloat(0);
								total_debt += cursor.getFloat(1);
							}
						}
						cursor.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}


				// Copied inside the lock, so the UI shows this run's values even if a later run
				// resets the fields before the Runnable executes.
				final float sellNumber = total_sell_number;
				final float sellPrice = total_sell_price;
				final float stockNumber = total_stock_number;
				final float stockPrice = total_stock_price;
				final float realPrice = total_real_price;
				final float debt = total_debt;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tv_sell_number.setText(df.format(sellNumber) + "，共"
								+ df.format(sellPrice));

						tv_stock_number.setText(df.format(stockNumber) + "，共"
								+ df.format(stockPrice));

						receivables_num_view.setText("收" + df.format(realPrice) + "，欠" + df.format(debt));
						// The pager is updated only after the totals, on the UI thread.
						initViewPager();
					}
				});
				}
			}
		}.start();


	}

	/**
	 * Set by the query thread and read by initViewPager when building or refreshing the purchase
	 * page.
	 */
	private List<TableBatch> batchs;
	private final Object queryLock = new Object();


	@SuppressLint("RestrictedApi")
	private void initViewPager() {




		// A search refreshes the existing purchase or sales fragment in place, keeping the page,
		// and clears isSearch so the next reload is a full one.
		if(isSearch){

			if(InvoicingActivity.this.getSupportFragmentManager().getFragments() != null){
				for(Fragment f :InvoicingActivity.this.getSupportFragmentManager().getFragments()){
					if(f instanceof StockInvoicingFragment){
						((StockInvoicingFragment) f).refresh(batchs);
					} else if (f instanceof SellInvoicingFragment) {
						((SellInvoicingFragment) f).refresh(orderGoodses);
					}
				}
			}
			dialogUtil.closeDialog();
			isStop = true;
			isSearch = false;


		}else {

			// A full reload removes every fragment and runs the removal at once, so it takes
			// effect before the adapter is given the new list.
			if(InvoicingActivity.this.getSupportFragmentManager().getFragments() != null){
				FragmentTransaction fragmentTransaction = InvoicingActivity.this.getSupportFragmentManager().beginTransaction();
				for(Fragment f : InvoicingActivity.this.getSupportFragmentManager().getFragments()){
					fragmentTransaction.remove(f);
				}
				fragmentTransaction.commit();
				InvoicingActivity.this.getSupportFragmentManager().executePendingTransactions();
			}
			fragmentList.clear();
			fragmentList.add(new StockInvoicingFragment(batchs));
			fragmentList.add(new SellInvoicingFragment(orderGoodses));
			// The receivables page gets only the bounds and does its own lookup.
			fragmentList.add(new ReceivablesFragment(temp_begin_time, temp_end_time));

			if (mAdapter == null) {
				mAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
				vp_invoicing.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
			// Returns to the page the user was on before the rebuild.
			vp_invoicing.setCurrentItem(currentPage);

			dialogUtil.closeDialog();
			isStop = true;

		}


	}

	private void cleanView() {
		tv_stock.setTextColor(Color.parseColor("#969696"));
		tv_sell.setTextColor(Color.parseColor("#969696"));
		receivables_view.setTextColor(Color.parseColor("#969696"));
		tv_stock_number.setTextColor(Color.parseColor("#969696"));
		tv_sell_number.setTextColor(Color.parseColor("#969696"));
		receivables_num_view.setTextColor(Color.parseColor("#969696"));
	}

	/**
	 * Builds the full-screen calendar popup once; picks are stored and only applied when
	 * confirmed.
	 */
	private void calendarDialog() {
		View contentView = LayoutInflater.from(InvoicingActivity.this).inflate(R.layout.caleandar, null, false);
		window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		window.setBackgroundDrawable(new ColorDrawable(00000000));
		window.setOutsideTouchable(true);
		window.setTouchable(true);
		currentDataView = (TextView) contentView.findViewById(R.id.currentDataView);
		cancelView = (TextView) contentView.findViewById(R.id.cancelView);
		submitView = (TextView) contentView.findViewById(R.id.submitView);
		calendarView = (KCalendar) contentView.findViewById(R.id.calendarView);
		calendarView.setChoice(true);
		currentDataView.setText(new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(new Date()));
		calendarView.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {

            @Override
            public void onCalendarNorClick() {
            }

			@Override
			public void onCalendarClick(int row, int col, String dateFormat) {
			}

			@Override
			public void onCalendarDatesClick(String startDate, String endDate) {
				pickStart = startDate;
				pickEnd = endDate;
			}
		});
		calendarView.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
			@Override
			public void onCalendarDateChanged(int year, int month) {
				// Shows the month in two digits, so month 3 reads "03".
				currentDataView.setText(year + "-" + (month < 10 ? ("0" + month) : month));
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
				// Cancelling discards the pending selection.
				pickStart = "";
				pickEnd = "";
			}
		});
		submitView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// At least one date is needed; with only a start date, endData falls back to it
				// and the range covers that one day.
				if (Util.isEmpty(pickStart) && Util.isEmpty(pickEnd)) {
					Toast.makeText(mContext, "请选择日期", Toast.LENGTH_SHORT).show();
				} else {

					window.dismiss();
	                type = 3;
					stratData = pickStart;
					endData = pickEnd;
					if(Util.isEmpty(endData)){
						endData = stratData;
	                }
					cleanTobView();
					// Arrows are hidden because stepping by number does not apply to a custom
					// range.
					iv_data_left.setVisibility(View.GONE);
					iv_data_right.setVisibility(View.GONE);
					initData();
				}
			}
		});

	}

	private void showCalendar() {
		// Each opening starts with no selection.
		calendarView.clearAll();
        pickEnd = "";
        pickStart = "";
        window.showAtLocation(mRootView, Gravity.CENTER, 0, 0);
	}

	private boolean isSearch;
	private boolean isSell;

	/**
	 * Filters one list: isSell true requeries only sales, false only purchases, and receivables
	 * are not recomputed; the text stays until a period tab is clicked.
	 */
	public void setFilterText(String filterText,boolean isSell) {
		isSearch = true;
		this.isSell = isSell;
		this.filterText = filterText;
		initData();
	}

	/**
	 * Marks search mode and opens the scanner; its result reaches the matching fragment through
	 * onActivityResult.
	 */
	public void setIntent(boolean isSell) {
		isSearch = true;
		this.isSell = isSell;
		Intent i = new Intent(this, QrCodeActivity.class);
		i.putExtra("titleName", "扫码检索");
		i.putExtra("markName", "请扫描条码或销售备注中的商品编码");
		i.putExtra("isSearch",true);
		startActivityForResult(i, Constant.INTENT_SCAN_CODE);
	}

	private boolean isStop;
	/**
	 * Delayed loading indicator; it does nothing once isStop has been set by a finished query.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if(!isStop){
				dialogUtil.showDialog();
				dialogUtil.setMsg("正在查找数据");
			}
			return false;
		}
	});

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	  	// The scan result goes only to the sales or purchase fragment chosen by isSell.
	  	if(InvoicingActivity.this.getSupportFragmentManager().getFragments() != null){
			for(Fragment f :InvoicingActivity.this.getSupportFragmentManager().getFragments()){
				if (f instanceof SellInvoicingFragment && isSell){
					f.onActivityResult(requestCode, resultCode, data);
				}else if (f instanceof StockInvoicingFragment && !isSell){
					f.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}
}
