/*
 * Copies the hour wheel's new position into DateTimeDialog.hourIndex; since the list runs from 00
 * to 23, the position is the hour itself.
 */
package com.mivario.taxi.sub;

import antistatic.spinnerwheel.AbstractWheel;

class HourChangeListener implements antistatic.spinnerwheel.OnWheelChangedListener
{
	final DateTimeDialog owner;
	
	HourChangeListener(DateTimeDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
		this.owner.hourIndex = newValue;
	}
}
