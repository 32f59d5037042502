/*
 * Drives the home dashboard: on creation it makes sure each local table exists and deletes one row
 * per table found by its onlyId conditions, tags the device for push messages, reloads the
 * receivable types from the server into the local table, and may show an advert, a VIP or backup
 * prompt, or the gesture lock. The screen is a snap layout of a top profit page and a bottom page
 * holding three chart fragments, plus a left drawer menu. The static type and number fields, or a
 * calendar range, choose the period; initData turns them into the temp_begin_time/temp_end_time
 * strings, has selectData sum orders and expenses, writes the figures and tells the visible chart
 * page through DateChangedListener. onStart reruns initData, so the figures refresh whenever the
 * screen comes back.
 */
package com.sysazo.inventory.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.sysazo.inventory.BaseApplication;
import com.sysazo.inventory.BaseFragmentActivity;
import com.sysazo.inventory.R;
import com.sysazo.inventory.adapter.DrawerAdapter;
import com.sysazo.inventory.adapter.MyFragmentPagerAdapter;
import com.sysazo.inventory.bean.LeftDrawerModel;
import com.sysazo.inventory.bean.SpreadInfoBean;
import com.sysazo.inventory.fragment.CustomChartsFragment;
import com.sysazo.inventory.fragment.GoodsChartsFragment;
import com.sysazo.inventory.fragment.SupplierChartsFragment;
import com.sysazo.inventory.model.StatisticsModel;
import com.sysazo.inventory.request.boby.ReceivableDataBody;
import com.sysazo.inventory.request.model.ReceivableTypeData;
import com.sysazo.inventory.service.BackupService;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableAddress;
import com.sysazo.inventory.sqlite.TableBarcode;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableClient;
import com.sysazo.inventory.sqlite.TableConfig;
import com.sysazo.inventory.sqlite.TableExpend;
import com.sysazo.inventory.sqlite.TableGoods;
import com.sysazo.inventory.sqlite.TableGoodsCatalog;
import com.sysazo.inventory.sqlite.TableGoodsSpecial;
import com.sysazo.inventory.sqlite.TableOrder;
import com.sysazo.inventory.sqlite.TableOrderGoods;
import com.sysazo.inventory.sqlite.TablePaybackCustom;
import com.sysazo.inventory.sqlite.TablePaybackSupplier;
import com.sysazo.inventory.sqlite.TableReceivableType;
import com.sysazo.inventory.sqlite.TableSupplier;
import com.sysazo.inventory.sqlite.TableWareHouse;
import com.sysazo.inventory.update.UpdateManger;
import com.sysazo.inventory.util.DateUtil;
import com.sysazo.inventory.util.Logger;
import com.sysazo.inventory.util.Rotate3d;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.SpreadInfoUtil;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.util.WaveHelper;
import com.sysazo.inventory.view.AlertDialog;
import com.sysazo.inventory.view.CustomViewPager;
import com.sysazo.inventory.view.KCalendar;
import com.sysazo.inventory.view.McoyProductContentPage;
import com.sysazo.inventory.view.McoyProductDetailInfoPage;
import com.sysazo.inventory.view.McoySnapPageLayout;
import com.sysazo.inventory.view.RiseNumberTextView;
import com.sysazo.inventory.view.WaveView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Acts as the click listener for its own views: initEvent registers this activity on every
 * tappable view, and onClick dispatches by view id.
 */
public class MainActivity extends BaseFragmentActivity {

	/**
	 * 图表按钮
	 */
	private TextView tv_goods_charts;
	private TextView tv_custom_charts;
	private TextView tv_supplier_charts;
	/**
	 * 图表下划线
	 */
	private ImageView iv_goods_line;
	private ImageView iv_custom_line;
	private ImageView iv_supplier_line;
	/**
	 * 利润
	 */
	private RiseNumberTextView tv_profit;
	private LinearLayout ll_profit;
	/**
	 * 顶部数据
	 */
	private TextView tv_sales_volume;
	private TextView tv_cost;
	private TextView tv_freight;
	private TextView tv_unit, tv_stock;
	/**
	 * 优惠信息
	 */
	private TextView tv_discount;
	/**
	 * 顶部跟上面交换的时间
	 */
	private TextView bottom_tv_time;
	/**
	 * 图表列表
	 */
	private CustomViewPager vp_charts_list;
	/**
	 * Holds the chart pages in pager order, supplier at 0, goods at 1 and customer at 2; onClick
	 * and initData rely on these indexes.
	 */
	private ArrayList<Fragment> fragmentList;
	private TextView tv_day,tv_month,tv_year;
	/**
	 * 水波
	 */
	private WaveView waveView;
	private View tobView;
	private View botView;
	/**
	 * Border colour and width handed to waveView.setBorder in initView.
	 */
	private int mBorderColor = Color.parseColor("#0dab7b");
	private int mBorderWidth = 2;
	/**
	 * Chooses the direction of the second half of the profit flip. SwapViews toggles it on every
	 * run, so consecutive flips start from 90 and then -90 degrees in turn, whichever arrow was
	 * pressed.
	 */
	private boolean which = false;

	/**
	 * Created in initView; onStart, the chart tabs, the period buttons and the arrows each restart
	 * it with a cancel followed by start.
	 */
	private WaveHelper mWaveHelper;
	/**
	 * 前进后退
	 */
	private ImageView iv_left, iv_right;
	/**
	 * 利润的下划线
	 */
	private ImageView iv_day_line, iv_month_line, iv_year_line;
	/**
	 * Reused by the drawer and onClick for every screen they open.
	 */
	private Intent intent;
	/**
	 * 数据上升动画
	 */
	private boolean isFirst = true;
	private SimpleDateFormat format_day, format_month;
	private TextView tv_sell, tv_time_down, tv_time_up;
	/**
	 * 头部左下右边的数据
	 */
	private float profit = 0f, total_sales_volume = 0f, total_cost = 0f;
	private float total_freight = 0f, total_discount = 0f;
	/**
	 * params1 (5dp high) marks the selected tab underline and params (1dp) the unselected ones;
	 * both have weight 1 so the lines share their row evenly.
	 */
	private LinearLayout.LayoutParams params1, params;
	private ImageView iv_data_left, iv_data_right;
	/**
	 * Period kind: 0 day, 1 month, 2 year, 3 calendar range. Being static it keeps its value
	 * across instances of this activity and can be read from other classes.
	 */
	public static int type = 0;
	/* 用于向前后面移动日期类型的标识符 */
	public static int number = 0;
	/* 显示到达最后日期的提示 */
	private AlertDialog dialog;
	/* 控制日历的按钮图片 */
	private ImageView title_calendar;
	
	/**
	 * Views of the calendar popup, found in calendarDialog.
	 */
	private KCalendar calendarView;
	private TextView cancelView;
	private TextView submitView;
	private TextView currentDataView;
	private String stratData;
	private String endData;
	/**
	 * Dates picked in the calendar before Submit. stratData and endData take them only on Submit;
	 * Cancel and reopening the popup clear them.
	 */
	private String pickStart = "", pickEnd = "";
	/**
	 * rootView anchors the calendar popup at the centre of the content frame.
	 */
	private FrameLayout rootView;
	private PopupWindow window;
	
	/**
	 * Start and end of the shown period as yyyy-MM-dd HH:mm:ss text. initData and the calendar
	 * Submit rebuild them, selectData parses them with format_day, and the chart pages receive
	 * them.
	 */
	public static String temp_begin_time;
	public static String temp_end_time;
	
	// 左侧抽屉数据
	private ListView left_drawer;
	private ImageView menuImg;
	private DrawerLayout mDrawerLayout = null;
	/**
	 * Mirrors the drawer state through the drawer listener, so the back key can close an open
	 * drawer instead of counting toward exit.
	 */
	private boolean isDrawerClose = true;
	private ArrayList<LeftDrawerModel> models = new ArrayList<LeftDrawerModel>();
	// 备份判断
	private int backupType = 0;
	private int backTableIndex = 0;
	// Main翻页
	private McoySnapPageLayout mcoySnapPageLayout = null;
	private McoyProductContentPage bottomPage = null;
	private McoyProductDetailInfoPage topPage = null;
	
	private LinearLayout ll_choose_time;
	/**
	 * title_bar_name and ll_choose_time swap visibility as the snap layout changes page.
	 */
	private TextView title_bar_name;
	
