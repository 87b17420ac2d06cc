/*
 * Toggles an extra order option when its row is tapped. It keeps three pieces of shared state in
 * step: the option's selected flag, the character at the same position in optionsIndex, and
 * selectedCount. The adapter is then refreshed. Tapping a disabled option changes nothing and only
 * shows a notice.
 */
package com.mivario.taxi.app;

import android.view.View;
import android.widget.AdapterView;

import com.mivario.taxi.model2.OrderOption;

/**
 * Слушатель нажатий на элементы списка дополнительных опций
 */
class OptionItemClickListener implements AdapterView.OnItemClickListener {
	/**
	 * Position indexes items and optionsIndex alike, so the mask needs at least position + 1
	 * characters.
	 */
	private final OptionSelectActivity activity;
	
	OptionItemClickListener(final OptionSelectActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OrderOption item = activity.appState.optionsHolder.options.get(position);
		if (item.isEnabled()) {
			if (item.isSelected()) {
				activity.appState.optionsHolder.options.get(position).isSelected(false);
				String selected = activity.appState.optionsHolder.optionsIndex;
				// Rebuilds the string with only the character at position changed. For example,
				// "0110" with position 2 being deselected becomes "0100".
				activity.appState.optionsHolder.optionsIndex = selected.substring(0, position) + "0" + selected.substring(position + 1);
				activity.appState.optionsHolder.selectedCount--;
			}
			else {
				activity.appState.optionsHolder.options.get(position).isSelected(true);
				String selected = activity.appState.optionsHolder.optionsIndex;
				// For example, "0100" with position 2 being selected becomes "0110".
				activity.appState.optionsHolder.optionsIndex = selected.substring(0, position) + "1" + selected.substring(position + 1);
				activity.appState.optionsHolder.selectedCount++;
			}
			activity.optionsAdapter.notifyDataSetChanged();
		}
		else {
			// Nothing changes for a disabled option, whether or not it is currently selected.
			activity.messenger.showMessage("Опция '" + item.getName() + "' временно недоступна");
		}
	}
}
