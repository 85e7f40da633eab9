/*
 * GraphServer: a stand-in for the Facebook Graph API and for facebook.com video pages, used by the
 * tests and by the start command. It serves, on 127.0.0.1, what the app reads and writes:
 *   GET  /PAGE/videos, /PAGE/posts        newest first, "limit" per page, paging.next with "after"
 *   GET  /me/likes                        the local account's liked pages
 *   GET  /?ids=A,B                        page details keyed by id (unknown ids map to null)
 *   GET  /search?q=Q&type=page            pages whose name contains Q
 *   GET  /ID?fields=comments{...}         first page of comments of a video, post or comment
 *   GET  /ID/comments                     further pages of comments (paging.next links)
 *   POST /ID/comments, DELETE /COMMENT    add a comment as the token's user, delete one's own
 *   GET  /OWNER/videos/VIDEO              facebook.com video page holding "hd_src" and "sd_src"
 *   GET  /fbcdn/..., /pic/WxH/NAME.png    placeholder video bytes and solid-colour PNGs of WxH
 * Graph API calls need access_token (query string or form body). Media and video pages do not.
 * The data comes from graph-data.json (system property "graph.data" overrides the path). Comments
 * added or deleted live in memory only; every answer is computed from the data plus these changes.
 * Uses only the JDK and the common subset of org.json that Android's framework jar also has.
 */
