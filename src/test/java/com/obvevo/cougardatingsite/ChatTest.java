/*
 * Runs the chat client against the chat server. One side is the app under Robolectric, logged in
 * and with WSService started; the other is a plain websocket client. The first test sends a direct
 * message from ConversationActivity and checks that it arrives, then replies and checks that the
 * reply lands in the same conversation list. The second test does the same through a group room,
 * using broadcasts instead of an activity. Each step waits with waitUntil, because delivery is
 * asynchronous on both sides.
 */
package com.obvevo.cougardatingsite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.StandIns;

import static org.junit.Assert.assertEquals;

public class ChatTest extends ServerTestBase {

    // another member, on another device: a plain websocket client of the chat relay
    static class Member extends WebSocketClient {
        /**
         * Written on the client's own thread and polled from the test thread, hence a thread-safe
         * list.
         */
        final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();

        Member(String username) throws Exception {
            // Element 0 of addMember's result is the token placed on the chat socket URL, as the
            // app does with melon_token.
            super(new URI(SimpleConstants.MELON_WS_URL + "?token=" + StandIns.addMember(username, "pw")[0]));
            // Returns only once the handshake is done, so the member can send right away.
            connectBlocking();
        }

        public void onMessage(String s) {
            try {
                received.add(new JSONObject(s));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        public void onOpen(ServerHandshake h) {
        }

        public void onClose(int code, String reason, boolean remote) {
        }

        public void onError(Exception e) {
        }
    }

    private static void startChat(String username) throws Exception {
        logIn(username);
        // Builds WSService and delivers one start command, as MainActivity's startService would.
        Robolectric.buildService(WSService.class, new Intent()).create().startCommand(0, 1);
    }

    @Test
    public void aConversationGoesBothWaysThroughTheRelay() throws Exception {
        final Member bob = new Member("bob");
        startChat("alice");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Two connections under alice's token must be open before sending, because a send
                // made before a wrapper's socket is set is dropped.
                return StandIns.connections("alice") == 2;
            }
        });

        Intent intent = new Intent().putExtra("talking_to", "bob");
        // setup runs through onResume, so the activity's receiver is registered before bob
        // replies.
        ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        ((EditText) conversation.findViewById(R.id.editTextMessage)).setText("Hello Bob");
        // The click stores alice's row locally and broadcasts the message for the wrapper to send.
        conversation.findViewById(R.id.buttonSend).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return bob.received.size() == 1;
            }
        });
        // The server supplies from; the outgoing JSON carries only to, text and uuid.
        assertEquals("alice", bob.received.get(0).getString("from"));
        assertEquals("Hello Bob", bob.received.get(0).getString("text"));

        // No uuid is given, so the stored row gets an empty one.
        bob.send(new JSONObject().put("type", "message").put("to", "alice").put("text", "Hi Alice").toString());
        final ListView listView = (ListView) conversation.findViewById(R.id.listView);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Two rows are expected: alice's own message and bob's reply, both filed under
                // bob.
                return listView.getAdapter().getCount() == 2;
            }
        });
        // CursorAdapter.getItem returns its cursor moved to that position.
        Cursor reply = (Cursor) listView.getAdapter().getItem(1);
        assertEquals("bob", reply.getString(reply.getColumnIndex(SimpleSqliteHelper.MESSAGE_FROM_USER)));
        assertEquals("Hi Alice", reply.getString(reply.getColumnIndex(SimpleSqliteHelper.MESSAGE_TEXT)));
        // An incoming message is filed under its sender.
        assertEquals("bob", reply.getString(reply.getColumnIndex(SimpleSqliteHelper.MESSAGE_CONVERSATION_WITH)));
        bob.closeBlocking();
    }

    @Test
    public void roomMessagesGoBothWays() throws Exception {
        final Member dan = new Member("dan");
        // dan joins without the code that CayirClientWrapper sends.
        dan.send(new JSONObject().put("type", "join").put("room", SimpleConstants.CAYIR_ROOM).toString());
        startChat("cora");
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for the join that the room wrapper sends once its socket opens.
                return StandIns.inRoom("cora", SimpleConstants.CAYIR_ROOM);
            }
        });

        final List<Intent> broadcasts = new CopyOnWriteArrayList<Intent>();
        // Records every room broadcast, in place of a room screen.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter(SimpleConstants.CAYIR_MESSAGE_TO_CLIENT));
        dan.send(new JSONObject().put("type", "room_message").put("room", SimpleConstants.CAYIR_ROOM).put("text", "Hi all").toString());
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !broadcasts.isEmpty();
            }
        });
        assertEquals("dan", broadcasts.get(0).getStringExtra("from"));
        assertEquals("Hi all", broadcasts.get(0).getStringExtra("text"));

        // Only a text extra is sent; the room wrapper adds the type and the room.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(SimpleConstants.CAYIR_MESSAGE_TO_SERVER).putExtra("text", "Hello room"));
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Exactly one message: dan's own earlier room message must not come back to him,
                // and this one must arrive.
                return dan.received.size() == 1;
            }
        });
        assertEquals("cora", dan.received.get(0).getString("from"));
        assertEquals("Hello room", dan.received.get(0).getString("text"));
        dan.closeBlocking();
    }
}
