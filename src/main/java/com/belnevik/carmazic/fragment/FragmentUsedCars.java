/*
 * Shows a paged, pull-to-refresh list of used cars, loaded through VolleySingleton and rendered by
 * UsedCarAdapter from recyclerItems. loadData fetches the current page with the current filters.
 * Page 1 replaces the rows, a later page replaces the trailing null placeholder that onLoadMore
 * appends, and an empty later page removes the placeholder and steps page back. A refresh is
 * skipped while the adapter reports a load, and a load-more is skipped while the spinner runs;
 * both are cleared at the end of each reply. Rows also offer a contact tap, which dials the number
 * kept in the view's tag, and a chat tap, which opens a chat screen for the DealerChat kept there.
 */
package com.belnevik.carmazic.fragment;

import android.Manifest;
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.belnevik.carmazic.R;
import com.belnevik.carmazic.activity.ChatViewActivity;
import com.belnevik.carmazic.activity.FilterActivity;
import com.belnevik.carmazic.activity.UsedCarDetailActivity;
import com.belnevik.carmazic.adapter.UsedCarAdapter;
import com.belnevik.carmazic.model.DealerChat;
import com.belnevik.carmazic.model.Filters;
import com.belnevik.carmazic.model.UsedCar;
import com.belnevik.carmazic.network.ResultListener;
import com.belnevik.carmazic.network.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

public class FragmentUsedCars extends Fragment implements UsedCarAdapter.OnLoadMoreListener, UsedCarAdapter.ClickListener, UsedCarAdapter.ContactClickListener, UsedCarAdapter.ChatClickListener, SwipeRefreshLayout.OnRefreshListener{
    private String LOG_TAG = getClass().getSimpleName();
    private RecyclerView recyclerView;
    /**
     * Rows rendered by usedCarAdapter; each change is followed by a notify call. During a
     * load-more, the last entry is a null placeholder.
     */
    private List<UsedCar> recyclerItems = new ArrayList<>();
    private UsedCarAdapter usedCarAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Page last requested. onRefresh sets it to 1, the delayed load-more task adds 1 before
     * loadData reads it, and an empty later page takes 1 back off.
     */
    private Integer page = 0;
    /**
     * Null until a filter result arrives, then sent with every request.
     */
    private Filters filters = null;
    protected Handler handler;
    private FloatingActionButton filterButton;

    public FragmentUsedCars()
    {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_used_cars, container,false);
        // Used by onLoadMore to post the delayed next-page request.
        handler = new Handler();
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        usedCarAdapter = new UsedCarAdapter(getActivity(), recyclerItems, recyclerView);
        usedCarAdapter.setClickListener(this);
        // Contact and chat taps are routed to this fragment, as well as item taps.
        usedCarAdapter.setContactClickListener(this);
        usedCarAdapter.setChatClickListener(this);
        usedCarAdapter.setOnLoadMoreListener(this);
        recyclerView.setAdapter(usedCarAdapter);

