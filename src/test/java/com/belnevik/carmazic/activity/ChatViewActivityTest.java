/*
 * Follows one conversation. The dealer chat button on the dealers page opens ChatViewActivity,
 * which enables sending once its toolbar reads online, posts a message that the server stores with
 * both ids, and lists it. A reply inserted straight into ChatProvider counts as unread for profile
 * 2 until the activity pauses, and unread reads that count back through the provider.
 */
package com.belnevik.carmazic.activity;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;

import com.belnevik.carmazic.AppTestBase;
import com.belnevik.carmazic.R;
import com.belnevik.carmazic.fragment.FragmentDealers;
import com.belnevik.carmazic.provider.ChatProvider;
import com.belnevik.carmazic.start.AppDriver;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 15: a conversation with a dealer, opened from the dealer's chat button.
 */
public class ChatViewActivityTest extends AppTestBase {

    @Test
    public void goesOnlineSendsListsAndResetsTheUnreadCount() throws Exception {
        // The click only records a started intent; buildActivity with setup then runs that intent
        // through create, start and resume, and the controller is kept so that pause can be called
        // at the end.
        row(page(openMain(0), FragmentDealers.class), 1).findViewById(R.id.dealer_chat).performClick();
        ActivityController<ChatViewActivity> controller =
                Robolectric.buildActivity(ChatViewActivity.class, AppDriver.nextStarted()).setup();
        final ChatViewActivity chat = controller.get();

        // Going online happens asynchronously, so the enabled state of the send button is polled
        // rather than checked once.
        AppDriver.waitUntil("online", () -> chat.findViewById(R.id.send_btn).isEnabled());
        assertEquals("online", ((Toolbar) chat.findViewById(R.id.toolbar)).getSubtitle().toString());

        ((EditText) chat.findViewById(R.id.msg_edit)).setText("Is the Baleno still there?");
        chat.findViewById(R.id.send_btn).performClick();
        // The condition turns the checked exception of server.state into an AssertionError, so a
        // failed read fails the test at once.
        AppDriver.waitUntil("the message at the server", () -> {
            try {
                return server.state("messages").length() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONObject sent = server.state("messages").getJSONObject(0);
        // fdid "1" and tdid "2" pin both ends of the conversation that the chat button opened.
        assertEquals("1", sent.getString("fdid"));
        assertEquals("2", sent.getString("tdid"));
        assertEquals("Is the Baleno still there?", sent.getString("msg"));

        final ListView messages = (ListView) chat.findViewById(android.R.id.list);
        AppDriver.waitUntil("the message listed", () -> messages.getCount() == 1);
        assertTrue(AppDriver.texts(messages).contains("Is the Baleno still there?"));

        // A reply counts as unread until the conversation is left.
        ContentValues reply = new ContentValues();
        // The reply carries fdid "2", the same id that unread() queries, so it lands on that
        // profile's count.
        reply.put("msg", "Yes");
        reply.put("fdid", "2");
        RuntimeEnvironment.getApplication().getContentResolver().insert(ChatProvider.CONTENT_URI_MESSAGES, reply);
        assertEquals(1, unread());
        // Pausing alone, with no destroy, is the step that takes the count from 1 to 0.
        controller.pause();
        assertEquals(0, unread());
    }

    /**
     * Reads the count column of profile 2 by appending "2" to CONTENT_URI_PROFILEDID; the result
     * of moveToFirst is not checked, so that row must already exist.
     */
    private static int unread() {
        Cursor profile = RuntimeEnvironment.getApplication().getContentResolver()
                .query(ChatProvider.CONTENT_URI_PROFILEDID.buildUpon().appendPath("2").build(), null, null, null, null);
        profile.moveToFirst();
        int count = profile.getInt(profile.getColumnIndex("count"));
        profile.close();
        return count;
    }
}
