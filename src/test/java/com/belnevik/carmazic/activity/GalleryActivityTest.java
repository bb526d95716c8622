/*
 * Checks the gallery screen for two kinds of vehicle; open launches it with the vehicle and the
 * is_new_car and is_add_func flags, and waitForPhotos polls the grid for a total count. For used
 * car 101, the add button starts an image picker; a content URI with three registered bytes is fed
 * back, the grid grows from 1 to 2, and the first listing on the server gains a second gallery
 * name. A new car opened without the add flag hides the button and shows two photos.
 */
package com.belnevik.carmazic.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.belnevik.carmazic.AppTestBase;
import com.belnevik.carmazic.R;
import com.belnevik.carmazic.model.NewCar;
import com.belnevik.carmazic.model.UsedCar;
import com.belnevik.carmazic.start.AppDriver;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 13: a car's photos; my own car's gallery adds one.
 */
public class GalleryActivityTest extends AppTestBase {

    private GalleryActivity open(Object vehicle, boolean newCar, boolean add) {
        signIn();
        // The Object is cast to Serializable, so a value that isn't Serializable throws
        // ClassCastException before the launch.
        return AppDriver.launch(GalleryActivity.class, new Intent().putExtra("vehicle", (java.io.Serializable) vehicle)
                .putExtra("is_new_car", newCar).putExtra("is_add_func", add));
    }

    private static void waitForPhotos(GalleryActivity gallery, final int count) {
        final GridView grid = (GridView) gallery.findViewById(R.id.gridView);
        // The count is the full grid size, not the number added, so callers pass the total they
        // expect.
        AppDriver.waitUntil(count + " photos", () -> grid.getCount() == count);
    }

    @Test
    public void showsAUsedOrNewCarsPhotosAndAddsOneToMyCar() throws Exception {
        UsedCar usedCar = new UsedCar();
        usedCar.id = 101L;
        GalleryActivity gallery = open(usedCar, false, true);
        waitForPhotos(gallery, 1);

        gallery.findViewById(R.id.addMoreBtn).performClick();
        // The add button starts an activity for a result, and the test reads that intent to check
        // that it asks for any image type through ACTION_GET_CONTENT.
        ShadowActivity.IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The stream is registered before the result is delivered, so the URI can be opened when
        // the activity handles the picked image.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(image, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));

        waitForPhotos(gallery, 2);
        JSONArray photos = server.state("listings").getJSONObject(0).getJSONArray("gallery");
        // The upload becomes the second gallery entry of listing 0, which is car 101, under the
        // name used-101-2.png.
        assertEquals("used-101-2.png", photos.getString(1));

        // A new car's gallery has no add button, and reads the new-car photos.
        NewCar newCar = new NewCar();
        newCar.id = 1L;
        // With is_add_func false the add button is gone, and the two awaited photos belong to new
        // car 1.
        GalleryActivity newCarGallery = open(newCar, true, false);
        assertEquals(View.GONE, newCarGallery.findViewById(R.id.addMoreBtn).getVisibility());
        waitForPhotos(newCarGallery, 2);
    }
}
