package com.belnevik.carmazic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ShareActionProvider;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belnevik.carmazic.activity.MainActivity;
import com.belnevik.carmazic.config.MyApplication;
import com.belnevik.carmazic.model.Filters;
import com.belnevik.carmazic.network.VolleySingleton;
import com.belnevik.carmazic.start.AppDriver;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test talks to the stand-in server, reset to its data file.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * A token the stand-in's data file issues to Sharma Motors (dealer 1).
     */
    protected static final String TOKEN = "SHARMA0000000001";

    protected BackendServer server;

    private HttpServer failing;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.shared();
        server.reset();
        // A new process starts with no chat screen running and a new request queue: Robolectric
        // drops what the main looper still holds between tests, which would leave an earlier
        // test's request unfinished in the queue and every later one for its URL waiting on it.
        MyApplication.chatActivityRunning = Boolean.FALSE;
        Field instance = VolleySingleton.class.getDeclaredField("vInstance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            VolleySingleton.getInstance().getRequestQueue().stop();
            instance.set(null, null);
        }
    }

    @After
    public void stopFailing() {
        if (failing != null) {
            failing.stop(0);
        }
    }

    /**
     * Puts in the stand-in's place a server that answers the calls whose path matches the pattern
     * with the status after the delay, and counts them; the stand-in answers the others. A body
     * goes with the status, as the app's Volley reads one.
     */
    protected AtomicInteger fail(final String pattern, final int status, final long delayMillis) throws IOException {
        URI url = URI.create(server.url());
        server.stop();
        final AtomicInteger calls = new AtomicInteger();
        failing = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        failing.createContext("/", exchange -> {
            if (!exchange.getRequestURI().getPath().matches(pattern)) {
                server.handle(exchange);
                return;
            }
            calls.incrementAndGet();
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(status, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        failing.start();
        return calls;
    }

    /**
     * A refusal (403) is retried once, then shown.
     */
    protected static void assertTriedTwiceThenShown(AtomicInteger calls) {
        assertEquals("Auth Failure Error", dialogTitle());
        assertEquals(2, calls.get());
    }

    /**
     * The screen the Intent names is left before its request fails (see fail): no dialog
     * shows on it after.
     */
    protected static void leaveBeforeAnswer(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(screen, intent).setup().pause().stop().destroy();
        AppDriver.settle(1000);
        assertNull(AppDriver.latestDialog());
    }

    /**
     * Hands the list page, between two page loads, a filter as FilterActivity's Apply does; with
     * nothing on the server matching it, the list empties.
     */
    protected static void filterToNothing(final Fragment page, final BooleanSupplier loading, Filters filters) {
        row(page, 0);
        AppDriver.waitUntil("no page loading", () -> !loading.getAsBoolean());
        page.onActivityResult(0, 1110, new Intent().putExtra("kresult", filters));
        AppDriver.waitUntil("an empty list", () -> rows(page) == 0);
    }

    /**
     * As SplashActivity leaves it for a registered device.
     */
    protected void signIn() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("carmazic_token", TOKEN).commit();
    }

    /**
     * The message dialog the app shows, once it shows one.
     */
    protected static AlertDialog dialog() {
        AppDriver.waitUntil("a dialog", () -> AppDriver.latestDialog() instanceof MaterialDialog);
        return (AlertDialog) AppDriver.latestDialog();
    }

    protected static String dialogTitle() {
        return shadowOf(dialog()).getTitle().toString();
    }

    /**
     * The main screen of a registered device, on the page that viewNumber names.
     */
    protected MainActivity openMain(int viewNumber) {
        signIn();
        return AppDriver.launch(MainActivity.class, new Intent().putExtra("view_number", viewNumber));
    }

    protected static <F extends Fragment> F page(MainActivity main, Class<F> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /**
     * The row at the position of a list page, once the server's answer has filled it rather than
     * a progress row.
     */
    protected static View row(Fragment page, final int position) {
        final RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recyclerView);
        AppDriver.waitUntil("row " + position, () -> {
            if (list.getAdapter().getItemCount() > position) {
                list.scrollToPosition(position);
            }
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            return holder != null && holder.itemView.findViewById(R.id.progressBar) == null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static int rows(Fragment page) {
        return ((RecyclerView) page.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Taps an item of a list or grid once it shows it.
     */
    protected static void tapItem(final AbsListView list, final int position) {
        AppDriver.waitUntil("list item " + position, () -> list.getChildCount() > position);
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    /**
     * The text the share action of the screen last offered.
     */
    protected static String sharedText() throws Exception {
        Method get = Class.forName("android.support.v7.widget.ActivityChooserModel").getMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Object model = get.invoke(null, RuntimeEnvironment.getApplication(), ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
        Method getIntent = model.getClass().getMethod("getIntent");
        getIntent.setAccessible(true);
        return ((Intent) getIntent.invoke(model)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * A GCM broadcast with the extras given as name, value, name, value...
     */
    protected static void push(String... extras) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.belnevik.carmazic");
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        AppDriver.settle(100);
    }

    /**
     * The app's notification; each replaces the one before.
     */
    protected static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1);
    }
}
