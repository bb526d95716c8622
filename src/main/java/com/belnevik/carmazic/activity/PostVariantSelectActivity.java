/*
 * Shows the variants of one brand and model as a tappable grid and passes brand, model and the
 * chosen variant on to the details screen. onCreate reads both extras, wires the grid to the
 * shared data list and calls loadData. loadData shows a progress dialog and queues a GET request
 * whose listener turns the response's keys into the grid list. A tap stores the variant at that
 * position and calls nextWizard. When the response has no variants, a message is shown instead,
 * and closing it moves on with variant still empty.
 */
package com.belnevik.carmazic.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

public class PostVariantSelectActivity extends AppCompatActivity {

    //Debug info
    private final static String LOG_TAG = PostVariantSelectActivity.class.getSimpleName();
    private GridView gridView;
    private GridListStringAdapter gridViewAdapter;
    //General error/connection dialog
    private ProgressDialog progressDialog = null;
    private MaterialDialog dialog = null;
    /**
     * Shared by the adapter and the click listener. addDataToLayout replaces it, so a tapped
     * position indexes the list the grid shows.
     */
    List<String> data = new ArrayList<String>();
    /**
     * variant starts as an empty string, which is what nextWizard forwards when no variant was
     * picked.
     */
    String brand = null, model = null, variant = "";
    /**
     * Runs on pause and before the next screen starts, so no progress or message dialog outlives
     * this screen's time in front.
     */
    private void closeAllDialogs() {
        dismissProgressBar();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * Method to show error dialog
     *
     * @param title   Title for error message
     * @param message Error message
     */
    private void showErrorDialog(final String title, final String message) {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(title)
                .content(message)
                .negativeText(R.string.dialog_ok);
        // The earlier message is dismissed before the field is overwritten, so only one is shown
        // and the field always refers to it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        dialog = builder.build();
        dialog.show();
    }

    /**
     * Method to show initial progressbar
     *
     * @param mContext Current Context
     * @param message  Message for progressbar
     */
    private void showProgressBar(final Context mContext, final String message) {
        // The old progress dialog is dismissed first, so at most one is shown and
        // dismissProgressBar can always reach it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;

        progressDialog = new ProgressDialog(mContext, R.style.MyMaterialThemeDarkDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.show();

    }

    /**
     * Method to hide initial progressbar
     */
    private void dismissProgressBar() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }


    /**
     * Parse JSON for fetching relevant data: every non-blank key is a variant name
     */
    private List<String> parseJSONResponse(final JSONObject obj) {
        // Only keys are collected. For {"LX":1,"":2,"VX":3} the result is ["LX","VX"], because
        // blank or whitespace-only keys are skipped.
        List<String> results = new ArrayList<String>();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String variant = keys.next();
            if (!variant.trim().equals("")) {
                results.add(variant);
            }
        }
        return results;
    }


    /**
     * Forwards all three values. It is reached either by a tap on the grid or by dismissal of the
     * no-variant message.
     */
    private void nextWizard() {
        closeAllDialogs();
        Intent intent = new Intent(getApplicationContext(), PostDetailsActivity.class);
        intent.putExtra("brand", brand);
        intent.putExtra("model", model);
        intent.putExtra("variant", variant);
        startActivity(intent);
    }

    private void loadData(){
        showProgressBar(PostVariantSelectActivity.this, "Loading Variants...");

        //Process json request
        RequestQueue rQueue = VolleySingleton.getInstance().getRequestQueue();

        //Prepare Url to fetch the variants of the model
        String url = UrlConfig.getAllVariantsApiUrl(brand, model);

        //Post body request parameters
        String requestBody = null;

        // The body is null, so brand and model reach the server only through the URL from
        // UrlConfig.
        final JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.GET, url, requestBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismissProgressBar();
                        List<String> results = parseJSONResponse(response);
                        Log.i(LOG_TAG, results.size() + " items found");
                        // An empty list takes the else branch instead of leaving the grid blank
                        // with no explanation.
                        if (results != null && results.size() > 0) {
                            addDataToLayout(results);
                        }else{
                            // showErrorDialog assigns the dialog field, so the dismiss listener
                            // attaches to the message just shown. Whatever dismisses it, the OK
                            // button or closeAllDialogs during onPause, runs nextWizard with
                            // variant still "".
                            showErrorDialog("Variant", "No Variant Found");
                            // The next step opens once the user has closed the message.
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface d) {
                                    nextWizard();
                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgressBar();
                        // In Volley, NoConnectionError is a subclass of NetworkError. It must be
                        // tested first to get the timeout message rather than the network one.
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
                }
        );

        // Volley calls retry after each failed attempt and stops when it throws. With a retry
        // count of 2, the post-incremented counter passes at 0 and 1 and throws at 2, so there are
        // at most three attempts, each with the same timeout.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return MyApplication.getVolleytimeout();
            }

            @Override
            public int getCurrentRetryCount() {
                return MyApplication.getVolleyretry();
            }

            private int retries;

            @Override
            public void retry(VolleyError error) throws VolleyError {
                if (retries++ >= getCurrentRetryCount()) {
                    throw error;
                }
            }
        });
        //Adding request to request queue
        // Tagged with this screen, which cancels it when it is destroyed.
        request.setTag(this);
        rQueue.add(request);
    }
    private void addDataToLayout(final List<String> results) {
        // Reassigning the field before setData keeps the adapter's list and the one read by the
        // click listener the same.
        data = results;
        gridViewAdapter.setData(data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing also hides a running request's progress dialog. The later response's
        // dismissProgressBar then finds null and does nothing.
        closeAllDialogs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only requests tagged with this activity in loadData, so their listeners are not
        // delivered after the screen is destroyed.
        VolleySingleton.getInstance().getRequestQueue().cancelAll(this);
    }

    @Override
    protected void onCreate(final Bundle state) {
        super.onCreate(state);
        // Reuses the model screen's layout; only the toolbar and grid ids are looked up from it.
        setContentView(R.layout.activity_post_model_select);
        //Import toolbar and add support
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        gridView = (GridView) findViewById(R.id.gridView);
        gridViewAdapter = new GridListStringAdapter(getApplicationContext(), data);
        gridView.setAdapter(gridViewAdapter);

        final Intent intent = getIntent();
        // Both extras must be present to be read. Otherwise brand and model stay null, the screen
        // stays open, and loadData passes them to UrlConfig as they are.
        if (intent != null && intent.hasExtra("brand") && intent.hasExtra("model")) {
            brand = (String) intent.getSerializableExtra("brand");
            model = (String) intent.getSerializableExtra("model");
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
                // position indexes data, the list last handed to the adapter.
                variant = data.get(position);
                nextWizard();
            }
        });
        loadData();

    }

}
