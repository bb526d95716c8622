package com.belnevik.carmazic.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.belnevik.carmazic.AppTestBase;
import com.belnevik.carmazic.R;
import com.belnevik.carmazic.activity.FilterActivity;
import com.belnevik.carmazic.activity.MainActivity;
import com.belnevik.carmazic.activity.NewCarDetailActivity;
import com.belnevik.carmazic.adapter.NewCarAdapter;
import com.belnevik.carmazic.model.Filters;
import com.belnevik.carmazic.model.NewCar;
import com.belnevik.carmazic.start.AppDriver;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 5: new cars, narrowed by the filter screen, each opening its detail.
 */
public class FragmentNewCarsTest extends AppTestBase {

    @Test
    public void listsFiltersAndOpensNewCars() {
        MainActivity main = openMain(2);
        FragmentNewCars page = page(main, FragmentNewCars.class);
        assertEquals("Maruti Swift LXi", text(row(page, 0), R.id.car_name));

        // The filter button opens the filter screen for new cars; choosing Hyundai narrows the list.
        page.getView().findViewById(R.id.filterBtn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2, request.intent.getIntExtra("view_number", -1));
        FilterActivity filter = AppDriver.launch(FilterActivity.class, request.intent);
        tapItem((ListView) filter.findViewById(R.id.list_brand), 1);
        shadowOf(filter).clickMenuItem(R.id.action_apply);
        // A refresh is dropped while the next page loads, so the result comes back between loads.
        final NewCarAdapter adapter = (NewCarAdapter) ((RecyclerView) page.getView().findViewById(R.id.recyclerView)).getAdapter();
        AppDriver.waitUntil("no page loading", () -> !adapter.isLoading());
        shadowOf(main).receiveResult(request.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());

        AppDriver.waitUntil("Hyundai only", () -> rows(page) == 2 && text(row(page, 0), R.id.car_name).equals("Hyundai i20 Asta"));
        assertEquals("Hyundai Creta SX", text(row(page, 1), R.id.car_name));

        row(page, 1).performClick();
        Intent detail = AppDriver.nextStarted();
        assertEquals(NewCarDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Long.valueOf(5), ((NewCar) detail.getSerializableExtra(Intent.EXTRA_TEXT)).id);
    }

    @Test
    public void nextPageFollowsItsProgressRowAndAnEmptyPageRemovesIt() {
        FragmentNewCars page = page(openMain(2), FragmentNewCars.class);
        final RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recyclerView);

        // Four cars a page: the fifth comes with page 2, after the progress row of page 2.
        assertEquals("Hyundai Creta SX", text(row(page, 4), R.id.car_name));
        AppDriver.waitUntil("a progress row after the six cars",
                () -> list.getAdapter().getItemCount() == 7 && list.getAdapter().getItemViewType(6) == 0);
        // Page 3 is empty: the progress row goes and the six cars stay.
        AppDriver.waitUntil("the progress row gone", () -> list.getAdapter().getItemCount() == 6);
        assertEquals("Honda City V", text(row(page, 5), R.id.car_name));
    }

    @Test
    public void aFilterNothingMatchesEmptiesTheList() {
        FragmentNewCars page = page(openMain(2), FragmentNewCars.class);
        Filters filters = new Filters();
        filters.setColour(Arrays.asList("Purple"));
        filterToNothing(page, ((NewCarAdapter) ((RecyclerView) page.getView().findViewById(R.id.recyclerView)).getAdapter())::isLoading, filters);
    }
}
