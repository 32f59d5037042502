/*
 * Lists orders from the local database for one day, month or year, stepped back with arrows, or
 * for a range picked in a calendar. The list is narrowed by a ';'-separated text filter and split
 * into all, unreceived, unpaid, unsent and sent tabs. Period tabs, arrows, status tabs, the filter
 * box, the calendar and onStart all call initData, which writes the time range into MainActivity's
 * static fields and starts a worker thread. On that thread selectData runs five queries and swaps
 * the result lists on the UI thread, then createData refreshes the tab counts and the adapter. The
 * screen also hosts a courier panel with pinyin-matched name suggestions and a scanner that
 * guesses couriers from a tracking number, and it reports that panel's buttons to a
 * CompanyClickButtonListener.
 */
package com.sysazo.inventory.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.com.kaola.qrcodescanner.qrcode.QrCodeActivity;
import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.adapter.CompanyAdapter;
import com.sysazo.inventory.adapter.OrderListAdapter;
import com.sysazo.inventory.constant.Constant;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableAddress;
import com.sysazo.inventory.sqlite.TableOrder;
import com.sysazo.inventory.util.CharacterParser;
import com.sysazo.inventory.util.DateUtil;
import com.sysazo.inventory.util.DialogUtil;
import com.sysazo.inventory.util.ExpressCompanyUtil;
import com.sysazo.inventory.util.Logger;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.view.AlertDialog;
import com.sysazo.inventory.view.ClearEditText;
import com.sysazo.inventory.view.KCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xutils.ex.DbException;

/**
 * Every listener registered with this in initEvent is routed to onClick, so each clickable id
 * needs a case in its switch.
 */
public class OrderListActivity extends BaseActivity {

	private OrderListAdapter adapter;
	private TextView searchView;
	private ImageView title_bar_back, iv_data_left, iv_data_right;
	private View day_line, month_line, year_line;
	private TextView tv_title_day, tv_title_month, tv_title_year, tv_all,
			tv_have_delivery, tv_receivables, tv_payment, tv_delivery, tv_time; // 筛选条件
	private FrameLayout rootView;
	private LinearLayout company_dialog;
	private RelativeLayout rl_company;
	private TextView tv_company_cancel, tv_company_submit, cancelView;

	/**
	 * Receives the courier panel's submit and cancel; it is set through
	 * setOnCompanyClickButtonListener and must be registered before either panel button is
	 * pressed.
	 */
	private CompanyClickButtonListener companyButtonListener;

	/**
	 * Free-text filter: every edit reruns initData, and ';' separates several terms that are ORed
	 * together in the query.
	 */
	private ClearEditText filter_edit;
	private EditText et_company, et_card;
	private RadioGroup rg_type;
	private ImageView iv_scan, iv_scan1, title_calendar;
	private ListView lv_company, lv_main; // 快递公司

	/**
	 * format_day parses the full timestamps used as SQL bounds, so every bound string must be in
	 * 'yyyy-MM-dd HH:mm:ss' form; format_month parses the 'yyyy-MM' value used in month mode.
	 */
	private SimpleDateFormat format_day, format_month;
	private PopupWindow window; // 日历PopupWindow
	private KCalendar calendarView;
	private TextView currentDataView, submitView;

	public int type = 0; // 当前列表类型（0全部，1未收款，2未付款，3未发货，4已发货）

	/**
	 * Both hold 'yyyy-MM-dd' strings and are only read while isCalendar is true.
	 */
	private String stratData, endData; // 日历选择的开始;结束时间
	private String calendarStratData, calendarEndData; // 日历里刚选、尚未确定的时间

	/**
	 * These five lists are replaced as a whole on the UI thread after each query and never filled
	 * in place; createData hands one of them to the adapter according to type.
	 */
	private List<TableOrder> orders = new ArrayList<TableOrder>(); // 数据库筛选出来的全部订单
	private List<TableOrder> orders_receivables = new ArrayList<TableOrder>(); // 未收款订单
	private List<TableOrder> orders_payment = new ArrayList<TableOrder>(); // 未付款订单
	private List<TableOrder> orders_delivery = new ArrayList<TableOrder>(); // 未发货订单
	private List<TableOrder> orders_have_delivery = new ArrayList<TableOrder>(); // 已发货订单
	private List<TableOrder> tempSelectOrders = new ArrayList<TableOrder>();

	private List<TableOrder> tempOrders = new ArrayList<TableOrder>();

	/**
	 * Public and static: onActivityResult writes a chosen address into whichever order is held
	 * here and saves it, and it ignores the result when this is null.
	 */
	public static TableOrder order; // 正在使用的order
	private DialogUtil dialogUtil;

	private AlertDialog dialog;

	/**
	 * tv_company_submit requires a name and a tracking number only while this equals rb_company.
	 */
	private int radioCheckId = R.id.rb_company; // 记录更新方式
	/**
	 * isStratScan makes the next onStart skip its reload once, because the scan result sets
	 * filter_edit, and that edit reloads the data by itself.
	 */
	private boolean isCalendar = false, isStratScan = false; // 是否按日历选择的日期查询,判断是否扫码搜索
	/**
	 * Written on the query thread and read by the handler on the UI thread.
	 */
	private boolean isStop = false; // 数据查询是否完成

