/*
 * StubServer: a small local stand-in, on one port, for the outside world of the app (tv.dalneno):
 *   - the catalog API          (real base https://api.example/api/v1/)         at /api/v1/
 *   - the analytics API        (real base https://c.analytics.example/api/v1/) at /analytics/v1/ (POST analytics/events)
 *   - the mobile feed/events API (real base https://c.example/api/v1/)         at /mobile/v1/
 *       (GET feed?session=&cursor=, GET manifests?ids=1,2, POST events [array], GET source?episode=<id>)
 *   - the media host           (c.media.example: videos, subtitles, covers)    at /media/
 * plus test controls: POST /__faults, GET /__log, GET /__events.
 * Data: stubs/data/ (catalog.txt, clip.mp4, cover.png, en.vtt, es.srt), or the directory in -Dstub.data=DIR.
 * Run from /work/main:  java stubs/src/stub/StubServer.java [port=8765] [token=YOUR_API_TOKEN]
 * In-process (tests):   StubServer s = StubServer.start(0); ... s.url("/api/v1/"); ... s.stop();
 * JDK only (com.sun.net.httpserver); JSON is written and read by the small Json class at the bottom.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    static final int FEED_PAGE_SIZE = 10;
    static final long PLAYBACK_VALID_MS = 6L * 60 * 60 * 1000;
    static final int EPISODE_SECONDS = 3; // length of clip.mp4
    static final String UPDATED_AT = "2025-01-01T00:00:00Z";

    record Category(int id, String name, String code) {}

    record Drama(int id, int categoryId, int familyId, int available, int total, String status,
                 boolean recommended, String burnedIn, List<String> tags, String title, String description) {}

    static final class Fault {
        final String prefix; final int status; int left;
        Fault(String prefix, int left, int status) { this.prefix = prefix; this.left = left; this.status = status; }
    }

    /** A reply before it is sent; body is dropped for HEAD. */
    static final class Reply {
        final int status; final String type; final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    /** Thrown by handlers for a non-2xx envelope reply. */
    static final class Fail extends RuntimeException {
        final int status; final String code;
        Fail(int status, String code, String message) { super(message); this.status = status; this.code = code; }
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path dataDir;
    private final String token;
    private final boolean echo;
    private final long startedAt = System.currentTimeMillis();
    private final Map<Integer, Category> categories = new LinkedHashMap<>();
    private final Map<Integer, Drama> dramas = new LinkedHashMap<>();
    private final Set<Integer> missingVideos = new HashSet<>();
    private final Map<String, List<String>> boards = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Long> delays = new LinkedHashMap<>();
    private final List<String> analyticsBodies = Collections.synchronizedList(new ArrayList<>());
    private final List<String> mobileBodies = Collections.synchronizedList(new ArrayList<>());
    private final List<Object> received = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> analyticsIds = ConcurrentHashMap.newKeySet();
    private final Set<String> mobileIds = ConcurrentHashMap.newKeySet();
    private final List<Fault> faults = new ArrayList<>();

    private StubServer(int port, Path dataDir, String token, boolean echo) throws IOException {
        this.dataDir = dataDir;
        this.token = token;
        this.echo = echo;
        load(dataDir.resolve("catalog.txt"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-http"); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    // ---- Java API for in-process tests ----

    /** Starts on port (0 = any free port), token from -Dstub.token (default YOUR_API_TOKEN). */
    public static StubServer start(int port) { return start(port, System.getProperty("stub.token", "YOUR_API_TOKEN")); }

    public static StubServer start(int port, String token) {
        try {
            return new StubServer(port, Paths.get(System.getProperty("stub.data", "stubs/data")), token, false);
        } catch (IOException e) {
            throw new IllegalStateException("stub server failed to start: " + e, e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public String url(String path) { return "http://127.0.0.1:" + port() + (path.startsWith("/") ? "" : "/") + path; }

    /** "METHOD path?query status", one per request served (control paths /__* excluded). */
    public List<String> log() { synchronized (log) { return new ArrayList<>(log); } }

    /** Raw JSON bodies of accepted (non-duplicate) analytics events, in arrival order. */
    public List<String> analyticsEvents() { synchronized (analyticsBodies) { return new ArrayList<>(analyticsBodies); } }

    /** JSON of each accepted (non-duplicate) mobile event, in arrival order. */
    public List<String> mobileEvents() { synchronized (mobileBodies) { return new ArrayList<>(mobileBodies); } }

    /** The next `times` requests whose path+query starts with pathPrefix get HTTP 500. */
    public void fail(String pathPrefix, int times) { fail(pathPrefix, times, 500); }

    public void fail(String pathPrefix, int times, int status) {
        synchronized (faults) { faults.add(new Fault(pathPrefix, times, status)); }
    }

    /** The next reply whose path+query starts with pathPrefix is held back for millis (a slow reply). */
    public void delay(String pathPrefix, long millis) {
        synchronized (delays) { delays.put(pathPrefix, millis); }
    }

    /** The next `times` replies whose path+query starts with pathPrefix are cut off halfway (malformed JSON). */
    public void truncate(String pathPrefix, int times) { fail(pathPrefix, times, 0); }

    public void stop() { server.stop(0); executor.shutdownNow(); }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        String token = args.length > 1 ? args[1] : System.getProperty("stub.token", "YOUR_API_TOKEN");
        StubServer stub = new StubServer(port, Paths.get(System.getProperty("stub.data", "stubs/data")), token, true);
        System.out.println("stub listening on http://127.0.0.1:" + stub.port());
    }

    // ---- data ----

    private void load(Path file) throws IOException {
        if (!Files.isRegularFile(file)) throw new IOException("no stub data at " + file.toAbsolutePath() + " (run from /work/main or set -Dstub.data)");
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "category" -> categories.put(Integer.parseInt(f[1]), new Category(Integer.parseInt(f[1]), f[2], f[3]));
                case "drama" -> {
                    String[] eps = f[4].split("/");
                    int available = Integer.parseInt(eps[0]);
                    int total = eps.length > 1 ? Integer.parseInt(eps[1]) : available;
                    dramas.put(Integer.parseInt(f[1]), new Drama(Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]),
                            available, total, f[5], f[6].equals("1"), f[7].equals("-") ? null : f[7], List.of(f[8].split(",")), f[9], f[10]));
                }
                case "missing_video" -> missingVideos.add(Integer.parseInt(f[1]));
                case "board" -> boards.put(f[1], List.of(f[2].split(",")));
                default -> throw new IOException("bad stub data line: " + line);
            }
        }
    }

    private byte[] file(String name) {
        return files.computeIfAbsent(name, n -> {
            try { return Files.readAllBytes(dataDir.resolve(n)); } catch (IOException e) { throw new Fail(500, "server_error", e.toString()); }
        });
    }

    private boolean episodeExists(int episodeId) {
        Drama d = dramas.get(episodeId / 10);
        return d != null && episodeId % 10 >= 1 && episodeId % 10 <= d.available();
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        String target = path + (query == null ? "" : "?" + query);
        boolean control = path.startsWith("/__");
        Reply reply;
        try {
            Fault fault = control ? null : takeFault(target);
            if (fault != null && fault.status != 0) throw new Fail(fault.status, "injected_fault", "fault injected by /__faults");
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> q = params(query);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port());
            if (control) reply = control(method, path, q, body);
            else if (path.startsWith("/api/v1/")) reply = catalog(ex, method, path.substring(8), q, base);
            else if (path.startsWith("/analytics/v1/")) reply = analytics(method, path.substring(14), body);
            else if (path.startsWith("/mobile/v1/")) reply = mobile(method, path.substring(11), q, body, base);
            else if (path.startsWith("/media/")) reply = media(method, path.substring(7), ex.getRequestHeaders().getFirst("Range"));
            else throw new Fail(404, "not_found", "No route for " + path);
            if (fault != null) reply = new Reply(reply.status, reply.type, Arrays.copyOf(reply.body, reply.body.length / 2));
        } catch (Fail f) {
            reply = error(f.status, f.code, f.getMessage());
        } catch (RuntimeException e) {
            reply = error(500, "server_error", e.toString());
        }
        // Logged before the reply goes out, so a client that has its answer finds the request in the log.
        if (!control) {
            String line = method + " " + target + " " + reply.status;
            log.add(line);
            if (echo) System.out.println(line);
        }
        Long hold = null;
        synchronized (delays) { for (String prefix : delays.keySet()) if (target.startsWith(prefix)) { hold = delays.remove(prefix); break; } }
        if (hold != null) try { Thread.sleep(hold); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        send(ex, method, reply);
    }

    private Fault takeFault(String target) {
        synchronized (faults) {
            for (Fault f : faults) {
                if (f.left > 0 && target.startsWith(f.prefix)) { f.left--; return f; }
            }
            return null;
        }
    }

    private static void send(HttpExchange ex, String method, Reply r) throws IOException {
        try (ex) {
            ex.getResponseHeaders().set("Content-Type", r.type);
            r.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
            if (method.equals("HEAD")) {
                ex.getResponseHeaders().set("Content-Length", String.valueOf(r.body.length));
                ex.sendResponseHeaders(r.status, -1);
            } else {
                ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
                try (OutputStream out = ex.getResponseBody()) { out.write(r.body); }
            }
        }
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            map.putIfAbsent(k, v);
        }
        return map;
    }

    private static int intParam(Map<String, String> q, String name, int fallback) {
        String v = q.get(name);
        if (v == null || v.isEmpty()) return fallback;
        try { return Integer.parseInt(v.trim()); } catch (NumberFormatException e) { throw new Fail(422, "validation_failed", name + " must be an integer"); }
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Reply json(int status, Object value) {
        return new Reply(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    static Reply error(int status, String code, String message) {
        return json(status, obj("success", false, "data", null, "error", obj("code", code, "message", message)));
    }

    static Reply ok(Object data) { return json(200, obj("success", true, "data", data)); }

    private static void need(String method, String... allowed) {
        if (!Arrays.asList(allowed).contains(method)) throw new Fail(405, "method_not_allowed", method + " not allowed here");
    }

    // ---- catalog: /api/v1/ ----

    private Reply catalog(HttpExchange ex, String method, String p, Map<String, String> q, String base) {
        if (!("Bearer " + token).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            throw new Fail(401, "unauthorized", "Missing or invalid API token");
        }
        need(method, "GET");
        switch (p) {
            case "home": return ok(home(base));
            case "categories": return ok(hotCategories());
            case "rankings": return ok(rankings(base));
            case "dramas": {
                Integer category = q.containsKey("category_id") ? intParam(q, "category_id", 0) : null;
                List<Drama> list = new ArrayList<>();
                for (Drama d : dramas.values()) if (category == null || d.categoryId() == category) list.add(d);
                return page(list, q, base);
            }
            case "search": {
                String keyword = q.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
                List<Drama> list = new ArrayList<>();
                for (Drama d : dramas.values()) {
                    if (d.title().toLowerCase(Locale.ROOT).contains(keyword) || d.description().toLowerCase(Locale.ROOT).contains(keyword)) list.add(d);
                }
                return page(list, q, base);
            }
            default:
                Matcher m = Pattern.compile("dramas/(\\d+)").matcher(p);
                if (m.matches()) {
                    Drama d = dramas.get(Integer.parseInt(m.group(1)));
                    if (d == null) throw new Fail(404, "not_found", "Drama " + m.group(1) + " not found");
                    return ok(dramaJson(d, base, true));
                }
                throw new Fail(404, "not_found", "No catalog route for " + p);
        }
    }

    private Reply page(List<Drama> list, Map<String, String> q, String base) {
        int perPage = Math.max(1, Math.min(100, intParam(q, "per_page", 20)));
        int page = Math.max(1, intParam(q, "page", 1));
        int total = list.size();
        int from = (int) Math.min(total, (long) (page - 1) * perPage);
        int to = Math.min(total, from + perPage);
        List<Object> data = new ArrayList<>();
        for (Drama d : list.subList(from, to)) data.add(dramaJson(d, base, false));
        Map<String, Object> meta = obj("page", page, "per_page", perPage, "total", total, "last_page", Math.max(1, (total + perPage - 1) / perPage));
        return json(200, obj("success", true, "data", data, "meta", meta));
    }

    /** Drama JSON as the catalog returns it; list forms carry first_episode but an empty episodes list. */
    Map<String, Object> dramaJson(Drama d, String base, boolean withEpisodes) {
        List<Object> episodes = new ArrayList<>();
        for (int n = 1; n <= d.available(); n++) episodes.add(episodeJson(d, n, base));
        Category c = categories.get(d.categoryId());
        return obj("id", d.id(), "title", d.title(), "slug", d.title().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-"),
                "family_id", d.familyId(), "completion_status", d.status(), "cover_url", base + "/media/cover.png",
                "description", d.description(), "tags", d.tags(),
                "like_count", 100 + d.id() * 37 % 900, "favorite_count", 50 + d.id() * 13 % 400, "view_count", 10000 + d.id() * 7919 % 90000,
                "is_recommended", d.recommended(), "total_episodes", d.total(), "available_episode_count", d.available(),
                "platform", obj("id", 1, "name", "Dalneno", "code", "dalneno"),
                "type", c == null ? null : obj("id", c.id(), "name", c.name(), "code", c.code()),
                "orientation", "portrait", "updated_at", UPDATED_AT, "first_episode", episodes.get(0),
                "playback_valid_until", System.currentTimeMillis() + PLAYBACK_VALID_MS,
                "episodes", withEpisodes ? episodes : List.of());
    }

    private Map<String, Object> episodeJson(Drama d, int n, String base) {
        int id = d.id() * 10 + n;
        String video = base + (missingVideos.contains(id) ? "/media/missing/" : "/media/video/") + id + ".mp4";
        List<Object> subtitles = List.of(
                obj("language_code", "en", "format", "vtt", "url", base + "/media/subs/" + id + "/en.vtt"),
                obj("language_code", "es", "format", "srt", "url", base + "/media/subs/" + id + "/es.srt"));
        return obj("asset_revision", "r1", "id", id, "episode_number", n, "title", "Episode " + n,
                "duration_seconds", EPISODE_SECONDS, "is_free", n <= 2, "video_url", video, "video_url_portrait", video,
                "orientation", "portrait", "video_urls", obj("h264", video), "subtitles", subtitles,
                "updated_at", UPDATED_AT, "burned_in_subtitle_language", d.burnedIn());
    }

    private List<Object> hotCategories() {
        List<Object> list = new ArrayList<>();
        for (Category c : categories.values()) {
            int count = 0;
            for (Drama d : dramas.values()) if (d.categoryId() == c.id()) count++;
            list.add(obj("id", c.id(), "name", c.name(), "available_drama_count", count));
        }
        return list;
    }

    private Map<String, Object> rankings(String base) {
        Map<String, Object> boardsJson = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> board : boards.entrySet()) {
            List<Object> items = new ArrayList<>();
            int ranked = 0;
            for (String token : board.getValue()) {
                boolean supplemental = token.startsWith("*");
                String[] parts = token.replace("*", "").split(":");
                Drama d = dramas.get(Integer.parseInt(parts[0]));
                if (d == null) continue;
                String mark = parts.length > 1 ? parts[1] : "";
                Integer delta = mark.startsWith("+") || mark.startsWith("-") ? Integer.valueOf(Integer.parseInt(mark)) : null;
                items.add(obj("drama", dramaJson(d, base, false), "position", items.size() + 1,
                        "rank", supplemental ? null : ++ranked, "entry_kind", supplemental ? "supplemental" : "ranked",
                        "reason_code", supplemental ? "discover" : board.getKey(),
                        "selection_reason", supplemental ? "Picked for you" : "Top " + board.getKey(),
                        "rank_delta", delta, "is_new", mark.equals("new")));
            }
            boardsJson.put(board.getKey(), obj("type", board.getKey(), "mode", "ranked", "ranked_count", ranked, "items", items));
        }
        return obj("snapshot_id", "stub-" + startedAt, "strategy_version", "stub-1", "generated_at", Instant.now().toString(),
                "scope", "global_catalog", "stale", false, "boards", boardsJson);
    }

    private Map<String, Object> home(String base) {
        List<Object> featured = new ArrayList<>();
        for (Drama d : dramas.values()) if (d.recommended()) featured.add(dramaJson(d, base, false));
        List<Object> shelves = new ArrayList<>();
        for (Category c : categories.values()) {
            List<Object> items = new ArrayList<>();
            for (Drama d : dramas.values()) if (d.categoryId() == c.id() && items.size() < 6) items.add(dramaJson(d, base, false));
            shelves.add(obj("id", "shelf-" + c.code(), "title", c.name(), "title_zh", "", "subtitle", "Popular in " + c.name(),
                    "subtitle_zh", "", "snapshot_id", "stub-" + startedAt, "items", items));
        }
        return obj("featured_dramas", featured, "hot_categories", hotCategories(), "rankings", rankings(base), "recommendation_shelves", shelves);
    }

    // ---- analytics: /analytics/v1/analytics/events ----

    private Reply analytics(String method, String p, String body) {
        if (!p.equals("analytics/events")) throw new Fail(404, "not_found", "No analytics route for " + p);
        need(method, "POST");
        Object parsed;
        try { parsed = Json.parse(body); } catch (RuntimeException e) { throw new Fail(400, "invalid_json", "Body is not JSON"); }
        if (!(parsed instanceof Map<?, ?> event) || blank(event.get("event_id")) || blank(event.get("event_name"))) {
            throw new Fail(422, "validation_failed", "event_id and event_name are required");
        }
        boolean fresh = analyticsIds.add((String) event.get("event_id"));
        if (fresh) {
            analyticsBodies.add(body);
            received.add(obj("source", "analytics", "event", event));
        }
        return ok(obj("received", 1, "accepted", fresh ? 1 : 0, "duplicates", fresh ? 0 : 1));
    }

    private static boolean blank(Object v) { return !(v instanceof String s) || s.isBlank(); }

    // ---- mobile feed / events: /mobile/v1/ ----

    private Reply mobile(String method, String p, Map<String, String> q, String body, String base) {
        switch (p) {
            case "feed": {
                need(method, "GET");
                int offset = decodeCursor(q.get("cursor"));
                List<Drama> all = new ArrayList<>(dramas.values());
                int from = Math.min(offset, all.size());
                int next = Math.min(all.size(), from + FEED_PAGE_SIZE);
                List<Object> items = new ArrayList<>();
                for (Drama d : all.subList(from, next)) items.add(dramaJson(d, base, false));
                boolean exhausted = next >= all.size();
                String cursor = exhausted ? null : Base64.getUrlEncoder().withoutPadding().encodeToString(("offset:" + next).getBytes(StandardCharsets.UTF_8));
                return json(200, obj("items", items, "cursor", cursor, "sessionId", q.getOrDefault("session", ""), "exhausted", exhausted,
                        "relaxedExposureIds", List.of(), "requestId", UUID.randomUUID().toString()));
            }
            case "manifests": {
                need(method, "GET");
                List<Object> list = new ArrayList<>();
                for (String id : q.getOrDefault("ids", "").split(",")) {
                    if (id.isBlank()) continue;
                    Drama d;
                    try { d = dramas.get(Integer.parseInt(id.trim())); } catch (NumberFormatException e) { throw new Fail(400, "bad_request", "ids must be integers"); }
                    if (d != null) list.add(dramaJson(d, base, true));
                }
                return json(200, list);
            }
            case "events": {
                need(method, "POST");
                Object parsed;
                try { parsed = Json.parse(body); } catch (RuntimeException e) { throw new Fail(400, "invalid_json", "Body is not JSON"); }
                if (!(parsed instanceof List<?> events)) throw new Fail(400, "bad_request", "Body must be a JSON array of events");
                for (Object e : events) {
                    if (!(e instanceof Map<?, ?> m) || blank(m.get("id")) || blank(m.get("type"))) throw new Fail(422, "validation_failed", "every event needs id and type");
                }
                int accepted = 0, duplicates = 0;
                for (Object e : events) {
                    if (mobileIds.add((String) ((Map<?, ?>) e).get("id"))) {
                        accepted++;
                        mobileBodies.add(Json.write(e));
                        received.add(obj("source", "mobile", "event", e));
                    } else {
                        duplicates++;
                    }
                }
                return json(200, obj("accepted", accepted, "duplicates", duplicates));
            }
            case "source": {
                need(method, "GET");
                // episode=<episode id> (orientation ignored); with drama=D, episode may also be a number of D
                int episode = intParam(q, "episode", 0);
                Drama d = dramas.get(q.containsKey("drama") ? intParam(q, "drama", 0) : episode / 10);
                if (d == null) throw new Fail(404, "not_found", "Unknown drama");
                int number = episode / 10 == d.id() ? episode % 10 : episode;
                if (number < 1 || number > d.available()) throw new Fail(404, "not_found", "Unknown episode");
                return json(200, obj("url", episodeJson(d, number, base).get("video_url")));
            }
            default:
                throw new Fail(404, "not_found", "No mobile route for " + p);
        }
    }

    private static int decodeCursor(String cursor) {
        if (cursor == null || cursor.isEmpty()) return 0;
        try {
            String text = new String(Base64.getUrlDecoder().decode(cursor), StandardCharsets.UTF_8);
            if (!text.startsWith("offset:")) throw new IllegalArgumentException();
            int offset = Integer.parseInt(text.substring(7));
            if (offset < 0) throw new IllegalArgumentException();
            return offset;
        } catch (IllegalArgumentException e) {
            throw new Fail(400, "bad_cursor", "Unknown cursor");
        }
    }

    // ---- media: /media/ ----

    private Reply media(String method, String p, String range) {
        need(method, "GET", "HEAD");
        Matcher video = Pattern.compile("video/(\\d+)\\.mp4").matcher(p);
        Matcher subs = Pattern.compile("subs/(\\d+)/(en\\.vtt|es\\.srt)").matcher(p);
        if (p.equals("cover.png")) return ranged("cover.png", "image/png", range);
        if (video.matches() && episodeExists(Integer.parseInt(video.group(1))) && !missingVideos.contains(Integer.parseInt(video.group(1)))) {
            return ranged("clip.mp4", "video/mp4", range);
        }
        if (subs.matches() && episodeExists(Integer.parseInt(subs.group(1)))) {
            return ranged(subs.group(2), subs.group(2).endsWith(".srt") ? "application/x-subrip" : "text/vtt", range);
        }
        return new Reply(404, "text/plain; charset=utf-8", "not found\n".getBytes(StandardCharsets.UTF_8));
    }

    /** Whole file (200) or one byte range (206 + Content-Range); 416 if the range starts past the end. */
    private Reply ranged(String name, String type, String range) {
        byte[] all = file(name);
        int len = all.length;
        Reply reply = new Reply(200, type, all);
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        // Only a single range is read. A header listing several ranges, such as bytes=0-9,20-29,
        // gets the whole file with 200. HTTP allows this as ignoring Range, though a full server
        // may instead send each range in one multipart/byteranges reply.
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            long start, end;
            if (m.group(1).isEmpty()) {
                start = Math.max(0, len - Long.parseLong(m.group(2)));
                end = len - 1;
            } else {
                start = Long.parseLong(m.group(1));
                end = m.group(2).isEmpty() ? len - 1 : Math.min(Long.parseLong(m.group(2)), len - 1);
            }
            if (start >= len || start > end) {
                reply = new Reply(416, type, new byte[0]);
                reply.headers.put("Content-Range", "bytes */" + len);
            } else {
                reply = new Reply(206, type, Arrays.copyOfRange(all, (int) start, (int) end + 1));
                reply.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + len);
            }
        }
        reply.headers.put("Accept-Ranges", "bytes");
        return reply;
    }

    // ---- controls: /__faults, /__log, /__events ----

    private Reply control(String method, String path, Map<String, String> q, String body) {
        switch (path) {
            case "/__faults": {
                need(method, "POST");
                Map<String, String> p = new LinkedHashMap<>(q);
                if (body.trim().startsWith("{")) {
                    ((Map<?, ?>) Json.parse(body)).forEach((k, v) -> p.put((String) k, String.valueOf(v)));
                } else {
                    p.putAll(params(body.trim()));
                }
                String prefix = p.get("prefix");
                if (prefix == null || prefix.isEmpty()) throw new Fail(422, "validation_failed", "prefix is required");
                int count = new BigDecimal(p.getOrDefault("count", "1")).intValue();
                int status = new BigDecimal(p.getOrDefault("status", "500")).intValue();
                fail(prefix, count, status);
                return json(200, obj("prefix", prefix, "count", count, "status", status));
            }
            case "/__log": {
                need(method, "GET");
                StringBuilder text = new StringBuilder();
                for (String line : log()) text.append(line).append('\n');
                return new Reply(200, "text/plain; charset=utf-8", text.toString().getBytes(StandardCharsets.UTF_8));
            }
            case "/__events": {
                need(method, "GET");
                String source = q.get("source");
                List<Object> list = new ArrayList<>();
                synchronized (received) {
                    for (Object e : received) if (source == null || source.equals(((Map<?, ?>) e).get("source"))) list.add(e);
                }
                return json(200, list);
            }
            default:
                throw new Fail(404, "not_found", "No control route for " + path);
        }
    }

    // ---- minimal JSON: objects -> LinkedHashMap, arrays -> ArrayList, numbers -> BigDecimal ----

    static final class Json {
        private final String s;
        private int i;

        private Json(String s) { this.s = s; }

        static Object parse(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.ws();
            if (p.i != text.length()) throw p.err();
            return v;
        }

        private IllegalArgumentException err() { return new IllegalArgumentException("bad JSON at " + i); }

        private void ws() { while (i < s.length() && " \t\r\n".indexOf(s.charAt(i)) >= 0) i++; }

        private boolean eat(char c) { ws(); if (i < s.length() && s.charAt(i) == c) { i++; return true; } return false; }

        private void expect(char c) { if (!eat(c)) throw err(); }

        private Object value() {
            ws();
            if (i >= s.length()) throw err();
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                if (eat('}')) return m;
                do { ws(); String k = string(); expect(':'); m.put(k, value()); } while (eat(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                if (eat(']')) return l;
                do { l.add(value()); } while (eat(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) { i += word.length(); return word.equals("null") ? null : Boolean.valueOf(word); }
            }
            // Any run of the characters +-0123456789.eE is handed to BigDecimal. So +1, 01, .5 and
            // 1. parse as numbers, which standard JSON rejects. A run BigDecimal cannot read, such
            // as 1-2, throws NumberFormatException.
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            if (start == i) throw err();
            return new BigDecimal(s.substring(start, i));
        }

        private String string() {
            if (i >= s.length() || s.charAt(i) != '"') throw err();
            i++;
            StringBuilder b = new StringBuilder();
            while (true) {
                if (i >= s.length()) throw err();
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                // A raw control character such as a newline inside a string is kept as it is,
                // while standard JSON requires it to be escaped.
                if (c != '\\') { b.append(c); continue; }
                if (i >= s.length()) throw err();
                char e = s.charAt(i++);
                switch (e) {
                    case 'u' -> { if (i + 4 > s.length()) throw err(); b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                    case 'b' -> b.append('\b');
                    case 'f' -> b.append('\f');
                    case 'n' -> b.append('\n');
                    case 'r' -> b.append('\r');
                    case 't' -> b.append('\t');
                    // Any other escaped character stands for itself. So \/ gives /, as JSON has
                    // it, but \x or \a are also accepted, where JSON rejects them.
                    default -> b.append(e);
                }
            }
        }

        static String write(Object v) { StringBuilder b = new StringBuilder(); write(v, b); return b.toString(); }

        static void write(Object v, StringBuilder b) {
            if (v == null) {
                b.append("null");
            } else if (v instanceof String str) {
                b.append('"');
                for (char c : str.toCharArray()) {
                    if (c == '"' || c == '\\') b.append('\\').append(c);
                    else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                    else b.append(c);
                }
                b.append('"');
            } else if (v instanceof Map<?, ?> m) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    if (!first) b.append(',');
                    first = false;
                    write(String.valueOf(e.getKey()), b);
                    b.append(':');
                    write(e.getValue(), b);
                }
                b.append('}');
            } else if (v instanceof Collection<?> l) {
                b.append('[');
                boolean first = true;
                for (Object o : l) { if (!first) b.append(','); first = false; write(o, b); }
                b.append(']');
            } else {
                b.append(v); // Number or Boolean
            }
        }
    }
}
