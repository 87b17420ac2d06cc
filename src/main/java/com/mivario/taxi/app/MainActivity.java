/*
 * Runs the app's main tabbed screen: a ViewPager whose pages follow action-bar tabs built from the
 * tariff data's tab titles, with the order form, order history, status list and taxi list each
 * driven by its own controller. View clicks arrive at onClickEvent, which dispatches on the view
 * id and takes the clicked item from the view tag. Shared data lives in the AppState singleton,
 * and some child screens are fed through it before launch. Their results come back under request
 * codes 10 (point), 20 (options), 30 (rating) and 40 (settings) and are passed to the matching
 * controller. onStart and onStop pair the broadcast receiver, and onResume and onPause switch the
 * status refresh timer.
 */
package com.mivario.taxi.app;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import com.google.gson.Gson;
import com.mivario.taxi.adapter.OrderForm;
import com.mivario.taxi.fragment.MainPagerAdapter;
import com.mivario.taxi.history.OrderHistory;
import com.mivario.taxi.model.TaxiCommentsState;
import com.mivario.taxi.model2.Order;
import com.mivario.taxi.model2.OrderCard;
import com.mivario.taxi.model2.RateDetail;
import com.mivario.taxi.model2.Taxi;
import com.mivario.taxi.adapter2.OrderListController;
import com.mivario.taxi.net.RequestParams;
import com.mivario.taxi.sub.AgreementDialog;
import com.mivario.taxi.sub.ArrivedDialog;
import com.mivario.taxi.sub.CancelCommentDialog;
import com.mivario.taxi.sub.CancelOrderDialog;
import com.mivario.taxi.sub.DateTimeDialog;
import com.mivario.taxi.sub.RateDialogFragment;
import com.mivario.taxi.ui.TaxiListController;

public class MainActivity extends FragmentActivity implements ActionBar.TabListener {
    private ViewPager tabPager;
    Context appContext;
    UiHelper messenger;
    AppState appState;
    Gson gson;
    MediaPlayer player;
    ActionBar actionBar;
    public OrderForm orderController;
    public OrderHistory historyController;
    public TaxiListController taxiController;
    public OrderListController statusController;
    /**
     * Created with the activity but registered for broadcasts only between onStart and onStop.
     */
    private BroadcastReceiver messageReceiver = new NotificationReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; it enables the title-bar spinner that showTitleProgress
        // and hideTitleProgress switch on and off.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_main);

        appContext = this;
        gson = new Gson();
        appState = AppState.getInstance();
        messenger = new UiHelper(appContext);

