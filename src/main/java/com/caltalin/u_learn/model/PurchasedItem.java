/*
 * Holds one purchase record made of name, date, tag and price, all kept as strings, filled either
 * by the setters or from an Intent that packageIntent wrote under the four keys.
 */
package com.caltalin.u_learn.model;

import android.content.Intent;

public class PurchasedItem {

	private String itemName;
	private String date;
	private String itemTag;
	private String price;

	public static String ITEM_NAME = "name";
	public static String DATE = "date";
	public static String ITEM_TAG = "tag";
	public static String PRICE = "price";

	public PurchasedItem() {

	}

	/**
	 * Any key missing from the Intent leaves its field null; the price stays a String, so no
	 * number parsing happens here.
	 */
	public PurchasedItem(Intent intent) {
		itemName = intent.getStringExtra(ITEM_NAME);
		date = intent.getStringExtra(DATE);
		itemTag = intent.getStringExtra(ITEM_TAG);
		price = intent.getStringExtra(PRICE);
	}

	/**
	 * Writes under the same four keys that the constructor reads.
	 */
	public static void packageIntent(Intent intent, String itemName,
			String date, String itemTag, String price) {
		intent.putExtra(ITEM_NAME, itemName);
		intent.putExtra(DATE, date);
		intent.putExtra(ITEM_TAG, itemTag);
		intent.putExtra(PRICE, price);
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setItemTag(String itemTag) {
		this.itemTag = itemTag;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getItemName() {
		return itemName;
	}

	public String getDate() {
		return date;
	}

	public String getItemTag() {
		return itemTag;
	}

	public String getPrice() {
		return price;
	}
}
