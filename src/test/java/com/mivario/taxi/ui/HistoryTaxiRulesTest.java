/*
 * Checks the rules under the history, taxi list and comments screens one method at a time:
 * OrderHistory's merging, rating and image loading; the flags and averages of model classes parsed
 * by Gson; OrderAdapter's car line; and how LoadTaxisTask and the comments screen move the paging
 * counters in AppState. Most tests write into the shared AppState and then read the same objects
 * back, so each one assumes it starts from a fresh state. Orders are given as lenient Gson JSON
 * with unquoted keys.
 */
package com.mivario.taxi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivario.taxi.AppTestBase;
import com.mivario.taxi.app.AppState;
import com.mivario.taxi.app.MainActivity;
import com.mivario.taxi.app.R;
import com.mivario.taxi.app.TaxiCommentsActivity;
import com.mivario.taxi.history.HistoryTaxiJobsTest;
import com.mivario.taxi.history.OrderAdapter;
import com.mivario.taxi.history.OrderHistory;
import com.mivario.taxi.model.TaxiListState;
import com.mivario.taxi.model.TaxiCommentsState;
import com.mivario.taxi.model2.Order;
import com.mivario.taxi.model2.OrderCard;
import com.mivario.taxi.model2.RateDetail;
import com.mivario.taxi.model2.Taxi;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Rules under the history, taxi list and taxi comments jobs. */
public class HistoryTaxiRulesTest extends AppTestBase {
    final Gson gson = new Gson();

    /**
     * Wraps each fragment as {order:{...}} so Gson builds a card holding just that order.
     */
    ArrayList<OrderCard> cards(String... orders) {
        ArrayList<OrderCard> list = new ArrayList<>();
        for (String order : orders) list.add(gson.fromJson("{order:{" + order + "}}", OrderCard.class));
        return list;
    }

    String ids() {
        StringBuilder ids = new StringBuilder();
        // Each card is written as its id followed by the first letter of its status; the letter s
        // marks the status an order has when its JSON gives none.
        for (OrderCard card : AppState.getInstance().history.orders) ids.append(card.getOrder().getOrderId()).append(card.getOrder().getStatus().charAt(0));
        return ids.toString();
    }

    @Test
    public void addOrdersKeepsBatchesPrependsOnTopAndReplacesKnownIds() {
        OrderHistory history = new OrderHistory(RuntimeEnvironment.getApplication());
        // into an empty list ids are not looked up: a batch's duplicates are all kept
        history.addOrders(cards("orderId:1", "orderId:1"), false);
        assertEquals("1s1s", ids());
        AppState.getInstance().history.orders.clear();
        history.addOrders(cards("orderId:3"), false);
        // With the true flag, cards go on top one at a time, so batch 1, 2 ends up as 2 then 1
        // above the held 3.
        history.addOrders(cards("orderId:1", "orderId:2"), true);
        assertEquals("2s1s3s", ids());
        // a known id is replaced where it stands, also on top; an unknown one goes to the end
        history.addOrders(cards("orderId:1,status:'complete'", "orderId:4"), false);
        history.addOrders(cards("orderId:3,status:'cancel'"), true);
        // Order 1 took complete where it stood, order 3 took cancel even though it was sent on
        // top, and order 4 was appended.
        assertEquals("2s1c3c4s", ids());
    }

    @Test
    public void applyOrderRateRefusesBadIdJsonAndUnknownOrders() {
        OrderHistory history = new OrderHistory(RuntimeEnvironment.getApplication());
        history.addOrders(cards("orderId:5"), false);
        String rate = "{car:5,driver:4,service:3}";
        // Each pair is an order id and a rate JSON: id 0, a null, empty or cut-off JSON, and id 6,
        // which is not in history, must each end in the not-found toast.
        Object[][] refused = {{0, rate}, {5, null}, {5, ""}, {5, "{car:"}, {6, rate}};
        for (Object[] c : refused) {
            // The toast record is reset each time, so every case has to raise its own toast.
            ShadowToast.reset();
            history.applyOrderRate((Integer) c[0], (String) c[1]);
            assertEquals("Заказ не найден", ShadowToast.getTextOfLatestToast());
        }
        // None of the refused calls marked order 5 as rated.
        assertFalse(AppState.getInstance().history.orders.get(0).getOrder().isRated());
    }

