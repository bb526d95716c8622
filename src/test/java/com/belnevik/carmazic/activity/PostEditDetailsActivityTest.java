/*
 * Edits the first car of My Used Cars: the form must open filled from the stored listing, a new
 * price must update listing 101 on the server, deleting must remove it, and the gallery button
 * must open the gallery in add mode. A second test refuses only the add and destroy paths with
 * 403; save and delete must each retry twice and then show the error. selected reads a spinner's
 * current item as text.
 */
package com.belnevik.carmazic.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.belnevik.carmazic.AppTestBase;
import com.belnevik.carmazic.R;
import com.belnevik.carmazic.fragment.FragmentMyUsedCars;
import com.belnevik.carmazic.start.AppDriver;

import org.json.JSONArray;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 12: one car of my stock, edited, deleted, or given photos.
 */
public class PostEditDetailsActivityTest extends AppTestBase {

    private static String selected(PostEditDetailsActivity edit, int spinner) {
        // The spinner must already have a selected item, since its toString is called straight
        // away.
        return ((Spinner) edit.findViewById(spinner)).getSelectedItem().toString();
    }

    @Test
    public void editsDeletesAndOpensTheGallery() throws Exception {
        // view_number 3 opens My Used Cars, and row 0 there is listing 101, the id the delete
        // check looks for.
        row(page(openMain(3), FragmentMyUsedCars.class), 0).findViewById(R.id.editStockBtn).performClick();
        PostEditDetailsActivity edit = (PostEditDetailsActivity) AppDriver.follow();

        assertEquals("Petrol", selected(edit, R.id.input_fuel));
        assertEquals("White", selected(edit, R.id.input_colour));
        assertEquals("2015", selected(edit, R.id.input_year));
        assertEquals("FIRST OWNER", selected(edit, R.id.input_owner));
        assertEquals("Delhi", selected(edit, R.id.input_regd));
        assertEquals("YES", selected(edit, R.id.input_insurance));
        assertEquals("350000", ((EditText) edit.findViewById(R.id.input_price)).getText().toString());
        // Kilometres show in a plain text view, not in an editable field.
        assertEquals("45000", text(edit.getWindow().getDecorView(), R.id.kmTextView));

        ((EditText) edit.findViewById(R.id.input_price)).setText("330000");
        edit.findViewById(R.id.post_btn).performClick();
        assertEquals("Post Submission", dialogTitle());
        // The save updates the first listing in place, and its price goes from 350000 to 330000.
        assertEquals(330000, server.state("listings").getJSONObject(0).getInt("price"));

        edit.findViewById(R.id.del_btn).performClick();
        // Unlike the save, the delete is awaited; the change of dialog title signals that its
        // answer arrived.
        AppDriver.waitUntil("the delete", () -> dialogTitle().equals("Post Destroyed Submission"));
        JSONArray listings = server.state("listings");
        for (int i = 0; i < listings.length(); i++) {
            // Every remaining listing is checked, so the car must be gone wherever it stood.
            assertTrue(listings.getJSONObject(i).getLong("id") != 101);
        }

        edit.findViewById(R.id.gallery_btn).performClick();
        Intent gallery = AppDriver.nextStarted();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery opened from an edit has is_add_func set, so it can add photos.
        assertTrue(gallery.getBooleanExtra("is_add_func", false));
    }

    @Test
    public void refusedSaveAndDeleteAreEachTriedTwiceThenShown() throws Exception {
        row(page(openMain(3), FragmentMyUsedCars.class), 0).findViewById(R.id.editStockBtn).performClick();
        PostEditDetailsActivity edit = (PostEditDetailsActivity) AppDriver.follow();
        // The pattern matches both add-used-car and destroy-used-car, so save and delete each meet
        // a 403, while the requests that filled the form have already run.
        AtomicInteger calls = fail("/api/(add|destroy)-used-car", 403, 0);
        edit.findViewById(R.id.post_btn).performClick();
        assertTriedTwiceThenShown(calls);
        dialog().dismiss();

        calls.set(0);
        edit.findViewById(R.id.del_btn).performClick();
        assertTriedTwiceThenShown(calls);
    }
}
