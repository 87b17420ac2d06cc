/*
 * Drives the order history list. bindViews wires the views and pull-to-refresh, and requests go
 * through LoadOrdersTask, whose results addOrders merges into appState.history.orders, the list
 * the adapter is built on. The loading and refreshing flags gate requests: loadOrders returns
 * early while a load runs, and refreshing switches the request to page 1. updateViews takes a bit
 * mask, 1 to redraw the list and 2 to recompute the empty placeholder, and the methods that change
 * orders or loading state end in it. bindViews must run before any load, since showLoading and
 * onLoadFinished touch the views it finds.
 */
package com.mivario.taxi.history;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mivario.taxi.app.R;
import com.mivario.taxi.app.AppState;
import com.mivario.taxi.app.UiHelper;
import com.mivario.taxi.model2.Order;
import com.mivario.taxi.model2.OrderCard;
import com.mivario.taxi.model2.RateDetail;
import com.mivario.taxi.net.RequestParams;

import java.util.ArrayList;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;

/**
 * Screen state for the order history list. The adapter is built over appState.history.orders, and
 * every change below edits that list and then calls updateViews.
 */
public class OrderHistory {

    protected Context context;
    protected Gson gson;
    protected AppState appState;
    protected UiHelper toaster;

    PullToRefreshLayout refreshLayout;
    ListView listView;
    ArrayAdapter<OrderCard> adapter;

    LinearLayout loadingView;
    LinearLayout holderView;
    TextView holderText;
    TextView holderAction;

    /**
     * Set by pull-to-refresh so the next load asks for page 1 instead of history.page. It is
     * cleared when that load finishes.
     */
    boolean refreshing = false;
    /**
     * True from showLoading until onLoadFinished. loadOrders returns early while it is set.
     */
    boolean loading = false;

    /********************************************************
     * Constructor
     ********************************************************/

    public OrderHistory(Context c) {
        context = c;
        gson = new Gson();
        appState = AppState.getInstance();
        toaster = new UiHelper(context);
    }

    /********************************************************
     * Helpers
     ********************************************************/

