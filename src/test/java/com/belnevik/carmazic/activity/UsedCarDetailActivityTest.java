/*
 * Drives the used car detail screen two ways. The first test opens it by clicking the first row of
 * the used car list on tab 1 of the main screen, checks its text fields and the shared text, then
 * clicks chat and the thumbnail and inspects each started intent in turn. The second test launches
 * the screen with an empty intent and checks that it is still not finishing after
 * AppDriver.settle(100).
 */
package com.belnevik.carmazic.activity;

import android.content.Intent;
import android.view.View;

import com.belnevik.carmazic.AppTestBase;
import com.belnevik.carmazic.R;
import com.belnevik.carmazic.fragment.FragmentUsedCars;
import com.belnevik.carmazic.model.UsedCar;
import com.belnevik.carmazic.start.AppDriver;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 9: one used car, opened from the used car list.
 */
public class UsedCarDetailActivityTest extends AppTestBase {

    @Test
    public void showsSharesAndOpensChatAndGallery() throws Exception {
        row(page(openMain(1), FragmentUsedCars.class), 0).performClick();
        // The cast assumes AppDriver.follow() returns the activity the row click started; any
        // other class ends the test with a ClassCastException.
        UsedCarDetailActivity detail = (UsedCarDetailActivity) AppDriver.follow();
        View screen = detail.getWindow().getDecorView();

        assertEquals("Maruti Swift LXi", text(screen, R.id.car_name));
        assertEquals("Sharma Motors", text(screen, R.id.dealer_name));
        assertEquals("Plot 12, Sector 6, Dwarka, Delhi", text(screen, R.id.dealer_address));
        assertEquals("45000 KM", text(screen, R.id.car_feature_kilometers));
        assertEquals("2015 Year", text(screen, R.id.car_feature_model_year));
        assertEquals("Insurance: Yes", text(screen, R.id.car_feature_insurance));

        String share = sharedText();
        assertTrue(share, share.contains("Maruti Swift LXi, Petrol, 2015, 45000 KM, White, Regd.: Delhi"));
        assertTrue(share, share.contains("Mob: 9810000001\nAddress: Plot 12, Sector 6, Dwarka, Delhi"));

        screen.findViewById(R.id.dealer_chat).performClick();
        Intent chat = AppDriver.nextStarted();
        assertEquals(ChatViewActivity.class.getName(), chat.getComponent().getClassName());
        // getStringExtra gives null when the extra was put as a number, so this also checks that
        // the dealer id travels as the string "1".
        assertEquals("1", chat.getStringExtra("did"));

        screen.findViewById(R.id.thumbView).performClick();
        Intent gallery = AppDriver.nextStarted();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The default of true means this passes only when the extra is present and set to false.
        assertFalse(gallery.getBooleanExtra("is_add_func", true));
        // The gallery receives the whole car as a Serializable extra named vehicle, not just its
        // id.
        assertEquals(Long.valueOf(101), ((UsedCar) gallery.getSerializableExtra("vehicle")).id);
    }

    @Test
    public void opensWithoutACar() {
        UsedCarDetailActivity detail = AppDriver.launch(UsedCarDetailActivity.class, new Intent());
        AppDriver.settle(100);
        // Only the screen's survival without a car extra is checked, not what it shows.
        assertFalse(detail.isFinishing());
    }
}
