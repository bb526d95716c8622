/*
 * Exercises the filter screen's tabs: open signs in and launches FilterActivity on the tab that
 * view_number names, and list fetches a tab's ListView by id. Choosing a brand reveals the model
 * tab, which loads from the server for every chosen brand; choosing a model reveals variants, and
 * another brand empties the models and hides variants. Apply returns result 1110 with a Filters
 * extra that UrlConfig appends after its own page parameter. State, city and location cascade the
 * same way, and names with spaces are sent percent-encoded.
 */
package com.belnevik.carmazic.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belnevik.carmazic.AppTestBase;
import com.belnevik.carmazic.R;
import com.belnevik.carmazic.config.UrlConfig;
import com.belnevik.carmazic.model.CheckboxModel;
import com.belnevik.carmazic.model.Filters;
import com.belnevik.carmazic.start.AppDriver;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 8: the cascading and fixed lists of the filter screen, and the Filters it returns.
 */
public class FilterActivityTest extends AppTestBase {

    /**
     * The view_number extra picks the starting tab; these tests use 0, 1 and 2.
     */
    private FilterActivity open(int viewNumber) {
        signIn();
        return AppDriver.launch(FilterActivity.class, new Intent().putExtra("view_number", viewNumber));
    }

    private static ListView list(FilterActivity filter, int id) {
        return (ListView) filter.findViewById(id);
    }

    @Test
    public void brandThenModelTabLoadsThatBrandsModelsAndApplyReturnsTheChoices() {
        FilterActivity filter = open(1);
        // Position 2 is the brand whose models the wait below calls Maruti's; the model tab
        // becomes visible only after a brand is chosen.
        tapItem(list(filter, R.id.list_brand), 2);
        assertEquals(View.VISIBLE, filter.findViewById(R.id.filter_model).getVisibility());

        filter.findViewById(R.id.filter_model).performClick();
        final ListView models = list(filter, R.id.list_model);
        // Models load only after their tab is opened, so the count of 2 is awaited before position
        // 1 is picked; that model appears in the URL as Swift.
        AppDriver.waitUntil("Maruti's models", () -> models.getCount() == 2);
        assertEquals("Baleno", ((CheckboxModel) models.getItemAtPosition(0)).getKey());
        tapItem(models, 1);

        filter.findViewById(R.id.filter_year).performClick();
        tapItem(list(filter, R.id.list_year), 3);
        filter.findViewById(R.id.filter_state).performClick();
        tapItem(list(filter, R.id.list_state), 0);

        shadowOf(filter).clickMenuItem(R.id.action_apply);
        // The apply action must set result code 1110 and put the Filters object under the extra
        // key kresult.
        assertEquals(1110, shadowOf(filter).getResultCode());
        Filters filters = (Filters) shadowOf(filter).getResultIntent().getSerializableExtra("kresult");
        // The list sends them after its own parameters.
        String url = UrlConfig.getUsedCarApiUrl(filters, 1);
        // The tail fixes the order of the parameters: brand, model, state, then model_year (year
        // position 3 is 2015, state position 0 is Delhi). This holds even though the year was
        // tapped before the state.
        assertTrue(url, url.endsWith("&page=1&brand[0]=Maruti&model[0]=Swift&state[0]=Delhi&model_year[0]=2015"));
    }

    @Test
    public void anotherBrandClearsTheChosenModelsAndVariants() {
        FilterActivity filter = open(2);
        tapItem(list(filter, R.id.list_brand), 2);
        filter.findViewById(R.id.filter_model).performClick();
        final ListView models = list(filter, R.id.list_model);
        AppDriver.waitUntil("Maruti's models", () -> models.getCount() == 2);
        tapItem(models, 1);
        assertEquals(View.VISIBLE, filter.findViewById(R.id.filter_variant).getVisibility());

        filter.findViewById(R.id.filter_brand).performClick();
        tapItem(list(filter, R.id.list_brand), 1);
        // Tapping a second brand empties the model list at once, with no wait, and hides the
        // variant tab.
        assertEquals(0, models.getCount());
        assertEquals(View.GONE, filter.findViewById(R.id.filter_variant).getVisibility());

        // Both brands are chosen now; the model tab asks for the models of both.
        filter.findViewById(R.id.filter_model).performClick();
        // Four models are Maruti's two plus the two of the newly added brand.
        AppDriver.waitUntil("both brands' models", () -> models.getCount() == 4);
        shadowOf(filter).clickMenuItem(R.id.action_apply);
        Filters filters = (Filters) shadowOf(filter).getResultIntent().getSerializableExtra("kresult");
        // The brands come out as Hyundai then Maruti, although Maruti was tapped first, and no
        // model appears because the earlier choice was cleared.
        assertEquals("&brand[0]=Hyundai&brand[1]=Maruti", filters.getParameters());
    }

    @Test
    public void namesWithSpacesReachTheServerWhole() {
        FilterActivity filter = open(0);
        // State position 3 is the one the wait below calls Tamil Nadu; its cities load only after
        // the city tab is opened.
        tapItem(list(filter, R.id.list_state), 3);
        filter.findViewById(R.id.filter_city).performClick();
        final ListView cities = list(filter, R.id.list_city);
        AppDriver.waitUntil("the cities of Tamil Nadu", () -> cities.getCount() == 1);
        tapItem(cities, 0);
        filter.findViewById(R.id.filter_location).performClick();
        final ListView locations = list(filter, R.id.list_location);
        AppDriver.waitUntil("the locations of Chennai", () -> locations.getCount() == 1);
        assertEquals("T Nagar", ((CheckboxModel) locations.getItemAtPosition(0)).getKey());

        // getAllVariantsApiUrl is called directly with spaced names, and each space must reach the
        // URL as %20.
        String url = UrlConfig.getAllVariantsApiUrl(Arrays.asList("Land Rover"), Arrays.asList("Range Rover"));
        assertTrue(url, url.endsWith("&brand[0]=Land%20Rover&model[0]=Range%20Rover"));
    }
}
