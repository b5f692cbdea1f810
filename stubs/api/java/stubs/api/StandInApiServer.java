// A small stand-in for the app's web API, which can't be had here.
// It runs in-process on loopback for the tests and the start; the app reaches it
// through the http.proxyHost/http.proxyPort settings, so it answers whatever host
// is named in the absolute request URI.
package stubs.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Serves the catalogue in catalogue.json, with per-user likes, view counts and thumbnails. */
public final class StandInApiServer {
    private static final String MEDIA = "http://media-host.example";
    private static final int PAGE_SIZE = 8;

    static {
        System.setProperty("java.awt.headless", "true");
    }

    /** One video, audio or artist of the catalogue, with its live counters. */
    private static final class Item {
        final String kind;
        final String category;
        final JSONObject data;
        final Set<String> likers = new HashSet<>();
        int views;

        Item(String kind, String category, JSONObject data) {
            this.kind = kind;
            this.category = category;
            this.data = data;
        }
    }

    private final Map<String, List<Item>> categories = new LinkedHashMap<>();
    private final Map<String, Item> items = new LinkedHashMap<>();
    private final Map<String, String> users = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final HttpServer server;

    private StandInApiServer() throws IOException {
        try (InputStream in = StandInApiServer.class.getResourceAsStream("catalogue.json")) {
            JSONArray cats = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getJSONArray("categories");
            for (int i = 0; i < cats.length(); i++) {
                JSONObject cat = cats.getJSONObject(i);
                List<Item> list = new ArrayList<>();
                JSONArray arr = cat.getJSONArray("items");
                for (int j = 0; j < arr.length(); j++) {
                    Item it = new Item(cat.getString("kind"), cat.getString("id"), arr.getJSONObject(j));
                    list.add(it);
                    items.put(it.data.getString("id"), it);
                }
                categories.put(cat.getString("id"), list);
            }
        } catch (JSONException e) {
            throw new IOException("bad catalogue.json", e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    /** Loads the catalogue and starts serving on a free loopback port. */
    public static StandInApiServer start() throws IOException {
        return new StandInApiServer();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The absolute request URIs received so far, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Every audio and video stream URL in the catalogue. */
    public Set<String> streamUrls() {
        Set<String> urls = new LinkedHashSet<>();
        for (Item it : items.values()) {
            String id = it.data.optString("id");
            if (it.kind.equals("audio")) {
                urls.add(MEDIA + "/streams/audio/" + id + ".mp3");
            } else if (it.kind.equals("video")) {
                JSONArray q = it.data.optJSONArray("qualities");
                for (int i = 0; i < q.length(); i++) {
                    urls.add(videoUrl(id, q.optString(i)));
                }
            }
        }
        return urls;
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        synchronized (requests) {
            requests.add(uri.toString());
        }
        Object answer;
        try {
            answer = route(uri.getPath().replaceAll("^/+", "").split("/"), query(uri.getRawQuery()));
        } catch (Exception e) {
            answer = null;
        }
        try {
            if (answer == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            boolean png = answer instanceof byte[];
            byte[] body = png ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", png ? "image/png" : "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    /** Answers one request: a JSONObject/JSONArray, PNG bytes, or null for 404. */
    private synchronized Object route(String[] s, Map<String, String> q) throws Exception {
        int n = s.length;
        String last = s[n - 1];
        String prev = n > 1 ? s[n - 2] : "";
        String user = q.get("user_id");
        if (last.endsWith(".png") && Arrays.asList(s).contains("thumbs")) {
            return png(String.join("/", s));
        }
        if (prev.equals("user")) {
            String id = users.computeIfAbsent(last, k -> String.valueOf(users.size() + 1));
            return new JSONObject().put("id", id).put("udid", last);
        }
        if (prev.equals("project_categories")) {
            List<Item> list = categories.get(last);
            if (list == null) {
                return null;
            }
            int page = Integer.parseInt(q.getOrDefault("page", "1"));
            JSONArray data = new JSONArray();
            for (int i = Math.max(0, (page - 1) * PAGE_SIZE); i < Math.min(list.size(), page * PAGE_SIZE); i++) {
                data.put(render(list.get(i), user));
            }
            return new JSONObject().put("page_size", String.valueOf(data.length())).put("data", data);
        }
        if (n >= 3 && s[n - 3].equals("related")) {
            Item it = find(prev, last);
            if (it == null) {
                return null;
            }
            JSONArray out = new JSONArray();
            for (Item other : categories.get(it.category)) {
                if (other != it) {
                    out.put(render(other, user));
                }
            }
            return out;
        }
        if (n >= 4 && (s[n - 4].equals("like") || s[n - 4].equals("unlike"))) {
            Item it = find(s[n - 3], prev);
            if (it == null) {
                return null;
            }
            if (s[n - 4].equals("like")) {
                it.likers.add(last);
            } else {
                it.likers.remove(last);
            }
            return new JSONObject().put("likes", String.valueOf(likes(it)));
        }
        if (n >= 3 && last.equals("update_view") && s[n - 3].endsWith("s")) {
            Item it = find(s[n - 3].substring(0, s[n - 3].length() - 1), prev);
            if (it == null) {
                return null;
            }
            it.views++;
            return new JSONObject().put("views", String.valueOf(it.data.getInt("views") + it.views));
        }
        return null;
    }

    /** The item with this id, if it is of this kind. */
    private Item find(String kind, String id) {
        Item it = items.get(id);
        return it != null && it.kind.equals(kind) ? it : null;
    }

    private static int likes(Item it) throws JSONException {
        return it.data.getInt("likes") + it.likers.size();
    }

    /** The item as the app expects it, seen by the given user (may be null). */
    private static JSONObject render(Item it, String user) throws JSONException {
        JSONObject d = it.data;
        String id = d.getString("id");
        JSONObject thumbs = new JSONObject();
        for (String size : new String[] {"original", "medium", "thumb"}) {
            thumbs.put(size, MEDIA + "/thumbs/" + it.kind + "/" + id + "/" + size + ".png");
        }
        JSONObject o = new JSONObject().put("id", id);
        if (it.kind.equals("artist")) {
            return o.put("name", d.getString("name")).put("thumbs", thumbs)
                    .put("audio_category_id", d.isNull("audio_category_id") ? JSONObject.NULL : d.getString("audio_category_id"))
                    .put("video_category_id", d.isNull("video_category_id") ? JSONObject.NULL : d.getString("video_category_id"));
        }
        o.put("title", d.getString("title"))
                .put("likes", String.valueOf(likes(it)))
                .put("views", String.valueOf(d.getInt("views") + it.views))
                .put("duration", d.getString("duration"))
                .put("is_liked", String.valueOf(user != null && it.likers.contains(user)))
                .put("thumbs", thumbs);
        if (it.kind.equals("audio")) {
            return o.put("url", MEDIA + "/streams/audio/" + id + ".mp3");
        }
        JSONArray qualities = new JSONArray();
        JSONArray heights = d.getJSONArray("qualities");
        for (int i = 0; i < heights.length(); i++) {
            String h = heights.getString(i);
            qualities.put(new JSONObject().put("height", h).put("url", videoUrl(id, h)));
        }
        return o.put("qualities", qualities);
    }

    private static String videoUrl(String id, String height) {
        return MEDIA + "/streams/video/" + id + "/" + height + ".mp4";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    /** A 32x24 PNG in one colour derived from the path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
        int rgb = path.hashCode() & 0xFFFFFF;
        for (int y = 0; y < 24; y++) {
            for (int x = 0; x < 32; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
