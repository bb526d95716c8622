package com.belnevik.carmazic.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belnevik.carmazic.R;
import com.belnevik.carmazic.provider.ChatProvider;

/**
 * Every conversation with its unread count; a tap opens it. The chat notification opens this.
 */
public class ChatActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private SimpleCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Chats");

        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
                new String[]{"name", "count"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        ListView listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Counts change while a conversation is open, so the list is read again on each return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Cursor cursor = getContentResolver().query(ChatProvider.CONTENT_URI_PROFILE, null, null, null, "_id ASC");
        adapter.changeCursor(cursor);
    }

    @Override
    protected void onDestroy() {
        adapter.changeCursor(null);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ChatViewActivity.class);
        intent.putExtra("profileId", String.valueOf(id));
        startActivity(intent);
    }
}
