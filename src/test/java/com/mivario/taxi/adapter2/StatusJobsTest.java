/*
 * Drives a single order through its statuses on the test server and checks the status tab of the
 * running app, including its actions and its push messages. The static helpers post driver
 * statuses, read an order back from the server, find a list row by the order number it shows,
 * click and then drain the main looper, and read the selected action bar tab. Each test first
 * signs in and places orders, then starts the app and waits on the controller's loading flag and
 * its list children before asserting. push() delivers a GCM broadcast and runs the intent service
 * that the broadcast starts, so the notifications and queued events exist before the next wait.
 */
package com.mivario.taxi.adapter2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.mivario.taxi.AppTestBase;
import com.mivario.taxi.app.AppState;
import com.mivario.taxi.app.MainActivity;
import com.mivario.taxi.app.R;
import com.mivario.taxi.app.TaxiCommentsActivity;
import com.mivario.taxi.gcm.GCMIntentService;
import com.mivario.taxi.model2.Order;
import com.mivario.taxi.model2.OrderCard;
import com.mivario.taxi.model2.OrdersResponse;
import com.mivario.taxi.sub.ArrivedDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 8, 9 and 10 of NOTES.md: the status tab, its actions and push messages. */
@Config(qualifiers = "h3000dp")
public class StatusJobsTest extends AppTestBase {

    /**
     * Posts one /driver-status request per status, in the order given, so drive(id, "client",
     * "complete") makes two posts and leaves the order complete.
     */
    static void drive(int orderId, String... statuses) {
        for (String status : statuses) post("/driver-status", "orderId", orderId, "status", status);
    }

    /**
     * Parses the /status reply with Gson and returns the first order in it; an empty order list
     * throws at get(0) instead of returning null.
     */
    static Order serverOrder(int userId, int orderId) {
        return new Gson().fromJson(post("/status", "userId", userId, "orderId", orderId), OrdersResponse.class)
                .getData().getOrders().get(0).getOrder();
    }

    /**
     * Scans only the rows the ListView has laid out, matching the order number text. It returns
     * null while the order has no row, which is why callers use it inside waitFor conditions.
     */
    static View row(OrderListController c, int orderId) {
        for (int i = 0; i < c.listView.getChildCount(); i++) {
            if (text(c.listView.getChildAt(i), R.id.statusOrderId).equals("Статус заказа №" + orderId)) return c.listView.getChildAt(i);
        }
        return null;
    }

    /**
     * Idling the main looper after the click lets the posted work, such as dialogs, toasts and
     * started activities, run before the caller asserts.
     */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The tests expect index 1 while orders are active and index 2 once a finished order has gone
     * to history.
     */
    static int tab(MainActivity main) {
        return main.getActionBar().getSelectedNavigationIndex();
    }

    @Test
    public void statusTabListsReloadsAndHandsFinishedOrdersToHistory() throws Exception {
        int userId = signIn("9130000001", true);
        // Adds 86400000 ms (24 h) to now, so the order is set for 10:00 tomorrow and its row must
        // read "На …, 10:00".
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
        int id = placeOrder(userId, ",options:'1010',datetime:'" + tomorrow + " 10:00:00'");
        drive(id, "accepted");
        MainActivity main = startApp();
        OrderListController c = main.statusController;
        // The wait also requires the taxi bitmap, so the image assertion further down does not
        // race the download.
        waitFor(() -> c.listView.getChildCount() == 1 && !c.loading && c.session.statusList.orders.get(0).getTaxi().getImageBitmap() != null);
        assertEquals(1, tab(main));
        View row = c.listView.getChildAt(0);
        List<String> texts = visibleTexts(main);
        for (String shown : new String[] {"Статус заказа №" + id, "Заказ принят", "Машина прибудет в течение 7 мин.", "ул. Ленина, 12",
                "ТЦ Аура", "Комфорт, 420 р.", "А", "123", "ВС 54", "Kia Rio, белая", "Такси Вектор"}) {
            assertTrue(shown, texts.contains(shown));
        }
        // The options string placed with the order shows the child and conditioner icons and
        // leaves the animal icon hidden.
        assertTrue(row.findViewById(R.id.statusOptions_child).isShown() && row.findViewById(R.id.statusOptions_conditioner).isShown());
        assertFalse(row.findViewById(R.id.statusOptions_animal).isShown());
        assertTrue(text(row, R.id.statusDatetime).startsWith("На ") && text(row, R.id.statusDatetime).endsWith(", 10:00"));
        assertTrue(row.findViewById(R.id.statusTaxiRating).isShown());
        assertNotNull(((ImageView) row.findViewById(R.id.statusTaxiImage)).getDrawable());

        drive(id, "arrived");
        // No pull-down comes before this wait, so advancing the looper 12 s gives the list time to
        // reload by itself and show the arrived status.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        waitFor(() -> !c.loading && text(c.listView.getChildAt(0), R.id.statusName).equals("Машина прибыла"));

        drive(id, "paywait");
        pullDown(c.pullLayout);
        waitFor(() -> !c.loading && text(c.listView.getChildAt(0), R.id.statusName).equals("Платное ожидание"));
        // During paid waiting the red line holds two two-digit groups, such as 03:05.
        assertTrue(text(c.listView.getChildAt(0), R.id.statusRedLine).matches("\\d\\d:\\d\\d"));

        drive(id, "client", "complete");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        waitFor(() -> !c.loading && c.session.statusList.orders.isEmpty());
        // Completing the last order switches to tab 2 and puts the order first in history, and the
        // empty holder offers no retry.
        assertEquals(2, tab(main));
        assertEquals(id, AppState.getInstance().history.orders.get(0).getOrder().getOrderId());
        assertEquals("Активных заказов нет", c.holderText.getText().toString());
        assertFalse(c.holderAction.isShown());

        // the server no longer knows the user: the load fails with its message and a retry
        post("/settings-phone-change", "userId", userId);
        // After the server forgets the user, the failed reload shows the server's message together
        // with a retry action.
        pullDown(c.pullLayout);
        waitFor(() -> !c.loading && c.holderAction.isShown());
        assertEquals("Пользователь не найден, войдите заново", c.holderText.getText().toString());
        signIn("9130000001", true);
        int next = placeOrder(userId, "");
        // The retry in the holder reloads the list. Once the row for the new order shows, the
        // holder is hidden.
        click(c.holderAction);
        waitFor(() -> !c.loading && row(c, next) != null);
        assertFalse(c.holderView.isShown());

        // an order placed for this user elsewhere comes in with the listed one on a pull-down
        int elsewhere = placeOrder(userId, "");
        pullDown(c.pullLayout);
        waitFor(() -> !c.loading && row(c, elsewhere) != null);
        // The earlier order keeps its row after the reload that brings in the other order.
        assertTrue(row(c, next) != null);
    }

