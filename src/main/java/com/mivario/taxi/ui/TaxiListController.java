package com.mivario.taxi.ui;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivario.taxi.app.AppState;
import com.mivario.taxi.app.MainActivity;
import com.mivario.taxi.app.R;
import com.mivario.taxi.app.UiHelper;
import com.mivario.taxi.model2.Taxi;
import com.mivario.taxi.net.RequestParams;

import java.util.ArrayList;

/**
 * Drives the taxi list screen. State is in app.taxiList (entries, page, label, loadedTime), and the
 * loading flag lets only one list request run at a time.
 */
public class TaxiListController {
    protected Context context;
    protected AppState app;
    protected com.google.gson.Gson gson;
    protected boolean loading;

    ArrayAdapter<Taxi> adapter;
    ListView listView;
    View footerView;
    LinearLayout holderLayout, loadingView;
    TextView holderAction, holderText;
    protected UiHelper messages;

    public TaxiListController(Context context) {
        this.context = context;
        gson = new com.google.gson.Gson();
        app = AppState.getInstance();
        messages = new UiHelper(this.context);
        loading = false;
    }

    /**
     * loading is set here and cleared only in onLoadFinished. Until then, loadTaxis ignores new
     * calls.
     */
    public void showLoading() {
        loading = true;
        loadingView.setVisibility(View.VISIBLE);
        updateViews((byte) 2);
    }

    /**
     * Callers pass 1, 2 or 3, where 3 does both updates.
     */
    public void updateViews(byte flags) {
		/*
		 *	Флаги обновления:
		 *	[000]0 => ничего не обновлять
		 *	[000]1 => обновить данные
		 *	[000]2 => обновить ошибку и кнопку
		 */

        if ((flags & 1) == 1) {
            // обновляем данные в адаптере в любом случае
            adapter.notifyDataSetChanged();
        }

        if ((flags & 2) == 2) {
            // если пустой список, то показывать надпись об ошибке,
            if (adapter.getCount() == 0 && app.taxiList.entries.size() == 0 && loadingView.getVisibility() == View.GONE) {
                // Placeholder logic, used only while no load is shown: a null label means no
                // answer yet, an empty label means the list loaded with no taxis, and any other
                // text is an error that also gets the retry action.
                if (app.taxiList.label == null) holderText.setText(R.string.loading_still);
                else if (app.taxiList.label.isEmpty()) holderText.setText(R.string.taxiList_none);
                else holderText.setText(app.taxiList.label);
                holderAction.setVisibility(app.taxiList.label == null || app.taxiList.label.isEmpty() ? View.GONE : View.VISIBLE);
                holderLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                holderLayout.setVisibility(View.GONE);
                listView.setVisibility(adapter.getCount() == 0 && app.taxiList.entries.size() == 0 ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Page 1 is the first list. Page 2 requests further pages with status "off" and sends nextPage
     * as the page value.
     */
    public void loadTaxis(int page) {
        // process a task
        if (loading) return;

        // Stored before the request so the task and the retry action use the same page.
        app.taxiList.page = page;

        if (app.taxiList.page == 2 && footerView != null)
            ((TextView) footerView.findViewById(R.id.taxiShowAll)).setText(R.string.loading_still);

        RequestParams params = new RequestParams();
        params.setUrl("/taxi");
        params.addParam("userId", app.userId);
        if (app.taxiList.page == 2) {
            params.addParam("page", app.taxiList.nextPage);
            params.addParam("status", "off");
        }

        new LoadTaxisTask(this).execute(new RequestParams[]{params});
    }

    public void setTaxiEnabled(int id, boolean enabled) {
        // Ids of 0 or less count as missing and are never sent.
        if (id <= 0) {
            messages.showToast(R.string.taxi_not_found);
            return;
        }

        RequestParams params = new RequestParams();
        params.setUrl("/settings-taxi");
        params.addParam("userId", app.userId);
        params.addParam("taxiId", id);
        params.addParam("enabled", enabled ? "yes" : "no");

        new SetTaxiEnabledTask(this).execute(new RequestParams[]{params});
    }

    public void bindViews(View root) {
        loadingView = (LinearLayout) root.findViewById(R.id.loading);
        holderLayout = (LinearLayout) root.findViewById(R.id.holder);
        holderText = (TextView) root.findViewById(R.id.holderText);
        holderAction = (TextView) root.findViewById(R.id.holderAction);
        holderAction.setOnClickListener(new LoadingClickListener(this));

        // bind taxi list
        adapter = new TaxiListAdapter(context, app.taxiList.entries);

        listView = (ListView) root.findViewById(R.id.list);

        // The footer is added only outside page-2 mode, which a cache older than 3 hours leaves
        // below. LoadTaxisTask removes it when a page-2 response arrives.
        if (app.taxiList.page != 2 || System.currentTimeMillis() - app.taxiList.loadedTime > 10800000) {
            footerView = ((MainActivity) context).getLayoutInflater().inflate(R.layout.activity_main_fr_taxilist_footer, null);
            if (footerView != null) listView.addFooterView(footerView, null, false);
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new TaxiItemClickListener(this));
        listView.setOnScrollListener(new TaxiScrollListener(this));

        // first load, or the cached list is older than 3 hours
        if (app.taxiList.loadedTime == 0) loadTaxis(1);
        else if (System.currentTimeMillis() - app.taxiList.loadedTime > 10800000) {
            app.taxiList.reset();
            adapter.clear();
            loadTaxis(1);
        }

        updateViews((byte) 2);
    }

    /**
     * Called after every finished list load, not only failures. It ends loading and shows the
     * message only if it is non-empty.
     */
    public void onLoadFinished(String message) {

        loadingView.setVisibility(View.GONE);
        loading = false;
        updateViews((byte) 2);
        if (message != null && !message.isEmpty()) messages.showMessage(message);
    }

    /**
     * Only appends. Null or empty input leaves the list and views unchanged.
     */
    public void addTaxis(ArrayList<Taxi> array) {

        if (array == null || array.size() == 0) return;

        for (Taxi taxi : array) app.taxiList.entries.add(taxi);

        updateViews((byte) 3);
    }
}
