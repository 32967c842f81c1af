/*
 * Owns one websocket to the chat server and bridges it to local broadcasts in both directions. The
 * receiver registered in the constructor turns each broadcast of the chosen action into JSON
 * through toServer and sends it, but only after the connection from onStart has completed; until
 * then those sends are skipped. Incoming text frames are parsed and handed to onMessage.
 * Subclasses pick the action through the protected constructor and override onConnected, toServer
 * and onMessage.
 */
package com.obvevo.cougardatingsite;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

import org.json.JSONException;
import org.json.JSONObject;

// The member's own messages: MELON_MESSAGE_TO_SERVER broadcasts go out on the chat socket,
// messages for the member are kept in the messages table and broadcast as MELON_MESSAGE_TO_CLIENT.
public class MelonClientWrapper {

    protected Context mContext;
    /**
     * Null until the connect callback succeeds, and never cleared afterwards.
     */
    protected WebSocket mWebSocket = null;
    /**
     * Blocks a second connect and is reset only when a connect attempt fails.
     */
    private boolean mStarted = false;
    /**
     * Set only by the public constructor, after the delegated constructor has registered the
     * receiver.
     */
    private SimpleSqliteHelper mSqliteHelper;

    public MelonClientWrapper(Context context) {
        this(context, SimpleConstants.MELON_MESSAGE_TO_SERVER);
        mSqliteHelper = new SimpleSqliteHelper(context);
    }

    // the intents of the broadcast `action` go to the server, as toServer makes them
    protected MelonClientWrapper(Context context, String action) {
        mContext = context;
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                try {
                    // A broadcast that arrives before the socket opens is dropped, not queued.
                    if (mWebSocket != null)
                        mWebSocket.send(toServer(intent).toString());
                } catch (JSONException e) {
                    // If toServer fails, the error is logged and that one message is lost.
                    Log.d("MELON", "error", e);
                }
            }
        }, new IntentFilter(action));
    }

    /**
     * Because the method is synchronized and checks mStarted, repeated or concurrent calls open at
     * most one socket while a connect is pending or done.
     */
    public synchronized void onStart() {
        if (mStarted)
            return;
        mStarted = true;

        String token = PreferenceManager.getDefaultSharedPreferences(mContext).getString("melon_token", "");
        // The melon_token is URL-encoded into the query; an empty stored token still triggers a
        // connect attempt.
        AsyncHttpClient.getDefaultInstance().websocket(SimpleConstants.MELON_WS_URL + "?token=" + Uri.encode(token), null,
                new AsyncHttpClient.WebSocketConnectCallback() {
                    @Override
                    public void onCompleted(Exception ex, WebSocket webSocket) {
                        if (ex != null) {
                            Log.d("MELON", "connect error", ex);
                            // Clearing the flag lets a later onStart try again.
                            mStarted = false;
                            return;
                        }
                        // Assigned before onConnected runs, so a subclass can send from that hook.
                        mWebSocket = webSocket;
                        webSocket.setStringCallback(new WebSocket.StringCallback() {
                            @Override
                            public void onStringAvailable(String s) {
                                try {
                                    onMessage(new JSONObject(s));
                                } catch (JSONException e) {
                                    // Frames that are not JSON, and JSONExceptions from onMessage
                                    // such as a missing from or text, are logged and skipped.
                                    Log.d("MELON", "bad message " + s, e);
                                }
                            }
                        });
                        onConnected();
                    }
                });
    }

    protected void onConnected() {
    }

    protected JSONObject toServer(Intent intent) throws JSONException {
        return new JSONObject().put("type", "message").put("to", intent.getStringExtra("to"))
                .put("text", intent.getStringExtra("text")).put("uuid", intent.getStringExtra("uuid"));
    }

    protected void onMessage(JSONObject jo) throws JSONException {
        if (!jo.optString("type").equals("message"))
            return;

        String from = jo.getString("from");
        ContentValues values = new ContentValues();
        values.put(SimpleSqliteHelper.MESSAGE_FROM_USER, from);
        values.put(SimpleSqliteHelper.MESSAGE_TEXT, jo.getString("text"));
        // The sender is stored as the conversation partner, so the row appears in the conversation
        // opened with them.
        values.put(SimpleSqliteHelper.MESSAGE_CONVERSATION_WITH, from);
        // uuid is optional; when it is absent, an empty string is stored.
        values.put(SimpleSqliteHelper.MESSAGE_UUID, jo.optString("uuid"));
        mSqliteHelper.getWritableDatabase().insert(SimpleSqliteHelper.TABLE_MESSAGES, null, values);

        // The broadcast goes out only after the insert, so a listener that queries the table again
        // finds the new row.
        Intent intent = new Intent(SimpleConstants.MELON_MESSAGE_TO_CLIENT);
        intent.putExtra("from", from);
        intent.putExtra("text", jo.getString("text"));
        mContext.sendBroadcast(intent);
    }
}
