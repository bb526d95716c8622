/*
 * Decides where the app goes on launch by asking the server, each time the screen starts, whether
 * this device is registered. The reply is parsed into a DeviceRegistered. If it says the device is
 * authenticated, the user's name, email and key are saved to the default shared preferences and
 * MainActivity opens; any other parsed reply opens RegistrationActivity. In both cases the splash
 * finishes. A reply that cannot be parsed, or any Volley failure, shows a dialog whose only button
 * finishes the activity. The request is tagged with this activity so that onStop can cancel it.
 */
package com.belnevik.carmazic.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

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
import com.belnevik.carmazic.model.DeviceRegistered;
import com.belnevik.carmazic.network.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    /**
     * Class Identifier Tag
     */
    private final String TAG_NAME = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The request is queued in onStart, so it is sent again each time the activity becomes
        // visible before it has finished; onStop cancels the one still pending.
        RequestQueue rQueue = VolleySingleton.getInstance().getRequestQueue();

        // A GET with a null body, so JsonObjectRequest sends nothing and only parses the response
        // body as a JSON object.
        String url = UrlConfig.getIsDeviceRegisteredApiUrl();
        String requestBody = null;

        // Volley delivers both listeners on the main thread, so they can show dialogs and start
        // activities directly.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, requestBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Null here means the body was empty or lacked a usable "authenticate"
                        // value, not a transport failure; transport failures go to the error
                        // listener instead.
                        DeviceRegistered register_device = parseJSONResponse(response);

                        if (register_device == null) {
                            showErrorDialog("Server Error", "Your connection is too slow, please try again.");
                            return;
                        }
                        if (register_device.getAuthenticate() == true) {
                            // Written before MainActivity starts so that the next screen can read
                            // the name, email and token.
                            saveSharedPreferences(register_device);

                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            SplashActivity.this.startActivity(intent);
                            // Finishing removes the splash from the back stack, so Back from the
                            // next screen does not return here.
                            SplashActivity.this.finish();
                        } else {
                            /**
                             * Launch user details activity
                             */
                            Intent intent = new Intent(getApplicationContext(), RegistrationActivity.class);
                            SplashActivity.this.startActivity(intent);
                            SplashActivity.this.finish();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Order matters: Volley's NoConnectionError is a subclass of NetworkError,
                        // so it must be tested before NetworkError to get the timeout message.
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

        // Each attempt uses the same configured timeout, with no backoff. A new policy object, and
        // so a fresh retry counter, is made for each request.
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
                // The failure is rethrown once the counter reaches the configured count. With a
                // count of 2: the first retry checks 0, the second checks 1, the third checks 2
                // and throws, so the request is sent three times in total before the error
                // listener runs.
                if (retries++ >= getCurrentRetryCount()) {
                    throw error;
                }
            }
        });

        // The tag is the activity instance, which is what cancelAll(this) in onStop matches
        // against.
        request.setTag(this);
        rQueue.add(request);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A cancelled request calls neither listener, so no dialog or navigation can happen after
        // the screen is stopped.
        VolleySingleton.getInstance().getRequestQueue().cancelAll(this);
    }

    /**
     * The dialog can be dismissed only through its negative button. Every error path therefore
     * ends the activity rather than offering a retry.
     */
    private void showErrorDialog(String title, String message) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(SplashActivity.this)
                .title(title)
                .content(message)
                .negativeText(R.string.dialog_ok)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        closeApplication();
                    }
                });

        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    private void closeApplication() {
        // closing app
        finish();
    }

    private void saveSharedPreferences(DeviceRegistered register_device) {
        /**
         * Save User Data to SharedPreferences
         */
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        SharedPreferences.Editor editor;
        editor = mSharedPreferences.edit();

        editor.putString("user_name", register_device.getName());
        editor.putString("user_email", register_device.getEmail());
        editor.putString("carmazic_token", register_device.getKey());

        // apply updates the in-memory preferences at once and writes them to disk in the
        // background. The values are therefore visible to the activity started right after.
        editor.apply();
    }

    /**
     * Returns null for a null or empty object, or when "authenticate" is missing or not a boolean.
     * Optional fields that are absent or JSON null are simply left unset on the result.
     */
    private DeviceRegistered parseJSONResponse(JSONObject response) {
        DeviceRegistered register_device = null;

        if (response == null || response.length() == 0) {
            return register_device;
        }

        try {
            register_device = new DeviceRegistered();

            // getBoolean throws JSONException when the key is missing. That exception is caught
            // below and turns the result into null, so "authenticate" is the one required field.
            Boolean authenticate = response.getBoolean("authenticate");
            register_device.setAuthenticate(authenticate);

            String key = "";
            // Both checks are needed: has() is true for an explicit JSON null, and getString would
            // then return the text "null".
            if (response.has("key") && !response.isNull("key")) {
                key = response.getString("key");
                register_device.setKey(key);
            }

            String firstName = "";
            if (response.has("first") && !response.isNull("first")) {
                firstName = response.getString("first");
                register_device.setFirst(firstName);
            }

            String lastName = "";
            if (response.has("last") && !response.isNull("last")) {
                lastName = response.getString("last");
                register_device.setLast(lastName);
            }

            String email = "";
            if (response.has("email") && !response.isNull("email")) {
                email = response.getString("email");
                register_device.setEmail(email);
            }

        } catch (JSONException e) {
            // This discards any partly filled object, so callers see either a complete parse or
            // null.
            register_device = null;
        }

        return register_device;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_splash, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without any further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
