/*
 * Shows the user's phone, rating and discount from AppState and wires the settings rows to actions
 * that each send the userId to a settings endpoint through a task given this activity: loading
 * presets, changing the phone and clearing history. onCreate reloads presets when the cached user
 * state is stale, and each onStart checks the session.
 */
package com.mivario.taxi.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.mivario.taxi.net.RequestParams;

public class SettingActivity extends android.support.v4.app.FragmentActivity {
    Context context;
    com.google.gson.Gson gson;

    AppState appState;
    UiHelper helper;

    SharedPreferences prefs;

    TextView phoneText;
    LinearLayout phoneChangeRow;
    TextView ratingText;
    TextView discountText;

    public void loadPresets () {
        // Presets are not requested when appState.presetsLoading is set.
        if (appState.presetsLoading) return;
        RequestParams params = new RequestParams();
        params.setUrl("/settings-presets");
        params.addParam("userId", appState.userId);
        new SettingPresetsLoadTask(this).execute(params);
    }
    /**
     * The phone change request is handled by SettingLogoutTask, not by a task of its own.
     */
    public void changePhone () {
        RequestParams params = new RequestParams();
        params.setUrl("/settings-phone-change");
        params.addParam("userId", appState.userId);
        new SettingLogoutTask(this).execute(params);
    }
    public void clearHistory () {
        RequestParams params = new RequestParams();
        params.setUrl("/settings-history-clear");
        params.addParam("userId", appState.userId);
        new SettingClearHistoryTask(this).execute(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        context = this;
        gson = new com.google.gson.Gson();

        appState = AppState.getInstance();
        helper = new UiHelper(context);
        prefs = helper.getPrefs();

        android.app.ActionBar bar = getActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setIcon(R.drawable.ic_action_settings);

        // A userId of 0 triggers a session check before the fields below are filled; onStart
        // checks again.
        if (appState.userId == 0) helper.verifySession();

        phoneText = (TextView) findViewById(R.id.settingsPhone);
        // The stored ten-digit number gets the +7 prefix only for display.
        phoneText.setText("+7 " + helper.formatPhone(appState.phone));

        phoneChangeRow = (LinearLayout) findViewById(R.id.settingsPhoneChange);
        phoneChangeRow.setOnClickListener(new PhoneChangeClickListener(this));

        ratingText = (TextView) findViewById(R.id.settingsUserRating);
        // A null rating is shown as "..." instead.
        ratingText.setText(appState.userState.rating != null ? appState.userState.rating : "...");
        ((Button) findViewById(R.id.settingsUserRatingHelp)).setOnClickListener(new SettingUserRatingHelpClickListener(this));

        discountText = (TextView) findViewById(R.id.settingsUserDiscount);
        // discount is a fraction: 0.15 shows as 15%, and Math.round gives the nearest whole
        // percent, so 0.125 shows as 13%.
        discountText.setText(Math.round(appState.userState.discount * 100) + "%");
        ((Button) findViewById(R.id.settingsUserDiscountHelp)).setOnClickListener(new SettingDiscountHelpClickListener(this));

        ((Button) findViewById(R.id.historyClear)).setOnClickListener(new SettingHistoryClearClickListener(this));

        // Reload only when the last load is older than 30 s (30 * 1000 ms); a time of 0 always
        // reloads.
        if (System.currentTimeMillis() - appState.userState.time > 30 * 1000) loadPresets();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onStart () {
        super.onStart();
        helper.verifySession();
    }
}
