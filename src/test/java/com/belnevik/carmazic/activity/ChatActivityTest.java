/*
 * Drives the chat list from a pushed message. The push carries a name, text and fdid 3 and raises
 * a notification whose content intent opens ChatActivity. That list shows one profile with an
 * unread count of 1, and tapping the profile opens ChatViewActivity for it.
 */
package com.belnevik.carmazic.activity;

import android.content.Intent;
import android.widget.ListView;

import com.belnevik.carmazic.AppTestBase;
import com.belnevik.carmazic.R;
import com.belnevik.carmazic.start.AppDriver;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 16: every conversation, opened from the chat notification.
 */
public class ChatActivityTest extends AppTestBase {

    @Test
    public void listsProfilesWithTheirUnreadCountAndOpensOne() {
        push("name", "Rao Autos", "msg", "New Creta in", "fdid", "3");
        // shadowOf reads back the Intent saved in the notification's PendingIntent, so the screen
        // opens exactly as a tap on the notification would open it.
        Intent open = shadowOf(notification().contentIntent).getSavedIntent();

        ChatActivity chats = AppDriver.launch(ChatActivity.class, open);
        ListView list = (ListView) chats.findViewById(R.id.list);
        AppDriver.waitUntil("the profile", () -> list.getChildCount() == 1);
        assertEquals("[Rao Autos, 1]", AppDriver.texts(list.getChildAt(0)).toString());

        tapItem(list, 0);
        Intent chat = AppDriver.nextStarted();
        assertEquals(ChatViewActivity.class.getName(), chat.getComponent().getClassName());
        // The profileId extra is "1", not the push's fdid "3".
        assertEquals("1", chat.getStringExtra("profileId"));
    }
}
