/*
 * Lets the user pick an order time on three wheels: day (today plus the next two days), hour (00
 * to 23) and minute in five-minute steps. Start positions come from wheel indexes saved in the
 * arguments by onStop. Failing those, they come from the datetime argument parsed as yyyy-MM-dd
 * HH:mm:ss, and failing that from the current time. Change listeners copy each wheel position into
 * the index fields; onStop saves them and the OK listener turns them into a Calendar. The neutral
 * button clears the order time instead.
 */
package com.mivario.taxi.sub;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import antistatic.spinnerwheel.AbstractWheel;

import com.mivario.taxi.app.R;
import com.mivario.taxi.app.UiHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public final class DateTimeDialog extends android.support.v4.app.DialogFragment {
	
	Context context;
	
	/**
	 * Month names indexed by Calendar.MONTH, from 0 for January to 11.
	 */
	private static final String[] MONTH_NAMES = {"января", "февраля", "марта", "апреля", "мая", "июня", "июля", "августа", "сентября", "октября", "ноября", "декабря"};
	
	/**
	 * The raw datetime argument; when it is null or empty, the current time is used.
	 */
	String datetime;
	
	/**
	 * These are wheel positions, not values: dayIndex is 0 to 2 days after today, hourIndex equals
	 * the hour, and minuteIndex times five gives the minute.
	 */
	int dayIndex;
	int hourIndex;
	int minuteIndex;
	
	ArrayList<String> dayItems;
	ArrayList<String> hourItems;
	ArrayList<String> minuteItems; 

    public static DateTimeDialog newInstance(String datetime) {
    	DateTimeDialog dialog = new DateTimeDialog();
        Bundle args = new Bundle();
        args.putString("datetime", datetime);
        dialog.setArguments(args);
        return dialog;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = null;
        this.context = getActivity();
        UiHelper ui = new UiHelper(this.context);
        this.datetime = getArguments().getString("datetime");
        
        // today and the next two days
        Calendar c = Calendar.getInstance();
        this.dayItems = new ArrayList<String>(0);
        // The first pass uses today unchanged and each later pass adds one day, so the month rolls
        // over: a last day of the month is followed by 1 and 2 of the next month.
        for(int i = 0; i < 3; i++) {
        	if(i > 0)
        		c.add(Calendar.DAY_OF_MONTH, 1);
        	this.dayItems.add(c.get(Calendar.DAY_OF_MONTH) + " " + MONTH_NAMES[c.get(Calendar.MONTH)]);
        }

        this.hourItems = new ArrayList<String>(0);
        for(int i = 0; i < 24; i++)
        	this.hourItems.add(i < 10 ? "0" + i : Integer.toString(i));
     
        // minutes in steps of five
        this.minuteItems = new ArrayList<String>(0);
        for(int i = 0; i < 60; i += 5)
        	this.minuteItems.add(i < 10 ? "0" + i : Integer.toString(i));
     
        // Saved indexes take priority over the datetime argument, so a recreated dialog keeps the
        // user's wheel positions.
        if((getArguments().containsKey("day") && getArguments().containsKey("hour") && getArguments().containsKey("min"))){
        	this.dayIndex = getArguments().getInt("day");
        	this.hourIndex = getArguments().getInt("hour");
        	this.minuteIndex = getArguments().getInt("min");
        }else{
        	this.hourIndex = 0;
        	this.minuteIndex = 0;
        	this.dayIndex = 0;
        	
        	String dateFormat = "yyyy-MM-dd HH:mm:ss";
        	c = Calendar.getInstance();
            if (this.datetime != null && !this.datetime.isEmpty()) {
                try {
                	c.setTime(new SimpleDateFormat(dateFormat, new Locale("ru", "RU")).parse(this.datetime));
                } catch (Exception ex) {
                	// If parsing fails, c keeps the current time, so the wheels start at now.
                	ui.showToast(R.string.status_err_datetime);
                }
            }
            
            String day = c.get(Calendar.DAY_OF_MONTH) + " " + MONTH_NAMES[c.get(Calendar.MONTH)];
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            
            // A date outside the three listed days leaves dayIndex at 0, which is today.
            for (int i=0; i<3; i++) {
        		if(this.dayItems.get(i).equals(day)){
        			this.dayIndex = i;
        			break;
        		}
        	}
            
            this.hourIndex = hour;
            // Integer division maps the minute onto a five-minute step: 37 gives index 7, shown as
            // 35.
            this.minuteIndex = Math.round(minute/5);
        }
        
        
    	LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.view_datetime, null);
        if (layout == null)
            dialog = null;
        else{
        	
        	AbstractWheel wheel1 = (AbstractWheel) layout.findViewById(R.id.daysWheel);
        	wheel1.setVisibleItems(3);
        	wheel1.setViewAdapter(new DateWheelAdapter(this, this.context, this.dayItems));
        	// Each wheel starts at its resolved index, and from then on its changing listener
        	// keeps the matching field in step.
        	wheel1.setCurrentItem(this.dayIndex);
        	wheel1.addChangingListener(new DayChangeListener( this ));
        	
        	AbstractWheel wheel2 = (AbstractWheel) layout.findViewById(R.id.hoursWheel);
        	wheel2.setVisibleItems(3);
        	wheel2.setViewAdapter(new DateWheelAdapter(this, this.context, this.hourItems));
        	wheel2.setCurrentItem(this.hourIndex);
        	wheel2.addChangingListener(new HourChangeListener( this ));
        	
        	AbstractWheel wheel3 = (AbstractWheel) layout.findViewById(R.id.minsWheel);
        	wheel3.setVisibleItems(3);
        	wheel3.setViewAdapter(new DateWheelAdapter(this, this.context, this.minuteItems));
        	wheel3.setCurrentItem(this.minuteIndex);
        	wheel3.addChangingListener(new MinuteChangeListener( this ));
        	
        	DialogBuilder dialogBuilder = new DialogBuilder(this.context);
        	dialogBuilder.setTitle( R.string.order_label_time_dialog_title );
        	dialogBuilder.setView(layout);
        	dialogBuilder.setNegativeButton(R.string.d_cancel, null);
        	dialogBuilder.setNeutralButton(R.string.order_label_time_dialog_now, new NowClickListener(this));
        	dialogBuilder.setPositiveButton(R.string.d_ok, new DateTimeOkListener(this));
        	dialog = dialogBuilder.create();
        }
       
        return dialog;
    }
    
    // keep the wheel positions in the arguments for when the dialog is recreated
    @Override
    public void onStop() {
    	super.onStop();
    	
        getArguments().putInt("day", this.dayIndex);
        getArguments().putInt("hour", this.hourIndex);
        getArguments().putInt("min", this.minuteIndex);
        
    }
}
