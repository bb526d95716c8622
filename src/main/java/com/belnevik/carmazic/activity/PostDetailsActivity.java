/*
 * An Android screen collects a used car's details (fuel, colour, year, owners, registration,
 * transmission, insurance, price and kilometres) and submits them either as a stock post to a
 * server API through Volley or as a requirement sent as a chat message. onCreate learns which car
 * from the launching intent, fills the spinners and wires the seek bar and post button. A tap runs
 * validate and then submitRequest, which branches on the checked radio button: one path queues a
 * JSON POST, the other builds a text and hands it to the PostChatMessage background task. Both end
 * in a success dialog whose OK returns to MainActivity, or in an error dialog or toast. The dialog
 * and progressDialog fields are shared by every helper, so each new dialog replaces the one
 * before, and onPause closes them.
 */
package com.belnevik.carmazic.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.belnevik.carmazic.config.ServerUtilities;
import com.belnevik.carmazic.config.UrlConfig;
import com.belnevik.carmazic.config.Utility;
import com.belnevik.carmazic.network.VolleySingleton;
import com.belnevik.carmazic.provider.ChatProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class PostDetailsActivity extends AppCompatActivity {

    /**
     * Uses the runtime class's simple name, so a subclass would log under its own name.
     */
    private final String LOG_TAG = this.getClass().getSimpleName();
    /**
     * At most one progress dialog is tracked; the show and dismiss helpers dismiss the old one
     * before replacing it or clearing the field.
     */
    private ProgressDialog progressDialog = null;
    /**
     * The single message dialog shared by the error and success helpers and closeAllDialogs, so a
     * new one always dismisses the previous one first.
     */
    private MaterialDialog dialog = null;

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
    private RadioGroup radioPostGroup;
    private RadioButton radioPostType;
    private Button postBtn;
    /**
     * Either vehicle_id is set, or brand, model and variant are, depending on the intent extras;
     * submitRequest sends whichever set is present.
     */
    private String vehicle_id = null;
    private String brand = null;
    private String model = null;
    /**
     * Starts as an empty string rather than null so the requirement message leaves out the Variant
     * line when no variant is given.
     */
    private String variant = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_details);

        final Intent intent = getIntent();
        // vehicle_id wins: when it is present, any brand, model and variant extras are ignored.
        if (intent != null && intent.hasExtra("vehicle_id")) {
            vehicle_id = (String) intent.getSerializableExtra("vehicle_id");
        } else if (intent != null && intent.hasExtra("brand") && intent.hasExtra("model") && intent.hasExtra("variant")) {
            brand = (String) intent.getSerializableExtra("brand");
            model = (String) intent.getSerializableExtra("model");
            variant = (String) intent.getSerializableExtra("variant");
        } else {
            // finish() does not return from onCreate, so the rest of the setup below still runs
            // before the screen closes.
            finish();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each spinner takes its entries from a string-array resource, with the platform's simple
        // item layout when closed and its dropdown layout when open; the selected entry's text is
        // what submitRequest sends.
        fuelSpinner = (Spinner) findViewById(R.id.input_fuel);
        ArrayAdapter<CharSequence> fuelAdapter = ArrayAdapter.createFromResource(this,
                R.array.fuel_types, android.R.layout.simple_spinner_item);
        fuelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fuelSpinner.setAdapter(fuelAdapter);

        colourSpinner = (Spinner) findViewById(R.id.input_colour);
        ArrayAdapter<CharSequence> colourAdapter = ArrayAdapter.createFromResource(this,
                R.array.colour_types, android.R.layout.simple_spinner_item);
        colourAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        colourSpinner.setAdapter(colourAdapter);

        yearSpinner = (Spinner) findViewById(R.id.input_year);
        ArrayAdapter<CharSequence> yearAdapter = ArrayAdapter.createFromResource(this,
                R.array.year_types, android.R.layout.simple_spinner_item);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yearSpinner.setAdapter(yearAdapter);

        ownerSpinner = (Spinner) findViewById(R.id.input_owner);
        ArrayAdapter<CharSequence> ownerAdapter = ArrayAdapter.createFromResource(this,
                R.array.owner_types, android.R.layout.simple_spinner_item);
        ownerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ownerSpinner.setAdapter(ownerAdapter);

        regdSpinner = (Spinner) findViewById(R.id.input_regd);
        ArrayAdapter<CharSequence> regdAdapter = ArrayAdapter.createFromResource(this,
                R.array.regd_types, android.R.layout.simple_spinner_item);
        regdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        regdSpinner.setAdapter(regdAdapter);

        transmissionSpinner = (Spinner) findViewById(R.id.input_transmission);
        ArrayAdapter<CharSequence> transmissionAdapter = ArrayAdapter.createFromResource(this,
                R.array.transmission_types, android.R.layout.simple_spinner_item);
        transmissionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        transmissionSpinner.setAdapter(transmissionAdapter);

        insuranceSpinner = (Spinner) findViewById(R.id.input_insurance);
        ArrayAdapter<CharSequence> insuranceAdapter = ArrayAdapter.createFromResource(this,
                R.array.insurance_types, android.R.layout.simple_spinner_item);
        insuranceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        insuranceSpinner.setAdapter(insuranceAdapter);

        priceEditText = (EditText) findViewById(R.id.input_price);

        inputKMTextView = (TextView) findViewById(R.id.kmTextView);
        seekKMSeekBar = (SeekBar) findViewById(R.id.seek_km);
        seekKMSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // progress keeps the last snapped value so onStopTrackingTouch can format it; yourStep
            // is the snap size.
            int progress = 0;
            int yourStep = 5000;

            // When Progress value changed, snap it to the step size.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                // Snaps to the nearest step: 12,499 becomes 10,000 and 12,500 up to 17,499 become
                // 15,000.
                progress = Math.round((float) progressValue / yourStep) * yourStep;
                // Setting the snapped value may fire onProgressChanged again, but a multiple of
                // 5,000 rounds to itself, so that call changes nothing.
                seekBar.setProgress(progress);
                // The '+' suffix is not added while dragging; it appears only once the drag ends.
                inputKMTextView.setText("" + progress);
            }

            // When User start sliding the seekbar
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // When User stop sliding the seekbar
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Zero clears the label, so submitRequest finds an empty kilometre value and
                // leaves it out. At 100,000 or more a '+' is appended, e.g. '100000+', which
                // submitRequest strips again before sending.
                if (progress != 0) {
                    if (progress >= 100000) {
                        inputKMTextView.setText(progress + "+");
                    } else {
                        inputKMTextView.setText("" + progress);
                    }
                } else {
                    inputKMTextView.setText("");
                }
            }
        });

        // The group is only read at submit time, in submitRequest.
        radioPostGroup = (RadioGroup) findViewById(R.id.radioPostType);

        postBtn = (Button) findViewById(R.id.post_btn);
        postBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When validate returns false only the error dialog shows and nothing is sent.
                if (validate() == false) {
                    showErrorDialog("Error Posting Data", "Please fill your form correctly");
                } else {
                    try {
                        submitRequest();
                    } catch (Exception e) {
                        postBtn.setEnabled(true);
                        showErrorDialog("Error Submission", "Please fill your form correctly");
                    }
                }

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing the dialogs when the screen leaves the foreground keeps none attached to a
        // window that may be destroyed.
        closeAllDialogs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every queued request tagged with this activity in submitRequest, so Volley
        // delivers no callback to a destroyed screen.
        VolleySingleton.getInstance().getRequestQueue().cancelAll(this);
    }

    /**
     * With CLEAR_TOP, an existing MainActivity in the task is brought forward and the activities
     * above it, this one included, are finished; view_number is passed for MainActivity to read.
     */
    private void nextWizard() {
        closeAllDialogs();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("view_number", 3);
        startActivity(intent);
    }

    /**
     * Clears both dialog fields, whether or not anything was showing, so later helpers start from
     * null.
     */
    private void closeAllDialogs() {
        dismissProgressBar();

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * Replaces any progress dialog still showing with a new indeterminate one in the dark dialog
     * theme.
     */
    private void showProgressBar(Context context, String msg) {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = null;
        progressDialog = new ProgressDialog(context,
                R.style.MyMaterialThemeDarkDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    private void dismissProgressBar() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Only a negative OK button with no callback, so closing it leaves the user on the form to
     * correct and resend.
     */
    private void showErrorDialog(String title, String data) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(title)
                .content(data)
                .negativeText(R.string.dialog_ok);

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;

        dialog = builder.build();
        dialog.show();
    }

    /**
     * Only the positive button calls nextWizard; closing the dialog any other way keeps the user
     * on this screen.
     */
    private void showSuccessDialog(String title, String data) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        nextWizard();
                    }
                });
        builder.title(title)
                .content(data)
                .positiveText(R.string.dialog_ok);

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;

        dialog = builder.build();
        dialog.show();
    }

    private void submitRequest() throws JSONException {

        // Disabled so repeated taps cannot queue duplicate posts; both Volley callbacks, the
        // requirement's answer and a failure before sending enable it again.
        postBtn.setEnabled(false);

        // getSelectedItem gives the entry text from each string array, and these strings are sent
        // as they are.
        String fuel = fuelSpinner.getSelectedItem().toString();
        String colour = colourSpinner.getSelectedItem().toString();
        String year = yearSpinner.getSelectedItem().toString();
        // Owner, insurance and price pass through Utility converters; owner and price may come
        // back null, and then their keys are left out of the stock post.
        Integer owner = Utility.getOwnerNumber(ownerSpinner.getSelectedItem().toString());
        String regd = regdSpinner.getSelectedItem().toString();
        String transmission = transmissionSpinner.getSelectedItem().toString();
        Boolean insurance = Utility.toBoolean(insuranceSpinner.getSelectedItem().toString());
        Integer price = Utility.toInteger(priceEditText.getText().toString());
        // Read from the label rather than the seek bar, so the value carries the listener's
        // formatting: empty, a number, or a number with '+'.
        String kmDriven = inputKMTextView.getText().toString();

        int selectedPostType = radioPostGroup.getCheckedRadioButtonId();
        // Any other checked button, and no selection at all (-1), takes the requirement branch.
        if (selectedPostType == R.id.post_type_add_stock) {
            RequestQueue rQueue = VolleySingleton.getInstance().getRequestQueue();
            String url = UrlConfig.getAddPostApiUrl();

            JSONObject requestBody = new JSONObject();
            // vehicle_id identifies the car on its own; otherwise brand, model and variant go
            // under bname, model and variant.
            if (vehicle_id != null)
                requestBody.put("vehicle_id", vehicle_id);
            else {
                requestBody.put("bname", brand);
                requestBody.put("model", model);
                requestBody.put("variant", variant);
            }
            requestBody.put("transmission_type", transmission);
            requestBody.put("fuel_type", fuel);
            requestBody.put("colour", colour);
            requestBody.put("model_year", year);
            if (owner != null)
                requestBody.put("number_of_owners", owner);
            if (!kmDriven.equals("")) {
                // '100000+' becomes '100000'; kilometers is sent as a string, while price and
                // number_of_owners go as numbers.
                kmDriven = kmDriven.replace("+", "");
                requestBody.put("kilometers", kmDriven);
            }
            requestBody.put("registered_at", regd);
            if (price != null)
                requestBody.put("price", price);
            // Insurance goes as the strings "1" or "0" rather than a JSON boolean.
            if (insurance) {
                requestBody.put("insurance", "1");
            } else {
                requestBody.put("insurance", "0");
            }


            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, requestBody,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            // The response body is never read: any successful reply counts as a
                            // submitted post.
                            if (progressDialog != null)
                                progressDialog.dismiss();

                            postBtn.setEnabled(true);
                            showSuccessDialog("Record Submission", "Post successfully submitted");

                        }
                    }
                    , new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    postBtn.setEnabled(true);

                    // Timeout and no-connection errors share the timeout message.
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
                    error.printStackTrace();
                }
            }

            );

            // Timeout and retry limit are read from MyApplication each time Volley asks, and the
            // timeout does not grow between attempts. retry counts its calls: with a limit of 2,
            // calls with retries 0 and 1 let the request be sent again, and the third call, at 2,
            // rethrows, so Volley reports the error to onErrorResponse.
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
            // Tagged with this screen, which cancels it when it is destroyed.
            request.setTag(this);
            // Sending is asynchronous; the button stays disabled until one of the two listeners
            // above runs.
            rQueue.add(request);

        } else {
            // Each line appears only when its value is set: a car given by its vehicle_id alone
            // has no brand or model here.
            StringBuffer message = new StringBuffer();

            // For a car given by brand, model and fuel, the text reads 'Requirement\nBrand:
            // <brand> \nModel: <model> \nFuel: <fuel> \n', each line ending in a space before the
            // newline.
            message.append("Requirement\n");
            if (brand != null)
                message.append("Brand: " + brand + " \n");
            if (model != null)
                message.append("Model: " + model + " \n");
            if (variant != null && !variant.equals(""))
                message.append("Variant: " + variant + " \n");
            if (fuel != null && !fuel.equals(""))
                message.append("Fuel: " + fuel + " \n");
            if (colour != null && !colour.equals(""))
                message.append("Colour: " + colour + " \n");
            if (year != null && !year.equals(""))
                message.append("Year: " + year + " \n");
            if (owner != null && !owner.equals(""))
                message.append("Owner: " + owner + " \n");
            if (regd != null && !regd.equals(""))
                message.append("Regd: " + regd + " \n");
            if (transmission != null && !transmission.equals(""))
                message.append("Transmission: " + transmission + " \n");
            // Insurance prints as true or false here, not as the 1 or 0 of the stock post.
            if (insurance != null && !insurance.equals(""))
                message.append("Insurance: " + insurance + " \n");
            if (price != null && !price.equals(""))
                message.append("Approx Price: " + price + " \n");
            if (kmDriven != null && !kmDriven.equals(""))
                message.append("Km Driven: " + kmDriven + " \n");

            // The send and the provider insert run off the main thread; an AsyncTask runs only
            // once, so each submission creates a new one.
            PostChatMessage postChatMessage = new PostChatMessage();
            postChatMessage.execute(message.toString());

        }

    }

    /**
     * The result string is the outcome: empty means success and anything else is error text that
     * onPostExecute shows as a toast.
     */
    public class PostChatMessage extends
            AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... msg) {
            String message = null;
            // Only the first argument is used; with none, nothing is sent and the empty result
            // reaches onPostExecute as success.
            if (msg.length > 0) {
                message = msg[0];
            }
            String response_msg = "";
            try {
                if (message != null) {
                    // The message is stored locally through ChatProvider only after send returns
                    // without throwing; if either step throws, the catch below sets the error text
                    // instead.
                    ServerUtilities.send(message, "*");
                    ContentValues values = new ContentValues(1);
                    values.put("msg", message);
                    getContentResolver().insert(
                            ChatProvider.CONTENT_URI_MESSAGES, values);
                }
                return response_msg;

            } catch (Exception e) {
                response_msg = "Message could not be sent";
                Log.e(LOG_TAG, response_msg);
                e.printStackTrace();
            }

            // Reached only from the catch, so it always returns the error text.
            return response_msg;

        }

        @Override
        protected void onPostExecute(String msg) {
            // As after a post, the button works again; a failure shows only its toast, and only
            // a sent requirement is confirmed.
            postBtn.setEnabled(true);
            if (!TextUtils.isEmpty(msg)) {
                Toast.makeText(getApplicationContext(), msg,
                        Toast.LENGTH_LONG).show();
            } else {
                showSuccessDialog("Requirement Submission", "Requirement successfully submitted");
            }
        }

    }

    public boolean validate() {
        boolean valid = true;
        return valid;
    }


    private Boolean parseJSONResponse(JSONObject response) {
        return null;
    }
}
