package com.sysazo.inventory.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * The interface View Adapter.
 * Contains methods for managing data set
 */
public interface WheelViewAdapter {

	/**
	 * Returns items count
	 * @return the items count
	 */
	public int getItemsCount();

	/**
	 * Get a View that displays the data at the specified position in the data set
	 * @param index the item index
	 * @param convertView the old view to reuse
	 * @param parent the parent that this view will eventually be attached to
	 * @return A View corresponding to the data at the specified position
	 */
	public View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * Returns empty item
	 * @param convertView the old view to reuse if possible
	 * @param parent the parent that this view will eventually be attached to
	 * @return the empty item view
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * Register an observer that is called when changes happen to the data used by the adapter
	 * @param observer the observer
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered with this adapter. 
	 * @param observer the observer
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
