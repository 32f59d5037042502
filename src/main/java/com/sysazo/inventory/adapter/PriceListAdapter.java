/*
 * Binds a list of PriceItem entries to list rows that show a new price and a struck-through old
 * price, plus a countdown line and a remaining-quota line for items of type 1 and 2, and a button
 * whose taps go to a PayForRequestClickListener. getView reuses rows through an ItemHolder kept in
 * the row tag. It compares the current time with each item's parsed begin and end dates and calls
 * getSpanDateTime to word the remaining time. setItems swaps in a new list and asks the list to
 * redraw.
 */
package com.sysazo.inventory.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysazo.inventory.R;
import com.sysazo.inventory.bean.SpreadInfoBean.PriceItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 升级价
 */
public class PriceListAdapter extends BaseAdapter {
	
	public Context context;
	/**
	 * 升级价数据
	 */
	public List<PriceItem> items;
	
	/**
	 * Parses beginDate and endDate as day-only strings, so each parsed date is midnight at the
	 * start of that day in the default time zone.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	//支付点击逻辑
	private PayForRequestClickListener payForRequestClickListener;
	
	public PriceListAdapter(Context context) {
		this.context = context;
	}
	
	public PriceListAdapter(Context context, List<PriceItem> items){
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list shows as empty instead of throwing.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just row positions, so they change whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder itemHolder;
		// Inflates only when no recycled row is offered; a recycled row brings its ItemHolder in
		// the tag, which avoids repeated findViewById lookups.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.price_item, null);
			itemHolder = new ItemHolder(convertView);
			convertView.setTag(itemHolder);
		}else {
			itemHolder = (ItemHolder) convertView.getTag();
		}
		final PriceItem item = items.get(position);
		itemHolder.newPriceView.setText(item.newtitle);
		itemHolder.oldPriceView.setText(item.oldtitle);
		// Paint.setFlags replaces the paint's whole flag set with the strike-through flag alone.
		itemHolder.oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		
		
		
		// Types 1 and 2 are timed offers; the prefix chosen here is placed before both the
		// countdown text and the ended text.
		if ((item.type == 1 || item.type == 2)) {
			String titlePre = "";
			if (item.type == 1) {
				titlePre = "\u4fc3\u9500";
			}else{
				titlePre = "\u62a2\u8d2d";
			}
			
			Date cuDate = new Date();
			try {
				Date startDate = dateFormat.parse(item.beginDate);
				
				Date endDate = dateFormat.parse(item.endDate);
				String spanDateTime = null;
				// Before the start, the countdown runs to the start; from the start onward, it
				// runs to the end, so after the end getSpanDateTime returns null.
				if (cuDate.before(startDate)) {
					spanDateTime = getSpanDateTime(cuDate, startDate, titlePre, "\u5f00\u59cb");
				}else {
					spanDateTime = getSpanDateTime(cuDate, endDate, titlePre, "\u7ed3\u675f");
				}
				// Null also comes back when less than one whole minute remains, so the ended text
				// shows during the last minute before a start or an end as well.
				if (spanDateTime == null) {
					itemHolder.dateView.setText(titlePre + "\u6d3b\u52a8\u5df2\u7ecf\u7ed3\u675f");
				}else {
					itemHolder.dateView.setText(spanDateTime);
				}
				
				// The button is enabled only while start <= now <= end; because endDate parses to
				// 00:00 of its day, the button is disabled for the whole of that day.
				if (cuDate.before(startDate) || cuDate.after(endDate)) {
					itemHolder.btnView.setEnabled(false);
					itemHolder.btnView.setAlpha(0.2f);
				}else{
					itemHolder.btnView.setEnabled(true);
					itemHolder.btnView.setAlpha(1f);
				}
			} catch (ParseException e) {
				// On a parse failure the stack trace is printed, and the date text and button keep
				// whatever state the row last had.
				e.printStackTrace();
			}
			itemHolder.dateView.setVisibility(View.VISIBLE);
			if(item.type == 1){
				itemHolder.numView.setVisibility(View.GONE);
			}else {
				itemHolder.numView.setVisibility(View.VISIBLE);
				// A type 2 item with zero surplus hides the countdown and disables the button even
				// inside its active window, overriding the state set above.
				if (item.surplus == 0) {
					itemHolder.numView.setText("\u4eb2\uff0c\u5df2\u7ecf\u62a2\u5149\u4e86");
					itemHolder.dateView.setVisibility(View.GONE);
					
					itemHolder.btnView.setEnabled(false);
					itemHolder.btnView.setAlpha(0.2f);
				}else{
					itemHolder.numView
					.setText("\u5269\u4f59" + item.surplus
							+ "\u540d\u989d");
				}
			}
		}else if (item.type == 3) {
			// Type 3 hides both lines; any other type leaves their visibility as it was.
			itemHolder.dateView.setVisibility(View.GONE);
			itemHolder.numView.setVisibility(View.GONE);
		}
		itemHolder.descView.setText(item.descInfo);
		
		// A new listener is attached on every bind and captures this row's item, so a recycled row
		// pays for the item it shows now.
		itemHolder.btnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (payForRequestClickListener != null) {
					// memType and type are turned into strings by concatenation.
					payForRequestClickListener.PayFor(item.id, item.memType + "", item.type + "", item.newPrice, item.serviceNum);
				}
			}
		});
		
		return convertView;
	}

	public void setPayForRequestClickListener(
			PayForRequestClickListener payForRequestClickListener) {
		this.payForRequestClickListener = payForRequestClickListener;
	}

	class ItemHolder{
		TextView newPriceView;
		TextView oldPriceView;
		TextView dateView;
		TextView numView;
		TextView descView;
		TextView btnView;
		
		public ItemHolder(View view) {
			newPriceView = (TextView) view.findViewById(R.id.new_price_view);
			oldPriceView = (TextView) view.findViewById(R.id.old_price_view);
			dateView = (TextView) view.findViewById(R.id.date_view);
			numView = (TextView) view.findViewById(R.id.num_view);
			descView = (TextView) view.findViewById(R.id.desc_view);
			btnView = (TextView) view.findViewById(R.id.btn_view);
		}
	}
	
	/**
	 * Stores the caller's list reference and triggers a redraw.
	 */
	public void setItems(List<PriceItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}
	
	/**
	 * Returns null when destDate is not after sourceDate or less than one whole minute remains;
	 * otherwise it words the gap in the largest whole unit, truncating: 90 minutes gives
	 * minute=90, hour=1, 1/24=0, so the result is 1 hour; 3000 minutes gives hour=50 and day=2.
	 */
	private String getSpanDateTime(Date sourceDate, Date destDate, String titlePre, String times) {
		long time = destDate.getTime() - sourceDate.getTime();
		if (time <= 0) {
			return null;
		}
		long minute = (time / 1000) / 60;
		if (minute == 0) {
			return null;
		}
		if (minute / 60 == 0) {
			return "\u8ddd\u79bb" + titlePre + times + minute + "\u5206\u949f";
		}
		long hour = minute / 60;
		if (hour / 24 == 0) {
			return "\u8ddd\u79bb" + titlePre + times + hour + "\u5c0f\u65f6";
		}
		long day = hour / 24;
		return "\u8ddd\u79bb" + titlePre + times + day + "\u5929";
	}
	
	/**
	 * Receives the item id, memType and type as strings, the new price, and serviceNum.
	 */
	public interface PayForRequestClickListener{
		void PayFor(int serviceId, String serviceType, String activityType, String realPrice, String serviceNum);
	}
	
}