    @Test
    public void failedTaxiImageIsToldAndLeavesNoBitmap() {
        OrderHistory history = new OrderHistory(RuntimeEnvironment.getApplication());
        ArrayList<OrderCard> cards = new ArrayList<>();
        cards.add(gson.fromJson("{order:{orderId:7},taxi:{taxiId:3,image:'" + UNREACHABLE + "/taxi-3.png'}}", OrderCard.class));
        history.addOrders(cards, false);
        // The image URL uses the UNREACHABLE address, so the load fails and the bitmap stays null
        // after the toast.
        history.loadTaxiImage(0);
        waitFor(() -> "Не удалось загрузить изображение".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(cards.get(0).getTaxi().getImageBitmap());
    }

    @Test
    public void rateAverageCountsEveryBarAndRatedNeedsAllOrAnAverage() {
        RateDetail partial = gson.fromJson("{car:5,driver:4,service:0}", RateDetail.class);
        // The average counts a zero bar, (5+4+0)/3 = 3, yet a zero bar still leaves the detail
        // unrated.
        assertEquals(3f, partial.getAvg(), 0);
        assertFalse(partial.isRated());
        assertTrue(gson.fromJson("{car:1,driver:1,service:1}", RateDetail.class).isRated());
        Order order = gson.fromJson("{userRateDetail:{car:5,driver:4}}", Order.class);
        // Two bars alone do not make the order rated, but a user rate of 0.5 is enough.
        assertFalse(order.isRated());
        order.setUserRate(0.5f);
        assertTrue(order.isRated());
    }

    @Test
    public void taxiFlagsReadOnlyExactWordsAndCarNumberIsWholeWithoutPrefix() {
        Taxi taxi = gson.fromJson("{status:'ON',isDriver:'Yes',enabled:null}", Taxi.class);
        // Only the lowercase words count, so 'ON', 'Yes' and null all read false.
        assertEquals("false false false", taxi.isActive() + " " + taxi.isDriver() + " " + taxi.isEnabled());
        taxi = gson.fromJson("{status:'on',isDriver:'yes',enabled:'yes'}", Taxi.class);
        assertEquals("true true true", taxi.isActive() + " " + taxi.isDriver() + " " + taxi.isEnabled());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<OrderCard> cards = new ArrayList<>();
        cards.add(gson.fromJson("{order:{orderId:7},car:{name:'Лада',number:'Е777КХ54'}}", OrderCard.class));
        cards.add(gson.fromJson("{order:{orderId:8},car:{number:'Е777КХ54'}}", OrderCard.class));
        OrderAdapter adapter = new OrderAdapter(activity, cards);
        TextView car = (TextView) adapter.getView(0, null, new FrameLayout(activity)).findViewById(R.id.historyCar);
        // Name and number are joined with a comma, and the number is kept whole.
        assertEquals("Лада, Е777КХ54", car.getText().toString());
        // a car without a name is not shown
        assertEquals(View.GONE, adapter.getView(1, null, new FrameLayout(activity)).findViewById(R.id.historyCar).getVisibility());
    }

    @Test
    public void taxiPageCountersMoveOnlyOnTaxisReceived() throws Exception {
        signIn("9130001501", true);
        MainActivity main = startApp();
        ListView list = HistoryTaxiJobsTest.tabList(main, 3);
        waitFor(() -> list.getCount() == 5);
        TaxiListState taxiList = AppState.getInstance().taxiList;
        // The first page gives 4 taxis for its 5 rows.
        assertEquals(4, taxiList.firstPageCount);
        // a failed page 2 ends the paging footer but moves no counter
        taxiList.page = 2;
        // A null response is treated as a connection failure: a toast appears and no footer
        // remains.
        new LoadTaxisTask(main.taxiController).handleResponse(null);
        assertEquals("Ошибка связи с сервером", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getFooterViewsCount());
        // An error status copies its state text into the label.
        new LoadTaxisTask(main.taxiController).handleResponse("{status:'error',state:'Неверный параметр status'}");
        assertEquals("Неверный параметр status", taxiList.label);
        new LoadTaxisTask(main.taxiController).handleResponse("{status:'success',state:'',data:{taxi:[],count:6}}");
        // An empty success page moves neither counter (0 and 1), keeps hasMore, and leaves 4 rows.
        assertEquals("0 1 true 4", taxiList.nextPagesCount + " " + taxiList.nextPage + " " + taxiList.hasMore + " " + list.getCount());
    }

    @Test
    public void staleTaxiListResetsPagingAndOffersShowAllAgain() throws Exception {
        signIn("9130001601", true);
        MainActivity main = startApp();
        ListView list = HistoryTaxiJobsTest.tabList(main, 3);
        waitFor(() -> list.getCount() == 5);
        row(list, 4).performClick();
        waitFor(() -> list.getCount() == 9);
        TaxiListState taxiList = AppState.getInstance().taxiList;
        ArrayList<Taxi> entries = taxiList.entries;

        // the list is drawn again more than 3 hours after its load: the cache is dropped
        taxiList.loadedTime = 1;
        main.selectTab(0);
        ListView redrawn = HistoryTaxiJobsTest.tabList(main, 3);
        waitFor(() -> redrawn.getCount() == 5);
        // The entries list object survives the reset and is refilled rather than replaced.
        assertSame(entries, taxiList.entries);
        // The counters return to their first-page values: page 1, next page 1, no next pages, 4
        // first-page taxis and more to load.
        assertEquals("1 1 0 4 true", taxiList.page + " " + taxiList.nextPage + " " + taxiList.nextPagesCount + " " + taxiList.firstPageCount + " " + taxiList.hasMore);
        // "show all" starts again from the first page of the other taxis
        row(redrawn, 4).performClick();
        waitFor(() -> redrawn.getCount() == 9);
        // After the reset, the first row loaded by show-all is again the first of the other taxis.
        assertEquals("Такси Луч", ((TextView) row(redrawn, 4).findViewById(R.id.taxiName)).getText());
    }

    @Test
    public void failedCommentsPageIsAskedAgainUntilTheTotal() throws Exception {
        // The screen reads its taxi from AppState, so the state is set before the screen is built.
        AppState.getInstance().taxiComments = new TaxiCommentsState();
        AppState.getInstance().taxiComments.taxi = gson.fromJson("{taxiId:2,name:'Иван Петров',status:'on'}", Taxi.class);
        TaxiCommentsState taxiComments = AppState.getInstance().taxiComments;
        TaxiCommentsActivity screen = offline(() -> {
            TaxiCommentsActivity comments = Robolectric.buildActivity(TaxiCommentsActivity.class).setup().get();
            waitFor(() -> taxiComments.loadedTime > 0);
            return comments;
        });
        assertEquals("Сервис недоступен", ShadowToast.getTextOfLatestToast());
        // The failed offline load leaves page 1, hasMore true and no comments, so the title shows
        // the empty text.
        assertEquals("1 true 0", taxiComments.page + " " + taxiComments.hasMore + " " + taxiComments.comments.size());
        assertEquals("Отзывов пока нет", ((TextView) screen.findViewById(R.id.commentsTitle)).getText().toString());
        // the list asks again for page 1 as it is drawn, and stops once both comments are held
        waitFor(() -> taxiComments.comments.size() == 2);
        // Page 2 with hasMore false: the two comments reached the total.
        assertEquals("2 false", taxiComments.page + " " + taxiComments.hasMore);
    }
}