    public int indexOfOrder(int orderId) {
        // This is a linear scan that returns the first card whose order id matches, or -1;
        // addOrders and applyOrderRate use it to replace or update a card in place.
        for (int i=0; i<appState.history.orders.size(); i++) {
            if (appState.history.orders.get(i).getOrder().getOrderId() == orderId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Does nothing when there is no history. Both bits are used so the list redraws and the
     * placeholder is recomputed.
     */
    public void clearOrders() {
        if (appState.history != null) {
            if (appState.history.orders != null) {
                appState.history.orders.clear();
            }
            if (adapter != null) {
                adapter.clear();
            }
            updateViews((byte) 3);
            appState.history.cleared = false;
        }
    }

    public void updateViews(byte change) {
        if (adapter == null) {
            return;
        }

        if ((change & 1) == 1) {
            adapter.notifyDataSetChanged();
        }

        if ((change & 2) == 2) {
            // The placeholder shows only when both the adapter and the list are empty and the
            // loading view is gone. For example, after a failed first load the list is empty and
            // loading is hidden, so the error text is shown with the retry action.
            if (adapter.getCount() == 0 && appState.history.orders.size() == 0 && loadingView.getVisibility() == View.GONE) {
                // A null message is shown as still loading. An empty one, set by a load that ended
                // without error, is shown as no history.
                if (appState.history.message == null) {
                    holderText.setText(R.string.loading_still);
                } else if (appState.history.message.isEmpty()) {
                    holderText.setText(R.string.history_none);
                } else {
                    holderText.setText(appState.history.message);
                }
                // Retry is offered only for a non-empty message, that is, an error text or a
                // server state.
                holderAction.setVisibility((appState.history.message != null && !appState.history.message.isEmpty()) ? View.VISIBLE : View.GONE);
                holderView.setVisibility(View.VISIBLE);
            } else {
                holderView.setVisibility(View.GONE);
            }
        }
    }

    /********************************************************
     * Order rate application
     ********************************************************/

    public void applyOrderRate(int orderId, String json) {
        try {
            // Every rejected case ends in one of the two catches, which show the same
            // order-not-found toast: an id that is not positive, empty JSON, a null detail, or an
            // order not in the list.
            if (orderId <= 0) {
                throw new Exception("orderId is null");
            }
            if (json == null || json.isEmpty()) {
                throw new JsonSyntaxException("json is null");
            }

            RateDetail rateDetail = gson.fromJson(json, RateDetail.class);
            if (rateDetail == null) {
                throw new JsonSyntaxException("rateDetail is null");
            }

            int i = indexOfOrder(orderId);
            if (i >= 0) {
                // The detail's average becomes the user's rate, and the detail itself is stored
                // too; bit 1 redraws only the list.
                appState.history.orders.get(i).getOrder().setUserRate(rateDetail.getAvg());
                appState.history.orders.get(i).getOrder().setUserRateDetail(rateDetail);
                updateViews((byte)1);
            } else {
                throw new Exception("order not found");
            }
        } catch (JsonSyntaxException e) {
            toaster.showToast(R.string.order_not_found);
        } catch (Exception e) {
            toaster.showToast(R.string.order_not_found);
        }
    }

    /********************************************************
     * Main helpers
     ********************************************************/

    public void bindViews(View apiView) {
        refreshLayout = (PullToRefreshLayout) apiView.findViewById(R.id.pullLayout);
        // The cast requires the Context given to the constructor to be an Activity.
        ActionBarPullToRefresh.from((Activity) context)
               .allChildrenArePullable()
                    .listener(new PullRefreshListener(this))
                    .setup(refreshLayout);

        // The adapter is built on appState.history.orders, so appState.history must be non-null
        // when binding.
        adapter = new OrderAdapter(context, appState.history.orders);

        listView = (ListView) apiView.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new ScrollListener(this));

        loadingView = (LinearLayout) apiView.findViewById(R.id.loading);
        holderView = (LinearLayout) apiView.findViewById(R.id.holder);
        holderText = (TextView) apiView.findViewById(R.id.holderText);
        holderAction = (TextView) apiView.findViewById(R.id.holderAction);
        holderAction.setOnClickListener(new RetryClickListener(this));

        // A first load starts only if no load has ever finished (lastUpdate is 0). It runs after
        // loadingView is found because onPreExecute calls showLoading.
        if (appState.history.lastUpdate == 0) {
            loadOrders();
        }
        updateViews((byte)2);
    }

    /********************************************************
     * Loading Orders
     ********************************************************/

    public void onLoadFinished(String message) {
        loading = false;
        // The loading view is hidden before updateViews(2) because the placeholder test needs it
        // gone.
        loadingView.setVisibility(View.GONE);
        updateViews((byte) 2);
        if (message != null && !message.isEmpty()) {
            toaster.showMessage(message);
        }
    }

    public void addOrders(ArrayList<OrderCard> orders, boolean onTop) {
        if (orders == null || orders.size() == 0) {
            return;
        }

        // This is taken once before the loop: when the list starts empty, no card of the batch is
        // looked up and every card is inserted.
        boolean isEmpty = (appState.history.orders.size() == 0);

        int index;
        for (OrderCard card : orders) {
            Order order = card.getOrder();
            index = isEmpty ? -1 : indexOfOrder(order.getOrderId());
            // A card already present by order id replaces the old one in place, so a refresh
            // updates rows without duplicating them.
            if (index >= 0) {
                appState.history.orders.set(index, card);
            } else {
                // With onTop, each new card goes to index 0 in turn, so new cards A then B end up
                // as B, A at the head.
                if (onTop) {
                    appState.history.orders.add(0, card);
                } else {
                    appState.history.orders.add(card);
                }
            }
        }
        updateViews((byte)3);
    }

    public void setRefreshing(boolean isRefreshing) {
        refreshing = isRefreshing;
    }

    /**
     * loading becomes true in the task's onPreExecute, which runs before execute returns, so a
     * second call is ignored until the first finishes. A pull ignored so ends at once, so the page
     * that is loading is not taken for a refresh.
     */
    public void loadOrders() {
        if (loading) {
            if (refreshing) {
                refreshing = false;
                refreshLayout.setRefreshComplete();
            }
            return;
        }

        RequestParams params = new RequestParams();
        params.setUrl("/history");
        params.addParam("userId", appState.userId);
        // A refresh asks for page 1 with a limit equal to the loaded count, so one request covers
        // every row already shown; for example, 45 loaded orders give page 1 with limit 45. With
        // none loaded, no limit is sent.
        if (refreshing) {
            params.addParam("page", 1);
            if (appState.history.orders.size() > 0) {
                params.addParam("limit", appState.history.orders.size());
            }
        } else {
            // A normal load asks for history.page, which LoadOrdersTask advances after a
            // successful non-refresh load.
            params.addParam("page", appState.history.page);
        }

        new LoadOrdersTask(this).execute(params);
    }

    /********************************************************
     * Loading Taxi Image
     ********************************************************/

    public void loadTaxiImage(int position) {
        try {
            // Every check below throws into the catch, which shows the image error toast. Only a
            // row with a taxi, a non-empty image address and no bitmap yet starts a download.
            if (appState.history == null || appState.history.orders.size() == 0) {
                throw new Exception("List is null");
            }
            if (appState.history.orders.size() <= position) {
                throw new Exception("Item is null");
            }
            if (appState.history.orders.get(position).getTaxi() == null || appState.history.orders.get(position).getTaxi().getImage().isEmpty()) {
                throw new Exception("Taxi is null");
            }
            if (appState.history.orders.get(position).getTaxi().getImageBitmap() != null) {
                throw new Exception("Image already exists");
            }

            // The position goes to the task so that the bitmap is stored on that row when it
            // arrives.
            new LoadImageTask(this, position).execute(appState.history.orders.get(position).getTaxi().getImage());

        } catch (Exception e) {
            toaster.showToast(R.string.err_image);
        }
    }

    /********************************************************
     * Loading Layout
     ********************************************************/

    public void showLoading() {
        // updateViews(2) hides the placeholder because the loading view is now visible.
        loading = true;
        loadingView.setVisibility(View.VISIBLE);
        updateViews((byte) 2);
    }

}
