/*
 * Shows a ranking of goods for the date range held on the hosting main activity, ordered by
 * profit, sales amount or quantity. A reload starts when the page becomes visible to the user,
 * when the activity reports a new date range while this fragment is visible, or when a sort header
 * is tapped. Each reload runs a grouped query on a background thread, sorts the rows by the
 * current sort_type and hands them to the UI thread. That thread swaps them into the shared list
 * behind the adapter. Scrolling also records in McoyModel.isTob whether the list rests at its top.
 */
package com.sysazo.inventory.fragment;

import android.database.Cursor;
import android.os.Bundle;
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
import com.sysazo.inventory.adapter.GoodsListAdapter;
import com.sysazo.inventory.bean.GoodsChartModel;
import com.sysazo.inventory.bean.McoyModel;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableGoods;
import com.sysazo.inventory.sqlite.TableOrderGoods;
import com.sysazo.inventory.util.Logger;
import com.sysazo.inventory.util.SPUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 *排行榜
 */
public class GoodsChartsFragment extends BaseFragment {
	private View view;
	private ListView lv_goods_main;
	private List<TableGoods> goodses;
	private List<TableOrderGoods> orderGoodses;
	/**
	 * Backing list of the adapter; it is only cleared and refilled inside runOnUiThread callbacks,
	 * so the adapter never sees it change off the main thread.
	 */
	private ArrayList<GoodsChartModel> goodsChartModels=new ArrayList<GoodsChartModel>();
	private GoodsListAdapter adapter;
	private float total_price;
	private float total_number;
	private float total_profit;
	private ImageView iv_sales,iv_sales_volume,iv_profit;
	private LinearLayout ll_sales,ll_sales_volume,ll_profit;
	private int sort_type=0;//商品排序类型    0利润   1销售额  2销量
    /**
     * Kept only as a pattern template; each background run builds its own SimpleDateFormat from
     * it, because SimpleDateFormat is not thread-safe.
     */
    private SimpleDateFormat format;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_goods_charts, null);
		format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		initView();
		initEvent();
		return view;
		}

	@Override
	protected void initView() {
		lv_goods_main=(ListView) view.findViewById(R.id.lv_goods_main);
		iv_sales=(ImageView) view.findViewById(R.id.iv_sales);
		iv_sales_volume=(ImageView) view.findViewById(R.id.iv_sales_volume);
		iv_profit=(ImageView) view.findViewById(R.id.iv_profit);
		
		ll_sales=(LinearLayout) view.findViewById(R.id.ll_sales);
		ll_sales_volume=(LinearLayout) view.findViewById(R.id.ll_sales_volume);
		ll_profit=(LinearLayout) view.findViewById(R.id.ll_profit);

		
	}

	@Override
	protected void initEvent() {
        ll_sales.setOnClickListener(this);
        ll_sales_volume.setOnClickListener(this);
        ll_profit.setOnClickListener(this);
		lv_goods_main.setOnScrollListener(new AbsListView.OnScrollListener() {
			//上下滚动判断
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			 switch(scrollState) {   
		         case SCROLL_STATE_IDLE://空闲状态
		             // 判断滚动到底部   
		             if(lv_goods_main.getLastVisiblePosition() == (lv_goods_main.getCount() - 1)) {
		                 McoyModel.isTob=false;
		             }
		             // 判断滚动到顶部   
		             if(lv_goods_main.getFirstVisiblePosition() == 0){
		                 McoyModel.isTob=true;
		                 break;
		             }   
		             McoyModel.isTob=false;
		             break;
		         default:
		             break;
				}
			}
			//滑动监听
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// 回调设置对应的数据
		((MainActivity) getActivity()).setOnDateChangedListener(new MainActivity.DateChangedListener() {
			
			@Override
			public void onDateChanged(String temp_begin_time, String temp_end_time) {
				((MainActivity) getActivity()).temp_begin_time = temp_begin_time;
				((MainActivity) getActivity()).temp_end_time = temp_end_time;
				if (GoodsChartsFragment.this.isVisible()) {
					initData();
				}
			}
		});
		
	}

	@Override
	protected void initData() {
		new Thread(){
				public void run() {
				super.run();
				// The fragment may already be detached when the thread starts; then there is
				// nothing to load into.
				final MainActivity activity=(MainActivity) getActivity();
				if (activity==null) {
					return;
				}
				try {
					
					// Each run fills its own list, which replaces the contents of the shared one
					// on the UI thread.
					final ArrayList<GoodsChartModel> goodsChartModels=new ArrayList<GoodsChartModel>();
					String uid= String.valueOf(SPUtils.get(activity, "用户id", ""));
				    SimpleDateFormat localFormat=new SimpleDateFormat(format.toPattern());
				    // Both bounds become epoch milliseconds for comparison with tog.create_time. A
				    // null or malformed time throws, and the catch block below handles it.
				    long temp_begin_localTime=localFormat.parse(activity.temp_begin_time).getTime();
				    long temp_end_localTime=localFormat.parse(activity.temp_end_time).getTime();
				    
				    // 转义单引号，避免拼接SQL被注入
				    String safeUid=uid.replace("'", "''");
				    // Sums each good's order rows within the range for this user. The where clause
				    // tests tog columns, so a good appears only if it has at least one matching
				    // order row. BETWEEN includes both ends of the range.
				    String sql="select tg.name,sum(tog.number) number , sum(tog.sales_volume) sales_volume , sum(tog.profit) profit " +
                            " from tb_goods tg left join tb_order_goods tog on tg.onlyId = tog.goods_id where tg.isDelete = 0 and tog.isDelete = 0 " +
                            "and tog.uid = '"+safeUid+"' and tog.create_time between "+temp_begin_localTime+" and "+temp_end_localTime+" group by tg.onlyid" ;
				    Logger.myLog().e("-----"+sql);
				    Cursor cursor=DbManage.manager.execQuery(sql);
				    try {
				    while (cursor.moveToNext()) {
						GoodsChartModel goodsChartModel=new GoodsChartModel();
						goodsChartModel.setName(cursor.getString(0));
						goodsChartModel.setNumber(cursor.getFloat(1));
						// The summed sales_volume column is stored through setPrice, so the
						// "price" of a model is its sales amount, which sort_type 1 orders by.
						goodsChartModel.setPrice(cursor.getFloat(2));
						goodsChartModel.setProfit(cursor.getFloat(3));
						goodsChartModels.add(goodsChartModel);
				    }
				    } finally {
				    	cursor.close();
				    }

					//按所选类型降序排序
					if (sort_type==0) {
						Collections.sort(goodsChartModels,new Comparator<GoodsChartModel>() {

							@Override
							public int compare(GoodsChartModel lhs,
									GoodsChartModel rhs) {
								double profit1=lhs.getProfit();
								double profit2=rhs.getProfit();
								// Arguments are swapped to get descending order. For profits 5 and
								// 12, compare returns positive for (5, 12), so the good with 12
								// comes first.
								return Double.compare(profit2, profit1);
							}
						
						});
					}else if (sort_type==1) {
						Collections.sort(goodsChartModels,new Comparator<GoodsChartModel>() {

							@Override
							public int compare(GoodsChartModel lhs,
									GoodsChartModel rhs) {
								double price1=lhs.getPrice();
								double price2=rhs.getPrice();
								return Double.compare(price2, price1);
							}
						
						});
					}else if (sort_type==2) {
						Collections.sort(goodsChartModels,new Comparator<GoodsChartModel>() {

							@Override
							public int compare(GoodsChartModel lhs,
									GoodsChartModel rhs) {
								double number1=lhs.getNumber();
								double number2=rhs.getNumber();
								return Double.compare(number2, number1);
							}
						
						});
					}
				   

					activity.runOnUiThread(new Runnable() {
						public void run() {
						GoodsChartsFragment.this.goodsChartModels.clear();
						GoodsChartsFragment.this.goodsChartModels.addAll(goodsChartModels);
						// The adapter is created once, on the first successful load, around the
						// shared list. Later loads only refresh it.
						if (adapter==null) {
							adapter=new GoodsListAdapter(activity, GoodsChartsFragment.this.goodsChartModels);
							//设置适配器
							lv_goods_main.setAdapter(adapter);
						}else {
							adapter.refush(GoodsChartsFragment.this.goodsChartModels);
						}
							
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// On failure, an existing adapter is still refreshed with the list, which is
					// emptied first. Before the first success, nothing is shown.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							goodsChartModels.clear();
							if (adapter!=null) {
								adapter.refush(goodsChartModels);
							}
							
						}
						});
				}
				}
				
		}.start();
		
	}
	
	
	

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Adds nothing to the superclass; showing or hiding this fragment does not trigger a
		// reload.
		super.onHiddenChanged(hidden);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Reloads every time the page becomes visible, so the ranking reflects orders added
			// elsewhere.
			initData();
		}
	}
	/**
	 * Hides all three sort indicators so that only the one set by onClick stays visible.
	 */
	private void cleanView(){
		iv_sales.setVisibility(View.GONE);
		iv_sales_volume.setVisibility(View.GONE);
		iv_profit.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Each header shows its indicator, stores the sort type and reloads. The query reruns even
		// though only the order changes. ll_sales maps to 2 (quantity) and ll_sales_volume to 1
		// (sales amount).
		switch (v.getId()) {
		case R.id.ll_sales://按销量排序    降序
			cleanView();
			iv_sales.setVisibility(View.VISIBLE);
			sort_type=2;
			initData();
			break;
			
		case R.id.ll_sales_volume:
			cleanView();
			iv_sales_volume.setVisibility(View.VISIBLE);
			sort_type=1;
			initData();
			break;
			
		case R.id.ll_profit://按利润排序  降序
			cleanView();
			iv_profit.setVisibility(View.VISIBLE);
			sort_type=0;
			initData();
			break;
			
		default:
			break;
		}
		
	}

}
