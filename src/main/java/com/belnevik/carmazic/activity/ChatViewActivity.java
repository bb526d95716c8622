package com.belnevik.carmazic.activity;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belnevik.carmazic.R;
import com.belnevik.carmazic.config.GcmUtility;
import com.belnevik.carmazic.config.MyApplication;
import com.belnevik.carmazic.config.ServerUtilities;
import com.belnevik.carmazic.config.Utility;
import com.belnevik.carmazic.fragment.FragmentChatView;
import com.belnevik.carmazic.provider.ChatProvider;

import java.io.IOException;

public class ChatViewActivity extends AppCompatActivity implements FragmentChatView.OnFragmentInteractionListener {

    private final String TAG = "ChatViewActivity";
    private EditText msgEdit;
    private Button sendBtn;
    private String profileDid;
    private String profileId;
    private String profileName;
    private String profileEmail;
    private Toolbar toolbar;

    // GCM helper, cleaned up when the activity is destroyed.
    private GcmUtility gcmUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_view);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("Connecting");

        /*
         * Takes profileId from launched intent if
         * a conversation already exists.
         */
        profileId = getIntent().getStringExtra("profileId");
        // There are two entry paths. A profileId extra opens an existing conversation. Otherwise
        // the did, dname and demail extras identify the other party.
        if (profileId == null) {
            /*
             * New conversation: check if the profile exists
             * in database through "did" and then retrieve
             * info else insert new entry in database.
             */
            profileDid = getIntent().getStringExtra("did");
            profileName = getIntent().getStringExtra("dname");
            profileEmail = getIntent().getStringExtra("demail");
            Uri uri = Uri.withAppendedPath(ChatProvider.CONTENT_URI_PROFILEDID, profileDid);
            Cursor c = getContentResolver().query(uri, null, null, null, null);
            // When a row with this did already exists, the stored name and email replace the
            // values from the intent.
            if (c.moveToFirst()) {
                /*
                 * If found already a conversation exists then
                 * retrieve id from cursor.
                 */
                profileId = c.getString(c.getColumnIndex("_id"));
                profileName = c.getString(c.getColumnIndex("name"));
                profileEmail = c.getString(c.getColumnIndex("email"));
            } else {
                /*
                 * If there is no result found with the did then
                 * add new profile to database table.
                 */
                ContentValues vals = new ContentValues();
                vals.put("did", profileDid);
                vals.put("name", profileName);
                vals.put("email", profileEmail);
                // The returned row URI ends in the new numeric id, which becomes profileId. For
                // example, a URI ending in /42 gives "42".
                uri = getContentResolver().insert(ChatProvider.CONTENT_URI_PROFILE, vals);
                /*
                 * Retrieve profileId from uri.
                 */
                profileId = String.valueOf(ContentUris.parseId(uri));
            }
            c.close();
        } else {
            /*
             * Already created profile conversation
             * selected so retrieve only details.
             */
            Uri uri = Uri.withAppendedPath(ChatProvider.CONTENT_URI_PROFILE, profileId);
            Cursor c = getContentResolver().query(uri, null, null, null, null);
            // If no row matches, did, name and email stay null, and the title reads "null: null".
            if (c.moveToFirst()) {
                profileDid = c.getString(c.getColumnIndex("did"));
                profileName = c.getString(c.getColumnIndex("name"));
                profileEmail = c.getString(c.getColumnIndex("email"));
            }
            c.close();
        }

        // Set the title of the action bar as profile name
        getSupportActionBar().setTitle(profileName + ": " + profileDid);
        toolbar.setTitle(profileName);
        // The subtitle stays at "connecting ..." until a REGISTER broadcast arrives.
        toolbar.setSubtitle("connecting ...");

        msgEdit = (EditText)findViewById(R.id.msg_edit);
        sendBtn = (Button)findViewById(R.id.send_btn);

        /*
         * Register a receiver to update send button enablement
         * status
         */
        registerReceiver(registrationStatusReceiver, new IntentFilter("com.belnevik.carmazic.REGISTER"));
        gcmUtil = new GcmUtility(this.getApplicationContext());


    }

    @Override
    protected void onStart() {
        super.onStart();

        // Mark the chat screen as running.
        MyApplication.chatActivityRunning = Boolean.TRUE;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Reset the chatActivityRunning flag when the activity is no longer visible.
        MyApplication.chatActivityRunning = Boolean.FALSE;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_btn:
                // The text is read before the field is cleared, so send() receives its own copy.
                send(msgEdit.getText().toString());
                msgEdit.setText(null);
                break;
        }
    }

    /*
     * send() is called to send the message and update local chat conversation view with your sent message
     */
    private void send(final String txt) {
         // The network call runs off the UI thread. The message is stored locally only if
         // ServerUtilities.send returns without an IOException. A failed message is not stored,
         // and a toast is shown instead.
         new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // An empty string means success, and onPostExecute then shows nothing.
                String msg = "";
                try {
                    ServerUtilities.send(txt, profileDid);
                    // The constructor argument is only a capacity hint; ContentValues grows to
                    // hold the three values.
                    ContentValues values = new ContentValues(2);
                    values.put("msg", txt);
                    values.put("at", Utility.getDateTime());
                    values.put("tdid", profileDid);
                    getContentResolver().insert(ChatProvider.CONTENT_URI_MESSAGES, values);
                } catch (IOException ex) {
                    msg = "Message could not be sent";
                    Log.e(TAG, msg);
                    ex.printStackTrace();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                }
            }
        }.execute(null, null, null);
    }

    /*
     * Receives the registration status broadcast and updates the toolbar subtitle
     */
    private BroadcastReceiver registrationStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("com.belnevik.carmazic.REGISTER".equals(intent.getAction())) {
                    // A missing status defaults to 100, which matches no case and changes nothing.
                    // Only status 1 enables the send button, and nothing here disables it again.
                    switch (intent.getIntExtra("status", 100)) {
                        case 0:
                            toolbar.setSubtitle("offline");
                            break;
                        case 1:
                            toolbar.setSubtitle("online");
                            sendBtn.setEnabled(true);
                            break;
                    }
                }
            }
        }
    };

    @Override
    protected void onPause() {
        ContentValues values = new ContentValues(1);
        // The unread counter for this profile is reset on every pause, not only on exit.
        values.put("count", 0); // Reset Unread message counter for this user
        getContentResolver().update(Uri.withAppendedPath(ChatProvider.CONTENT_URI_PROFILE, profileId), values, null, null); //Resets Unread Message Counter
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(registrationStatusReceiver);// UnRegister Broadcast Receiver
        gcmUtil.cleanup();
        super.onDestroy();
    }

    /**
     * These getters let the chat fragment identify which conversation to show.
     */
    @Override
    public String getProfileId() {
        return this.profileId;
    }

    @Override
    public String getProfileDid() {
        return this.profileDid;
    }
}
