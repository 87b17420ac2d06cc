/*
 * Runs the history and taxi tabs of the main screen end to end against the test server.
 * finishedOrder creates orders and walks them through the driver statuses, and tabList selects a
 * tab and digs its ListView out of the pager's fragment. Each test then scrolls, clicks and polls
 * with waitFor until loads settle. State lives both in AppState and on the server, so tests check
 * the rows on screen as well as what a new start reloads. Screens started for a result, such as
 * rating, are built from the started intent, and their result is handed back to main by hand.
 */
package com.mivario.taxi.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mivario.taxi.AppTestBase;
import com.mivario.taxi.app.AppState;
import com.mivario.taxi.app.MainActivity;
import com.mivario.taxi.app.R;
import com.mivario.taxi.app.TaxiCommentsActivity;
import com.mivario.taxi.app.UserRateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11-14: history tab, history actions, taxi list tab and taxi comments, run as a person would. */
public class HistoryTaxiJobsTest extends AppTestBase {

    /** Posts an order as the order form does and drives it to "complete" as a driver would. */
    static int finishedOrder(int userId, String orderClass, String options) {
        // The extra fields are appended to the order body placeOrder sends, for example orderClass
        // 'comfort' and options '0000'.
        int id = placeOrder(userId, ",orderClass:'" + orderClass + "',options:'" + options + "'");
        // Statuses are posted in the order a driver moves through them and end at complete, so the
        // order reaches history as done.
        for (String status : new String[]{"accepted", "arrived", "client", "complete"}) {
            post("/driver-status", "orderId", id, "status", status);
        }
        return id;
    }

