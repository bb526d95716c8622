/*
 * Opens a new car's detail from row 4 of the new-cars page and checks its labelled feature texts
 * and the share text, which is built from the name and the features line by line. It also checks
 * that the thumbnail opens the gallery for car 5, flagged as a new car. A second test launches the
 * screen with an empty intent and checks that it stays open.
 */
package com.belnevik.carmazic.activity;

import android.content.Intent;
import android.view.View;

import com.belnevik.carmazic.AppTestBase;
import com.belnevik.carmazic.R;
import com.belnevik.carmazic.fragment.FragmentNewCars;
import com.belnevik.carmazic.model.NewCar;
import com.belnevik.carmazic.start.AppDriver;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 10: one new car, opened from the new car list.
 */
public class NewCarDetailActivityTest extends AppTestBase {

    @Test
    public void showsFeaturesSharesAndOpensGallery() throws Exception {
        // The car in row 4 has id 5, the id that the gallery intent carries below.
        row(page(openMain(2), FragmentNewCars.class), 4).performClick();
        NewCarDetailActivity detail = (NewCarDetailActivity) AppDriver.follow();
        View screen = detail.getWindow().getDecorView();

        // Each feature view shows a label, a colon and a value, as in Body: SUV; the engine power
        // of 126 carries no unit.
        assertEquals("Hyundai Creta SX", text(screen, R.id.car_name));
        assertEquals("Body: SUV", text(screen, R.id.car_feature_body_type));
        assertEquals("Engine: 126", text(screen, R.id.car_feature_engine_power));
        assertEquals("Sunroof/Moonroof: Yes", text(screen, R.id.car_feature_sunroof_moonroof));

        String share = sharedText();
        // The share text puts the car name on its own line and then one Label: Value line per
        // feature; Adjustable Steering falls between other lines.
        assertTrue(share, share.contains("Hyundai Creta SX\nColour: White\nTransmission: Automatic\nBody: SUV"));
        assertTrue(share, share.contains("\nAdjustable Steering: Yes\n"));

        screen.findViewById(R.id.thumbView).performClick();
        Intent gallery = AppDriver.nextStarted();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertTrue(gallery.getBooleanExtra("is_new_car", false));
        assertEquals(Long.valueOf(5), ((NewCar) gallery.getSerializableExtra("vehicle")).id);
    }

    @Test
    public void opensWithoutACar() {
        // The intent has no vehicle extra at all; settle lets queued work run before the test
        // checks that the screen did not finish.
        NewCarDetailActivity detail = AppDriver.launch(NewCarDetailActivity.class, new Intent());
        AppDriver.settle(100);
        assertFalse(detail.isFinishing());
    }
}
