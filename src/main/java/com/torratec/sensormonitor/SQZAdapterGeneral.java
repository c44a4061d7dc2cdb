/*
 * Supplies list rows built from up to three array resources (titles, details and logos), whose IDs
 * are set after construction. The title array alone sets the row count, and each row's text and
 * logo are read from the arrays at that row's position. getView inflates the general row layout
 * only when no recycled view is given, caches its child views in a ViewItemGeneral stored as the
 * view's tag, and hands the holder to displayItem. An ID left at zero counts as unset: its text
 * becomes empty, or its logo is hidden.
 */
package com.torratec.sensormonitor;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

class SQZAdapterGeneral extends BaseAdapter {
	Context mParent;
	LayoutInflater mInflater;

	/**
	 * Array resource IDs; zero means unset, and each setter may be called at any time before the
	 * list next draws.
	 */
	int miResourceIdTitle;
	int miResourceIdDetails;
	int miResourceIdLogo;

	public SQZAdapterGeneral(Context parent) {
		mParent = parent;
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

		// With no title array the count is zero, so no rows are drawn even when details or logos
		// are set.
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
		ViewItemGeneral viewItemGeneral = null;

		if (convertView == null) {
			// A new row is inflated only when the list has no recycled view to hand back.
			convertView = mInflater.inflate(R.layout.layout_list_view_general, null);
			
			viewItemGeneral = new ViewItemGeneral();
			viewItemGeneral.mImageViewLogo = (ImageView)convertView.findViewById(R.id.imageViewLogo);
			viewItemGeneral.mTextViewTitle = (TextView)convertView.findViewById(R.id.textViewTitle);
			viewItemGeneral.mTextViewDetails = (TextView)convertView.findViewById(R.id.textViewDetails3);
			viewItemGeneral.mImageViewMenu = (ImageView)convertView.findViewById(R.id.imageViewMenu);
			
			// Storing the holder as the tag lets a recycled view skip the findViewById lookups in
			// the branch below.
			convertView.setTag(viewItemGeneral);
		}
		else {
			viewItemGeneral = (ViewItemGeneral)convertView.getTag();
		}
		
		displayItem(viewItemGeneral, position);
		
		return convertView;
	}

	public void displayItem(ViewItemGeneral viewItemGeneral,  int position) {
		if (miResourceIdTitle != 0) {
			// Both arrays are indexed by the row position, so the details array needs at least as
			// many entries as the title array; a shorter array throws for the later rows.
			String[] strArrayItemTitle = mParent.getResources().getStringArray(miResourceIdTitle);
			viewItemGeneral.mTextViewTitle.setText(strArrayItemTitle[position]);
		}
		else {
			viewItemGeneral.mTextViewTitle.setText("");
		}

		if (miResourceIdDetails != 0) {
			String[] strArrayItemDetails = mParent.getResources().getStringArray(miResourceIdDetails);
			viewItemGeneral.mTextViewDetails.setText(strArrayItemDetails[position]);
		}
		else {
			viewItemGeneral.mTextViewDetails.setText("");
		}

		if (miResourceIdLogo != 0) {
			// Each entry of the logo array is read as a resource reference, one per row.
			TypedArray typedArrayLogo = mParent.getResources().obtainTypedArray(miResourceIdLogo);
			// An entry that holds no resource reference yields the default 0, which hides that
			// row's logo instead of drawing one.
			int iResId = typedArrayLogo.getResourceId(position, 0);
			if (iResId != 0) {
				viewItemGeneral.mImageViewLogo.setBackgroundResource(iResId);
				viewItemGeneral.mImageViewLogo.setVisibility(View.VISIBLE);
			}
			else {
				viewItemGeneral.mImageViewLogo.setVisibility(View.GONE);
			}
		}
		else {
			// The visibility is set in every branch because a recycled row may still show the
			// previous row's logo.
			viewItemGeneral.mImageViewLogo.setVisibility(View.GONE);
		}
	}
}
