/*
 * Calls VolleySingleton.getStates from a freshly launched registration screen and records each
 * answer in results. fetchStates waits until one answer has arrived, so results.get(0) exists once
 * it returns. The tests vary what the server sees: a signed-in token, no sign-in, a stopped
 * server, and every path failing with 403.
 */
package com.belnevik.carmazic.network;

import android.content.Intent;

import com.belnevik.carmazic.AppTestBase;
import com.belnevik.carmazic.activity.RegistrationActivity;
import com.belnevik.carmazic.start.AppDriver;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Every list rests on VolleySingleton: a failure shows the dialog its kind of error names, then
 * hands the listener null.
 */
public class VolleySingletonTest extends AppTestBase {

    private final List<List<String>> results = new ArrayList<>();

    private void fetchStates() {
        RegistrationActivity screen = AppDriver.launch(RegistrationActivity.class, new Intent());
        VolleySingleton.getInstance().getStates(screen, result -> results.add(result));
        AppDriver.waitUntil("the answer", () -> !results.isEmpty());
    }

    @Test
    public void knownTokenGetsTheStates() {
        signIn();
        fetchStates();
        assertEquals("[Delhi, Karnataka, Maharashtra, Tamil Nadu]", results.get(0).toString());
    }

    @Test
    public void refusedTokenShowsServerError() {
        // Without signIn() the call is expected to be refused, which must show as a server error
        // and hand null to the listener.
        fetchStates();
        assertNull(results.get(0));
        assertEquals("Server Error", dialogTitle());
    }

    @Test
    public void unreachableServerShowsTimeoutError() {
        signIn();
        // Stopping the server before the call makes it unreachable; the dialog must then name a
        // timeout rather than a server error.
        server.stop();
        fetchStates();
        assertNull(results.get(0));
        assertEquals("Timeout Error", dialogTitle());
    }

    @Test
    public void refusalIsTriedTwiceThenShown() throws Exception {
        signIn();
        // The pattern .* makes every path fail, whatever URL getStates uses.
        AtomicInteger calls = fail(".*", 403, 0);
        fetchStates();
        assertNull(results.get(0));
        assertTriedTwiceThenShown(calls);
    }
}
