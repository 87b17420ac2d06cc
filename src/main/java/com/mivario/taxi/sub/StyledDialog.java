/*
 * A plain Dialog subclass that DialogBuilder creates with a theme resource.
 */
package com.mivario.taxi.sub;

import android.app.Dialog;
import android.content.Context;

public class StyledDialog extends Dialog {

	public StyledDialog(Context context, int theme)
	{
		super(context,theme);
	}
}
