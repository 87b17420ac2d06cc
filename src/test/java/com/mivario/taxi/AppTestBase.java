package com.mivario.taxi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivario.taxi.app.AppState;
import com.mivario.taxi.app.SplashActivity;
import com.mivario.taxi.model2.CountResponse;
import com.mivario.taxi.model2.Order;
import com.mivario.taxi.net.ApiClient;
import com.mivario.taxi.net.RequestParams;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiServer;

/**
 * Runs the app inside Robolectric against the API server stand-in, started in-process on a free
 * port; every test begins with a fresh AppState.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** An address on this machine where no server listens. */
    public static final String UNREACHABLE = "http://127.0.0.1:1";
    protected static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty("taxi.api.url", "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshState() throws Exception {
        Constructor<AppState> ctor = AppState.class.getDeclaredConstructor();
        ctor.setAccessible(true);
        Field instance = AppState.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, ctor.newInstance());
        // the local broadcasts of earlier tests' screens, never stopped, must not take this test's
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // App.onCreate ran before the reset: fill the arrays again
        RuntimeEnvironment.getApplication().onCreate();
    }

    /**
     * Registers the phone with the server through the app's own ApiClient and saves what
     * registration and the splash screen save, so the app starts as for a returning user.
     * Returns the user id.
     */
    public static int signIn(String phone, boolean agreed) {
        RequestParams params = new RequestParams();
        params.setUrl("/registration-code");
        params.addParam("phone", phone);
        int regId = new Gson().fromJson(new ApiClient().execute2(params), CountResponse.class).getData();
        params = new RequestParams();
        params.setUrl("/registration-activate");
        params.addParam("reg", regId);
        params.addParam("code", server.codeFor(phone));
        int userId = new Gson().fromJson(new ApiClient().execute2(params), CountResponse.class).getData();
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("token", "test-token").putInt("version", 116)
                .putString("phone", phone).putInt("regId", regId)
                .putString("userId", Integer.toString(userId))
                .putString("agreement", agreed ? "1" : "").commit();
        return userId;
    }

    /** Posts a form to the server stand-in through the app's own client; returns the answer. */
    public static String post(String path, Object... keysAndValues) {
        RequestParams params = new RequestParams();
        params.setUrl(path);
        for (int i = 0; i < keysAndValues.length; i += 2) params.addParam((String) keysAndValues[i], "" + keysAndValues[i + 1]);
        return new ApiClient().execute2(params);
    }

    /**
     * Places an order for the user through the server's /order path with the app's own
     * Order.toJson; the extra fields replace the defaults. Returns the order id.
     */
    public static int placeOrder(int userId, String extra) {
        Order order = new Gson().fromJson("{userId:" + userId + ",orderClass:'comfort',orderClassName:'Комфорт',price:420,"
                + "from:{pointName:'ул. Ленина, 12',lat:55.0302,lng:82.914},to:[{pointName:'ТЦ Аура',lat:55.0437,lng:82.9233}]"
                + extra + "}", Order.class);
        return new Gson().fromJson(post("/order", "post", order.toJson()), CountResponse.class).getData();
    }

    /** Runs the step with the app pointed at UNREACHABLE, then at the server again; returns what the step gives. */
    public static <T> T offline(Supplier<T> step) {
        String url = System.getProperty("taxi.api.url");
        System.setProperty("taxi.api.url", UNREACHABLE);
        try {
            return step.get();
        } finally {
            System.setProperty("taxi.api.url", url);
        }
    }

    /** Starts the app from its launcher activity and opens the screen the splash asks for. */
    public static <T extends Activity> T startApp() throws ClassNotFoundException {
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return launchNext();
    }

    /** A touch drag down, as a pull on a pull-to-refresh layout. */
    public static void pullDown(View layout) {
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 20, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 50, 220, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 220, 0));
    }

    /** Runs the main looper until the condition holds, while background tasks talk to the server. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the activity the app asked for last, the way the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launchNext() throws ClassNotFoundException {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    public static String text(View view, int id) {
        return text(view.findViewById(id));
    }

    public static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    /** Scrolls the list until the position is on screen and returns its row. */
    public static View row(ListView list, int position) {
        waitFor(() -> {
            int step = position > list.getLastVisiblePosition() ? 1 : position < list.getFirstVisiblePosition() ? -1 : 0;
            list.scrollListBy(step * list.getHeight() / 2);
            return step == 0;
        });
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The texts a person sees on the activity's window. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