package graph;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class GraphServer {
    private static final String DEFAULT_DATA = "stubs/host/graph/graph-data.json";
    private static final String JSON = "application/json; charset=UTF-8";
    private static final int DEFAULT_LIMIT = 10;
    /** A minimal MP4 "ftyp" box: enough bytes to look like a video file. */
    private static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0,
            'm', 'p', '4', '2', 'i', 's', 'o', 'm'};
    private static final Comparator<JSONObject> NEWEST_FIRST = new Comparator<JSONObject>() {
        public int compare(JSONObject a, JSONObject b) {
            return b.optString("created_time").compareTo(a.optString("created_time"));
        }
    };

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;

    // The data, read once. Items and comments are kept as they appear in the data file.
    private final JSONObject me;
    private final Map<String, String> users = new HashMap<>();               // user id -> name
    private final Map<String, JSONObject> pages = new LinkedHashMap<>();     // page id -> page
    private final Map<String, List<JSONObject>> videosOf = new HashMap<>();  // page id -> videos
    private final Map<String, List<JSONObject>> postsOf = new HashMap<>();   // page id -> posts
    private final Map<String, JSONObject> videos = new HashMap<>();          // own id -> video
    private final Map<String, String> ownerOf = new HashMap<>();             // video id -> page id
    private final Map<String, JSONObject> posts = new HashMap<>();           // PAGE_POST -> post
    // The comments, changed by POST and DELETE: target key -> comments oldest first, and id -> comment.
    private final Map<String, List<JSONObject>> comments = new HashMap<>();
    private final Map<String, JSONObject> commentById = new HashMap<>();
    private final Map<String, String> targetOf = new HashMap<>();            // comment id -> target key
    private int nextComment = 50001;

    private GraphServer(JSONObject data) throws IOException, JSONException {
        me = data.getJSONObject("me");
        users.put(me.getString("id"), me.getString("name"));
        JSONObject u = data.getJSONObject("users");
        for (Iterator<?> it = u.keys(); it.hasNext(); ) {
            String id = (String) it.next();
            users.put(id, u.getString(id));
        }
        JSONArray pageList = data.getJSONArray("pages");
        for (int i = 0; i < pageList.length(); i++) {
            JSONObject page = pageList.getJSONObject(i);
            String pageId = page.getString("id");
            pages.put(pageId, page);
            videosOf.put(pageId, sorted(page.optJSONArray("videos"), NEWEST_FIRST));
            postsOf.put(pageId, sorted(page.optJSONArray("posts"), NEWEST_FIRST));
            for (JSONObject v : videosOf.get(pageId)) {
                videos.put(v.getString("id"), v);
                ownerOf.put(v.getString("id"), pageId);
            }
            for (JSONObject p : postsOf.get(pageId)) posts.put(p.getString("id"), p);
        }
        JSONObject c = data.getJSONObject("comments");
        for (Iterator<?> it = c.keys(); it.hasNext(); ) {
            String target = (String) it.next();
            addComments(target, c.getJSONArray(target));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "graph-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Binds 127.0.0.1 on a free port, loads the data file and starts serving. */
    public static GraphServer start() throws IOException {
        String path = System.getProperty("graph.data", DEFAULT_DATA);
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        GraphServer server;
        try {
            server = new GraphServer(new JSONObject(text));
        } catch (JSONException e) {
            throw new IOException("bad Graph stand-in data in " + path + ": " + e.getMessage(), e);
        }
        server.http.start();
        return server;
    }

    /** The base url, e.g. "http://127.0.0.1:40123" (no trailing slash). */
    public String url() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- loading

    private static List<JSONObject> sorted(JSONArray array, Comparator<JSONObject> order) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) list.add(array.getJSONObject(i));
        if (order != null) Collections.sort(list, order);
        return list;
    }

    /** Stores comments (and, recursively, their "replies") under a target key, oldest first. */
    private void addComments(String target, JSONArray array) throws JSONException {
        List<JSONObject> list = sorted(array, Collections.reverseOrder(NEWEST_FIRST));
        comments.put(target, list);
        for (JSONObject c : list) {
            commentById.put(c.getString("id"), c);
            targetOf.put(c.getString("id"), target);
            if (c.has("replies")) addComments(c.getString("id"), c.getJSONArray("replies"));
        }
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** A Graph API error, answered as {"error":{"message","type","code"}}. */
    private static final class GraphError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final String type;
        final int code;

        GraphError(int status, String type, int code, String message) {
            super(message);
            this.status = status;
            this.type = type;
            this.code = code;
        }
    }

    private static GraphError unknown(String verb, String id) {
        return new GraphError(400, "GraphMethodException", 100, "Unsupported " + verb + " request. Object with ID '" + id
                + "' does not exist, cannot be loaded due to missing permissions, or does not support this operation");
    }

    private void handle(HttpExchange ex) throws IOException {
        Answer answer;
        try {
            Map<String, String> q = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), q);
            if (!"GET".equals(ex.getRequestMethod())) parseForm(readBody(ex.getRequestBody()), q);
            List<String> segs = new ArrayList<>();
            for (String s : ex.getRequestURI().getRawPath().split("/")) {
                if (!s.isEmpty()) segs.add(URLDecoder.decode(s, "UTF-8"));
            }
            String method = ex.getRequestMethod();
            synchronized (this) {
                answer = route(method, segs, q);
            }
        } catch (GraphError e) {
            answer = error(e.status, e.type, e.code, e.getMessage());
        } catch (Exception e) {
            answer = error(500, "GraphServerException", 1, "stand-in failure: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", answer.type);
        boolean noBody = answer.body.length == 0;
        ex.sendResponseHeaders(answer.status, noBody ? -1 : answer.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!noBody) out.write(answer.body);
        }
    }

    private Answer route(String method, List<String> s, Map<String, String> q) throws Exception {
        int n = s.size();
        // Media and facebook.com pages: no token needed.
        if (n >= 1 && s.get(0).equals("fbcdn")) return new Answer(200, "video/mp4", MP4);
        if (n == 3 && s.get(0).equals("pic")) return picture(s.get(1), s.get(2));
        if (n == 3 && s.get(1).equals("videos")) return videoPage(s.get(0), s.get(2));
        // Graph API.
        String user = userOf(q.get("access_token"));
        if (n == 0 && "GET".equals(method)) return json(ids(q.get("ids")));
        if (n == 1 && s.get(0).equals("search") && "GET".equals(method)) return json(search(q));
        if (n == 1 && "DELETE".equals(method)) return json(delete(user, s.get(0)));
        if (n == 2 && s.get(1).equals("comments") && "POST".equals(method)) {
            return json(postComment(user, s.get(0), q.get("message")));
        }
        if (n == 1 && "GET".equals(method)) return json(object(user, s.get(0), q));
        if (n == 2 && "GET".equals(method)) return json(edge(user, s.get(0), s.get(1), q));
        throw new GraphError(400, "GraphMethodException", 100, "Unknown path components: /" + String.join("/", s));
    }

    private String userOf(String token) throws GraphError {
        if (token == null || token.isEmpty()) {
            throw new GraphError(400, "OAuthException", 190, "An active access token must be used to query information about the current user.");
        }
        // Only the single token stored under "me" in the data file is accepted, and every call
        // made with it acts as that one account, so another user's valid token gets code 190 here.
        if (!token.equals(me.optString("access_token"))) {
            throw new GraphError(400, "OAuthException", 190, "Invalid OAuth access token.");
        }
        return me.optString("id");
    }

    private static Answer json(JSONObject o) {
        return new Answer(200, JSON, o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Answer error(int status, String type, int code, String message) {
        try {
            // The error object carries only message, type and code; the Graph API usually also
            // sends fields such as fbtrace_id, and this stub never sends them.
            JSONObject e = new JSONObject().put("message", message).put("type", type).put("code", code);
            return new Answer(status, JSON, new JSONObject().put("error", e).toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int r; (r = in.read(chunk)) > 0; ) buf.write(chunk, 0, r);
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Percent-encodes a query value: %20 for spaces, braces, commas etc. encoded too. */
    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static int intParam(Map<String, String> q, String name, int fallback) throws GraphError {
        String v = q.get(name);
        if (v == null || v.isEmpty()) return fallback;
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new GraphError(400, "OAuthException", 100, "(#100) Invalid parameter " + name + ": " + v);
        }
    }

    /**
     * One page of items as {"data":[...],"paging":{...}}. paging.next, while more remain, is an
     * absolute url to path carrying the query "keep" with the effective limit and the next offset.
     */
    private JSONObject slice(List<JSONObject> items, Map<String, String> q, String path, Map<String, String> keep)
            throws IOException, GraphError, JSONException {
        int limit = Math.max(1, Math.min(100, intParam(q, "limit", DEFAULT_LIMIT)));
        // "after" is read as a plain numeric offset into the list, so a next link from a limit of
        // 10 carries after=10, then after=20. The Graph API uses opaque cursor strings, so a
        // client must not parse them as numbers.
        int after = Math.max(0, intParam(q, "after", 0));
        JSONArray data = new JSONArray();
        for (int i = after; i < items.size() && i < after + limit; i++) data.put(items.get(i));
        JSONObject paging = new JSONObject();
        // Paging holds only "next", and only while items remain. This stub never gives the
        // "previous" link or the "cursors" object with "before" and "after" that Graph API cursor
        // paging returns.
        if (after + limit < items.size()) {
            Map<String, String> next = new LinkedHashMap<>(keep);
            next.remove("after");
            next.put("limit", String.valueOf(limit));
            next.put("after", String.valueOf(after + limit));
            StringBuilder url = new StringBuilder(base).append(path);
            char sep = '?';
            for (Map.Entry<String, String> e : next.entrySet()) {
                url.append(sep).append(enc(e.getKey())).append('=').append(enc(e.getValue()));
                sep = '&';
            }
            paging.put("next", url.toString());
        }
        return new JSONObject().put("data", data).put("paging", paging);
    }

    // ---------------------------------------------------------------- lookups

    /**
     * The comment-store key of something that can be commented on: a comment by its id, a video by
     * its own id or by PAGE_VIDEO, a post by PAGE_POST only. Null when unknown.
     */
    private String targetKey(String id) {
        if (commentById.containsKey(id) || videos.containsKey(id) || posts.containsKey(id)) return id;
        int us = id.indexOf('_');
        if (us > 0) {
            String page = id.substring(0, us), video = id.substring(us + 1);
            if (videos.containsKey(video) && page.equals(ownerOf.get(video))) return video;
        }
        return null;
    }

    private List<JSONObject> commentsOf(String key) {
        List<JSONObject> list = comments.get(key);
        return list == null ? Collections.<JSONObject>emptyList() : list;
    }

    private String picUrl(String size, String name) {
        return base + "/pic/" + size + "/" + name + ".png";
    }

    private static JSONObject summary(int count) throws JSONException {
        return new JSONObject().put("data", new JSONArray()).put("summary", new JSONObject().put("total_count", count));
    }

    private static int likes(JSONObject o) throws JSONException {
        return o.has("likes") ? o.getInt("likes") : 0;
    }

    private static JSONObject pictureData(String url) throws JSONException {
        return new JSONObject().put("data", new JSONObject().put("url", url));
    }

    // ---------------------------------------------------------------- rendering

    private JSONObject pageJson(JSONObject p) throws JSONException {
        return new JSONObject().put("id", p.getString("id")).put("name", p.getString("name"))
                .put("about", p.optString("about")).put("category", p.optString("category"))
                .put("picture", pictureData(picUrl("200x200", "p" + p.getString("id"))));
    }

    private JSONObject videoJson(JSONObject v, boolean thumbnails) throws JSONException {
        String id = v.getString("id"), size = v.getString("size");
        JSONObject o = new JSONObject().put("id", id).put("title", v.optString("title"))
                .put("description", v.optString("description")).put("created_time", v.getString("created_time"));
        if (v.has("source")) o.put("source", base + "/fbcdn/v/" + v.getString("source"));
        if (v.has("parent_id")) o.put("parent_id", v.getString("parent_id"));
        if (thumbnails) {
            String[] wh = size.split("x");
            JSONObject t = new JSONObject().put("uri", picUrl(size, "v" + id))
                    .put("width", Integer.parseInt(wh[0])).put("height", Integer.parseInt(wh[1]));
            o.put("thumbnails", new JSONObject().put("data", new JSONArray().put(t)));
        } else {
            o.put("picture", picUrl(size, "v" + id));
        }
        return o.put("comments", summary(commentsOf(id).size())).put("likes", summary(likes(v)));
    }

    private JSONObject postJson(JSONObject p) throws JSONException {
        String id = p.getString("id");
        JSONObject o = new JSONObject().put("id", id);
        if (p.has("name")) o.put("name", p.getString("name"));
        if (p.has("message")) o.put("message", p.getString("message"));
        if (p.has("source")) o.put("source", base + "/fbcdn/v/" + p.getString("source"));
        o.put("full_picture", picUrl(p.getString("size"), "p" + id)).put("created_time", p.getString("created_time"));
        if (p.has("parent_id")) o.put("parent_id", p.getString("parent_id"));
        return o.put("comments", summary(commentsOf(id).size())).put("likes", summary(likes(p)));
    }

    private JSONObject userJson(String id) throws JSONException {
        return new JSONObject().put("id", id).put("name", users.get(id))
                .put("picture", pictureData(picUrl("100x100", "u" + id)));
    }

    private JSONObject commentJson(JSONObject c) throws JSONException {
        String id = c.getString("id");
        JSONObject o = new JSONObject().put("id", id).put("message", c.getString("message"))
                .put("created_time", c.getString("created_time")).put("from", userJson(c.getString("from")))
                .put("likes", summary(likes(c))).put("comments", summary(commentsOf(id).size()));
        if (c.has("attachment")) {
            String url = picUrl(c.getString("attachment"), "c" + id);
            o.put("attachment", new JSONObject().put("type", "photo").put("url", url)
                    .put("media", new JSONObject().put("image", new JSONObject().put("src", url))));
        }
        return o;
    }

    private List<JSONObject> rendered(String key) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject c : commentsOf(key)) out.add(commentJson(c));
        return out;
    }

    // ---------------------------------------------------------------- endpoints

    /** GET /?ids=A,B: page details keyed by each asked id, null for an unknown one; likes as a summary, as asked for. */
    private JSONObject ids(String ids) throws JSONException, GraphError {
        if (ids == null || ids.trim().isEmpty()) throw new GraphError(400, "GraphMethodException", 100, "(#100) Missing parameter ids");
        JSONObject out = new JSONObject();
        for (String id : ids.split(",")) {
            id = id.trim();
            JSONObject p = pages.get(id);
            // An unknown id maps to JSON null here while the known ids are still answered. The
            // Graph API rejects the whole request with an error when an alias in ids does not
            // exist.
            out.put(id, p == null ? JSONObject.NULL : pageJson(p).put("likes", summary(likes(p))));
        }
        return out;
    }

    /** GET /search?q=Q&type=page: pages whose name contains Q, ignoring case. */
    private JSONObject search(Map<String, String> q) throws JSONException, GraphError {
        String text = q.get("q");
        if (!"page".equals(q.get("type"))) throw new GraphError(400, "OAuthException", 100, "(#100) Unsupported type: " + q.get("type"));
        if (text == null || text.trim().isEmpty()) throw new GraphError(400, "OAuthException", 100, "(#100) Missing parameter q");
        JSONArray data = new JSONArray();
        for (JSONObject p : pages.values()) {
            if (p.getString("name").toLowerCase(Locale.ROOT).contains(text.trim().toLowerCase(Locale.ROOT))) {
                data.put(new JSONObject().put("id", p.getString("id")).put("name", p.getString("name")));
            }
        }
        return new JSONObject().put("data", data);
    }

    /** GET /ID: a page, user, video, post or comment; with fields=comments{...} its first page of comments. */
    private JSONObject object(String user, String id, Map<String, String> q) throws Exception {
        if (id.equals("me") || users.containsKey(id)) return userJson(id.equals("me") ? user : id);
        if (pages.containsKey(id)) return pageJson(pages.get(id)).put("likes", likes(pages.get(id)));
        String key = targetKey(id);
        if (key == null) throw unknown("get", id);
        // The fields value is only checked for the substring "comments"; every other field it
        // names is ignored. The stub returns its own fixed set of fields, unlike the Graph API,
        // which returns just the fields asked for.
        if (q.containsKey("fields") && q.get("fields").contains("comments")) {
            Map<String, String> keep = new LinkedHashMap<>();
            keep.put("access_token", q.get("access_token"));
            return new JSONObject().put("id", id).put("comments", slice(rendered(key), q, "/" + id + "/comments", keep));
        }
        if (commentById.containsKey(key)) return commentJson(commentById.get(key));
        if (videos.containsKey(key)) return videoJson(videos.get(key), false);
        return postJson(posts.get(key));
    }

    /** GET /ID/EDGE: videos or posts of a page, likes of the account, comments of anything commentable. */
    private JSONObject edge(String user, String id, String edge, Map<String, String> q) throws Exception {
        String path = "/" + id + "/" + edge;
        Map<String, String> keep = new LinkedHashMap<>(q);
        if (pages.containsKey(id) && edge.equals("videos")) {
            // On the videos edge, fields only switches between a "thumbnails" list and a single
            // "picture" url. All other requested fields are ignored, and each video always comes
            // with its comments and likes summaries.
            boolean thumbnails = q.containsKey("fields") && q.get("fields").contains("thumbnails");
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject v : videosOf.get(id)) items.add(videoJson(v, thumbnails));
            return slice(items, q, path, keep);
        }
        if (pages.containsKey(id) && edge.equals("posts")) {
            List<JSONObject> items = new ArrayList<>();
            for (JSONObject p : postsOf.get(id)) items.add(postJson(p));
            return slice(items, q, path, keep);
        }
        if ((id.equals("me") || id.equals(user)) && edge.equals("likes")) {
            List<JSONObject> items = new ArrayList<>();
            JSONArray liked = me.getJSONArray("likes");
            for (int i = 0; i < liked.length(); i++) {
                JSONObject p = pages.get(String.valueOf(liked.get(i)));
                if (p != null) items.add(pageJson(p));
            }
            return slice(items, q, path, keep);
        }
        String key = targetKey(id);
        if (key != null && edge.equals("comments")) {
            keep.remove("fields");
            return slice(rendered(key), q, path, keep);
        }
        if (key == null && !pages.containsKey(id) && !users.containsKey(id) && !id.equals("me")) throw unknown("get", id);
        throw new GraphError(400, "OAuthException", 100, "(#100) Tried accessing nonexisting field (" + edge + ")");
    }

    /** POST /ID/comments: a new comment by the token's user, created now. */
    private JSONObject postComment(String user, String id, String message) throws Exception {
        String key = targetKey(id);
        if (key == null) throw unknown("post", id);
        if (message == null || message.trim().isEmpty()) {
            throw new GraphError(400, "OAuthException", 100, "(#100) Missing message or attachment");
        }
        // Ids take the form ITEM_NUMBER: the video's own id, the post's number, or the comment's item.
        String item = posts.containsKey(key) ? key.substring(key.indexOf('_') + 1)
                : commentById.containsKey(key) ? key.substring(0, key.indexOf('_')) : key;
        String newId = item + "_" + nextComment++;
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject c = new JSONObject().put("id", newId).put("from", user).put("message", message)
                .put("created_time", time.format(new Date())).put("likes", 0);
        if (!comments.containsKey(key)) comments.put(key, new ArrayList<JSONObject>());
        comments.get(key).add(c);
        commentById.put(newId, c);
        targetOf.put(newId, key);
        return new JSONObject().put("id", newId);
    }

    /** DELETE /COMMENT_ID: only the author may delete a comment. */
    private JSONObject delete(String user, String id) throws Exception {
        JSONObject c = commentById.get(id);
        if (c == null) {
            if (targetKey(id) != null || pages.containsKey(id)) {
                throw new GraphError(400, "OAuthException", 200, "(#200) Permissions error");
            }
            throw unknown("delete", id);
        }
        if (!c.getString("from").equals(user)) {
            throw new GraphError(400, "OAuthException", 200, "(#200) Permissions error: only the author can delete this comment");
        }
        comments.get(targetOf.remove(id)).remove(c);
        commentById.remove(id);
        return new JSONObject().put("success", true);
    }

    /** GET /OWNER/videos/VIDEO: the facebook.com video page, with "hd_src" and "sd_src" in a script. */
    private Answer videoPage(String owner, String number) throws JSONException {
        JSONObject item = videos.containsKey(number) && owner.equals(ownerOf.get(number)) ? videos.get(number)
                : posts.get(owner + "_" + number);
        if (item == null || !item.has("source")) {
            return new Answer(404, "text/html; charset=UTF-8", "<html><body>Page not found</body></html>".getBytes(StandardCharsets.UTF_8));
        }
        String hd = item.has("hd") ? "\"" + (base + "/fbcdn/v/" + item.getString("hd")).replace("/", "\\/") + "\"" : "null";
        String sd = "\"" + (base + "/fbcdn/v/" + item.getString("source")).replace("/", "\\/") + "\"";
        String title = (item.has("title") ? item.getString("title") : item.has("name") ? item.getString("name") : "Video")
                .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + " | Facebook</title></head>\n"
                + "<body><h1>" + title + "</h1>\n<script>var videoData=[{\"video_id\":\"" + number + "\",\"is_hd\":"
                + item.has("hd") + ",\"hd_src\":" + hd + ",\"sd_src\":" + sd + "}];</script>\n</body></html>\n";
        return new Answer(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** GET /pic/WxH/NAME.png: a solid-colour PNG of exactly W x H, its colour taken from NAME. */
    private static Answer picture(String size, String name) throws IOException {
        String[] wh = size.split("x");
        int w, h;
        try {
            w = Integer.parseInt(wh[0]);
            h = wh.length == 2 ? Integer.parseInt(wh[1]) : -1;
        } catch (NumberFormatException e) {
            w = h = -1;
        }
        if (w < 1 || h < 1 || w > 4096 || h > 4096 || !name.endsWith(".png")) {
            return new Answer(404, "text/plain; charset=UTF-8", "no such picture".getBytes(StandardCharsets.UTF_8));
        }
        return new Answer(200, "image/png", png(w, h, name.hashCode() & 0xFFFFFF));
    }

    /** Encodes a w x h 8-bit RGB PNG filled with one colour. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        byte[] row = new byte[1 + 3 * w]; // filter byte 0, then the pixels
        for (int x = 0; x < w; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < h; y++) z.write(row);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(header);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0}); // bit depth 8, colour type RGB, deflate, no filter, no interlace
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
