/*
 * Checks the rules beneath the status tab by setting the controller's session state directly and
 * calling its methods, without driving the server. card() builds order cards from short JSON, and
 * started() signs in and waits for the first status load. The tests cover merging server results
 * into the list and history, loading selected ids, queuing events against visibility and loading,
 * matching notifications, and how a row is drawn.
 */
package com.mivario.taxi.adapter2;

import static com.mivario.taxi.adapter2.StatusJobsTest.drive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.mivario.taxi.AppTestBase;
import com.mivario.taxi.app.AppState;
import com.mivario.taxi.app.MainActivity;
import com.mivario.taxi.app.R;
import com.mivario.taxi.model2.Notification;
import com.mivario.taxi.model2.OrderCard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The rules the status jobs rest on: merging, id lists, the event queue, duplicates and the row. */
public class StatusRulesTest extends AppTestBase {

    /**
     * The extra text is placed inside the order object and may close it to add sibling objects.
     * For example, "},car:{number:'X'" gives {order:{orderId:2,status:'go'},car:{number:'X'}}.
     */
    static OrderCard card(int id, String status, String more) {
        return new Gson().fromJson("{order:{orderId:" + id + ",status:'" + status + "'" + more + "}}", OrderCard.class);
    }

    /**
     * Waits for a recorded first load, so tests change the list only after the app has filled it.
     */
    static MainActivity started(String phone) throws Exception {
        signIn(phone, true);
        MainActivity main = startApp();
        waitFor(() -> AppState.getInstance().statusList.lastUpdate > 0 && !main.statusController.loading);
        return main;
    }

    /**
     * Gives the order ids in list order, which the tests compare with whole lists.
     */
    static List<Integer> ids(OrderListController c) {
        List<Integer> ids = new ArrayList<>();
        for (OrderCard card : c.session.statusList.orders) ids.add(card.getOrder().getOrderId());
        return ids;
    }

    @Test
    public void mergeReplacesKnownAppendsNewAndMovesFinishedToHistory() throws Exception {
        MainActivity main = started("9130000011");
        OrderListController c = main.statusController;
        // Cards are seeded straight into the session. The coming flag on order 1 and a
        // notification for order 2 test what the merge keeps and what it clears.
        c.session.statusList.orders.addAll(Arrays.asList(card(1, "accepted", ""), card(2, "go", "")));
        c.session.statusList.orders.get(0).getOrder().isComingShown(true);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(2, new android.app.Notification());

        // With false, the known order 1 is replaced but keeps its coming flag, new order 3 is
        // appended, and completed order 2 moves to history. That also switches to tab 2 and
        // cancels its notification.
        c.mergeOrders(new ArrayList<>(Arrays.asList(card(1, "arrived", ""), card(3, "search", ""), card(2, "complete", ""))), false);
        assertEquals(Arrays.asList(1, 3), ids(c));
        assertEquals("arrived", c.session.statusList.orders.get(0).getOrder().getStatus());
        assertTrue(c.session.statusList.orders.get(0).getOrder().isComingShown());
        assertEquals(2, c.session.history.orders.get(0).getOrder().getOrderId());
        assertEquals(2, main.getActionBar().getSelectedNavigationIndex());
        assertNull(shadowOf(nm).getNotification(2));

        // With true, new orders go to the front, so [1, 3] becomes [4, 1, 3].
        c.mergeOrders(new ArrayList<>(Arrays.asList(card(4, "search", ""))), true);
        assertEquals(Arrays.asList(4, 1, 3), ids(c));
    }

    @Test
    public void failedTaxiImageIsToldAndLeavesNoBitmapNorAnotherTaxisPicture() throws Exception {
        OrderListController c = started("9130000016").statusController;
        // Both image addresses are unreachable. Only the first card gets a bitmap, so only the
        // second needs a download.
        c.session.statusList.orders.add(card(6, "accepted", "},taxi:{taxiId:2,image:'" + UNREACHABLE + "/taxi-2.png'"));
        c.session.statusList.orders.add(card(7, "accepted", "},taxi:{taxiId:3,image:'" + UNREACHABLE + "/taxi-3.png'"));
        c.session.statusList.orders.get(0).getTaxi().setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        View row = c.adapter.getView(0, null, c.listView);
        c.adapter.getView(1, row, c.listView); // the row reused for a taxi whose image is not here yet
        ImageView image = row.findViewById(R.id.statusTaxiImage);
        // The reused row drops the first taxi's picture and shows the placeholder until the second
        // image arrives.
        assertEquals(R.drawable.ic_taxi_no_image, shadowOf(image.getDrawable()).getCreatedFromResId());
        waitFor(() -> "Не удалось загрузить изображение".equals(ShadowToast.getTextOfLatestToast()));
        // The failed download leaves the card without a bitmap.
        assertNull(c.session.statusList.orders.get(1).getTaxi().getImageBitmap());
    }

    @Test
    public void loadOrdersWithGivenIdsAsksForThoseAlone() throws Exception {
        int userId = signIn("9130000012", true);
        int a = placeOrder(userId, ""), b = placeOrder(userId, ""), d = placeOrder(userId, "");
        MainActivity main = started("9130000012");
        OrderListController c = main.statusController;
        assertEquals(Arrays.asList(a, b, d), ids(c));

        // Removing b locally and then loading only a proves that the request asks for a alone. b
        // stays gone and d is untouched.
        c.session.statusList.orders.remove(1);
        drive(a, "accepted");
        c.loadOrders("" + a);
        waitFor(() -> !c.loading && c.session.statusList.orders.get(0).getOrder().getStatus().equals("accepted"));
        assertEquals(Arrays.asList(a, d), ids(c));
    }

