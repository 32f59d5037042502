/*
 * Builds each row of an order list: time, sale note, recipient name, status tags, totals and a
 * nested goods list. From the row the user can mark an order paid, received or shipped. Each
 * status action changes the TableOrder, adds a red tag to ll_type and saves through
 * DbManage.manager. On DbException it undoes the tag and the flag, and on success it calls the
 * optional ChangedStateListener. Shipping first checks batch stock and the delivery address, then
 * opens company_dialog and finishes only when OrderListActivity calls back, so the shipping path
 * needs mContext to be that activity.
 */
package com.sysazo.inventory.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysazo.inventory.R;
import com.sysazo.inventory.activity.ChooseAddressActivity;
import com.sysazo.inventory.activity.OrderDetailActivity;
import com.sysazo.inventory.activity.OrderListActivity;
import com.sysazo.inventory.activity.OrderPrintActivity;
import com.sysazo.inventory.activity.VipActivity;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableAddress;
import com.sysazo.inventory.sqlite.TableClient;
import com.sysazo.inventory.sqlite.TableOrder;
import com.sysazo.inventory.sqlite.TableOrderGoods;
import com.sysazo.inventory.util.Logger;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.SpreadInfoUtil;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.util.ViewHorldUtil;
import com.sysazo.inventory.view.AlertDialog;
import com.sysazo.inventory.view.NoScrollListview;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.List;

import org.xutils.ex.DbException;

public class OrderListAdapter extends BaseAdapter {

	private Context mContext;
	private List<TableOrder> orders;
	/**
	 * Minute precision with no seconds, used for the submit time shown on each row.
	 */
	private SimpleDateFormat format;
	/**
	 * Panel in the hosting layout that collects the courier details; shipping shows it and a
	 * successful save hides it again.
	 */
	private LinearLayout company_dialog;
	/**
	 * One LayoutParams instance is shared by every status tag, giving each a right margin of 10dp
	 * converted to pixels.
	 */
	private LinearLayout.LayoutParams params;
	/**
	 * Optional; when null, status changes are saved without notifying anyone.
	 */
	private OrderListAdapter.ChangedStateListener stateListener;
	
	public OrderListAdapter(Context mContext, List<TableOrder> orders, LinearLayout company_dialog) {
		super();
		this.mContext = mContext;
		this.orders = orders;
		this.company_dialog = company_dialog;
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = Util.dip2px(mContext, 10);
	}
	