        tabPager = (ViewPager)findViewById(R.id.mainTabPager);
        // Pager pages and action-bar tabs share positions, so tab index n always shows page n.
        tabPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));

        actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(false);
        actionBar.setIcon(R.drawable.ic_launcher_transparent);
        // tab navigation mode
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // The controllers are built before the tabs are added, because selecting a tab calls into
        // statusController through onTabSelected.
        if (orderController == null) {
            orderController = new OrderForm(this);
        }
        if (historyController == null) {
            historyController = new OrderHistory(this);
        }
        if (statusController == null) {
            statusController = new OrderListController(this);
        }
        if (taxiController == null) {
            taxiController = new TaxiListController(this);
        }

        // One tab per entry in tariffData.mainTabs, in array order; selectTab checks its ids
        // against this same array's length.
        for (String tabTitle : appState.tariffData.mainTabs) {
            actionBar.addTab(actionBar.newTab().setText(tabTitle).setTabListener(this));
        }
        // An empty mainTitles array leaves the action bar's default title in place.
        if (appState.tariffData.mainTitles.length > 0) {
            actionBar.setTitle(appState.tariffData.mainTitles[0]);
        }
        tabPager.setOnPageChangeListener(new MainPageChangeListener(this));

        // Restores the stored discount onto the user state, using 0 when it was never saved;
        // nothing is restored while there is no user state.
        SharedPreferences prefs = messenger.getPrefs();
        if (appState.userState != null) {
            appState.userState.discount = prefs.getFloat("userDiscount", 0);
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Moves the pager to the tapped tab, then marks the status list visible only for tab 1
        // (tab 0 or 2 gives false), so processEvents works with the current visibility.
        int tabId = tab.getPosition();
        tabPager.setCurrentItem(tabId);

        appState.statusList.statusVisible = (tabId == 1);
        if (statusController != null) {
            statusController.processEvents();
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

    }

    /**
     * Valid ids run from 0 to mainTabs.length - 1. A bad id or a missing action bar ends in a
     * toast and is never rethrown.
     */
    public void selectTab(int tabId) {
        // Both failures are thrown only to reach the shared catch, so a single toast covers a bad
        // id and a missing action bar.
        try {
            if (actionBar != null) {
                if (tabId >= 0 && tabId < appState.tariffData.mainTabs.length) {
                    actionBar.setSelectedNavigationItem(tabId);
                } else {
                    throw new Exception("TabId invalid");
                }
            } else {
                throw new Exception("ActionBar is null");
            }
        } catch (Exception e) {
            messenger.showToast(R.string.err_tab);
        }
    }

    public void showTitleProgress() {
        setProgressBarIndeterminateVisibility(true);
    }

    public void hideTitleProgress() {
        setProgressBarIndeterminateVisibility(false);
    }

    public void showComingDialog(Order order) {
        // The arrival dialog is skipped for complete orders and for status "client", and appears
        // at most once per order: comingShown is set only after show succeeds, so a failed show
        // can be tried again on a later call.
        if (!order.isComingShown() && !order.isComplete() && !order.getStatus().equals("client")) {
            ArrivedDialog dialogFragment = ArrivedDialog.newInstance(order.getOrderId());
            if (dialogFragment != null) {
                try {
                    // The tag includes the order id, so dialogs for different orders get distinct
                    // tags.
                    dialogFragment.show(getSupportFragmentManager(), "comingDialogFragment_" + order.getOrderId());
                    order.isComingShown(true);
                } catch (Exception e) {
                    Log.e("MAIN", String.valueOf(e.getMessage()));
                }
            }
        }
    }

    /**
     * Prepares appState.pointSearch for the field given by resourceId and opens
     * PointSelectActivity under request code 10; any failure, a zero id included, ends in a toast.
     */
    public void selectOrderPoint(int resourceId) {
        try {
            if (resourceId == 0)
                throw new Exception("resourceId is null");

            // Earlier search results are dropped when moving between the pickup field and a
            // destination field in either direction. Example: previous orderFrom, new orderTo_0
            // makes onlyFrom true and clears; previous orderTo_1, new orderTo_2 keeps the results;
            // previous 0 (no field yet) keeps them as well.
            boolean onlyFrom = ((appState.pointSearch.resourceId == R.id.orderFrom) && appState.pointSearch.resourceId != resourceId);
            boolean onlyTo = ((appState.pointSearch.resourceId > 0) && appState.pointSearch.resourceId != R.id.orderFrom && resourceId == R.id.orderFrom);
            if (onlyFrom || onlyTo) {
                appState.pointSearch.foundPoints.clear();
            }
            appState.pointSearch.resourceId = resourceId;
            // Any other id leaves pointSearch.point as it was from the previous search.
            switch (appState.pointSearch.resourceId) {
                case R.id.orderFrom:
                    appState.pointSearch.point = appState.orderForm.order.getFrom();
                    break;
                case R.id.orderTo_0:
                    appState.pointSearch.point = appState.orderForm.order.getTo(0);
                    break;
                case R.id.orderTo_1:
                    appState.pointSearch.point = appState.orderForm.order.getTo(1);
                    break;
                case R.id.orderTo_2:
                    appState.pointSearch.point = appState.orderForm.order.getTo(2);
                    break;
            }
            // A complete point prefills the search term and comment and becomes the only found
            // result, with hasMore off; an incomplete or missing point starts with an empty term
            // and comment.
            if (appState.pointSearch.point != null && appState.pointSearch.point.isComplete()) {
                appState.pointSearch.searchTerm = appState.pointSearch.point.getPointName();
                appState.pointSearch.comment = appState.pointSearch.point.getComment();

                appState.pointSearch.foundPoints.clear();
                appState.pointSearch.foundPoints.add(0, appState.pointSearch.point);
                appState.pointSearch.hasMore = false;

            } else {
                appState.pointSearch.searchTerm = "";
                appState.pointSearch.comment = "";
            }
            startActivityForResult(new Intent(this, PointSelectActivity.class), 10);
        } catch (Exception e) {
            messenger.showToast(R.string.order_err_point);
        }
    }

    public void openTaxiComments(Taxi taxi) {
        try {
            if (taxi == null)
                throw new Exception("Taxi is null");
            if (!taxi.isActive())
                throw new Exception("Taxi is inactive");

            // An existing comments state is kept only when it is for the same taxi. Otherwise it is
            // replaced by a new one for this taxi.
            if (appState.taxiComments == null || appState.taxiComments.taxi.getTaxiId() != taxi.getTaxiId()) {
                appState.taxiComments = new TaxiCommentsState();
                appState.taxiComments.taxi = taxi;
            }
            startActivity(new Intent(appContext, TaxiCommentsActivity.class));

        } catch (Exception e) {
            // The exception message picks the toast: a null taxi gets taxi_not_found, while an
            // inactive taxi or any other failure gets taxi_comments_self_not_found.
            if ("Taxi is null".equals(e.getMessage())) {
                messenger.showToast(R.string.taxi_not_found);
            } else {
                messenger.showToast(R.string.taxi_comments_self_not_found);
            }
        }
    }

    /**
     * Asks the server at /call about this order for the current user by running a CallRequestTask
     * with the built params.
     */
    public void requestCall(int orderId) {
        RequestParams params = new RequestParams();
        params.setUrl("/call");
        params.addParam("userId", appState.userId);
        params.addParam("orderId", orderId);

        CallRequestTask task = new CallRequestTask(this);
        task.execute(params);
    }

    /**
     * A driver taxi is reached through the server call request for the card's order; any other
     * taxi is dialed directly on its phone number. A null card or taxi does nothing.
     */
    public void handleTaxiCall(OrderCard card) {
        if (card != null && card.getTaxi() != null) {
            if (card.getTaxi().isDriver()) {
                int orderId = card.getOrder().getOrderId();
                requestCall(orderId);
            } else {
                messenger.dialPhone(card.getTaxi().getPhoneLong());
            }
        }
    }

    public void openOptions() {
        // Preselects the current order's options string, or an empty string when there is no order
        // form state. The result comes back under request code 20.
        appState.optionsHolder.optionsIndex = (appState.orderForm != null ? appState.orderForm.order.getOptions() : "");
        startActivityForResult(new Intent(this, OptionSelectActivity.class), 20);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result with no intent is reported before any case reads extras. Canceled results
        // fall through to the switch, where every case leaves them alone.
        if ((resultCode == RESULT_OK) && (data == null)) {
            messenger.showToast(R.string.err_empty);
            return;
        }
        switch (requestCode) {
            case 10:
                switch (resultCode) {
                    case RESULT_OK:
                        // resourceId falls back to 0 when the extra is missing; the point arrives
                        // as a JSON string, the form PointCommentActivity writes, and
                        // OrderForm.setPoint takes it as is.
                        int resourceId = data.getIntExtra("resourceId", 0);
                        String pointString = data.getStringExtra("point");
                        orderController.setPoint(resourceId, pointString);
                        break;
                    case RESULT_CANCELED:
                        break;
                }

                break;
            case 20:
                switch (resultCode) {
                    case RESULT_OK:
                        // The returned options string is the one OptionSelectActivity keeps, with
                        // a '1' at each selected option's position.
                        String optionsIndex = data.getStringExtra("optionsIndex");
                        orderController.selectOptions(optionsIndex);
                        break;
                    case RESULT_CANCELED:
                        break;
                }
                break;
            case 30:
                switch (resultCode) {
                    case RESULT_OK:
                        int orderId = data.getIntExtra("orderId", 0);
                        // The rating comes back as a JSON string and is matched to the history
                        // entry by orderId, which is 0 when the extra is missing.
                        String jsonString = data.getStringExtra("rateDetail");
                        historyController.applyOrderRate(orderId, jsonString);
                        break;
                    case RESULT_CANCELED:
                        break;
                }
                break;
            case 40:
                switch (resultCode) {
                    case RESULT_OK:
                        data.getIntExtra("action", 0);
                        break;
                    case RESULT_CANCELED:
                        break;
                }
                break;
        }
    }

    /**
     * Dispatches a click on the view id. List rows carry their item in the view tag, so the cast
     * in each case must match what the row stored: Taxi, OrderCard, Order, Integer order id,
     * String or RateDetail.
     */
    public void onClickEvent(View view) {
        int orderId;

        switch (view.getId()) {
            // A label tap forwards to its field: the from label opens the pickup point and the to
            // label opens the first destination.
            case R.id.orderFromLabel:
                selectOrderPoint(R.id.orderFrom);
                break;
            case R.id.orderToLabel:
                selectOrderPoint(R.id.orderTo_0);
                break;
            case R.id.orderFrom:
            case R.id.orderTo_0:
            case R.id.orderTo_1:
            case R.id.orderTo_2:
                selectOrderPoint(view.getId());
                break;
            case R.id.orderTo_1_delete:                                                             // Remove Second Destination
            case R.id.orderTo_2_delete:                                                             // Remove Third Destination
            case R.id.orderToAdd:                                                                   // Add New Destination
                orderController.onButtonClick(view.getId());
                break;

            case R.id.orderTimeLabel:
            case R.id.orderTime:
                // The date-time dialog opens only while an order form with an order exists, and
                // starts at that order's current datetime.
                if (appState.orderForm != null && appState.orderForm.order != null) {
                    DateTimeDialog fragment = DateTimeDialog.newInstance(appState.orderForm.order.getDatetime());
                    if (fragment != null) {
                        fragment.show(getSupportFragmentManager(), "datetimeDialogFragment");
                    }
                }
                break;

            // Tariff buttons map to indices 0, 1 and 2 in the order econom, comfort, business.
            case R.id.orderTariff_econom:
                orderController.selectTariff(0);
                break;
            case R.id.orderTariff_comfort:
                orderController.selectTariff(1);
                break;
            case R.id.orderTariff_business:
                orderController.selectTariff(2);
                break;

            case R.id.orderOptions:
                openOptions();
                break;

            case R.id.orderAdd:
                orderController.submitOrder();
                break;

            case R.id.statusTaxi:
                openTaxiComments((Taxi)view.getTag());
                break;
            case R.id.statusCall:
                handleTaxiCall((OrderCard) view.getTag());
                break;
            case R.id.statusCancel:
                Order orderToCancel = (Order)view.getTag();
                // An order still in "search" gets the CancelOrderDialog; any other status gets the
                // CancelCommentDialog instead.
                if (orderToCancel.getStatus().equals("search")) {
                    CancelOrderDialog cancelDialogFragment = CancelOrderDialog.newInstance(orderToCancel.getOrderId());
                    if (cancelDialogFragment != null) {
                        cancelDialogFragment.show(getSupportFragmentManager(), "cancelDialogFragment");
                    }
                } else {
                    CancelCommentDialog commentDialogFragment = CancelCommentDialog.newInstance(orderToCancel.getOrderId());
                    if (commentDialogFragment != null) {
                        commentDialogFragment.show(getSupportFragmentManager(), "cancelCommentDialogFragment");
                    }
                }
                break;
            case R.id.statusComplete:
                statusController.completeOrder(((Integer) view.getTag()).intValue());
                break;
            case R.id.statusComing:
                statusController.notifyComing(((Integer) view.getTag()).intValue());
                break;


            case R.id.historyExpandDetails:
                // The tag holds an order id, which is turned into an index in
                // appState.history.orders; a negative index means the order is not listed and
                // nothing changes.
                int orderToCollapse = ((Integer)view.getTag()).intValue();
                int collapseIndex = historyController.indexOfOrder(orderToCollapse);
                if (collapseIndex >= 0) {
                    // Flips the order's expand flag, then redraws the history views with mask 1.
                    appState.history.orders.get(collapseIndex).isExpand(!appState.history.orders.get(collapseIndex).isExpand());
                    historyController.updateViews((byte)1);
                }
                break;
            case R.id.historyUserRate:
                Intent intent = new Intent(appContext, UserRateActivity.class);
                orderId = ((Order)view.getTag()).getOrderId();
                intent.putExtra("orderId", orderId);
                startActivityForResult(intent, 30);
                break;
            // Back and Repeat both switch to the order tab and restore the order from the tag
            // string, differing only in the mode passed (2 or 1); the redraw mask 63 sets the low
            // six bits.
            case R.id.historyBack:
                selectTab(0);
                orderController.restoreOrder((String) view.getTag(), 2);
                orderController.updateViews((byte) 63);
                break;
            case R.id.historyRepeat:
                selectTab(0);
                orderController.restoreOrder((String) view.getTag(), 1);
                orderController.updateViews((byte) 63);
                break;
            case R.id.historyRatingBar:
                RateDialogFragment rateFragment = RateDialogFragment.newInstance((RateDetail)view.getTag());
                if (rateFragment != null) {
                    rateFragment.show(getSupportFragmentManager(), "userRateDialogFragment");
                }
                break;

            case R.id.taxiShowAll:
                taxiController.loadTaxis(2);
                break;
            case R.id.taxiEnabled:
                // The checkbox's tag carries the taxi id, and its new checked state is passed on
                // as the enabled flag.
                CheckBox inputBox = (CheckBox)view;
                Integer taxiId = (Integer)view.getTag();
                taxiController.setTaxiEnabled(taxiId.intValue(), inputBox.isChecked());
                break;
            case R.id.taxiRatingBar:
                openTaxiComments((Taxi)view.getTag());
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        boolean result = true;
        switch (itemId) {
            // Settings opens under request code 40 so its result passes through onActivityResult;
            // help and about expect no result, and unknown items go to the superclass.
            case R.id.action_settings:
                startActivityForResult(new Intent(appContext, SettingActivity.class), 40);
                break;
            case R.id.action_help:
                startActivity(new Intent(appContext, HelpActivity.class));
                break;
            case R.id.action_about:
                startActivity(new Intent(appContext, AboutActivity.class));
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The session is checked on every start. The agreement dialog shows only when the
        // agreement is non-null and empty; a null agreement shows nothing.
        messenger.verifySession();
        if ((appState.agreement != null) && (appState.agreement.isEmpty())) {
            AgreementDialog fragment = AgreementDialog.newInstance();
            if (fragment != null) {
                fragment.show(getSupportFragmentManager(), "agreementDialogFragment");
            }
        }

        // Registered on each start and unregistered in onStop, so broadcasts are received only
        // while the activity is visible.
        LocalBroadcastManager.getInstance(appContext).registerReceiver(messageReceiver, new IntentFilter("com.mivario.taxi.app.ACTION_MSG_RECEIVED"));

        // A cleared history flag empties the history controller's orders; a null history or
        // controller skips this.
        if ((appState.history != null) && (historyController != null) && (appState.history.cleared)) {
            historyController.clearOrders();
        }
        // The screen jumps to tab 1 when there are items or runStatusImmediately is set.
        if ((statusController != null) && ((appState.items.size() > 0) || (appState.runStatusImmediately))) {
            selectTab(1);
        }

        // The geo URI is handled once. It is cleared after the address search so the next start
        // does not repeat it.
        if (appState.geoUri != null) {
            orderController.searchAddress(appState.geoUri.getSchemeSpecificPart());
            appState.geoUri = null;
        }
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(messageReceiver);
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Switches the status refresh timer with 0 on pause; onResume switches it back with 1, but
        // only when the status list holds orders.
        statusController.setRefreshTimer((byte) 0, (byte)1);
        super.onPause();
    }

    @Override
    protected void onResume() {
        if ((appState.statusList != null)
                && (appState.statusList.orders != null)
                && (appState.statusList.orders.size() > 0)) {

            statusController.setRefreshTimer((byte) 1, (byte)1);
        }
        super.onResume();
    }
}
