/*
 * Groups the title and details text views and the logo and menu images of a general item.
 */
package com.torratec.sensormonitor;

import android.widget.ImageView;
import android.widget.TextView;

class ViewItemGeneral 
{
	public TextView mTextViewTitle;
	public TextView mTextViewDetails;
	public ImageView mImageViewLogo;
	public ImageView mImageViewMenu;
}
