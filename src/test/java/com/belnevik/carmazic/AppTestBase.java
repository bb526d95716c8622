package com.belnevik.carmazic;

import android.app.AlertDialog;
import android.preference.PreferenceManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belnevik.carmazic.start.AppDriver;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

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

    @Before
    public void startServer() throws Exception {
        server = BackendServer.shared();
        server.reset();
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
}
