/*
 * Tests the finance request form on tab 4 of the main screen. A bad form must show the error
 * dialog and leave the server's finance state empty. A good form must be stored there, and the
 * form must then be cleared. fillValid() types values into every field the tests need, and fail()
 * with a path and an HTTP status sets up the refusal and teardown cases.
 */
package com.belnevik.carmazic.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.belnevik.carmazic.AppTestBase;
import com.belnevik.carmazic.R;
import com.belnevik.carmazic.activity.MainActivity;
import com.belnevik.carmazic.start.AppDriver;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 18: a finance request, checked, sent and cleared.
 */
public class FragmentFinanceTest extends AppTestBase {

    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private static void fillValid(View form) {
        type(form, R.id.input_applicant_name, "Ravi Kumar");
        type(form, R.id.input_pan_no, "ABCDE1234F");
        type(form, R.id.input_date_of_birth, "05/03/1990");
        type(form, R.id.input_resi_address, "14 Park Street, Delhi");
        type(form, R.id.input_office_address, "Plot 12, Dwarka, Delhi");
        type(form, R.id.input_office_phone, "01140000001");
        type(form, R.id.input_mobile, "9810000003");
        type(form, R.id.input_vehicle_used, "Maruti Swift");
        type(form, R.id.input_funding_tenure, "36");
    }

    @Test
    public void invalidFormShowsErrorsAndValidOneReachesTheServer() throws Exception {
        View form = page(openMain(4), FragmentFinance.class).getView();
        // Only an eight-character PAN is typed, two short of the ten characters fillValid uses, so
        // both the empty name and the PAN should carry errors.
        type(form, R.id.input_pan_no, "ABCDE123");
        form.findViewById(R.id.btn_post).performClick();
        assertEquals("Error Submission", dialogTitle());
        assertNotNull(((EditText) form.findViewById(R.id.input_applicant_name)).getError());
        assertNotNull(((EditText) form.findViewById(R.id.input_pan_no)).getError());
        // Zero stored finance requests shows that the invalid form sent nothing.
        assertEquals(0, server.state("finance").length());

        fillValid(form);
        // The same form is reused; fillValid overwrites every field, including the short PAN,
        // before the second click.
        form.findViewById(R.id.btn_post).performClick();

        assertEquals("Finance Query", dialogTitle());
        // Index 0 is this request, since the refused attempt stored nothing.
        JSONObject request = server.state("finance").getJSONObject(0);
        assertEquals("ABCDE1234F", request.getString("pan_no"));
        assertEquals("36", request.getString("funding_tenure"));
        // An empty name together with no PAN error shows the form was both emptied and had its
        // errors reset after the success.
        assertEquals("", ((EditText) form.findViewById(R.id.input_applicant_name)).getText().toString());
        assertNull(((EditText) form.findViewById(R.id.input_pan_no)).getError());
        // The next request can be sent.
        assertTrue(form.findViewById(R.id.btn_post).isEnabled());
    }

    @Test
    public void refusalIsTriedTwiceThenShown() throws Exception {
        View form = page(openMain(4), FragmentFinance.class).getView();
        fillValid(form);
        // Set before the click, so the very first request already meets the 403; the returned
        // counter is what assertTriedTwiceThenShown checks.
        AtomicInteger calls = fail("/api/finance", 403, 0);
        form.findViewById(R.id.btn_post).performClick();
        assertTriedTwiceThenShown(calls);
    }

    @Test
    public void leavingBeforeTheAnswerIsQuiet() throws Exception {
        signIn();
        // Built by hand instead of with openMain so the test keeps the ActivityController and can
        // take the activity down. The view_number extra of 4 is the finance tab number the other
        // tests pass to openMain.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("view_number", 4)).setup();
        View form = page(main.get(), FragmentFinance.class).getView();
        fillValid(form);
        // The test relies on the failing answer arriving after the destroy below, unlike the
        // refusal test, which passes 0 here.
        fail("/api/finance", 500, 300);
        form.findViewById(R.id.btn_post).performClick();
        main.pause().stop().destroy();
        // No assertion follows: the test passes if the late failure is handled without throwing
        // once the screen is gone.
        AppDriver.settle(1000);
    }
}
