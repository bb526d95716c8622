/*
 * Collects a name, an email and a 16-character token, checks them locally, then sends them in a
 * GET request whose JSON answer says whether the token was accepted. A button tap runs validate.
 * Only when every field passes does registered disable the button, show a progress dialog and
 * queue the request on the shared Volley queue. The reply or the Volley error decides which dialog
 * appears, and showErrorDialog turns the button back on so the form can be sent again. Each
 * request carries this fragment as its tag, so onDetach can cancel any that are still pending.
 */
package com.belnevik.carmazic.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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
import com.belnevik.carmazic.network.VolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPostCar extends Fragment implements View.OnClickListener{

    EditText nameEText, emailEText, tokenEText;
    Button registerButton;
    private String LOG_TAG = getClass().getSimpleName();

    public FragmentPostCar()
    {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_post_car, container,false);
        nameEText = (EditText) rootView.findViewById(R.id.input_name);
        emailEText = (EditText) rootView.findViewById(R.id.input_email);
        tokenEText = (EditText) rootView.findViewById(R.id.input_token);
        registerButton = (Button) rootView.findViewById(R.id.btn_register);

        registerButton.setOnClickListener(this);

        return rootView;
    }

    public void filterResults(){
        Toast.makeText(getContext(), "System Error", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A request still out is dropped: its answer has no screen left to show on.
        VolleySingleton.getInstance().getRequestQueue().cancelAll(this);
    }

    @Override
    public void onClick(View v) {
        // An invalid form only gets a dialog; validate has already set an error on each bad field.
        if(!validate())
        {
            String title = "Error Registration";
            String message = "Please fill your form correctly";
            showErrorDialog(title, message, true);
        }
        else
        {
            registered();
        }
    }

    private void registered(){
        // Stays disabled until an error dialog re-enables it, so a second tap can't queue another
        // request while one is out.
        registerButton.setEnabled(false);
        final ProgressDialog progressDialog = new ProgressDialog(getContext(), R.style.MyMaterialThemeDarkDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Posting Car...");
        progressDialog.show();
        String name = nameEText.getText().toString();
        String email = emailEText.getText().toString();
        String token = tokenEText.getText().toString();
        RequestQueue rQueue = VolleySingleton.getInstance().getRequestQueue();
        String url = UrlConfig.getDeviceRegisterApiUrl(MyApplication.getUUID(), name, "", email, token, "Android");
        JsonObjectRequest jsonObjectReq = new JsonObjectRequest(Request.Method.GET, url, (String) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // null means the reply could not be read, and false means the token was refused. A
                // true result only closes the progress dialog and leaves the button disabled.
                Boolean result = parseJSONResponse(response);
                progressDialog.dismiss();
                if(result == null)
                {
                    String title = "Server Error";
                    String message = "Your connection is too slow, please try again.";
                    showErrorDialog(title, message, true);
                }
                else if(!result)
                {
                    tokenEText.setError("Wrong token or token used");
                    String title = "Authentication Error";
                    String message = "Wrong token provided or token used.";
                    showErrorDialog(title, message, true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // NoConnectionError is a subclass of Volley's NetworkError, so it is tested here,
                // before the NetworkError branch, to get the timeout message. Every branch
                // re-enables the button.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    String title = "Timeout Error";
                    String message = getString(R.string.error_timeout);
                    showErrorDialog(title, message, true);

                } else if (error instanceof AuthFailureError) {
                    String title = "Auth Failure Error";
                    String message = getString(R.string.error_auth_failure);
                    showErrorDialog(title, message, true);
                } else if (error instanceof ServerError) {
                    String title = "Server Error";
                    String message = getString(R.string.error_server);
                    showErrorDialog(title, message, true);
                } else if (error instanceof NetworkError) {
                    String title = "Network Error";
                    String message = getString(R.string.error_network);
                    showErrorDialog(title, message, true);
                } else if (error instanceof ParseError) {
                    String title = "Parsing Error";
                    String message = getString(R.string.error_parse);
                    showErrorDialog(title, message, true);
                } else{
                    String title = "Error";
                    String message = getString(R.string.error_volley);
                    showErrorDialog(title, message, true);
                }
            }
        });

        // Timeout and retry count come from MyApplication, and the timeout stays the same on each
        // attempt. With a retry count of 2, the first two failures pass (retries becomes 1, then
        // 2) and the third throws, so at most three attempts are made.
        jsonObjectReq.setRetryPolicy(new RetryPolicy() {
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

        // This tag is what cancelAll in onDetach matches against.
        jsonObjectReq.setTag(this);
        rQueue.add(jsonObjectReq);

    }

    /**
     * Returns null for a null or empty reply, or when "result" is missing or can't be read as a
     * boolean; otherwise returns that boolean.
     */
    private Boolean parseJSONResponse(JSONObject response){
        Boolean result = null;
        if(response != null && response.length() != 0){
            try {
                result = response.getBoolean("result");
            }catch(JSONException e){
                result = null;
            }
        }
        return result;
    }

    private void showErrorDialog(String title, String message, Boolean enableRegistration){
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext())
                .title(title)
                .content(message)
                .negativeText(R.string.dialog_ok);
        MaterialDialog dialog = builder.build();
        dialog.show();

        // Every call in this class passes true. The two-argument overload passes false and leaves
        // the button as it is.
        if(enableRegistration)
            registerButton.setEnabled(true);
    }

    private void showErrorDialog(String title, String message){
        showErrorDialog(title, message, false);
    }

    public boolean validate() {
        // valid starts true and each failing field clears it. All three checks always run, so
        // every bad field gets its own error.
        boolean valid = true;

        String name = nameEText.getText().toString();
        String email = emailEText.getText().toString();
        String token = tokenEText.getText().toString();
        // A name needs at least 3 characters.
        if (name.isEmpty() || name.length()<3)
        {
            nameEText.setError("at least 3 characters");
            valid = false;
        }
        else
        {
            nameEText.setError(null);
        }

        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches())
        {
            emailEText.setError("enter a valid email address");
            valid = false;
        }
        else
        {
            emailEText.setError(null);
        }

        // Only the length is checked: any 16 characters pass, and 15 or 17 fail.
        if (token.isEmpty() || token.length()!=16)
        {
            tokenEText.setError("having 16 alphanumeric characters");
            valid = false;
        }
        else
        {
            tokenEText.setError(null);
        }

        return valid;
    }
}
