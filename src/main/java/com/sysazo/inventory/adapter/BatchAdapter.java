/*
 * Fills a list row from one of two record lists, chosen by the isBuy flag: purchase batches
 * (TableBatch) or supplier payback records (TablePaybackSupplier). The host sets list and mode in
 * the constructor and can swap both through refresh, which then redraws the list. getView casts
 * each element to the type matching the current mode, so list contents and isBuy must agree. In
 * payback mode each row gets a delete control that notifies a registered DeleteClickListener and
 * then soft-deletes the record in the database.
 */
package com.sysazo.inventory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sysazo.inventory.R;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TablePaybackSupplier;
import com.sysazo.inventory.sqlite.TableReceivableType;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.util.ViewHorldUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import org.xutils.ex.DbException;

public class BatchAdapter extends BaseAdapter{
	private Context mContext;
	private List<?> objects;
	/**
	 * Formats amounts with at most two decimals and no trailing zeros, so 3.0 shows as "3" and
	 * 12.5 as "12.5".
	 */
	private DecimalFormat df = new DecimalFormat("#.##");
	/**
	 * True shows purchase batches and false shows payback records; it decides which type getView
	 * casts each element to.
	 */
	private boolean isBuy = true;
	private DeleteClickListener deleteClickListener;
	public BatchAdapter(Context context, List<?> objects , boolean isBuy){
		this.mContext = context;
		this.objects = objects;
		this.isBuy = isBuy;
	}
	@Override
	public int getCount() {
		if(objects != null){
			return objects.size();
		}
		return 0;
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
		// Rows are recycled, so each branch below sets visibility, text and colour for the views
		// it uses; otherwise a row reused from the other mode would keep stale fields.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.supplier_batch_item, null);
		}
		TextView tv_time = (TextView) ViewHorldUtil.get(convertView, R.id.tv_time);
		TextView tv_name = (TextView) ViewHorldUtil.get(convertView, R.id.tv_name);
		TextView tv_price = (TextView) ViewHorldUtil.get(convertView, R.id.tv_price);
		TextView tv_real_total = (TextView) ViewHorldUtil.get(convertView, R.id.tv_real_total);
		TextView tv_stock = (TextView) ViewHorldUtil.get(convertView, R.id.tv_stock);
		TextView tv_price_total = (TextView) ViewHorldUtil.get(convertView, R.id.tv_price_total);
		TextView tv_pay = (TextView) ViewHorldUtil.get(convertView, R.id.tv_pay);
		TextView tv_no_pay = (TextView) ViewHorldUtil.get(convertView, R.id.tv_no_pay);
		TextView tv_discount = (TextView) ViewHorldUtil.get(convertView, R.id.tv_discount);
		ImageView iv_img = (ImageView) ViewHorldUtil.get(convertView, R.id.iv_img);
		LinearLayout ll_price2 = (LinearLayout) ViewHorldUtil.get(convertView, R.id.ll_price2);
		LinearLayout ll_price1 = (LinearLayout) ViewHorldUtil.get(convertView, R.id.ll_price1);
		LinearLayout ll_price = (LinearLayout) ViewHorldUtil.get(convertView, R.id.ll_price);
		LinearLayout ll_num = (LinearLayout) ViewHorldUtil.get(convertView, R.id.ll_num);
		LinearLayout ll_name = (LinearLayout) ViewHorldUtil.get(convertView, R.id.ll_name);
		FrameLayout fl_delete = (FrameLayout) ViewHorldUtil.get(convertView, R.id.fl_delete);
		TextView deleteView = (TextView) ViewHorldUtil.get(convertView, R.id.deleteView);
		TextView tv_residue_stock = (TextView) ViewHorldUtil.get(convertView, R.id.tv_residue_stock);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		//进货流水
		if(isBuy){
			// Purchase mode: the element must be a TableBatch, and the name, quantity and price
			// sections are shown while the delete control is hidden.
			TableBatch batch = (TableBatch) objects.get(position);
			ll_name.setVisibility(View.VISIBLE);
			ll_num.setVisibility(View.VISIBLE);
			ll_price.setVisibility(View.VISIBLE);
			ll_price1.setVisibility(View.VISIBLE);
			ll_price2.setVisibility(View.VISIBLE);
			fl_delete.setVisibility(View.GONE);
			// A missing date clears the field so a recycled row does not keep an older time.
			if(batch.getSubmit_date() != null){
				tv_time.setText(format.format(batch.getSubmit_date()));
			}else{
				tv_time.setText("");
			}
			tv_name.setText("" + batch.getGoodName());
			tv_price.setText("进货价:" + df.format(batch.getPurchase_price()));
			tv_stock.setText("数量:" + batch.getPurchase_number());
			// Negative quantities are drawn in red (ARGB 0xFFFF0000) and others in black; the
			// purchase total below uses the same quantity test for its colour.
			if( batch.getPurchase_number() < 0){
				tv_stock.setTextColor(0xFFFF0000);
			}else{
				tv_stock.setTextColor(0xFF000000);
			}
			tv_price_total.setText("进货金额:" + df.format(batch.getPurchase_totle_price()));
			tv_residue_stock.setText("剩余库存:" + df.format(batch.getStock_number()));
			if(batch.getPurchase_number() < 0){
				tv_price_total.setTextColor(0xFFFF0000);
			}else{
				tv_price_total.setTextColor(0xFF000000);
			}
			tv_pay.setText("已付款:" + df.format(batch.getRealPayMoney()));
			tv_no_pay.setText("欠款:" + df.format(batch.getPayables()));
			// The actual amount is the purchase total minus the supplier discount, e.g. 100 - 15
			// gives 85.
			tv_real_total.setText("实际进货金额:" + df.format(batch.getPurchase_totle_price() - batch.getDiscount()));
			tv_discount.setText("商家优惠:" + df.format(batch.getDiscount()));
			// Paths containing an http or https scheme load as URLs; anything else is treated as a
			// local file, and the image is hidden if that file is missing or not a regular file.
			if(batch.getImage() != null && !Util.isEmpty(batch.getImage())){
				iv_img.setVisibility(View.VISIBLE);
				if(batch.getImage().contains("http://") || batch.getImage().contains("https://")){
					Glide.with(mContext).load(batch.getImage()).into(iv_img);
				}else{
					File file = new File(batch.getImage());
					if(file.exists() && file.isFile()){
						Glide.with(mContext).load(file).into(iv_img);
					}else{
						iv_img.setVisibility(View.GONE);
					}
				}
			}else{
				iv_img.setVisibility(View.GONE);
			}
			
		}else{
			// Payback mode: only time, quantity section and delete control stay visible, and the
			// stock colour is reset because purchase mode may have turned it red.
			ll_name.setVisibility(View.GONE);
			ll_num.setVisibility(View.VISIBLE);
			ll_price.setVisibility(View.GONE);
			ll_price1.setVisibility(View.GONE);
			ll_price2.setVisibility(View.GONE);
			fl_delete.setVisibility(View.VISIBLE);
			iv_img.setVisibility(View.GONE);
			tv_stock.setTextColor(0xFF000000);
			final TablePaybackSupplier paybackSupplier = (TablePaybackSupplier) objects.get(position);
			if(paybackSupplier.getCreate_time() != null){
				tv_time.setText(format.format(paybackSupplier.getCreate_time()));
			}else{
				tv_time.setText("");
			}
			tv_real_total.setText("付款金额:" + df.format(paybackSupplier.getPayAmount()));
			try {
				// The payment method name comes from the TableReceivableType row whose onlyId
				// equals the record's payWay; with no match the row shows no method.
				TableReceivableType receivableType = DbManage.manager.selector(TableReceivableType.class).where("onlyId", "=", paybackSupplier.getPayWay()).findFirst();
				if(receivableType != null){
					tv_stock.setText("付款方式:" + receivableType.getReceivableName());
				}else{
					tv_stock.setText("付款方式:无");
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
			deleteView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Without a registered listener the click does nothing; with one, the host is
					// told first, then the record is flagged isDelete 1 and isBackup 0 and saved,
					// so it stays in the table as a soft delete.
					if(deleteClickListener != null){
						deleteClickListener.onDelete(position);
						try {
							paybackSupplier.setIsDelete(1);
							paybackSupplier.setIsBackup(0);
							DbManage.manager.saveOrUpdate(paybackSupplier);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Replaces mode and data together so getView never casts with the wrong mode, then asks the
	 * list to redraw.
	 */
	public void refresh(boolean isBuy , List<?> objects){
		this.isBuy = isBuy;
		this.objects = objects;
		notifyDataSetChanged();
	}

	public interface DeleteClickListener{
		public void onDelete(int position);
	}
	
	public void setOnDeleteClickListener(DeleteClickListener deleteClickListener){
		this.deleteClickListener = deleteClickListener;
	}
}