	@Override
	public int getCount() {
		return orders != null ? orders.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep the views and listeners of an earlier order, so the steps below reset
		// every visibility and listener instead of relying on the inflated defaults.
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.order_list_item, null);
		}
		final TableOrder order = orders.get(position);
		final TextView tv_time = (TextView) ViewHorldUtil.get(convertView, R.id.tv_time);
		LinearLayout ll_type = (LinearLayout) ViewHorldUtil.get(convertView, R.id.ll_type);
		TextView tv_receivables = (TextView) ViewHorldUtil.get(convertView, R.id.tv_receivables);
		TextView tv_payment = (TextView) ViewHorldUtil.get(convertView, R.id.tv_payment);
		TextView tv_send = (TextView) ViewHorldUtil.get(convertView, R.id.tv_send);
		TextView tv_salenote = (TextView) ViewHorldUtil.get(convertView, R.id.tv_salenote);
		NoScrollListview lv_goods = (NoScrollListview) ViewHorldUtil.get(convertView, R.id.lv_goods);
		LinearLayout ll_salenote = (LinearLayout) ViewHorldUtil.get(convertView, R.id.ll_salenote);
		TextView tv_client = (TextView) ViewHorldUtil.get(convertView, R.id.tv_client);
		TextView tv_profit = (TextView) ViewHorldUtil.get(convertView, R.id.tv_profit);
		TextView tv_freight = (TextView) ViewHorldUtil.get(convertView, R.id.tv_freight);
		TextView tv_salse = (TextView) ViewHorldUtil.get(convertView, R.id.salse_view);
		View client_split_view = (View) ViewHorldUtil.get(convertView, R.id.client_view);
		View salenoteView = (View) ViewHorldUtil.get(convertView, R.id.salenote_view);
		// Restore all three action buttons, because a recycled row may have had some of them
		// hidden for a previous order.
		tv_receivables.setVisibility(View.VISIBLE);
		tv_payment.setVisibility(View.VISIBLE);
		tv_send.setVisibility(View.VISIBLE);
		if(Util.isEmpty(order.getSalenote())) {
			salenoteView.setVisibility(View.GONE);
			ll_salenote.setVisibility(View.GONE);
		} else {
			salenoteView.setVisibility(View.VISIBLE);
			ll_salenote.setVisibility(View.VISIBLE);
			tv_salenote.setText(order.getSalenote());
		}
		tv_time.setText(format.format(order.getSubmit_date()));
		// Clear tags left by a previous order; without this a reused row would pile up stale
		// status labels.
		ll_type.removeAllViews();
		Logger.myLog().e(tv_time.getText().toString() + "  " + order.getOnlyId());
		convertView.findViewById(R.id.tv_print).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A missing preference counts as enabled, so printing works until orderPrintEnable
				// is stored as false; otherwise the renewal prompt shows the stored rePayMark
				// text.
				Boolean flag = (Boolean) SPUtils.get(mContext, "orderPrintEnable", true);
				if (flag) {
					Intent intent = new Intent();
					intent.setClass(mContext, OrderPrintActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("orderId", order.getOnlyId());
					mContext.startActivity(intent);
				} else {
					String rePayMark = SPUtils.get(mContext, "rePayMark", "").toString();
					notifyRePay(null, rePayMark);
				}


			}
		});
		
		// Each flag equal to 1 adds a tag and hides its button, so a fully handled order shows
		// three tags in the order paid, received, shipped.
		if(order.getIs_payment() == 1) {
			TextView tv = new TextView(mContext);
			tv.setText("已付款");
			tv.setLayoutParams(params);
			tv.setTextColor(Color.parseColor("#fe4447"));
			ll_type.addView(tv);
			tv_payment.setVisibility(View.GONE);
		} 
		if(order.getIs_receivables() == 1) {
			TextView tv = new TextView(mContext);
			tv.setText("已收款");
			tv.setLayoutParams(params);
			tv.setTextColor(Color.parseColor("#fe4447"));
			ll_type.addView(tv);
			tv_receivables.setVisibility(View.GONE);
		}
		if(order.getIs_send() == 1) {
			TextView tv = new TextView(mContext);
			tv.setText("已发货");
			tv.setLayoutParams(params);
			tv.setTextColor(Color.parseColor("#fe4447"));
			ll_type.addView(tv);
			tv_send.setVisibility(View.GONE);
		}
		
		// The view is changed before the save so the catch block can undo exactly what was added,
		// and the listener fires only after a save succeeds.
		tv_payment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView tv = new TextView(mContext);
				tv.setText("已付款");
				tv.setLayoutParams(params);
				tv.setTextColor(Color.parseColor("#fe4447"));
				ll_type.addView(tv);
				tv_payment.setVisibility(View.GONE);
				order.setIs_payment(1);
				try {
					order.setIsBackup(0);
					DbManage.manager.saveOrUpdate(order);
				} catch (DbException e) {
					e.printStackTrace();
					ll_type.removeView(tv);
					tv_payment.setVisibility(View.VISIBLE);
					order.setIs_payment(0);
					Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
					return;
				}
				if(stateListener != null) {
					stateListener.onChangedState();
				}
			}
		});
		
		// Only saveOrUpdate throws DbException here, so the rollback matches the payment handler
		// even though the view changes sit inside the try.
		tv_receivables.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView tv = new TextView(mContext);
				try {
					tv.setText("已收款");
					tv.setLayoutParams(params);
					tv.setTextColor(Color.parseColor("#fe4447"));
					ll_type.addView(tv);
					tv_receivables.setVisibility(View.GONE);
					order.setIs_receivables(1);
					order.setIsBackup(0);
					DbManage.manager.saveOrUpdate(order);
				} catch (DbException e) {
					e.printStackTrace();
					ll_type.removeView(tv);
					tv_receivables.setVisibility(View.VISIBLE);
					order.setIs_receivables(0);
					Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
					return;
				}
				if(stateListener != null) {
					stateListener.onChangedState();
				}
			}
		});
		
		tv_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {

					List<TableOrderGoods> orderGoodses = DbManage.manager.selector(TableOrderGoods.class)
							.where("order_id", "=", order.getOnlyId())
							.findAll();
					// Shipping is refused while any ordered goods has a negative total stock
					for (TableOrderGoods orderGoods : orderGoodses) {
						// Single quotes in the goods id are doubled so the id stays inside the SQL
						// string literal; the sum covers non-deleted batches only, e.g. batches of
						// 5 and -8 give -3 and block shipping.
						String sql = "select sum(stock_number) from tb_goods_batch where isDelete = 0 and goods_id = '"
								+ String.valueOf(orderGoods.getGoods_id()).replace("'", "''") + "'";
						Cursor cursor = DbManage.manager.execQuery(sql);
						while (cursor.moveToNext()) {
							if (cursor.getFloat(0) < 0 ) {
								Toast.makeText(mContext, "您当前选择的卖出的商品中存在库存不足的商品，暂不能发货。", Toast.LENGTH_SHORT).show();
								cursor.close();
								return;

							}
						}
						cursor.close();
					}

				// The delivery address is looked up by the order's custom_address_id; if none
				// exists, the user is offered the address picker instead of the courier dialog.
				TableAddress address = DbManage.manager.selector(TableAddress.class)
				.where("onlyId", "=", order.getCustom_address_id()).findFirst();
				if(address == null) {
					new AlertDialog(mContext).builder()
					.setMsg("收货人信息未填写，是否立即填写？")
					.setPositiveButton("是", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The order is handed to the activity through a static field, and the
							// picker's result comes back to the activity with request code 1.
							OrderListActivity.order = order;
							Intent intent = new Intent(mContext, ChooseAddressActivity.class);
							((Activity)mContext).startActivityForResult(intent, 1);
						}
					}).setNegativeButton("否", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					}).show();
					return;
				}
					// Shipping is not recorded here; it happens only when the activity calls
					// onClickSubmit on the callback registered below.
					company_dialog.setVisibility(View.VISIBLE);
					((OrderListActivity) mContext).setOnCompanyClickButtonListener(new OrderListActivity.CompanyClickButtonListener() {
						
						@Override
						public void onClickSubmit(String name, String card, int radioCheckId) {
							TextView tv = new TextView(mContext);
							tv.setText("已发货");
							tv.setLayoutParams(params);
							tv.setTextColor(Color.parseColor("#fe4447"));
							ll_type.addView(tv);
							tv_send.setVisibility(View.GONE);
							order.setCourier_company(name);
							order.setCourier_number(card);
							// The chosen courier company is also kept in preferences under the key
							// 快递公司.
							SPUtils.put(mContext, "快递公司", name);
							order.setIs_send(1);
							// Radio ids map to delivery_type 1 (company), 2 (visit) and 3
							// (oneself); any other id leaves the stored type unchanged.
							if (radioCheckId == R.id.rb_company) {
								order.setDelivery_type(1);
							} else if (radioCheckId == R.id.rb_visit) {
								order.setDelivery_type(2);
							} else if (radioCheckId == R.id.rb_oneself) {
								order.setDelivery_type(3);
							}
							try {
								order.setIsBackup(0);
								DbManage.manager.saveOrUpdate(order);
							} catch (DbException e) {
								e.printStackTrace();
								ll_type.removeView(tv);
								tv_send.setVisibility(View.VISIBLE);
								order.setIs_send(0);
								Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
								return;
							}
							if(stateListener != null) {
								stateListener.onChangedState();
							}
							// The dialog is hidden only after a successful save; on failure it
							// stays open beside the error toast.
							company_dialog.setVisibility(View.GONE);
						}
						
						@Override
						public void onClickCancel() {
							
						}
					});
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		try {
			TableClient client = DbManage.manager.selector(TableClient.class).
								where("onlyId", "=", order.getCustom_id()).findFirst();
			// A missing client or a blank name hides both the recipient label and its divider.
			if(client == null || client.getName() == null || client.getName().length() <= 0) {
				client_split_view.setVisibility(View.GONE);
				tv_client.setVisibility(View.GONE);
			} else {
				tv_client.setVisibility(View.VISIBLE);
				client_split_view.setVisibility(View.VISIBLE);
				tv_client.setText("收件人：" + client.getName());
			}
			// Unlike the stock check, this list leaves out goods rows marked isDelete, so deleted
			// lines are not displayed.
			List<TableOrderGoods> orderGoodses = DbManage.manager.selector(TableOrderGoods.class).
					where("order_id", "=", order.getOnlyId()).and("isDelete","=","0").findAll();
			lv_goods.setAdapter(new OrderListGoodsAdapter(mContext, orderGoodses, order));
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		// Both the row tap and a goods tap open the detail screen with the order at this row's
		// position; the inner goods position is ignored.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, OrderDetailActivity.class);
				intent.putExtra("order", (Serializable) orders.get(position));
				mContext.startActivity(intent);
			}
		});
		lv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position1, long id) {
				Intent intent = new Intent(mContext, OrderDetailActivity.class);
				intent.putExtra("order", (Serializable) orders.get(position));
				mContext.startActivity(intent);
			}
		});
		tv_salse.setText("总额：" + order.getSales_price());
		tv_profit.setText("利润：" + order.getProfit());
		// A zero freight hides the label and clears its text, so a recycled row cannot show an
		// earlier order's freight.
		if(order.getFreight() == 0 || order.getFreight() == 0.0) {
			tv_freight.setVisibility(View.GONE);
			tv_freight.setText("");
		} else {
			tv_freight.setVisibility(View.VISIBLE);
			tv_freight.setText("运费：" + order.getFreight());
		}
		return convertView;
	}
	/**
	 * Lock object used only by refush.
	 */
	private final Object object = new Object();
	/**
	 * Replaces the list reference rather than copying it, then notifyDataSetChanged makes getCount
	 * and getView read the new list.
	 */
	public void refush(List<TableOrder> orders) {
		synchronized(object) {
			this.orders = orders;
			notifyDataSetChanged();
		}
	}

	/**
	 * Shows the renewal dialog with the given title and content; confirming opens VipActivity. The
	 * print path passes a null title.
	 */
	private void notifyRePay(String title, String content) {
		SpreadInfoUtil spreadInfoUtil = new SpreadInfoUtil(mContext, title, content, "支持我们，立即续费");
		spreadInfoUtil.setDialog();
		spreadInfoUtil.setOnClickListener(new SpreadInfoUtil.OnClickListener() {
			@Override
			public void oK() {
				new SpreadInfoUtil(mContext, title, content, "支持我们，立即续费");
				mContext.startActivity(new Intent(mContext, VipActivity.class));
			}

			@Override
			public void calcel() {

			}
		});
	}
	
	/**
	 * Registers the callback run after any status change has been saved; pass null to stop
	 * notifications.
	 */
	public void setOnChangedStateListener(ChangedStateListener stateListener) {
		this.stateListener = stateListener;
	}
	
	public interface ChangedStateListener {
		void onChangedState();
	}
	
}
