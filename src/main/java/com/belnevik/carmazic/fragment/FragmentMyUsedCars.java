/*
 * Shows the user's own used cars as a paged list and lets them filter, share and edit entries.
 * Pages come from VolleySingleton.getMyUsedCars using the current filters and page number. A swipe
 * refresh or a new filter result resets page to 1 and replaces the list. Scrolling near the end
 * appends a null placeholder row, bumps page after a delay and adds the next page in its place.
 * recyclerItems, page and filters are shared across these paths, and the adapter's loading flag
 * keeps a refresh from overlapping a load-more; after every load, the share action gets fresh text
 * built from all listed cars.
 */
package com.belnevik.carmazic.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belnevik.carmazic.R;
import com.belnevik.carmazic.activity.FilterActivity;
import com.belnevik.carmazic.activity.PostEditDetailsActivity;
import com.belnevik.carmazic.adapter.MyUsedCarAdapter;
import com.belnevik.carmazic.config.MyApplication;
import com.belnevik.carmazic.model.Filters;
import com.belnevik.carmazic.model.UsedCar;
import com.belnevik.carmazic.network.ResultListener;
import com.belnevik.carmazic.network.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the fragment class which holds the car listing of a filtered result.
 */
public class FragmentMyUsedCars extends Fragment implements MyUsedCarAdapter.OnLoadMoreListener,
        MyUsedCarAdapter.EditClickListener, SwipeRefreshLayout.OnRefreshListener {
    private String LOG_TAG = getClass().getSimpleName();
    private RecyclerView recyclerView;
    /**
     * Holds the cars plus, during a load-more, one trailing null placeholder. The adapter is given
     * this list and notified after each change.
     */
    private List<UsedCar> recyclerItems = new ArrayList<>();
    private MyUsedCarAdapter usedCarAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Stays 0 until the first refresh sets it to 1. onLoadMore does nothing while it is 0, so no
     * later page is requested before the first one.
     */
    private Integer page = 0;
    /**
     * Null until onCreateOptionsMenu runs; loadData skips the share update while it is null.
     */
    private ShareActionProvider mShareActionProvider;
    /**
     * Null means no filter. It is replaced only by a FilterActivity result and is sent with every
     * page request.
     */
    private Filters filters = null;
    private FloatingActionButton filterButton;
    /**
     * Created on the main thread in onCreateView, so the delayed load-more also runs on that
     * thread.
     */
    protected Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never invoked and the share and search items
        // never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A static flag other code can read; it is true only between this fragment's onStart and
        // onStop.
        MyApplication.myCarsFragmentRunning = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        MyApplication.myCarsFragmentRunning = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_my_used_cars, container, false);
        handler = new Handler();
        // Get SwipeRefreshLayout
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        // The fragment handles pull-to-refresh itself, through onRefresh below.
        swipeRefreshLayout.setOnRefreshListener(this);
        // Get RecyclerView
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // Set Layout Manager
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Get Adapter
        usedCarAdapter = new MyUsedCarAdapter(getActivity(), recyclerItems, recyclerView);
        // The adapter calls back into this fragment both for load-more and for edit taps on a row.
        usedCarAdapter.setOnLoadMoreListener(this);
        usedCarAdapter.setEditClickListener(this);
        recyclerView.setAdapter(usedCarAdapter);

        // Fetch data from API
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeRefreshLayout.setRefreshing(true);
                                        onRefresh();
                                    }
                                }
        );

        filterButton = (FloatingActionButton) rootView.findViewById(R.id.filterBtn);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callFilterActivity();
            }
        });
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflate menu resource file.
        inflater.inflate(R.menu.menu_my_used_car_details, menu);

        // Locate MenuItem with ShareActionProvider
        MenuItem menuItem = menu.findItem(R.id.action_share);

        // Fetch and store ShareActionProvider
        mShareActionProvider = (ShareActionProvider)MenuItemCompat.getActionProvider(menuItem);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_search:
                callFilterActivity();

                break;
        }
        // Returns false in every case, search included, so the selection is never reported as
        // consumed here.
        return false;
    }

    private Intent createShareAllUsedCarIntent(){

        Log.i(LOG_TAG, "Share Intent Hit");

        StringBuffer shareText = new StringBuffer();
        shareText.append("---------- Stocks --------\n");
        UsedCar lastUsedCar = null;
        // Null placeholder rows are skipped.
        for(UsedCar tCar : recyclerItems) {
            if (tCar != null) {
                lastUsedCar = tCar;
                shareText.append("\n-----------------------\n");

                shareText.append(tCar.getName());

                // Each optional detail is added only when it is neither null nor empty. For
                // example, name "Swift", fuel "Petrol", year "2015", kilometers "40000" and no
                // colour or registration give "Swift, Petrol, 2015, 40000 KM".
                if (tCar.fuel_type != null && !"".equals(tCar.fuel_type)) {
                    shareText.append(", ").append(tCar.fuel_type);
                }

                if (tCar.model_year != null && !"".equals(tCar.model_year)) {
                    shareText.append(", ").append(tCar.model_year);
                }

                if (tCar.kilometers != null && !"".equals(tCar.kilometers)) {
                    shareText.append(", " + tCar.kilometers + " KM");
                }

                if (tCar.colour != null && !"".equals(tCar.colour)) {
                    shareText.append(", " + tCar.colour);
                }

                if (tCar.registered_at != null && !"".equals(tCar.registered_at)) {
                    shareText.append(", Regd.: " + tCar.registered_at);
                }
            }
        }

        // The dealer footer comes from the last non-null car alone. With no cars, the text holds
        // only the header line and the closing banner.
        if(lastUsedCar != null) {
            shareText.append("\n\n-----------------------\n");
            shareText.append("=> Call "+ lastUsedCar.dealer.name);
            shareText.append(" (" + lastUsedCar.dealer.contact_person + ")");
            shareText.append("\n");
            shareText.append("Mob: "+ lastUsedCar.dealer.firstcontact());
            shareText.append("\n");
            shareText.append("Address: "+ lastUsedCar.getAddress());
        }

        shareText.append("\n\n");
        shareText.append("-----------------------\n");
        shareText.append("Join Carmazic, Your Trusted Partner\n");
        shareText.append("-----------------------\n");
        shareText.append("\n");

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText.toString());

        return sharingIntent;
    }


    public void callFilterActivity() {
        Intent intent = new Intent(getContext(), FilterActivity.class);
        intent.putExtra("view_number", 3);
        // Sent with request code 1110; onActivityResult then accepts a result whose result code is
        // 1110.
        startActivityForResult(intent, 1110);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i(LOG_TAG, "Result Code: "+requestCode);
        // The result is recognised by its result code alone, and the request code is only logged.
        // On a match, data must carry a Filters object under "kresult".
        if(resultCode == 1110) {
            Log.i(LOG_TAG, "Result Code PASS: "+requestCode);
            filters = (Filters) data.getSerializableExtra("kresult");
            Log.i(LOG_TAG, filters.toString());

            // The spinner is set first so onLoadMore stays blocked while the filtered first page
            // loads.
            swipeRefreshLayout.setRefreshing(true);
            onRefresh();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onLoadMore() {
        Log.i(LOG_TAG, "onLoadMore Function");
        //Load more data for reyclerview
        if (!swipeRefreshLayout.isRefreshing() && page > 0) {
            // This null row is the placeholder that loadData removes, whether it appends new
            // results or the load fails.
            recyclerItems.add(null); //dummy item
            usedCarAdapter.notifyItemInserted(recyclerItems.size() - 1);
            // page is raised only when the runnable fires one second later, so for that second the
            // placeholder is shown while page still holds the previous number.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Fetch more data from API->
                    ++page;
                    loadData();
                    Log.i(LOG_TAG, "Load More Hit: "+String.valueOf(page));
                }
            }, 1000);
        }
    }

    @Override
    public void onRefresh() {
        Log.i(LOG_TAG, "Refresh Function");
        // If the adapter reports a load-more in progress, the refresh is dropped and the spinner
        // hidden. This keeps the two from overwriting each other's page number.
        if(!usedCarAdapter.isLoading() ) {
            page = 1;
            Log.i(LOG_TAG, "Refresh Hit: "+page);
            loadData();
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public void loadData() {
        VolleySingleton.getInstance().getMyUsedCars(getContext(), filters, page, new ResultListener<List<UsedCar>>() {
            @Override
            public void getResult(List<UsedCar> results) {

                if (results != null && results.size() > 0) {
                    if (page == 1) {
                        recyclerItems.clear();
                        recyclerItems.addAll(results);
                        usedCarAdapter.notifyDataSetChanged();
                    } else {
                        // A later page first drops the last row, which is the placeholder, and
                        // then appends. For example, 10 cars plus the placeholder and 10 new
                        // results give 20 rows.
                        int size = recyclerItems.size();
                        if (size > 0) {
                            recyclerItems.remove(size - 1);
                        }
                        recyclerItems.addAll(results);
                        usedCarAdapter.notifyDataSetChanged();
                    }

                } else if (page == 1) {
                    // A first page (a refresh or a new filter) has no placeholder row to drop: an
                    // empty one empties the list, a failed one keeps it.
                    if (results != null) {
                        recyclerItems.clear();
                        usedCarAdapter.notifyDataSetChanged();
                    }
                } else {
                    // An empty or failed later page removes the placeholder and steps page back,
                    // so the next load-more requests the same page again. For example, an empty
                    // page 3 sets page to 2, and the next scroll asks for 3 again.
                    int removeItemIndex = recyclerItems.size() - 1;
                    if(removeItemIndex >= 0) {
                        recyclerItems.remove(removeItemIndex);
                        usedCarAdapter.notifyItemRemoved(removeItemIndex);
                    }

                    if(page > 0) {
                        --page;
                    }
                }

                // Runs on every branch, so the adapter can trigger load-more again and the spinner
                // always stops.
                usedCarAdapter.setLoaded();
                swipeRefreshLayout.setRefreshing(false);

                // Set ShareActionProvider's share intent

                if(mShareActionProvider != null){
                    // Refreshed after each load so the shared text matches the list currently
                    // shown.
                    mShareActionProvider.setShareIntent(createShareAllUsedCarIntent());
                } else{
                    Log.d(LOG_TAG, "ShareActionProvider is null!");
                }

            }
        });
    }

    private void showSuccessDialog(String title, String message) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(title)
                .content(message)
                .positiveText(R.string.dialog_ok);
        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    @Override
    public void itemEditClicked(View view, int position) {
        Intent vIntent = new Intent(getActivity(), PostEditDetailsActivity.class);

        // position indexes recyclerItems directly. The chosen car is passed whole under "vehicle"
        // to the edit screen.
        UsedCar item = recyclerItems.get(position);

        vIntent.putExtra("vehicle", item);
        startActivity(vIntent);
    }



}
