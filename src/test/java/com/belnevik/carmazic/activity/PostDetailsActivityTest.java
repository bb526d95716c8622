/*
 * Posts a requirement rather than a car: the details form is launched with brand, model and
 * variant, the requirement radio button is checked, and posting shows the Requirement Submission
 * dialog. The server must hold one message for each other dealer, tdid 2 then 3, listing the
 * fields as Label: value lines. ChatProvider's messages must keep the same text.
 */
package com.belnevik.carmazic.activity;

import android.content.Intent;
import android.database.Cursor;
import android.widget.RadioButton;

import com.belnevik.carmazic.AppTestBase;
import com.belnevik.carmazic.R;
import com.belnevik.carmazic.provider.ChatProvider;
import com.belnevik.carmazic.start.AppDriver;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 11, requirement path: the car goes to every other dealer as a chat message.
 */
public class PostDetailsActivityTest extends AppTestBase {

    @Test
    public void requirementReachesEveryOtherDealerAndIsKept() throws Exception {
        signIn();
        PostDetailsActivity details = AppDriver.launch(PostDetailsActivity.class, new Intent()
                .putExtra("brand", "Maruti").putExtra("model", "Swift").putExtra("variant", "VXi"));
        ((RadioButton) details.findViewById(R.id.post_type_requirement)).setChecked(true);
        details.findViewById(R.id.post_btn).performClick();

        assertEquals("Requirement Submission", dialogTitle());
        JSONArray sent = server.state("messages");
        // There are two messages, to dealers 2 and 3, and dealer 1 gets none.
        assertEquals(2, sent.length());
        assertEquals("2", sent.getJSONObject(0).getString("tdid"));
        assertEquals("3", sent.getJSONObject(1).getString("tdid"));
        String message = sent.getJSONObject(0).getString("msg");
        // Each line ends with a space before its newline, and fuel reads Petrol when its spinner
        // is left untouched.
        assertTrue(message, message.startsWith("Requirement\nBrand: Maruti \nModel: Swift \nVariant: VXi \nFuel: Petrol \n"));

        Cursor kept = RuntimeEnvironment.getApplication().getContentResolver()
                .query(ChatProvider.CONTENT_URI_MESSAGES, null, null, null, null);
        // moveToFirst is asserted true, so an empty table fails here rather than in getString; the
        // first kept row must match the first text sent.
        assertTrue(kept.moveToFirst());
        assertEquals(message, kept.getString(kept.getColumnIndex("msg")));
        kept.close();
    }
}
