/*
 * Lists TableBatch entries as editable rows of purchase price, purchase quantity and selling
 * price. One extra row at the end holds an add button that calls AddGoodsListener.addGoods. Each
 * edit is parsed and written straight back into the TableBatch for that row, which recomputes the
 * purchase total as price times quantity and resets the payment fields and timestamps. Callers
 * read the edited values back through getBatches, and refresh swaps in a new list and redraws.
 */
package com.sysazo.inventory.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.util.ViewHorldUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * @Title: QuickStockAdapter.java
 * @Description: 快速挂单
 */
public class QuickStockAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Held by reference, so edits made in the rows change the caller's TableBatch objects
	 * directly.
	 */
	private ArrayList<TableBatch> batches;

	private AddGoodsListener addGoodsListener;

	/**
	 * Formatting and then reparsing the current time with this pattern drops the milliseconds, so
	 * 12:00:00.750 is stored as 12:00:00.000.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public QuickStockAdapter(Context mContext, ArrayList<TableBatch> batches) {
		this.mContext = mContext;
		this.batches = batches;
	}

	public void setOnAddGoodsListener(AddGoodsListener addGoodsListener) {
		this.addGoodsListener = addGoodsListener;
	}

	@Override
	public int getCount() {
		// One more than the batch count, for the trailing add row; a null list shows nothing at
		// all, not even the add row.
		return batches != null ? batches.size() + 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and every id is 0, so rows are reached only by position.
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
					R.layout.adapter_quick_stock, null);
		}
		final LinearLayout ll_data = ViewHorldUtil.get(convertView,
				R.id.ll_data);
		final ImageView tv_add = ViewHorldUtil.get(convertView, R.id.tv_add);
		// A position equal to the batch count is the add row; the data fields are hidden there.
		if (batches.size() == position) {
			ll_data.setVisibility(View.GONE);
			tv_add.setVisibility(View.VISIBLE);
			tv_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (addGoodsListener != null) {
						addGoodsListener.addGoods();
					}
				}
			});
		} else {
			TextView tv_name = ViewHorldUtil.get(convertView, R.id.tv_name);
			final EditText purchase_price = ViewHorldUtil.get(convertView,
					R.id.purchase_price);
			final EditText purchase_number = ViewHorldUtil.get(convertView,
					R.id.purchase_number);
			final EditText sell_price = ViewHorldUtil.get(convertView,
					R.id.sell_price);
			tv_name.setText(batches.get(position).getGoodName());
			purchase_price.setText(batches.get(position).getPurchase_price()
					+ "");
			purchase_number.setText(batches.get(position).getPurchase_number()
					+ "");
			sell_price.setText(batches.get(position).getSell_price() + "");
			ll_data.setVisibility(View.VISIBLE);
			tv_add.setVisibility(View.GONE);

			// Runs on every keystroke after Util.numberFormat has handled the text; empty text
			// stores 0 as the price.
			purchase_price.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					Util.numberFormat(s, purchase_price);
					if (Util.isEmpty(purchase_price.getText().toString()
							.trim())) {
						batches.get(position).setPurchase_price(0.0f);
					} else {
						batches.get(position)
								.setPurchase_price(
										Float.parseFloat(purchase_price
												.getText().toString().trim()));
					}
					// The total is rebuilt from the stored price and quantity, so price 2.5 with
					// quantity 4 gives 10.0.
					batches.get(position)
							.setPurchase_totle_price(
									batches.get(position)
											.getPurchase_price()
											* batches.get(position)
													.getPurchase_number());
					// Any edit resets real pay, discount and payables to 0 and fonlyid to "0".
					batches.get(position).setRealPayMoney(0.0f);
					batches.get(position).setDiscount(0.0f);
					batches.get(position).setPayables(0.0f);
					batches.get(position).setFonlyid("0");

					// All three timestamps are set to now, at whole-second precision.
					try {
						batches.get(position).setSubmit_date(
								sdf.parse(sdf.format(new Date())));
						batches.get(position).setCreate_time(
								sdf.parse(sdf.format(new Date())));
						batches.get(position).setModify_time(
								sdf.parse(sdf.format(new Date())));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			// The same steps as the price watcher; here the new quantity multiplies the stored
			// price.
			purchase_number.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					Util.numberFormat(s, purchase_number);
					if (Util.isEmpty(purchase_number.getText().toString()
							.trim())) {
						batches.get(position).setPurchase_number(0.0f);
					} else {
						batches.get(position)
								.setPurchase_number(
										Float.parseFloat(purchase_number
												.getText().toString().trim()));
					}
					batches.get(position)
							.setPurchase_totle_price(
									batches.get(position)
											.getPurchase_price()
											* batches.get(position)
													.getPurchase_number());
					batches.get(position).setRealPayMoney(0.0f);
					batches.get(position).setDiscount(0.0f);
					batches.get(position).setPayables(0.0f);
					batches.get(position).setFonlyid("0");

					try {
						batches.get(position).setSubmit_date(
								sdf.parse(sdf.format(new Date())));
						batches.get(position).setCreate_time(
								sdf.parse(sdf.format(new Date())));
						batches.get(position).setModify_time(
								sdf.parse(sdf.format(new Date())));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			// The selling price does not enter the total, but an edit here still recomputes the
			// total and runs the same resets.
			sell_price.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					Util.numberFormat(s, sell_price);
					if (Util.isEmpty(sell_price.getText().toString().trim())) {
						batches.get(position).setSell_price(0.0f);
					} else {
						batches.get(position).setSell_price(
								Float.parseFloat(sell_price.getText()
										.toString().trim()));
					}
					batches.get(position).setPurchase_totle_price(
							batches.get(position).getPurchase_price()
									* batches.get(position)
											.getPurchase_number());
					batches.get(position).setRealPayMoney(0.0f);
					batches.get(position).setDiscount(0.0f);
					batches.get(position).setPayables(0.0f);
					batches.get(position).setFonlyid("0");

					try {
						batches.get(position).setSubmit_date(
								sdf.parse(sdf.format(new Date())));
						batches.get(position).setCreate_time(
								sdf.parse(sdf.format(new Date())));
						batches.get(position).setModify_time(
								sdf.parse(sdf.format(new Date())));
					} catch (ParseException e) {
						e.printStackTrace();
					}

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

		}
		return convertView;
	}

	// 刷新接口
	public void refresh(ArrayList<TableBatch> batches) {
		this.batches = batches;
		notifyDataSetChanged();
	}

	/**
	 * Returns the same list the rows edit, including every change typed so far.
	 */
	public ArrayList<TableBatch> getBatches() {
		return batches;
	}

	public interface AddGoodsListener {
		public void addGoods();
	}

}
