/*
 * Checks the rules the order form rests on, either directly on Order, RoutePoint, Setting and
 * TariffEnabled, or through the OrderForm of a MainActivity built after signIn. Each test takes
 * the fresh AppState after the base class resets it. form() keeps the built activity in main so
 * that view state can be asserted. order() reads the live order from that state. Steps that change
 * the route or tariff start a price request in the background, so tests wait for priceLoading to
 * fall before reading prices or starting the next request.
 */
package com.mivario.taxi.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivario.taxi.AppTestBase;
import com.mivario.taxi.app.AppState;
import com.mivario.taxi.app.MainActivity;
import com.mivario.taxi.app.OptionSelectActivity;
import com.mivario.taxi.app.PointSelectActivity;
import com.mivario.taxi.app.R;
import com.mivario.taxi.model.Setting;
import com.mivario.taxi.model2.Order;
import com.mivario.taxi.model2.OrderOption;
import com.mivario.taxi.model2.RoutePoint;
import com.mivario.taxi.model2.TariffEnabled;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The rules the order form rests on: price, time bounds, route, restore, slots, JSON, user state, tariffs. */
public class OrderRulesTest extends AppTestBase {
    /**
     * A is a complete pickup point with a comment; C has another city code and other coordinates,
     * so a route through C gets a different price.
     */
    private static final String A = "{\"type\":\"adres\",\"city\":\"nsk\",\"pointName\":\"ул. Ленина, 12\",\"lat\":55.0302,"
            + "\"lng\":82.914,\"comment\":\"Подъезд 1\"}";
    private static final String B = "{\"type\":\"object\",\"city\":\"nsk\",\"pointName\":\"ТЦ Аура\",\"lat\":55.0437,\"lng\":82.9233}";
    private static final String C = "{\"type\":\"adres\",\"city\":\"brd\",\"pointName\":\"ул. Ленина, 5\",\"lat\":54.76,\"lng\":83.095}";
    private final Gson gson = new Gson();
    /**
     * Set by takeState; a test that calls freshState itself must call takeState again, or it keeps
     * the old instance.
     */
    private AppState state;
    private MainActivity main;

    @Before
    public void takeState() {
        // JUnit runs the superclass @Before first, so this reads the instance freshState just
        // installed.
        state = AppState.getInstance();
    }

    @Test
    public void calculatePriceAppliesOptionsInTurnThenDiscount() {
        // Three options: option 0 multiplies by 1.5 and adds 20, option 1 adds 50, and option 2
        // doubles; the options string holds one digit per option.
        state.optionsHolder.options = gson.fromJson("[{\"factor\":1.5,\"add\":20},{\"add\":50},{\"factor\":2}]",
                new TypeToken<ArrayList<OrderOption>>() {}.getType());
        Order order = gson.fromJson("{\"orderClassIndex\":1,\"options\":\"110\","
                + "\"orderClassPrice\":{\"econom\":165,\"comfort\":300,\"discount\":0.1}}", Order.class);
        assertEquals(468, order.calculatePrice()); // (300 * 1.5 + 20 + 50) * 0.9
        // getPrice returns the value the last calculatePrice stored.
        assertEquals(468, order.getPrice());
        order.setOptions("011");
        // The options apply in list order, so option 1's 50 is added before option 2 doubles the
        // sum.
        assertEquals(630, order.calculatePrice()); // (300 + 50) * 2 * 0.9
        order.setOptions("11"); // made for another option list: ignored
        // An options string whose length differs from the option list is ignored, leaving 300 ×
        // 0.9 = 270.
        assertEquals(270, order.calculatePrice());
        order.setOrderClassIndex(0);
        order.setOptions("100");
        assertEquals(241, order.calculatePrice()); // (165 * 1.5 + 20) * 0.9 = 240.75 rounds up
        order.setOrderClassIndex(3);
        // A class index with no price in the class prices gives 0.
        assertEquals(0, order.calculatePrice());
    }

