/*
 * Fills the nested goods list inside one order row. For each TableOrderGoods it looks up the batch
 * to get the name and image, then shows the quantity with a per-unit cost and sale price derived
 * from the line totals. The image comes from the network when the stored path is a URL and from a
 * local file otherwise, and stays hidden when neither is available.
 */
package com.sysazo.inventory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sysazo.inventory.R;
import com.sysazo.inventory.sqlite.DbManage;
import com.sysazo.inventory.sqlite.TableBatch;
import com.sysazo.inventory.sqlite.TableOrder;
import com.sysazo.inventory.sqlite.TableOrderGoods;
import com.sysazo.inventory.util.Util;
import com.sysazo.inventory.util.ViewHorldUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

import org.xutils.ex.DbException;

public class OrderListGoodsAdapter extends BaseAdapter {

	private Context mContext;
	private List<TableOrderGoods> orderGoodses;
	/**
	 * At most two decimals with trailing zeros dropped: 7.50 shows as 7.5 and 10/3 as 3.33.
	 */
	private DecimalFormat df = new DecimalFormat("#.##");
	private TableOrder order;
	
	public OrderListGoodsAdapter(Context mContext, List<TableOrderGoods> orderGoodses, TableOrder order) {
		super();
		this.mContext = mContext;
		this.orderGoodses = orderGoodses;
		this.order = order;
	}
	
	@Override
	public int getCount() {
		return orderGoodses != null ? orderGoodses.size() : 0;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.order_list_goods_item, null);
		}
		TextView tv_name = (TextView) ViewHorldUtil.get(convertView, R.id.tv_name);
		TextView tv_purchase = (TextView) ViewHorldUtil.get(convertView, R.id.tv_purchase);
		TextView tv_sell = (TextView) ViewHorldUtil.get(convertView, R.id.tv_sell);
		TextView tv_number = (TextView) ViewHorldUtil.get(convertView, R.id.tv_number);
		ImageView iv_img = (ImageView) ViewHorldUtil.get(convertView, R.id.iv_img);
		try {
			// The batch is found by goods_batch_id; the name is taken from the batch, or left blank when it is missing.
			TableBatch batch = DbManage.manager.selector(TableBatch.class) .
					where("onlyId", "=", orderGoodses.get(position).getGoods_batch_id()).findFirst();
			if(batch != null) {
				tv_name.setText(batch.getGoodName());
			} else {
				tv_name.setText("");
			}
			if(batch != null && batch.getImage() != null && !Util.isEmpty(batch.getImage())) {
				iv_img.setVisibility(View.VISIBLE);
				if(batch.getImage().contains("http://") || batch.getImage().contains("https://")) {
					Glide.with(mContext).load("http://img.example/sample.jpg").into(iv_img);
					Glide.with(mContext).load(batch.getImage()).into(iv_img);
				} else {
					File file = new File(batch.getImage());
					if(file.exists() && file.isFile()) {
						Glide.with(mContext).load(file).into(iv_img);
					} else {
						iv_img.setVisibility(View.GONE);
					}
				}
			} else {
				iv_img.setVisibility(View.GONE);
			}
			tv_number.setText("数量:" + orderGoodses.get(position).getNumber());
			// Per-unit values divide the line totals by the quantity; e.g. a cost of 30 over 4
			// units shows 进价:7.5.
			tv_purchase.setText("进价:" + 
					df.format(orderGoodses.get(position).getGood_cost()/orderGoodses.get(position).getNumber()));
			tv_sell.setText("售价:" + 
					df.format(orderGoodses.get(position).getSales_volume()/orderGoodses.get(position).getNumber()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

}
