/*
 * Checks that the attach-image screen, launched for vehicle 101 of brand Hyundai after sign-in,
 * fills its grid with the names the server sends. It also checks that a refused request is retried
 * twice and then shown in a dialog.
 */
package com.belnevik.carmazic.activity;

import android.content.Intent;
import android.widget.GridView;

import com.belnevik.carmazic.AppTestBase;
import com.belnevik.carmazic.R;
import com.belnevik.carmazic.start.AppDriver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;

/**
 * Job 14: the attach image screen fills its grid from the server.
 */
public class AttachImageActivityTest extends AppTestBase {

    @Test
    public void fillsItsGridFromTheServer() {
        signIn();
        AttachImageActivity attach = AppDriver.launch(AttachImageActivity.class,
                new Intent().putExtra("vehicle_id", "101").putExtra("brand", "Hyundai"));
        final GridView grid = (GridView) attach.findViewById(R.id.gridView);
        // The grid fills asynchronously, so the test polls for two items before reading them; the
        // order must be Creta and then i20.
        AppDriver.waitUntil("the grid", () -> grid.getCount() == 2);
        assertEquals("Creta", grid.getItemAtPosition(0));
        assertEquals("i20", grid.getItemAtPosition(1));
    }

    @Test
    public void refusalIsTriedTwiceThenShownAndLeavingFirstShowsNothing() throws Exception {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttachImageActivity.class)
                .putExtra("vehicle_id", "101").putExtra("brand", "Hyundai");
        // The refusal is set up before the screen opens, so the very first request meets a 403 on
        // any path; the returned counter records the calls that reach it.
        AtomicInteger calls = fail(".*", 403, 300);
        AppDriver.open(intent);
        assertTriedTwiceThenShown(calls);
        // The first dialog is dismissed before the same intent is opened and left early.
        dialog().dismiss();
        leaveBeforeAnswer(intent);
    }
}
