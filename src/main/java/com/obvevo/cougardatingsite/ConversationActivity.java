/*
 * Shows and sends the messages of one conversation, chosen by the talking_to extra. Sending writes
 * a row to the local messages table and broadcasts MELON_MESSAGE_TO_SERVER for the chat wrapper to
 * put on the socket. Incoming messages are stored by that wrapper, which then broadcasts
 * MELON_MESSAGE_TO_CLIENT. In both cases the list is refreshed by querying the table again, never
 * by adding items to the adapter. The receiver lives only between onResume and onPause, and
 * onResume queries again to pick up rows written while the screen was paused.
 */
package com.obvevo.cougardatingsite;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.util.UUID;

public class ConversationActivity extends ActionBarActivity {

    String talkingTo;
    SQLiteDatabase database;
    SimpleCursorAdapter adapter;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showMessages();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);

        talkingTo = getIntent().getStringExtra("talking_to");
        setTitle(talkingTo);
        // One writable database serves both the inserts made on send and the queries in
        // showMessages.
        database = new SimpleSqliteHelper(this).getWritableDatabase();

        // The adapter starts with no cursor; showMessages supplies one, with the sender in text1
        // and the message text in text2.
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
                new String[]{SimpleSqliteHelper.MESSAGE_FROM_USER, SimpleSqliteHelper.MESSAGE_TEXT},
                new int[]{android.R.id.text1, android.R.id.text2}, 0);
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);

        final EditText messageEditText = (EditText) findViewById(R.id.editTextMessage);
        final String username = PreferenceManager.getDefaultSharedPreferences(this).getString("username", "");
        Button sendButton = (Button) findViewById(R.id.buttonSend);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = messageEditText.getText().toString();
                // Empty input is neither stored nor sent.
                if (TextUtils.isEmpty(text))
                    return;
                // The same UUID goes into the local row and into the outgoing message.
                String uuid = UUID.randomUUID().toString();

                ContentValues values = new ContentValues();
                values.put(SimpleSqliteHelper.MESSAGE_FROM_USER, username);
                values.put(SimpleSqliteHelper.MESSAGE_TEXT, text);
                values.put(SimpleSqliteHelper.MESSAGE_CONVERSATION_WITH, talkingTo);
                values.put(SimpleSqliteHelper.MESSAGE_UUID, uuid);
                // The row is stored before the broadcast, so it shows even when the wrapper skips
                // the send because its socket is not open yet.
                database.insert(SimpleSqliteHelper.TABLE_MESSAGES, null, values);

                Intent intent = new Intent(SimpleConstants.MELON_MESSAGE_TO_SERVER);
                intent.putExtra("to", talkingTo);
                intent.putExtra("text", text);
                intent.putExtra("uuid", uuid);
                sendBroadcast(intent);

                messageEditText.setText("");
                showMessages();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mReceiver, new IntentFilter(SimpleConstants.MELON_MESSAGE_TO_CLIENT));
        showMessages();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    private void showMessages() {
        // Own messages and replies both carry the other user in MESSAGE_CONVERSATION_WITH, so one
        // filter finds both, ordered by MESSAGE_ID; changeCursor closes the previous cursor.
        adapter.changeCursor(database.query(SimpleSqliteHelper.TABLE_MESSAGES, null,
                SimpleSqliteHelper.MESSAGE_CONVERSATION_WITH + " = ?", new String[]{talkingTo},
                null, null, SimpleSqliteHelper.MESSAGE_ID));
    }
}
