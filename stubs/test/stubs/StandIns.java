// Stand-ins for the app's servers (accounts, profiles, images, chat), which can't be had here: all data in memory.
package stubs;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.security.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.net.ssl.*;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.json.*;

public class StandIns {
    public static final List<String> feedback = Collections.synchronizedList(new ArrayList<String>());
    static final Object DATA = new Object();
    static final Charset UTF8 = Charset.forName("UTF-8"), RAW = Charset.forName("ISO-8859-1");
    static final String API = "/api/1/simple_cougar/", IMG = "/apps/simple_cougar/images/";
    static final String[][] PLACES = {{"1", "London"}, {"2", "Paris"}, {"3", "New York"}};
    static final String NEEDS_TOKEN = " profile_update profile_photo_update favorite_list favorited_me_list"
            + " favorite_add favorite_delete is_favorited feedback_add notification_list update_last_seen ";
    static Map<String, String[]> accounts = new HashMap<>();
    static Map<String, Profile> profiles = new LinkedHashMap<>();
    static Set<String> favorites = new HashSet<>();
    static Map<String, List<JSONObject>> notes = new HashMap<>();
    static List<HttpServer> servers = new ArrayList<>();
    static List<ExecutorService> pools = new ArrayList<>();
    static Chat chat;

    public static void start() {
        synchronized (DATA) {
            accounts.clear(); profiles.clear(); favorites.clear(); notes.clear(); feedback.clear();
        }
        try {
            SSLContext tls = tls();
            serve("127.0.0.2", 443, tls, 0);
            serve("127.0.0.3", 8081, tls, 1);
            serve("127.0.0.4", 443, tls, 2);
            chat = new Chat();
            chat.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls));
            chat.start();
            if (!chat.started.await(10, TimeUnit.SECONDS) || chat.failure != null)
                throw new IOException("chat did not start", chat.failure);
        } catch (Exception e) {
            stop();
            throw new RuntimeException(e);
        }
    }

    public static void stop() {
        for (HttpServer s : servers) s.stop(0);
        for (ExecutorService p : pools) p.shutdownNow();
        servers.clear();
        pools.clear();
        try {
            if (chat != null) chat.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        chat = null;
    }

    public static String[] addMember(String username, String password) {
        synchronized (DATA) {
            return new String[] {account(username, password)[2], signin(username)};
        }
    }

    public static Profile profile(String username) {
        synchronized (DATA) { return profiles.get(username); }
    }

    public static int connections(String username) {
        return Collections.frequency(chat.users.values(), username);
    }

    public static boolean inRoom(String username, String room) {
        for (Map.Entry<org.java_websocket.WebSocket, String> e : chat.users.entrySet())
            if (e.getValue().equals(username) && chat.rooms.get(e.getKey()).contains(room)) return true;
        return false;
    }

    // {username, password, token, namespace, gcm_reg_id}
    static String[] account(String username, String password) {
        String[] a = {username, password, UUID.randomUUID().toString(), null, null};
        accounts.put(username, a);
        return a;
    }

    static String accountUser(String token) {
        synchronized (DATA) {
            for (String[] a : accounts.values()) if (a[2].equals(token)) return a[0];
            return null;
        }
    }

    static String signin(String username) {
        Profile q = profiles.get(username);
        if (q == null) {
            q = new Profile();
            q.username = username;
            q.token = UUID.randomUUID().toString();
            profiles.put(username, q);
        }
        return q.token;
    }

    static SSLContext tls() throws Exception {
        Provider[] ps = Security.getProviders();
        int at = 0;
        for (int i = 0; i < ps.length; i++) if (ps[i].getName().equals("Conscrypt")) at = i + 1;
        if (at > 0) Security.removeProvider("Conscrypt");
        if (System.getProperty("jdk.tls.namedGroups") == null)
            System.setProperty("jdk.tls.namedGroups", "secp256r1,secp384r1,secp521r1");
        try {
            char[] pw = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(new File("stubs/servers.p12"))) { ks.load(in, pw); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            ssl.createSSLEngine();
            return ssl;
        } finally {
            if (at > 0) Security.insertProviderAt(ps[at - 1], at);
        }
    }

    static void serve(String host, int port, SSLContext tls, final int kind) throws IOException {
        HttpsServer s = HttpsServer.create(new InetSocketAddress(host, port), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(tls));
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        });
        s.createContext("/", x -> respond(x, kind));
        s.setExecutor(pool);
        s.start();
        servers.add(s);
        pools.add(pool);
    }

    static void respond(HttpExchange x, int kind) throws IOException {
        Object r;
        try {
            byte[] body = x.getRequestBody().readAllBytes();
            String path = x.getRequestURI().getPath(), type = x.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> p = new HashMap<>();
            form(p, x.getRequestURI().getRawQuery());
            if (type != null && type.startsWith("multipart/")) multipart(p, body, type);
            else form(p, new String(body, UTF8));
            synchronized (DATA) { r = kind == 0 ? accounts(path, p) : kind == 1 ? profiles(path, p) : image(path); }
        } catch (Exception e) {
            e.printStackTrace();
            r = e;
        }
        byte[] out = r instanceof byte[] ? (byte[]) r : String.valueOf(r).getBytes(UTF8);
        x.getResponseHeaders().set("Content-Type", r instanceof byte[] ? "image/jpeg" : "application/json; charset=utf-8");
        x.sendResponseHeaders(r == null ? 404 : r instanceof Exception ? 500 : 200, out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    static void form(Map<String, String> p, String s) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    static void multipart(Map<String, String> p, byte[] body, String type) {
        String b = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(body, RAW).split(Pattern.quote(b))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher m = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (!m.find()) continue;
            String v = part.substring(h + 4);
            p.put(m.group(1), v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v);
        }
    }

    static JSONObject obj(String k, Object v) throws JSONException {
        return new JSONObject().put(k, v);
    }

    static Object accounts(String path, Map<String, String> p) throws JSONException {
        String op = path.substring(path.lastIndexOf('/') + 1), u = p.get("username");
        String[] a = u == null ? null : accounts.get(u);
        if (!path.equals("/api/1/" + op)) return null;
        if (op.equals("create_user")) {
            if (u == null || a != null) return obj("error", "username_not_available");
            return obj("token", account(u, p.get("password"))[2]);
        }
        if (op.equals("get_user_token"))
            return a != null && a[1].equals(p.get("password")) ? obj("token", a[2]) : obj("error", "wrong_username_or_password");
        if (!op.equals("update_gcm_id_with_namespace")) return null;
        a = accounts.get(String.valueOf(accountUser(p.get("token"))));
        if (a == null) return obj("error", "invalid_token");
        a[3] = p.get("namespace");
        a[4] = p.get("gcm_reg_id");
        return obj("success", true);
    }

    static Object image(String path) {
        if (!path.startsWith(IMG + "profile/") && !path.startsWith(IMG + "profile_50/") || !path.endsWith(".jpg")) return null;
        Profile q = profiles.get(path.substring(path.lastIndexOf('/') + 1, path.length() - 4));
        return q == null ? null : q.photo;
    }

    static String s(String v) {
        return v == null ? "" : v;
    }

    static boolean given(String v) {
        return v != null && !v.isEmpty();
    }

    static String set(Map<String, String> p, String k, String old) {
        return p.containsKey(k) ? p.get(k) : old;
    }

    static JSONObject item(Profile q) throws JSONException {
        String place = "";
        for (String[] pl : PLACES) if (pl[0].equals(q.place)) place = pl[1];
        return new JSONObject().put("username", q.username).put("bio", s(q.bio)).put("birth_date", s(q.birthDate))
                .put("photo", q.photo == null ? "" : "https://images.example" + IMG + "profile/" + q.username + ".jpg")
                .put("place", place);
    }

    static boolean matches(Profile q, Map<String, String> p) {
        String g = p.get("gender"), m = p.get("looking_for_male"), f = p.get("looking_for_female"), pl = p.get("place");
        String from = p.get("birth_date_start"), to = p.get("birth_date_end"), age = p.get("looking_for_age");
        if (given(g) && !g.equals(q.gender) || given(m) && !m.equals(q.lookingForMale)
                || given(f) && !f.equals(q.lookingForFemale) || given(pl) && !pl.equals("0") && !pl.equals(q.place))
            return false;
        if ((given(from) || given(to)) && (!given(q.birthDate)
                || given(from) && q.birthDate.compareTo(from) < 0 || given(to) && q.birthDate.compareTo(to) > 0))
            return false;
        try {
            return !given(age) || Integer.parseInt(q.lookingForAgeStart.trim()) <= Integer.parseInt(age.trim())
                    && Integer.parseInt(age.trim()) <= Integer.parseInt(q.lookingForAgeEnd.trim());
        } catch (RuntimeException e) {
            return false;
        }
    }

    static Object profiles(String path, Map<String, String> p) throws Exception {
        if (!path.startsWith(API)) return null;
        String op = path.substring(API.length()), fav = p.get("favorited_username");
        List<Profile> all = new ArrayList<>(profiles.values()), list = new ArrayList<>();
        Collections.reverse(all);
        Profile me = null;
        for (Profile q : all) if (q.token.equals(p.get("token"))) me = q;
        if (op.equals("melon_signin")) {
            String u = accountUser(p.get("melon_token"));
            return u == null ? obj("error", "invalid_token") : obj("token", signin(u));
        }
        if (op.equals("get_places")) {
            JSONArray r = new JSONArray();
            for (String[] pl : PLACES) r.put(new JSONObject().put("Code", pl[0]).put("Name", pl[1]));
            return r;
        }
        if (op.startsWith("get_profile_info/")) {
            Profile q = profiles.get(op.substring(17));
            return q == null ? obj("error", "not_found") : item(q).put("gender", s(q.gender));
        }
        if (op.matches("latest_profiles|search_profiles|search_profile_with_username")) {
            String part = s(p.get("username")).toLowerCase();
            for (Profile q : all)
                if (op.startsWith("latest") || op.equals("search_profiles") && matches(q, p)
                        || op.endsWith("username") && q.username.toLowerCase().contains(part)) list.add(q);
            if (!op.endsWith("username")) {
                int off = Math.min(list.size(), Math.max(0, given(p.get("offset")) ? Integer.parseInt(p.get("offset").trim()) : 0));
                list = list.subList(off, Math.min(off + 10, list.size()));
            }
        } else if (!NEEDS_TOKEN.contains(" " + op + " ")) {
            return null;
        } else if (me == null) {
            return obj("error", "invalid_token");
        } else if (op.equals("favorite_list") || op.equals("favorited_me_list")) {
            for (Profile q : all)
                if (favorites.contains(op.equals("favorite_list") ? me.username + "\n" + q.username : q.username + "\n" + me.username))
                    list.add(q);
        } else if (op.equals("profile_update")) {
            me.bio = set(p, "bio", me.bio);
            me.gender = set(p, "gender", me.gender);
            me.lookingForMale = set(p, "looking_for_male", me.lookingForMale);
            me.lookingForFemale = set(p, "looking_for_female", me.lookingForFemale);
            me.place = set(p, "place", me.place);
            me.lookingForAgeStart = set(p, "looking_for_age_start", me.lookingForAgeStart);
            me.lookingForAgeEnd = set(p, "looking_for_age_end", me.lookingForAgeEnd);
            me.birthDate = set(p, "birth_date", me.birthDate);
            me.gcmRegId = set(p, "gcm_reg_id", me.gcmRegId);
        } else if (op.equals("profile_photo_update")) {
            if (!p.containsKey("photo")) return obj("error", "no_photo");
            me.photo = p.get("photo").getBytes(RAW);
        } else if (op.equals("favorite_add")) {
            if (!profiles.containsKey(fav)) return obj("success", false);
            if (favorites.add(me.username + "\n" + fav)) {
                if (!notes.containsKey(fav)) notes.put(fav, new ArrayList<JSONObject>());
                notes.get(fav).add(0, new JSONObject().put("text", me.username + " added you to favorites")
                        .put("click_type", "profile").put("click_value", me.username)
                        .put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
            }
        } else if (op.equals("favorite_delete")) {
            favorites.remove(me.username + "\n" + fav);
        } else if (op.equals("is_favorited")) {
            return obj("is_favorited", favorites.contains(me.username + "\n" + fav));
        } else if (op.equals("feedback_add")) {
            feedback.add(p.get("text"));
        } else if (op.equals("notification_list")) {
            return new JSONArray(notes.containsKey(me.username) ? notes.get(me.username) : list);
        } else if (op.equals("update_last_seen")) {
            me.lastSeen = String.valueOf(System.currentTimeMillis());
            me.gcmRegId = set(p, "gcm_reg_id", me.gcmRegId);
        }
        if (!op.matches(".*(profiles|username|_list)")) return obj("success", true);
        JSONArray r = new JSONArray();
        for (Profile q : list) r.put(item(q));
        return r;
    }
}