    @Test
    public void setDatetimeKeepsFifteenMinutesToEndOfDayAfterTomorrow() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Order order = new Order();
        long earliest = System.currentTimeMillis() / 60000 + 15;
        order.setDatetime(Calendar.getInstance());
        long set = format.parse(order.getDatetime()).getTime() / 60000;
        // Asking for now is moved to 15 minutes ahead, checked against the clock before and after
        // the call.
        assertTrue(set >= earliest && set <= System.currentTimeMillis() / 60000 + 15);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 5);
        order.setDatetime(day);
        day.add(Calendar.DATE, -3);
        // Five days ahead is capped at 23:59:00 of the day after tomorrow: the date +5, then −3,
        // gives +2.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 23:59:00", order.getDatetime());
        day.add(Calendar.DATE, -1);
        day.set(Calendar.HOUR_OF_DAY, 12);
        day.set(Calendar.MINUTE, 34);
        day.set(Calendar.SECOND, 56);
        order.setDatetime(day);
        // Tomorrow at 12:34:56 is kept with its seconds cut to zero.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd 12:34:00").format(day.getTime()), order.getDatetime());
    }

    @Test
    public void definedRouteNeedsPointAAndOneCompleteDestination() {
        Order order = new Order();
        assertFalse(order.isDefined());
        order.setFrom(point(A));
        assertFalse(order.isDefined());
        order.setTo(2, point(B));
        // A point with coordinates but no name is not complete, so it counts neither for the route
        // nor for getToLatLng.
        order.setTo(1, point("{\"lat\":55.1,\"lng\":-82.9}")); // not complete: left out
        assertTrue(order.isDefined());
        assertEquals("(55.0437,82.9233)", order.getToLatLng());
        order.setTo(0, point(C));
        // getToLatLng joins the complete destinations in slot order, so slot 0 (C) comes before
        // slot 2 (B), and slot 1 is left out.
        assertEquals("(54.76,83.095),(55.0437,82.9233)", order.getToLatLng());
        assertEquals("(55.0302,82.914)", order.getFromLatLng());
    }

    @Test
    public void restoreOrderMovesTheTimeOnDropsForeignOptionsAndRefuses() {
        OrderForm form = form();
        String stored = "{\"from\":" + A + ",\"to\":[" + B + "],\"orderClass\":\"comfort\",\"options\":\"10\","
                + "\"price\":345,\"createDate\":\"2020-01-01 08:00:00\",\"datetime\":\"2020-01-02 10:20:00\"}";
        Calendar due = Calendar.getInstance();
        form.restoreOrder(stored, 1);
        // the stored gap from creation (26 h 20 min) from now, at the stored clock time
        due.add(Calendar.MINUTE, 26 * 60 + 20);
        // Stored creation 08:00 on one day and due 10:20 the next gives 26 h 20 min. The new date
        // is now plus that gap, with the stored clock time kept.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd 10:20:00").format(due.getTime()), order().getDatetime());
        assertEquals("", order().getOptions()); // options of another list are dropped
        waitFor(() -> !state.orderForm.priceLoading);

        // An order without a pickup point is not restored, and a toast is shown.
        form.restoreOrder("{\"to\":[" + B + "]}", 1);
        assertEquals("Заказ не найден", ShadowToast.getTextOfLatestToast());
        form.restoreOrder("", 0); // a blank order: back to econom
        assertEquals("econom", order().getOrderClass());
        state.userState.tariffs = gson.fromJson("{\"econom\":\"yes\"}", TariffEnabled.class);
        // With only econom enabled the stored comfort class is refused, and the form falls back to
        // econom.
        form.restoreOrder(stored, 0);
        assertEquals("Машины класса 'Комфорт' временно недоступны", ShadowToast.getTextOfLatestToast());
        assertEquals("econom", order().getOrderClass());
        waitFor(() -> !state.orderForm.priceLoading);
        state.userState.tariffs = null;
        form.restoreOrder(stored, 0);
        assertEquals("Тарифы не загружены", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void slotDeletesClearTheRouteAndAskThePriceAgain() {
        OrderForm form = form();
        form.onButtonClick(R.id.orderToAdd);
        form.onButtonClick(R.id.orderToAdd);
        form.setPoint(R.id.orderTo_1, B);
        form.setPoint(R.id.orderTo_2, C);
        // Deleting the last slot clears its point and hides it.
        form.onButtonClick(R.id.orderTo_2_delete);
        assertFalse(order().getTo(2).isComplete());
        assertEquals(View.GONE, main.findViewById(R.id.orderTo_2_layout).getVisibility());
        form.onButtonClick(R.id.orderTo_1_delete); // slot 2 closed and empty: slot 1 just closes
        assertFalse(order().getTo(1).isComplete());
        assertEquals(View.GONE, main.findViewById(R.id.orderTo_1_layout).getVisibility());

        form.setPoint(R.id.orderFrom, A);
        form.setPoint(R.id.orderTo_0, B);
        waitFor(() -> !state.orderForm.priceLoading);
        int price = order().getPrice();
        form.onButtonClick(R.id.orderToAdd);
        form.setPoint(R.id.orderTo_1, C);
        form.onButtonClick(R.id.orderToAdd);
        waitFor(() -> !state.orderForm.priceLoading);
        // Adding slot 1 with C changes the route, so the price is asked again and differs.
        assertTrue(order().getPrice() != price);
        form.onButtonClick(R.id.orderTo_1_delete); // the filled slot 1 gives way to the open, empty slot 2
        waitFor(() -> !state.orderForm.priceLoading);
        assertEquals(price, order().getPrice());
    }

    @Test
    public void pointsAndOrdersSurviveTheirJson() {
        RoutePoint point = point("{\"type\":\"company\",\"typeId\":7,\"city\":\"nsk\",\"cityName\":\"Новосибирск\","
                + "\"point\":\"ул. Ленина, 20\",\"pointName\":\"Кафе \\\"Ромашка\\\"\",\"extraName\":\"кафе\","
                + "\"lat\":55.0312,\"lng\":82.911,\"comment\":\"вход \\\"со двора\\\" \\\\ 2\"}");
        // The name and comment hold quotes and a backslash; toJson must escape them, so that
        // reading its output back gives an equal point.
        assertEquals(gson.toJson(point), gson.toJson(point(point.toJson())));
        Order order = gson.fromJson("{\"orderId\":5,\"userId\":3,\"createDate\":\"2020-01-01 08:00:00\",\"status\":\"go\","
                + "\"statusName\":\"Машина в пути\",\"statusComment\":\"Буду у \\\"Ауры\\\"\\n(10:05)\","
                + "\"from\":" + A + ",\"to\":[" + B + ",{}," + C + "],\"orderClass\":\"comfort\","
                + "\"orderClassName\":\"Комфорт\",\"datetime\":\"2020-01-02 10:20:00\",\"price\":345,\"options\":\"1010\"}", Order.class);
        Order back = gson.fromJson(order.toJson(), Order.class);
        assertEquals(2, back.getTo().size()); // the empty slot is left out
        assertEquals(order.getToLatLng(), back.getToLatLng());
        // toJson of the re-read order must equal the first output, so a second round trip changes
        // nothing.
        assertEquals(order.toJson(), back.toJson());
        assertEquals("Подъезд 1", back.getFrom().getComment());
    }

    @Test
    public void userStateChecksDecidePresetWarningsAndSubmit() throws Exception {
        Setting setting = new Setting();
        // A fresh Setting is invalid on both counts. The state must be exactly "on": "On" fails.
        // The rating fails for "-1", "abc" and "-", and passes for "2.5".
        assertFalse(setting.isStatusValid() || setting.isRatingValid());
        setting.state = "On";
        setting.rating = "-1";
        assertFalse(setting.isStatusValid() || setting.isRatingValid());
        setting.rating = "abc";
        assertFalse(setting.isRatingValid());
        setting.rating = "-";
        assertFalse(setting.isRatingValid());
        setting.state = "on";
        setting.rating = "2.5";
        assertTrue(setting.isStatusValid() && setting.isRatingValid());

        // This number is blocked on the server, so loading the presets already shows the block
        // toast.
        form("9130000666"); // blocked on the server
        assertEquals("Заказы с вашего номера заблокированы", ShadowToast.getTextOfLatestToast());
        freshState();
        takeState();
        OrderForm form = form("9130000777"); // rated 0 on the server
        assertEquals("Ваш рейтинг слишком низкий для заказа", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Submitting repeats the rating check, so the same toast comes back after the reset.
        form.submitOrder();
        assertEquals("Ваш рейтинг слишком низкий для заказа", ShadowToast.getTextOfLatestToast());
        state.userState.rating = null;
        // With no rating known, submit asks for the presets again instead of submitting.
        form.submitOrder();
        assertEquals("Данные пользователя не загружены, попробуйте ещё раз", ShadowToast.getTextOfLatestToast());
        assertTrue(state.presetsLoading); // presets are loaded again
        waitFor(() -> !state.presetsLoading);
        state.userState.rating = "4.8";
        state.userState.state = "off";
        form.submitOrder();
        assertEquals("Заказы с вашего номера заблокированы", ShadowToast.getTextOfLatestToast());
        state.userState.state = "on";
        // The submit checks run in turn: the destination, then a price still loading, then equal
        // pickup and destination, then a zero price.
        form.setPoint(R.id.orderFrom, A);
        form.submitOrder();
        assertEquals("Укажите адрес назначения", ShadowToast.getTextOfLatestToast());
        form.setPoint(R.id.orderTo_0, A);
        form.submitOrder();
        assertEquals("Идёт расчёт стоимости, подождите", ShadowToast.getTextOfLatestToast());
        waitFor(() -> !state.orderForm.priceLoading);
        form.submitOrder();
        assertEquals("Адреса подачи и назначения совпадают", ShadowToast.getTextOfLatestToast());
        order().setPrice(0);
        form.submitOrder();
        assertEquals("Стоимость ещё не рассчитана, попробуйте ещё раз", ShadowToast.getTextOfLatestToast());
        // A zero price makes submit start a new price request.
        assertTrue(state.orderForm.priceLoading);
        waitFor(() -> !state.orderForm.priceLoading);
    }

    @Test
    public void tariffEnabledOnlyByYesAndRefusedClassKeepsTheChoice() {
        // Only the exact "yes" enables a tariff; "Yes" does not, and a missing field counts as
        // off.
        TariffEnabled tariffs = gson.fromJson("{\"econom\":\"yes\",\"comfort\":\"Yes\"}", TariffEnabled.class);
        assertTrue(tariffs.isEnabled(0) && tariffs.isEnabled("econom"));
        assertFalse(tariffs.isEnabled(1) || tariffs.isEnabled("comfort") || tariffs.isEnabled(2) || tariffs.isEnabled("business"));
        // Indexes 0 to 2 stand for econom, comfort and business; -1, 3 and unknown names are all
        // disabled.
        assertFalse(tariffs.isEnabled(-1) || tariffs.isEnabled(3) || tariffs.isEnabled("vip"));

        OrderForm form = form();
        state.userState.tariffs = tariffs;
        form.selectTariff(1);
        assertEquals("Машины выбранного класса временно недоступны", ShadowToast.getTextOfLatestToast());
        // A refused class leaves the earlier choice and its button as they were.
        assertEquals(0, order().getOrderClassIndex());
        assertFalse(main.findViewById(R.id.orderTariff_comfort).isSelected());
        form.selectTariff(3);
        assertEquals("Выберите тариф", ShadowToast.getTextOfLatestToast());
        state.userState.tariffs = null;
        form.selectTariff(0);
        assertEquals("Тарифы не загружены", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchThatFindsNothingIsToldOnceAndAsksNoMore() {
        form();
        main.findViewById(R.id.orderFrom).performClick();
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        PointSelectActivity picker = Robolectric.buildActivity(PointSelectActivity.class, open).setup().get();
        ShadowToast.reset();
        ((EditText) picker.findViewById(R.id.pointFind)).setText("Щщ");
        // A search with no results is told with one toast, "Пустой ответ сервера".
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // layout passes keep the locate row at the list's end
        waitFor(() -> picker.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals("Пустой ответ сервера", ShadowToast.getTextOfLatestToast());
        // Only one toast is shown, so the later layout passes did not start the search again.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** The form of a signed-in user's main screen, once its presets are loaded. */
    private OrderForm form() {
        return form("9130000500");
    }

    private OrderForm form(String phone) {
        signIn(phone, true);
        // The activity is kept in main so tests can check its views; its OrderForm is the
        // orderController field.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> state.pendingMessage != null);
        return main.orderController;
    }

    private Order order() {
        return state.orderForm.order;
    }

    private RoutePoint point(String json) {
        return gson.fromJson(json, RoutePoint.class);
    }

    @Test
    public void optionsScreenRetriesAFailedLoadOfMissingOptions() {
        signIn("9130000499", true);
        // Built while the URL points at the unreachable address, the screen fails to load its
        // options and shows the holder. offline puts the server's URL back in its finally block,
        // so the retry below reaches the server.
        OptionSelectActivity options = offline(() -> {
            OptionSelectActivity screen = Robolectric.buildActivity(OptionSelectActivity.class).setup().get();
            waitFor(() -> AppState.getInstance().pendingMessage != null);
            return screen;
        });
        assertEquals("Сервис недоступен", ((TextView) options.findViewById(R.id.holderText)).getText().toString());
        options.findViewById(R.id.holderAction).performClick();
        ListView list = options.findViewById(R.id.list);
        // The retry loads the four options and hides the holder.
        waitFor(() -> list.getCount() == 4);
        assertEquals(View.GONE, options.findViewById(R.id.holder).getVisibility());
    }
}
