/*
 * Shows the user's past purchases, read from the private app file PurchasedData.txt, in a list,
 * and offers a menu action that clears them. onCreate attaches a PurchasedItemAdapter to the list
 * and fills it through loadItems, then shows the list and hides the empty-state text once there
 * are items. The clear action empties that same adapter and deletes the file, so the history stays
 * gone on the next launch.
 */
package com.caltalin.u_learn.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caltalin.u_learn.R;
import com.caltalin.u_learn.adapters.PurchasedItemAdapter;
import com.caltalin.u_learn.model.PurchasedItem;
import com.caltalin.u_learn.utils.ThemedActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class PurchaseHistoryActivity extends ThemedActivity {

	private ListView purchasedItemList;
	private PurchasedItemAdapter pAdapter;
	private TextView emptyTextView;
	private Toolbar mToolbar;
	/**
	 * Item id given to the single menu entry, and matched again in onOptionsItemSelected.
	 */
	private static final int MENU_DELETE = Menu.FIRST;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_purchase_history);

		mToolbar = findViewById(R.id.tool_bar_shadow);
		purchasedItemList = findViewById(R.id.purchaseList);
		emptyTextView = findViewById(R.id.noPurchaseTextView);

		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		pAdapter = new PurchasedItemAdapter(PurchaseHistoryActivity.this);
		purchasedItemList.setAdapter(pAdapter);

		// The file is read only when the adapter starts with no items.
		if (pAdapter.getCount() == 0) {
			loadItems();
		}
		// When nothing was loaded, both views keep the visibility set by the layout.
		if (pAdapter.getCount() > 0) {
			purchasedItemList.setVisibility(View.VISIBLE);
			emptyTextView.setVisibility(View.GONE);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_DELETE, 0, "Clear History");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {			
		case MENU_DELETE:
			pAdapter.clear();
			// openFileInput resolves names inside getFilesDir, so this is the same file that
			// loadItems reads.
			File file = new File(getFilesDir(), "PurchasedData.txt");
			file.delete();
			emptyTextView.setVisibility(View.VISIBLE);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}	   

	// Each purchase is stored as four consecutive lines: title, date, type, price
	private void loadItems() {
		BufferedReader reader = null;
		try {
			final FileInputStream fis = openFileInput("PurchasedData.txt");
			reader = new BufferedReader(new InputStreamReader(fis));
			String title;
			// A null title means end of file, which ends the loop; each pass consumes one
			// four-line record.
			while ((title = reader.readLine()) != null) {
				final String date = reader.readLine();
				final String type = reader.readLine();
				final String price = reader.readLine();
				// The Intent only carries the fields: packageIntent stores them and the
				// PurchasedItem constructor reads them back.
				Intent i = new Intent();
				PurchasedItem.packageIntent(i, title, date, type, price);
				final PurchasedItem pItem = new PurchasedItem(i);
				pAdapter.add(pItem);		
			}
			// Items are added in file order and then reversed, so the last record in the file is
			// listed first; records A, B, C display as C, B, A.
			pAdapter.reverse();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// reader is still null when openFileInput threw, so there is nothing to close.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}	
}
