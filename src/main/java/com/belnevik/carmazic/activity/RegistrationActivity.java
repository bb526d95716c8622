/*
 * Collects a name, email and token, checks them locally, then registers the device with a GET
 * request. When the server answers with a true "result", it stores the three values and opens
 * MainActivity. onClick runs validate and then either shows an error or calls registered, which
 * disables the button, shows a progress dialog and queues the request. Every failure path ends in
 * showErrorDialog with true, which turns the button back on. Success finishes this screen.
 */
package com.belnevik.carmazic.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
import com.belnevik.carmazic.config.MyApplication;
import com.belnevik.carmazic.config.UrlConfig;
import com.belnevik.carmazic.network.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends AppCompatActivity implements View.OnClickListener {
    Button registerButton;
    EditText nameEText, emailEText, tokenEText;

    @Override
    protected void onCreate(final Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_registration);

        nameEText = (EditText) findViewById(R.id.input_name);
        emailEText = (EditText) findViewById(R.id.input_email);
        tokenEText = (EditText) findViewById(R.id.input_token);
        registerButton = (Button) findViewById(R.id.btn_register);

        // The activity itself receives the click through onClick.
        registerButton.setOnClickListener(this);

    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_registration, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action; any other item goes to the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // An invalid form passes true, which re-enables a button that has not yet been disabled,
        // so the user can correct the fields and press again.
        if (!validate()) {
            showErrorDialog("Error Registration", "Please fill your form correctly", true);
        } else {
            registered();
        }
    }

    private void registered() {
        // Disabled before the request so repeated taps cannot send it twice. Every branch of both
        // listeners either calls showErrorDialog with true, which re-enables it, or finishes the
        // screen.
        registerButton.setEnabled(false);

        // Kept local and final so both listeners can dismiss it; no field refers to it.
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.MyMaterialThemeDarkDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Registering Account...");
        progressDialog.show();

        // Read once here, so the values sent and the values later saved are the same even if the
        // fields are edited while the request is running.
        final String name = nameEText.getText().toString();
        final String email = emailEText.getText().toString();
        final String token = tokenEText.getText().toString();

        //Process json request
        RequestQueue rQueue = VolleySingleton.getInstance().getRequestQueue();

        //Prepare Url to register this device
        String url = UrlConfig.getDeviceRegisterApiUrl(MyApplication.getUUID(), name, "", email, token, "Android");
        //Post body request parameters
        String requestBody = null;
        // All data goes in the URL built by UrlConfig: the device UUID, name, an empty string,
        // email, token and "Android". The body is null.
        final JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.GET, url, requestBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject response) {
                        // parseJSONResponse catches its own JSONException, so the progress dialog
                        // is always dismissed after it.
                        Boolean result = parseJSONResponse(response);
                        progressDialog.dismiss();
                        // null covers an empty response and a "result" that is missing or not
                        // boolean. It gets a retry message, not the wrong-token one.
                        if (result == null) {
                            showErrorDialog("Server Error", "Your connection is too slow, please try again.", true);
                        } else if (result) {
                            saveSharedPreferences(name, email, token);
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            // The field error stays on the token input after the dialog is closed.
                            tokenEText.setError("Wrong token or token used");
                            showErrorDialog("Authentication Error", "Wrong token provided or token used.", true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // In Volley, NoConnectionError is a subclass of NetworkError. It must be
                        // tested before that branch to get the timeout message.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            showErrorDialog("Timeout Error", getString(R.string.error_timeout), true);
                        } else if (error instanceof AuthFailureError) {
                            showErrorDialog("Auth Failure Error", getString(R.string.error_auth_failure), true);
                        } else if (error instanceof ServerError) {
                            showErrorDialog("Server Error", getString(R.string.error_server), true);
                        } else if (error instanceof NetworkError) {
                            showErrorDialog("Network Error", getString(R.string.error_network), true);
                        } else if (error instanceof ParseError) {
                            showErrorDialog("Parsing Error", getString(R.string.error_parse), true);
                        } else {
                            showErrorDialog("Error", getString(R.string.error_volley), true);
                        }
                    }
                }
        );

        // Volley calls retry after each failed attempt and stops when it throws. With a retry
        // count of 2, the post-incremented counter passes at 0 and 1 and throws at 2, so there are
        // at most three attempts with the same timeout.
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
        rQueue.add(request);
    }

    /**
     * Keeps the values that were sent with the request, whatever the fields hold by now.
     */
    private void saveSharedPreferences(String name, String email, String token) {

        //Save in sharedPreferences
        SharedPreferences mSharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // MainActivity, started right after, can already read these values.
        final SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("user_name", name);
        editor.putString("user_email", email);
        editor.putString("carmazic_token", token);
        editor.apply();
    }

    /**
     * Three outcomes: true, false, or null when the response is null, has no fields, or lacks a
     * boolean "result". getBoolean also accepts the strings "true" and "false". So
     * {"result":false} gives false and {} gives null.
     */
    private Boolean parseJSONResponse(final JSONObject response) {
        Boolean b = null;
        if (response == null || response.length() == 0) {
            return b;
        }

        try {
            b = response.getBoolean("result");
        } catch (final JSONException e) {
            return null;
        }

        return b;

    }

    /**
     * The dialog is local and not kept, so no other code can dismiss it. enableRegistration only
     * decides whether the register button comes back on.
     */
    private void showErrorDialog(final String title, final String message, final Boolean enableRegistration) {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(this).title(title)
                .content(message)
                .negativeText(R.string.dialog_ok);
        final MaterialDialog dialog = builder.build();
        dialog.show();
        if (enableRegistration) {
            registerButton.setEnabled(true);
        }
    }


    /**
     * Leaves the register button in whatever state it is in.
     */
    private void showErrorDialog(final String title, final String message) {
        showErrorDialog(title, message, false);
    }

    /**
     * All three checks run even after one fails, so every bad field shows its own error. A field
     * that has become valid gets its earlier error cleared.
     */
    public boolean validate() {
        boolean valid = true;

        String name = nameEText.getText().toString();
        String email = emailEText.getText().toString();
        String token = tokenEText.getText().toString();

        // The isEmpty test is already covered by the length test: "Al" (2 characters) fails and
        // "Ali" passes.
        if (name.isEmpty() || name.length() < 3) {
            nameEText.setError("at least 3 characters");
            valid = false;
        } else {
            nameEText.setError(null);
        }

        // Patterns.EMAIL_ADDRESS is the platform's email pattern, and an empty string fails it as
        // well.
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailEText.setError("enter a valid email address");
            valid = false;
        } else {
            emailEText.setError(null);
        }

        // Only the length is checked, so any 16 characters pass here, and the server alone decides
        // whether the token is accepted.
        if (token.isEmpty() || token.length() != 16) {
            tokenEText.setError("having 16 alphanumeric characters");
            valid = false;
        } else {
            tokenEText.setError(null);
        }

        return valid;
    }


}
