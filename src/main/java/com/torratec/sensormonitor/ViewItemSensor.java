/*
 * Groups the title, three detail text views, and the logo and menu images of one sensor list item.
 */
package com.torratec.sensormonitor;

import android.widget.ImageView;
import android.widget.TextView;

class ViewItemSensor 
{
	public TextView mTextViewTitle;
	public TextView mTextViewDetails1;
	public TextView mTextViewDetails2;
	public TextView mTextViewDetails3;
	public ImageView mImageViewLogo;
	public ImageView mImageViewMenu;
}