    @Test
    public void processEventsWaitsForVisibilityAndHoldsUpdatesWhileLoading() throws Exception {
        int userId = signIn("9130000013", true);
        int id = placeOrder(userId, "");
        MainActivity main = started("9130000013");
        OrderListController c = main.statusController;
        c.session.statusList.orders.get(0).getOrder().setStatusComment("Подъезд 2");

        // While the list is not visible, processEvents leaves the update queued.
        c.session.items.add(new Notification("update", id, "accepted", ""));
        c.session.statusList.visible = false;
        c.processEvents();
        assertEquals(1, c.session.items.size());

        c.session.statusList.visible = true;
        c.loading = true;
        // While loading, the message is joined to the comment with a newline at once, and no
        // coming dialog is shown. Of the queued events, one update remains and a refresh timer is
        // set.
        c.session.items.addAll(Arrays.asList(new Notification("msg", id, "Еду", ""), new Notification("update", 0, "accepted", ""),
                new Notification("attn", id, "arrived", "")));
        drive(id, "accepted");
        c.processEvents();
        assertEquals("Подъезд 2\nЕду", c.session.statusList.orders.get(0).getOrder().getStatusComment());
        assertEquals(1, c.session.items.size());
        assertEquals("update", c.session.items.get(0).getType());
        assertNotNull(c.refreshTimer);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("comingDialogFragment_" + id));

        // Clearing loading lets the timer fire a reload, which applies the held update and empties
        // the queue.
        c.loading = false;
        waitFor(() -> c.refreshTimer == null && !c.loading && c.session.statusList.orders.get(0).getOrder().getStatus().equals("accepted"));
        assertTrue(c.session.items.isEmpty());
    }

    @Test
    public void notificationsMatchByTypeIdAndTheFieldsTheirTypeNeeds() {
        // Update events match on type and id only, so a different status or time still matches.
        // Attn events also need the same text, and msg events need the same text and the same
        // time.
        Notification update = new Notification("update", 5, "arrived", "10:00");
        assertTrue(update.is(new Notification("update", 5, "paywait", "10:01")));
        assertFalse(update.is(new Notification("update", 6, "arrived", "10:00")));
        assertFalse(update.is(new Notification("attn", 5, "arrived", "10:00")));
        assertFalse(update.is(null));
        Notification attn = new Notification("attn", 5, "arrived", "10:00");
        assertTrue(attn.is(new Notification("attn", 5, "arrived", "10:01")));
        assertFalse(attn.is(new Notification("attn", 5, "paywait", "10:00")));
        Notification msg = new Notification("msg", 5, "Еду", "10:00");
        assertTrue(msg.is(new Notification("msg", 5, "Еду", "10:00")));
        assertFalse(msg.is(new Notification("msg", 5, "Еду", "10:01")));
        assertFalse(msg.is(new Notification("msg", 5, "Жду", "10:00")));
    }

    @Test
    public void statusRowShowsArrivalTimePayWaitAndCarNumber() throws Exception {
        OrderListController c = started("9130000014").statusController;
        // Subtracts 185000 ms, so paid waiting began 3 min 5 s ago. The red line must read 03:05
        // to 03:07, which allows for test delay.
        String since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 185000));
        // Order 2 has an arrival time and a car, order 3 is in paid waiting with a start time, and
        // order 4 has a start time that cannot be parsed.
        c.session.statusList.orders.addAll(Arrays.asList(card(1, "accepted", ""),
                card(2, "go", ",arriveTime:3},car:{name:'Camry',number:'Е777КХ54'"),
                card(3, "paywait", ",statusDatetime:'" + since + "'},car:{number:'Е777КХ54'"),
                card(4, "paywait", ",statusDatetime:'вчера'")));
        View[] rows = new View[4];
        // Each row is built without a view to reuse, so nothing is left over from another
        // position.
        for (int i = 0; i < 4; i++) rows[i] = c.adapter.getView(i, null, c.listView);

        assertEquals(View.GONE, rows[0].findViewById(R.id.statusCommentBlock).getVisibility());
        // The row with an arrival time shows the comment block. Its whole number goes in the
        // digits field, with the prefix and suffix hidden.
        assertEquals(View.VISIBLE, rows[1].findViewById(R.id.statusCommentBlock).getVisibility());
        assertEquals("Е777КХ54", text(rows[1], R.id.statusCarNumberDigits));
        assertEquals(View.GONE, rows[1].findViewById(R.id.statusCarNumberPre).getVisibility());
        assertEquals(View.GONE, rows[1].findViewById(R.id.statusCarNumberPost).getVisibility());
        assertEquals(View.VISIBLE, rows[1].findViewById(R.id.statusCar).getVisibility());

        assertTrue(text(rows[2], R.id.statusRedLine).matches("03:0[5-7]"));
        assertEquals(View.VISIBLE, rows[2].findViewById(R.id.statusRedLine).getVisibility());
        // Paid waiting shows the red line and hides the car. A start time that cannot be parsed
        // hides the red line.
        assertEquals(View.GONE, rows[2].findViewById(R.id.statusCar).getVisibility());
        assertEquals(View.GONE, rows[3].findViewById(R.id.statusRedLine).getVisibility());
    }
}
