/*
 * Collects a vehicle-finance application in a form and posts it as one JSON object to the finance
 * API through the shared Volley queue. The date-of-birth field is filled through a date picker
 * whose listener writes into myCalendar and then reformats the field text. Pressing post runs
 * validate first, and only a fully valid form reaches submitRequest. That method disables the
 * button and shows a progress dialog until one of the Volley listeners re-enables it and reports
 * the outcome through showErrorDialog. The request is tagged with the fragment so onDetach can
 * cancel it.
 */
package com.belnevik.carmazic.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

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

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFinance extends Fragment {
    /**
     * Tag for Log calls, taken from the runtime class name, so a subclass logs under its own name.
     */
    private String LOG_TAG = getClass().getSimpleName();
    private Button postBtn;
    private EditText applicantnameEText;
    private EditText pannoEText;
    private EditText dateofbirthEText;
    private EditText resiaddressEText;
    private EditText resiphoneEText;
    private EditText officeaddressEText;
    private EditText officephoneEText;
    private EditText mobileEText;
    private EditText vehicleusedEText;
    private EditText fundingtenureEText;
    private EditText remarksEText;
    /**
     * Holds the last picked birth date. It starts at the current moment, so the first picker opens
     * on today and each later one reopens on the previous choice.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * Built in onCreateView and handed to every DatePickerDialog; it is null until the view
     * exists.
     */
    DatePickerDialog.OnDateSetListener date = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_finance, container, false);

        applicantnameEText = (EditText)rootView.findViewById(R.id.input_applicant_name);
        pannoEText = (EditText)rootView.findViewById(R.id.input_pan_no);
        dateofbirthEText = (EditText)rootView.findViewById(R.id.input_date_of_birth);
        resiaddressEText = (EditText)rootView.findViewById(R.id.input_resi_address);
        resiphoneEText = (EditText)rootView.findViewById(R.id.input_resi_phone);
        officeaddressEText = (EditText)rootView.findViewById(R.id.input_office_address);
        officephoneEText = (EditText)rootView.findViewById(R.id.input_office_phone);
        mobileEText = (EditText)rootView.findViewById(R.id.input_mobile);
        vehicleusedEText = (EditText)rootView.findViewById(R.id.input_vehicle_used);
        fundingtenureEText = (EditText)rootView.findViewById(R.id.input_funding_tenure);
        remarksEText = (EditText)rootView.findViewById(R.id.input_remarks);
        postBtn = (Button)rootView.findViewById(R.id.btn_post);


        // The picker reports a zero-based month, the same scheme Calendar.MONTH uses, so all three
        // values are stored unchanged before the field text is refreshed from the calendar.
        date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDateOfMonth();
            }


        };

        // Tapping the field opens a new picker each time, seeded from myCalendar so it shows the
        // date already chosen.
        dateofbirthEText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getContext(), date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        postBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed validation also leaves per-field errors on the inputs. A JSONException
                // from building the request body lands in the catch and shows the same message.
                if (!validate()) {
                    showErrorDialog("Error Submission", "Please fill your form correctly");
                } else {
                    try {
                        submitRequest();
                    } catch (Exception e) {
                        showErrorDialog("Error Submission", "Please fill your form correctly");
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Formats with the default locale; for example, 5 March 1990 becomes "05/03/1990". That is ten
     * characters, which clears the at-least-3 rule in validate.
     */
    private void updateDateOfMonth(){
        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        dateofbirthEText.setText(sdf.format(myCalendar.getTime()));
    }
    /**
     * Runs only after a successful response, so a failed submission keeps everything typed for
     * another try. myCalendar is not reset, so the next picker still opens on the last date.
     */
    private void clearFinanceForm() {
        applicantnameEText.setText("");
        pannoEText.setText("");
        dateofbirthEText.setText("");
        resiaddressEText.setText("");
        resiphoneEText.setText("");
        officeaddressEText.setText("");
        officephoneEText.setText("");
        mobileEText.setText("");
        vehicleusedEText.setText("");
        fundingtenureEText.setText("");
        remarksEText.setText("");
    }

    private void submitRequest() throws JSONException {
        // Disabled first so a second tap cannot queue a duplicate post while this one is out. Both
        // listeners re-enable it.
        postBtn.setEnabled(false);

        // Final so both listeners can dismiss it. It stays up through every retry of the request.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.MyMaterialThemeDarkDialog);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Post uploading...");
        progressDialog.show();

        // Text is sent exactly as typed, without trimming. validate has already checked the
        // lengths of these same values.
        String applicant_name = applicantnameEText.getText().toString();
        String pan_no = pannoEText.getText().toString();
        String date_of_birth = dateofbirthEText.getText().toString();
        String resi_address = resiaddressEText.getText().toString();
        String resi_phone = resiphoneEText.getText().toString();
        String office_address = officeaddressEText.getText().toString();
        String office_phone = officephoneEText.getText().toString();
        String mobile = mobileEText.getText().toString();
        String vehicle_used = vehicleusedEText.getText().toString();
        String funding_tenure = fundingtenureEText.getText().toString();
        String remarks = remarksEText.getText().toString();

        RequestQueue rQueue = VolleySingleton.getInstance().getRequestQueue();

        String url = UrlConfig.getFinanceApiUrl();

        // Keys here are the names the finance API receives, one per form field. They include
        // residence phone and remarks, which validate never checks.
        JSONObject requestBody = new JSONObject();
        requestBody.put("applicant_name", applicant_name);
        requestBody.put("pan_no", pan_no);
        requestBody.put("date_of_birth", date_of_birth);
        requestBody.put("resi_address", resi_address);
        requestBody.put("resi_phone", resi_phone);
        requestBody.put("office_address", office_address);
        requestBody.put("office_phone", office_phone);
        requestBody.put("mobile", mobile);
        requestBody.put("vehicle_used", vehicle_used);
        requestBody.put("funding_tenure", funding_tenure);
        requestBody.put("remarks", remarks);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, requestBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissing the dialog and re-enabling the button come first in both
                        // listeners, so the form is usable again whatever message follows.
                        progressDialog.dismiss();
                        postBtn.setEnabled(true);
                        Log.i(LOG_TAG, "Finance Response: " + response.toString());
                        // The success message goes through the same one-button dialog used for
                        // errors.
                        showErrorDialog("Finance Query", "Your request submitted successfully");
                        clearFinanceForm();
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        postBtn.setEnabled(true);
                        // Order matters here. In Volley, NoConnectionError is a subclass of
                        // NetworkError, so it must be caught in this branch beside TimeoutError;
                        // otherwise the NetworkError branch below would label it a plain network
                        // failure.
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
                            // Any other VolleyError, including the base type itself, falls through
                            // to the generic message.
                            showErrorDialog("Error", getString(R.string.error_volley));
                        }
                    }
                });
        // Set Volley Retry Policy
        RetryPolicy policy = new RetryPolicy() {
            // Volley reads this as the timeout for every attempt. It returns the same configured
            // value each time, so there is no backoff between attempts.
            @Override
            public int getCurrentTimeout() {
                return MyApplication.getVolleytimeout();
            }

            @Override
            public int getCurrentRetryCount() {
                return MyApplication.getVolleyretry();
            }

            // Counts the failed attempts of this one request. Each submission builds a new policy,
            // so the count starts at zero every time.
            private int retries;

            @Override
            public void retry(VolleyError error) throws VolleyError {
                // Volley calls retry after each failed attempt and resends unless it throws. The
                // post-increment compares the old count: with a configured limit of 2, failures
                // one and two see counts 0 and 1 and retry, while the third sees 2 and rethrows.
                // That gives three attempts in all before the error listener runs.
                if (retries++ >= getCurrentRetryCount()) {
                    throw error;
                }
            }
        };
        request.setRetryPolicy(policy);
        // The fragment itself is the tag that onDetach passes to cancelAll.
        request.setTag(this);
        rQueue.add(request);
    }

    /**
     * Every check runs rather than stopping at the first failure, so all bad fields show their
     * errors at once. A field that passes has any earlier error cleared with setError(null).
     */
    private boolean validate() {
        boolean valid = true;

        String applicant_name = applicantnameEText.getText().toString();
        String pan_no = pannoEText.getText().toString();
        String date_of_birth = dateofbirthEText.getText().toString();
        String resi_address = resiaddressEText.getText().toString();
        String resi_phone = resiphoneEText.getText().toString();
        String office_address = officeaddressEText.getText().toString();
        String office_phone = officephoneEText.getText().toString();
        String mobile = mobileEText.getText().toString();
        String vehicle_used = vehicleusedEText.getText().toString();
        String funding_tenure = fundingtenureEText.getText().toString();
        String remarks = remarksEText.getText().toString();

        if (applicant_name.isEmpty() || applicant_name.length() < 3) {
            applicantnameEText.setError("at least 3 characters");
            valid = false;
        } else {
            applicantnameEText.setError(null);
        }

        // The PAN must be exactly ten characters, so 9 and 11 both fail. Its content is not
        // checked beyond the length.
        if (pan_no.isEmpty() || pan_no.length() != 10) {
            pannoEText.setError("should be 10 characters");
            valid = false;
        } else {
            pannoEText.setError(null);
        }

        // Only a length test is applied. A date set by the picker is always ten characters and
        // passes.
        if (date_of_birth.isEmpty() || date_of_birth.length() < 3) {
            dateofbirthEText.setError("at least 3 characters");
            valid = false;
        } else {
            dateofbirthEText.setError(null);
        }

        if (resi_address.isEmpty() || resi_address.length() < 3) {
            resiaddressEText.setError("at least 3 characters");
            valid = false;
        } else {
            resiaddressEText.setError(null);
        }

        if (office_address.isEmpty() || office_address.length() < 3) {
            officeaddressEText.setError("at least 3 characters");
            valid = false;
        } else {
            officeaddressEText.setError(null);
        }

        if (office_phone.isEmpty() || office_phone.length() < 3) {
            officephoneEText.setError("at least 3 characters");
            valid = false;
        } else {
            officephoneEText.setError(null);
        }

        if (mobile.isEmpty() || mobile.length() < 3) {
            mobileEText.setError("at least 3 characters");
            valid = false;
        } else {
            mobileEText.setError(null);
        }

        if (vehicle_used.isEmpty() || vehicle_used.length() < 3) {
            vehicleusedEText.setError("at least 3 characters");
            valid = false;
        } else {
            vehicleusedEText.setError(null);
        }

        // Funding tenure needs just one character. Residence phone and remarks are read above but
        // never tested, so either may be empty.
        if (funding_tenure.isEmpty()) {
            fundingtenureEText.setError("should not be empty");
            valid = false;
        } else {
            fundingtenureEText.setError(null);
        }

        return valid;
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

    /**
     * Builds a one-button dialog for any title and message, success included. The OK button only
     * closes it and triggers no further action.
     */
    private void showErrorDialog(String title, String message) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(title)
                .content(message)
                .negativeText(R.string.dialog_ok);
        MaterialDialog dialog = builder.build();
        dialog.show();
    }

}
