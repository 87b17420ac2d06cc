/*
 * Drives the account screens through Robolectric as a user would: each test builds activities with
 * Robolectric.buildActivity and then hands the intent one screen queued to the next builder, so
 * the splash, registration, main, settings, help and about screens run in the order a real launch
 * takes them. The helpers share one pattern: they read started activities from the application's
 * shadow, idle the main looper before looking up dialog fragments, and poll with waitFor until
 * server replies land. Server state is prepared first through signIn, placeOrder and post. Results
 * are then read back from views, toasts and shared preferences.
 */
package com.mivario.taxi.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.mivario.taxi.AppTestBase;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Start, registration, agreement, settings, menu, help and about, run as a person uses them. */
public class AccountJobsTest extends AppTestBase {

    /**
     * True once some activity start is queued on the application; peeking leaves it in the queue,
     * so launchNext or getNextStartedActivity can still take it afterwards.
     */
    private static boolean started() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    /** Starts the app from the launcher as a returning user; the splash opens the main screen. */
    private static ActivityController<MainActivity> startMain() {
        // The splash is built only so that it queues its start intent; main is then built from
        // that exact intent, so any extras the splash adds reach MainActivity.
        Robolectric.buildActivity(SplashActivity.class).setup();
        return Robolectric.buildActivity(MainActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    /**
     * Idling the main looper first runs pending fragment transactions; without it, a dialog that
     * was just shown would not yet be found by its tag, and this would return null.
     */
    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** 1 phone editable, 2 phone locked, 3 code editable, 4 code locked. */
    private static int step(RegActivity reg) {
        // The code layer's visibility chooses between the phone pair (1, 2) and the code pair (3,
        // 4), and the visible field's enabled state chooses editable or locked; for example, a
        // visible layer with a disabled code field gives 4.
        return reg.codeLayer.getVisibility() == View.VISIBLE ? (reg.codeField.isEnabled() ? 3 : 4)
                : (reg.phoneField.isEnabled() ? 1 : 2);
    }

    /**
     * A first launch with no session opens registration and stores a token before anyone signs in;
     * after signIn, a geo intent carrying a query goes through the splash to main, which fills the
     * first destination field with the decoded query.
     */
    @Test
    public void startOpensRegistrationThenMainWithTheViewedAddress() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(AccountJobsTest::started);
        assertTrue(launchNext() instanceof RegActivity);
        // Only presence is checked, so any non-empty token passes.
        assertTrue(new UiHelper(RuntimeEnvironment.getApplication()).getPrefs().getString("token", "").length() > 0);

        signIn("9123456789", true);
        // Uri.encode keeps the Cyrillic address intact inside the geo URI, and main is expected to
        // show it decoded.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode("Аэропорт Толмачёво")));
        Robolectric.buildActivity(SplashActivity.class, view).setup();
        MainActivity main = launchNext();
        assertEquals(4, main.getActionBar().getTabCount());
        // The address arrives asynchronously, so the field is polled rather than read once.
        waitFor(() -> text(main.findViewById(R.id.orderTo_0)).equals("Аэропорт Толмачёво"));
    }

    /**
     * Walks the registration form through each stage and uses step() after every action to check
     * which fields are open or locked.
     */
    @Test
    public void registrationFormatsPhoneChecksCodeAndOpensMain() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(AccountJobsTest::started);
        RegActivity reg = launchNext();
        // Digits are appended one at a time so the field's formatting runs after each keystroke,
        // as in typing; nine digits are one short of a valid number.
        for (char c : "912345678".toCharArray()) reg.phoneField.append("" + c);
        reg.getCodeButton.performClick();
        assertEquals(reg.getString(R.string.reg_err_phone_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(1, step(reg));
        reg.phoneField.append("9");
        // The tenth digit completes the number, and the text is grouped 3-3-2-2: 9123456789
        // becomes 912 345-67-89.
        assertEquals("912 345-67-89", text(reg.phoneField));

        reg.getCodeButton.performClick();
        waitFor(() -> step(reg) == 3);
        assertEquals("Код отправлен в SMS", ShadowToast.getTextOfLatestToast());
        assertEquals(reg.getString(R.string.reg_code_help_sent), text(reg.helpText));
        // A three-digit code is refused at once with a local error, so no waitFor is needed before
        // the check.
        reg.codeField.setText("123");
        reg.getUserButton.performClick();
        assertEquals(reg.getString(R.string.reg_err_code_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(3, step(reg));
        // Picks a code that must differ from the one the test server issued: 1111 if the real one
        // is 0000, otherwise 0000.
        reg.codeField.setText(server.codeFor("9123456789").equals("0000") ? "1111" : "0000");
        reg.getUserButton.performClick();
        waitFor(() -> step(reg) == 3);
        assertEquals("Неверный код", ShadowToast.getTextOfLatestToast());

        // Tapping the help text returns the form to editable phone entry, so a new code has to be
        // requested.
        reg.helpText.performClick();
        assertEquals(1, step(reg));
        reg.getCodeButton.performClick();
        waitFor(() -> step(reg) == 3);
        // The code is read from the test server for the number just sent, so success does not
        // depend on a fixed code.
        reg.codeField.setText(server.codeFor("9123456789"));
        reg.getUserButton.performClick();
        waitFor(AccountJobsTest::started);
        assertTrue(launchNext() instanceof MainActivity);
    }

    /**
     * signIn with false leaves the agreement unaccepted, so main opens the agreement dialog on
     * each start until it is accepted.
     */
    @Test
    public void agreementShownUntilAgreedAndCancelClosesMain() throws Exception {
        signIn("9123456780", false);
        MainActivity main = startMain().get();
        // Back on the dialog counts as declining: once the looper runs the dismissal, main
        // finishes.
        dialog(main, "agreementDialogFragment").getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());

        main = startMain().get();
        dialog(main, "agreementDialogFragment").getDialog().findViewById(R.id.positiveButton).performClick();
        // Accepting stores "1" under agreement; the next start finds it and shows no dialog.
        assertEquals("1", new UiHelper(main).getPrefs().getString("agreement", ""));
        assertNull(dialog(startMain().get(), "agreementDialogFragment"));
    }

    @Test
    public void settingsShowAccountClearHistoryAndChangePhone() throws Exception {
        int user = signIn("9123456781", true);
        // One order is cancelled through the driver endpoint and a second stays active, so history
        // holds one finished entry while an active order exists.
        post("/driver-status", "orderId", placeOrder(user, ""), "status", "cancel");
        int active = placeOrder(user, "");
        ActivityController<MainActivity> control = startMain();
        MainActivity main = control.get();
        main.selectTab(2);
        // Waits for both the history load and the user state load, which starts at a 5% discount.
        waitFor(() -> main.appState.history.orders.size() == 1 && main.appState.userState.discount == 0.05f);
        // half a minute later, a completed order has raised the discount on the server
        post("/driver-status", "orderId", active, "status", "complete");
        // A new active order takes the place of the completed one, so an active order is present
        // for the phone change step below.
        active = placeOrder(user, "");
        // Ages the cached user state by 31 seconds, so settings treats it as older than half a
        // minute and reloads it, picking up the 6% discount.
        main.appState.userState.time -= 31000;

        shadowOf(main).clickMenuItem(R.id.action_settings);
        // Settings is started for a result, and its intent is kept so the result can later be
        // delivered back to main.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        // Main is paused and stopped as it would be beneath settings, and it is restarted once the
        // result is in.
        control.pause().stop();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        assertEquals("+7 912 345-67-81", text(settings.phoneText));
        waitFor(() -> text(settings.discountText).equals("6%"));
        assertEquals("4.8", text(settings.ratingText));
        settings.findViewById(R.id.settingsUserRatingHelp).performClick();
        // Help links carry only a fragment in the url extra; HelpActivity appends it to the help
        // address, as the menu test checks.
        assertEquals("#user-rating", shadowOf(settings).getNextStartedActivity().getStringExtra("url"));
        settings.findViewById(R.id.settingsUserDiscountHelp).performClick();
        assertEquals("#user-discount", shadowOf(settings).getNextStartedActivity().getStringExtra("url"));

        settings.findViewById(R.id.historyClear).performClick();
        // The server's count is checked both before and after confirming, which proves the clear
        // reached the server and not only the local list.
        assertTrue(post("/history", "userId", user).contains("\"count\":2"));
        dialog(settings, "historyClearDialogFragment").getDialog().findViewById(R.id.positiveButton).performClick();
        waitFor(() -> main.appState.history.orders.isEmpty());
        assertTrue(post("/history", "userId", user).contains("\"count\":0"));

        // With an order active, the tap only shows the phone change dialog; once that order is
        // cancelled on the server, the same tap closes settings.
        settings.phoneChangeRow.performClick();
        waitFor(() -> dialog(settings, "phoneChangeDialogFragment") != null);
        post("/driver-status", "orderId", active, "status", "cancel");
        settings.phoneChangeRow.performClick();
        waitFor(settings::isFinishing);
        // The settings result is passed to main by hand through the shadow; after the restart,
        // main reacts to it by opening registration.
        shadowOf(main).receiveResult(open, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        control.restart();
        assertTrue(launchNext() instanceof RegActivity);
    }

    @Test
    public void menuOpensHelpAndAbout() throws Exception {
        signIn("9123456782", true);
        MainActivity main = startMain().get();
        shadowOf(main).clickMenuItem(R.id.action_help);
        HelpActivity help = launchNext();
        assertEquals("http://cabs.example/help", shadowOf(help.webView).getLastLoadedUrl());
        shadowOf(help).clickMenuItem(android.R.id.home);
        assertTrue(help.isFinishing());
        help = Robolectric.buildActivity(HelpActivity.class, new Intent(main, HelpActivity.class)
                .putExtra("url", "#user-rating")).setup().get();
        assertEquals("http://cabs.example/help#user-rating", shadowOf(help.webView).getLastLoadedUrl());

        shadowOf(main).clickMenuItem(R.id.action_about);
        AboutActivity about = launchNext();
        List<String> texts = visibleTexts(about);
        assertTrue(texts.contains("Версия 1.1.6"));
        // The end year is computed at run time, so the expected text holds in any year.
        assertTrue(texts.contains("© 2014-" + Calendar.getInstance().get(Calendar.YEAR) + " Cabs.example"));
        about.findViewById(R.id.checkUpdate).performClick();
        Intent store = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=com.mivario.taxi.app"));
    }
}