    public static ListView tabList(MainActivity main, int tab) {
        main.selectTab(tab);  // the pager makes the tab's view at once
        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so the
        // tab's fragment is found by that tag.
        return (ListView) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.mainTabPager + ":" + tab).getView().findViewById(R.id.list);
    }

    static float rating(View view, int id) {
        return ((RatingBar) view.findViewById(id)).getRating();
    }

    @Test
    public void historyTabPagesReloadsRetriesAndExpands() throws Exception {
        int userId = signIn("9130001101", true);
        // Twelve orders are made; the first is kept so it can be rated later and found as the last
        // row.
        int oldest = finishedOrder(userId, "comfort", "0000");
        for (int i = 1; i < 12; i++) finishedOrder(userId, "comfort", "0000");
        MainActivity main = startApp();
        OrderHistory history = main.historyController;
        // The first load runs while the server cannot be reached, so the placeholder shows the
        // error.
        ListView list = offline(() -> {
            ListView tab = tabList(main, 2);
            waitFor(() -> history.holderView.isShown());
            return tab;
        });
        assertEquals("Сервис недоступен", history.holderText.getText().toString());
        // The placeholder's action retries page 1.
        history.holderAction.performClick();
        history.setRefreshing(true); // a pull while page 1 loads is not sent, and page 1 is not taken for a refresh
        history.loadOrders();
        // loadOrders clears the refreshing flag set just above, so page 1 counts as a first load
        // rather than a refresh.
        assertFalse(history.refreshing);
        // A page holds 10 orders, so the first load fills 10 rows.
        waitFor(() -> list.getCount() == 10 && list.getChildCount() > 0);
        assertFalse(history.holderView.isShown());

        View row = list.getChildAt(0);
        String created = history.appState.history.orders.get(0).getOrder().getCreateDate();  // the server's time
        // The hour is parsed to drop its leading zero, as the row shows it: 09:07 in the create
        // date becomes 9:07.
        String time = Integer.parseInt(created.substring(11, 13)) + created.substring(13, 16);
        assertTrue(text(row, R.id.historyDate).endsWith(", " + time));
        assertEquals("ул. Ленина, 12|ТЦ Аура|Комфорт, 420 р.|Заказ выполнен", text(row, R.id.historyFrom) + "|"
                + text(row, R.id.historyTo) + "|" + text(row, R.id.historyTariff) + "|" + text(row, R.id.historyStatus));

        // the end of the list loads page 2, and the server's count of 12 ends the paging
        row(list, 9);
        waitFor(() -> list.getCount() == 12);
        assertFalse(history.appState.history.hasMore);

        // a pull reloads the 12 held orders from page 1, so the oldest one, rated meanwhile, shows it
        post("/order-rate", "userId", userId, "orderId", oldest, "rateCar", 5, "rateDriver", 4, "rateService", 3,
                "comment", "");
        // A pull only starts a refresh when the list is at its very top, hence the wait for
        // position 0 with a top offset of 0.
        list.setSelection(0);
        waitFor(() -> list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() == 0);
        pullDown(history.refreshLayout);
        assertTrue(history.refreshing);
        waitFor(() -> !history.refreshing);
        // The oldest order sits last, at index 11, and now shows its rating bar instead of the
        // rate action.
        row = row(list, 11);
        assertEquals(12, list.getCount());
        assertTrue(row.findViewById(R.id.historyRatingBar).isShown());
        assertEquals(4f, rating(row, R.id.historyRating), 0);

        // details open with the car, the taxi and its image, and close again
        row.findViewById(R.id.historyExpandDetails).performClick();
        // Each read fetches the last child again, since the list may hand out new row views after
        // the click; the image arrives in the background, so the test waits for a bitmap drawable.
        ImageView image = (ImageView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.historyTaxiImage);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        row = list.getChildAt(list.getChildCount() - 1);
        // The id line reads "Заказ №<id> от <date>"; only the part before " от " is compared,
        // leaving the date out.
        assertEquals("Заказ №" + oldest, text(row, R.id.historyOrderId).split(" от ")[0]);
        assertEquals("Kia Rio, белая, А 123 ВС 54", text(row, R.id.historyCar));
        assertEquals("Такси Вектор", text(row, R.id.historyTaxiName));
        row.findViewById(R.id.historyExpandDetails).performClick();
        // The collapse is checked on a freshly fetched row for the same reason.
        waitFor(() -> !list.getChildAt(list.getChildCount() - 1).findViewById(R.id.historyDetails).isShown());
    }

    @Test
    public void historyActionsRateShowRepeatAndReturn() throws Exception {
        int userId = signIn("9130001201", true);
        // A business order with options 1010; the same class and options are checked on the order
        // form after repeat.
        finishedOrder(userId, "business", "1010");
        MainActivity main = startApp();
        ListView list = tabList(main, 2);
        waitFor(() -> list.getChildCount() > 0);

        list.getChildAt(0).findViewById(R.id.historyUserRate).performClick();
        // Rating is started for a result from main, so its intent comes from main's shadow and the
        // rate screen is built from that intent.
        Intent rateIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        UserRateActivity rate = Robolectric.buildActivity(UserRateActivity.class, rateIntent).setup().get();
        ((RatingBar) rate.findViewById(R.id.userRateCar)).setRating(5);
        ((RatingBar) rate.findViewById(R.id.userRateDriver)).setRating(4);
        // Submitting with the service bar empty is refused with a toast, because all three bars
        // are needed.
        rate.findViewById(R.id.done).performClick();
        assertEquals("Оцените обслуживание", ShadowToast.getTextOfLatestToast());
        ((RatingBar) rate.findViewById(R.id.userRateService)).setRating(3);
        ((TextView) rate.findViewById(R.id.userRateEdit)).setText("Чисто и быстро");
        rate.findViewById(R.id.done).performClick();
        waitFor(rate::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(rate).getResultCode());
        // Once the result is delivered by hand, the row swaps its rate button for the rating bar.
        shadowOf(main).receiveResult(rateIntent, Activity.RESULT_OK, shadowOf(rate).getResultIntent());
        waitFor(() -> list.getChildAt(0).findViewById(R.id.historyRatingBar).isShown());
        View row = list.getChildAt(0);
        assertFalse(row.findViewById(R.id.historyUserRate).isShown());
        assertEquals(4f, rating(row, R.id.historyRating), 0);

        // Tapping the bar opens a dialog with the stored bars and comment.
        row.findViewById(R.id.historyRatingBar).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        View shown = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("5.0 4.0 3.0 Чисто и быстро", rating(shown, R.id.userRateCar) + " " + rating(shown, R.id.userRateDriver)
                + " " + rating(shown, R.id.userRateService) + " " + text(shown, R.id.userRateComment));
        ShadowDialog.getLatestDialog().dismiss();

        // repeat: same route, class and options on the order form, with a fresh price
        row.findViewById(R.id.historyRepeat).performClick();
        // The price is filled in after the form, so the test waits until the sum no longer starts
        // with 0.
        waitFor(() -> !text(main, R.id.orderSum).startsWith("0"));
        // Repeat switches to the order tab at index 0.
        assertEquals(0, main.getActionBar().getSelectedNavigationIndex());
        assertEquals("ул. Ленина, 12|ТЦ Аура", text(main, R.id.orderFrom) + "|" + text(main, R.id.orderTo_0));
        assertTrue(main.findViewById(R.id.orderTariff_business).isSelected());
        ImageView child = main.findViewById(R.id.orderOptions_child), animal = main.findViewById(R.id.orderOptions_animal);
        // The option icons are compared by the resource they were created from.
        assertEquals(R.drawable.ic_options_child_on, shadowOf(child.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_options_animal_off, shadowOf(animal.getDrawable()).getCreatedFromResId());

        // back: from the old destination to the old pickup
        row.findViewById(R.id.historyBack).performClick();
        waitFor(() -> text(main, R.id.orderFrom).equals("ТЦ Аура"));
        assertEquals("ул. Ленина, 12", text(main, R.id.orderTo_0));
    }

    @Test
    public void taxiListShowAllEnableDialAndReviews() throws Exception {
        signIn("9130001301", true);
        MainActivity main = startApp();
        ListView list = tabList(main, 3);
        // The first page shows 4 taxis plus the show-all row at index 4, making 5 rows.
        waitFor(() -> list.getCount() == 5);
        assertEquals("Иван Петров|8 913 555-12-34|Новосибирск", text(list.getChildAt(1), R.id.taxiName) + "|"
                + text(list.getChildAt(1), R.id.taxiPhone) + "|" + text(list.getChildAt(1), R.id.taxiCity));

        // "show all" adds the taxis that are off, 5 a page, then the last one as the list scrolls
        row(list, 4).performClick();
        // The 4 first-page taxis plus a page of 5 others make 9 rows.
        waitFor(() -> list.getCount() == 9);
        assertEquals(0, list.getFooterViewsCount());
        row(list, 8);
        waitFor(() -> list.getCount() == 10);
        View off = row(list, 9);
        assertEquals("Такси Заря", text(off, R.id.taxiName));
        // For this taxi from a later page, the enabled box is not shown.
        assertFalse(off.findViewById(R.id.taxiEnabled).isShown());

        CheckBox enabled = (CheckBox) row(list, 1).findViewById(R.id.taxiEnabled);
        assertTrue(enabled.isChecked());
        // Unchecking the box sends the change to the server; the toast confirms it, and the row is
        // read again because the list may redraw.
        enabled.performClick();
        waitFor(() -> "Такси отключено".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(((CheckBox) row(list, 1).findViewById(R.id.taxiEnabled)).isChecked());

        // A row tap dials the taxi's phone, and the dial intent is read from the application's
        // queue.
        list.performItemClick(row(list, 0), 0, 0);
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:+73832222222", dial.getAction() + " " + dial.getData());

        row(list, 0).findViewById(R.id.taxiRatingBar).performClick();
        TaxiCommentsActivity comments = launchNext();
        assertEquals("Отзывы о «Такси Вектор»", comments.getActionBar().getTitle().toString());

        // a new start loads the list again from the server, which kept the taxi disabled
        freshState();
        ListView reloaded = tabList(startApp(), 3);
        waitFor(() -> reloaded.getCount() == 5);
        // After the reload, row 1 is still off and row 0 is still on, so the change affected one
        // taxi only.
        assertFalse(((CheckBox) row(reloaded, 1).findViewById(R.id.taxiEnabled)).isChecked());
        assertTrue(((CheckBox) row(reloaded, 0).findViewById(R.id.taxiEnabled)).isChecked());
    }

    @Test
    public void taxiCommentsPageStatsAndNone() throws Exception {
        int userId = signIn("9130001401", true);
        post("/settings-taxi", "userId", userId, "taxiId", 1, "enabled", "no");
        post("/settings-taxi", "userId", userId, "taxiId", 2, "enabled", "no");
        // Ten rated orders; the header below counts 11, so one rating and comment were already on
        // the server.
        for (int i = 0; i < 10; i++) {
            post("/order-rate", "userId", userId, "orderId", finishedOrder(userId, "econom", "0000"),
                    "rateCar", 4, "rateDriver", 2, "rateService", 5, "comment", "Отзыв " + i);
        }
        MainActivity main = startApp();
        ListView taxis = tabList(main, 3);
        waitFor(() -> taxis.getCount() == 5);
        row(taxis, 2).findViewById(R.id.taxiRatingBar).performClick();
        TaxiCommentsActivity screen = launchNext();
        ListView list = (ListView) screen.findViewById(R.id.commentsList);
        // 11 rows are the header plus a first page of 10 comments.
        waitFor(() -> list.getCount() == 11);
        assertEquals("Отзывы о «Такси Бердск»", screen.getActionBar().getTitle().toString());
        View header = list.getChildAt(0);
        assertEquals("Такси Бердск|2-10-10|Бердск|11 оценок|11 отзывов", text(header, R.id.commentsTaxiName) + "|"
                + text(header, R.id.commentsTaxiPhone) + "|" + text(header, R.id.commentsTaxiCity) + "|"
                + text(header, R.id.commentsRates) + "|" + text(header, R.id.commentsTitle));
        assertEquals("3.5 4.0 2.0 5.0", rating(header, R.id.commentsTaxiRating) + " " + rating(header, R.id.commentsRateCar)
                + " " + rating(header, R.id.commentsRateDriver) + " " + rating(header, R.id.commentsRateService));
        assertTrue(text(list.getChildAt(1), R.id.commentsText).startsWith("Отзыв "));

        // the last comment page comes on scrolling; then the total of 11 is reached
        row(list, 10);
        waitFor(() -> list.getCount() == 12);
        assertEquals("Нормально", text(row(list, 11), R.id.commentsText));
        // hasMore drops once the 11 comments held equal the total.
        assertFalse(AppState.getInstance().taxiComments.hasMore);

        row(taxis, 3).findViewById(R.id.taxiRatingBar).performClick();
        TaxiCommentsActivity none = launchNext();
        // A taxi with no comments shows the placeholder texts once its load time is set.
        waitFor(() -> AppState.getInstance().taxiComments.loadedTime > 0);
        assertEquals("Отзывы о «Такси Старт»|Отзывов пока нет|Оценок пока нет", none.getActionBar().getTitle() + "|"
                + text(none, R.id.commentsTitle) + "|" + text(none, R.id.commentsRates));
    }
}