    @Test
    public void statusActionsCancelComeCompleteCallAndOpenComments() throws Exception {
        int userId = signIn("9130000002", true);
        int taxiOrder = placeOrder(userId, "");
        drive(taxiOrder, "accepted");
        // Disabling taxi 1 before the second order makes that order reach a different taxi. Its
        // call dials another number and its taxi button opens the comments for taxi 2.
        post("/settings-taxi", "userId", userId, "taxiId", 1, "enabled", "no");
        int driverOrder = placeOrder(userId, "");
        drive(driverOrder, "accepted");
        int searchOrder = placeOrder(userId, "");
        MainActivity main = startApp();
        OrderListController c = main.statusController;
        waitFor(() -> c.listView.getChildCount() == 3 && !c.loading);

        // The taxi order's call starts the dialer at once. The driver order's call is
        // asynchronous, so its activity is awaited with peek before it is read.
        click(row(c, taxiOrder).findViewById(R.id.statusCall));
        assertEquals("tel:+73832222222", shadowOf(main).getNextStartedActivity().getDataString());
        click(row(c, driverOrder).findViewById(R.id.statusCall));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("tel:+79135551234", shadowOf(main).getNextStartedActivity().getDataString());

        click(row(c, driverOrder).findViewById(R.id.statusTaxi));
        assertEquals(TaxiCommentsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, AppState.getInstance().taxiComments.taxi.getTaxiId());

        // An order still in search only asks for confirmation, and the cancel is checked on the
        // server.
        click(row(c, searchOrder).findViewById(R.id.statusCancel));
        assertEquals("Отменить заказ?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
        waitFor(() -> serverOrder(userId, searchOrder).getStatus().equals("cancel"));

        // An accepted order needs a reason. Confirming with an empty field keeps the dialog open
        // and shows a toast, and the typed reason is stored as the server's status comment.
        click(row(c, driverOrder).findViewById(R.id.statusCancel));
        Dialog comment = ShadowDialog.getLatestDialog();
        click(comment.findViewById(R.id.positiveButton));
        assertTrue(comment.isShowing());
        assertEquals("Укажите причину отмены", ShadowToast.getTextOfLatestToast());
        ((EditText) comment.findViewById(R.id.comment)).setText("Передумал");
        click(comment.findViewById(R.id.positiveButton));
        assertFalse(comment.isShowing());
        waitFor(() -> serverOrder(userId, driverOrder).getStatus().equals("cancel"));
        assertEquals("Передумал", serverOrder(userId, driverOrder).getStatusComment());

        // The coming button shows once the car has arrived, and it hides after the click is
        // reported to the server.
        drive(taxiOrder, "arrived");
        pullDown(c.pullLayout);
        waitFor(() -> !c.loading && row(c, taxiOrder).findViewById(R.id.statusComing).isShown());
        click(row(c, taxiOrder).findViewById(R.id.statusComing));
        waitFor(() -> !row(c, taxiOrder).findViewById(R.id.statusComing).isShown());
        assertTrue(serverOrder(userId, taxiOrder).isUserComing());

        // The complete button shows in the client status and marks the order complete on the
        // server.
        drive(taxiOrder, "client");
        pullDown(c.pullLayout);
        waitFor(() -> !c.loading && row(c, taxiOrder).findViewById(R.id.statusComplete).isShown());
        click(row(c, taxiOrder).findViewById(R.id.statusComplete));
        waitFor(() -> serverOrder(userId, taxiOrder).getStatus().equals("complete"));
    }

    /** Delivers a GCM data message to the app's receiver and runs the service it started to its end. */
    static void push(String... extras) {
        Context app = RuntimeEnvironment.getApplication();
        // Extras are taken as key, value pairs, so an odd count runs past the end of the array.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        app.sendBroadcast(intent);
        // Lets the receiver handle the broadcast. The service it starts is only recorded, so it is
        // built and run below with start id 1.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        GCMIntentService service = Robolectric.buildIntentService(GCMIntentService.class, started).create().startCommand(0, 1).get();
        // Waits until the service stops itself, so that its notifications and queued events are in
        // place.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    static String notificationText(NotificationManager nm, int id) {
        Notification n = shadowOf(nm).getNotification(id);
        // Returns null when no notification has this id; otherwise returns its text extra.
        return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    static List<Fragment> arrivedDialogs(MainActivity main) {
        // Filters a copy of the list, so removeIf leaves the fragment manager's own list
        // unchanged.
        List<Fragment> dialogs = new ArrayList<>(main.getSupportFragmentManager().getFragments());
        dialogs.removeIf(f -> !(f instanceof ArrivedDialog));
        return dialogs;
    }

    @Test
    public void pushMessagesNotifyInBackgroundAndApplyOnTheStatusTab() throws Exception {
        int userId = signIn("9130000003", true);
        int id = placeOrder(userId, "");
        drive(id, "accepted");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // A typed update is posted under the order id. A message without a type produces the error
        // notification under id 0.
        push("type", "update", "id", "" + id, "text", "accepted");
        waitFor(() -> notificationText(nm, id) != null);
        assertEquals("Заказ №" + id + ": Заказ принят", notificationText(nm, id));
        push("id", "" + id, "text", "accepted");
        waitFor(() -> notificationText(nm, 0) != null);
        assertEquals("Error 102: Ошибка сообщения", notificationText(nm, 0));

        // Sends the notification's intent. The second activity it launches is the main screen,
        // opened on the status tab.
        shadowOf(nm).getNotification(id).contentIntent.send();
        launchNext();
        MainActivity main = launchNext();
        assertEquals(1, tab(main));
        OrderListController c = main.statusController;
        waitFor(() -> c.listView.getChildCount() == 1 && !c.loading);

        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records each player as it is created, and gives the notification sound a 500 ms length
        // with no preparation delay, so the player can reach STARTED.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + main.getPackageName() + "/" + R.raw.notification),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        waitFor(() -> AppState.getInstance().items.isEmpty()); // a held update of the same order would take the next one in
        drive(id, "arrived");
        // The arrived push reloads the row, shows a single arrived dialog and starts the sound.
        push("type", "update", "id", "" + id, "text", "arrived");
        waitFor(() -> !c.loading && text(c.listView.getChildAt(0), R.id.statusName).equals("Машина прибыла")
                && arrivedDialogs(main).size() == 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        push("type", "update", "id", "" + id, "text", "arrived");
        waitFor(() -> !c.loading); // the reload replaces the order, comment included
        // a driver's message: the reload after its push brings the server's comment, which keeps it
        post("/driver-status", "orderId", id, "status", "arrived", "message", "Жду у подъезда");
        // Keeps the current card, so the wait below can tell when a reload has replaced it.
        OrderCard card = c.session.statusList.orders.get(0);
        push("type", "msg", "id", "" + id, "text", "Жду у подъезда", "time",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        waitFor(() -> !c.loading && c.session.statusList.orders.get(0) != card);
        String comment = serverOrder(userId, id).getStatusComment();
        // The server appends the time to the driver's message in brackets, as in "Жду у подъезда
        // (9:41)".
        assertTrue(comment, comment.matches("Жду у подъезда \\(\\d{1,2}:\\d\\d\\)"));
        waitFor(() -> text(c.listView.getChildAt(0), R.id.statusComment).equals(comment));
        // The repeated arrived pushes still leave only one arrived dialog.
        assertEquals(1, arrivedDialogs(main).size());

        ArrivedDialog arrived = (ArrivedDialog) arrivedDialogs(main).get(0);
        // After the dialog is cancelled, an attn push opens a new arrived dialog rather than
        // bringing back the old one.
        arrived.getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        push("type", "attn", "id", "" + id, "text", "arrived");
        waitFor(() -> arrivedDialogs(main).size() == 1 && arrivedDialogs(main).get(0) != arrived);
    }
}
