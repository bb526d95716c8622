/*
 * Walks the add-to-stock wizard from the main screen's post-car item through the brand, model and
 * variant grids to the details form. It then checks the listing the server stores and that the car
 * shows in My Used Cars. pick waits for a grid to reach the server's count and taps one item, and
 * steps builds an intent for each selection step with the extras it needs. With those intents,
 * each step is checked to retry a refusal twice and show it, and to show nothing when left early.
 */
package com.belnevik.carmazic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.belnevik.carmazic.AppTestBase;
import com.belnevik.carmazic.R;
import com.belnevik.carmazic.fragment.FragmentMyUsedCars;
import com.belnevik.carmazic.start.AppDriver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 11, add-to-stock path: brand, model, variant and details; the car reaches my stock.
 */
public class PostBrandSelectActivityTest extends AppTestBase {

    /**
     * Waiting for the exact count keeps the tap from landing before the names arrive; position is
     * then an index into that loaded list.
     */
    private static void pick(Activity step, int count, int position) {
        final GridView grid = (GridView) step.findViewById(R.id.gridView);
        AppDriver.waitUntil("the server's names", () -> grid.getCount() == count);
        tapItem(grid, position);
    }

    @Test
    public void postedCarReachesMyStock() throws Exception {
        MainActivity main = openMain(0);
        shadowOf(main).clickMenuItem(R.id.action_post_car);

        // The brand grid holds 3 names; position 2 is Maruti, as the brand extra of the next step
        // confirms.
        pick(AppDriver.follow(), 3, 2);
        PostModelSelectActivity models = (PostModelSelectActivity) AppDriver.follow();
        assertEquals("Maruti", models.getIntent().getStringExtra("brand"));
        // Models and variants hold 2 names each; position 1 is Swift and then VXi, as the extras
        // of the details step show.
        pick(models, 2, 1);
        pick(AppDriver.follow(), 2, 1);

        PostDetailsActivity details = (PostDetailsActivity) AppDriver.follow();
        assertEquals("Swift", details.getIntent().getStringExtra("model"));
        assertEquals("VXi", details.getIntent().getStringExtra("variant"));
        ((Spinner) details.findViewById(R.id.input_fuel)).setSelection(1);
        ((Spinner) details.findViewById(R.id.input_owner)).setSelection(1);
        ((Spinner) details.findViewById(R.id.input_insurance)).setSelection(1);
        ((EditText) details.findViewById(R.id.input_price)).setText("450000");
        ((SeekBar) details.findViewById(R.id.seek_km)).setProgress(32000);
        details.findViewById(R.id.post_btn).performClick();

        assertEquals("Record Submission", dialogTitle());
        JSONArray listings = server.state("listings");
        // The posted listing is read from the end, so listings that already existed stay ahead of
        // it.
        JSONObject posted = listings.getJSONObject(listings.length() - 1);
        assertEquals(1, posted.getInt("dealer"));
        assertEquals(2, posted.getInt("vehicle"));
        assertEquals("Diesel", posted.getString("fuel_type"));
        // Seek progress 32000 reaches the server as the string "30000", not as the raw progress.
        assertEquals("30000", posted.getString("kilometers"));
        assertEquals(450000, posted.getInt("price"));
        assertEquals(2, posted.getInt("number_of_owners"));
        // Index 1 of the owner spinner becomes 2 owners, and index 1 of the insurance spinner
        // becomes false.
        assertFalse(posted.getBoolean("insurance"));

        // Confirming the dialog returns to the main screen, where row 2 of My Used Cars shows
        // brand, model and variant joined by spaces.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MainActivity mine = (MainActivity) AppDriver.follow();
        assertEquals("Maruti Swift VXi", text(row(page(mine, FragmentMyUsedCars.class), 2), R.id.car_name));
    }

    /**
     * Each intent carries what the earlier steps chose: the model step needs the brand, and the
     * variant step needs both brand and model.
     */
    private static Intent[] steps() {
        Context app = RuntimeEnvironment.getApplication();
        return new Intent[]{new Intent(app, PostBrandSelectActivity.class),
                new Intent(app, PostModelSelectActivity.class).putExtra("brand", "Maruti"),
                new Intent(app, PostVariantSelectActivity.class).putExtra("brand", "Maruti").putExtra("model", "Swift")};
    }

    @Test
    public void eachStepTriesARefusalTwiceThenShowsIt() throws Exception {
        signIn();
        AtomicInteger calls = fail(".*", 403, 0);
        for (Intent step : steps()) {
            // The shared counter is reset for each step, so each step's retries are counted on
            // their own.
            calls.set(0);
            AppDriver.open(step);
            assertTriedTwiceThenShown(calls);
            dialog().dismiss();
        }
    }

    @Test
    public void eachStepLeftBeforeItsAnswerShowsNothing() throws Exception {
        signIn();
        fail(".*", 403, 300);
        for (Intent step : steps()) {
            leaveBeforeAnswer(step);
        }
    }
}
