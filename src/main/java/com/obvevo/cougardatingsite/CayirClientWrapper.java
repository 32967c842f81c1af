/*
 * Reuses the parent's socket, connect guard and broadcast receiver for one group room, and changes
 * only its three hooks: the join sent when the socket opens, the JSON built from an outgoing
 * broadcast, and which incoming frames are rebroadcast.
 */
package com.obvevo.cougardatingsite;

import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

// The room CAYIR_ROOM on the same chat socket: CAYIR_MESSAGE_TO_SERVER broadcasts go to the room,
// the room's messages are broadcast as CAYIR_MESSAGE_TO_CLIENT.
public class CayirClientWrapper extends MelonClientWrapper {

    public CayirClientWrapper(Context context) {
        // The two-argument parent constructor registers the receiver for the room action but
        // creates no SimpleSqliteHelper.
        super(context, SimpleConstants.CAYIR_MESSAGE_TO_SERVER);
    }

    @Override
    protected void onConnected() {
        // JSONObject.quote adds the surrounding quotes and escapes the constant values.
        mWebSocket.send("{\"type\":\"join\",\"room\":" + JSONObject.quote(SimpleConstants.CAYIR_ROOM)
                + ",\"code\":" + JSONObject.quote(SimpleConstants.CAYIR_CODE) + "}");
    }

    @Override
    protected JSONObject toServer(Intent intent) throws JSONException {
        return new JSONObject().put("type", "room_message").put("room", SimpleConstants.CAYIR_ROOM)
                .put("text", intent.getStringExtra("text"));
    }

    @Override
    protected void onMessage(JSONObject jo) {
        // Only room_message frames are rebroadcast here; a frame of any other type arriving on
        // this socket is dropped.
        if (!jo.optString("type").equals("room_message"))
            return;

        Intent intent = new Intent(SimpleConstants.CAYIR_MESSAGE_TO_CLIENT);
        intent.putExtra("from", jo.optString("from"));
        intent.putExtra("text", jo.optString("text"));
        mContext.sendBroadcast(intent);
    }
}
