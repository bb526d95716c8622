/*
 * Covers the launcher's server check, with preferences reading the app's default shared
 * preferences. An unknown device goes to registration; a device the server knows opens the main
 * screen, finishes the splash, and saves the name, email and token it gets back. With the server
 * stopped, a Timeout Error dialog appears and its negative button closes the splash, and a refused
 * check is retried twice and then shown.
 */
package com.belnevik.carmazic.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belnevik.carmazic.AppTestBase;
import com.belnevik.carmazic.start.AppDriver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 1: the launcher asks the server whether this device is registered.
 */
public class SplashActivityTest extends AppTestBase {

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void newDeviceIsSentToRegistration() throws Exception {
        AppDriver.launch(SplashActivity.class, new Intent());
        assertEquals(RegistrationActivity.class, AppDriver.follow().getClass());
        assertEquals("", preferences().getString("carmazic_token", ""));
    }

    @Test
    public void registeredDeviceOpensMainAndKeepsItsDetails() throws Exception {
        // The stand-in's data file holds this device, registered with a token of Patil Cars.
        preferences().edit().putString("carmazic_uuid", "7d1c2a7e-0000-4000-8000-000000000002").commit();
        // The device id is committed before the launch, so the check sees it when the splash
        // starts.
        SplashActivity splash = AppDriver.launch(SplashActivity.class, new Intent());

        assertEquals(MainActivity.class, AppDriver.follow().getClass());
        // isFinishing confirms that the splash closes once the main screen is started.
        assertTrue(splash.isFinishing());
        assertEquals("Anita Patil", preferences().getString("user_name", null));
        assertEquals("anita@patil-cars.example", preferences().getString("user_email", null));
        assertEquals("PATIL00000000002", preferences().getString("carmazic_token", null));
    }

    @Test
    public void unreachableServerShowsADialogWhoseOkCloses() throws Exception {
        // Stopping the server leaves the check with nothing to connect to, and the screen must
        // report that as Timeout Error.
        server.stop();
        SplashActivity splash = AppDriver.launch(SplashActivity.class, new Intent());
        assertEquals("Timeout Error", dialogTitle());
        // The button that closes is the negative one; settle lets the click's work run before the
        // finish is checked.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.settle(100);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedCheckIsTriedTwiceThenShown() throws Exception {
        AtomicInteger calls = fail(".*", 403, 0);
        AppDriver.launch(SplashActivity.class, new Intent());
        assertTriedTwiceThenShown(calls);
    }
}
