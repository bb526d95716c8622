package com.belnevik.carmazic.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as a user would meet it: lets the main looper run while the
 * server's answers arrive, follows the activities the app starts, and reads what a screen shows.
 * The start (AppStart) and the tests use it.
 */
public final class AppDriver {
    private AppDriver() {
    }

    /**
     * Runs the main looper until the condition holds; fails after 20 s. The condition is checked
     * after the looper has run what is due and before its clock moves on, so a state that lasts
     * until the next frame is seen.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            step();
        }
    }

    /**
     * Runs the main looper for about the given real time.
     */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /**
     * The next Intent the app started, or null.
     */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Waits for the app to start an activity, then opens it as Android would.
     */
    public static Activity follow() throws ClassNotFoundException {
        final Intent[] next = new Intent[1];
        waitUntil("an activity to start", () -> (next[0] = nextStarted()) != null);
        return open(next[0]);
    }

    /**
     * Opens the activity the Intent names, as Android would.
     */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    public static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * The texts of the visible TextViews under the view, in layout order; an empty field shows
     * its hint in brackets.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (textView.getText().length() > 0) {
                texts.add(textView.getText().toString());
            } else if (textView.getHint() != null) {
                texts.add("[" + textView.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * What the user sees: the screen's name and texts, and a dialog over it.
     */
    public static String screen(Activity activity) {
        StringBuilder screen = new StringBuilder("== " + activity.getClass().getSimpleName() + " ==\n");
        for (String text : texts(activity.getWindow().getDecorView())) {
            screen.append(text).append('\n');
        }
        Dialog dialog = latestDialog();
        if (dialog != null) {
            screen.append("-- dialog --\n");
            for (String text : texts(dialog.getWindow().getDecorView())) {
                screen.append(text).append('\n');
            }
        }
        return screen.toString();
    }
}
