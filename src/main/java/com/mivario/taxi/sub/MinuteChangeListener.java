/*
 * Stores the minute wheel's position in DateTimeDialog.minuteIndex; it is a step index, so
 * position 3 means minute 15.
 */
package com.mivario.taxi.sub;

import antistatic.spinnerwheel.AbstractWheel;

class MinuteChangeListener implements antistatic.spinnerwheel.OnWheelChangedListener
{
	final DateTimeDialog owner;
	
	MinuteChangeListener(DateTimeDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
		this.owner.minuteIndex = newValue;
	}
}
