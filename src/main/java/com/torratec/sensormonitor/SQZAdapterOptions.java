/*
 * Supplies option rows from title, details and logo array resources, using the same general row
 * layout and the same rules as the general adapter, with the owning options activity as its source
 * of resources. The title array sets the row count, and an unset ID of zero gives empty text or a
 * hidden logo. getView inflates the layout only for a new row, caches its child views in a
 * ViewItemOptions tag and passes it to displayItem. After filling a row, displayItem hands the
 * holder and position back to the activity so that it can change the drawn row.
 */
package com.torratec.sensormonitor;

import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class SQZAdapterOptions extends BaseAdapter {
	/**
	 * The activity supplies the inflater, the resources for the arrays, and the per-row callback.
	 */
	SQZActivityOptions mParent;
	LayoutInflater mInflater;

	int miResourceIdTitle;
	int miResourceIdDetails;
	int miResourceIdLogo;

	public SQZAdapterOptions(SQZActivityOptions parent) {
		mParent = parent;
		// The activity serves as the Context for the inflater.
		mInflater = LayoutInflater.from(mParent);

		miResourceIdTitle = 0;
		miResourceIdDetails = 0;
		miResourceIdLogo = 0;
	}

	public void setResourceIdTitle(int iResourceId) {
		miResourceIdTitle = iResourceId;
	}

	public void setResourceIdDetails(int iResourceId) {
		miResourceIdDetails = iResourceId;
	}

	public void setResourceIdLogo(int iResourceId) {
		miResourceIdLogo = iResourceId;
	}

	@Override
	public int getCount() {
		int iCount = 0;

		// No title array means a count of zero, so nothing is drawn and the activity callback is
		// never reached.
		if (miResourceIdTitle != 0) {
			String[] strArrayItemTitle = mParent.getResources().getStringArray(miResourceIdTitle);
			iCount = strArrayItemTitle.length;
		}
		
		return iCount;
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
		ViewItemOptions viewItemOptions = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_list_view_general, null);
			
			viewItemOptions = new ViewItemOptions();
			viewItemOptions.mImageViewLogo = (ImageView)convertView.findViewById(R.id.imageViewLogo);
			viewItemOptions.mTextViewTitle = (TextView)convertView.findViewById(R.id.textViewTitle);
			viewItemOptions.mTextViewDetails = (TextView)convertView.findViewById(R.id.textViewDetails3);
			viewItemOptions.mImageViewMenu = (ImageView)convertView.findViewById(R.id.imageViewMenu);
			
			// Recycled views get their holder back from this tag instead of looking their children
			// up again.
			convertView.setTag(viewItemOptions);
		}
		else {
			viewItemOptions = (ViewItemOptions)convertView.getTag();
		}
		
		displayItem(viewItemOptions, position);
		
		return convertView;
	}

	public void displayItem(ViewItemOptions viewItemOptions,  int position) {
		if (miResourceIdTitle != 0) {
			// Rows index every set array by position, so the details and logo arrays must be at
			// least as long as the title array.
			String[] strArrayItemTitle = mParent.getResources().getStringArray(miResourceIdTitle);
			viewItemOptions.mTextViewTitle.setText(strArrayItemTitle[position]);
		}
		else {
			viewItemOptions.mTextViewTitle.setText("");
		}

		if (miResourceIdDetails != 0) {
			String[] strArrayItemDetails = mParent.getResources().getStringArray(miResourceIdDetails);
			viewItemOptions.mTextViewDetails.setText(strArrayItemDetails[position]);
		}
		else {
			viewItemOptions.mTextViewDetails.setText("");
		}

		if (miResourceIdLogo != 0) {
			TypedArray typedArrayLogo = mParent.getResources().obtainTypedArray(miResourceIdLogo);
			// A logo entry with no resource reference returns the default 0 and hides the logo for
			// that row.
			int iResId = typedArrayLogo.getResourceId(position, 0);
			if (iResId != 0) {
				viewItemOptions.mImageViewLogo.setBackgroundResource(iResId);
				viewItemOptions.mImageViewLogo.setVisibility(View.VISIBLE);
			}
			else {
				viewItemOptions.mImageViewLogo.setVisibility(View.GONE);
			}
		}
		else {
			// The logo is hidden in both unset cases, so a recycled row never keeps an older logo
			// when the activity callback runs.
			viewItemOptions.mImageViewLogo.setVisibility(View.GONE);
		}

		// Let the activity adjust the drawn item
		mParent.onDrawListViewItem(viewItemOptions, position);
	}
}
