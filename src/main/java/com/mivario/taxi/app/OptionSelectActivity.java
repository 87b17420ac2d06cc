/*
 * Lets the user tick order options and returns them as an optionsIndex string, where a '1' at a
 * position marks that option as selected. The option list, the selection string, the selected
 * count and the loading flag all live in the AppState singleton, so the list adapter and the click
 * listeners read and change the same state this screen shows. onCreate pads the string to the
 * number of option titles, syncs each option's selected flag from it, then requests presets unless
 * a pending message is waiting. showLoading and onLoadFinished set and clear the loading view and
 * flag, and refreshState picks between the list and a placeholder.
 */
package com.mivario.taxi.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivario.taxi.adapter.OptionAdapter;
import com.mivario.taxi.model2.OrderOption;
import com.mivario.taxi.net.RequestParams;

public class OptionSelectActivity extends FragmentActivity {
    protected Context appContext;
    protected UiHelper messenger;
    protected AppState appState;
    protected Gson gson;

    LinearLayout optionsWrap;
    ListView optionsList;
    ArrayAdapter<OrderOption> optionsAdapter;
    LinearLayout loadingView;
    LinearLayout holderView;
    TextView holderTextView;
    TextView holderActionView;

    /**
     * what is a bit mask: 0x1 redraws the list rows and 0x2 recomputes which views are shown, so 3
     * does both.
     */
    public void refreshState(byte what) {
        if ((what & 0x1) == 0x1) {
            optionsAdapter.notifyDataSetChanged();
        }
        if ((what & 0x2) == 0x2) {
            // The placeholder appears only when the adapter and the stored options are both empty
            // and no load is shown. Its text is "still loading" for a null pendingMessage,
            // "options not found" for an empty one, or the message itself.
            if ((optionsAdapter.getCount() == 0) && (appState.optionsHolder.options.size() == 0) && (loadingView.getVisibility() == View.GONE)) {
                if (appState.pendingMessage == null) {
                    holderTextView.setText(R.string.loading_still);
                } else if (appState.pendingMessage.isEmpty()) {
                    holderTextView.setText(R.string.options_not_found);
                } else {
                    holderTextView.setText(appState.pendingMessage);
                }
                // The action view appears only alongside a real, non-empty message.
                holderActionView.setVisibility((appState.pendingMessage != null) && !appState.pendingMessage.isEmpty() ? View.VISIBLE : View.GONE);

                holderView.setVisibility(View.VISIBLE);
                optionsWrap.setVisibility(View.GONE);
            } else {
                holderView.setVisibility(View.GONE);
                // The list wrapper stays visible while either the adapter or the stored options
                // have items.
                optionsWrap.setVisibility((optionsAdapter.getCount() != 0) || (appState.optionsHolder.options.size() != 0) ? View.VISIBLE : View.GONE);
            }
        }
    }

    public void onLoadFinished(String msg) {
        // Clearing presetsLoading lets loadPresets send a new request.
        appState.presetsLoading = false;
        loadingView.setVisibility(View.GONE);

        refreshState((byte)2);
        // Only a non-empty message is shown; null or "" finishes silently.
        if (msg != null && !msg.isEmpty()) {
            messenger.showMessage(msg);
        }
    }

