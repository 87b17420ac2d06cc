/*
 * Lets the user pick a route point for the order field stored in appState.pointSearch.resourceId,
 * by typed search, by the user's popular points, or, for the origin field, by the device location.
 * Each path builds RequestParams with an endpoint and starts a background task that is given this
 * activity. The search, popular and location tasks are kept in fields so that a new request can
 * cancel older ones. The isLoading flag, set by showLoading and cleared by hideLoading, makes each
 * request method return early while a load is shown. Search terms and results live in the shared
 * AppState singleton, so they outlast this screen; proceedToComment then moves on to
 * PointCommentActivity.
 */
package com.mivario.taxi.app;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import com.mivario.taxi.adapter.PointAdapter;
import com.mivario.taxi.model2.RoutePoint;
import com.mivario.taxi.net.RequestParams;
import com.mivario.taxi.sub.DialogBuilder;

public class PointSelectActivity extends android.support.v4.app.FragmentActivity {
    protected Context context;
    protected com.google.gson.Gson gson;
    protected AppState appState;
    protected UiHelper helper;
    /**
     * Read by searchPoints, loadPopularPoints and locateUser as a guard; only showLoading and
     * hideLoading change it.
     */
    private boolean isLoading = false;

    LinearLayout loadingLayer;

    ImageView clearButton;
    EditText searchField;

    ArrayAdapter<RoutePoint> pointsAdapter;

    ListView pointsList;
    FrameLayout locateButton;

    PointLoadTask locationTask;
    PointSearchTask searchTask;
    PopularPointsTask popularTask;

