/*
 * Binds each goods row of a selection list to that goods' stock batches, read from the local
 * database, so the user can pick batches into the caller's temp_batchs list. On every bind,
 * getView queries the goods' undeleted batches, narrowed by conditionType, and picks one of three
 * layouts. With one batch, the row shows that batch's details and a tap toggles its pick. With
 * several, the row shows totals and an expandable nested list; with none, it shows almost nothing.
 * The per-user TableConfig loaded in the constructor supplies the expiry window and decides which
 * fields are visible. Picking lowers the batch's in-memory stock by one and unpicking returns it
 * through giveBack, except in isQuiteStock mode.
 */
package com.sysazo.inventory.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sysazo.inventory.R;
import com.sysazo.inventory.activity.ChooseGoodsActivity;
import com.sysazo.inventory.activity.EditGoodsActivity;
import com.sysazo.inventory.activity.StockActivity;
import com.sysazo.inventory.model.SystemSetModel;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableConfig;
import com.sysazo.inventory.sqlite.TableGoods;
import com.sysazo.inventory.sqlite.TableSupplier;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.util.ViewHorldUtil;
import com.sysazo.inventory.view.AlertDialog;
import com.sysazo.inventory.view.NoScrollListview;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xutils.db.Selector;
import org.xutils.ex.DbException;

public class ChooseGoodsAdapter extends BaseAdapter {

	/**
	 * The hosting activity, used as Context and as the source of the launch extras read in the
	 * constructor.
	 */
	private ChooseGoodsActivity mContext;
	private List<TableGoods> goods;
	/**
	 * Batches currently picked. The list belongs to the caller, and this adapter adds to and
	 * removes from it directly, so the caller sees picks without any callback.
	 */
	private ArrayList<TableBatch>  temp_batchs;
	/**
	 * Formats numbers with at most two decimals and no trailing zeros, e.g. 3.456 prints as "3.46"
	 * and 5.0 as "5".
	 */
	private DecimalFormat df=new DecimalFormat("#.##");
	private ArrayList<TableBatch>  addBatchs;
	/**
	 * Per-user display settings and expiry window; never null after the constructor, which falls
	 * back to a default object.
	 */
	private TableConfig tableConfig=null;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Batch filter used in getView: 1 and 3 keep stock above zero, 2 keeps stock at or below zero,
	 * 4 keeps stocked batches expiring within the window, and any other value keeps all.
	 */
	private int conditionType=0;
	private SystemSetModel setModel = new SystemSetModel();
	/**
	 * Set to true whenever a batch with no stock is picked or the no-stock dialog opens. Nothing
	 * in this class sets it back to false, so it stays true for the adapter's life.
	 */
	private boolean isHaveStockNotEnough = false;
	/**
	 * True when either launch extra is set. In that mode picks skip the stock check and leave
	 * stock counts untouched.
	 */
	private boolean isQuiteStock = false;
	public boolean IsHaveStockNotEnough()
	{
		return this.isHaveStockNotEnough;
	}

	/**
	 * The goods list and temp_batchs are stored as given, not copied, so the caller's later
	 * changes show on the next redraw.
	 */
	public ChooseGoodsAdapter(ChooseGoodsActivity mContext, List<TableGoods> goods, ArrayList<TableBatch> temp_batchs) {
		super();
		this.mContext = mContext;
		this.goods = goods;
		this.temp_batchs = temp_batchs;
		isQuiteStock = mContext.getIntent().getBooleanExtra("isQuiteStock", false) || mContext.getIntent().getBooleanExtra("isQuiteStockActivity", false);
		try {
			// Reads the config row for the user id kept in preferences. A DbException is only
			// logged and leaves tableConfig null for the fallback below.
			tableConfig=DbManage.manager.selector(TableConfig.class).where("uid","=",SPUtils.get(mContext, "用户id", "")).findFirst();
		} catch (DbException e) {
			e.printStackTrace();
		}
		// A new default TableConfig is used when no row exists or the read failed, so getView can
		// call its getters without null checks.
		if(tableConfig==null){
			tableConfig=new TableConfig();
		}
	}

