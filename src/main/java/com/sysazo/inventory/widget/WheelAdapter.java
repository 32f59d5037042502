package com.sysazo.inventory.widget;

/**
 * Supplies wheel items as strings by index, from 0 to getItemsCount() - 1.
 */
public interface WheelAdapter {

	/**
	 * Returns items count
	 * 
	 * @return the items count
	 */
	public int getItemsCount();

	/**
	 * Returns maximum length of text item
	 * 
	 * @return the maximum length of text item
	 */
	public int getMaximumLength();

	/**
	 * Returns text for specified index
	 * 
	 * @param index
	 *            the item index
	 * @return the text item text
	 */
	public String getItem(int index);
}