    /**
     * Done returns the current index string under RESULT_OK, and cancel returns RESULT_CANCELED.
     * The string is put into the intent before optionsHolder is reset, so the reset cannot empty
     * the result.
     */
    public void finishWithResult(boolean done) {
        if (done) {
            Intent data = new Intent();

            data.putExtra("optionsIndex", appState.optionsHolder.optionsIndex);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        appState.optionsHolder.reset();

        finish();
    }

    public void loadPresets() {
        // presetsLoading is an in-flight guard: showLoading sets it and onLoadFinished clears it.
        if (!appState.presetsLoading) {
            // Presets are requested only when option titles exist and the titles and codes arrays
            // are the same length; otherwise a toast explains that no options were found.
            if ((appState.tariffData.optionTitles != null) && (appState.tariffData.optionTitles.length != 0)
                    && (appState.tariffData.optionTitles.length == appState.tariffData.optionCodes.length)) {

                RequestParams params = new RequestParams();
                params.setUrl("/settings-presets");
                params.addParam("userId", appState.userId);

                OptionLoadTask task = new OptionLoadTask(this);
                task.execute(params);
            } else {
                messenger.showToast(R.string.options_not_found);
            }
        }
    }

    public void showLoading() {
        appState.presetsLoading = true;
        loadingView.setVisibility(View.VISIBLE);

        refreshState((byte)2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option_select);

        appContext = this;
        gson = new Gson();
        appState = AppState.getInstance();
        messenger = new UiHelper(appContext);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setIcon(R.drawable.ic_launcher_transparent);

        if (appState.userId == 0) {
            messenger.verifySession();
        }


        // A null index becomes "", and a short one is padded with '0' up to the title count: "10"
        // with four titles becomes "1000". A longer string is left as it is.
        if (appState.optionsHolder.optionsIndex == null) {
            appState.optionsHolder.optionsIndex = "";
        }
        if (appState.tariffData.optionTitles != null
                && appState.optionsHolder.optionsIndex.length() < appState.tariffData.optionTitles.length) {
            for (int i = appState.optionsHolder.optionsIndex.length(); i < appState.tariffData.optionTitles.length; i++) {
                appState.optionsHolder.optionsIndex += '0';
            }
        }

        // Flags are synced only when the index, titles and options all have the same length.
        // Example: index "1010" selects options 0 and 2 and sets selectedCount to 2.
        if (!appState.optionsHolder.optionsIndex.isEmpty() && appState.tariffData.optionTitles != null &&
                appState.optionsHolder.optionsIndex.length() == appState.tariffData.optionTitles.length &&
                appState.optionsHolder.optionsIndex.length() == appState.optionsHolder.options.size()) {

            appState.optionsHolder.selectedCount = 0;
            for (int i = 0; i < appState.tariffData.optionTitles.length; i++) {
                // Each option is set both ways: one left selected by a Back or Up is cleared.
                boolean selected = appState.optionsHolder.optionsIndex.charAt(i) == '1';
                appState.optionsHolder.options.get(i).isSelected(selected);
                if (selected) {
                    appState.optionsHolder.selectedCount++;
                }
            }
        }

        optionsWrap = (LinearLayout)findViewById(R.id.optionsWrap);
        // Initial visibility only; the refreshState call at the end of onCreate recalculates it.
        optionsWrap.setVisibility(appState.optionsHolder.options.size() == 0 ? View.GONE : View.VISIBLE);

        optionsList = (ListView)findViewById(R.id.list);
        optionsAdapter = new OptionAdapter(this, appState.optionsHolder.options);
        optionsList.setAdapter(optionsAdapter);

        optionsList.setOnItemClickListener(new OptionItemClickListener(this));
        ((Button)findViewById(R.id.cancel)).setOnClickListener(new OptionSelectBackListener(this));
        ((Button)findViewById(R.id.done)).setOnClickListener(new OptionSelectDoneListener(this));

        loadingView = (LinearLayout)findViewById(R.id.loading);

        holderView = (LinearLayout)findViewById(R.id.holder);
        holderTextView = (TextView)findViewById(R.id.holderText);
        holderActionView = (TextView)findViewById(R.id.holderAction);
        holderActionView.setOnClickListener(new OptionSelectNextListener(this));

        // With a pending message no load starts, and the placeholder shows that message instead.
        if (appState.pendingMessage == null)
            loadPresets();

        refreshState((byte) 2);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        final int itemId = item.getItemId();
        switch (itemId) {
            // The Up arrow cancels like the cancel button but, unlike finishWithResult, leaves
            // optionsHolder as it is.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The session is checked again on every start, not only when userId is 0 during onCreate.
        messenger.verifySession();
    }
}
