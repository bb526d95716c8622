/*
 * Registers this device; fill launches the form, enters name, email and token, and taps register.
 * A valid issued token opens the main screen and stores the token, and afterwards the splash
 * screen alone can restore the name from the server. The same token from another device id is
 * refused with an error on the token field and no screen started. An invalid form shows errors on
 * all three fields without adding a device, and a refused request is retried twice and then shown.
 */
package com.belnevik.carmazic.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.belnevik.carmazic.AppTestBase;
import com.belnevik.carmazic.R;
import com.belnevik.carmazic.start.AppDriver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Job 2: registering this device with a token the server issued.
 */
public class RegistrationActivityTest extends AppTestBase {

    private RegistrationActivity fill(String name, String email, String token) {
        RegistrationActivity activity = AppDriver.launch(RegistrationActivity.class, new Intent());
        ((EditText) activity.findViewById(R.id.input_name)).setText(name);
        ((EditText) activity.findViewById(R.id.input_email)).setText(email);
        ((EditText) activity.findViewById(R.id.input_token)).setText(token);
        activity.findViewById(R.id.btn_register).performClick();
        return activity;
    }

    @Test
    public void issuedTokenRegistersOnceAndSplashThenKnowsTheDevice() throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        fill("Ravi Kumar", "ravi@example.com", "SHARMA0000000002");
        // follow returns the activity that registration started, so MainActivity here means
        // registration succeeded.
        assertEquals(MainActivity.class, AppDriver.follow().getClass());
        assertEquals("SHARMA0000000002", preferences.getString("carmazic_token", null));

        // The server now knows this device; registered with no last name, it has no stray space.
        preferences.edit().remove("user_name").remove("carmazic_token").commit();
        AppDriver.launch(SplashActivity.class, new Intent());
        assertEquals(MainActivity.class, AppDriver.follow().getClass());
        assertEquals("Ravi Kumar", preferences.getString("user_name", null));

        // Another device can't take the same token.
        preferences.edit().putString("carmazic_uuid", "another-device").commit();
        RegistrationActivity second = fill("Asha Rao", "asha@example.com", "SHARMA0000000002");
        assertEquals("Authentication Error", dialogTitle());
        assertEquals("Wrong token or token used", ((EditText) second.findViewById(R.id.input_token)).getError().toString());
        // A null nextStarted shows that the refusal started no screen.
        assertNull(AppDriver.nextStarted());
    }

    @Test
    public void invalidFormShowsItsErrorsAndSendsNothing() throws Exception {
        // All three values are rejected, and one error is asserted for each field.
        RegistrationActivity activity = fill("Al", "not-an-email", "short");
        assertEquals("Error Registration", dialogTitle());
        assertNotNull(((EditText) activity.findViewById(R.id.input_name)).getError());
        assertNotNull(((EditText) activity.findViewById(R.id.input_email)).getError());
        assertNotNull(((EditText) activity.findViewById(R.id.input_token)).getError());
        // The devices list still holds only its one starting entry, so the invalid form sent
        // nothing.
        assertEquals(1, server.state("devices").length());
    }

    @Test
    public void refusedRegistrationIsTriedTwiceThenShown() throws Exception {
        AtomicInteger calls = fail(".*", 403, 0);
        fill("Ravi Kumar", "ravi@example.com", "SHARMA0000000002");
        assertTriedTwiceThenShown(calls);
    }
}
