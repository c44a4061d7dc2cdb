/*
 * Groups one log row's text views for sensor name, level, date-time and message.
 */
package com.torratec.sensormonitor;

import android.widget.TextView;

class ViewHolderLogItem 
{
    public TextView mTextViewSensorName;
    public TextView mTextViewLogLevel;
    public TextView mTextViewDateTime;
    public TextView mTextViewLogMessage;
}