	private TextView tv_expend,tv_expend_top;
	/**
	 * Sum of the period's expense records. initData resets it too, and it is subtracted from
	 * profit only when the expense switch preference is on.
	 */
	private float expendPrice = 0f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 注册JPUSH 设置手机别名
		HashSet<String> tags = new HashSet<>();
		// Tags this device in JPush with the stored user id, passed through filterValidTags; the 1
		// is the sequence number given to addTags.
		tags.add((String)SPUtils.get(MainActivity.this, "用户id", ""));
		JPushInterface.addTags(MainActivity.this, 1, JPushInterface.filterValidTags(tags));
		//数据库管理器初始化
		DbManage.init();
        new UpdateManger(MainActivity.this);

		// Each table below gets the same treatment in its own try block, so a failure on one table
		// does not stop the others.
		try {
			// A missing table is created by saving a placeholder row (isBackup 1) through
			// saveOrUpdate and deleting it at once, which leaves an empty table in place.
			if (!Util.isTableExist("tb_ custom_address")) {
				TableAddress tableAddress = new TableAddress();
				tableAddress.setIsBackup(1);
				DbManage.manager.saveOrUpdate(tableAddress);
				DbManage.manager.delete(tableAddress);
			} else {

				// For an existing table, the first row the selector finds for the onlyId
				// conditions is deleted; findFirst means at most one such row goes per launch.
				final TableAddress tableAddress9 = DbManage.manager.selector(TableAddress.class)
						.where("onlyId", "=", "").where("onlyId", "=", "null").where("onlyId", "=", null).findFirst();
				if (tableAddress9 != null) {
					DbManage.manager.delete(tableAddress9);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		try {
			if (!Util.isTableExist("tb_barcode")) {
				TableBarcode tableBarcode = new TableBarcode();
				tableBarcode.setIsBackup(1);
				DbManage.manager.saveOrUpdate(tableBarcode);
				DbManage.manager.delete(tableBarcode);
			} else {

				final TableBarcode tableBarcode = DbManage.manager.selector(TableBarcode.class).where("onlyId", "=", "")
						.where("onlyId", "=", "null").where("onlyId", "=", null).findFirst();
				if (tableBarcode != null) {
					DbManage.manager.delete(tableBarcode);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		try {
			if (!Util.isTableExist("tb_goods_batch")) {
				TableBatch tableBatch = new TableBatch();
				tableBatch.setIsBackup(1);
				DbManage.manager.saveOrUpdate(tableBatch);
				DbManage.manager.delete(tableBatch);
			} else {

				final TableBatch tableBatch7 = DbManage.manager.selector(TableBatch.class).where("onlyId", "=", "")
						.where("onlyId", "=", "null").where("onlyId", "=", null).findFirst();
				if (tableBatch7 != null) {
					DbManage.manager.delete(tableBatch7);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		try {
			if (!Util.isTableExist("tb_client")) {
				TableClient tableClient = new TableClient();
				tableClient.setIsBackup(1);
				DbManage.manager.saveOrUpdate(tableClient);
				DbManage.manager.delete(tableClient);
			} else {

				final TableClient tableClient2 = DbManage.manager.selector(TableClient.class).where("onlyId", "=", "")
						.where("onlyId", "=", "null").where("onlyId", "=", null).findFirst();
				if (tableClient2 != null) {
					DbManage.manager.delete(tableClient2);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		try {
			if (!Util.isTableExist("tb_user_config")) {
				TableConfig tableConfig = new TableConfig();
				tableConfig.setIsBackup(1);
				DbManage.manager.saveOrUpdate(tableConfig);
				DbManage.manager.delete(tableConfig);
			} else {

				final TableConfig tableConfig3 = DbManage.manager.selector(TableConfig.class).where("onlyId", "=", "")
						.where("onlyId", "=", "null").where("onlyId", "=", null).findFirst();
				if (tableConfig3 != null) {
					DbManage.manager.delete(tableConfig3);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		try {
			if (!Util.isTableExist("tb_goods")) {
				TableGoods tableGoods = new TableGoods();
				tableGoods.setIsBackup(1);
				DbManage.manager.saveOrUpdate(tableGoods);
				DbManage.manager.delete(tableGoods);
			} else {

				final TableGoods tableGoods2 = DbManage.manager.selector(TableGoods.class).where("onlyId", "=", "")
						.where("onlyId", "=", "null").where("onlyId", "=", null).findFirst();
				if (tableGoods2 != null) {
					DbManage.manager.delete(tableGoods2);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		try {
			if (!Util.isTableExist("tb_goods_catalog")) {
				TableGoodsCatalog tableGoodsCatalog = new TableGoodsCatalog();
				tableGoodsCatalog.setIsBackup(1);
				DbManage.manager.saveOrUpdate(tableGoodsCatalog);
				DbManage.manager.delete(tableGoodsCatalog);
			} else {

				final TableGoodsCatalog tableGoodsCatalog6 = DbManage.manager.selector(TableGoodsCatalog.class)
						.where("onlyId", "=", "").where("onlyId", "=", "null").where("onlyId", "=", null).findFirst();
				if (tableGoodsCatalog6 != null) {
					DbManage.manager.delete(tableGoodsCatalog6);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		try {
			if (!Util.isTableExist("tb_goodsSpecial")) {
				TableGoodsSpecial tableGoodsSpecial = new TableGoodsSpecial();
				tableGoodsSpecial.setIsBackup(1);
				DbManage.manager.saveOrUpdate(tableGoodsSpecial);
				DbManage.manager.delete(tableGoodsSpecial);
			} else {

				final TableGoodsSpecial tableGoodsSpecial4 = DbManage.manager.selector(TableGoodsSpecial.class)
						.where("onlyId", "=", "").where("onlyId", "=", "null").where("onlyId", "=", null).findFirst();
				if (tableGoodsSpecial4 != null) {
					DbManage.manager.delete(tableGoodsSpecial4);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		try {
			if (!Util.isTableExist("tb_order")) {
				TableOrder tableOrder = new TableOrder();
				tableOrder.setIsBackup(1);
				DbManage.manager.saveOrUpdate(tableOrder);
				DbManage.manager.delete(tableOrder);

			} else {

				final TableOrder tableOrder8 = DbManage.manager.selector(TableOrder.class).where("onlyId", "=", "")
						.where("onlyId", "=", "null").where("onlyId", "=", null).findFirst();
				if (tableOrder8 != null) {
					DbManage.manager.delete(tableOrder8);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		try {
			if (!Util.isTableExist("tb_order_goods")) {
				TableOrderGoods tableOrderGoods = new TableOrderGoods();
				tableOrderGoods.setIsBackup(1);
				DbManage.manager.saveOrUpdate(tableOrderGoods);
				DbManage.manager.delete(tableOrderGoods);
			} else {

				final TableOrderGoods tableOrderGoods5 = DbManage.manager.selector(TableOrderGoods.class)
						.where("onlyId", "=", "").where("onlyId", "=", "null").where("onlyId", "=", null)
						.findFirst();
				if (tableOrderGoods5 != null) {
					DbManage.manager.delete(tableOrderGoods5);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		try {
			if (!Util.isTableExist("tb_paybackCustom")) {
				TablePaybackCustom tablePaybackCustom = new TablePaybackCustom();
				tablePaybackCustom.setIsBackup(1);
				DbManage.manager.saveOrUpdate(tablePaybackCustom);
				DbManage.manager.delete(tablePaybackCustom);
			} else {

				final TablePaybackCustom tablePaybackCustom8 = DbManage.manager.selector(TablePaybackCustom.class)
						.where("onlyId", "=", "").where("onlyId", "=", "null").where("onlyId", "=", null)
						.findFirst();
				if (tablePaybackCustom8 != null) {
					DbManage.manager.delete(tablePaybackCustom8);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		try {
			if (!Util.isTableExist("tb_paybackSupplier")) {
				TablePaybackSupplier paybackSupplier = new TablePaybackSupplier();
				paybackSupplier.setIsBackup(1);
				DbManage.manager.saveOrUpdate(paybackSupplier);
				DbManage.manager.delete(paybackSupplier);
			} else {
				final TablePaybackSupplier paybackSupplier2 = DbManage.manager.selector(TablePaybackSupplier.class)
						.where("onlyId", "=", "").where("onlyId", "=", "null").where("onlyId", "=", null)
						.findFirst();
				if (paybackSupplier2 != null) {
					DbManage.manager.delete(paybackSupplier2);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		try {
			if (!Util.isTableExist("tb_supplier")) {
				TableSupplier supplier = new TableSupplier();
				supplier.setIsBackup(1);
				DbManage.manager.saveOrUpdate(supplier);
				DbManage.manager.delete(supplier);
			} else {

				final TableSupplier supplier6 = DbManage.manager.selector(TableSupplier.class).where("onlyId", "=", "")
						.where("onlyId", "=", "null").where("onlyId", "=", null).findFirst();
				if (supplier6 != null) {
					DbManage.manager.delete(supplier6);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		try {
			if (!Util.isTableExist("tb_warehouse")) {
				TableWareHouse tableWareHouse = new TableWareHouse();
				tableWareHouse.setIsBackup(1);
				DbManage.manager.saveOrUpdate(tableWareHouse);
				DbManage.manager.delete(tableWareHouse);

			} else {

				final TableWareHouse tableWareHouse2 = DbManage.manager.selector(TableWareHouse.class)
						.where("onlyId", "=", "").where("onlyId", "=", "null").where("onlyId", "=", null)
						.findFirst();
				if (tableWareHouse2 != null) {
					DbManage.manager.delete(tableWareHouse2);
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		// format_day parses temp_begin_time/temp_end_time in selectData; format_month turns
		// year-month text into a Date for the month bounds in initData. Both must exist before
		// onStart calls initData.
		format_day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format_month = new SimpleDateFormat("yyyy-MM");

		// dip2px converts 5dp and 1dp to pixels for the selected and unselected underline heights.
		params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Util.dip2px(mContext, 5));
		params1.weight = 1;
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Util.dip2px(mContext, 1));
		params.weight = 1;

		// Built once and shown by the right arrows when they would move past the current period;
		// its OK button only closes it.
		dialog = new AlertDialog(mContext).builder().setCancelable(false)
				.setMsg("已到达最后日期！").setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});//控制到达最后日期提示
		// 初始化菜单
		initModels();
		initView();
		initEvent();
		initViewPager();
		calendarDialog();
		boolean isOpenGestureLock = (boolean) SPUtils.get(
				mContext, "手势密码是否开启", false);
      
		if (isOpenGestureLock) {
			// Marks the lock as already opened for this launch, so onResume does not start a
			// second lock screen.
			isIntentGestureLock = true;
			Intent intent = new Intent(mContext,
					GestureLockActivity.class);
			intent.putExtra("isAppOnForeground", true);
			startActivity(intent);
		}
		 // An advert shown now skips the VIP/backup prompt, so at most one of the two pops up per
		 // creation.
		 if(!isShowAdvertise())
		 {
			 showDialog();
		 }
		
		// Because isFirstBackup defaults to 1, the backup service starts only once that preference
		// has been set to 0.
		if((Integer) SPUtils.get(mContext, "isFirstBackup",1)==0)
		{
			Intent intent = new Intent(MainActivity.this,
					BackupService.class);
			startService(intent);
		}
		getReceivableTypeData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to the screen, so totals refresh after other screens change orders
		// or expenses.
		initData();
		// Cancelling before start replays the wave animation from the beginning.
		mWaveHelper.cancel();
		mWaveHelper.start();
       StatisticsModel model = new StatisticsModel();
        String uid = SPUtils.get(BaseApplication.getInstance(),"用户id","").toString();
		model.getModel(uid);

	}

	// 得到线上的收款类型
	private ReceivableDataBody receivableDataBody = new ReceivableDataBody();
	/**
	 * Posts the uid and token held by receivableDataBody. On a response whose status is true, it
	 * drops the local receivable-type table and refills it from the returned list; errors and
	 * cancellation are only printed and leave the local table as it was.
	 */
	private void getReceivableTypeData(){
		RequestParams params = new RequestParams("http://api.inventory.example/api/synReveiveTypeList");
		params.addParameter("uid",receivableDataBody.uid);
		params.addParameter("token",receivableDataBody.token);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Logger.myLog().e(result);
				ReceivableTypeData receivableTypeData = gson.fromJson(result,ReceivableTypeData.class);
				if(receivableTypeData.isStatus()){
					try {
                        // Dropping first removes locally any type no longer returned. If the drop
                        // fails, the error is printed and the loop below still runs.
                        DbManage.manager.dropTable(TableReceivableType.class);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
					TableReceivableType receivableType;
					for(TableReceivableType rt:receivableTypeData.getContent()){
						// A fresh object is built per entry, so the stored row carries the current
						// user id instead of any uid from the response; only name, onlyId,
						// isDelete and isBackup are copied.
						receivableType = new TableReceivableType();
						receivableType.setReceivableName(rt.getReceivableName());
						receivableType.setUId((String)SPUtils.get(mContext, "用户id",""));
						receivableType.setOnlyId(rt.getOnlyId());
						receivableType.setIsDelete(rt.getIsDelete());
						receivableType.setIsBackup(rt.getIsBackup());
						try {
							// Each row is saved on its own, so a failing save is printed and the
							// loop moves on to the next entry.
							DbManage.manager.saveOrUpdate(receivableType);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ex.printStackTrace();
			}
			@Override
			public void onCancelled(Callback.CancelledException cex) {
				cex.printStackTrace();
			}
			@Override
			public void onFinished() {

			}
		});
	}

	/**
	 * Inflates the top (profit) page and the bottom (charts) page separately, then hands them to
	 * the snap layout as its two pages; the title bar, drawer, stock, sell and expense buttons
	 * come from the activity layout.
	 */
	@Override
	protected void initView() {
		// 上.
		tobView = LayoutInflater.from(mContext).inflate(R.layout.layout_main,
				null);
		tv_day = (TextView) tobView.findViewById(R.id.tv_day);
		tv_month = (TextView) tobView.findViewById(R.id.tv_month);
		tv_year = (TextView) tobView.findViewById(R.id.tv_year);
		tv_time_down = (TextView) tobView.findViewById(R.id.tv_time_down);
		tv_time_up = (TextView) tobView.findViewById(R.id.tv_time_up);
		tv_unit = (TextView) tobView.findViewById(R.id.tv_unit);
		iv_left = (ImageView) tobView.findViewById(R.id.iv_left);
		iv_right = (ImageView) tobView.findViewById(R.id.iv_right);
		iv_day_line = (ImageView) tobView.findViewById(R.id.iv_day_line);
		iv_month_line = (ImageView) tobView.findViewById(R.id.iv_month_line);
		iv_year_line = (ImageView) tobView.findViewById(R.id.iv_year_line);
		tv_profit = (RiseNumberTextView) tobView.findViewById(R.id.tv_profit);
		ll_profit = (LinearLayout) tobView.findViewById(R.id.ll_profit);
		tv_sales_volume = (TextView) tobView
				.findViewById(R.id.tv_sales_volume);
		tv_cost = (TextView) tobView.findViewById(R.id.tv_cost);
		tv_freight = (TextView) tobView.findViewById(R.id.tv_freight);
		waveView = (WaveView) tobView.findViewById(R.id.wave);
		tv_discount = (TextView) tobView.findViewById(R.id.tv_discount);
		tv_expend_top =  (TextView) tobView.findViewById(R.id.tv_expend_top);
		// 下
		botView = LayoutInflater.from(mContext).inflate(
				R.layout.activity_main_bottom, null);
		vp_charts_list = (CustomViewPager) botView
				.findViewById(R.id.vp_charts_list);
		tv_goods_charts = (TextView) botView
				.findViewById(R.id.tv_goods_charts);
		tv_custom_charts = (TextView) botView
				.findViewById(R.id.tv_custom_charts);
		tv_supplier_charts = (TextView) botView
				.findViewById(R.id.tv_supplier_charts);
		bottom_tv_time = (TextView) botView.findViewById(R.id.tv_time);
		iv_goods_line = (ImageView) botView.findViewById(R.id.iv_goods_line);
		iv_custom_line = (ImageView) botView.findViewById(R.id.iv_custom_line);
		iv_supplier_line = (ImageView) botView
				.findViewById(R.id.iv_supplier_line);

		iv_data_left = (ImageView) botView.findViewById(R.id.iv_data_left);
		iv_data_right = (ImageView) botView.findViewById(R.id.iv_data_right);
		// 中
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		menuImg = (ImageView) findViewById(R.id.title_bar_menu_btn);
		left_drawer = (ListView) findViewById(R.id.left_drawer);
		tv_stock = (TextView) findViewById(R.id.tv_stock);
		
		mcoySnapPageLayout = (McoySnapPageLayout) findViewById(R.id.flipLayout);
		// topPage wraps tobView and bottomPage wraps botView; setSnapPages lets the user snap
		// between them, and the listener in initEvent reports each change.
		topPage = new McoyProductDetailInfoPage(mContext,tobView);
		bottomPage = new McoyProductContentPage(mContext,botView);
		mcoySnapPageLayout.setSnapPages(topPage, bottomPage);
		day_line = findViewById(R.id.day_line);
		month_line = findViewById(R.id.month_line);
		year_line = findViewById(R.id.year_line);
		tv_title_day = (TextView) findViewById(R.id.tv_title_day);
		tv_title_month = (TextView) findViewById(R.id.tv_title_month);
		tv_title_year = (TextView) findViewById(R.id.tv_title_year);
		ll_choose_time = (LinearLayout) findViewById(R.id.ll_choose_time);
		title_bar_name = (TextView) findViewById(R.id.title_bar_name);
		tv_sell  = (TextView) findViewById(R.id.tv_sell);
		title_calendar  = (ImageView) findViewById(R.id.title_calendar);
		rootView = (FrameLayout)findViewById(R.id.content_frame);
		tv_expend = (TextView) findViewById(R.id.tv_expend);
		
		vp_charts_list.setViewTouchMode(true);
		//初始化左侧侧拉菜单
		left_drawer.setAdapter(new DrawerAdapter(mContext, models));

		// The wave fills 0.4 of a circle inside the border. mWaveHelper must be created here
		// because onStart and onClick cancel and restart it.
		waveView.setBorder(mBorderWidth, mBorderColor);
		mWaveHelper = new WaveHelper(waveView);
        mWaveHelper.setLevel(0.4f);
        waveView.setShapeType(WaveView.ShapeType.CIRCLE);
        mWaveHelper.start();
       
	}

	/**
	 * Routes all tappable views to onClick and wires the page-snap, drawer item and drawer state
	 * listeners.
	 */
	@Override
	protected void initEvent() {
		menuImg.setOnClickListener(this);

		tv_goods_charts.setOnClickListener(this);
		tv_custom_charts.setOnClickListener(this);
		tv_supplier_charts.setOnClickListener(this);
		tv_day.setOnClickListener(this);
		tv_month.setOnClickListener(this);
		tv_year.setOnClickListener(this);

		tv_title_day.setOnClickListener(this);
		tv_title_month.setOnClickListener(this);
		tv_title_year.setOnClickListener(this);

		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		tv_stock.setOnClickListener(this);
		tv_sell.setOnClickListener(this);
		ll_profit.setOnClickListener(this);
		iv_data_left.setOnClickListener(this);
		iv_data_right.setOnClickListener(this);
		title_calendar.setOnClickListener(this);
		tv_expend.setOnClickListener(this);
		//翻页
		  mcoySnapPageLayout.setPageSnapListener(new McoySnapPageLayout.PageSnapedListener() {

			  @Override
			  public void onSnapedCompleted(int derection) {
					// Direction 0 shows the title text; direction 1 hides it and shows the
					// day/month/year chooser in the title bar.
					switch (derection) {
					case 0:
						title_bar_name.setVisibility(View.VISIBLE);
						ll_choose_time.setVisibility(View.INVISIBLE);
						break;
					case 1:
						title_bar_name.setVisibility(View.INVISIBLE);
						ll_choose_time.setVisibility(View.VISIBLE);
						break;
					}
				
			  	}
			  });
        
		// 左侧抽屉按钮的事件
		left_drawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the order of modelNames, so adding or reordering a menu entry
				// means changing these cases to match.
				switch (position) {
				case 0:// 首页
					mDrawerLayout.closeDrawers();
					break;
				case 1:// 个人中心
					// A user who is not logged in gets DescribeActivity, a logged-in user gets
					// PersonActivity.
					boolean isLogin = (boolean) SPUtils.get(mContext, "是否登录", false);
					if(!isLogin)
					{
						intent = new Intent(mContext, DescribeActivity.class);
						startActivity(intent);
					}else {
						
						intent = new Intent(mContext, PersonActivity.class);
						startActivity(intent);
					}
					break;
					case 2://支出记录
					intent = new Intent(mContext, ExpendListActivity.class);
					startActivity(intent);
					break;
				case 3:// 库存管理
					intent = new Intent(mContext, InventoryActivity.class);
					startActivity(intent);
					break;
				case 4:// 供应商管理
					intent = new Intent(mContext, SupplierActivity.class);
					startActivity(intent);
				
					break;
				case 5:// 订单管理
					// orderListEnable defaults to true. When it is false, the repay dialog shows
					// the stored rePayMark text instead of opening the list, and the profit panel
					// tap in onClick applies the same check.
					Boolean orderListEnable = (Boolean) SPUtils.get(mContext, "orderListEnable", true);
					if(orderListEnable){
						intent = new Intent(mContext, OrderListActivity.class);
						startActivity(intent);
					}else{
						String rePayMark = SPUtils.get(mContext, "rePayMark", "").toString();
						notifyRePay(null,rePayMark);
					}
					
					break;
				case 6:// 客户管理
					intent = new Intent(mContext, ClientActivity.class);
					startActivity(intent);
					
					break;
				case 7:// 进销记录
					// Same gate as the order list, using the invoicingEnable preference.
					Boolean invoicingEnable = (Boolean) SPUtils.get(mContext, "invoicingEnable", true);
					if(invoicingEnable){
						intent = new Intent(mContext, InvoicingActivity.class);
						startActivity(intent);
					}else{
						String rePayMark = SPUtils.get(mContext, "rePayMark", "").toString();
						notifyRePay(null,rePayMark);
					}
					
					break;
				case 8:// 需求反馈
					intent = new Intent(mContext, AdviceActivity.class);
					startActivity(intent);
					
					break;
				case 9:// 设置
					intent = new Intent(mContext, SetActivity.class);
					startActivity(intent);
					
					break;
				case 10:// 关于
					intent = new Intent(mContext, AboutActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});

		// 抽屉状态监听
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {

			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				Logger.myLog().e("打开");
				// Drawer open and close only update isDrawerClose, which onKeyDown reads.
				isDrawerClose = false;
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				Logger.myLog().e("关闭");
				isDrawerClose = true;
			}
		});

	}

	/**
	 * Recomputes the whole summary for the current type and number. It clears the highlights and
	 * totals, highlights the active period, builds temp_begin_time/temp_end_time, sums data
	 * through selectData, tells the visible chart page, then writes the numbers. Any exception,
	 * such as a failed date parse, is printed and stops the remaining updates.
	 */
	@Override
	public void initData() {

		try {
			cleanTobView();
			cleanBottomView2();
			// Zeroing is required here because selectData only adds to these fields.
			profit = 0f;
			total_sales_volume = 0f;
			total_cost = 0f;
			total_freight = 0f;
			total_discount = 0f;
			expendPrice = 0f;
			tv_time_down.setVisibility(View.VISIBLE);
			// DateUtil.getDate receives the kind and offset before its getYear, getMonth and
			// getDay are read below.
			DateUtil.getDate(type, number);
			Logger.myLog().e("-------" + type);
			switch (type) {
			case 0:// 天
				iv_day_line.setBackgroundResource(R.drawable.title_line);
				iv_day_line.setLayoutParams(params1);
				tv_day.setTextColor(Color.parseColor("#132940"));
				tv_title_day.setTextColor(Color.WHITE);
				day_line.setVisibility(View.VISIBLE);
				bottom_tv_time.setText(DateUtil.getYear() + "年"
						+ DateUtil.getMonth() + "月" + DateUtil.getDay() + "日");
				tv_time_down
						.setText(DateUtil.getYear() + "年" + DateUtil.getMonth()
								+ "月");
				tv_unit.setText("日");
				tv_time_up.setText(DateUtil.getDay());
				// If DateUtil yields year Y, month M and day D, the window runs from Y-M-D
				// 00:00:00 to Y-M-D 23:59:59.
				temp_begin_time = DateUtil.getYear() + "-" + DateUtil.getMonth()
						+ "-" + DateUtil.getDay() + " 00:00:00";// 传递到子页面
				temp_end_time = DateUtil.getYear() + "-" + DateUtil.getMonth()
						+ "-" + DateUtil.getDay() + " 23:59:59";
   				selectData();
				break;
			case 1:// 月
				iv_month_line.setBackgroundResource(R.drawable.title_line);
				iv_month_line.setLayoutParams(params1);
				tv_month.setTextColor(Color.parseColor("#132940"));
				tv_title_month.setTextColor(Color.WHITE);
				month_line.setVisibility(View.VISIBLE);
				bottom_tv_time.setText(DateUtil.getYear() + "年"
						+ DateUtil.getMonth() + "月");
				tv_time_down.setText(DateUtil.getYear() + "年");
				tv_unit.setText("月");
				tv_time_up.setText(DateUtil.getMonth());
				// Month bounds come from DateUtil.getFirstDay and getLastDay applied to a Date
				// parsed from the year-month text.
				temp_begin_time = DateUtil
						.getFirstDay(format_month.parse(DateUtil.getYear()
								+ "-" + DateUtil.getMonth()));
				temp_end_time = DateUtil.getLastDay(format_month.parse(DateUtil
						.getYear() + "-" + DateUtil.getMonth()));
				selectData();
				break;
			case 2:// 年
				iv_year_line.setBackgroundResource(R.drawable.title_line);
				iv_year_line.setLayoutParams(params1);
				tv_year.setTextColor(Color.parseColor("#132940"));
				tv_title_year.setTextColor(Color.WHITE);
				year_line.setVisibility(View.VISIBLE);
				bottom_tv_time.setText(DateUtil.getYear() + "年");
				// Only the year shows for this period, so the smaller year-month line is hidden;
				// the window is fixed text from January 1 00:00:00 to December 31 23:59:59.
				tv_time_down.setVisibility(View.INVISIBLE);
				tv_unit.setText("年");
				tv_time_up.setText(DateUtil.getYear());
				temp_begin_time = DateUtil.getYear() + "-01-01 00:00:00";
				temp_end_time = DateUtil.getYear() + "-12-31 23:59:59";
				selectData();
				break;
			// Uses the dates committed by the calendar Submit. The range text takes the place of
			// the period number and the small date line is hidden.
			case 3:// 日历选择的日期区间
				tv_unit.setText("日");
				tv_time_down.setVisibility(View.INVISIBLE);
				tv_time_up.setText(stratData + " - " + endData);
				bottom_tv_time.setText(stratData + " - " + endData);
				temp_begin_time = stratData + " 00:00:00";
				temp_end_time = endData + " 23:59:59";
				selectData();
				break;
			}

			// Only the listener for the visible chart page is told here: index 0 goes to
			// onDateChangedListener2, 1 to onDateChangedListener, anything else to
			// onDateChangedListener1. An unset listener is skipped.
			if (vp_charts_list.getCurrentItem() == 0) {
				if (onDateChangedListener2 != null) {
					onDateChangedListener2.onDateChanged(temp_begin_time,
							temp_end_time);
				}
			} else if (vp_charts_list.getCurrentItem() == 1) {
				if (onDateChangedListener != null) {
					onDateChangedListener.onDateChanged(temp_begin_time,
							temp_end_time);
				}
			} else {
				if (onDateChangedListener1 != null) {
					onDateChangedListener1.onDateChanged(temp_begin_time,
							temp_end_time);
				}
			}

			// withNumber sets the count-up target, and start runs only on the first load after
			// onPause. The setText below then writes the formatted profit.
			tv_profit.withNumber(Float.parseFloat(""+profit));
			if (isFirst) {
				tv_profit.start();
				isFirst = false;
			}
			// #.## keeps up to two decimals and drops trailing zeros, so 12.50 shows as 12.5 and
			// 3.456 as 3.46. Any text equal to .0 is shown as 0.
			DecimalFormat df = new DecimalFormat("#.##");
			tv_sales_volume
					.setText("销售额:"
							+ (df.format(total_sales_volume).equals(".0") ? 0
									: df.format(total_sales_volume)));
			tv_cost.setText("成本:"
					+ (df.format(total_cost).equals(".0") ? 0 : df
							.format(total_cost)));
			tv_profit
					.setText(df.format(profit).equals(".0") ? "0" : df
							.format(profit));
			// The freight line is hidden only when the total is exactly zero.
			if (total_freight == 0f) {
				tv_freight.setVisibility(View.GONE);
			} else {
				tv_freight.setVisibility(View.VISIBLE);
				tv_freight.setText("运费:" + df.format(total_freight));
				
			}
			tv_discount.setText("优惠让利:" + df.format(total_discount));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断时间还有几天过期,或者构备份总数
	 */
	public void showDialog() {
		try {
			String value = "" + SPUtils.get(this, "是否是贵宾", 0);
			String sToDate = "" + SPUtils.get(this, "到期日期", "");
			String backUpDate = "" + SPUtils.get(this, "备份时间", "");
			Logger.myLog().e(value + "  " + sToDate + "  " + backUpDate);
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date1 = new Date();
			if ("1".equals(value)) {
				Date toDate = f.parse(sToDate + " 23:59:59");
				// Counts whole days left until the end of the expiry day, truncated by integer
				// division. 3 days 20 hours before expiry gives 3, so the renewal prompt shows at
				// 7 or fewer; a date already past gives zero or less and also shows it.
				int offsetDay = (int) ((toDate.getTime() - date1.getTime()) / (1000 * 60 * 60 * 24));
				Logger.myLog().e("offsetDay  " + offsetDay + " 快过期了 ");
				if (offsetDay <= 7) {
					
					SpreadInfoBean.UserNodify nodifyBean= gson.fromJson(""+SPUtils.get(this, "vipRenewNotify", ""), SpreadInfoBean.UserNodify.class);
					SpreadInfoUtil spreadInfoUtil=new SpreadInfoUtil(this,nodifyBean.title, nodifyBean.descInfo, "支持我们，立即续费");
					// The isLock preference decides whether the dialog's right button is hidden.
					spreadInfoUtil.setHideRightBtn((Boolean)SPUtils.get(this, "isLock", false));
					spreadInfoUtil.setDialog();
					spreadInfoUtil.setOnClickListener(new SpreadInfoUtil.OnClickListener() {
						
						@Override
						public void oK() {
							startActivity(new Intent(mContext,VipActivity.class));
						}
						
						@Override
						public void calcel() {
						}
					});
					spreadInfoUtil.showDialog();
				} else {
					Date backupDate = null;
					// With no stored backup time, the last backup is taken as 5 days ago, so
					// offsetDay becomes 5 and the reminder depends only on pending rows.
					if (backUpDate == null || backUpDate.isEmpty()) {
						backupDate = new Date();
						backupDate.setDate(backupDate.getDate() - 5);
					} else {
						// The stored value is completed with :00 so it matches the yyyy-MM-dd
						// HH:mm:ss pattern of f.
						backupDate = f.parse(backUpDate + ":00");
					}
					offsetDay = (int) ((date1.getTime() - backupDate.getTime()) / (1000 * 60 * 60 * 24));
					Logger.myLog().e("offsetDay  " + offsetDay + " 快要通知了 ");
					// 需要备份的数据
					long count = getUnBackDataNum();
					// The reminder needs more than 3 days since the backup and at least one row
					// with isBackup 0. A backup 4 days ago with 12 pending rows gives a text with
					// *day replaced by 4 and *count by 12.
					if (offsetDay > 3 && count > 0) {
						SpreadInfoBean.UserNodify nodifyBean= gson.fromJson(""+ SPUtils.get(this, "vipBackNodify", ""), SpreadInfoBean.UserNodify.class);
						nodifyBean.descInfo= nodifyBean.descInfo.replace("*day", offsetDay == 0 ? 1 + "" : offsetDay+"");
						nodifyBean.descInfo=nodifyBean.descInfo.replace("*count", count+"");
						
						SpreadInfoUtil spreadInfoUtil=new SpreadInfoUtil(this, nodifyBean.title, nodifyBean.descInfo, "立即备份");
						spreadInfoUtil.setOnClickListener(new SpreadInfoUtil.OnClickListener() {
							@Override
							public void oK() {
								startActivity(new Intent(mContext,PersonActivity.class));
							}
							@Override
							public void calcel() {
							}
						});
						spreadInfoUtil.setDialog();
						spreadInfoUtil.showDialog();
					}

				}

			} else {
				String userToVipNotipyStr=""+ SPUtils.get(this, "userToVipNotify", "");
				// Shown when no earlier time is stored or when isDialog accepts the gap. The
				// current time is saved first, so the next check measures from now.
				if(userToVipNotipyStr.trim().isEmpty()||SpreadInfoUtil.isDialog(date1, f.parse(userToVipNotipyStr), 1,3))
				{
					SPUtils.put(this, "userToVipNotify",f.format(date1));
					SpreadInfoBean.UserNodify nodifyBean= gson.fromJson(""+ SPUtils.get(this, "userToVipNodify", ""), SpreadInfoBean.UserNodify.class);
					SpreadInfoUtil spreadInfoUtil=new SpreadInfoUtil(this, nodifyBean.title, nodifyBean.descInfo, "升级VIP");
					spreadInfoUtil.setDialog();
					spreadInfoUtil.setOnClickListener(new SpreadInfoUtil.OnClickListener() {
						
						@Override
						public void oK() {
							startActivity(new Intent(mContext,VipActivity.class));
						}
						
						@Override
						public void calcel() {
							
						}
					});
					spreadInfoUtil.showDialog();
				}
				
			}
		} catch (Exception e) {
			Logger.myLog().e("error  "+e.getMessage());
		}

	}
	
    /**
     * Shows the stored advert when its isFocus is not -1 and its id is set and differs from the
     * stored advertiseId, and returns whether it did. OK stores the id and opens the advert's url,
     * if any, with a VIEW intent.
     */
    private boolean isShowAdvertise()
    {
    	boolean isShow=false;
    	String json=""+SPUtils.get(this, "advertise", "");
    	if(json!=null&&json.length()>0)
    	{
    		final SpreadInfoBean.Advertise advertise=gson.fromJson(json, SpreadInfoBean.Advertise.class);
    		if(advertise!=null)
    		{
    			String  id=""+SPUtils.get(this, "advertiseId", "");
    			if(!"-1".equals(advertise.isFocus)&&advertise.id!=null&&!advertise.id.equals(id))
    			{
    				SpreadInfoUtil spreadInfoUtil=new SpreadInfoUtil(this, "", advertise.descInfo, "立即查看");
    				spreadInfoUtil.setDialog();
    				spreadInfoUtil.setOnClickListener(new SpreadInfoUtil.OnClickListener() {
    					
    					@Override
    					public void oK() {
    						SPUtils.put(MainActivity.this, "advertiseId", advertise.id);
    						if(advertise.url != null && advertise.url.length() > 0)
    						{
    							Intent intent = new Intent();
    							intent.setAction("android.intent.action.VIEW");
    							Uri content_url = Uri.parse(advertise.url);
    							intent.setData(content_url);
    							startActivity(intent);
    						}
    						
    					}
    					
    					@Override
    					public void calcel() {
    						
    					}
    				});
    				spreadInfoUtil.showDialog();
    				isShow=true;
    				// isFocus 0 stores the id at once, so that advert appears only once. For other
    				// values the id is stored only by OK, so the advert returns on each creation
    				// until it is tapped.
    				if("0".equals(advertise.isFocus))
    				SPUtils.put(this, "advertiseId", advertise.id);
    			}
    		}
    	}
    	return isShow;
    }

	/**
	 * 查询数据
	 */
	private void selectData() throws Exception {
		// Joins each non-deleted order of the current user to its non-deleted goods rows. Columns
		// 0, 3 and 4 (sales_volume, good_cost, discount) are summed per joined row, so an order
		// with three goods rows adds three times.
		String sql="select tog.sales_volume,tog.profit,tod.freight,tog.good_cost,tod.discount from tb_order tod left join tb_order_goods tog on tod.onlyId = tog.order_id and tog.isDelete = 0 where tod.isDelete = 0 and tod.uid = '"
				+ SPUtils.get(mContext, "用户id", "")
				+ "' and tod.create_time >= "
				+

				format_day.parse(temp_begin_time).getTime()
				+ " and tod.create_time <="

				+

				format_day.parse(temp_end_time).getTime();
				Cursor cursor = DbManage.manager.execQuery(sql);
		Logger.myLog().e("1:" + sql);
		while (cursor.moveToNext()) {
			total_sales_volume += cursor.getFloat(0);
			total_cost += cursor.getFloat(3);
			total_discount += cursor.getFloat(4);
		}
		cursor.close();
		// Freight is read from the orders alone, so each order adds its freight once however many
		// goods rows it has; the upper time bound here is strict.
		sql="select freight from tb_order where isDelete = 0 and "
				+ "uid = '"
				+ SPUtils.get(mContext, "用户id", "")
				+ "' and " + "create_time >= "
				+
				format_day.parse(temp_begin_time).getTime()
				+ " and " + "create_time <"
				+ format_day.parse(temp_end_time).getTime();
				cursor = DbManage.manager.execQuery(sql);
		Logger.myLog().e("2:" + sql);
		while (cursor.moveToNext()) {
			total_freight += cursor.getFloat(0);
		}
		cursor.close();
		
		// Expenses match when dateStr lies between the two bounds, both inclusive, for the current
		// user; a null list adds nothing.
		List<TableExpend>list= DbManage.manager.selector(TableExpend.class).where("isDelete", "=", 0)
		.and("dateStr", "<=", format_day.parse(temp_end_time))
		.and("dateStr", ">=",format_day.parse(temp_begin_time)).and("uid","=",SPUtils.get(mContext, "用户id",""))
		.findAll();
		
		if(list!=null)
		{
			for(TableExpend expend:list){
				expendPrice+=expend.getMoney();
			}
		}
		// Sales 100, cost 60, freight 5 and expenses 10 give 25 with the expense switch on and 35
		// with it off; the discount total is only displayed.
		boolean expendIsOpen = (boolean) SPUtils.get(this, "expendIsOpen", false);
		if(expendIsOpen){
			profit = total_sales_volume - total_cost - total_freight-expendPrice;
			tv_expend_top.setVisibility(View.VISIBLE);
		}else{
			profit = total_sales_volume - total_cost - total_freight;
			tv_expend_top.setVisibility(View.GONE);
		}
		 
		// The expense text is written even while hidden, so turning the switch on shows the
		// current figure at the next load.
		tv_expend_top.setText("支出:"+df.format(expendPrice));
		
	}

	/**
	 * Pairs each name with the icon at the same index, so modelNames and modelImage must stay the
	 * same length (11 each) and in the order the drawer cases expect.
	 */
	private void initModels() {
		for (int i = 0; i < modelNames.length; i++) {
			LeftDrawerModel model = new LeftDrawerModel();
			model.setName(modelNames[i]);
			model.setImgPath(modelImage[i]);
			models.add(model);
		}
	}

	// 初始化抽屉
	private String[] modelNames = { "首页", "个人中心","支出记录", "库存管理", "供应商管理", "订单管理", "客户管理",
			"进销记录", "需求反馈", "设置", "关于" };
	private Integer[] modelImage = { R.drawable.icon_img_home,
			R.drawable.icon_img_user, R.drawable.last_price_icon,
			R.drawable.icon_img_stock,
			R.drawable.icon_img_supplier, R.drawable.icon_img_order,
			R.drawable.icon_img_customer, R.drawable.icon_img_invoicing,
			R.drawable.icon_img_feedback, R.drawable.icon_img_set, R.drawable.icon_img_about };

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		fragmentList = new ArrayList<Fragment>();
		Fragment supplierFragment = new SupplierChartsFragment();
		Fragment goodsFragment = new GoodsChartsFragment();
		Fragment customFragment = new CustomChartsFragment();
		fragmentList.add(supplierFragment);
		fragmentList.add(goodsFragment);
		fragmentList.add(customFragment);
		vp_charts_list.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentList));
		vp_charts_list.setCurrentItem(0);
		vp_charts_list.setOffscreenPageLimit(3);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_supplier_charts:
			// Each chart tab greys all three tabs, then thickens and darkens its own underline and
			// moves the pager to its page.
			cleanBottomView();
			iv_supplier_line.setBackgroundResource(R.drawable.title_line);
			iv_supplier_line.setLayoutParams(params1);
			tv_supplier_charts.setTextColor(Color.parseColor("#0f2940"));
			vp_charts_list.setCurrentItem(0);
			 
			mWaveHelper.cancel();
			mWaveHelper.start();
			break;
		case R.id.tv_goods_charts:
			cleanBottomView();
			iv_goods_line.setBackgroundResource(R.drawable.title_line);
			iv_goods_line.setLayoutParams(params1);
			tv_goods_charts.setTextColor(Color.parseColor("#0f2940"));
			vp_charts_list.setCurrentItem(1);
			   
			mWaveHelper.cancel();
			mWaveHelper.start();
			break;
		case R.id.tv_custom_charts:
			cleanBottomView();
			iv_custom_line.setBackgroundResource(R.drawable.title_line);
			iv_custom_line.setLayoutParams(params1);
			tv_custom_charts.setTextColor(Color.parseColor("#0f2940"));
			vp_charts_list.setCurrentItem(2);
			 
			mWaveHelper.cancel();
			mWaveHelper.start();
			break;
		case R.id.tv_day:
		// The top-page and title-bar buttons share a case. Both reset number to 0 so the current
		// period shows, but only the top-page button restarts the wave.
		case R.id.tv_title_day:
			cleanTobView();
			iv_day_line.setBackgroundResource(R.drawable.title_line);
			iv_day_line.setLayoutParams(params1);
			tv_day.setTextColor(Color.parseColor("#132940"));
			cleanBottomView2();
			tv_title_day.setTextColor(Color.WHITE);
			day_line.setVisibility(View.VISIBLE);
			type = 0;
			number = 0;
			initData();
			
			if(v.getId()== R.id.tv_day){
				mWaveHelper.cancel();
				mWaveHelper.start();
			}
			
		
			break;
		case R.id.tv_month:
		case R.id.tv_title_month:
			cleanTobView();
			iv_month_line.setBackgroundResource(R.drawable.title_line);
			iv_month_line.setLayoutParams(params1);
			tv_month.setTextColor(Color.parseColor("#132940"));
			cleanBottomView2();
			tv_title_month.setTextColor(Color.WHITE);
			month_line.setVisibility(View.VISIBLE);
			type = 1;
			number = 0;
			initData();
			if(v.getId()== R.id.tv_month){
				mWaveHelper.cancel();
				mWaveHelper.start();
			} 
		 
			break;
		case R.id.tv_year:
		case R.id.tv_title_year:
			cleanTobView();
			iv_year_line.setBackgroundResource(R.drawable.title_line);
			iv_year_line.setLayoutParams(params1);
			tv_year.setTextColor(Color.parseColor("#132940"));
			cleanBottomView2();
			tv_title_year.setTextColor(Color.WHITE);
			year_line.setVisibility(View.VISIBLE);
			type = 2;
			number = 0;
			initData();
			if(v.getId()== R.id.tv_year){
				mWaveHelper.cancel();
				mWaveHelper.start();
			}
		 
			break;
		case R.id.tv_stock:
			intent = new Intent(mContext, StockActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_sell:
			intent = new Intent(mContext, ChooseGoodsActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_left:
			// Stepping back has no lower limit. applyRotation flips the profit panel after the
			// data has been reloaded.
			number -= 1;
			initData();
			applyRotation(0, 0, -90);
			 
			mWaveHelper.cancel();
			mWaveHelper.start();
			break;
		case R.id.iv_right:
			number += 1;
			// Reaching 1 would go past the current period, so the step is undone and the dialog
			// shown instead.
			if (number == 1) {
				dialog.show();
				number -= 1;
			} else {
				initData();
				applyRotation(0, 0, 90);
				 
				mWaveHelper.cancel();
				mWaveHelper.start();
			}
			break;
		case R.id.title_bar_menu_btn:
			mDrawerLayout.openDrawer(Gravity.LEFT);
			break;
		case R.id.ll_profit:
			Boolean orderListEnable = (Boolean) SPUtils.get(mContext, "orderListEnable", true);
			if(orderListEnable){
				intent = new Intent(mContext, OrderListActivity.class);
				startActivity(intent);
			}else{
				String rePayMark = SPUtils.get(mContext, "rePayMark", "").toString();
				notifyRePay(null,rePayMark);
			}
			
			break;
		case R.id.iv_data_left:
			// The bottom-page arrows move the same offset without the flip or the wave restart.
			number -= 1;
			initData();
			break;
		case R.id.iv_data_right:
			number += 1;
			if (number == 1) {
				dialog.show();
				number -= 1;
			} else {
				initData();
			}
			
			break;
		case R.id.title_calendar:
			showCalendar();
			break;
		case R.id.tv_expend:
			startActivity(new Intent(this,ExpendActivity.class));
			break;
		default:
			break;
		}
	}
	
	 /**
	  * Clears any earlier selection, so pressing Submit without a new pick shows the prompt.
	  */
	 private void showCalendar() {
	        calendarView.clearAll();
	        pickEnd="";
	        pickStart="";
	        window.showAtLocation(rootView, Gravity.CENTER, 0, 0);
	    }

	    /**
	     * Builds the full-screen calendar popup once. Picks go to pickStart/pickEnd, the header
	     * follows the shown month, Cancel clears the picks, and Submit commits them as a type 3
	     * range.
	     */
	    private void calendarDialog() {
	        View contentView = LayoutInflater.from(this).inflate(R.layout.caleandar, null, false);
	        window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
	        // A background drawable together with outside-touchable lets a tap outside the content
	        // dismiss the popup.
	        window.setBackgroundDrawable(new ColorDrawable(0));
	        window.setOutsideTouchable(true);
	        window.setTouchable(true);

	        calendarView = (KCalendar) contentView.findViewById(R.id.calendarView);
	        currentDataView = (TextView) contentView.findViewById(R.id.currentDataView);
	        cancelView = (TextView) contentView.findViewById(R.id.cancelView);
	        submitView = (TextView) contentView.findViewById(R.id.submitView);

	        calendarView.setChoice(true);
	        currentDataView.setText((new SimpleDateFormat("yyyy-MM",Locale.getDefault()).format(new Date())));

	        calendarView.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {

	            public void onCalendarNorClick() {

	            }

	            public void onCalendarClick(int row, int col, String dateFormat) {

	            }

	            @Override
	            public void onCalendarDatesClick(String startDate, String endDate) {
	                pickStart = startDate;
	                pickEnd = endDate;


	            }
	        });

	        calendarView.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {

	            public void onCalendarDateChanged(int year, int month) {
	                // The month is zero-padded, so month 2 shows as 02 after the year.
	                currentDataView.setText(year + "-" + (month < 10 ? ("0" + month) : month));
	            }
	        });

	        cancelView.setOnClickListener(new View.OnClickListener() {

	            public void onClick(View v) {
	                window.dismiss();
	                pickStart = "";
	                pickEnd = "";
	            }
	        });

	        submitView.setOnClickListener(new View.OnClickListener() {

	            public void onClick(View v) {
	                // Submit needs at least one picked date. With only a start, endData falls back
	                // to it, giving a one-day range from 00:00:00 to 23:59:59.
	                if (Util.isEmpty(pickStart) && Util.isEmpty(pickEnd)) {
	                    Toast.makeText(mContext, "请选择日期", Toast.LENGTH_SHORT).show();
	                }else{
	                	 window.dismiss();
	                	 stratData = pickStart;
	                	 endData = pickEnd;
	                	 if (Util.isEmpty(endData)) {
	                         endData = stratData;
	                     }
	                	 temp_begin_time= stratData+" 00:00:00";
	                	 temp_end_time= endData+" 23:59:59";
	                	  // type 3 makes initData use these dates instead of DateUtil's period.
	                	  type = 3;
	                	initData();
	                }

	            }
	        });
	    }
	

	/**
	 * 清除底层数据颜色
	 */
	private void cleanBottomView() {
		tv_goods_charts.setTextColor(Color.parseColor("#cfcfcf"));
		tv_custom_charts.setTextColor(Color.parseColor("#cfcfcf"));
		tv_supplier_charts.setTextColor(Color.parseColor("#cfcfcf"));

		iv_goods_line.setBackgroundResource(R.drawable.line);
		iv_goods_line.setLayoutParams(params);
		iv_custom_line.setBackgroundResource(R.drawable.line);
		iv_custom_line.setLayoutParams(params);
		iv_supplier_line.setBackgroundResource(R.drawable.line);
		iv_supplier_line.setLayoutParams(params);
	}

	private View day_line, month_line, year_line;
	private TextView tv_title_day, tv_title_month, tv_title_year;
	/**
	 * Resets the title-bar day/month/year buttons to grey with their indicator lines hidden.
	 */
	private void cleanBottomView2() {
		day_line.setVisibility(View.INVISIBLE);
		month_line.setVisibility(View.INVISIBLE);
		year_line.setVisibility(View.INVISIBLE);
		tv_title_day.setTextColor(Color.parseColor("#878b94"));
		tv_title_month.setTextColor(Color.parseColor("#878b94"));
		tv_title_year.setTextColor(Color.parseColor("#878b94"));
		
	}
	
	/**
	 * Resets the top-page period buttons to grey with thin underlines.
	 */
	private void cleanTobView() {
		tv_day.setTextColor(Color.parseColor("#969696"));
		tv_month.setTextColor(Color.parseColor("#969696"));
		tv_year.setTextColor(Color.parseColor("#969696"));

		iv_day_line.setBackgroundResource(R.drawable.line);
		iv_day_line.setLayoutParams(params);
		iv_month_line.setBackgroundResource(R.drawable.line);
		iv_month_line.setLayoutParams(params);
		iv_year_line.setBackgroundResource(R.drawable.line);
		iv_year_line.setLayoutParams(params);
	}

	private Toast mExitToast;
	private long mExitTimeToBefore = 0;

	/**
	 * Back closes an open drawer first. Otherwise a first press shows a toast and stamps the time,
	 * and a second press within 2000 ms finishes the activity: presses 1.5 s apart exit, presses
	 * 2.5 s apart show the toast again. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = false;
		switch (keyCode) {
		// 如果是返回键,
		case KeyEvent.KEYCODE_BACK:
			if (!isDrawerClose) {
				mDrawerLayout.closeDrawers();
				return flag;
			}

			if ((System.currentTimeMillis() - mExitTimeToBefore) > 2000) {

				mExitToast = Toast.makeText(MainActivity.this, "再按一次退出",
						Toast.LENGTH_SHORT);
				mExitTimeToBefore = System.currentTimeMillis();
				mExitToast.show();
			} else {
				// mExitToast is set here, because this branch needs a press within 2000 ms of the
				// press that created it, and mExitTimeToBefore starting at 0 sends the first press
				// to the toast branch.
				mExitToast.cancel();
				finish();
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {

		try {
			// Closes the shared database manager when this screen is destroyed; an IOException is
			// only printed.
			DbManage.manager.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	// 时间监听
	public interface DateChangedListener {
		void onDateChanged(String beginDate, String endDate);
	}

	private DateChangedListener onDateChangedListener;

	public void setOnDateChangedListener(DateChangedListener listener) {
		this.onDateChangedListener = listener;
	}

	private DateChangedListener onDateChangedListener1;

	public void setOnDateChangedListener1(DateChangedListener listener) {
		this.onDateChangedListener1 = listener;
	}

	private DateChangedListener onDateChangedListener2;

	public void setOnDateChangedListener2(DateChangedListener listener) {
		this.onDateChangedListener2 = listener;
	}

	/**
	 * create a new animation for rotate view
	 * 
	 * @param position
	 *            animation position
	 * @param start
	 *            animation start point
	 * @param end
	 *            animation end point
	 */
	private void applyRotation(int position, float start, float end) {

		final float centerX = ll_profit.getWidth() / 2.0f;
		final float centerY = ll_profit.getHeight() / 2.0f;
		Rotate3d rotation = null;
		rotation = new Rotate3d(start, end, centerX, centerY, 360.0f, true);
		rotation.setDuration(400);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView());
		ll_profit.startAnimation(rotation);
	}

	private final class DisplayNextView implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (!which) {
				// Posting runs the second half as a separate step after this callback returns;
				// which picks the direction.
				ll_profit.post(new SwapViews(0));
			} else {
				ll_profit.post(new SwapViews(1));
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Re-arms the profit count-up for the next initData.
		isFirst = true;
	}

	/**
	 * 利润视图翻转
	 */
	private final class SwapViews implements Runnable {
		private final int mdirection;

		public SwapViews(int direction) {

			mdirection = direction;
		}

		public void run() {
			final float centerX = ll_profit.getWidth() / 2.0f;
			final float centerY = ll_profit.getHeight() / 2.0f;
			Rotate3d rotation = null;
			if (mdirection == 0) {
				rotation = new Rotate3d(90, 0, centerX, centerY, 360.0f, false);
				which = true;
			} else {
				rotation = new Rotate3d(-90, 0, centerX, centerY, 360.0f, false);
				which = false;
			}

			rotation.setDuration(600);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			ll_profit.startAnimation(rotation);

			// instantiating values for swap textviews
			tv_sales_volume.setText("销售额:" + (total_sales_volume));
			tv_cost.setText("成本:" + (total_cost));
			tv_profit.setText((profit) + "");
			tv_profit.start();

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Relaunches the gesture lock when the app is in front again after having gone to the
		// background (isActive false) and this launch has not already opened it; isActive is then
		// set so this check does not repeat.
		if (isAppOnForeground() && !BaseApplication.isActive) {
			if(!isIntentGestureLock){
				boolean isOpenGestureLock = (boolean) SPUtils.get(
						mContext, "手势密码是否开启", false);
				if(isOpenGestureLock){
					Intent intent = new Intent(mContext, GestureLockActivity.class);
					intent.putExtra("isAppOnForeground", true);
					startActivity(intent);
					BaseApplication.isActive = true;
				}
			}
		}
	}

	private boolean isIntentGestureLock = false;

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the foreground clears both flags, which arms the lock for the next onResume.
		if (!isAppOnForeground()) {
			BaseApplication.isActive = false;
			isIntentGestureLock = false;
		}
	}

	/**
	 * 判断app是都在前台
	 */
	@Override
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		boolean isOnForeground = false;

		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				isOnForeground = true;
				break;
			}
		}

		return isOnForeground;
	}

	/**
	 * Walks the interfaces in enumeration order and returns the text of the first address that is
	 * neither loopback nor link-local; it gives null when none is found or listing fails.
	 */
	private String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()
							&& !inetAddress.isLinkLocalAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {

		}
		return null;
	}

	/**
	 * Writes two lowercase hex digits per byte, padding a single digit with 0, so the bytes 0x0A
	 * and 0xFF give 0aff.
	 */
	private String byte2hex(byte[] b) {
		StringBuffer hs = new StringBuffer(b.length);
		String stmp = "";
		int len = b.length;
		for (int n = 0; n < len; n++) {
			stmp = Integer.toHexString(b[n] & 0xFF);
			if (stmp.length() == 1)
				hs = hs.append("0").append(stmp);
			else {
				hs = hs.append(stmp);
			}
		}
		return String.valueOf(hs);
	}
	/**
	 * 获取备份的数据
	 */
	private long getUnBackDataNum()
	{
		long count=0;
		try {
          count+=  DbManage.manager.selector(TableGoods.class)
			.where("isBackup", "=", 0).count();
        count+=  DbManage.manager.selector(TableAddress.class)
			.where("isBackup", "=", 0).count();
        count+=  DbManage.manager.selector(TableBatch.class)
			.where("isBackup", "=", 0).count();
        count+=  DbManage.manager.selector(TableClient.class)
			.where("isBackup", "=", 0).count();
        count+=  DbManage.manager.selector(TableOrder.class)
			.where("isBackup", "=", 0).count();
        count+=  DbManage.manager.selector(TableOrderGoods.class)
			.where("isBackup", "=", 0).count();
        count+=  DbManage.manager.selector(TableSupplier.class)
			.where("isBackup", "=", 0).count();
		} catch (Exception e) {
           e.printStackTrace();
		}
        return count;
	}
	/**
	 * Shows msg in a renewal dialog whose OK button opens VipActivity; the callers shown here pass
	 * a null title.
	 */
	private void notifyRePay(String title,String msg) {
		SpreadInfoUtil spreadInfoUtil=new SpreadInfoUtil(this, title, msg, "支持我们，立即续费");
		spreadInfoUtil.setDialog();
		spreadInfoUtil.setOnClickListener(new SpreadInfoUtil.OnClickListener() {
			
			@Override
			public void oK() {
				startActivity(new Intent(mContext,VipActivity.class));
			}
			
			@Override
			public void calcel() {
			}
		});
		spreadInfoUtil.showDialog();
	}
}
