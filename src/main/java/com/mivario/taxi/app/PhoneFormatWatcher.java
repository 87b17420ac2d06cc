/*
 * Reformats the registration phone field after each edit. It strips spaces and dashes, and when
 * only digits remain it replaces the text with the helper's formatted form and moves the cursor to
 * the end. A static flag and temporary removal of this listener keep the replacement from
 * triggering formatting again.
 */
package com.mivario.taxi.app;

import android.text.Editable;
import android.text.TextWatcher;

class PhoneFormatWatcher implements TextWatcher {

	final RegActivity activity;


	PhoneFormatWatcher(RegActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		try{
			// RegActivity.formattingPhone and removing this listener both stop setText below from
			// re-entering. Text already equal to formattedPhone is skipped.
			if (!s.toString().equals(activity.formattedPhone) && !RegActivity.formattingPhone) {

				RegActivity.formattingPhone = true;
				activity.phoneField.removeTextChangedListener(this);
				// Example: "912 345-67" becomes "91234567" before the digit check.
				String value = s.toString().replaceAll("[ \\-]", "");

				// Input with any other character, such as "+", is left as typed.
				if (value.matches("\\d+")) {
					activity.formattedPhone = activity.helper.formatPhone(value);
					activity.phoneField.setText(activity.formattedPhone);
					activity.phoneField.setSelection(activity.formattedPhone.length());
				}

				activity.phoneField.addTextChangedListener(this);
			}
		} finally {
			RegActivity.formattingPhone = false;
		}
	}
}
