/*
 * Shows the models of one brand as a tappable grid and passes the chosen brand and model on to the
 * variant screen. onCreate requires a "brand" extra, wires the grid to the shared data list and
 * calls loadData. loadData shows a progress dialog and queues a GET request; its listener turns
 * the keys of the response into the list handed to the adapter. A tap reads the name at the tapped
 * position from data and calls nextWizard. The two dialog fields each hold at most one dialog, and
 * closeAllDialogs clears both on pause and before leaving.
 */
package com.belnevik.carmazic.activity;

import android.app.ProgressDialog;
import android.content.Context;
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

public class PostModelSelectActivity extends AppCompatActivity {

    //Debug info
    private final static String LOG_TAG = PostModelSelectActivity.class.getSimpleName();
    private GridView gridView;
    private GridListStringAdapter gridViewAdapter;
    /**
     * Shared by the adapter and the click listener. addDataToLayout replaces it with the parsed
     * list, so a tapped position indexes the same list the grid shows. It starts empty so the
     * adapter has a list before any response arrives.
     */
    List<String> data = new ArrayList<String>();
    //General error/connection dialog
    private ProgressDialog progressDialog = null;
    /**
     * Holds the message dialog currently on screen, if any. showErrorDialog replaces it and
     * closeAllDialogs clears it.
     */
    private MaterialDialog dialog = null;
    /**
     * brand comes from the starting intent and model is set on tap; nextWizard forwards both.
     */
    String brand = null, model = null;
    /**
     * Runs on pause and before starting the next screen, so no dialog stays attached to a screen
     * that is no longer in front.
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
        // The earlier dialog is dismissed before the field is overwritten. Otherwise a second
        // message would stack on top and leave the first one on screen with no reference to close
        // it.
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
        // As with the message dialog, the old progress dialog is dismissed first, so at most one
        // is shown and the field always points at it.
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
     * Parse JSON for fetching relevant data: every non-blank key is a model name
     */
    private List<String> parseJSONResponse(final JSONObject obj) {
        // Only the keys are read and the values are ignored. For {"Civic":1," ":2,"Jazz":3} the
        // loop yields ["Civic","Jazz"], because " " trims to an empty string.
        List<String> results = new ArrayList<String>();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String model = keys.next();
            if (!model.trim().equals("")) {
                results.add(model);
            }
        }
        return results;
    }


    /**
     * Dialogs are closed before the next screen starts. This screen is not finished, so Back
     * returns to the grid.
     */
    private void nextWizard() {
        closeAllDialogs();
        Intent vIntent = new Intent(getApplicationContext(), PostVariantSelectActivity.class);
        vIntent.putExtra("brand", brand);
        vIntent.putExtra("model", model);
        startActivity(vIntent);
    }

    private void loadData(){
        showProgressBar(PostModelSelectActivity.this, "Loading Models...");

        //Process json request
        RequestQueue rQueue = VolleySingleton.getInstance().getRequestQueue();

        //Prepare Url to fetch the models of the brand
        String url = UrlConfig.getAllModelsApiUrl(brand);

        //Post body request parameters
        String requestBody = null;

        // The body is null, so the brand travels only in the URL built by UrlConfig. On success
        // the grid data is replaced only when the list is non-empty; an empty response leaves the
        // grid as it was and shows no message.
        final JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.GET, url, requestBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dismissProgressBar();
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
                        // In Volley, NoConnectionError is a subclass of NetworkError. It must be
                        // tested before the NetworkError branch to get the timeout message rather
                        // than the network one.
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

        // Volley calls retry after each failed attempt and gives up when it throws. The counter is
        // post-incremented, so with a retry count of 2 the checks see 0 and 1 and pass, then see 2
        // and throw. That allows at most three attempts, each with the same timeout.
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
    private void addDataToLayout(List<String> results) {
        // The field is reassigned before setData so the adapter and the click listener work on one
        // list and positions stay aligned.
        this.data = results;
        gridViewAdapter.setData(data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing also hides the progress dialog of a request still running. When its response
        // arrives later, dismissProgressBar finds null and does nothing.
        closeAllDialogs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only the requests that loadData tagged with this activity, so their listeners
        // are not delivered to a destroyed screen.
        VolleySingleton.getInstance().getRequestQueue().cancelAll(this);
    }

    @Override
    protected void onCreate(final Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_post_model_select);
        //Import toolbar and add support
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        gridView = (GridView) findViewById(R.id.gridView);
        gridViewAdapter = new GridListStringAdapter(getApplicationContext(), data);
        gridView.setAdapter(gridViewAdapter);

        final Intent intent = getIntent();
        // Without a brand there is nothing to load. The screen finishes, and the return keeps the
        // listener and loadData from running.
        if (intent != null && intent.hasExtra("brand")) {
            brand = (String) intent.getSerializableExtra("brand");
        }else{
            this.finish();
            return;
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
                // position indexes data, the list the adapter was last given.
                model = data.get(position);
                nextWizard();
            }
        });
        loadData();

    }

}