	/**
	 * initData posts a delayed message here; if the query is still running after 1500 ms the
	 * progress dialog appears, so quick queries never show it.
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
	private CharacterParser characterParser;
	/**
	 * Backs the courier suggestion list; after the first edit or scan its rows follow the order of
	 * temp_names.
	 */
	private CompanyAdapter companyAdapter;
	/**
	 * Mirrors the rows currently in companyAdapter; the click handler of lv_company indexes into
	 * it by position, so it must stay in the same order as the adapter's list.
	 */
	private ArrayList<String> temp_names = new ArrayList<String>();
	/**
	 * Per-company marker in the suggestion filter, set when the initials test has already added
	 * the name so the full-pinyin test does not add it a second time.
	 */
	private boolean flag = false;
	private final String DECODED_CONTENT_KEY = "codedContent";

	/**
	 * Builds the calendar popup and the alert dialog before binding views; the data itself is
	 * loaded in onStart, not here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);
		dialogUtil = new DialogUtil(mContext);
		format_day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format_month = new SimpleDateFormat("yyyy-MM");
		characterParser = CharacterParser.getInstance();
		// Shown when the right arrow would step past the current period; its button only dismisses
		// it.
		dialog = new AlertDialog(mContext).builder().setCancelable(false)
				.setMsg("已到达最后日期！").setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
		calendarDialog();
		initView();
		initEvent();
	}

	/**
	 * Reloads each time the screen becomes visible, for example after returning from
	 * ChooseGoodsActivity, except right after a search scan; the flag is cleared either way, so
	 * only one start is ever skipped.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (!isStratScan) {
			initData();
		}
		isStratScan = false;
	}

	/**
	 * Binds views and fills the courier list with the saved preferred courier on top. For example,
	 * if that name is already in the list, remove followed by add(0) leaves a single copy in first
	 * place.
	 */
	@Override
	protected void initView() {
		searchView = (TextView) findViewById(R.id.searchView);
		title_bar_back = (ImageView) findViewById(R.id.title_bar_back);
		day_line = findViewById(R.id.day_line);
		month_line = findViewById(R.id.month_line);
		year_line = findViewById(R.id.year_line);
		tv_title_day = (TextView) findViewById(R.id.tv_title_day);
		tv_title_month = (TextView) findViewById(R.id.tv_title_month);
		tv_title_year = (TextView) findViewById(R.id.tv_title_year);
		tv_all = (TextView) findViewById(R.id.tv_all);
		tv_receivables = (TextView) findViewById(R.id.tv_receivables);
		tv_payment = (TextView) findViewById(R.id.tv_payment);
		tv_delivery = (TextView) findViewById(R.id.tv_delivery);
		tv_time = (TextView) findViewById(R.id.tv_time);

		iv_data_left = (ImageView) findViewById(R.id.iv_data_left);
		iv_data_right = (ImageView) findViewById(R.id.iv_data_right);
		company_dialog = (LinearLayout) findViewById(R.id.company_dialog);
		et_card = (EditText) findViewById(R.id.et_card);
		et_company = (EditText) findViewById(R.id.et_company);
		lv_main = (ListView) findViewById(R.id.lv_main);
		lv_company = (ListView) findViewById(R.id.lv_company);
		iv_scan = (ImageView) findViewById(R.id.iv_scan);
		tv_have_delivery = (TextView) findViewById(R.id.tv_have_delivery);
		tv_company_cancel = (TextView) findViewById(R.id.tv_company_cancel);
		tv_company_submit = (TextView) findViewById(R.id.tv_company_submit);
		rg_type = (RadioGroup) findViewById(R.id.rg_type);
		rl_company = (RelativeLayout) findViewById(R.id.rl_company);
		filter_edit = (ClearEditText) findViewById(R.id.filter_edit);
		rootView = (FrameLayout) findViewById(R.id.rootView);
		title_calendar = (ImageView) findViewById(R.id.title_calendar);
		iv_scan1 = (ImageView) findViewById(R.id.iv_scan1);

		ArrayList<String> temp = ExpressCompanyUtil.getExpressCompany(mContext);
		if (!Util.isEmpty((String) SPUtils.get(this, "快递公司", "")))
		{
			temp.remove(SPUtils.get(this, "快递公司", ""));
			temp.add(0, (String)SPUtils.get(this, "快递公司", ""));
		}
		companyAdapter = new CompanyAdapter(mContext, temp);
		lv_company.setAdapter(companyAdapter);
	}

