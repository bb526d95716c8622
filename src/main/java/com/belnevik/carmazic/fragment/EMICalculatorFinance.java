/*
 * Computes a fixed monthly loan instalment (EMI) from the amount, annual interest rate and tenure
 * in months typed into the form, then shows a summary and a month-by-month repayment table. A
 * button click first runs validate; only if all three inputs are positive does it call
 * submitRequest, which gets the instalment from calcEmi and then walks the balance down month by
 * month to fill the table. The calculation runs synchronously on the UI thread inside the click
 * handler. Any exception raised during it is turned into an error dialog.
 */
package com.belnevik.carmazic.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belnevik.carmazic.R;
import com.belnevik.carmazic.config.Utility;

import org.json.JSONException;

public class EMICalculatorFinance extends Fragment {

    private String LOG_TAG = getClass().getSimpleName();

    /**
     * The three input fields are read by validate and then read and parsed again by submitRequest,
     * so both methods must agree on how the text is converted.
     */
    private EditText loanAmountEText;

    private EditText rateOfInterestEText;

    private EditText tenureInMonthsEText;

    private TextView emiDetailText;

    private Button postBtn;

    private LinearLayout emiDetailLayout;

    private TableLayout emiReport;


    /**
     * These summary views are written only by submitRequest, and they sit inside emiDetailLayout,
     * which stays hidden until a calculation has finished.
     */
    private TextView loanAmountView;

    private TextView rateOfInterestView;

    private TextView tenureInMonthsView;

    private TextView emiView;

    private TextView totalInterestView;

