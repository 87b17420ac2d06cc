/*
 * Checks the small rules under the account screens without running a full flow: UiHelper's phone
 * grouping, plural choice and relative dates, verifySession's routing from stored preferences, and
 * how RequestParams and ApiClient build requests and report failures. Date inputs are built from
 * today's calendar, so the expected words hold on any day. verify() builds a bare activity so that
 * the screen verifySession opens, and whether the host finishes, can be read from its shadow.
 */
package com.mivario.taxi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.mivario.taxi.AppTestBase;
import com.mivario.taxi.model2.StatusResponse;
import com.mivario.taxi.net.ApiClient;
import com.mivario.taxi.net.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.Header;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules and error paths that registration, settings and every server call rest on. */
public class AccountRulesTest extends AppTestBase {
    /**
     * Bound to the application context, so the preferences it writes are the ones verifySession
     * reads later in the same test.
     */
    private final UiHelper helper = new UiHelper(RuntimeEnvironment.getApplication());

    @Test
    public void formatPhoneGroupsDigitsOnly() {
        // Only a full ten-digit run is grouped; text that is already formatted passes through
        // unchanged, and null becomes an empty string.
        assertEquals("912", helper.formatPhone("912"));
        assertEquals("912 345-67-89", helper.formatPhone("9123456789"));
        assertEquals("+7 912", helper.formatPhone("+7 912"));
        assertEquals("", helper.formatPhone(null));
    }

    @Test
    public void pluralizePicksTheRussianForm() {
        String[] forms = {"отзыв", "отзыва", "отзывов"};
        // Russian forms: one for 1, a second for 2-4, and a third for 0 and 5-20; 111 ends in 11,
        // so it takes the third form even though its last digit is 1. With only two forms given, 5
        // comes back as the bare number.
        assertEquals("1 отзыв", helper.pluralize(1, forms));
        assertEquals("3 отзыва", helper.pluralize(3, forms));
        assertEquals("0 отзывов", helper.pluralize(0, forms));
        assertEquals("111 отзывов", helper.pluralize(111, forms));
        assertEquals("5", helper.pluralize(5, new String[] {"a", "b"}));
    }

    /** The input for 9:07 on the day shift days from today. */
    private static String at(int shift) {
        // The date part follows today's calendar and the time is fixed at 09:07:00, in the
        // yyyy-MM-dd HH:mm:ss shape that formatRelativeDate parses.
        return String.format("%s 09:07:00", new SimpleDateFormat("yyyy-MM-dd").format(day(shift).getTime()));
    }