        // View.post delays the first refresh until the view is attached. setRefreshing(true) alone
        // would not call onRefresh, so both are done here.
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item opens the filter screen just as the floating button does. Returning
        // false lets other handlers still see the item.
        switch (item.getItemId()) {
            case R.id.action_search:
                callFilterActivity();
            default:
                break;
        }
        return false;
    }

    public void callFilterActivity()
    {
        Intent intent = new Intent(getContext(), FilterActivity.class);
        // This list sends view_number 1 with request code 1110, and the answer arrives in
        // onActivityResult.
        intent.putExtra("view_number", 1);
        startActivityForResult(intent, 1110);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(LOG_TAG, "Result Code: "+requestCode);
        // Only result code 1110 counts. The Filters from the "kresult" extra replace the old ones,
        // and the list reloads from page 1 under a visible spinner.
        if(resultCode == 1110)
        {
            Log.i(LOG_TAG, "Result Code PASS: "+requestCode);
            filters = (Filters) data.getSerializableExtra("kresult");
            Log.i(LOG_TAG, filters.toString());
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

        // No placeholder is added while a refresh runs, so a next-page load doesn't start on top
        // of a page-1 reload.
        if(!swipeRefreshLayout.isRefreshing()) {
            recyclerItems.add(null);
            usedCarAdapter.notifyItemInserted(recyclerItems.size() - 1);
            //Load More
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Example: with page 3 shown, this requests page 4 one second after the
                    // placeholder appears.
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
        // If the adapter reports a load, the pull is dropped by stopping the spinner; otherwise
        // page resets to 1 and the rows are replaced.
        if(!usedCarAdapter.isLoading()) {
            page = 1;
            Log.i(LOG_TAG, "Refresh Hit: " + page);
            loadData();
        }
        else
            swipeRefreshLayout.setRefreshing(false);
    }

    public void loadData()
    {
        // page is read inside the callback when the reply arrives, so the branch follows the
        // field's value at that time.
        VolleySingleton.getInstance().getUsedCars(getContext(), filters, page, new ResultListener<List<UsedCar>>() {
            @Override
            public void getResult(List<UsedCar> results) {
                if (results != null && results.size() > 0) {
                    if (page == 1) {
                        recyclerItems.clear();
                        recyclerItems.addAll(results);
                        usedCarAdapter.notifyDataSetChanged();
                    } else {
                        // Drops the placeholder before appending. For example, 10 rows plus the
                        // null make 11, index 10 goes, and 10 new cars leave 20.
                        int loadposition = recyclerItems.size();
                        if (loadposition > 0) //Remove the null loading placeholder
                        {
                            recyclerItems.remove(loadposition - 1);
                        }
                        recyclerItems.addAll(results);
                        usedCarAdapter.notifyDataSetChanged();
                    }
                }
                else if (page == 1) {
                    // A first page (a refresh or a new filter) has no placeholder row to drop: an
                    // empty one empties the list, a failed one keeps it.
                    if (results != null) {
                        recyclerItems.clear();
                        usedCarAdapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    // For a null or empty later page, the last row, which is the placeholder, is
                    // removed. page then steps back, so the next scroll asks for the same page
                    // again.
                    int loadposition = recyclerItems.size() - 1;
                    if(loadposition >= 0)
                    {
                        recyclerItems.remove(loadposition);
                        usedCarAdapter.notifyItemRemoved(loadposition);
                    }
                    if(page > 0)
                      page--;

                }
                // Runs after every branch, so neither the adapter's loading state nor the spinner
                // is left on.
                usedCarAdapter.setLoaded();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void showErrorDialog(String title, String message, Boolean enableRegistration){
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(title)
                .content(message)
                .negativeText(R.string.dialog_ok);
        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    private void showSuccessDialog(String title, String message){
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(title)
                .content(message)
                .positiveText(R.string.dialog_ok);
        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    @Override
    public void chatClicked(View v) {
        TextView view = (TextView) v;
        // The tapped view carries its DealerChat as the tag. Its id, name and email go to the chat
        // screen as did, dname and demail.
        DealerChat dealerChat = (DealerChat) view.getTag();
        Intent chatIntent = new Intent(getActivity(), ChatViewActivity.class);
        chatIntent.putExtra("did",dealerChat.getId());
        chatIntent.putExtra("dname",dealerChat.getName());
        chatIntent.putExtra("demail",dealerChat.getEmail());
        startActivity(chatIntent);
    }

    @Override
    public void contactClicked(View v) {
        TextView view = (TextView) v;
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        // The number comes from the view's tag, not its text. Without CALL_PHONE granted, the tap
        // does nothing.
        callIntent.setData(Uri.parse("tel:" + view.getTag().toString()));
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            getContext().startActivity(callIntent);
        }
    }

    @Override
    public void itemClicked(View view, int position) {
        Intent usedCarDetailIntent = new Intent(getActivity(), UsedCarDetailActivity.class);
        // The UsedCar at position in recyclerItems is handed to the detail screen under
        // EXTRA_TEXT.
        usedCarDetailIntent.putExtra(Intent.EXTRA_TEXT, recyclerItems.get(position));
        startActivity(usedCarDetailIntent);
    }
}
