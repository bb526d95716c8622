/*
 * Tests the registration form on tab 6. An empty submit must show the error dialog with name and
 * token errors. A token the server rejects must put an authentication error on the token field. A
 * 403 from /api/registered must be tried twice and then shown.
 */
package com.belnevik.carmazic.fragment;

import android.view.View;
import android.widget.EditText;

import com.belnevik.carmazic.AppTestBase;
import com.belnevik.carmazic.R;
import com.belnevik.carmazic.start.AppDriver;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Job 20: the post-car form checks its fields and sends them.
 */
public class FragmentPostCarTest extends AppTestBase {

    private static EditText field(View form, int id) {
        return (EditText) form.findViewById(id);
    }

    @Test
    public void invalidFormShowsErrorsAndAUsedTokenIsRefused() {
        View form = page(openMain(6), FragmentPostCar.class).getView();
        form.findViewById(R.id.btn_register).performClick();
        assertEquals("Error Registration", dialogTitle());
        assertNotNull(field(form, R.id.input_name).getError());
        assertNotNull(field(form, R.id.input_token).getError());

        field(form, R.id.input_name).setText("Anita Patil");
        field(form, R.id.input_email).setText("anita@patil-cars.example");
        // Going by the assertion below, this token is expected to be refused as wrong or already
        // used, unlike PATIL00000000001 in the next test.
        field(form, R.id.input_token).setText("PATIL00000000002");
        form.findViewById(R.id.btn_register).performClick();
        // Waited for rather than asserted, because the server's answer arrives asynchronously
        // after the click.
        AppDriver.waitUntil("the server's answer", () -> dialogTitle().equals("Authentication Error"));
        assertEquals("Wrong token or token used", field(form, R.id.input_token).getError().toString());
    }

    @Test
    public void refusalIsTriedTwiceThenShown() throws Exception {
        View form = page(openMain(6), FragmentPostCar.class).getView();
        field(form, R.id.input_name).setText("Anita Patil");
        field(form, R.id.input_email).setText("anita@patil-cars.example");
        field(form, R.id.input_token).setText("PATIL00000000001");
        // The token could otherwise pass, so it is the 403 set up before the click that makes this
        // attempt fail.
        AtomicInteger calls = fail("/api/registered", 403, 0);
        form.findViewById(R.id.btn_register).performClick();
        assertTriedTwiceThenShown(calls);
    }
}
