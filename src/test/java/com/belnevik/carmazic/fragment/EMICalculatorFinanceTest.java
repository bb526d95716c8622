/*
 * Fills the EMI form on tab 5 of the main screen through calculate(), which types the three fields
 * before clicking the submit button. The test checks the EMI, the total interest and the month
 * table the form produces. A second submit on the same form, with a zero rate, must bring the
 * error dialog.
 */
package com.belnevik.carmazic.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;

import com.belnevik.carmazic.AppTestBase;
import com.belnevik.carmazic.R;
import com.belnevik.carmazic.start.AppDriver;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Job 19: the EMI of a loan and its month table.
 */
public class EMICalculatorFinanceTest extends AppTestBase {

    private static void calculate(View form, String amount, String rate, String months) {
        ((EditText) form.findViewById(R.id.loanAmount)).setText(amount);
        ((EditText) form.findViewById(R.id.rateOfInterest)).setText(rate);
        ((EditText) form.findViewById(R.id.tenureInMonths)).setText(months);
        form.findViewById(R.id.btn_post).performClick();
    }

    @Test
    public void computesTheEmiAndItsTableAndRefusesAZeroRate() {
        View form = page(openMain(5), EMICalculatorFinance.class).getView();
        calculate(form, "100000", "12", "12");

        // With a monthly rate of 1%, 100000·0.01·1.01^12/(1.01^12−1) ≈ 8884.88, shown as 8885.
        // Twelve such payments less 100000 come to about 6618.6, shown as 6619.0. Row 1 holds 1000
        // interest, 7885 principal and 92115 left.
        assertEquals("8885 INR", text(form, R.id.emiView));
        assertEquals("6619.0 INR", text(form, R.id.totalInterestView));
        TableLayout table = (TableLayout) form.findViewById(R.id.emiReport);
        assertEquals(12, table.getChildCount());
        assertEquals("[1, 1000, 7885, 92115]", AppDriver.texts(table.getChildAt(0)).toString());
        assertEquals("[12, 88, 8797, 0]", AppDriver.texts(table.getChildAt(11)).toString());

        calculate(form, "100000", "0", "12");
        assertEquals("Error Submission", dialogTitle());
        assertNotNull(((EditText) form.findViewById(R.id.rateOfInterest)).getError());
    }
}