    /**
     * Sends the current term, page and optional city to /order-location, cancelling any running
     * search, popular or location task before replacing searchTask.
     */
    public void searchPoints () {
        if (isLoading) return;
        // Terms shorter than two characters are skipped unless they are all digits, so "a" is
        // ignored but "7" is sent; an empty term fails both tests, since the pattern needs at
        // least one digit.
        if (appState.pointSearch.searchTerm.length() < 2 && !appState.pointSearch.searchTerm.matches("^[0-9]+$")) return;

        try {
            RequestParams params = new RequestParams();
            params.setUrl("/order-location");
            params.addParam("page", appState.pointSearch.page);
            params.addParam("term", appState.pointSearch.searchTerm);
            // city is only left out when null; clearSearch sets it to an empty string, which is
            // still sent.
            if (appState.pointSearch.city != null) params.addParam("city", appState.pointSearch.city);

            if (searchTask != null) searchTask.cancelSearch();
            if (popularTask != null) popularTask.cancelMore();
            if (locationTask != null) locationTask.cancelLoad();
            searchTask = new PointSearchTask(this);
            searchTask.execute(params);
        } catch (Exception ex) {
            helper.showToast(R.string.err_empty);
        }
    }
    /**
     * Requests /history-popular-points for the signed-in user. A userId of 0 is treated as signed
     * out and leads to the error toast instead of a request. Only an older popular task is
     * cancelled here, not a running search.
     */
    public void loadPopularPoints () {
        if (isLoading) return;

        try {
            if (appState.userId == 0) throw new Exception("User is null");

            RequestParams params = new RequestParams();
            params.setUrl("/history-popular-points");
            params.addParam("userId", appState.userId);

            if (popularTask != null) popularTask.cancelMore();
            popularTask = new PopularPointsTask(this);
            popularTask.execute(params);
        } catch (Exception ex) {
            helper.showToast(R.string.err_empty);
        }
    }
    /**
     * Turns the device's last known position into a point through /order-point. When neither the
     * network nor the GPS provider is enabled, it only offers a dialog whose positive button goes
     * to LocationSettingsListener. Otherwise it reads the network fix first and asks GPS only when
     * that gave none.
     */
    public void locateUser () {
        if (isLoading) return;

        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            if (locationManager == null) throw new Exception("LocationManager is null");

            if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                DialogBuilder builder = new DialogBuilder(context);
                builder.setTitle(R.string.order_gps_alert_title);
                builder.setMessage(R.string.order_gps_alert_text);
                builder.setCancelable(true);
                builder.setCanceledOnTouchOutside(true);
                builder.setNegativeButton(R.string.d_cancel, null);
                builder.setPositiveButton(R.string.d_on, new LocationSettingsListener(this));
                builder.create().show();
            } else {
                LocationUpdateListener listener = new LocationUpdateListener(this);
                Location location = null;
                double lat = 0, lng = 0;

                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    // Updates are requested with a 10000 ms and 10 m minimum but removed a few
                    // lines later, so the position used here comes from getLastKnownLocation.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 10, listener);
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {
                        lat = location.getLatitude();
                        lng = location.getLongitude();
                    }
                }

                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && location == null) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, listener);
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (location != null) {
                        lat = location.getLatitude();
                        lng = location.getLongitude();
                    }
                }

                locationManager.removeUpdates(listener);

                // A fix at exactly 0,0 is treated like a missing one; the thrown exception only
                // leads to the log entry in the catch.
                if (location == null || (lat == 0 && lng == 0)) {
                    helper.showToast(R.string.order_err_gps);
                    throw new Exception("Can't get location");
                }

                RequestParams params = new RequestParams();
                params.setUrl("/order-point");
                params.addParam("lat", lat);
                params.addParam("lng", lng);

                if (locationTask != null) locationTask.cancelLoad();
                locationTask = new PointLoadTask(this);
                locationTask.execute(params);
            }
        } catch (Exception ex) {
            // Failures are logged and not shown to the user, apart from the GPS toast above.
            Log.e("POINTS/1", String.valueOf(ex.getMessage()));
        }
    }

    /**
     * Paired with hideLoading; while the layer is visible, the three request methods return
     * without doing anything.
     */
    public void showLoading () {
        isLoading = true;
        loadingLayer.setVisibility(View.VISIBLE);
    }
    public void hideLoading () {
        loadingLayer.setVisibility(View.GONE);
        isLoading = false;
    }
    /**
     * Resets the search to page 1 with hasMore true and an empty term and city. cachedPoints is
     * left untouched, so onCreate can still refill the list from it.
     */
    public void clearSearch () {
        appState.pointSearch.foundPoints.clear();
        pointsAdapter.clear();
        appState.pointSearch.searchTerm = "";
        appState.pointSearch.city = "";
        appState.pointSearch.page = 1;
        appState.pointSearch.hasMore = true;
    }
    /**
     * When the point passes the check, moves on to PointCommentActivity with
     * FLAG_ACTIVITY_FORWARD_RESULT, so the result that activity sets goes to whoever started this
     * one, and closes this screen.
     */
    public void proceedToComment () {
        // Refuse the same point at both ends: the origin is compared with the first destination
        // and the first destination with the origin. The check is skipped when orderForm or its
        // route is null.
        if (appState.orderForm != null)
            if (appState.orderForm.order != null)
                if ((appState.pointSearch.resourceId == R.id.orderFrom || appState.pointSearch.resourceId == R.id.orderTo_0)
                        && appState.pointSearch.point.is(appState.pointSearch.resourceId == R.id.orderFrom ? appState.orderForm.order.getTo(0) : appState.orderForm.order.getFrom())) {
                    helper.showToast(R.string.points_err_same);
                    return;
                }
        Intent commentIntent = new Intent(this, PointCommentActivity.class);
        commentIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(commentIntent);
        finish();
    }

    /**
     * Builds the screen from appState.pointSearch: the title follows resourceId, the search field
     * and list are restored from the saved term and results, and the locate header is added only
     * when picking the origin.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_select);

        // Initialize app context values
        context = this;
        gson = new com.google.gson.Gson();

        appState = AppState.getInstance();
        helper = new UiHelper(context);

        // Initialize view elements
        android.app.ActionBar bar = getActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setIcon(R.drawable.ic_launcher_transparent);

        // Titles are set only for orderFrom and orderTo_0 to orderTo_2; any other resourceId keeps
        // the default title.
        if (appState.pointSearch.resourceId == R.id.orderFrom) bar.setTitle(getResources().getString(R.string.order_label_from));
        else if (appState.pointSearch.resourceId == R.id.orderTo_0 || appState.pointSearch.resourceId == R.id.orderTo_1 || appState.pointSearch.resourceId == R.id.orderTo_2) bar.setTitle(getResources().getString(R.string.order_label_to));

        loadingLayer = (LinearLayout) findViewById(R.id.loading);

        clearButton = (ImageView) findViewById(R.id.delCross);
        clearButton.setOnClickListener(new PointSelectClearListener(this));
        // The clear cross is visible only when a term is saved.
        clearButton.setVisibility(appState.pointSearch.searchTerm.length() > 0 ? View.VISIBLE : View.INVISIBLE);

        searchField = (EditText) findViewById(R.id.pointFind);
        // The && binds tighter than ||, so this branch runs when the field already has text or no
        // term is saved. An empty foundPoints is then refilled from cachedPoints, and popular
        // points are loaded only when no cache exists. Otherwise the saved term, e.g. "Len", is
        // put back with the cursor at its end.
        if (searchField.getText() != null && !searchField.getText().toString().isEmpty() || appState.pointSearch.searchTerm == null || appState.pointSearch.searchTerm.isEmpty()) {
            if (appState.pointSearch.foundPoints.size() == 0 && appState.pointSearch.cachedPoints != null)
                for (RoutePoint point: appState.pointSearch.cachedPoints)
                    appState.pointSearch.foundPoints.add(point);
            else if (appState.pointSearch.cachedPoints == null)
                loadPopularPoints();
        } else {
            searchField.setText(appState.pointSearch.searchTerm);
            searchField.setSelection(appState.pointSearch.searchTerm.length());
        }
        // The watcher is attached after the term is restored, so setText above does not reach it
        // as a user edit.
        searchField.addTextChangedListener(new PointSearchWatcher(this));

        // The adapter is backed by pointSearch.foundPoints, which is why clearSearch clears both.
        pointsAdapter = new PointAdapter(this, appState.pointSearch.foundPoints);

        pointsList = (ListView) findViewById(R.id.pointsList);
        if (appState.pointSearch.resourceId == R.id.orderFrom) {
            View headerView = getLayoutInflater().inflate(R.layout.activity_point_select_header, null);
            if (headerView != null) {
                locateButton = (FrameLayout) headerView.findViewById(R.id.pointsLocate);
                locateButton.setOnClickListener(new PointSearchClickListener(this));
                // Added as a non-selectable header, so item positions reported to the list's
                // listeners include it when picking the origin.
                pointsList.addHeaderView(headerView, null, false);
            }
        }

        pointsList.setAdapter(pointsAdapter);
        pointsList.setOnScrollListener(new PointScrollListener(this));
        pointsList.setOnItemClickListener(new PointItemClickListener(this));
    }
    /**
     * The Up button cancels the pick with RESULT_CANCELED and closes the screen.
     */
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
}
