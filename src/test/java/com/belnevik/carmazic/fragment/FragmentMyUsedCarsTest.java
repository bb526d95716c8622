/*
 * Tests tab 3 of the main screen, which lists the signed-in dealer's own cars. It checks the rows
 * and their combined share text, then that the edit button's intent carries the car. A colour no
 * car has is run through filterToNothing.
 */
package com.belnevik.carmazic.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.belnevik.carmazic.AppTestBase;
import com.belnevik.carmazic.R;
import com.belnevik.carmazic.activity.PostEditDetailsActivity;
import com.belnevik.carmazic.adapter.MyUsedCarAdapter;
import com.belnevik.carmazic.model.Filters;
import com.belnevik.carmazic.model.UsedCar;
import com.belnevik.carmazic.start.AppDriver;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 7: my own stock only, shared whole, each car editable.
 */
public class FragmentMyUsedCarsTest extends AppTestBase {

    @Test
    public void listsSharesAndEditsMyCars() throws Exception {
        FragmentMyUsedCars page = page(openMain(3), FragmentMyUsedCars.class);

        assertEquals("Maruti Swift LXi", text(row(page, 0), R.id.car_name));
        assertEquals("Hyundai i20 Asta", text(row(page, 1), R.id.car_name));
        String share = sharedText();
        assertTrue(share, share.contains("Maruti Swift LXi, Petrol, 2015, 45000 KM, White, Regd.: Delhi"));
        assertTrue(share, share.contains("Hyundai i20 Asta, Diesel, 2016, 30000 KM, Silver"));
        // The dealer's call line follows the cars: it names the dealer and contact person, with
        // the mobile number on the next line.
        assertTrue(share, share.contains("=> Call Sharma Motors (Ravi Sharma)\nMob: 9810000001"));
        // The share text must not name Baleno, a car this tab does not list.
        assertTrue(share, !share.contains("Baleno"));

        row(page, 1).findViewById(R.id.editStockBtn).performClick();
        Intent edit = AppDriver.nextStarted();
        assertEquals(PostEditDetailsActivity.class.getName(), edit.getComponent().getClassName());
        // Row 1 is the Hyundai, so the edit intent must carry car 102, passed whole as the vehicle
        // extra.
        assertEquals(Long.valueOf(102), ((UsedCar) edit.getSerializableExtra("vehicle")).id);
    }

    @Test
    public void aFilterNothingMatchesEmptiesTheList() {
        FragmentMyUsedCars page = page(openMain(3), FragmentMyUsedCars.class);
        Filters filters = new Filters();
        filters.setColour(Arrays.asList("Purple"));
        filterToNothing(page, ((MyUsedCarAdapter) ((RecyclerView) page.getView().findViewById(R.id.recyclerView)).getAdapter())::isLoading, filters);
    }
}
