/*
 * Lists the current user's undeleted expense records for one day, month, year or a picked date
 * range, shows their total, and lets rows be opened for editing or soft-deleted. The shared state
 * is the mode field type (0 day, 1 month, 2 year, 3 calendar range) and the step counter number.
 * Tabs and arrow buttons change them, and the calendar popup sets type 3 and the range strings
 * directly. Every change ends in initData, which rebuilds the range, queries the database, sums
 * the total and installs a fresh adapter over expends.
 */
package com.sysazo.inventory.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mcxtzhang.swipemenulib.SwipeMenuLayout;
import com.sysazo.inventory.BaseActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableExpend;
import com.sysazo.inventory.util.DateUtil;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.util.ViewHorldUtil;
import com.sysazo.inventory.view.KCalendar;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xutils.ex.DbException;
import org.xutils.x;

public class ExpendListActivity extends BaseActivity
{

	private ImageView title_bar_back;
	private ImageView title_bar_add;
	private ImageView title_bar_calendar;
	private ListView mListView;
	/**
	 * Parses the query bounds; parse(String) stops once the pattern is filled, so any text after
	 * the seconds is ignored.
	 */
	private SimpleDateFormat format_day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Start and end of the shown range as text; when either is empty no date filter is applied.
	 */
	private String stratData, endData;
	/**
	 * number counts arrow presses (left subtracts) since the last tab choice and is handed with
	 * type to DateUtil.getDate.
	 */
	private int number = 0, type = 0;
	/**
	 * Rows the adapter draws; replaced on each initData and shrunk in place by the delete button.
	 */
	private ArrayList<TableExpend> expends;
	private SimpleDateFormat format_month = new SimpleDateFormat("yyyy-MM");
	private LinearLayout rootView;
	private ImageView iv_data_left, iv_data_right;
	private TextView tv_date, tv_title_day, tv_title_month, tv_title_year;
	private View day_line, month_line, year_line;
	private TextView tvAnalysis;
	/**
	 * Sum of money over expends, recomputed from scratch after each query and each delete.
	 */
	private float totalMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expend_list);
		initView();
		initEvent();
		// The popup is built once here; showCalendar only reuses it.
		calendarDialog();
	}

	@Override
	protected void initView()
	{
		title_bar_back = (ImageView) findViewById(R.id.title_bar_back);
		title_bar_add = (ImageView) findViewById(R.id.title_bar_add);
		title_bar_calendar = (ImageView) findViewById(R.id.title_bar_calendar);
		mListView = (ListView) findViewById(R.id.listView);
		rootView = (LinearLayout) findViewById(R.id.rootView);
		iv_data_left = (ImageView) findViewById(R.id.iv_data_left);
		iv_data_right = (ImageView) findViewById(R.id.iv_data_right);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_title_day = (TextView) findViewById(R.id.tv_title_day);
		tv_title_month = (TextView) findViewById(R.id.tv_title_month);
		tv_title_year = (TextView) findViewById(R.id.tv_title_year);
		day_line = findViewById(R.id.day_line);
		month_line = findViewById(R.id.month_line);
		year_line = findViewById(R.id.year_line);
		tvAnalysis = (TextView) findViewById(R.id.tvAnalysis);

		title_bar_calendar.setVisibility(View.VISIBLE);
		title_bar_add.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initEvent()
	{
		title_bar_back.setOnClickListener(this);
		title_bar_add.setOnClickListener(this);
		title_bar_calendar.setOnClickListener(this);
		iv_data_left.setOnClickListener(this);
		iv_data_right.setOnClickListener(this);
		tv_title_day.setOnClickListener(this);
		tv_title_month.setOnClickListener(this);
		tv_title_year.setOnClickListener(this);
	}

	@Override
	protected void initData()
	{
		// Called only for its effect; the year, month and day getters are read after it.
		DateUtil.getDate(type, number);
		switch(type)
		{
			case 0:
				endData = "";
				stratData = "";
				// Day mode spans the whole day, from midnight to the last second.
				stratData = DateUtil.getYear() + "-" + DateUtil.getMonth() + "-" + DateUtil.getDay() + " 00:00:00";
				endData = DateUtil.getYear() + "-" + DateUtil.getMonth() + "-" + DateUtil.getDay() + " 23:59:59";
				tv_date.setText(DateUtil.getYear() + "年" + DateUtil.getMonth() + "月" + DateUtil.getDay() + "日");
				tv_date.setTextSize(16);
				break;
			case 1:
				endData = "";
				stratData = "";
				try
				{
					// On a ParseException both bounds stay empty, so the query below lists every
					// record without a date filter.
					stratData = DateUtil.getFirstDay(format_month.parse(DateUtil.getYear() + "-" + DateUtil.getMonth()));
					endData = DateUtil.getLastDay(format_month.parse(DateUtil.getYear() + "-" + DateUtil.getMonth()));
				} catch (ParseException e)
				{
					e.printStackTrace();
				}
				tv_date.setText(DateUtil.getYear() + "年" + DateUtil.getMonth() + "月");
				tv_date.setTextSize(16);
				break;
			case 2:
				endData = "";
				stratData = "";
				stratData = DateUtil.getYear() + "-01-01 00:00:00";
				endData = DateUtil.getYear() + "-12-31 23:59:59";
				tv_date.setText(DateUtil.getYear() + "年");
				tv_date.setTextSize(16);
				break;
			case 3:
				// Range mode keeps the bounds set by the calendar submit handler. A single-day
				// pick has end equal to start and gets a one-date label; otherwise a two-date
				// label in smaller text.
				if (stratData.equals(endData))
				{
					// Replaces the first dash with 年 and the rest with 月, so a Y-M-D string
					// becomes Y年M月D日.
					tv_date.setText(stratData.replaceFirst("-", "年").replace("-", "月") + "日");
					tv_date.setTextSize(16);
				} else
				{
					tv_date.setText(stratData.replaceFirst("-", "年").replace("-", "月") + "日 - " + endData.replaceFirst("-", "年").replace("-", "月") + "日");
					tv_date.setTextSize(13);
				}

				break;
		}
		try
		{
			// The appended times give bare date strings a time of day, and bounds that already
			// carry one parse the same because text after the pattern is ignored. Both bounds are
			// inclusive, and only rows with isDelete 0 and the stored user id are kept.
			if (!Util.isEmpty(stratData) && !Util.isEmpty(endData))
			{
				expends = (ArrayList<TableExpend>) DbManage.manager.selector(TableExpend.class).where("isDelete", "=", 0).and("dateStr", ">=", format_day.parse(stratData + " 00:00:00")).and("dateStr", "<=", format_day.parse(endData + " 23:59:59")).and("uid", "=", SPUtils.get(mContext, "用户id", "")).orderBy("dateStr", true).findAll();
			} else
			{
				// Without both bounds every undeleted row of the user is listed; in both queries
				// the true flag of orderBy sorts by dateStr descending.
				expends = (ArrayList<TableExpend>) DbManage.manager.selector(TableExpend.class).where("isDelete", "=", 0).and("uid", "=", SPUtils.get(mContext, "用户id", "")).orderBy("dateStr", true).findAll();
			}
			// A null result becomes an empty list so the adapter's size call has a list to read.
			if (expends == null)
				expends = new ArrayList<>();
			totalMoney = 0f;
			for(TableExpend expend : expends)
				totalMoney = totalMoney + expend.getMoney();
			tvAnalysis.setText("总计花费：" + df.format(totalMoney) + "元");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// A new adapter is set each time so the list shows the replaced expends.
		mListView.setAdapter(new MyAdapter());
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Reloading here refreshes the list and total after the add or edit screen closes.
		initData();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.title_bar_back:
				finish();
				break;
			case R.id.title_bar_add:
				startActivity(new Intent(this, ExpendActivity.class));
				break;
			case R.id.title_bar_calendar:
				showCalendar();
				break;
			case R.id.iv_data_left:
				// Arrows step one period back or forward in the current mode; they are hidden in
				// range mode, where number has no effect.
				number--;
				initData();
				break;
			case R.id.iv_data_right:
				number++;
				initData();
				break;
			case R.id.tv_title_day:
				// Choosing a tab returns to the current period and restores the arrows hidden by
				// range mode.
				type = 0;
				number = 0;
				iv_data_left.setVisibility(View.VISIBLE);
				iv_data_right.setVisibility(View.VISIBLE);
				cleanTobView();
				tv_title_day.setTextColor(Color.WHITE);
				day_line.setVisibility(View.VISIBLE);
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
				initData();
				break;
		}
	}

	/**
	 * Greys all three tab labels and hides their underlines; callers then highlight the chosen
	 * tab.
	 */
	private void cleanTobView()
	{
		day_line.setVisibility(View.INVISIBLE);
		month_line.setVisibility(View.INVISIBLE);
		year_line.setVisibility(View.INVISIBLE);
		tv_title_day.setTextColor(Color.parseColor("#878b94"));
		tv_title_month.setTextColor(Color.parseColor("#878b94"));
		tv_title_year.setTextColor(Color.parseColor("#878b94"));
	}

	/**
	 * 显示日历对话框
	 */
	private void showCalendar()
	{
		// Clearing the previous picks means submit needs a fresh selection each time the popup
		// opens.
		calendarView.clearAll();
		pickEnd = "";
		pickStart = "";
		window.showAtLocation(rootView, Gravity.CENTER, 0, 0);
	}

	private PopupWindow window;
	/**
	 * Hold the calendar selection until submit copies it into the shown range.
	 */
	private String pickStart = "", pickEnd = "";
	private KCalendar calendarView;
	private TextView currentDataView, cancelView, submitView;

	private void calendarDialog()
	{
		View contentView = LayoutInflater.from(this).inflate(R.layout.caleandar, null, false);
		// The last argument makes the popup focusable, so it takes input ahead of the activity.
		window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		// 0x000000 has zero alpha, so the background is fully transparent.
		window.setBackgroundDrawable(new ColorDrawable(0x000000));
		window.setOutsideTouchable(true);
		window.setTouchable(true);
		calendarView = (KCalendar) contentView.findViewById(R.id.calendarView);
		currentDataView = (TextView) contentView.findViewById(R.id.currentDataView);
		cancelView = (TextView) contentView.findViewById(R.id.cancelView);
		submitView = (TextView) contentView.findViewById(R.id.submitView);
		calendarView.setChoice(true);
		currentDataView.setText(new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(new Date()));
		calendarView.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener()
		{
			@Override
			public void onCalendarNorClick()
			{
			}

			@Override
			public void onCalendarDatesClick(String str, String endData)
			{
				// Only stores the picks; nothing reloads until submit.
				pickStart = str;
				pickEnd = endData;
			}

			@Override
			public void onCalendarClick(int row, int col, String dateFormat)
			{
			}
		});
		calendarView.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener()
		{
			@Override
			public void onCalendarDateChanged(int year, int month)
			{
				// Zero-pads the month to two digits, so month 3 shows as 03.
				currentDataView.setText(year + "-" + (month < 10 ? ("0" + month) : month));
			}
		});
		cancelView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				window.dismiss();
				pickStart = "";
				pickEnd = "";
			}
		});
		submitView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The submit is refused only when both picks are empty.
				if (Util.isEmpty(pickStart) && Util.isEmpty(pickEnd))
					Toast.makeText(mContext, "请选择日期", Toast.LENGTH_SHORT).show();
				else
				{
					// Type 3 makes initData keep these bounds instead of computing them from
					// number.
					type = 3;
					stratData = pickStart;
					endData = pickEnd;
					window.dismiss();
					// With no end pick, the range is the start date alone.
					if (Util.isEmpty(endData))
						endData = stratData;
					cleanTobView();
					// Stepping does not apply to a picked range, so the arrows are hidden.
					iv_data_left.setVisibility(View.GONE);
					iv_data_right.setVisibility(View.GONE);
					initData();
				}
			}
		});
	}

	/**
	 * getItem returns null and getItemId 0, so rows are resolved through expends by position only.
	 */
	public class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return expends.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
				convertView = LayoutInflater.from(ExpendListActivity.this).inflate(R.layout.adapter_expend_list, parent, false);
			final ImageView mImageView = (ImageView) ViewHorldUtil.get(convertView, R.id.mImageView);
			final TextView nameView = (TextView) ViewHorldUtil.get(convertView, R.id.nameView);
			final TextView timeView = (TextView) ViewHorldUtil.get(convertView, R.id.timeView);
			final TextView descView = (TextView) ViewHorldUtil.get(convertView, R.id.descView);
			final TextView priceView = (TextView) ViewHorldUtil.get(convertView, R.id.priceView);
			final Button btnDelete = (Button) ViewHorldUtil.get(convertView, R.id.btnDelete);
			final LinearLayout dataLayout = (LinearLayout) ViewHorldUtil.get(convertView, R.id.dataLayout);
			final SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) ViewHorldUtil.get(convertView, R.id.swipeMenuLayout);
			x.image().bind(mImageView, expends.get(position).getIcon());
			nameView.setText(expends.get(position).getName());
			descView.setText(expends.get(position).getRemark());
			priceView.setText(df.format(expends.get(position).getMoney()));
			timeView.setText(dateFormat.format(expends.get(position).getDateStr()));

			btnDelete.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The swipe menu is closed first, since this view is recycled for other rows.
					swipeMenuLayout.quickClose();
					// Soft delete: the saved flag makes later queries, which keep only isDelete 0,
					// skip the row.
					expends.get(position).setIsDelete(1);
					try
					{
						DbManage.manager.saveOrUpdate(expends.get(position));
					} catch (DbException e)
					{
						e.printStackTrace();
					}
					// The row leaves the in-memory list even when the save threw, and the total is
					// summed again over what remains.
					expends.remove(position);
					notifyDataSetChanged();
					totalMoney = 0f;
					for(TableExpend expend : expends)
						totalMoney = totalMoney + expend.getMoney();
					tvAnalysis.setText("总计花费：" + df.format(totalMoney) + "元");
				}
			});
			dataLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(ExpendListActivity.this, EditExpendActivity.class);
					// The record itself is passed as an extra, so TableExpend must be Serializable
					// for this cast to succeed.
					intent.putExtra("expendData", (Serializable) expends.get(position));
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
}