	/**
	 * Swaps in a new goods list and filter together and redraws, so each visible row re-queries
	 * its batches with the new filter.
	 */
	public void setConditionType(List<TableGoods> goods, int conditionType) {
		this.goods = goods;
		this.conditionType = conditionType;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return goods == null ? 0 : goods.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.choose_goods_item, null);
		}
		final TextView tv_name = ViewHorldUtil.get(convertView, R.id.tv_name);
		final TextView tv_purchas_price = ViewHorldUtil.get(convertView, R.id.tv_purchas_price);
		final TextView tv_inventory = ViewHorldUtil.get(convertView, R.id.tv_inventory);
		final TextView tv_price = ViewHorldUtil.get(convertView, R.id.tv_price);
		final TextView tv_supplier = ViewHorldUtil.get(convertView, R.id.tv_supplier);
		final TextView goodsbarcodeView = ViewHorldUtil.get(convertView, R.id.goodsbarcodeView);
		final TextView goodscodeView = ViewHorldUtil.get(convertView, R.id.goodscodeView);
		final TextView produceDate_view = ViewHorldUtil.get(convertView, R.id.produceDate_view);
		final TextView tv_capital = ViewHorldUtil.get(convertView, R.id.tv_capital);
		final NoScrollListview lv_batch = ViewHorldUtil.get(convertView, R.id.lv_batch);
		final LinearLayout ll_batch = ViewHorldUtil.get(convertView, R.id.ll_batch);
		final ImageView iv_down = ViewHorldUtil.get(convertView, R.id.iv_down);
		final LinearLayout ll_main = ViewHorldUtil.get(convertView, R.id.ll_main);
		final ImageView iv_edit = ViewHorldUtil.get(convertView, R.id.iv_edit);
		final TextView tv_explain = ViewHorldUtil.get(convertView, R.id.tv_explain);
		final ImageView iv_img = ViewHorldUtil.get(convertView, R.id.iv_img);
		final ImageView iv_dept = ViewHorldUtil.get(convertView, R.id.iv_dept);
		final TextView valideView = ViewHorldUtil.get(convertView, R.id.valideDate_view);

		// iv_down's tag holds the expansion state, with true meaning collapsed. Resetting it here
		// stops a recycled view from carrying over another row's expansion.
		iv_down.setTag(true);

		tv_name.setText(goods.get(position).getName());
		try {
			// Starts from the goods' batches not flagged as deleted; the switch below narrows them
			// further.
			Selector selector = DbManage.manager.selector(TableBatch.class).where("goods_id", "=", goods.get(position).getOnlyId()).and("isDelete", "=", 0);
			switch (conditionType) {
			case 1:
				selector.and("stock_number", ">", "0");
				break;
			case 2:
				selector.and("stock_number", "<=", "0");
				break;
			case 3:
				selector.and("stock_number", ">", "0");
				break;
			case 4:
				// Case 4 cutoff is the start of the day that lies validDay days ahead, e.g.
				// validDay 7 keeps stocked batches expiring on or before the start of the seventh
				// day from today.
				java.util.Calendar calendar = java.util.Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				calendar.add(java.util.Calendar.DAY_OF_MONTH, tableConfig.getValidDay());
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				selector.and("valideDate", "<=", calendar.getTime());
				selector.and("stock_number", ">", "0");
				break;
			default:
				break;
			}
			// Newest submit_date comes first, so the nested list leads with the latest batch.
			final List<TableBatch> batchs = selector.orderBy("submit_date", true).findAll();

			// Exactly one batch: the row shows that batch's own details and acts as its pick
			// control.
			if (batchs.size() == 1) {
				iv_dept.setVisibility(View.VISIBLE);
				iv_edit.setVisibility(View.VISIBLE);
				iv_down.setVisibility(View.GONE);
				
				tv_supplier.setVisibility(View.VISIBLE);
				tv_explain.setVisibility(View.VISIBLE);
				iv_img.setVisibility(View.VISIBLE);
				ll_batch.setVisibility(View.GONE);
				goodsbarcodeView.setVisibility(View.VISIBLE);
				goodscodeView.setVisibility(View.VISIBLE);
				produceDate_view.setVisibility(View.VISIBLE);
				tv_capital.setVisibility(View.VISIBLE);
				
				tv_purchas_price.setText("进价:" + df.format(batchs.get(0).getPurchase_price()));
				tv_inventory.setText("库存量:" + df.format(batchs.get(0).getStock_number()));
				tv_price.setText("售价:" + df.format(batchs.get(0).getSell_price()));
				// Capital tied up is stock times purchase price, e.g. 4 units at 2.5 print as
				// "10".
				tv_capital.setText("占用资金:"+df.format(batchs.get(0).getStock_number()*batchs.get(0).getPurchase_price()));
				
				// Barcode and item code fall back to a "none" label when empty.
				if (Util.isEmpty(batchs.get(0).getGoodsBarcode())) {
					goodsbarcodeView.setText("商品条码:无");
				} else {
					goodsbarcodeView.setText("商品条码:" + batchs.get(0).getGoodsBarcode());
				}
				if (Util.isEmpty(batchs.get(0).getGoodsCode())) {
					goodscodeView.setText("商品货号:无");
				} else {
					goodscodeView.setText("商品货号:" + batchs.get(0).getGoodsCode());
				}
				// Production date prints as yyyy-MM-dd, or as a "none" label when absent.
				if(batchs.get(0).getProduceDate()!=null){
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(System.currentTimeMillis());
					calendar.add(Calendar.DAY_OF_MONTH, tableConfig.getValidDay());
					produceDate_view.setText("生产日期:"+dateFormat.format(batchs.get(0).getProduceDate()));
				}else{
					produceDate_view.setText("生产日期:无");
				}
			
				// Looks up the supplier by the batch's supplier_id and shows only the first match.
				// The list is also kept for the edit action in the no-stock dialog.
				final List<TableSupplier> suppliers = DbManage.manager.selector(TableSupplier.class).where("onlyId", "=", batchs.get(0).getSupplier_id()).findAll();
				if(suppliers!=null  && suppliers.size()>0){
					if(suppliers.get(0).getName()!=null){
						tv_supplier.setText("供应商:"+suppliers.get(0).getName());
					}else{
						tv_supplier.setText("供应商:无");
					}
				}else{
					tv_supplier.setText("供应商:无");
				}
				if (batchs.get(0).getImage() != null && !Util.isEmpty(batchs.get(0).getImage())) {
					iv_img.setVisibility(View.VISIBLE);
					if(batchs.get(0).getImage().contains("http://") || batchs.get(0).getImage().contains("https://")){
						Glide.with(mContext).load(batchs.get(0).getImage()).into(iv_img);
					}else{
						File file = new File(batchs.get(0).getImage());
						if(file.exists() && file.isFile()){
							Glide.with(mContext).load(file).into(iv_img);
						}else{
							iv_img.setVisibility(View.GONE);
						}
					}
				}else{
					iv_img.setVisibility(View.GONE);
				}
				// Visibility set here for the explanation and the expiry date is provisional. The
				// TableConfig checks further down run later and set the final visibility of these
				// views.
				if(!Util.isEmpty(batchs.get(0).getExplain())){
					tv_explain.setText("产品说明:"+batchs.get(0).getExplain());
					tv_explain.setVisibility(View.VISIBLE);
				}else{
					tv_explain.setText("产品说明:无");
					tv_explain.setVisibility(View.GONE);
				}
				// Expiry is flagged when it falls at or before now plus validDay days; unlike case
				// 4, this cutoff is not rounded to midnight.
				if(batchs.get(0).getValideDate()!=null){
					Calendar calendar = Calendar.getInstance();
					calendar.setTimeInMillis(System.currentTimeMillis());
					calendar.add(Calendar.DAY_OF_MONTH, tableConfig.getValidDay());
					valideView.setText("过期日期:"+dateFormat.format(batchs.get(0).getValideDate()));
					if(batchs.get(0).getValideDate().compareTo(calendar.getTime()) <= 0){
						valideView.setVisibility(View.VISIBLE);
					}else{
						valideView.setVisibility(View.GONE);
					}
				}else{
					valideView.setText("过期日期:无");
					valideView.setVisibility(View.GONE);
				}
				// iv_dept shows only when the batch has nonzero payables.
				if(batchs.get(0).getPayables() == 0 && batchs.get(0).getPayables() == 0){
					iv_dept.setVisibility(View.GONE);
				}else{
					iv_dept.setVisibility(View.VISIBLE);
				}
				// Pick state is restored from temp_batchs because views are recycled. A batch
				// counts as picked when some picked batch's onlyId contains this one's onlyId.
				iv_edit.setTag(false);
				iv_edit.setImageResource(R.drawable.uncheck);
				for (TableBatch batch : temp_batchs) {
					if (batch.getOnlyId().contains(batchs.get(0).getOnlyId())) {
						iv_edit.setTag(true);
						iv_edit.setImageResource(R.drawable.check);
					}
				}
				
				// Tapping the checkbox toggles the pick; ll_main below repeats the same logic, so
				// a tap anywhere on the row does the same thing.
				iv_edit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The no-stock dialog is skipped when the "negativeStock" preference
						// (default true) or isQuiteStock (either extra) is set.
						if((boolean)SPUtils.get(mContext, "negativeStock", true) || isQuiteStock){
							// In this mode a zero-stock pick is allowed but still flagged.
							if(batchs.get(0).getStock_number() <= 0){
								isHaveStockNotEnough = true;
							}
							// Tag true means the batch is already picked, so this tap unpicks it.
							if ((boolean) iv_edit.getTag()) {
								iv_edit.setTag(false);
								// Removes the first picked entry with the same id. The break right
								// after the remove keeps the for-each loop from throwing
								// ConcurrentModificationException on its next step.
								for (TableBatch batch : temp_batchs) {
									if (batch.getId() == batchs.get(0).getId()) {
										temp_batchs.remove(batch);
										if(!isQuiteStock){
											giveBack(batchs.get(0));
										}
										break;
									}
								}
								iv_edit.setImageResource(R.drawable.uncheck);
							} else {
								iv_edit.setTag(true);
								temp_batchs.add(batchs.get(0));
								iv_edit.setImageResource(R.drawable.check);
								if(!isQuiteStock){
									// Picking lowers only the count on this in-memory object, e.g.
									// stock 3 becomes 2; nothing is written to the database here.
									batchs.get(0).setStock_number(batchs.get(0).getStock_number()-1);
								}
							}
							return;
						}
						
						// Outside that mode a zero-stock batch cannot be picked. One that is
						// already picked still reaches the toggle below and can be unpicked.
						if(batchs.get(0).getStock_number() <= 0 && !(boolean) iv_edit.getTag()){
							isHaveStockNotEnough = true;
							// The dialog offers restocking in StockActivity by goods name, a
							// cancel that does nothing, or editing this batch in
							// EditGoodsActivity.
							new AlertDialog(mContext).builder().setMsg("对不起，该商品已没有库存！").setPositiveButton("新进", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext, StockActivity.class);
									intent.putExtra("goodName", goods.get(position).getName());
									intent.putExtra("isInven", true);
									mContext.startActivity(intent);
								}

							}).setNegativeButton("取消", new View.OnClickListener() {
								@Override
								public void onClick(View v) {

								}
							}).setNeutralButton("编辑", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext, EditGoodsActivity.class);
									intent.putExtra("batch", (Serializable)batchs.get(0));
									intent.putExtra("batch_num", "01");
									intent.putExtra("good", (Serializable)goods.get(position));
									// The supplier is attached only when the lookup found one.
									if(suppliers!=null  && suppliers.size()>0){
										intent.putExtra("supplier", (Serializable)suppliers.get(0));
									}
									mContext.startActivity(intent);
								}
							}).show();
						}else{
							// Same toggle as the preference branch: unpicking gives a unit back
							// unless isQuiteStock, and picking reserves one.
							if ((boolean) iv_edit.getTag()) {
								iv_edit.setTag(false);
								for (TableBatch batch : temp_batchs) {
									if (batch.getId() == batchs.get(0).getId()) {
										temp_batchs.remove(batch);
										if(!isQuiteStock){
											giveBack(batchs.get(0));
										}
										break;
									}
								}
								iv_edit.setImageResource(R.drawable.uncheck);
							} else {
								iv_edit.setTag(true);
								temp_batchs.add(batchs.get(0));
								iv_edit.setImageResource(R.drawable.check);
								if(!isQuiteStock){
									batchs.get(0).setStock_number(batchs.get(0).getStock_number()-1);
								}
							}
						}
					}
				});
				// Same pick handling as the checkbox, attached to the whole row in the
				// single-batch layout.
				ll_main.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if((boolean)SPUtils.get(mContext, "negativeStock", true) || isQuiteStock){
							if(batchs.get(0).getStock_number() <= 0){
								isHaveStockNotEnough = true;
							}
							if ((boolean) iv_edit.getTag()) {
								iv_edit.setTag(false);
								for (TableBatch batch : temp_batchs) {
									if (batch.getId() == batchs.get(0).getId()) {
										temp_batchs.remove(batch);
										if(!isQuiteStock){
											giveBack(batchs.get(0));
										}
										break;
									}
								}
								iv_edit.setImageResource(R.drawable.uncheck);
							} else {
								iv_edit.setTag(true);
								temp_batchs.add(batchs.get(0));
								iv_edit.setImageResource(R.drawable.check);
								if(!isQuiteStock){
									batchs.get(0).setStock_number(batchs.get(0).getStock_number()-1);
								}
							}
							return;
						}
						
						if(batchs.get(0).getStock_number() <= 0 && !(boolean) iv_edit.getTag()){
							isHaveStockNotEnough = true;
							new AlertDialog(mContext).builder().setMsg("对不起，该商品已没有库存！").setPositiveButton("新进", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext, StockActivity.class);
									intent.putExtra("goodName", goods.get(position).getName());
									intent.putExtra("isInven", true);
									mContext.startActivity(intent);
								}

							}).setNegativeButton("取消", new View.OnClickListener() {
								@Override
								public void onClick(View v) {

								}
							}).setNeutralButton("编辑", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext, EditGoodsActivity.class);
									intent.putExtra("batch", (Serializable)batchs.get(0));
									intent.putExtra("batch_num", "01");
									intent.putExtra("good", (Serializable)goods.get(position));
									if(suppliers!=null  && suppliers.size()>0){
										intent.putExtra("supplier", (Serializable)suppliers.get(0));
									}
									mContext.startActivity(intent);
								}
							}).show();
						}else{
							if ((boolean) iv_edit.getTag()) {
								iv_edit.setTag(false);
								for (TableBatch batch : temp_batchs) {
									if (batch.getId() == batchs.get(0).getId()) {
										temp_batchs.remove(batch);
										if(!isQuiteStock){
											giveBack(batchs.get(0));
										}
										break;
									}
								}
								iv_edit.setImageResource(R.drawable.uncheck);
							} else {
								iv_edit.setTag(true);
								temp_batchs.add(batchs.get(0));
								iv_edit.setImageResource(R.drawable.check);
								if(!isQuiteStock){
									batchs.get(0).setStock_number(batchs.get(0).getStock_number()-1);
								}
							}
						}
					}
				});
				
				//进价是否可见
				SystemSetModel.FieldState purchase_pricestate1=setModel.new FieldState(tableConfig.getPurchase_price());
				// Each TableConfig field is wrapped in a FieldState. isOpen 0 hides the matching
				// view and any other value shows it, overriding the visibility chosen above.
				if(purchase_pricestate1.isOpen==0){
					tv_purchas_price.setVisibility(View.GONE);
				}else{
					tv_purchas_price.setVisibility(View.VISIBLE);
				}
				//售价是否可见
				SystemSetModel.FieldState sell_pricestate1=setModel.new FieldState(tableConfig.getSell_price());
				if(sell_pricestate1.isOpen==0){
					tv_price.setVisibility(View.GONE);
				}else{
					tv_price.setVisibility(View.VISIBLE);
				}
				//供应商是否可见
				SystemSetModel.FieldState supplystate=setModel.new FieldState(tableConfig.getSupply());
				if(supplystate.isOpen==0){
					tv_supplier.setVisibility(View.GONE);
				}else{
					tv_supplier.setVisibility(View.VISIBLE);
				}
				//产品说明是否可见
				SystemSetModel.FieldState explainstate=setModel.new FieldState(tableConfig.getExplain());
				if(explainstate.isOpen==0){
					tv_explain.setVisibility(View.GONE);
				}else{
					tv_explain.setVisibility(View.VISIBLE);
				}
				//过期日期是否可见
				SystemSetModel.FieldState validestate=setModel.new FieldState(tableConfig.getValidDate());
				if(validestate.isOpen==0){
					valideView.setVisibility(View.GONE);
				}else{
					valideView.setVisibility(View.VISIBLE);
				}
				//商品条码是否可见
				SystemSetModel.FieldState barcodestate=setModel.new FieldState(tableConfig.getGoodsbarcode());
				if(barcodestate.isOpen==0){
					goodsbarcodeView.setVisibility(View.GONE);
				}else{
					goodsbarcodeView.setVisibility(View.VISIBLE);
				}
				//商品货号是否可见
				SystemSetModel.FieldState goodscodestate=setModel.new FieldState(tableConfig.getGoodscode());
				if(goodscodestate.isOpen==0){
					goodscodeView.setVisibility(View.GONE);
				}else{
					goodscodeView.setVisibility(View.VISIBLE);
				}
				//生产日期是否可见
				SystemSetModel.FieldState produceDatestate=setModel.new FieldState(tableConfig.getProduceDate());
				if(produceDatestate.isOpen==0){
					produceDate_view.setVisibility(View.GONE);
				}else{
					produceDate_view.setVisibility(View.VISIBLE);
				}
				
			} else if (batchs.size() == 0) {
				iv_down.setVisibility(View.GONE);
			} else {
				// Several batches: per-batch details and the pick checkbox are hidden. The row
				// shows totals and a collapsed nested list of the batches.
				iv_dept.setVisibility(View.GONE);
				iv_edit.setVisibility(View.GONE);
				iv_down.setVisibility(View.VISIBLE);
				
				tv_supplier.setVisibility(View.GONE);
				tv_explain.setVisibility(View.GONE);
				iv_img.setVisibility(View.GONE);
				goodsbarcodeView.setVisibility(View.GONE);
				goodscodeView.setVisibility(View.GONE);
				produceDate_view.setVisibility(View.GONE);
				tv_capital.setVisibility(View.GONE);
				
				iv_down.setTag(true);
				iv_down.setImageResource(R.drawable.down);
				ll_batch.setVisibility(View.GONE);
				valideView.setVisibility(View.GONE);
				// Averages are weighted by purchased quantity, not current stock, e.g. batches of
				// 10 units costing 50 in total and 5 units costing 40 give an average purchase
				// price of 90 / 15 = 6.
				float totle_number = 0;
				float totle_stock = 0;
				float totle_purchas_price = 0;
				float totle_sell_price = 0;
				for (TableBatch b : batchs) {
					totle_number += b.getPurchase_number();
					totle_stock += b.getStock_number();
					totle_purchas_price += b.getPurchase_totle_price();
					totle_sell_price += b.getSell_price() * b.getPurchase_number();
				}
				tv_inventory.setText("库存量:" + df.format(totle_stock));

				// If either sum is zero, 0 is printed instead of dividing, which also covers
				// batches recording no purchased quantity.
				if ((totle_purchas_price != 0) && (totle_number != 0)) {
					tv_purchas_price.setText("进价均价:" + df.format(totle_purchas_price / totle_number));
				} else {
					tv_purchas_price.setText("进价均价:0");
				}

				// The sell price average uses the same weights, e.g. sell prices 8 and 10 on those
				// 10 and 5 units give 130 / 15, printed as "8.67".
				if ((totle_sell_price != 0) && (totle_number != 0)) {
					tv_price.setText("售价均价:" + df.format(totle_sell_price / totle_number));
				} else {
					tv_price.setText("售价均价:0");
				}
				//售价是否可见
				SystemSetModel.FieldState s_state = setModel.new FieldState(tableConfig.getSell_price());
				// Only sell and purchase prices follow TableConfig in this layout; the other
				// detail views stay hidden.
				if(s_state.isOpen==0){
					tv_price.setVisibility(View.GONE);
				}else{
					tv_price.setVisibility(View.VISIBLE);
				}
				//进价是否可见
				SystemSetModel.FieldState p_state = setModel.new FieldState(tableConfig.getPurchase_price());
				if(p_state.isOpen==0){
					tv_purchas_price.setVisibility(View.GONE);
				}else{
					tv_purchas_price.setVisibility(View.VISIBLE);
				}
				// The nested adapter gets the same temp_batchs list, so picks made in the expanded
				// list land in the same list as single-batch picks.
				lv_batch.setAdapter(new ChooseGoodsBatchAdapter(mContext, batchs, goods.get(position).getName(),
						temp_batchs, goods.get(position)));
				// Here a row tap expands or collapses the batch list instead of picking, replacing
				// any pick listener left on the recycled view.
				ll_main.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if ((boolean) iv_down.getTag()) {
							iv_down.setTag(false);
							iv_down.setImageResource(R.drawable.top);
							ll_batch.setVisibility(View.VISIBLE);
						} else {
							iv_down.setTag(true);
							iv_down.setImageResource(R.drawable.down);
							ll_batch.setVisibility(View.GONE);
						}
					}
				});
			}
		} catch (DbException e) {
			// A failed query is only logged, and the row keeps whatever was bound before the
			// failure.
			e.printStackTrace();
		}
		
		// The arrow toggle is attached after the try block, so it is set even when the query
		// failed. In layouts where the arrow is GONE, it receives no clicks.
		iv_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((boolean) iv_down.getTag()) {
					iv_down.setTag(false);
					iv_down.setImageResource(R.drawable.top);
					ll_batch.setVisibility(View.VISIBLE);
				} else {
					iv_down.setTag(true);
					iv_down.setImageResource(R.drawable.down);
					ll_batch.setVisibility(View.GONE);
				}
			}
		});

		return convertView;
	}

	/**
	 * Replaces the goods list but keeps the current conditionType, unlike setConditionType.
	 */
	public void refush(List<TableGoods> goods) {
		this.goods = goods;
		notifyDataSetChanged();
	}

	/**
	 * Gives an unpicked batch back the unit its pick took and writes the count to the database, so
	 * a unit reserved in an earlier round comes back whichever control unpicks it.
	 */
	static void giveBack(TableBatch batch) {
		batch.setStock_number(batch.getStock_number() + 1);
		try {
			// saveOrUpdate writes the whole batch object, so any other in-memory changes on it are
			// saved too. A DbException is only logged and leaves the in-memory count raised.
			DbManage.manager.saveOrUpdate(batch);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
