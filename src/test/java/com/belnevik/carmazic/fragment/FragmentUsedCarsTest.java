/*
 * Tests tab 1, the used cars of every dealer. It checks a row's car and dealer names, its call and
 * chat buttons, and the detail screen a row opens, each through the intent that gets started. The
 * last test runs a colour no car has through filterToNothing.
 */
package com.belnevik.carmazic.fragment;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belnevik.carmazic.AppTestBase;
import com.belnevik.carmazic.R;
import com.belnevik.carmazic.activity.ChatViewActivity;
import com.belnevik.carmazic.activity.MainActivity;
import com.belnevik.carmazic.activity.UsedCarDetailActivity;
import com.belnevik.carmazic.adapter.UsedCarAdapter;
import com.belnevik.carmazic.model.Filters;
import com.belnevik.carmazic.model.UsedCar;
import com.belnevik.carmazic.start.AppDriver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 4: every dealer's used cars, with their dealer's call and chat.
 */
public class FragmentUsedCarsTest extends AppTestBase {

    @Test
    public void listsTheServersCarsAndReachesTheirDealer() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        MainActivity main = openMain(1);
        FragmentUsedCars page = page(main, FragmentUsedCars.class);

        // Four cars a page: the fifth comes with page 2.
        assertEquals("Hyundai Creta SX", text(row(page, 4), R.id.car_name));
        // Row 4 was already read, so the list reaches into the second page here, while row 0 is
        // still the first car.
        View row = row(page, 0);
        assertEquals("Maruti Swift LXi", text(row, R.id.car_name));
        assertEquals("Sharma Motors", text(row, R.id.dealer_name));

        row.findViewById(R.id.dealer_contact2).performClick();
        // This test dials the row's second number, where the dealer test clicks the first one.
        assertEquals("tel:9810000002", AppDriver.nextStarted().getDataString());

        row.findViewById(R.id.dealer_chat).performClick();
        Intent chat = AppDriver.nextStarted();
        assertEquals(ChatViewActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1", chat.getStringExtra("did"));
        // A chat started from a car row carries the dealer's name as dname, as well as the id.
        assertEquals("Sharma Motors", chat.getStringExtra("dname"));

        row(page, 2).performClick();
        Intent detail = AppDriver.nextStarted();
        assertEquals(UsedCarDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets car 103 as a Serializable under EXTRA_TEXT, while the gallery in
        // the detail test gets its car under vehicle.
        assertEquals(Long.valueOf(103), ((UsedCar) detail.getSerializableExtra(Intent.EXTRA_TEXT)).id);
    }

    @Test
    public void aFilterNothingMatchesEmptiesTheList() {
        FragmentUsedCars page = page(openMain(1), FragmentUsedCars.class);
        Filters filters = new Filters();
        filters.setColour(Arrays.asList("Purple"));
        filterToNothing(page, ((UsedCarAdapter) ((RecyclerView) page.getView().findViewById(R.id.recyclerView)).getAdapter())::isLoading, filters);
    }
}
