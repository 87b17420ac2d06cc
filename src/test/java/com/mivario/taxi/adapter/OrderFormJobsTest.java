/*
 * Drives the order form through Robolectric as a user would: each test signs in, opens
 * MainActivity, taps fields that start the picker, comment, options and time screens, and finishes
 * them. Results are handed back to MainActivity by hand. The field request is shared: open stores
 * the intent MainActivity last started for a result, and finish replays the child screen's result
 * code and intent against it. So each finish must follow the open that started that screen. Server
 * work is waited out with waitFor; plain main-looper work is run with idle.
 */
package com.mivario.taxi.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivario.taxi.AppTestBase;
import com.mivario.taxi.app.AppState;
import com.mivario.taxi.app.MainActivity;
import com.mivario.taxi.app.R;
import com.mivario.taxi.model2.RoutePoint;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4, 5, 6, 7 and 17 of the order form, run as a person runs them, against the server stand-in. */
public class OrderFormJobsTest extends AppTestBase {
    /**
     * Set by open and read by finish; a later open replaces it, so a screen must be finished
     * before the next one is opened.
     */
    private IntentForResult request;

    @Test
    public void routePoints() throws Exception {
        placeOrder(signIn("9130000401", true), ""); // an earlier order
        MainActivity main = openMain();
        Activity picker = open(main, R.id.orderFrom);
        ListView list = picker.findViewById(R.id.pointsList);
        EditText find = picker.findViewById(R.id.pointFind);
        assertEquals("Адрес подачи", picker.getActionBar().getTitle());
        // The index must be above 0 because position 0 of the pickup list is the locate header,
        // which row never matches.
        waitFor(() -> row(list, "ТЦ Аура") > 0 && row(list, "ул. Ленина, 12") > 0); // popular points
        find.setText("у");
        assertEquals(View.GONE, picker.findViewById(R.id.loading).getVisibility()); // one letter: no search
        assertEquals(1, list.getCount()); // the locate header only
        picker.findViewById(R.id.delCross).performClick();
        assertTrue(row(list, "ТЦ Аура") > 0);
        find.setText("ул");
        // Eleven rows are the header plus ten found points; selecting row 10, the last one, makes
        // the list load the next page, which adds one point.
        waitFor(() -> list.getCount() == 11);
        list.setSelection(10);
        waitFor(() -> list.getCount() == 12); // the second page
        tap(list, "ул. Сибирская");
        // A street without a house number is not taken; the field is filled with the street and a
        // comma-space so the user can type the number.
        assertEquals("ул. Сибирская, ", find.getText().toString());
        assertEquals("Укажите номер дома", ShadowToast.getTextOfLatestToast());
        find.append("10");
        waitFor(() -> row(list, "ул. Сибирская, 10") > 0);
        // Tapping a full address starts the comment screen from the picker, not from main, so
        // request still holds the picker's intent.
        Activity comment = comment(picker, list, "ул. Сибирская, 10");
        assertEquals("Подъезд 1", suggestion(comment));
        // With the comment field left empty, done is refused for this point: a toast is shown and
        // the screen stays open.
        comment.findViewById(R.id.done).performClick();
        assertEquals("Укажите подъезд или вход для водителя", ShadowToast.getTextOfLatestToast());
        assertFalse(comment.isFinishing());
        done(main, comment, "Подъезд 2");
        assertEquals("ул. Сибирская, 10 (Подъезд 2)", text(main, R.id.orderFrom));

        picker = open(main, R.id.orderTo_0);
        ListView toList = picker.findViewById(R.id.pointsList);
        assertEquals("Адрес назначения", picker.getActionBar().getTitle());
        assertEquals(0, toList.getHeaderViewsCount()); // no locate for destinations
        search(picker, toList, "Сибирская, 10", "ул. Сибирская, 10");
        tap(toList, "ул. Сибирская, 10");
        // Choosing the pickup address again as a destination is refused with a toast, and the
        // picker stays on its list.
        assertEquals("Адреса подачи и назначения совпадают", ShadowToast.getTextOfLatestToast());
        search(picker, toList, "вокзал", "Железнодорожный вокзал");
        comment = comment(picker, toList, "Железнодорожный вокзал");
        assertEquals("Главный вход", suggestion(comment));
        // An empty comment is accepted for this point, so the main field shows the bare name
        // without parentheses.
        done(main, comment, "");
        assertEquals("Железнодорожный вокзал", text(main, R.id.orderTo_0));

        main.findViewById(R.id.orderToAdd).performClick();
        pick(main, R.id.orderTo_1, "Бердск", "Вокзал Бердск", "");
        main.findViewById(R.id.orderToAdd).performClick();
        pick(main, R.id.orderTo_2, "Аура", "ТЦ Аура", "");
        // The shown text is not the bare point name; the field puts "Бердск, " before it.
        assertEquals("Бердск, Вокзал Бердск", text(main, R.id.orderTo_1));
        // With slots 0, 1 and 2 all open the add button hides, so three destination slots is the
        // most the form takes.
        assertEquals(View.GONE, main.findViewById(R.id.orderToAdd).getVisibility());
        main.findViewById(R.id.orderTo_1_delete).performClick(); // slot 2 moves up
        assertEquals("ТЦ Аура", text(main, R.id.orderTo_1));
        assertEquals(View.GONE, main.findViewById(R.id.orderTo_2_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.orderToAdd).getVisibility());

        picker = open(main, R.id.orderFrom);
        ListView near = picker.findViewById(R.id.pointsList);
        picker.findViewById(R.id.delCross).performClick(); // a search term left in the field would page in beside the located points
        LocationManager locations = (LocationManager) picker.getSystemService(Context.LOCATION_SERVICE);
        // Both providers off makes locate offer the system location settings in a dialog, instead
        // of searching.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        picker.findViewById(R.id.pointsLocate).performClick();
        idle();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Геолокация выключена", text(offer.findViewById(R.id.title)));
        offer.findViewById(R.id.positiveButton).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(picker).getNextStartedActivity().getAction());
        // With a network fix available, locate fills the list with nearby points after the header,
        // so the nearest one sits at position 1.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(55.0356);
        here.setLongitude(82.8976);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        picker.findViewById(R.id.pointsLocate).performClick();
        waitFor(() -> near.getCount() > 1);
        assertEquals("Железнодорожный вокзал", ((RoutePoint) near.getItemAtPosition(1)).getPointName());
    }

    @Test
    public void orderTime() throws Exception {
        signIn("9130000402", true);
        MainActivity main = openMain();
        Calendar now = Calendar.getInstance();
        Dialog dialog = timeDialog(main);
        AbstractWheel days = dialog.findViewById(R.id.daysWheel), hours = dialog.findViewById(R.id.hoursWheel),
                minutes = dialog.findViewById(R.id.minsWheel);
        assertEquals(day(0), current(days));
        assertEquals(String.format("%02d", now.get(Calendar.HOUR_OF_DAY)), current(hours));
        // Minutes are offered in five-minute steps and open rounded down: at 13:47 the wheel shows
        // "45".
        assertEquals(String.format("%02d", now.get(Calendar.MINUTE) / 5 * 5), current(minutes));
        days.setCurrentItem(1);
        // With day 1 centred, the wheel shows its neighbours, day 0 and day 2.
        assertEquals(Arrays.asList(day(0), day(1), day(2)), texts(days));
        days.setCurrentItem(2);
        hours.setCurrentItem(9);
        // Item 9 of the hours wheel is 9 o'clock and item 7 of the minutes wheel is 7 × 5 = 35, so
        // the label reads 9:35.
        minutes.setCurrentItem(7);
        dialog.findViewById(R.id.positiveButton).performClick();
        assertEquals("На послезавтра, " + day(2) + ", 9:35", text(main, R.id.orderTime));

        dialog = timeDialog(main); // opens at the current choice
        assertEquals(day(2), current(dialog.findViewById(R.id.daysWheel)));
        assertEquals("09", current(dialog.findViewById(R.id.hoursWheel)));
        assertEquals("35", current(dialog.findViewById(R.id.minsWheel)));
        // The neutral button resets the choice to now, which leaves the order's datetime empty.
        dialog.findViewById(R.id.neutralButton).performClick();
        assertEquals("Сейчас", text(main, R.id.orderTime));
        assertEquals("", order().getDatetime());
    }

    @Test
    public void tariffAndOptions() throws Exception {
        signIn("9130000403", true);
        MainActivity main = openMain();
        pick(main, R.id.orderFrom, "Ленина, 12", "ул. Ленина, 12", "Подъезд 1");
        pick(main, R.id.orderTo_0, "Аура", "ТЦ Аура", "");
        waitFor(() -> !AppState.getInstance().orderForm.priceLoading);
        // The prices are asked from the server separately, with the same coordinates as the two
        // picked points, so that the shown sums can be checked.
        JsonObject prices = api("/order-price", "userId", AppState.getInstance().userId, "from", "(55.0302,82.914)",
                "to", "(55.0437,82.9233)").getAsJsonObject();
        int econom = prices.get("econom").getAsInt(), comfort = prices.get("comfort").getAsInt();
        // The value is computed in float, then widened to double, so the ceiling matches the app's
        // rounding: for econom 300, 300 × 0.949999988 = 284.9999964, shown as 285. A non-breaking
        // space separates the sum from "р.".
        double off = 1f - 0.05f; // the discount, as the app applies it
        assertEquals("Эконом\n" + econom + " р.", text(main, R.id.orderTariff_econom));
        assertEquals("Стоимость со скидкой 5%", text(main, R.id.orderSumTitle));
        assertEquals((int) Math.ceil(econom * off) + "\u00a0р.", text(main, R.id.orderSum));
        main.findViewById(R.id.orderTariff_comfort).performClick();
        assertTrue(main.findViewById(R.id.orderTariff_comfort).isSelected());
        assertEquals((int) Math.ceil(comfort * off) + "\u00a0р.", text(main, R.id.orderSum));

        Activity options = options(main);
        // One option multiplies the price (row 2) and one adds a fixed sum (row 3); the helper row
        // builds the view afresh from the adapter.
        assertEquals("+10%", text(row(options, 2).findViewById(R.id.optionPrice)));
        assertEquals("+50\u00a0р.", text(row(options, 3).findViewById(R.id.optionPrice)));
        ListView list = options.findViewById(R.id.list);
        list.performItemClick(null, 0, 0);
        // Row 3 is refused with a toast and stays unselected, while row 0 is taken.
        list.performItemClick(null, 3, 0);
        assertEquals("Опция 'Багаж' временно недоступна", ShadowToast.getTextOfLatestToast());
        assertTrue(row(options, 0).findViewById(R.id.optionIcon).isSelected());
        assertFalse(row(options, 3).findViewById(R.id.optionIcon).isSelected());
        // Cancel sends a result that main applies without keeping the picks, so the child icon
        // stays off.
        finish(main, options, R.id.cancel);
        assertEquals(R.drawable.ic_options_child_off, icon(main, R.id.orderOptions_child));

        options = options(main);
        assertFalse(row(options, 0).findViewById(R.id.optionIcon).isSelected()); // cancel kept nothing
        list = options.findViewById(R.id.list);
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 0);
        finish(main, options, R.id.done);
        assertEquals(R.drawable.ic_options_child_on, icon(main, R.id.orderOptions_child));
        assertEquals(R.drawable.ic_options_animal_off, icon(main, R.id.orderOptions_animal));
        assertEquals(R.drawable.ic_options_conditioner_on, icon(main, R.id.orderOptions_conditioner));
        // Row 0 adds 100 before the row 2 factor of 1.1f is applied, and the discount comes last,
        // in the same order calculatePrice uses.
        assertEquals((int) Math.ceil((comfort + 100) * (double) 1.1f * off) + "\u00a0р.", text(main, R.id.orderSum));

        options = options(main);
        ((ListView) options.findViewById(R.id.list)).performItemClick(null, 1, 0);
        // Finish is not called here, so no result reaches main, and the reopened screen shows row
        // 1 unselected.
        shadowOf(options).clickMenuItem(android.R.id.home); // Up leaves without a choice
        assertFalse(row(options(main), 1).findViewById(R.id.optionIcon).isSelected());
    }

    @Test
    public void submitOrder() throws Exception {
        int user = signIn("9130000404", true);
        MainActivity main = openMain();
        // Submitting an empty form is refused, and the pickup address is checked first.
        main.findViewById(R.id.orderAdd).performClick();
        assertEquals("Укажите адрес подачи", ShadowToast.getTextOfLatestToast());
        pick(main, R.id.orderFrom, "Гоголя", "ул. Гоголя, 4", "Подъезд 3");
        pick(main, R.id.orderTo_0, "Ромашка", "Кафе Ромашка", "");
        waitFor(() -> !AppState.getInstance().orderForm.priceLoading);
        main.findViewById(R.id.orderAdd).performClick();
        // A successful submit switches main's action bar to its second navigation item.
        waitFor(() -> main.getActionBar().getSelectedNavigationIndex() == 1);
        // The server's status answer is read to confirm what was sent: the user's first order and
        // its route.
        JsonObject order = api("/status", "userId", user).getAsJsonObject().getAsJsonArray("orders").get(0)
                .getAsJsonObject().getAsJsonObject("order");
        assertEquals("Подъезд 3", order.getAsJsonObject("from").get("comment").getAsString());
        assertEquals("Кафе Ромашка", order.getAsJsonArray("to").get(0).getAsJsonObject().get("pointName").getAsString());
        assertEquals(0, main.statusController.indexOfOrder(order.get("orderId").getAsInt()));
        // After submitting, the form is cleared back to its hints.
        assertEquals("Укажите адрес подачи", text(main, R.id.orderFrom));
        assertEquals("Укажите адрес назначения", text(main, R.id.orderTo_0));
    }

    @Test
    public void presets() throws Exception {
        int user = signIn("9130000405", true);
        MainActivity main = openMain();
        // The first open shows a dialog about the discount, taken from the presets the server
        // returns.
        assertEquals("Ваша скидка увеличилась с 0 до 5%.", text(ShadowDialog.getLatestDialog().findViewById(R.id.message)));
        main.findViewById(R.id.orderTariff_business).performClick();
        assertTrue(main.findViewById(R.id.orderTariff_business).isSelected()); // enabled by the presets
        assertEquals(4, AppState.getInstance().optionsHolder.options.size());
        int orderId = placeOrder(user, "");
        // Driving the order to complete through the server raises the user's discount for the next
        // start.
        api("/driver-status", "orderId", orderId, "status", "accepted");
        api("/driver-status", "orderId", orderId, "status", "complete"); // the stand-in adds 1%
        // This resets AppState and the broadcasts as a new app start would; the already signed-in
        // preferences are kept.
        freshState(); // the app starts again
        openMain();
        assertEquals("Ваша скидка увеличилась с 5 до 6%.", text(ShadowDialog.getLatestDialog().findViewById(R.id.message)));
    }

    // The app's own screens, driven as a person drives them

    private MainActivity openMain() throws Exception {
        MainActivity main = startApp();
        // A pending message marks that the presets have loaded, which the tests treat as the main
        // screen being ready.
        waitFor(() -> AppState.getInstance().pendingMessage != null);
        return main;
    }

    private Activity open(MainActivity main, int view) throws Exception {
        main.findViewById(view).performClick();
        // The activity started for a result by the click is stored, so finish can replay its
        // result.
        request = shadowOf(main).getNextStartedActivityForResult();
        return start(request.intent);
    }

    private void pick(MainActivity main, int field, String term, String name, String comment) throws Exception {
        Activity picker = open(main, field);
        ListView list = picker.findViewById(R.id.pointsList);
        search(picker, list, term, name);
        done(main, comment(picker, list, name), comment);
    }

    /**
     * The index can be 0 here because destination lists have no header, while pickup results
     * always come after the header.
     */
    private static void search(Activity picker, ListView list, String term, String name) {
        ((EditText) picker.findViewById(R.id.pointFind)).setText(term);
        waitFor(() -> row(list, name) >= 0);
    }

    private static Activity comment(Activity picker, ListView list, String name) throws Exception {
        tap(list, name);
        // The comment screen is started by the picker itself, not for main's result, so request is
        // left unchanged.
        return start(shadowOf(picker).getNextStartedActivity());
    }

    private void done(MainActivity main, Activity comment, String text) {
        ((TextView) comment.findViewById(R.id.pointComment)).setText(text);
        finish(main, comment, R.id.done);
    }

    private Activity options(MainActivity main) throws Exception {
        return open(main, R.id.orderOptions);
    }

    private void finish(MainActivity main, Activity screen, int button) {
        screen.findViewById(button).performClick();
        // Robolectric delivers no result on its own, so the child's result code and intent are
        // passed to main against the stored request.
        shadowOf(main).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    private static Dialog timeDialog(MainActivity main) {
        main.findViewById(R.id.orderTime).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static Activity start(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        idle();
        return activity;
    }

    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Null items, such as the locate header, are skipped; when no name matches the result
            // is -1.
            if (item != null && ((RoutePoint) item).getPointName().equals(name)) return i;
        }
        return -1;
    }

    private static void tap(ListView list, String name) {
        // A name that is not in the list gives position -1, which is passed on to performItemClick
        // as is.
        list.performItemClick(null, row(list, name), 0);
        idle();
    }

    private static View row(Activity options, int position) {
        ListView list = options.findViewById(R.id.list);
        // A new row view is built from the adapter, so it shows the adapter's current selection
        // even when the row is off screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static Object suggestion(Activity comment) {
        // The first autocomplete entry of the comment field is the suggestion offered for that
        // point.
        return ((AutoCompleteTextView) comment.findViewById(R.id.pointComment)).getAdapter().getItem(0);
    }

    private static int icon(Activity activity, int id) {
        // The resource id the drawable was made from tells the on and off icons apart.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static List<String> texts(AbstractWheel wheel) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < wheel.getChildCount(); i++) {
            // Only visible children are counted; the wheel keeps hidden children beyond its shown
            // items.
            if (wheel.getChildAt(i).getVisibility() == View.VISIBLE) texts.add(text(wheel.getChildAt(i).findViewById(R.id.item)));
        }
        return texts;
    }

    private static String current(AbstractWheel wheel) {
        // The middle child is the selected item: with five children it is child 2.
        return text(wheel.getChildAt(wheel.getChildCount() / 2).findViewById(R.id.item));
    }

    /** "16 декабря" for today plus the given days. */
    private static String day(int plus) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, plus);
        // Today plus 2, on 30 December, gives "1 января", since Calendar rolls the month and year.
        return day.get(Calendar.DATE) + " " + new DateFormatSymbols(new Locale("ru")).getMonths()[day.get(Calendar.MONTH)];
    }

    private static com.mivario.taxi.model2.Order order() {
        return AppState.getInstance().orderForm.order;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts to the server stand-in through the app's own client; returns the answer's data. */
    private static JsonElement api(String path, Object... params) {
        String json = post(path, params);
        // The assertion message is the whole answer, so a failed call shows what the server sent.
        assertTrue(json, json.contains("\"status\":\"success\""));
        return JsonParser.parseString(json).getAsJsonObject().get("data");
    }
}
