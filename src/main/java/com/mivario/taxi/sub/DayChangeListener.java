/*
 * Copies the day wheel's new position into DateTimeDialog.dayIndex, where onStop saves it and the
 * OK listener reads it.
 */
package com.mivario.taxi.sub;

import antistatic.spinnerwheel.AbstractWheel;

class DayChangeListener implements antistatic.spinnerwheel.OnWheelChangedListener
{
	final DateTimeDialog owner;
	
	DayChangeListener(DateTimeDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
		this.owner.dayIndex = newValue;
	}
}
