package com.belnevik.carmazic.fragment;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.belnevik.carmazic.AppTestBase;
import com.belnevik.carmazic.R;
import com.belnevik.carmazic.activity.ChatViewActivity;
import com.belnevik.carmazic.start.AppDriver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 6: dealers, each with call, chat and web page.
 */
public class FragmentDealersTest extends AppTestBase {

    @Test
    public void listsDealersAndReachesThem() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        FragmentDealers page = page(openMain(0), FragmentDealers.class);

        View row = row(page, 1);
        assertEquals("Patil Cars", text(row, R.id.dealer_name));
        assertEquals("Anita Patil", text(row, R.id.contact_person));
        assertEquals(View.GONE, row.findViewById(R.id.dealer_contact2).getVisibility());

        row.findViewById(R.id.dealer_contact1).performClick();
        assertEquals("tel:9820000001", AppDriver.nextStarted().getDataString());

        row.findViewById(R.id.dealer_chat).performClick();
        Intent chat = AppDriver.nextStarted();
        assertEquals(ChatViewActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("2", chat.getStringExtra("did"));

        row.findViewById(R.id.dealer_cars).performClick();
        Intent web = AppDriver.nextStarted();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://dealersite.example/patil-cars/latest-vehicles", web.getDataString());
    }
}
