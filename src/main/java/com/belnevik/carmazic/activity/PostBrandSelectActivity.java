/*
 * First step of a posting wizard: it fetches brands with one Volley GET, shows the keys of the
 * returned JSON object in a grid and, on a tap, passes the chosen brand to PostModelSelectActivity
 * under "brand". A progress dialog covers the request, and both the response and error listeners
 * dismiss it; errors are mapped by Volley type to a titled dialog. The request is tagged with this
 * activity so onDestroy can cancel it. The progressDialog and dialog fields each hold at most one
 * dialog, and onPause and nextWizard close both.
 */
package com.belnevik.carmazic.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.belnevik.carmazic.R;
import com.belnevik.carmazic.adapter.GridListStringAdapter;
import com.belnevik.carmazic.config.MyApplication;
import com.belnevik.carmazic.config.UrlConfig;
import com.belnevik.carmazic.network.VolleySingleton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class PostBrandSelectActivity extends AppCompatActivity {
    private static final String LOG_TAG = PostBrandSelectActivity.class.getSimpleName();

    private GridView gridView;
    private GridListStringAdapter gridViewAdapter;
    /**
     * The click listener indexes this list, so addDataToLayout replaces it together with the
     * adapter's list to keep positions aligned.
     */
    private List<String> data = new ArrayList<>();

    private ProgressDialog progressDialog = null;
    private MaterialDialog dialog = null;

    /**
     * Written on a grid tap just before nextWizard reads it.
     */
    private String brand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_brand_select);

        // Add Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();

        // Enable property of Supportactionbar
        ab.setDisplayHomeAsUpEnabled(true);

        gridView = (GridView) findViewById(R.id.gridView);
        gridViewAdapter = new GridListStringAdapter(getApplicationContext(), data);
        gridView.setAdapter(gridViewAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is valid for data because the adapter was given the same list in
                // addDataToLayout.
                brand = data.get(position);
                nextWizard();
            }
        });

        // Runs on every onCreate, so a recreated screen fetches the brands again.
        loadData();
   }

    private void loadData() {
        // Show a progressDialog while interacting with Volley
        showProgressBar(this, "Loading Brands...");

        // Get the RequestQueue.
        RequestQueue rQueue = VolleySingleton.getInstance().getRequestQueue();

        String url = UrlConfig.getAllBrandsApiUrl();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, (String) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed first so the spinner closes whatever the parse yields.
                        dismissProgressBar();

                        // parseJSONResponse returns a new list and never null; an empty key set
                        // leaves the grid as it was.
                        List<String> results = parseJSONResponse(response);
                        Log.i(LOG_TAG, results.size() + " items found");

                        if (results != null && results.size() > 0) {
                            addDataToLayout(results);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgressBar();

                        // NoConnectionError is a subclass of Volley's NetworkError, so it must be
                        // tested before the NetworkError branch to be reported as a timeout; any
                        // type not listed falls to the generic message.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            showErrorDialog("Timeout Error", getString(R.string.error_timeout));
                        } else if (error instanceof AuthFailureError) {
                            showErrorDialog("Auth Failure Error", getString(R.string.error_auth_failure));
                        } else if (error instanceof ServerError) {
                            showErrorDialog("Server Error", getString(R.string.error_server));
                        } else if (error instanceof NetworkError) {
                            showErrorDialog("Network Error", getString(R.string.error_network));
                        } else if (error instanceof ParseError) {
                            showErrorDialog("Parsing Error", getString(R.string.error_parse));
                        } else {
                            showErrorDialog("Error", getString(R.string.error_volley));
                        }
                    }
                });

        // Timeout and retry count come from MyApplication; retry() gives up after that count.
        jsonObjectRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return MyApplication.getVolleytimeout();
            }

            @Override
            public int getCurrentRetryCount() {
                // Returns the configured limit rather than the number of attempts made so far;
                // retry() compares its own counter against it.
                return MyApplication.getVolleyretry();
            }

            // Each request gets its own anonymous policy, so this counter starts at zero per
            // request.
            private int retries;

            @Override
            public void retry(VolleyError error) throws VolleyError {
                // The counter is compared before it is incremented. With a limit of 2, the first
                // two failures pass (0 and 1 are below 2) and the third throws, giving three
                // attempts in total with the same timeout each time.
                if (retries++ >= getCurrentRetryCount()) {
                    throw error;
                }
            }
        });

        // Tagged with this screen, which cancels it when it is destroyed.
        jsonObjectRequest.setTag(this);
        // Add the request to the RequestQueue.
        rQueue.add(jsonObjectRequest);
    }

    /**
     * Both the activity and the adapter now refer to the parsed list.
     */
    private void addDataToLayout(List<String> results) {
        data = results;
        gridViewAdapter.setData(results);
    }

    /**
     * Dismissing here keeps dialogs from outliving the visible screen; the request itself keeps
     * running and can still fill the grid.
     */
    public void onPause() {
        super.onPause();
        closeAllDialogs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the tag set in loadData; Volley delivers no callbacks for cancelled requests, so
        // the listeners never touch a destroyed activity.
        VolleySingleton.getInstance().getRequestQueue().cancelAll(this);
    }

    /**
     * Dialogs are closed before the next wizard step starts, and the selected brand is passed
     * under the "brand" key.
     */
    private void nextWizard() {
        closeAllDialogs();
        Intent intent = new Intent(getApplicationContext(), PostModelSelectActivity.class);
        intent.putExtra("brand", brand);
        startActivity(intent);
    }

    private void closeAllDialogs() {
        dismissProgressBar();
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = null;
    }

    /**
     * Any dialog still showing is dismissed before a new one replaces it, so only one progress
     * dialog exists at a time.
     */
    private void showProgressBar(Context context, String message) {
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog=null;
        progressDialog = new ProgressDialog(context, R.style.MyMaterialThemeDarkDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    private void dismissProgressBar() {
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Replaces any error dialog already showing, so consecutive errors leave only the latest one
     * on screen; its single negative button closes it.
     */
    private void showErrorDialog(String title, String message) {
        MaterialDialog.Builder mBuilder = new MaterialDialog.Builder(this);
        mBuilder
                .title(title)
                .content(message)
                .negativeText(R.string.dialog_ok);

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        dialog = mBuilder.build();
        dialog.show();
    }

    /**
     * Only the top-level keys are used and their values are ignored; blank or whitespace-only keys
     * are dropped. For example, {"A":1," ":2,"B":3} yields A and B.
     */
    private List<String> parseJSONResponse(JSONObject response) {
        List<String> results = new ArrayList<String>();
        Iterator<String> iter = response.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            if (key.trim().equals(""))
                continue;
            results.add(key);
        }

        return results;
    }
}
