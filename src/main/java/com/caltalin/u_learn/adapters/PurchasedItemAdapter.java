/*
 * Shows the purchase history as rows of item name, date, price and currency icon, with a letter
 * icon or a themed thumbnail for each item. The list changes through add, remove, reverse and
 * clear, and each is followed by notifyDataSetChanged. getView reads the price string to choose
 * the currency icon and to trim the unit word.
 */
package com.caltalin.u_learn.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.caltalin.u_learn.R;
import com.caltalin.u_learn.model.PurchasedItem;
import com.caltalin.u_learn.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PurchasedItemAdapter extends BaseAdapter {
	
private final List<PurchasedItem> mItems = new ArrayList<PurchasedItem>();
private final Context mContext;


public PurchasedItemAdapter(Context context) {
    mContext = context;
}

public void add(PurchasedItem item) {
    mItems.add(item);
    notifyDataSetChanged();
}

public void remove(int index) {
    mItems.remove(index);
    notifyDataSetChanged();
}

/**
 * Flips the stored order in place, so [A, B, C] becomes [C, B, A]. Positions used by remove and
 * getItem change with it.
 */
public void reverse() {
	Collections.reverse(mItems);
    notifyDataSetChanged();
}

public void clear() {
    mItems.clear();
    notifyDataSetChanged();
}
	
	@Override
	public int getCount() {
	return mItems.size();
	}

	@Override
	public Object getItem(int i) {
	return mItems.get(i);
	}

	@Override
	public long getItemId(int i) {
	return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
    final PurchasedItem pItem = mItems.get(i);

    if (view == null) {
        final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.purchased_item, null);
    }
    
    final ImageView itemIcon = view.findViewById(R.id.iconImageView);
    
    final TextView itemText = view.findViewById(R.id.itemTextView);
    
    final TextView dateText = view.findViewById(R.id.dateTextView);
    
    final TextView priceText = view.findViewById(R.id.priceTextView);
    
    final ImageView currIcon = view.findViewById(R.id.currImageView);

    itemText.setText(pItem.getItemName());
    
    dateText.setText(pItem.getDate());
    
    priceText.setText(pItem.getPrice());
    
    dateText.setTextColor(ThemeUtils.getColorPrimaryByTheme(mContext));
    
    // A price ending in Gold loses its " Gold" suffix, so "50 Gold" shows as 50 beside the gold
    // icon. Any other price takes the silver branch, which strips " Silver" if present.
    if (pItem.getPrice().endsWith("Gold")) {
    	priceText.setText(pItem.getPrice().replace(" Gold", ""));
    	currIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.gold_thumb));
    } else {
    	priceText.setText(pItem.getPrice().replace(" Silver", ""));
    	currIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.silver_thumb));
    }
    
    // Purchases of custom course slots use the theme's customThumb drawable. Every other item gets
    // a round letter from the first character of its name, so the name must not be empty.
    if (pItem.getItemTag().equals("customCourseSlotItem")) {
    	itemIcon.setImageResource(ThemeUtils.obtainThemeDrawable(mContext, "customThumb"));
	} else {
		int color = ThemeUtils.getColorPrimaryByTheme(mContext);
		String firstTitleChar = ""+pItem.getItemName().charAt(0);
		TextDrawable drawable = TextDrawable.builder().buildRound(firstTitleChar.toUpperCase(Locale.US), color);
		itemIcon.setImageDrawable(drawable);
	}
    
    // Prices in naira have no currency icon
    if (pItem.getPrice().startsWith("\u20a6")) {
    	currIcon.setVisibility(View.GONE);
        // The price view is pinned to the parent's right edge to fill the space the hidden icon
        // leaves. The rule is added to the view's existing layout params.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)priceText.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        priceText.setLayoutParams(params);
    }

    return view;
	}
}
