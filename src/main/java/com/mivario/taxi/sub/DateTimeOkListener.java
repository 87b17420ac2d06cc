/*
 * Turns the chosen wheel positions into a Calendar and passes it to the main activity's order
 * controller, if one exists.
 */
package com.mivario.taxi.sub;

import android.content.DialogInterface;

import com.mivario.taxi.app.MainActivity;

import java.util.Calendar;

class DateTimeOkListener implements DialogInterface.OnClickListener
{
	final DateTimeDialog owner;
	
	DateTimeOkListener(DateTimeDialog owner)
	{
		this.owner = owner;
	}
	
    public void onClick(DialogInterface dialog, int which)
    {
    	Calendar c = Calendar.getInstance();
    	// The day index is an offset from today, matching how the day wheel was filled. Day 1,
    	// hour 14 and minute index 7 give tomorrow at 14:35.
    	c.add(Calendar.DAY_OF_MONTH, this.owner.dayIndex);
    	c.set(Calendar.HOUR_OF_DAY, this.owner.hourIndex);
    	c.set(Calendar.MINUTE, this.owner.minuteIndex*5);
    	
    	if(this.owner.context != null && ((MainActivity) this.owner.context).orderController != null)
    		((MainActivity) this.owner.context).orderController.setTime(c);
    }
}
