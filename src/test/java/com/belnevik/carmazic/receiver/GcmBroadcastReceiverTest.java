/*
 * Sends push broadcasts through push(), then checks what ChatProvider stores, using count(), and
 * what the latest notification shows. Chat messages are stored and shown with the sender's name.
 * An admin message opens the main screen on tab 3 with its body. A send error only notifies.
 */
package com.belnevik.carmazic.receiver;

import android.content.Intent;
import android.database.Cursor;

import com.belnevik.carmazic.AppTestBase;
import com.belnevik.carmazic.activity.MainActivity;
import com.belnevik.carmazic.provider.ChatProvider;
import com.belnevik.carmazic.start.AppDriver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 17: push messages arrive as GCM broadcasts.
 */
public class GcmBroadcastReceiverTest extends AppTestBase {

    /**
     * Counts the rows a provider URI returns through the app's content resolver, and closes the
     * cursor so that no call leaves one open.
     */
    private static int count(android.net.Uri uri) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void storesAndNotifiesChatAdminAndErrorMessages() {
        push("name", "Patil Cars", "email", "anita@patil-cars.example", "msg", "Hello", "fdid", "2");
        push("name", "Patil Cars", "email", "anita@patil-cars.example", "msg", "Still there?", "fdid", "2");
        // Two messages from the same dealer give one profile row and two message rows.
        assertEquals(1, count(ChatProvider.CONTENT_URI_PROFILE));
        assertEquals(2, count(ChatProvider.CONTENT_URI_MESSAGES));
        assertEquals("Patil Cars (Chat Message)", shadowOf(notification()).getContentText().toString());

        push("ntype", "admin_msg", "ntitle", "Holiday", "nbody", "Closed on Monday");
        assertEquals("Holiday", shadowOf(notification()).getContentText().toString());
        // The notification's PendingIntent is read through its shadow to get the intent it would
        // start.
        Intent open = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(3, open.getIntExtra("view_number", -1));
        assertEquals("Closed on Monday", open.getStringExtra("body"));

        push("message_type", "send_error");
        assertEquals("Send error", shadowOf(notification()).getContentText().toString());
        // Still two: the send error only notified and was not stored as a message.
        assertEquals(2, count(ChatProvider.CONTENT_URI_MESSAGES));
    }
}
