// Stand-in for the chat relay (wss://chat.example/chatsocket), which can't be had here: relays frames in memory.
package stubs;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.*;
import java.util.concurrent.*;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

class Chat extends WebSocketServer {
    final Map<WebSocket, String> users = new ConcurrentHashMap<>();
    final Map<WebSocket, Set<String>> rooms = new ConcurrentHashMap<>();
    final CountDownLatch started = new CountDownLatch(1);
    volatile Exception failure;

    Chat() {
        super(new InetSocketAddress("127.0.0.5", 443));
        setReuseAddr(true);
        setDaemon(true);
    }

    public void onOpen(WebSocket c, ClientHandshake h) {
        String user = null;
        try {
            URI u = URI.create(h.getResourceDescriptor());
            Map<String, String> p = new HashMap<>();
            StandIns.form(p, u.getRawQuery());
            if ("/chatsocket".equals(u.getPath())) user = StandIns.accountUser(p.get("token"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (user == null) { c.close(); return; }
        users.put(c, user);
        rooms.put(c, Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>()));
    }

    public void onMessage(WebSocket c, String text) {
        String from = users.get(c);
        if (from == null) return;
        try {
            JSONObject m = new JSONObject(text), out = new JSONObject();
            String type = m.optString("type"), room = m.optString("room");
            if (type.equals("join")) { rooms.get(c).add(room); return; }
            out.put("type", type).put("from", from).put("text", m.optString("text"));
            if (type.equals("message")) out.put("uuid", m.optString("uuid"));
            else if (type.equals("room_message")) out.put("room", room);
            else return;
            for (WebSocket o : users.keySet()) {
                boolean to = type.equals("message") ? m.optString("to").equals(users.get(o))
                        : o != c && rooms.containsKey(o) && rooms.get(o).contains(room);
                if (to && o.isOpen()) o.send(out.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClose(WebSocket c, int code, String reason, boolean remote) {
        users.remove(c);
        rooms.remove(c);
    }

    public void onError(WebSocket c, Exception e) {
        if (c == null) { failure = e; started.countDown(); }
    }

    public void onStart() {
        started.countDown();
    }
}
