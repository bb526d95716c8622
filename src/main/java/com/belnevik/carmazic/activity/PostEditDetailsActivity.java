/*
 * Lets the user change the details of one used-car listing received in the "vehicle" extra, delete
 * that listing, or open its gallery. onCreate fills seven spinners, a price box and a kilometre
 * seek bar from the UsedCar, then wires the three buttons. Saving reads the widgets back in
 * submitRequest, builds a JSON body and POSTs it through the shared Volley queue; deleting sends a
 * GET to a per-id URL in submitDestroyRequest. Both requests disable the post and delete buttons
 * until a reply arrives, report failures through showErrorDialog, and on success show a dialog
 * whose OK button returns to MainActivity. A single MaterialDialog field holds the visible dialog
 * so that a newer one or onPause can close it, and requests tagged with the activity are cancelled
 * in onDestroy.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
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
import com.belnevik.carmazic.config.MyApplication;
import com.belnevik.carmazic.config.UrlConfig;
import com.belnevik.carmazic.config.Utility;
import com.belnevik.carmazic.model.UsedCar;
import com.belnevik.carmazic.network.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Widgets are kept as fields because onCreate fills them and submitRequest later reads them back.
 */
public class PostEditDetailsActivity extends AppCompatActivity {

    /**
     * Taken from the runtime class, so a subclass would log under its own simple name.
     */
    private final String LOG_TAG = getClass().getSimpleName();

    /**
     * Screen-wide progress dialog used by showProgressBar and cleared by closeAllDialogs; the two
     * request methods create their own local dialogs instead.
     */
    private ProgressDialog progressDialog = null;
    /**
     * The one MaterialDialog currently shown; each show helper dismisses the old one before
     * storing the new one, and closeAllDialogs sets it back to null.
     */
    private MaterialDialog dialog = null;

    /**
     * The listing being edited, read from the intent at the start of onCreate and handed on
     * unchanged to the gallery screen.
     */
    private UsedCar usedCar;

    private Spinner fuelSpinner;
    private Spinner colourSpinner;
    private Spinner yearSpinner;
    private Spinner ownerSpinner;
    private Spinner regdSpinner;
    private Spinner transmissionSpinner;
    private Spinner insuranceSpinner;

    private EditText priceEditText;

    private TextView inputKMTextView;
    private SeekBar seekKMSeekBar;

    /**
     * Copied from usedCar.id and sent as "vehicle_id" in the save body, tying the submitted fields
     * to this listing.
     */
    private Long vehicle_id = null;
    private String brand = null;
    private String model = null;
    private String variant = "";

