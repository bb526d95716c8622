/*
 * Shows a grid of strings fetched from the server for the vehicle named in the launching intent.
 * onCreate reads the brand, model, variant and vehicle_id extras, binds an initially empty list to
 * the grid adapter, and then calls loadData, which sends a Volley GET to a URL built from the
 * brand. On success, the non-blank top-level keys of the JSON response replace the grid's list. On
 * failure, the Volley error type picks the error dialog's title and message. Both dialog fields
 * are cleared on pause, and the tagged request is cancelled on destroy.
 */
package com.belnevik.carmazic.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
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

public class AttachImageActivity extends AppCompatActivity {

    private static final String LOG_TAG = PostModelSelectActivity.class.getSimpleName();

    private GridView gridView;
    private GridListStringAdapter gridViewAdapter;
    /**
     * Backing list for the grid; addDataToLayout replaces it as a whole instead of appending to
     * it.
     */
    List<String> data = new ArrayList<String>();
    /**
     * Each dialog field holds at most one dialog and is null when none is showing, because the
     * show methods dismiss the previous one first.
     */
    private ProgressDialog progressDialog = null;
    private MaterialDialog dialog = null;

    /**
     * Filled only from the intent extras; brand drives the request URL, and model is handed on by
     * nextWizard.
     */
    String usedVehicleId = null;
    String brand = null;
    String model = null;
    String variant = null;

    FloatingActionButton addMoreBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attach_image);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        gridView = (GridView) findViewById(R.id.gridView);

        gridViewAdapter = new GridListStringAdapter(getApplicationContext(), data);
        gridView.setAdapter(gridViewAdapter);

        Intent intent = getIntent();
        // Without a vehicle_id extra the activity finishes and sets up nothing more.
        if ((intent != null) && (intent.hasExtra("vehicle_id"))) {
            brand = (String) intent.getSerializableExtra("brand");
            model = (String) intent.getSerializableExtra("model");
            variant = (String) intent.getSerializableExtra("variant");
            usedVehicleId = (String) intent.getSerializableExtra("vehicle_id");
        } else {
            finish();
            return;
        }


        addMoreBtn = (FloatingActionButton) findViewById(R.id.addMoreBtn);
        addMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must run after the extras are read, because the URL is built from brand.
        loadData();
    }

    private void loadData() {

        // Showing progress dialog before making http request
        showProgressBar(AttachImageActivity.this, "Loading Images...");

        RequestQueue rQueue = VolleySingleton.getInstance().getRequestQueue();

        String url = UrlConfig.getAllModelsApiUrl(brand);
        // A null body, so the GET carries no request content.
        String requestParams = null;

        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, requestParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Dismiss the progress dialog
                dismissProgressBar();

                List<String> results = parseJSONResponse(response);

                // Logging the response
                Log.i(LOG_TAG, results.size() + " items found");

                // An empty result leaves whatever the grid already shows unchanged.
                if (results != null && results.size() > 0) {
                    addDataToLayout(results);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Dismiss the progress dialog
                dismissProgressBar();

                // The order of these checks matters: in Volley, NoConnectionError is a subclass of
                // NetworkError, so testing it here first makes a lost connection show the timeout
                // message rather than the network one.
                if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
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
                    // Any other VolleyError subtype falls through to the generic message.
                    showErrorDialog("Error", getString(R.string.error_volley));
                }
            }
        });

        // Set timeout for Volley request.
        jsonRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                // Read from MyApplication on every call, so each attempt uses the same timeout
                // with no growth between retries.
                return MyApplication.getVolleytimeout();
            }

            @Override
            public int getCurrentRetryCount() {
                return MyApplication.getVolleyretry();
            }

            // The counter is per policy instance, so each request gets its own count.
            private int retries;

            @Override
            public void retry(VolleyError error) throws VolleyError {
                // The post-increment compares before counting. With a retry count of 2, the calls
                // seeing 0 and 1 return and allow another attempt, and the call seeing 2 rethrows,
                // giving three attempts in all.
                if (retries++ >= getCurrentRetryCount()) {
                    throw error;
                }
            }
        });

        // Adding request to request queue
        // Tagged with this screen, which cancels it when it is destroyed.
        jsonRequest.setTag(this);
        rQueue.add(jsonRequest);
    }

    /**
     * Stores the parsed list as the backing field and passes it to the adapter's setData so the
     * grid redraws with it.
     */
    private void addDataToLayout(List<String> data) {

        this.data = data;
        gridViewAdapter.setData(this.data);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes both dialogs whenever the screen leaves the foreground. A response that arrives
        // later still calls dismissProgressBar, which simply finds the field null.
        closeAllDialogs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Once cancelled, Volley delivers neither the response nor the error callback for these
        // requests, so no dialog is opened for a destroyed activity.
        VolleySingleton.getInstance().getRequestQueue().cancelAll(this);
    }

    /**
     * Closes the dialogs, then opens the variant screen with only brand and model; variant and
     * vehicle id are not passed on.
     */
    private void nextWizard() {
        closeAllDialogs();

        Intent vIntent = new Intent(getApplicationContext(), PostVariantSelectActivity.class);
        vIntent.putExtra("brand", this.brand);
        vIntent.putExtra("model", this.model);
        startActivity(vIntent);
    }

    private void closeAllDialogs() {
        dismissProgressBar();

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * Dismisses any progress dialog already showing so that only one spinner is on screen, then
     * shows a new indeterminate one in the dark dialog style.
     */
    private void showProgressBar(Context context, String msg) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = null;

        progressDialog = new ProgressDialog(context, R.style.MyMaterialThemeDarkDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * Can be called repeatedly; after the first call the field is null and later calls do nothing.
     */
    private void dismissProgressBar() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Replaces any error dialog already showing with the new one, so a second failure never stacks
     * a second dialog.
     */
    private void showErrorDialog(String title, String msg) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(title)
                .content(msg)
                .negativeText(R.string.dialog_ok);

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;

        dialog = builder.build();
        dialog.show();
    }

    /**
     * Uses only the response's top-level keys and ignores their values. For example, {"A":1,"
     * ":2,"":3} yields ["A"].
     */
    private List<String> parseJSONResponse(JSONObject responseJsonObject) {

        List<String> vehicleList = new ArrayList<>();

        // Extract the list of non-blank keys
        Iterator<String> iter = responseJsonObject.keys();
        while (iter.hasNext()) {
            String model = iter.next();
            // The trim is only used for the test, so a key such as " B " is kept with its spaces,
            // while empty and whitespace-only keys are dropped.
            if (!model.trim().equals("")) {
                vehicleList.add(model);
            }
        }
        return vehicleList;
    }
}