	/**
	 * Wires all click, check, touch, focus and text listeners; the order of these calls does not
	 * matter, but it must run after initView because the views must already be bound.
	 */
	@Override
	protected void initEvent() {
		searchView.setOnClickListener(this);
		title_bar_back.setOnClickListener(this);
		tv_title_day.setOnClickListener(this);
		tv_title_month.setOnClickListener(this);
		tv_title_year.setOnClickListener(this);
		tv_all.setOnClickListener(this);
		tv_receivables.setOnClickListener(this);
		tv_payment.setOnClickListener(this);
		tv_delivery.setOnClickListener(this);
		iv_data_left.setOnClickListener(this);
		iv_data_right.setOnClickListener(this);
		tv_company_cancel.setOnClickListener(this);
		tv_company_submit.setOnClickListener(this);
		et_company.setOnClickListener(this);
		iv_scan.setOnClickListener(this);
		tv_have_delivery.setOnClickListener(this);
		title_calendar.setOnClickListener(this);
		iv_scan1.setOnClickListener(this);

		// Only the courier option shows the name and number area; the other options hide it and
		// submit without needing those fields.
		rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
				radioCheckId = checkedId;
				if (checkedId == R.id.rb_company) {
					rl_company.setVisibility(View.VISIBLE);
				} else {
					rl_company.setVisibility(View.GONE);
				}
			}
		});

		findViewById(R.id.right_bar_back).setOnClickListener(this);

		// Returning true consumes every touch on the panel, so taps do not fall through to the
		// order list beneath it.
		company_dialog.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Suggestions are visible only while the name field has focus.
		et_company.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					lv_company.setVisibility(View.VISIBLE);
				} else {
					lv_company.setVisibility(View.GONE);
				}

			}
		});
		lv_company.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// temp_names stays empty until the first edit or scan, so it is rebuilt here in
				// the same order initView gave the adapter, which keeps position pointing at the
				// clicked name.
				if (temp_names.size() == 0) {
					temp_names = ExpressCompanyUtil.getExpressCompany(mContext);
					if (!Util.isEmpty((String) SPUtils.get(mContext, "快递公司", "")))
					{
						temp_names.remove(SPUtils.get(mContext, "快递公司", ""));
						temp_names.add(0, (String)SPUtils.get(mContext, "快递公司", ""));
					}
				}
				et_company.setText(temp_names.get(position));
				lv_company.setVisibility(View.GONE);
				// Moves the caret to the end of the inserted name.
				Selection.setSelection(et_company.getText(), et_company.getText().length());
			}
		});
		et_company.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// temp_names is rebuilt from the full courier list on every keystroke and then
				// pushed to the adapter.
				temp_names.clear();
				// Inputs shorter than 6 characters are matched against pinyin initials, and a
				// company that misses them against full pinyin. An empty input matches every company.
				for (String com : ExpressCompanyUtil.getExpressCompany(mContext)) {
					flag = false;
					// For example, a 2-character input is tried against each name's initials first
					// and then against its full pinyin, while an input of 6 or more characters
					// goes only to the full-pinyin test.
					if (et_company.getText().toString().trim().length() < 6
							&& Util.getFirstPinYin(com)
							.contains(Util.getFullPinYin(et_company.getText().toString().trim()))) {
						temp_names.add(com);
						flag = true;
					}
					if (!flag) {
						if (Util.getFullPinYin(com)
								.contains(Util.getFullPinYin(et_company.getText().toString().trim()))) {
							temp_names.add(com);
						}
					}
				}
				if (temp_names.size() == 0) {
					lv_company.setVisibility(View.GONE);
				} else {
					lv_company.setVisibility(View.VISIBLE);
				}
				// The preferred courier is pinned to the top only while the field is empty; while
				// the user types, matches keep their list order. Calling remove first prevents a
				// duplicate, and add inserts the name even when it was not among the matches.
				if (Util.isEmpty(et_company.getText().toString().trim())
						&& !Util.isEmpty((String) SPUtils.get(mContext, "快递公司", "")))
				{
					temp_names.remove(SPUtils.get(mContext, "快递公司", ""));
					temp_names.add(0, (String)SPUtils.get(mContext, "快递公司", ""));
				}
				companyAdapter.refush(temp_names);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		// afterTextChanged reloads on every change, including setText from a search scan.
		filter_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				initData();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.searchView:
				initData();
				break;
			case R.id.title_bar_back:
				finish();
				break;
			// Switching mode clears any calendar range and resets the offset to 0, so the current
			// day, month or year is shown; the arrows are made visible again because a calendar
			// submit hides them.
			case R.id.tv_title_day: // 按日
				endData = "";
				stratData = "";
				isCalendar = false;
				cleanView();
				iv_data_left.setVisibility(View.VISIBLE);
				iv_data_right.setVisibility(View.VISIBLE);
				tv_title_day.setTextColor(Color.WHITE);
				day_line.setVisibility(View.VISIBLE);
				MainActivity.type = 0;
				MainActivity.number = 0;
				initData();
				break;
			case R.id.tv_title_month: // 按月
				endData = "";
				stratData = "";
				isCalendar = false;
				cleanView();
				iv_data_left.setVisibility(View.VISIBLE);
				iv_data_right.setVisibility(View.VISIBLE);
				tv_title_month.setTextColor(Color.WHITE);
				month_line.setVisibility(View.VISIBLE);
				MainActivity.type = 1;
				MainActivity.number = 0;
				initData();
				break;
			case R.id.tv_title_year: // 按年
				endData = "";
				stratData = "";
				isCalendar = false;
				cleanView();
				iv_data_left.setVisibility(View.VISIBLE);
				iv_data_right.setVisibility(View.VISIBLE);
				tv_title_year.setTextColor(Color.WHITE);
				year_line.setVisibility(View.VISIBLE);
				MainActivity.type = 2;
				MainActivity.number = 0;
				initData();
				break;
			// Steps one period back; there is no lower limit.
			case R.id.iv_data_left: // 时间左边切换
				--MainActivity.number;
				initData();
				break;
			// The offset is capped at the current period. For example, going from 0 to 1 shows the
			// last-date dialog and returns the offset to 0 without reloading, while going from -3
			// to -2 reloads.
			case R.id.iv_data_right: // 时间右边切换
				++MainActivity.number;
				if (MainActivity.number == 1) {
					dialog.show();
					--MainActivity.number;
				} else {
					initData();
				}
				break;
			// Hides the panel and then tells the listener.
			case R.id.tv_company_cancel:

				company_dialog.setVisibility(View.GONE);
				companyButtonListener.onClickCancel();
				break;
			case R.id.tv_company_submit:

				// Only the courier option needs both fields; an empty one shows a toast and breaks
				// before the listener is called. This branch does not hide the panel.
				if (radioCheckId == R.id.rb_company) {
					if (Util.isEmpty(et_company.getText().toString().trim())) {
						Toast.makeText(this, "快递公司名称不能为空", Toast.LENGTH_SHORT).show();
						break;
					} else if (Util.isEmpty(et_card.getText().toString().trim())) {
						Toast.makeText(this, "快递单号不能为空", Toast.LENGTH_SHORT).show();
						break;
					}
				}
				companyButtonListener.onClickSubmit(et_company.getText().toString().trim(), et_card.getText()
						.toString().trim(), radioCheckId);
				break;
			// Each status tab changes type and reruns the whole query; all five lists are fetched
			// again even though only one is displayed.
			case R.id.tv_all:
				cleanTobView();
				tv_all.setTextColor(Color.parseColor("#132940"));
				type = 0;
				initData();
				break;
			case R.id.tv_receivables: // 未收款
				cleanTobView();
				tv_receivables.setTextColor(Color.parseColor("#132940"));
				type = 1;
				initData();
				break;
			case R.id.tv_payment: // 未付款
				cleanTobView();
				tv_payment.setTextColor(Color.parseColor("#132940"));
				type = 2;
				initData();
				break;
			case R.id.tv_delivery: // 未发货
				cleanTobView();
				tv_delivery.setTextColor(Color.parseColor("#132940"));
				type = 3;

				initData();
				break;
			case R.id.tv_have_delivery: // 已发货
				cleanTobView();
				tv_have_delivery.setTextColor(Color.parseColor("#132940"));
				type = 4;

				initData();
				break;
			case R.id.et_company:
				lv_company.setVisibility(View.VISIBLE);
				break;
			// The result returns with isExpress set, and onActivityResult then fills et_card and
			// the courier suggestions.
			case R.id.iv_scan: { // 扫一扫录入快递单号
				Intent intent = new Intent(mContext, QrCodeActivity.class);
				intent.putExtra("isExpress", true);
				intent.putExtra("isOnlyOne", true);
				intent.putExtra("titleName", "扫一扫");
				intent.putExtra("markName", getString(R.string.qr_code_auto_scan_notification));
				startActivityForResult(intent, Constant.INTENT_SCAN_CODE);
				break;
			}
			case R.id.right_bar_back: { // 选择商品
				Intent intent1 = new Intent(mContext, ChooseGoodsActivity.class);
				startActivity(intent1);
				break;
			}
			case R.id.title_calendar: // 日历
				showCalendar();
				break;
			// isStratScan suppresses the onStart reload, so the only reload comes from the filter
			// text set in onActivityResult.
			case R.id.iv_scan1: { // 扫码搜索
				isStratScan = true;
				Intent intent1 = new Intent(this, QrCodeActivity.class);
				intent1.putExtra("titleName", "扫码检索");
				intent1.putExtra("markName", "请扫描条码或销售备注中的商品编码");
				intent1.putExtra("isSearch", true);
				startActivityForResult(intent1, Constant.INTENT_SCAN_CODE);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Runs on the UI thread: it arms the delayed progress dialog, turns the mode and offset into
	 * MainActivity.temp_begin_time and temp_end_time plus the heading, and then queries on a
	 * worker thread.
	 */
	@Override
	public void initData() {
		handler.sendEmptyMessageDelayed(1, 1500);
		// Cleared before the thread starts, so the pending handler message treats the new query as
		// unfinished.
		isStop = false;
		try {

			/**
			 * 这里设置日历时间
			 */
			DateUtil.getDate(MainActivity.type, MainActivity.number);
			switch (MainActivity.type) {
				case 0: // 日
					cleanView();
					tv_title_day.setTextColor(Color.WHITE);
					day_line.setVisibility(View.VISIBLE);
					tv_time.setText(DateUtil.getYear() + "年" + DateUtil.getMonth() + "月" + DateUtil.getDay()
							+ "日订单");
					// For a day, the range runs from 00:00:00 to 23:59:59 of that date, and both
					// ends are inclusive in the query.
					MainActivity.temp_begin_time = DateUtil.getYear() + "-"//
							+ DateUtil.getMonth() + "-"//
							+ DateUtil.getDay() + " 00:00:00";
					MainActivity.temp_end_time = DateUtil.getYear() + "-"//
							+ DateUtil.getMonth() + "-"//
							+ DateUtil.getDay() + " 23:59:59";
					break;
				case 1: // 月
					cleanView();
					tv_title_month.setTextColor(Color.WHITE);
					month_line.setVisibility(View.VISIBLE);
					tv_time.setText(DateUtil.getYear() + "年" + DateUtil.getMonth() + "月订单");
					// Month bounds come from DateUtil.getFirstDay and getLastDay applied to the
					// parsed 'yyyy-MM' value; if parsing throws, the catch leaves the previous
					// bounds in place.
					MainActivity.temp_begin_time = DateUtil.getFirstDay(format_month.parse(DateUtil.getYear() + "-"//
							+ DateUtil.getMonth()));
					MainActivity.temp_end_time = DateUtil.getLastDay(format_month.parse(DateUtil.getYear() + "-"//
							+ DateUtil.getMonth()));
					break;
				case 2: // 年
					cleanView();
					tv_title_year.setTextColor(Color.WHITE);
					year_line.setVisibility(View.VISIBLE);
					tv_time.setText(DateUtil.getYear() + "年订单");
					MainActivity.temp_begin_time = DateUtil.getYear() + "-01-01 00:00:00";
					MainActivity.temp_end_time = DateUtil.getYear() + "-12-31 23:59:59";
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A calendar range overrides the heading, and selectData likewise uses stratData and
		// endData instead of the MainActivity bounds. For example, 'YYYY-MM-DD' becomes
		// 'YYYY年MM月DD日订单', while a range of different days gets the longer 'start - end' label at
		// a smaller text size.
		if (isCalendar) // 选中日期
		{
			cleanView();
			if (stratData.equals(endData)) {
				tv_time.setText(stratData.replaceFirst("-", "年").replace("-", "月") + "日订单");
				tv_time.setTextSize(16);
			} else {
				tv_time.setText(stratData.replaceFirst("-", "年").replace("-", "月") + "日 - "
						+ endData.replaceFirst("-", "年").replace("-", "月") + "日");
				tv_time.setTextSize(13);
			}
		}

		// selectData throws on parse or database errors; in that case createData still runs, so
		// the counts redraw from the previous lists and the progress dialog closes.
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					selectData();
					isStop = true;
				} catch (Exception e) {
					e.printStackTrace();
					isStop = true;
					createData();
				}
			}
		}.start();
	}

	/**
	 * Builds five nearly identical queries over tb_order joined to its non-deleted goods rows,
	 * their batches and the client. Each query keeps rows inside the time range, with uid '100',
	 * an empty uid or the stored user id, not deleted, and matching the filter. The variants add
	 * no status test, then is_receivables = 0, is_payment = 0, is_send = 0 and is_send = 1.
	 * distinct collapses an order that has several matching goods, and synchronized keeps
	 * overlapping reloads from interleaving.
	 */
	private synchronized void selectData() throws Exception {
		// Fresh lists, so the list the adapter shows is not changed off the UI thread.
		final List<TableOrder> orders = new ArrayList<TableOrder>();
		final List<TableOrder> orders_receivables = new ArrayList<TableOrder>();
		final List<TableOrder> orders_payment = new ArrayList<TableOrder>();
		final List<TableOrder> orders_delivery = new ArrayList<TableOrder>();
		final List<TableOrder> orders_have_delivery = new ArrayList<TableOrder>();
		// 单引号转义后再拼接进SQL
		StringBuffer filterTexts = new StringBuffer(filter_edit.getText().toString().trim().replace("'", "''"));
		String filterText;
		StringBuffer stringBuffer = new StringBuffer();
		// create_time is compared as epoch milliseconds parsed in the default time zone, and
		// calendar days are widened to cover the whole day.
		String sql = "select distinct tod.* from tb_order tod inner join tb_order_goods tog on tog.order_id = tod.onlyId "
				+ " and tog.isDelete=0 inner join tb_goods_batch tgb on tog.goods_batch_id = tgb.onlyId left join tb_client tc on tod.custom_id = tc.onlyId "
				+ " where tod.create_time >= "
				+ format_day.parse(isCalendar ? stratData + " 00:00:00" : MainActivity.temp_begin_time).getTime()
				+ " and tod.create_time <= "
				+ format_day.parse(isCalendar ? endData + " 23:59:59" : MainActivity.temp_end_time).getTime()
				+ " and  (tod.uid = '100' or tod.uid = '' or tod.uid = '"
				+ SPUtils.get(mContext, "用户id", "100") + "') and tod.isDelete = 0 "
				+ " and (";
		stringBuffer.append(sql);
		// For example, 'abc;123' gives two terms, each adding five LIKE tests; an empty filter
		// gives one empty term, so each test becomes '%%' and matches any non-null column.
		String strs[] = filterTexts.toString().split(";");

		for (String str : strs) {
			stringBuffer.append("tod.salenote like '%" + str + "%' or tgb.goodName like '%" + str + "%' or "
					+ "tgb.goodsCode like '%" + str + "%' or tgb.goodsBarcode like '%" + str
					+ "%' or tc.name like '%" + str + "%' or ");
		}

		// Each term's text ends with 'or ', so dropping the last three characters leaves a
		// complete expression before the closing parenthesis.
		stringBuffer.delete(stringBuffer.length() - 3, stringBuffer.length());

		stringBuffer.append(") order by tod.create_time desc");
		filterText = stringBuffer.toString();
		Logger.myLog().e("---0--" + filterText);
		// Each row becomes a new TableOrder through cloneData; when moveToFirst returns false the
		// list stays empty.
		Cursor cursor = DbManage.manager.execQuery(filterText);
		if (cursor.moveToFirst()) {
			do {
				TableOrder order = new TableOrder();
				order.cloneData(cursor);
				orders.add(order);
			} while (cursor.moveToNext());
		}
		cursor.close();

		// Same query restricted to is_receivables = 0 for the unreceived tab; the filter is split
		// again after trim, which yields the same terms because the text was already trimmed.
		stringBuffer = new StringBuffer();
		sql = "select distinct tod.* from tb_order tod inner join tb_order_goods tog on tog.order_id = tod.onlyId "
				+ " and tog.isDelete=0 inner join tb_goods_batch tgb on tog.goods_batch_id = tgb.onlyId left join tb_client tc on tod.custom_id = tc.onlyId "
				+ " where tod.create_time >= "
				+ format_day.parse(isCalendar ? stratData + " 00:00:00" : MainActivity.temp_begin_time).getTime()
				+ " and tod.create_time <= "
				+ format_day.parse(isCalendar ? endData + " 23:59:59" : MainActivity.temp_end_time).getTime()
				+ " and  (tod.uid = '100' or tod.uid = '' or tod.uid = '"
				+ SPUtils.get(mContext, "用户id", "100") + "') and tod.isDelete = 0 "
				+ " and tod.is_receivables = 0" + " and (";
		stringBuffer.append(sql);
		strs = filterTexts.toString().trim().split(";");
		for (String str : strs) {
			stringBuffer.append("tod.salenote like '%" + str + "%' or tgb.goodName like '%" + str + "%' or "
					+ "tgb.goodsCode like '%" + str + "%' or tgb.goodsBarcode like '%" + str
					+ "%' or tc.name like '%" + str + "%' or ");
		}

		stringBuffer.delete(stringBuffer.length() - 3, stringBuffer.length());

		stringBuffer.append(") order by tod.create_time desc");
		filterText = stringBuffer.toString();
		Logger.myLog().e("-1--" + filterText);
		cursor = DbManage.manager.execQuery(filterText);
		if (cursor.moveToFirst()) {
			do {
				TableOrder order = new TableOrder();
				order.cloneData(cursor);
				orders_receivables.add(order);
			} while (cursor.moveToNext());
		}
		cursor.close();

		stringBuffer = new StringBuffer();

		// Same query restricted to is_payment = 0 for the unpaid tab.
		sql = "select distinct tod.* from tb_order tod inner join tb_order_goods tog on tog.order_id = tod.onlyId "
				+ " and tog.isDelete=0 inner join tb_goods_batch tgb on tog.goods_batch_id = tgb.onlyId left join tb_client tc on tod.custom_id = tc.onlyId "
				+ " where tod.create_time >= "
				+ format_day.parse(isCalendar ? stratData + " 00:00:00" : MainActivity.temp_begin_time).getTime()
				+ " and tod.create_time <= "
				+ format_day.parse(isCalendar ? endData + " 23:59:59" : MainActivity.temp_end_time).getTime()
				+ " and  (tod.uid = '100' or tod.uid = '' or tod.uid = '"
				+ SPUtils.get(mContext, "用户id", "100") + "') and tod.isDelete = 0 "
				+ " and tod.is_payment = 0" + " and (";

		stringBuffer.append(sql);
		strs = filterTexts.toString().trim().split(";");
		for (String str : strs) {
			stringBuffer.append("tod.salenote like '%" + str + "%' or tgb.goodName like '%" + str + "%' or "
					+ "tgb.goodsCode like '%" + str + "%' or tgb.goodsBarcode like '%" + str
					+ "%' or tc.name like '%" + str + "%' or ");
		}

		stringBuffer.delete(stringBuffer.length() - 3, stringBuffer.length());

		stringBuffer.append(") order by tod.create_time desc");
		filterText = stringBuffer.toString();
		cursor = DbManage.manager.execQuery(filterText);
		if (cursor.moveToFirst()) {
			do {
				TableOrder order = new TableOrder();
				order.cloneData(cursor);
				orders_payment.add(order);
			} while (cursor.moveToNext());
		}
		cursor.close();

		stringBuffer = new StringBuffer();

		// Same query restricted to is_send = 0 for the unsent tab.
		sql = "select distinct tod.* from tb_order tod inner join tb_order_goods tog on tog.order_id = tod.onlyId "
				+ " and tog.isDelete=0 inner join tb_goods_batch tgb on tog.goods_batch_id = tgb.onlyId left join tb_client tc on tod.custom_id = tc.onlyId "
				+ " where tod.create_time >= "
				+ format_day.parse(isCalendar ? stratData + " 00:00:00" : MainActivity.temp_begin_time).getTime()
				+ " and tod.create_time <= "
				+ format_day.parse(isCalendar ? endData + " 23:59:59" : MainActivity.temp_end_time).getTime()
				+ " and  (tod.uid = '100' or tod.uid = '' or tod.uid = '"
				+ SPUtils.get(mContext, "用户id", "100") + "') and tod.isDelete = 0 "
				+ " and tod.is_send = 0" + " and (";

		stringBuffer.append(sql);
		strs = filterTexts.toString().trim().split(";");
		for (String str : strs) {
			stringBuffer.append("tod.salenote like '%" + str + "%' or tgb.goodName like '%" + str + "%' or "
					+ "tgb.goodsCode like '%" + str + "%' or tgb.goodsBarcode like '%" + str
					+ "%' or tc.name like '%" + str + "%' or ");
		}

		stringBuffer.delete(stringBuffer.length() - 3, stringBuffer.length());

		stringBuffer.append(") order by tod.create_time desc");
		filterText = stringBuffer.toString();
		cursor = DbManage.manager.execQuery(filterText);
		if (cursor.moveToFirst()) {
			do {
				TableOrder order = new TableOrder();
				order.cloneData(cursor);
				orders_delivery.add(order);
			} while (cursor.moveToNext());
		}
		cursor.close();

		stringBuffer = new StringBuffer();

		// Same query restricted to is_send = 1 for the sent tab.
		sql = "select distinct tod.* from tb_order tod inner join tb_order_goods tog on tog.order_id = tod.onlyId "
				+ " and tog.isDelete=0 inner join tb_goods_batch tgb on tog.goods_batch_id = tgb.onlyId left join tb_client tc on tod.custom_id = tc.onlyId "
				+ " where tod.create_time >= "
				+ format_day.parse(isCalendar ? stratData + " 00:00:00" : MainActivity.temp_begin_time).getTime()
				+ " and tod.create_time <= "
				+ format_day.parse(isCalendar ? endData + " 23:59:59" : MainActivity.temp_end_time).getTime()
				+ " and  (tod.uid = '100' or tod.uid = '' or tod.uid = '"
				+ SPUtils.get(mContext, "用户id", "100") + "') and tod.isDelete = 0 "
				+ " and tod.is_send = 1" + " and (";

		stringBuffer.append(sql);
		strs = filterTexts.toString().trim().split(";");
		for (String str : strs) {
			stringBuffer.append("tod.salenote like '%" + str + "%' or tgb.goodName like '%" + str + "%' or "
					+ "tgb.goodsCode like '%" + str + "%' or tgb.goodsBarcode like '%" + str
					+ "%' or tc.name like '%" + str + "%' or ");
		}

		stringBuffer.delete(stringBuffer.length() - 3, stringBuffer.length());

		stringBuffer.append(") order by tod.create_time desc");
		filterText = stringBuffer.toString();
		cursor = DbManage.manager.execQuery(filterText);
		if (cursor.moveToFirst()) {
			do {
				TableOrder order = new TableOrder();
				order.cloneData(cursor);
				orders_have_delivery.add(order);
			} while (cursor.moveToNext());
		}
		cursor.close();
		// This runnable is posted to the main thread before the one in createData, so they run
		// there in that order and the fields are swapped before the counts and the adapter read
		// them.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				OrderListActivity.this.orders = orders;
				OrderListActivity.this.orders_receivables = orders_receivables;
				OrderListActivity.this.orders_payment = orders_payment;
				OrderListActivity.this.orders_delivery = orders_delivery;
				OrderListActivity.this.orders_have_delivery = orders_have_delivery;
			}
		});
		createData();
	}

	/**
	 * 更新列表方法
	 */
	private void createData() {

		// Callable from the worker thread, so all view work is posted to the UI thread. Tab counts
		// come from all five lists, while the displayed list depends on type.
		OrderListActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (orders == null)
					tv_all.setText("全部(0)");
				else
					tv_all.setText("全部(" + orders.size() + ")");
				tv_receivables.setText("未收款(" + ((orders_receivables != null) ? orders_receivables.size() : 0) + ")");
				tv_payment.setText("未付款(" + ((orders_payment != null) ? orders_payment.size() : 0) + ")");
				tv_delivery.setText("未发货(" + ((orders_delivery != null) ? orders_delivery.size() : 0) + ")");
				tv_have_delivery.setText("已发货(" + ((orders_have_delivery != null) ? orders_have_delivery.size() : 0)
						+ ")");
				// The first load builds the adapter with the all-orders list whatever type is;
				// later loads pick the list for the current tab, and a type outside 0 to 4 only
				// redraws.
				if (adapter == null) {
					adapter = new OrderListAdapter(mContext, orders, company_dialog);
					adapter.setOnChangedStateListener(new OrderListAdapter.ChangedStateListener() {
						@Override
						public void onChangedState() {
							// A state change reported by a row reloads every list.
							initData();
						}
					});
					lv_main.setAdapter(adapter);
				} else {
					switch (type) {
						case 1:
							adapter.refush(orders_receivables);
							break;
						case 2:
							adapter.refush(orders_payment);
							break;
						case 3:
							adapter.refush(orders_delivery);
							break;
						case 4:
							adapter.refush(orders_have_delivery);
							break;
						case 0:
							adapter.refush(orders);
							break;
						default:
							adapter.notifyDataSetChanged();
							break;
					}
				}
				// Ends the loading state started in initData.
				dialogUtil.closeDialog();
			}
		});
	}

	/**
	 * Greys all three period tabs and hides their underlines; callers then highlight the active
	 * one.
	 */
	private void cleanView() {
		day_line.setVisibility(View.INVISIBLE);
		month_line.setVisibility(View.INVISIBLE);
		year_line.setVisibility(View.INVISIBLE);
		tv_title_day.setTextColor(Color.parseColor("#878b94"));
		tv_title_month.setTextColor(Color.parseColor("#878b94"));
		tv_title_year.setTextColor(Color.parseColor("#878b94"));
	}

	/**
	 * Greys all five status tabs; the tapped one is then set to the dark colour.
	 */
	private void cleanTobView() {
		tv_all.setTextColor(Color.parseColor("#969696"));
		tv_receivables.setTextColor(Color.parseColor("#969696"));
		tv_payment.setTextColor(Color.parseColor("#969696"));
		tv_delivery.setTextColor(Color.parseColor("#969696"));
		tv_have_delivery.setTextColor(Color.parseColor("#969696"));
	}

	public void setOnCompanyClickButtonListener(CompanyClickButtonListener buttonListener) {
		companyButtonListener = buttonListener;
	}

	/**
	 * Back first closes the courier panel if it is open and finishes the activity only when the
	 * panel is already closed; other keys are not handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (company_dialog.getVisibility() == View.VISIBLE) {
					company_dialog.setVisibility(View.GONE);
					break;
				}
				finish();
				return false;
			default:
				break;
		}
		return false;
	}

	/**
	 * Submit receives the trimmed name, the trimmed number and the checked radio id, which may
	 * belong to a non-courier option with empty fields.
	 */
	public static interface CompanyClickButtonListener {
		public void onClickSubmit(String company, String card, int radioCheckId);

		public void onClickCancel();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request and result code 1 carry a chosen TableAddress; it is written into the static
		// order, which gets isBackup 0, is saved, and the list is redrawn. Nothing happens when
		// the intent or the order is null.
		if (resultCode == 1 && requestCode == 1) {
			if (data == null || order == null)
				return;
			TableAddress address = (TableAddress) data.getSerializableExtra("address");
			order.setCustom_address_id(address.getOnlyId());
			order.setCustom_id(address.getCustomId());
			order.setIsBackup(0);
			try {
				DbManage.manager.saveOrUpdate(order);
			} catch (DbException e) {
				e.printStackTrace();
			}
			adapter.notifyDataSetChanged();
		} else if (resultCode == RESULT_OK && requestCode == 2) {

		} else if (requestCode == Constant.INTENT_SCAN_CODE && resultCode == Constant.INTENT_SCAN_CODE) {
			// Both scan buttons use the same request code, and the isExpress extra tells a
			// tracking-number scan apart from a search scan.
			ArrayList<String> codes = data.getStringArrayListExtra("SCAN_CODE_RESULT_STRING");
			if (data.getBooleanExtra("isExpress", false)) {
				if (codes == null || codes.size() <= 0)
					return;

				// Only the first code is used.
				String content = codes.get(0);
				temp_names.clear();
				et_card.setText(content);
				// The courier guess depends on the number's length and leading characters. A match
				// gives one name, and a 12-character number outside both prefix groups lists three
				// names. An unmatched number leaves only the saved preferred courier, if there is
				// one.
				if (content.length() == 12
						&& ((content.startsWith("268") || content.startsWith("368") || content.startsWith("58")))) {
					temp_names.add("申通快递");
				} else if (content.length() == 12
						&& ((content.startsWith("2008") || content.startsWith("6") || content.startsWith("010")))) {
					temp_names.add("中通快递");
				} else if (content.length() == 12) {
					temp_names.add("顺丰快递");
					temp_names.add("申通快递");
					temp_names.add("中通快递");
				} else if (content.length() == 10
						&& ((content.startsWith("1") || content.startsWith("2") || content.startsWith("6")
						|| content.startsWith("8") || content.startsWith("D") || content.startsWith("V")))) {
					temp_names.add("圆通快递");
				} else if (content.length() == 13
						&& (content.startsWith("10") || content.startsWith("12") || content.startsWith("19"))) {
					temp_names.add("圆通快递");
				} else if (content.length() == 14
						&& ((content.startsWith("6") || content.startsWith("5") || content.startsWith("00")))) {
					temp_names.add("天天快递");
				} else if (content.length() == 13 && Util.isEMS(content)) {
					temp_names.add("EMS");
				}
				if (!Util.isEmpty((String) SPUtils.get(mContext, "快递公司", ""))) {
					temp_names.remove(SPUtils.get(mContext, "快递公司", ""));
					temp_names.add(0, (String)SPUtils.get(mContext, "快递公司", ""));
				}
				// The suggestion list is shown even when the guess is empty.
				lv_company.setVisibility(View.VISIBLE);
				companyAdapter.refush(temp_names);

			} else {
				// Each code is cut at a full-width comma '，' and the codes are joined with ';', so
				// selectData ORs them. For example, ['A，x', 'B'] gives 'A;B'. Setting the filter
				// text triggers the reload.
				if (codes != null) {
					StringBuffer strIds = new StringBuffer();
					for (String s : codes) {
						if (s.contains("，")) strIds.append(s.split("，")[0] + ";");
						else strIds.append(s + ";");
					}
					if (strIds.toString().endsWith(";"))
						strIds.deleteCharAt(strIds.lastIndexOf(";"));
					filter_edit.setText(strIds.toString());
				}
			}
		}
	}

	/**
	 * 初始化日历
	 */
	private void calendarDialog() {
		// The popup is built once and reused by each showCalendar; it fills the screen, takes
		// focus and has a transparent background so outside touches can close it.
		View contentView = LayoutInflater.from(this).inflate(R.layout.caleandar, null, false);
		window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		window.setBackgroundDrawable(new ColorDrawable(0));// 背景透明
		window.setOutsideTouchable(true);
		window.setTouchable(true);
		calendarView = (KCalendar) contentView.findViewById(R.id.calendarView);
		currentDataView = (TextView) contentView.findViewById(R.id.currentDataView);
		cancelView = (TextView) contentView.findViewById(R.id.cancelView);
		submitView = (TextView) contentView.findViewById(R.id.submitView);

		calendarView.setChoice(true);
		// The heading starts at the current month and follows the widget's month changes below.
		currentDataView.setText(new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(new Date()));
		calendarView.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
			public void onCalendarNorClick() {

			}

			public void onCalendarClick(int row, int col, String dateFormat) {

			}

			// Stores only the picked range; nothing is applied until submit.
			public void onCalendarDatesClick(String startDate, String endDate) {
				calendarStratData = startDate;
				calendarEndData = endDate;
			}
		});
		calendarView.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
			public void onCalendarDateChanged(int year, int month) {
				// Pads single-digit months, so month 7 is shown as 07.
				currentDataView.setText(year + "-"
						+ ((month < 10) ? ("0" + month) : month));
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submit needs at least one picked date; with a single date, endData copies
				// stratData so the query covers that one day. The arrows are hidden because
				// offsets no longer apply until a period tab is tapped.
				if (Util.isEmpty(calendarStratData) && Util.isEmpty(calendarEndData)) {
					Toast.makeText(mContext, "请选择日期", Toast.LENGTH_SHORT).show();
				} else {
					window.dismiss();
					isCalendar = true;
					stratData = calendarStratData;
					endData = calendarEndData;
					if (Util.isEmpty(endData))
						endData = stratData;
					iv_data_left.setVisibility(View.GONE);
					iv_data_right.setVisibility(View.GONE);
					initData();
				}
			}
		});
	}

	/**
	 * 显示日历
	 */
	private void showCalendar() {
		// Clears both the widget's picks and the pending dates, so a submit without a new pick
		// shows the choose-a-date toast.
		calendarView.clearAll();
		calendarStratData = "";
		calendarEndData = "";
		window.showAtLocation(rootView, Gravity.CENTER, 0, 0);
	}
}
