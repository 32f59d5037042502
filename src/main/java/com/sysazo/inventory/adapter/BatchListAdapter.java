/*
 * Shows each batch as a list row with prices, stock, cost, an expiry warning, supplier and image,
 * and wires the row's buttons to open other screens or change stock. The constructor reads the
 * device ID and the current user's TableConfig once, falling back to a default config; the config
 * sets the expiry warning window and the device ID goes into IDs of new rows. Clearing stock
 * writes an offsetting batch with negative quantity and zeroes the source batch; restoring
 * soft-deletes that offset and adds its quantity back to the parent. After either change the
 * registered RefreshBatchAdapter is called so the host can reload the list.
 */
package com.sysazo.inventory.adapter;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sysazo.inventory.R;
import com.sysazo.inventory.activity.EditGoodsActivity;
import com.sysazo.inventory.activity.StockActivity;
import com.sysazo.inventory.activity.SupplierDetailActivity;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableConfig;
import com.sysazo.inventory.sqlite.TableSupplier;
import com.sysazo.inventory.util.SPUtils;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.util.ViewHorldUtil;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.xutils.ex.DbException;

public class BatchListAdapter extends BaseAdapter {
	private List<TableBatch> batchs;
	private Context mContext;
	private DecimalFormat df = new DecimalFormat("#.##");
	private ClickItemImageViewListener clickItemImageViewListener;
	private RefreshBatchAdapter refreshBatchAdapter;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Loaded once in the constructor; its validDay sets how many days ahead a batch counts as near
	 * expiry.
	 */
	private TableConfig tableConfig = null;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Device ID from TelephonyManager, or an empty string when none is returned; it is appended to
	 * the onlyId of offsetting batches.
	 */
	private String str_imei;

	public BatchListAdapter(Context context, List<TableBatch> batchs) {
		this.mContext = context;
		this.batchs = batchs;

		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		str_imei = tm.getDeviceId();
		if(TextUtils.isEmpty(str_imei)){
			str_imei = "";
		}
		try {
			// Looks up the config row for the user id stored in shared preferences under "用户id"; a
			// missing row or a database error leaves the default TableConfig created below.
			tableConfig = DbManage.manager.selector(TableConfig.class).where("uid","=",SPUtils.get(mContext,"用户id","")).findFirst();
		} catch (DbException e) {
			e.printStackTrace();
		}
		if(tableConfig == null){
			tableConfig = new TableConfig();
		}
	}

	public void setOnClickItemImageViewListener(ClickItemImageViewListener listener) {
		this.clickItemImageViewListener = listener;
	}

