/*
 * Loads the string arrays used across the app from resources into the AppState object when the
 * process starts: tabs, titles, and the tariff, option and status codes with their names. Each
 * array is read only if its field is still null, so a value already present there is kept.
 */
package com.mivario.taxi.app;

import android.app.Application;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // tariffData is read from the object getInstance returns; OrderHistory also takes its
        // state from this call.
        AppState appState = AppState.getInstance();

        if (appState.tariffData.mainTabs == null) {
            appState.tariffData.mainTabs = getResources().getStringArray(R.array.main_tabs);
        }

        if (appState.tariffData.mainTitles == null) {
            appState.tariffData.mainTitles = getResources().getStringArray(R.array.main_titles);
        }

        if (appState.tariffData.tariffCodes == null) {
            appState.tariffData.tariffCodes = getResources().getStringArray(R.array.tariff_codes);
        }

        if (appState.tariffData.tariffNames == null) {
            appState.tariffData.tariffNames = getResources().getStringArray(R.array.tariff_names);
        }

        if (appState.tariffData.optionCodes == null) {
            appState.tariffData.optionCodes = getResources().getStringArray(R.array.options_codes);
        }

        if (appState.tariffData.optionTitles == null) {
            appState.tariffData.optionTitles = getResources().getStringArray(R.array.options_names);
        }

        if (appState.tariffData.optionsDesc == null) {
            appState.tariffData.optionsDesc = getResources().getStringArray(R.array.options_desc);
        }

        if (appState.tariffData.statusCodes == null) {
            appState.tariffData.statusCodes = getResources().getStringArray(R.array.status_codes);
        }

        if (appState.tariffData.statusNames == null) {
            appState.tariffData.statusNames = getResources().getStringArray(R.array.status_names);
        }
    }
}
