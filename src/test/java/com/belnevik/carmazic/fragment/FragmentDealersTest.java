/*
 * Tests the dealer tab, tab 0 of the main screen, end to end. It reads a row's fields, checks the
 * call, chat and web buttons through the intents they start, then makes a round trip through the
 * filter screen. That screen's result is fed back by hand with Robolectric's receiveResult. The
 * other two tests run a filter that matches nothing through filterToNothing, and bind two dealers
 * into one reused view holder.
 */
package com.belnevik.carmazic.fragment;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.belnevik.carmazic.AppTestBase;
import com.belnevik.carmazic.R;
import com.belnevik.carmazic.activity.ChatViewActivity;
import com.belnevik.carmazic.activity.FilterActivity;
import com.belnevik.carmazic.activity.MainActivity;
import com.belnevik.carmazic.adapter.DealerAdapter;
import com.belnevik.carmazic.model.Dealer;
import com.belnevik.carmazic.model.Filters;
import com.belnevik.carmazic.start.AppDriver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 6: dealers, each with call, chat and web page.
 */
public class FragmentDealersTest extends AppTestBase {

    @Test
    public void listsDealersAndReachesThem() {
        // Granted before the screen opens, so the contact click below runs with CALL_PHONE held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        MainActivity main = openMain(0);
        FragmentDealers page = page(main, FragmentDealers.class);

        View row = row(page, 1);
        assertEquals("Patil Cars", text(row, R.id.dealer_name));
        assertEquals("Anita Patil", text(row, R.id.contact_person));
        // Row 1 is expected to show only its first contact button; that first button is the one
        // clicked next.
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

        // The filter screen offers places only; Maharashtra leaves Patil Cars alone.
        page.getView().findViewById(R.id.filterBtn).performClick();
        // The filter button starts FilterActivity for a result. The request is taken from main's
        // shadow and the filter screen is launched with the same intent, so its result can later
        // be handed back by hand.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        FilterActivity filter = AppDriver.launch(FilterActivity.class, request.intent);
        assertEquals(View.GONE, filter.findViewById(R.id.filter_brand).getVisibility());
        // Position 2 of the state list is the choice made here; the final wait needs it to be a
        // state where only Patil Cars is listed.
        tapItem((ListView) filter.findViewById(R.id.list_state), 2);
        shadowOf(filter).clickMenuItem(R.id.action_apply);
        final DealerAdapter adapter = (DealerAdapter) ((RecyclerView) page.getView().findViewById(R.id.recyclerView)).getAdapter();
        // Waiting here keeps the result from reaching the fragment while a page load is still in
        // progress.
        AppDriver.waitUntil("no page loading", () -> !adapter.isLoading());
        // Delivers FilterActivity's result code and intent to main as if the filter screen had
        // finished, which should reload the dealer list with the chosen state.
        shadowOf(main).receiveResult(request.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // Polled rather than asserted at once, because the reloaded list arrives asynchronously.
        AppDriver.waitUntil("Patil Cars alone", () -> rows(page) == 1 && text(row(page, 0), R.id.dealer_name).equals("Patil Cars"));
    }

    @Test
    public void aFilterNothingMatchesEmptiesTheList() {
        FragmentDealers page = page(openMain(0), FragmentDealers.class);
        Filters filters = new Filters();
        filters.setLocation(Arrays.asList("Rohini"));
        // The adapter's isLoading is passed as a method reference, so the helper can ask it
        // whenever it needs to.
        filterToNothing(page, ((DealerAdapter) ((RecyclerView) page.getView().findViewById(R.id.recyclerView)).getAdapter())::isLoading, filters);
    }

    @Test
    public void aReusedRowOffersNoChatForADealerWithoutId() {
        Dealer known = new Dealer();
        known.id = 2L;
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        // The adapter is built directly from two dealers: one with id 2, and one with nothing set.
        DealerAdapter adapter = new DealerAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(known, new Dealer()), list);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        // Binding the second dealer into the holder that just showed the first checks that the
        // chat button is hidden again rather than left visible from the earlier bind.
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.dealer_chat).getVisibility());
    }
}