	@Override
	public int getCount() {
		return batchs.size();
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
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.batch_list_item, null);
		}
		TextView tv_batch = (TextView) ViewHorldUtil.get(convertView,
				R.id.tv_batch);
		TextView tv_time = (TextView) ViewHorldUtil.get(convertView,
				R.id.tv_time);
		TextView tv_purchas_price = (TextView) ViewHorldUtil.get(convertView,
				R.id.tv_purchas_price);
		TextView tv_inventory = (TextView) ViewHorldUtil.get(convertView,
				R.id.tv_inventory);
		TextView tv_price = (TextView) ViewHorldUtil.get(convertView,
				R.id.tv_price);
		TextView tv_supplier = (TextView) ViewHorldUtil.get(convertView,
				R.id.tv_supplier);
		TextView iv_edit = (TextView) ViewHorldUtil.get(convertView,
				R.id.iv_edit);
		TextView tv_explain = (TextView) ViewHorldUtil.get(convertView,
				R.id.tv_explain);
		TextView tv_cover = (TextView) ViewHorldUtil.get(convertView,
				R.id.tv_cover);
        final TextView tv_delete = (TextView) ViewHorldUtil.get(convertView,
                R.id.tv_delete);
		ImageView iv_img = (ImageView) ViewHorldUtil.get(convertView,
				R.id.iv_img);
        ImageView iv_dept = (ImageView)ViewHorldUtil.get(convertView,R.id.iv_dept);
        TextView valideView = (TextView)ViewHorldUtil.get(convertView,R.id.valideDate_view);
		TextView tv_cost = (TextView)ViewHorldUtil.get(convertView,R.id.tv_cost);

		// Batch numbers are one-based and zero-padded to two digits: position 0 shows 01, position
		// 8 shows 09, position 9 shows 10.
		if (position < 9) {
			tv_batch.setText("批次:0" + (position + 1));
		} else {
			tv_batch.setText("批次:" + (position + 1));
		}
		
		tv_time.setText(sdf.format(batchs.get(position).getSubmit_date()));
		// The purchase price is shown as its absolute value, while the cost below multiplies stock
		// by the signed price, e.g. stock 4 at 2.5 gives cost 10.
		tv_purchas_price.setText("进价:"
				+ df.format(Math.abs(batchs.get(position).getPurchase_price())));
		tv_inventory.setText("库存量:"
				+ df.format((batchs.get(position).getStock_number())));
		tv_cost.setText("成本:"+df.format(batchs.get(position).getStock_number()*batchs.get(position).getPurchase_price()));
		tv_price.setText("售价:" + df.format(batchs.get(position).getSell_price()));
		
		if(!Util.isEmpty(batchs.get(position).getExplain())){
			tv_explain.setText("产品说明:"+batchs.get(position).getExplain());
			tv_explain.setVisibility(View.VISIBLE);
		}else{
			tv_explain.setVisibility(View.GONE);
		}
		// A batch is flagged when its expiry date is on or before now plus validDay days: with
		// validDay 7, a batch expiring within the next week or already expired shows its date, and
		// a batch without a date never does.
		if(batchs.get(position).getValideDate() != null){
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			cal.add(cal.DAY_OF_MONTH,tableConfig.getValidDay());
			if(batchs.get(position).getValideDate().compareTo(cal.getTime()) <= 0){
				valideView.setText("过期日期："+dateFormat.format(batchs.get(position).getValideDate()));
				valideView.setVisibility(View.VISIBLE);
			}else{
				valideView.setVisibility(View.GONE);
			}
		}else{
			valideView.setVisibility(View.GONE);
		}
		// The debt icon is hidden only when payables is exactly zero.
		if(batchs.get(position).getPayables()==0&&batchs.get(position).getPayables()==0){
            iv_dept.setVisibility(View.GONE);
        }else{
            iv_dept.setVisibility(View.VISIBLE);
        }
		if (batchs.get(position).getImage() != null
				&& !Util.isEmpty(batchs.get(position).getImage())) {
			iv_img.setVisibility(View.VISIBLE);
			if (batchs.get(position).getImage().contains("http://")
					|| batchs.get(position).getImage().contains("https://")) {
				Glide.with(mContext).load(batchs.get(position).getImage())
						.into(iv_img);
			} else {
				File file = new File(batchs.get(position).getImage());
				if (file.exists() && file.isFile()) {
					Glide.with(mContext).load(file).into(iv_img);
				} else {
					iv_img.setVisibility(View.GONE);
				}
			}
		} else {
			iv_img.setVisibility(View.GONE);
		}

		// 查询数据库中的对应供应商信息
		try {
			// The supplier is matched by onlyId equal to the batch's supplier_id, and only the
			// first match is used for the label and for the screens opened below.
			final List<TableSupplier> suppliers = DbManage.manager
					.selector(TableSupplier.class)
					.where("onlyId", "=", batchs.get(position).getSupplier_id()).findAll();
			
			if (suppliers != null && suppliers.size() > 0) {
				// A supplier with an empty name hides the label just as a missing supplier does.
				if(Util.isEmpty(suppliers.get(0).getName())){
					tv_supplier.setText("供应商:无");
					tv_supplier.setVisibility(View.GONE);
				}else{
					tv_supplier.setText("供应商:" + suppliers.get(0).getName());
					tv_supplier.setVisibility(View.VISIBLE);
				}
				tv_supplier.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext , SupplierDetailActivity.class);
						// The supplier record is passed to the detail screen under the key
						// "client".
						intent.putExtra("client", (Serializable) suppliers.get(0));
						mContext.startActivity(intent);
					}
				});
			}else{
				tv_supplier.setText("供应商:无");
				tv_supplier.setVisibility(View.GONE);
			}

			// Opens StockActivity for this batch with isInven set, adding the supplier only when
			// one was found.
			tv_cover.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, StockActivity.class);
					intent.putExtra("batch", (Serializable) batchs.get(position));
					intent.putExtra("isInven", true);
					if(suppliers != null && suppliers.size() > 0){
						intent.putExtra("supplier", (Serializable) suppliers.get(0));
					}
					mContext.startActivity(intent);
				}
			});

			iv_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (clickItemImageViewListener != null) {
						clickItemImageViewListener.clickItem(position,
								batchs.get(position).getImage());
					}
				}
			});

			// Opens EditGoodsActivity in batch mode with the same zero-padded batch number the row
			// label shows.
			iv_edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext,EditGoodsActivity.class);
					intent.putExtra("batch", (Serializable) batchs.get(position));
					intent.putExtra("isBatch", true);
					if (position < 9) {
						intent.putExtra("batch_num", "0" + (position+1));
					}else{
						intent.putExtra("batch_num", ""+(position+1));
					}
					if(suppliers != null && suppliers.size() > 0){
						intent.putExtra("supplier", (Serializable) suppliers.get(0));
					}
					mContext.startActivity(intent);
				}
			});
			
			// The button's label picks the action: "恢复库存" restores stock, and anything else clears
			// it with an offsetting batch. An offsetting batch names its parent in fonlyid.
			String fonlyid = batchs.get(position).getFonlyid();
			// An empty or "0" fonlyid marks an original batch, which gets the clear label; any
			// other value marks an offset, which gets the restore label.
			tv_delete.setText(Util.isEmpty(fonlyid) || "0".equals(fonlyid) ? "清空库存" : "恢复库存");
			tv_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
                        if(tv_delete.getText().toString().equals("恢复库存")){
							// Restore: the parent is the undeleted batch whose onlyId equals this
							// offset's fonlyid, and its first match is updated. The offset is
							// soft-deleted and its negative stock is negated onto the parent, so
							// an offset of -5 adds 5 back.
							List<TableBatch> parentBatches = DbManage.manager.selector(TableBatch.class).where("onlyId","=",batchs.get(position).getFonlyid())
									.and("isDelete","=",0).findAll();
							batchs.get(position).setIsDelete(1);
							batchs.get(position).setIsBackup(0);
							DbManage.manager.saveOrUpdate(batchs.get(position));
							parentBatches.get(0).setStock_number(parentBatches.get(0).getStock_number()+(-batchs.get(position).getStock_number()));
							parentBatches.get(0).setIsBackup(0);
							DbManage.manager.saveOrUpdate(parentBatches.get(0));
                        }else {
							// Clear: the new batch copies the source's fields but holds the
							// negated stock as both purchase and stock number and a negated total,
							// e.g. stock 5 at price 2 gives -5 and -10; it is saved before the
							// source's stock is set to 0.
							TableBatch batch = new TableBatch();
							// The ID joins the second-precision time in milliseconds, a five-digit
							// random number and the device ID.
							batch.setOnlyId(String.valueOf(getCurrentTime().getTime()) + getRandom() + str_imei);
							batch.setFonlyid(batchs.get(position).getOnlyId());
							batch.setGoods_id(batchs.get(position).getGoods_id());
							batch.setSupplier_id(batchs.get(position).getSupplier_id());
							batch.setPurchase_price(batchs.get(position).getPurchase_price());
							batch.setSell_price(batchs.get(position).getSell_price());
							batch.setPurchase_number(-batchs.get(position).getStock_number());
							batch.setStock_number(-batchs.get(position).getStock_number());
							batch.setPurchase_totle_price(-batchs.get(position).getStock_number()*batchs.get(position).getPurchase_price());
							batch.setGoodName(batchs.get(position).getGoodName());
							batch.setExplain(batchs.get(position).getExplain());
							batch.setSubmit_date(getCurrentTime());
							batch.setIsBackup(0);
							batch.setIsDelete(0);
							// The owner comes from the stored user id, defaulting to "100" when
							// none is stored.
							batch.setUid((String) SPUtils.get(mContext, "用户id", "100"));
							batch.setCreate_time(getCurrentTime());
							batch.setModify_time(getCurrentTime());
							batch.setImage(batchs.get(position).getImage());
							batch.setGoodsCode(batchs.get(position).getGoodsCode());
							batch.setGoodsBarcode(batchs.get(position).getGoodsBarcode());
							batch.setGoodsSpeci(batchs.get(position).getGoodsSpeci());
							batch.setOthercost(batchs.get(position).getOthercost());
							batch.setDiscount(batchs.get(position).getDiscount());
							batch.setRealPayMoney(batchs.get(position).getRealPayMoney());
							batch.setPayWay(batchs.get(position).getPayWay());
							batch.setPayables(batchs.get(position).getPayables());
							batch.setPrices1(batchs.get(position).getPrices1());
							batch.setPrices2(batchs.get(position).getPrices2());
							batch.setPrices3(batchs.get(position).getPrices3());
							batch.setDuedate(batchs.get(position).getDuedate());
							batch.setWarehouseID(batchs.get(position).getWarehouseID());

							DbManage.manager.save(batch);

							batchs.get(position).setStock_number(0);
							batchs.get(position).setIsBackup(0);
							DbManage.manager.saveOrUpdate(batchs.get(position));
                        }
						// Runs after either path so the host can reload and show the changed
						// stock.
						if(refreshBatchAdapter != null){
							refreshBatchAdapter.refresh();
						}
					} catch (DbException e) {
					}
				}
			});
		} catch (DbException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * 产生10000～99999的随机数
	 */
	public int getRandom(){
		Random random = new Random();
		// nextDouble lies in [0, 1), so the cast yields 10000 through 99999; for example 0.5 gives
		// 55000.
		return (int)(random.nextDouble() * 90000 + 10000);
	}
	/**
	 * 获取当前时间（精确到秒）
	 */
	public Date getCurrentTime(){
		// Formatting to seconds and parsing back drops the milliseconds, so 12:30:45.678 becomes
		// 12:30:45.000; a parse failure falls back to the exact current time.
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sTime = sdf1.format(new Date());// 格式化为String
		Date sTimeDate = null;
		try {
			sTimeDate = sdf1.parse(sTime);// 将String解析成Date
		} catch (ParseException e) {
			e.printStackTrace();
			sTimeDate = new Date();
		}
		return sTimeDate;
	}

	/**
	 * Receives the row position and raw image path when a row image is tapped, only if a listener
	 * is set.
	 */
	public interface ClickItemImageViewListener {
		public void clickItem(int position, String imagePath);
	}
	
	/**
	 * Called after a clear or restore has been saved.
	 */
	public interface RefreshBatchAdapter{
		public void refresh();
	}

	public void setOnRefreshBatchAdapter(RefreshBatchAdapter batchAdapter) {
		this.refreshBatchAdapter = batchAdapter;
	}
}
