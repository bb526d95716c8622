/*
 * Launches the main screen with view_number 3 and an admin title and body, and checks that the
 * pager opens on My Used Cars and a dialog shows the message. A second intent is then delivered
 * through onNewIntent to the same instance; it moves the pager to page 1 and shows the new title.
 * Finally the post-car menu item must start PostBrandSelectActivity.
 */
package com.belnevik.carmazic.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.belnevik.carmazic.AppTestBase;
import com.belnevik.carmazic.R;
import com.belnevik.carmazic.start.AppDriver;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3: the main screen opens on the page view_number names, shows an admin message and starts
 * the post-a-car wizard.
 */
public class MainActivityTest extends AppTestBase {

    @Test
    public void opensOnTheNamedPageWithTheAdminMessage() {
        signIn();
        MainActivity main = AppDriver.launch(MainActivity.class, new Intent().putExtra("view_number", 3)
                .putExtra("title", "Holiday").putExtra("body", "Closed on Monday"));

        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Page 3 is titled My Used Cars, and onNewIntent below moves to item 1, so view_number is
        // used directly as the pager index.
        assertEquals("My Used Cars", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        assertEquals("Holiday", dialogTitle());
        assertEquals("Closed on Monday", shadowOf(dialog()).getMessage().toString());

        // A running main screen gets the next message too.
        main.onNewIntent(new Intent().putExtra("view_number", 1).putExtra("title", "Stock").putExtra("body", "New cars in"));
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Stock", dialogTitle());

        shadowOf(main).clickMenuItem(R.id.action_post_car);
        assertEquals(PostBrandSelectActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
    }
}
