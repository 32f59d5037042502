/*
 * Shows each OrderPrintBean.OrderInfo as a print_item row with goods name, price, quantity and
 * total text. Rows are recycled through an ItemHolder stored in the row tag, and refush swaps in a
 * new list and redraws.
 */
package com.sysazo.inventory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.bean.OrderPrintBean;

import java.util.List;

public class PrintOrderAdapter extends BaseAdapter {

	private Context context;
	private List<OrderPrintBean.OrderInfo> orderInfoList;
	
	public PrintOrderAdapter(Context context, List<OrderPrintBean.OrderInfo> orderInfoList) {
		this.context = context;
		this.orderInfoList = orderInfoList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows until refush supplies data.
		return orderInfoList == null ? 0 : orderInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderInfoList == null ? null : orderInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when refush replaces the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder itemHolder;
		if(convertView == null){
			// Inflates only when no recycled row is offered; otherwise the holder saved in the tag
			// is reused, so child views are looked up only once per inflated row.
			convertView = LayoutInflater.from(context).inflate(R.layout.print_item, null);
			itemHolder = new ItemHolder(convertView);
			convertView.setTag(itemHolder);
		}else {
			itemHolder = (ItemHolder) convertView.getTag();
		}
		OrderPrintBean.OrderInfo info = orderInfoList.get(position);
		itemHolder.nameView.setText(info.getGoodName());
		itemHolder.priceView.setText(info.getPrice());
		itemHolder.numView.setText(info.getNum());
		itemHolder.totalView.setText(info.getTotal());
		return convertView;
	}

	/**
	 * Replaces the list reference without copying, then notifies the adapter so every visible row
	 * is rebound from the new data.
	 */
	public void refush(List<OrderPrintBean.OrderInfo> orderInfoList){
		this.orderInfoList = orderInfoList;
		notifyDataSetChanged();
	}

	/**
	 * Caches the four text views of one inflated print_item row.
	 */
	class ItemHolder{
		public TextView nameView;
		public TextView priceView;
		public TextView numView;
		public TextView totalView;

		public ItemHolder(View view) {
			nameView = (TextView) view.findViewById(R.id.name_view);
			priceView = (TextView) view.findViewById(R.id.price_view);
			numView = (TextView) view.findViewById(R.id.num_view);
			totalView = (TextView) view.findViewById(R.id.total_view);
		}
	}

	
}
