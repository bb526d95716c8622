/*
 * Shows a paged list of dealers in a RecyclerView, fetching each page through
 * VolleySingleton.getDealers with the current filters and page number. A swipe refresh, the first
 * display and a returned filter all reload page 1. Scrolling to the end adds a null placeholder
 * row, waits a second, advances the page and loads more. The loadData callback replaces the list
 * for page 1; for later pages it drops the placeholder and either appends the results or steps the
 * page back. recyclerItems is the same list the adapter displays, so every change here is followed
 * by an adapter notify call. Row clicks open a chat, a phone call or a dealer web page, using data
 * stored in the clicked view's tag.
 */
package com.belnevik.carmazic.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belnevik.carmazic.R;
import com.belnevik.carmazic.activity.ChatViewActivity;
import com.belnevik.carmazic.activity.FilterActivity;
import com.belnevik.carmazic.adapter.DealerAdapter;
import com.belnevik.carmazic.model.Dealer;
import com.belnevik.carmazic.model.DealerChat;
import com.belnevik.carmazic.model.Filters;
import com.belnevik.carmazic.network.ResultListener;
import com.belnevik.carmazic.network.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

public class FragmentDealers  extends Fragment implements DealerAdapter.OnLoadMoreListener,
        DealerAdapter.ContactClickListener, DealerAdapter.ChatClickListener, DealerAdapter.WebClickListener, SwipeRefreshLayout.OnRefreshListener {

    private String LOG_TAG = getClass().getSimpleName();
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * This list is handed to DealerAdapter, which displays it directly, and a null entry marks the
     * loading placeholder row.
     */
    private List<Dealer> recyclerItems = new ArrayList<>();
    private DealerAdapter dealerAdapter;
    private FloatingActionButton filterButton;
    protected Handler handler;



    /**
     * page is 0 until the first refresh sets it to 1. It goes up once per load-more and down again
     * when a later page comes back empty or failed.
     */
    private Integer page = 0;

    /**
     * filters stays null until FilterActivity returns one, and whatever is held here is sent with
     * every page request.
     */
    private Filters filters = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dealers, container, false);
        handler = new Handler();

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        dealerAdapter = new DealerAdapter(getActivity(), recyclerItems, recyclerView);


        dealerAdapter.setContactClickListener(this);
        dealerAdapter.setChatClickListener(this);
        dealerAdapter.setWebClickListener(this);

        dealerAdapter.setOnLoadMoreListener(this);
        recyclerView.setAdapter(dealerAdapter);

        // The runnable is posted to the view's queue so the spinner is turned on and page 1 is
        // loaded once the layout is attached.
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
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_search:
                callFilterActivity();
                break;
            default:
                break;
        }

        // Returning false leaves the selection unconsumed, even after the filter screen has been
        // opened.
        return false;
    }



    public void filterResults() {

        Toast.makeText(getContext(), "System Error", Toast.LENGTH_LONG).show();
    }

    public void callFilterActivity() {

        Intent dealerIntent = new Intent(getContext(), FilterActivity.class);
        dealerIntent.putExtra("view_number", 0);
        // onActivityResult matches on the result code 1110, not the request code, so
        // FilterActivity must finish with that result code for a filter to be applied.
        startActivityForResult(dealerIntent, 1110);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(LOG_TAG, "Result Code: " + requestCode);

        if (resultCode == 1110) {
            Log.i(LOG_TAG, "Result Code PASS: " + requestCode);

            // This expects the returned intent to carry a Filters object under "kresult".
            filters = (Filters) data.getSerializableExtra("kresult");

            Log.i(LOG_TAG, filters.toString());

            // Setting the spinner first also makes onLoadMore ignore scroll events while page 1 is
            // reloading.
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
        // While a refresh is running, load-more is skipped, so no placeholder row can appear in
        // the middle of a page 1 reload.
        if (!swipeRefreshLayout.isRefreshing()) {
            recyclerItems.add(null);
            dealerAdapter.notifyItemInserted(recyclerItems.size() - 1);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // page is read again by the loadData callback, so it must be advanced before
                    // the request is made.
                    page++;
                    loadData();
                    Log.i(LOG_TAG, "Load More Hit: " + String.valueOf(page));

                }
            }, 1000);

        }
    }

    @Override
    public void onRefresh() {
        Log.i(LOG_TAG, "Refresh Function");
        // A refresh is ignored while the adapter reports a load in progress, so page is not reset
        // to 1 under a pending load-more.
        if (!dealerAdapter.isLoading()) {
            page = 1;
            Log.i(LOG_TAG, "Refresh Hit: " + page);
            loadData();
        }
    }

    public void loadData() {


        VolleySingleton.getInstance().getDealers(getContext(), filters, page, new ResultListener<List<Dealer>>() {
            @Override
            public void getResult(List<Dealer> results) {

                // The callback reads the page field as it is when the response arrives, not as it
                // was when the request was sent.
                if (results != null && results.size() > 0) {
                    // Page 1 replaces the whole list, including any rows kept from earlier pages.
                    if (page == 1) {
                        recyclerItems.clear();
                        recyclerItems.addAll(results);
                        dealerAdapter.notifyDataSetChanged();
                    } else {
                        // drop the loading placeholder before appending the next page
                        int size = recyclerItems.size();
                        if (size > 0) {
                            recyclerItems.remove(size - 1);
                        }
                        recyclerItems.addAll(results);
                        dealerAdapter.notifyDataSetChanged();
                    }

                } else if (page == 1) {
                    // A first page (a refresh or a new filter) has no placeholder row to drop: an
                    // empty one empties the list, a failed one keeps it.
                    if (results != null) {
                        recyclerItems.clear();
                        dealerAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A later page that is empty or failed has its placeholder removed and the
                    // page stepped back. For example, if page 3 is empty, page becomes 2 and the
                    // next load-more asks for 3 again.
                    int removeItemIndex = recyclerItems.size() - 1;
                    if (removeItemIndex >= 0) {
                        recyclerItems.remove(removeItemIndex);
                        dealerAdapter.notifyItemRemoved(removeItemIndex);
                    }
                    // This guard keeps the page from dropping below 0.
                    if (page > 0) {
                        page--;
                    }
                }
                // These two calls run on every branch, so the adapter can trigger load-more again
                // and the spinner always stops.
                dealerAdapter.setLoaded();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }


    private void showErrorDialog(String title, String message, Boolean enableRegistration) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(title)
                .content(message)

                .negativeText(R.string.dialog_ok);


        MaterialDialog dialog = builder.build();

        dialog.show();

    }

    @Override
    public void chatClicked(View v) {

        TextView view = (TextView) v;

        // The chat view's tag must hold a DealerChat, whose id, name and email are passed to
        // ChatViewActivity.
        DealerChat dealerChat = (DealerChat) view.getTag();

        Intent chatIntent = new Intent(getActivity(), ChatViewActivity.class);
        chatIntent.putExtra("did", dealerChat.getId());
        chatIntent.putExtra("dname", dealerChat.getName());
        chatIntent.putExtra("demail", dealerChat.getEmail());
        startActivity(chatIntent);

    }

    @Override
    public void contactClicked(View v) {

        TextView view = (TextView) v;

        // The contact view's tag holds the phone number, which is used as the tel: URI.
        String contactNumber = view.getTag().toString();

        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + contactNumber));
        // The call starts only if CALL_PHONE is already granted; otherwise the click does nothing.
        if (getContext().checkCallingOrSelfPermission(android.Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            getContext().startActivity(callIntent);
        }
    }


    @Override
    public void linkClicked(View v) {

        TextView view = (TextView) v;

        // The link view's tag holds the dealer's slug, which is placed in the path of the dealer
        // page URL opened in a browser.
        String slug = view.getTag().toString();

        String url = "http://dealersite.example/"+slug+"/latest-vehicles";
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }
}
