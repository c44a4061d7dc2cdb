/*
 * Template for list-based options screens. onCreate sets the shared layout, lets the subclass
 * prepare in preCreate, and applies the logo, title and item arrays the subclass supplies. It then
 * sends each row click to onClickListViewItem with the row's position.
 */
package com.torratec.sensormonitor;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public abstract class SQZActivityOptions extends SQZActivity {

	SQZAdapterOptions mSQZAdapterOptions;

	ListView mListView;

	ImageView mImageViewLogo;	

	TextView mTextViewTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sqz_activity_options);

		// Runs before the adapter is built, so any subclass state used when rows are drawn is
		// ready.
		preCreate();

		// Each resource getter may return 0 to leave that part as the layout has it.
		int iResourceId = getLogoResourceId();
		if (iResourceId != 0) {
			mImageViewLogo = (ImageView) findViewById(R.id.imageViewLogo);
			mImageViewLogo.setBackgroundResource(iResourceId);
		}

		iResourceId = getTitleResourceId();
		if (iResourceId != 0) {
			mTextViewTitle = (TextView)findViewById(R.id.textViewTitle);
			mTextViewTitle.setText(getString(iResourceId));
		}

		mSQZAdapterOptions = new SQZAdapterOptions(this);

		iResourceId = getItemTitleResourceId();
		if (iResourceId != 0) {
			mSQZAdapterOptions.setResourceIdTitle(iResourceId);
		}

		iResourceId = getItemDetailsResourceId();
		if (iResourceId != 0) {
			mSQZAdapterOptions.setResourceIdDetails(iResourceId);
		}

		mListView = (ListView) findViewById(R.id.listViewMain);
		mListView.setAdapter(mSQZAdapterOptions);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onClickListViewItem(position);
			}
		});
	}

	abstract void preCreate();

	abstract int getItemTitleResourceId();

	abstract int getItemDetailsResourceId();

	abstract int getLogoResourceId();

	abstract int getTitleResourceId();

	abstract void onClickListViewItem(int iIndex);

	/**
	 * Fills in row iIndex; for example, the vibration options screen sets the details text from
	 * its stored setting.
	 */
	abstract void onDrawListViewItem(ViewItemOptions viewItemOptions, int iIndex);

}