    private TextView totalAmountView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_emi_calculator, container, false);
        loanAmountEText = (EditText) rootView.findViewById(R.id.loanAmount);
        rateOfInterestEText = (EditText) rootView.findViewById(R.id.rateOfInterest);
        tenureInMonthsEText = (EditText) rootView.findViewById(R.id.tenureInMonths);
        postBtn = (Button) rootView.findViewById(R.id.btn_post);

        emiDetailText = (TextView) rootView.findViewById(R.id.emiDetailText);
        emiDetailLayout = (LinearLayout) rootView.findViewById(R.id.emiDetailLayout);
        emiReport = (TableLayout) rootView.findViewById(R.id.emiReport);

        // All result areas start hidden, and submitRequest reveals them only after every table row
        // has been built.
        emiDetailText.setVisibility(View.GONE);
        emiDetailLayout.setVisibility(View.GONE);
        emiReport.setVisibility(View.GONE);


        loanAmountView = (TextView) rootView.findViewById(R.id.loanAmountView);
        rateOfInterestView = (TextView) rootView.findViewById(R.id.rateOfInterestView);
        tenureInMonthsView = (TextView) rootView.findViewById(R.id.tenureInMonthsView);
        emiView = (TextView) rootView.findViewById(R.id.emiView);
        totalInterestView = (TextView) rootView.findViewById(R.id.totalInterestView);
        totalAmountView = (TextView) rootView.findViewById(R.id.totalAmountView);


        postBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is shown and then cancelled within the same click, because
                // submitRequest returns only after the whole table is built.
                final ProgressDialog progressDialog = new ProgressDialog(getActivity(),
                        R.style.MyMaterialThemeDarkDialog);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage("Calculating...");
                progressDialog.show();

                // On failure, validate has already put error markers on the bad fields, and
                // submitRequest is skipped, so it can rely on three positive numbers.
                if (!validate()) {
                    progressDialog.cancel();
                    showErrorDialog("Error Submission", "Please fill your form correctly");

                } else {
                    try {

                        submitRequest();
                        progressDialog.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.cancel();

                        showErrorDialog("Error Calculating", "Please try again later");

                    }
                }
            }
        });

        return rootView;

    }

    private void clearFinanceForm(){
        loanAmountEText.setText("");
        rateOfInterestEText.setText("");
        tenureInMonthsEText.setText("");
    }

    private void submitRequest() throws JSONException {

        // The button is disabled while the table is being built and enabled again as the last step
        // of the method.
        postBtn.setEnabled(false);

        Double p = Utility.toDouble(loanAmountEText.getText().toString());
        Double r = Utility.toDouble(rateOfInterestEText.getText().toString());
        Double n = Utility.toDouble(tenureInMonthsEText.getText().toString());


        double RATE = r / 12 / 100; // interest rate per month

        // P starts as the loan amount and is reduced inside the loop, so it serves as the
        // outstanding balance.
        double P = p;

        // calcEmi takes the annual percentage and derives the monthly rate itself, the same way
        // RATE is derived here.
        double e = calcEmi(P, r, n);


        // For example, with p=100000, r=12 and n=12, e is about 8884.88, so totalAmt is
        // round(106618.55)=106619 and totalInt is 6619.
        double totalInt = Math.round(n * e - p);
        double totalAmt = Math.round(n * e);
        // Concatenating a double prints its decimal form, such as "100000.0 INR" or "12.0 Months",
        // while Math.round(e) yields a long, giving "8885 INR".
        loanAmountView.setText(P + " INR");
        rateOfInterestView.setText(r + " %");
        tenureInMonthsView.setText(n + " Months");
        emiView.setText(Math.round(e) + " INR");
        totalInterestView.setText(totalInt + " INR");
        totalAmountView.setText(totalAmt + " INR");
        double d = Math.round(totalInt / n);

        // Rows from the previous calculation are removed first, so repeated clicks do not stack
        // tables.
        emiReport.removeAllViews();
        // Because n is a double, a fractional tenure such as 12.5 still produces only 12 rows.
        for (int i = 1; i <= n; i++) {
            // Each month's interest is charged on the balance left after the previous month, and
            // the rest of the instalment repays principal. In the 100000/12%/12 example, month 1
            // has 1000 interest, 7885 principal and a balance of 92115.
            double intPerMonth = P * RATE;
            P -= (e - intPerMonth);

            TableRow tr = (TableRow) getActivity().getLayoutInflater().inflate(R.layout.emi_table_row, null);
            TextView monthView = (TextView) tr.findViewById(R.id.monthcol);
            monthView.setText("" + i);
            TextView interestView = (TextView) tr.findViewById(R.id.interestcol);
            interestView.setText("" + Math.round(intPerMonth));
            TextView principalView = (TextView) tr.findViewById(R.id.principalcol);
            principalView.setText("" + Math.round(e - intPerMonth));
            TextView balanceView = (TextView) tr.findViewById(R.id.balancecol);
            balanceView.setText("" + Math.round(P));
            emiReport.addView(tr);

        }


        emiDetailText.setVisibility(View.VISIBLE);
        emiDetailLayout.setVisibility(View.VISIBLE);
        emiReport.setVisibility(View.VISIBLE);

        postBtn.setEnabled(true);

    }

    /**
     * Uses the standard amortisation formula p·R·(1+R)^n / ((1+R)^n − 1) with R = r/1200. For
     * p=100000, r=12 and n=12, R=0.01 and (1.01)^12≈1.126825, giving about 8884.88. A rate of zero
     * would make this 0/0, which validate rules out.
     */
    private Double calcEmi(double p, double r, double n) {
        double R = r / 12 / 100;
        double e = p * R * Math.pow(1 + R, n) / (Math.pow(1 + R, n) - 1);
        return e;
    }

    /**
     * All three fields are checked without stopping at the first failure, so every bad field gets
     * its own error marker. A field that passes has any earlier marker cleared, and a null parse
     * result counts as invalid.
     */
    private boolean validate() {
        boolean valid = true;

        Double loan_amount = Utility.toDouble(loanAmountEText.getText().toString());
        Double rate_of_interest = Utility.toDouble(rateOfInterestEText.getText().toString());
        Double tenure_in_months = Utility.toDouble(tenureInMonthsEText.getText().toString());


        if (loan_amount == null || loan_amount <= 0) {
            loanAmountEText.setError("amount should greater than zero");
            valid = false;
            Log.i(LOG_TAG, "amount should greater than zero");
        } else {
            loanAmountEText.setError(null);
        }

        if (rate_of_interest == null || rate_of_interest <= 0) {
            rateOfInterestEText.setError("interest should greater than zero");
            valid = false;
            Log.i(LOG_TAG, "interest should greater than zero");
        } else {
            rateOfInterestEText.setError(null);
        }

        if (tenure_in_months == null || tenure_in_months <= 0) {
            tenureInMonthsEText.setError("tenure should greater than zero");
            valid = false;
            Log.i(LOG_TAG, "tenure should greater than zero");
        } else {
            tenureInMonthsEText.setError(null);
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
    }

    private void showErrorDialog(String title, String message) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(title)
                .content(message)
                .negativeText(R.string.dialog_ok);

        MaterialDialog dialog = builder.build();

        dialog.show();

    }

}