    private static Calendar day(int shift) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, shift);
        return day;
    }

    /** The plain date ("7 мая") of that day. */
    private static String date(int shift) {
        // With MMMM in the ru locale, Java prints the month in the form used after a day number.
        return new SimpleDateFormat("d MMMM", new Locale("ru")).format(day(shift).getTime());
    }

    /** The year, shown when it is not this year's. */
    private static String year(int shift) {
        int year = day(shift).get(Calendar.YEAR);
        // A neighbouring day falls in another year only across New Year, and only then is the year
        // appended after a space.
        return year == Calendar.getInstance().get(Calendar.YEAR) ? "" : " " + year;
    }

    @Test
    public void formatRelativeDateModes() {
        // Modes on today's input: 1 gives a numeric date and time, 2 gives the day and month, 3 a
        // relative word, 4 the word and the date, and 5 the time alone; days three away have no
        // word and fall back to the date. An unknown mode, a string with no time, or null all
        // yield an empty string.
        assertEquals("07.05.2014 09:07", UiHelper.formatRelativeDate("2014-05-07 09:07:00", (byte) 1));
        assertEquals(date(0) + ", 9:07", UiHelper.formatRelativeDate(at(0), (byte) 2));
        assertEquals("сегодня, 9:07", UiHelper.formatRelativeDate(at(0), (byte) 3));
        assertEquals("сегодня, " + date(0) + ", 9:07", UiHelper.formatRelativeDate(at(0), (byte) 4));
        assertEquals("9:07", UiHelper.formatRelativeDate(at(0), (byte) 5));
        assertEquals(date(-1) + year(-1) + ", 9:07", UiHelper.formatRelativeDate(at(-1), (byte) 2));
        assertEquals("вчера" + year(-1) + ", 9:07", UiHelper.formatRelativeDate(at(-1), (byte) 5));
        assertEquals("вчера, " + date(-1) + year(-1) + ", 9:07", UiHelper.formatRelativeDate(at(-1), (byte) 4));
        assertEquals("завтра" + year(1) + ", 9:07", UiHelper.formatRelativeDate(at(1), (byte) 3));
        assertEquals("послезавтра, " + date(2) + year(2) + ", 9:07", UiHelper.formatRelativeDate(at(2), (byte) 4));
        assertEquals(date(-3) + year(-3) + ", 9:07", UiHelper.formatRelativeDate(at(-3), (byte) 3));
        assertEquals(date(3) + year(3) + ", 9:07", UiHelper.formatRelativeDate(at(3), (byte) 5));
        assertEquals("", UiHelper.formatRelativeDate(at(0), (byte) 6));
        assertEquals("", UiHelper.formatRelativeDate("2014-05-07", (byte) 1));
        assertEquals("", UiHelper.formatRelativeDate(null, (byte) 1));
    }

    /** Runs verifySession on a screen; returns the screen it opened, checking the one it ran on closed. */
    private static String verify() {
        // A bare activity hosts the call, so any started intent and any finishing come from
        // verifySession alone.
        Activity host = Robolectric.buildActivity(Activity.class).create().get();
        new UiHelper(host).verifySession();
        Intent next = shadowOf(host).getNextStartedActivity();
        // Leaving and redirecting go together: the host finishes exactly when some screen was
        // started.
        assertEquals(next != null, host.isFinishing());
        // Joining the toast text to the class name lets one string check both where the user was
        // sent and why.
        return next == null ? null : next.getComponent().getClassName() + ": " + ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void verifySessionRoutesByTokenAndUser() {
        AppState state = AppState.getInstance();
        // With no session preferences set yet, the splash is opened with the err_gcm message.
        assertEquals(SplashActivity.class.getName() + ": " + helper.context.getString(R.string.err_gcm), verify());
        // The in-memory token is cleared and a stored token, phone and agreement are given, but no
        // user id, so the route is registration with the auth error.
        state.token = null;
        helper.getPrefs().edit().putString("token", "t").putString("phone", "9123456789")
                .putString("agreement", "1").commit();
        assertEquals(RegActivity.class.getName() + ": " + helper.context.getString(R.string.err_auth), verify());
        helper.getPrefs().edit().putString("userId", "x").commit();
        // A non-numeric user id is a separate case and gives the app error.
        assertEquals(RegActivity.class.getName() + ": " + helper.context.getString(R.string.err_app), verify());
        helper.getPrefs().edit().putString("userId", "7").putInt("regId", 3).commit();
        // A numeric user id plus a regId complete the session: nothing is started, and the stored
        // values, agreement included, are copied into AppState.
        assertNull(verify());
        assertEquals("7 9123456789 3 1", state.userId + " " + state.phone + " " + state.regId + " " + state.agreement);
    }

    @Test
    public void requestParamsBuildUrlAndOneUserAgent() {
        RequestParams params = new RequestParams();
        params.setUrl("/status");
        // A relative path is prefixed with the base URL from the taxi.api.url system property,
        // while an absolute URL is kept as given.
        assertEquals(System.getProperty("taxi.api.url") + "/status", params.getUrl());
        params.setUrl("https://other.example/x");
        assertEquals("https://other.example/x", params.getUrl());
        // Called twice to show that headers are rebuilt rather than added to, leaving a single
        // User-Agent.
        params.buildHeaders();
        Header[] headers = params.buildHeaders();
        assertEquals(1, headers.length);
        assertEquals("User-Agent: TaxiClient/1.1.6", headers[0].toString());
    }

    private static String error(ApiClient client, String url) {
        RequestParams params = null;
        if (url != null) {
            params = new RequestParams();
            params.setUrl(url);
        }
        // execute2 returns a JSON body even on failure, so it is parsed like any server status.
        StatusResponse answer = new Gson().fromJson(client.execute2(params), StatusResponse.class);
        assertFalse(answer.isSuccess());
        return answer.getState();
    }

    @Test
    public void apiClientTurnsFailuresIntoErrorAnswers() throws Exception {
        ApiClient client = new ApiClient();
        // Null params and an empty url share one message, while a missing resource and the
        // UNREACHABLE address each get their own.
        assertEquals("Ошибка запроса", error(client, null));
        assertEquals("Ошибка запроса", error(client, ""));
        assertEquals("Нет ответа", error(client, "/image/taxi-99.png"));
        assertEquals("Сервис недоступен", error(client, UNREACHABLE + "/status"));
    }
}