    private Button postBtn;
    private Button galleryBtn;
    private Button delBtn;

    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_edit_details);


        Intent intent = getIntent();
        // Without a "vehicle" extra there is nothing to edit: finish() closes the screen, and the
        // return stops the rest of onCreate from using an unset usedCar.
        if (intent != null && intent.hasExtra("vehicle")) {
            usedCar = (UsedCar) intent.getSerializableExtra("vehicle");
            vehicle_id = usedCar.id;
        }
        else {
            finish();
            return;
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fuelSpinner = (Spinner) findViewById(R.id.input_fuel);
        ArrayAdapter<CharSequence> fuelAdapter = ArrayAdapter.createFromResource(this, R.array.fuel_types, android.R.layout.simple_spinner_item);
        fuelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fuelSpinner.setAdapter(fuelAdapter);

        // Preselects the saved value by matching its text against the items of the resource array;
        // a null field leaves the spinner on its first item. The spinners below follow the same
        // pattern.
        if (usedCar.fuel_type != null) {
            int position = fuelAdapter.getPosition(usedCar.fuel_type);
            fuelSpinner.setSelection(position);
        }

        colourSpinner = (Spinner) findViewById(R.id.input_colour);
        ArrayAdapter<CharSequence> colourAdapter = ArrayAdapter.createFromResource(this, R.array.colour_types, android.R.layout.simple_spinner_item);
        colourAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        colourSpinner.setAdapter(colourAdapter);

        if (usedCar.colour != null) {
            int position = colourAdapter.getPosition(usedCar.colour);
            colourSpinner.setSelection(position);
        }

        yearSpinner = (Spinner) findViewById(R.id.input_year);
        ArrayAdapter<CharSequence> yearAdapter = ArrayAdapter.createFromResource(this, R.array.year_types, android.R.layout.simple_spinner_item);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(yearAdapter);

        if (usedCar.model_year != null) {
            int position = yearAdapter.getPosition(usedCar.model_year);
            yearSpinner.setSelection(position);
        }

        ownerSpinner = (Spinner) findViewById(R.id.input_owner);
        ArrayAdapter<CharSequence> ownerAdapter = ArrayAdapter.createFromResource(this, R.array.owner_types, android.R.layout.simple_spinner_item);
        ownerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ownerSpinner.setAdapter(ownerAdapter);

        // Unlike the other spinners, this lookup always runs: Utility.getOwnerNumber turns the
        // owner count into a spinner label, and submitRequest maps the chosen label back with the
        // same-named helper.
        int position = ownerAdapter.getPosition(Utility.getOwnerNumber(usedCar.number_of_owners));
        ownerSpinner.setSelection(position);

        regdSpinner = (Spinner) findViewById(R.id.input_regd);
        ArrayAdapter<CharSequence> regdAdapter = ArrayAdapter.createFromResource(this, R.array.regd_types, android.R.layout.simple_spinner_item);
        regdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        regdSpinner.setAdapter(regdAdapter);

        if (usedCar.registered_at != null) {
            // position is reused from the owner lookup for the remaining spinners.
            position = regdAdapter.getPosition(usedCar.registered_at);
            regdSpinner.setSelection(position);
        }

        transmissionSpinner = (Spinner) findViewById(R.id.input_transmission);
        ArrayAdapter<CharSequence> transmissionAdapter = ArrayAdapter.createFromResource(this, R.array.transmission_types, android.R.layout.simple_spinner_item);
        transmissionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        transmissionSpinner.setAdapter(transmissionAdapter);

        if (usedCar.transmission_type != null) {
            position = transmissionAdapter.getPosition(usedCar.transmission_type);
            transmissionSpinner.setSelection(position);
        }

        insuranceSpinner = (Spinner) findViewById(R.id.input_insurance);
        ArrayAdapter<CharSequence> insuranceAdapter = ArrayAdapter.createFromResource(this, R.array.insurance_types, android.R.layout.simple_spinner_item);
        insuranceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        insuranceSpinner.setAdapter(insuranceAdapter);

        // Utility.getBooleanString turns usedCar.insurance into a label to match against the
        // insurance array; when it returns null the default selection stays.
        String bStr = Utility.getBooleanString(usedCar.insurance);
        if (bStr != null) {
            Log.i(LOG_TAG, "bStr: " + bStr);
            position = insuranceAdapter.getPosition(bStr);
            insuranceSpinner.setSelection(position);
        }

        priceEditText = (EditText) findViewById(R.id.input_price);
        // The price is shown as its plain toString form; submitRequest parses the box back with
        // Utility.toInteger and leaves price out of the body when that yields null.
        if (usedCar.price != null) {
            priceEditText.setText(usedCar.price.toString());
        }

        inputKMTextView = (TextView) findViewById(R.id.kmTextView);
        seekKMSeekBar = (SeekBar) findViewById(R.id.seek_km);

        // These calls run before the change listener is attached, so the saved value is shown as
        // is, not snapped to a 5000 step; a null from Utility.toInteger leaves the bar and label
        // untouched.
        Integer kmInt = Utility.toInteger(usedCar.kilometers);
        if (kmInt != null) {
            seekKMSeekBar.setProgress(kmInt);
            inputKMTextView.setText("" + kmInt);
        }

        seekKMSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Last snapped value, read when the touch ends; it stays 0 until onProgressChanged
            // first runs after the listener is attached.
            int progress = 0;
            int yourStep = 5000;

            @Override
            public void onProgressChanged (SeekBar seekBar, int progressValue, boolean fromUser) {
                // Snaps to the nearest multiple of 5000: 12,499 gives 10,000, and 4,999 gives
                // 5,000.
                progress = Math.round((float) progressValue / yourStep) * yourStep;
                // Writing the snapped value back can fire onProgressChanged again, but a multiple
                // of 5000 maps to itself (10,000 / 5000 = 2.0, rounds to 2), so the value stops
                // changing.
                seekBar.setProgress(progress);
                inputKMTextView.setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch (SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch (SeekBar seekBar) {
                // Display the value in textview

                if (progress != 0) {
                    // On release, 0 clears the label so submitRequest sends no kilometres, and
                    // 100,000 or more gets a "+" suffix (100000 shows "100000+"), which
                    // submitRequest strips before sending.
                    if (progress >= 100000)
                        inputKMTextView.setText(progress + "+");
                    else
                        inputKMTextView.setText("" + progress);
                }
                else
                    inputKMTextView.setText("");

            }
        });

        postBtn = (Button) findViewById(R.id.post_btn);
        postBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                if (! validate()) {
                    showErrorDialog("Error Posting Data", "Please fill your form correctly");
                }
                else {
                    // submitRequest throws JSONException while building the body; that and any
                    // runtime exception raised before the request is queued end here with a
                    // generic dialog.
                    try {
                        submitRequest();
                    } catch (Exception e) {
                        showErrorDialog("Error Submission", "Please fill your form correctly");
                    }
                }
            }
        });

        delBtn = (Button) findViewById(R.id.del_btn);
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {

                // Deletion is sent at once; its success dialog, like the save one, leads back to
                // MainActivity.
                submitDestroyRequest();
            }
        });


        galleryBtn = (Button) findViewById(R.id.gallery_btn);
        galleryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                onGalleryWizard();
            }
        });
    }

    /**
     * Both action buttons are disabled first so a second tap cannot queue another save or delete
     * while this one runs; each listener enables them again.
     */
    private void submitDestroyRequest()
    {
        postBtn.setEnabled(false);
        delBtn.setEnabled(false);

        // Local and final so the anonymous listeners can dismiss it; the progressDialog field is
        // not touched, so closeAllDialogs cannot reach this one.
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.MyMaterialThemeDarkDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Destroying Data...");
        progressDialog.show();

        // VolleySingleton supplies one shared queue, the same one onDestroy cancels by tag.
        RequestQueue rQueue = VolleySingleton.getInstance().getRequestQueue();
        String url = UrlConfig.getDestroyPostApiUrl(usedCar.id);

        JSONObject requestBody = null;

        // A GET with a null body; the listing id travels in the URL from
        // UrlConfig.getDestroyPostApiUrl. JsonObjectRequest still expects a JSON object back, so a
        // reply that is not JSON reaches the error listener as a ParseError.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, requestBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse (JSONObject response) {

                        Log.i(LOG_TAG, response.toString());
                        progressDialog.dismiss();
                        postBtn.setEnabled(true);
                        delBtn.setEnabled(true);
                        showSuccessDialog("Post Destroyed Submission", "Post successfully destroyed");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse (VolleyError error) {

                        progressDialog.dismiss();
                        postBtn.setEnabled(true);
                        delBtn.setEnabled(true);

                        // Order matters: in Volley NoConnectionError is a subclass of
                        // NetworkError, so testing it first routes it to the timeout message
                        // rather than the network one; anything unmatched gets the generic text.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError)
                            showErrorDialog("Timeout Error", getString(R.string.error_timeout));
                        else if (error instanceof AuthFailureError)
                            showErrorDialog("Auth Failure Error", getString(R.string.error_auth_failure));
                        else if (error instanceof ServerError)
                            showErrorDialog("Server Error", getString(R.string.error_server));
                        else if (error instanceof NetworkError)
                            showErrorDialog("Network Error", getString(R.string.error_network));
                        else if (error instanceof ParseError)
                            showErrorDialog("Parsing Error", getString(R.string.error_parse));
                        else {
                            showErrorDialog("Error", getString(R.string.error_volley));
                        }
                        error.printStackTrace();
                    }
                });

        // Each attempt uses the same timeout from MyApplication, with no backoff between attempts.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout () {
                return MyApplication.getVolleytimeout();
            }

            @Override
            public int getCurrentRetryCount () {
                return MyApplication.getVolleyretry();
            }

            private int retries;

            @Override
            public void retry (VolleyError error) throws VolleyError {
                // retries counts failures seen: with a retry count of 2 the first two failures
                // (retries 0 and 1) return and Volley tries again, and the third (2 >= 2)
                // rethrows, giving three attempts before the error listener runs.
                if (retries++ >= getCurrentRetryCount()) {
                    throw error;
                }
            }
        });
        // Tagged with this screen, which cancels it when it is destroyed.
        request.setTag(this);
        rQueue.add(request);
    }

    @Override
    public void onPause () {
        super.onPause();
        // Dismisses the dialogs held in fields whenever the screen is paused, including when
        // another screen opens on top.
        closeAllDialogs();
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        // Matches the tag each request sets, so queued or running requests from this screen
        // deliver no callbacks afterwards.
        VolleySingleton.getInstance().getRequestQueue().cancelAll(this);
    }

    private void onSaveWizard () {

        closeAllDialogs();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainActivity and finishes the screens
        // above it in the task, this one included; if none exists a new one starts. "view_number"
        // 3 is passed for MainActivity to read.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("view_number", 3);
        startActivity(intent);
    }

    private void onGalleryWizard () {

        closeAllDialogs();
        // The gallery gets the same UsedCar with "is_add_func" set to true; no result comes back
        // to this screen.
        Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
        intent.putExtra("is_add_func", true);
        intent.putExtra("vehicle", usedCar);
        startActivity(intent);
    }

    /**
     * Shared cleanup for onPause and both navigation paths; each dialog is dismissed only if still
     * showing, and both fields end up null.
     */
    private void closeAllDialogs () {

        dismissProgressBar();

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * Replaces any visible screen-wide progress dialog with a new indeterminate one showing
     * message; dismissProgressBar is its counterpart.
     */
    private void showProgressBar (Context context, String message) {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = null;
        progressDialog = new ProgressDialog(context, R.style.MyMaterialThemeDarkDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    private void dismissProgressBar () {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = null;
    }

    // Show Error dialog
    private void showErrorDialog (String title, String message) {

        // Only a negative OK button with no callback, so the dialog just closes and the user stays
        // on this screen.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);

        builder.title(title)
            .content(message)
            .negativeText(R.string.dialog_ok);

        // Keeps at most one MaterialDialog on screen: a newer error replaces any dialog still
        // showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = null;
        dialog = builder.build();
        dialog.show();

    }

    // Show Success Dialog
    private void showSuccessDialog (String title, String message) {

        // Pressing OK runs onSaveWizard, which closes dialogs and opens MainActivity with the back
        // stack cleared above it.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)

            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick (MaterialDialog dialog, DialogAction which) {

                    onSaveWizard();
                }
            });


        builder.title(title)
            .content(message)
            .positiveText(R.string.dialog_ok);

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = null;
        dialog = builder.build();
        dialog.show();
    }

    private Boolean parseJSONResponse (JSONObject response) {

        return null;
    }

    /**
     * Reads every widget back into a JSON body and POSTs it; JSONException from put propagates to
     * the post button's click handler.
     */
    private void submitRequest () throws JSONException {

        postBtn.setEnabled(false);
        delBtn.setEnabled(false);

        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.MyMaterialThemeDarkDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Posting Data...");
        progressDialog.show();

        String fuel = fuelSpinner.getSelectedItem().toString();
        String colour = colourSpinner.getSelectedItem().toString();
        String year = yearSpinner.getSelectedItem().toString();
        // Owner and insurance labels are converted back by Utility helpers; price comes from the
        // text box and kilometres from the label text rather than from the seek bar position.
        Integer owner = Utility.getOwnerNumber(ownerSpinner.getSelectedItem().toString());
        String regd = regdSpinner.getSelectedItem().toString();
        String transmission = transmissionSpinner.getSelectedItem().toString();
        Boolean insurance = Utility.toBoolean(insuranceSpinner.getSelectedItem().toString());
        Integer price = Utility.toInteger(priceEditText.getText().toString());
        String kmDriven = inputKMTextView.getText().toString();


        RequestQueue rQueue = VolleySingleton.getInstance().getRequestQueue();
        String url = UrlConfig.getAddPostApiUrl();

        JSONObject requestBody = new JSONObject();
        requestBody.put("vehicle_id", vehicle_id);
        requestBody.put("transmission_type", transmission);
        requestBody.put("fuel_type", fuel);
        requestBody.put("colour", colour);
        requestBody.put("model_year", year);
        // Optional fields: owner and price are omitted when their helper returns null, and
        // kilometres when the label is empty.
        if (owner != null) requestBody.put("number_of_owners", owner);

        if (! kmDriven.equals("")) {
            // Removes the "+" that onStopTrackingTouch adds at 100,000 and above, so "100000+" is
            // sent as the string "100000".
            kmDriven = kmDriven.replace("+", "");
            requestBody.put("kilometers", kmDriven);
        }

        requestBody.put("registered_at", regd);
        if (price != null) requestBody.put("price", price);
        // Insurance is sent as the string "1" or "0"; the if unboxes the Boolean from
        // Utility.toBoolean, so a null there throws NullPointerException, which the click
        // handler's catch turns into the submission error dialog.
        if (insurance) requestBody.put("insurance", "1");
        else requestBody.put("insurance", "0");

        // Posted to UrlConfig.getAddPostApiUrl with the body as JSON; success and failure handling
        // mirror submitDestroyRequest.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, requestBody,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse (JSONObject response) {

                    Log.i(LOG_TAG, response.toString());
                    progressDialog.dismiss();
                    postBtn.setEnabled(true);
                    delBtn.setEnabled(true);
                    showSuccessDialog("Post Submission", "Post successfully submitted");
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse (VolleyError error) {

                    progressDialog.dismiss();
                    postBtn.setEnabled(true);
                    delBtn.setEnabled(true);

                    // Same chain as the delete error listener, with the timeout check first for
                    // the same subclass reason.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError)
                        showErrorDialog("Timeout Error", getString(R.string.error_timeout));
                    else if (error instanceof AuthFailureError)
                        showErrorDialog("Auth Failure Error", getString(R.string.error_auth_failure));
                    else if (error instanceof ServerError)
                        showErrorDialog("Server Error", getString(R.string.error_server));
                    else if (error instanceof NetworkError)
                        showErrorDialog("Network Error", getString(R.string.error_network));
                    else if (error instanceof ParseError)
                        showErrorDialog("Parsing Error", getString(R.string.error_parse));
                    else {
                        showErrorDialog("Error", getString(R.string.error_volley));
                    }
                    error.printStackTrace();
                }
            });

        // Same retry rule as the delete request: a retry count of n allows n + 1 attempts at a
        // fixed timeout.
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout () {
                return MyApplication.getVolleytimeout();
            }

            @Override
            public int getCurrentRetryCount () {
                return MyApplication.getVolleyretry();
            }

            private int retries;

            @Override
            public void retry (VolleyError error) throws VolleyError {
                if (retries++ >= getCurrentRetryCount()) {
                    throw error;
                }
            }
        });
        // Tagged with this screen, which cancels it when it is destroyed.
        request.setTag(this);
        rQueue.add(request);
    }

    /**
     * Returns true, so the post button's click handler goes on to submitRequest on each click.
     */
    public boolean validate () {

        return true;
    }
}
