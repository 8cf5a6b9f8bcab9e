// STAND-IN, not the real service: the media store's backend (https://media-store.example/api/...) as the app calls it
// (notes/API.md), for tests and local runs only. The catalogue, accounts' libraries and redemption codes are real logic
// over stubs/store/data.json (filter, order, page, search, look-ups, library changes kept in memory for this run).
// Sign-in (device activation) and billing are stand-ins: a user code becomes active through activate(...) or GET
// /activate?code=..&account=<email> on this server; a purchase answers unpaid (400 sps:no_payment_methods) unless a
// test called setBillingPaid(true). It also serves the images, DASH manifests and subtitles under stubs/store/media and
// a do-nothing licence URL. Listens on 127.0.0.1 on a free port; relative URLs in the data are answered on that origin.
package store;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StoreServer {
    /** Keys whose relative values ("/media/...", "/license", "/activate") are answered as absolute URLs. */
    private static final Set<String> URL_KEYS = Set.of("url", "thumbnail_url", "poster_url", "image_url",
            "manifest_url", "dash_manifest_url", "widevine_url", "verification_url");
    private static final String CODE_CHARS = "BCDFGHJKLMNPQRSTVWXZ23456789";
    private static final Duration RENTAL_PERIOD = Duration.ofDays(30);

    private final File mediaDir;
    private final JSONObject data;
    private final HttpServer http;
    private final ExecutorService pool;
    private final String origin;
    private final SecureRandom random = new SecureRandom();
    private final BigDecimal taxRate;
    private final Map<Long, JSONObject> titles = new LinkedHashMap<>();      // product_id -> title (data order)
    private final Map<Long, JSONObject> offers = new HashMap<>();           // offer_id -> offer (+ "product_id")
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>(); // lower-case email -> account
    private final Map<String, List<Entry>> libraries = new HashMap<>();     // lower-case email -> entitlements
    private final Map<String, JSONObject> codes = new LinkedHashMap<>();    // CODE -> redemption code
    private final Map<String, Set<String>> codeUses = new HashMap<>();      // CODE -> emails that redeemed it
    private final Map<String, String> tokens = new HashMap<>();             // access token -> lower-case email
    private final Map<String, Activation> activations = new HashMap<>();    // device_code -> pending sign-in
    private volatile boolean billingPaid;
    private int activationExpiresIn;
    private long nextId = 80001;
    private final Instant started = Instant.now().truncatedTo(ChronoUnit.MILLIS);

    /** One entitlement of an account's library. */
    private record Entry(long id, long productId, boolean rental, Instant purchased) {}

    /** One device sign-in: issued by user/activation/code, activated by a user, collected by the status call. */
    private static final class Activation {
        final String deviceCode, userCode;
        final Instant expires;
        String email;

        Activation(String deviceCode, String userCode, Instant expires) {
            this.deviceCode = deviceCode;
            this.userCode = userCode;
            this.expires = expires;
        }
    }

    private StoreServer(File dataDir) throws IOException {
        mediaDir = new File(dataDir, "media");
        try {
            data = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "data.json").toPath()), StandardCharsets.UTF_8));
            taxRate = new BigDecimal(data.getString("tax_rate"));
            activationExpiresIn = data.getJSONObject("sign_in").getInt("expires_in");
            load();
        } catch (JSONException | RuntimeException e) {
            throw new IOException("bad stand-in data in " + dataDir + ": " + e.getMessage(), e);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        origin = "http://127.0.0.1:" + http.getAddress().getPort();
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "store-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    // ---------------------------------------------------------------- public API (tests, the start launcher)

    /** Loads dataDir/data.json, serves dataDir/media, and starts listening on 127.0.0.1 on a free port. */
    public static StoreServer start(File dataDir) throws IOException {
        StoreServer server = new StoreServer(dataDir);
        server.http.start();
        return server;
    }

    /** "http://127.0.0.1:PORT": what the app's system property store.origin is set to. */
    public String origin() {
        return origin;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /**
     * What a user does on another device: enters the TV's user code for the account with that email. True when the
     * code was pending and unexpired and the account exists; the TV's next status call then receives a token.
     */
    public synchronized boolean activate(String userCode, String accountEmail) {
        if (userCode == null || accountEmail == null || !accounts.containsKey(accountEmail.toLowerCase(Locale.ROOT)))
            return false;
        String wanted = normaliseUserCode(userCode);
        for (Activation a : activations.values()) {
            if (normaliseUserCode(a.userCode).equals(wanted) && a.email == null && Instant.now().isBefore(a.expires)) {
                a.email = accountEmail.toLowerCase(Locale.ROOT);
                return true;
            }
        }
        return false;
    }

    /** Billing stand-in: false (the default) answers every purchase with 400 sps:no_payment_methods. Tests only. */
    public void setBillingPaid(boolean paid) {
        billingPaid = paid;
    }

    /** A token for the account, as a finished sign-in would give it (tests that start signed in). Null: no such account. */
    public synchronized String issueToken(String accountEmail) {
        String email = accountEmail == null ? null : accountEmail.toLowerCase(Locale.ROOT);
        return email != null && accounts.containsKey(email) ? newToken(email) : null;
    }

    /** Lifetime in seconds of activation codes issued from now on (data default 600); for tests of expiry. */
    public synchronized void setActivationExpiresIn(int seconds) {
        activationExpiresIn = seconds;
    }

    /** Runs the stand-in alone: java -cp <classes>:<android-all jar> store.StoreServer [dataDir]; prints the origin. */
    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 0 ? args[0] : new File("stubs/store/data.json").isFile() ? "stubs/store" : ".");
        StoreServer server = start(dir);
        System.out.println(server.origin());
        System.out.println("store backend stand-in over " + new File(dir, "data.json").getAbsolutePath()
                + "; sign in at " + server.origin() + "/activate");
    }

    // ---------------------------------------------------------------- data

    private void load() throws JSONException {
        for (JSONObject t : objects(data.getJSONArray("titles"))) {
            long id = t.getLong("product_id");
            if (titles.put(id, t) != null) throw new IllegalStateException("duplicate product_id " + id);
            kindOf(t);
            for (JSONObject o : objects(t.getJSONArray("offers"))) {
                JSONObject offer = copy(o).put("product_id", id);
                new BigDecimal(offer.getString("price"));
                if (offers.put(o.getLong("offer_id"), offer) != null) throw new IllegalStateException("duplicate offer " + o);
            }
            requireMedia(t.optString("trailer"));
            requireMedia(t.optString("clip"));
            JSONObject pb = t.optJSONObject("playback");
            if (pb != null) {
                requireMedia(pb.getString("dash_manifest_url"));
                for (JSONObject s : objects(pb.getJSONArray("subtitles"))) requireMedia(s.getString("url"));
                for (JSONObject s : objects(pb.getJSONArray("forced_subtitles"))) requireMedia(s.getString("url"));
            }
        }
        for (JSONObject t : titles.values()) {
            if (t.has("episodes")) for (long e : longs(t.getJSONArray("episodes"))) title(e);
            if (t.has("season_id")) title(t.getLong("season_id"));
        }
        for (JSONObject img : objects(data.getJSONArray("images"))) requireMedia(img.getString("url"));
        for (String promo : new String[]{"hero", "featured"})
            for (long id : longs(data.getJSONObject("promos").getJSONObject(promo).getJSONArray("product_ids"))) title(id);
        for (JSONObject a : objects(data.getJSONArray("accounts"))) {
            String email = a.getString("email").toLowerCase(Locale.ROOT);
            accounts.put(email, a);
            List<Entry> lib = new ArrayList<>();
            for (JSONObject e : objects(a.getJSONArray("library"))) {
                title(e.getLong("product_id"));
                lib.add(new Entry(e.getLong("entitlement_id"), e.getLong("product_id"), e.getString("type").equals("rental"),
                        started.minus(Duration.ofDays(e.getInt("days_ago")))));
                nextId = Math.max(nextId, e.getLong("entitlement_id") + 1);
            }
            libraries.put(email, lib);
        }
        for (JSONObject c : objects(data.getJSONArray("redemption_codes"))) {
            String code = c.getString("code");
            if (!code.matches("[A-Z0-9]{16}")) throw new IllegalStateException("code not 16 upper-case chars: " + code);
            if (!Set.of("single_use", "multi_use", "unlimited_use", "n_of_m").contains(c.getString("type")))
                throw new IllegalStateException("unknown code type " + c);
            for (JSONObject asset : objects(c.getJSONArray("assets"))) title(asset.getLong("product_id"));
            codes.put(code, c);
            codeUses.put(code, new HashSet<>());
        }
    }

    private void requireMedia(String url) throws JSONException {
        if (url.startsWith("/media/") && !new File(mediaDir, url.substring(7)).isFile())
            throw new IllegalStateException("missing media file for " + url);
    }

    private JSONObject title(long id) {
        JSONObject t = titles.get(id);
        if (t == null) throw new IllegalStateException("no title " + id);
        return t;
    }

    /** movie, season or episode, from details_url "/store/<kind>/<id>". */
    private static String kindOf(JSONObject t) throws JSONException {
        String[] parts = t.getString("details_url").split("/");
        if (parts.length != 4 || !parts[1].equals("store") || !Set.of("movie", "season", "episode").contains(parts[2])
                || !parts[3].equals(String.valueOf(t.getLong("product_id"))))
            throw new IllegalStateException("bad details_url " + t.getString("details_url"));
        return parts[2];
    }

    // ---------------------------------------------------------------- HTTP

    /** Thrown by a route to answer with status and an ErrorResponse body {status, reason, error_id}. */
    private static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String errorId, state;

        Refusal(int status, String errorId, String reason) {
            this(status, errorId, reason, "error");
        }

        Refusal(int status, String errorId, String reason, String state) {
            super(reason);
            this.status = status;
            this.errorId = errorId;
            this.state = state;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/api/")) {
                byte[] body = ex.getRequestBody().readAllBytes();
                Object answer;
                synchronized (this) {
                    answer = api(ex, method, path.substring(5).split("/"), query, new String(body, StandardCharsets.UTF_8));
                }
                send(ex, 200, "application/json; charset=utf-8", absolute(answer, null).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/media/")) {
                media(ex, URLDecoder.decode(path.substring(7), StandardCharsets.UTF_8));
            } else if (path.equals("/license")) {
                ex.getRequestBody().readAllBytes();
                // Every licence request gets the same fixed text back, whatever its body, whereas
                // a Widevine licence server answers each request with a licence, so a player that
                // really decrypts content cannot use this answer.
                send(ex, 200, "application/octet-stream", "stand-in licence".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/activate")) {
                activationPage(ex, query);
            } else {
                throw new Refusal(404, "not_found", "no such path " + path);
            }
        } catch (Refusal r) {
            send(ex, r.status, "application/json; charset=utf-8", errorBody(r.state, r.getMessage(), r.errorId));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", errorBody("error", String.valueOf(e), "server_error"));
        } finally {
            ex.close();
        }
    }

    /** ErrorResponse {status, reason, error_id}. */
    private static byte[] errorBody(String status, String reason, String errorId) {
        return ("{\"status\":" + JSONObject.quote(status) + ",\"reason\":" + JSONObject.quote(reason)
                + ",\"error_id\":" + JSONObject.quote(errorId) + "}").getBytes(StandardCharsets.UTF_8);
    }

    private Object api(HttpExchange ex, String method, String[] p, Map<String, String> q, String body) throws JSONException {
        boolean get = method.equals("GET"), post = method.equals("POST");
        String route = String.join("/", p);
        if (get && route.equals("store/promo/hero")) return promo("hero", false);
        if (get && route.equals("store/promo/featured")) return promo("featured", true);
        if (get && p.length == 2 && p[0].equals("store") && Set.of("movie", "season", "episode").contains(p[1]))
            return titleList(p[1], q);
        if (get && route.equals("store/search")) return search(q);
        if (get && p.length == 3 && p[0].equals("store")) return detail(catalogueTitle(p[1], p[2]));
        if (get && p.length == 4 && p[0].equals("store") && p[3].equals("entitlements"))
            return titleEntitlements(signedIn(ex), catalogueTitle(p[1], p[2]));
        if (get && route.equals("entitlement")) return library(signedIn(ex), q);
        if (get && route.equals("user")) return user(signedIn(ex));
        if (get && route.equals("user/activation/code")) return activationCode();
        if (get && route.equals("user/activation/status")) return activationStatus(q);
        if (get && p.length == 2 && p[0].equals("redemption")) return redemptionLookup(signedIn(ex), p[1]);
        if (post && p.length == 2 && p[0].equals("redemption")) return redeem(signedIn(ex), p[1], json(body));
        if (post && route.equals("store/order")) return order(signedIn(ex), json(body));
        throw new Refusal(404, "not_found", "no such call: " + method + " /api/" + route);
    }

    // ---------------------------------------------------------------- catalogue

    private JSONObject promo(String name, boolean named) throws JSONException {
        JSONObject promo = data.getJSONObject("promos").getJSONObject(name);
        JSONArray list = new JSONArray();
        for (long id : longs(promo.getJSONArray("product_ids"))) list.put(product(title(id)));
        JSONObject answer = new JSONObject().put("titles", list);
        return named ? answer.put("name", promo.getString("name")) : answer;
    }

    private JSONObject titleList(String kind, Map<String, String> q) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject t : titles.values())
            if (kindOf(t).equals(kind) && hasTag(t, q.get("tag")) && inGenre(t, q.get("category"))) found.add(t);
        return page(found, q, "titles", t -> t.optString("title"), t -> t.optString("release_date"), this::product);
    }

    private JSONObject search(Map<String, String> q) throws JSONException {
        String text = q.get("query");
        if (text == null) throw new Refusal(400, "sps:invalid_query", "query is required");
        String needle = text.toLowerCase(Locale.ROOT);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject t : titles.values())
            if (!kindOf(t).equals("episode") && !needle.isEmpty() && hasTag(t, q.get("tag"))
                    && t.getString("title").toLowerCase(Locale.ROOT).contains(needle)) found.add(t);
        found.sort(byTitle(t -> t.optString("title")));
        JSONArray list = new JSONArray();
        for (JSONObject t : found) list.put(product(t));
        return new JSONObject().put("query", text).put("titles", list);
    }

    /** The title at /store/<kind>/<id>; 404 when there is none of that kind. */
    private JSONObject catalogueTitle(String kind, String id) throws JSONException {
        JSONObject t = id.matches("\\d{1,18}") ? titles.get(Long.parseLong(id)) : null;
        if (t == null || !kindOf(t).equals(kind)) throw new Refusal(404, "sps:not_found", "no " + kind + " " + id);
        return t;
    }

    private boolean hasTag(JSONObject t, String tag) throws JSONException {
        return tag == null || tag.isEmpty() || strings(t.getJSONArray("tags")).contains(tag);
    }

    private boolean inGenre(JSONObject t, String genre) throws JSONException {
        return genre == null || genre.isEmpty() || strings(t.getJSONArray("genre")).contains(genre);
    }

    /** Product {product_id, title, details_url, tags, images}. */
    private JSONObject product(JSONObject t) throws JSONException {
        JSONObject p = new JSONObject()
                .put("product_id", t.getLong("product_id"))
                .put("title", t.getString("title"))
                .put("details_url", t.getString("details_url"))
                .put("tags", copy(t.getJSONArray("tags")))
                .put("images", copy(images(t)));
        if (t.has("sequence")) p.put("sequence", t.getInt("sequence"));
        return p;
    }

    private JSONArray images(JSONObject t) throws JSONException {
        return t.has("images") ? t.getJSONArray("images") : data.getJSONArray("images");
    }

    private String image(JSONObject t, String tag) throws JSONException {
        for (JSONObject img : objects(images(t)))
            if (strings(img.getJSONArray("tags")).contains(tag)) return img.getString("url");
        return "";
    }

    /** ProductDetail: the product plus description, dates, offers, trailer/clip, ratings and (seasons) episodes. */
    private JSONObject detail(JSONObject t) throws JSONException {
        JSONObject d = product(t)
                .put("content_id", t.getString("content_id"))
                .put("thumbnail_url", image(t, kindOf(t).equals("episode") ? "landscape-thumbnail" : "thumbnail"))
                .put("image_url", image(t, "background"))
                .put("description", t.getString("description"))
                .put("release_date", t.getString("release_date"))
                .put("duration", t.getInt("duration"))
                .put("studio", t.getString("studio"))
                .put("copyright", t.getString("copyright"))
                .put("sequence", t.optInt("sequence", 0))
                .put("tv_extras_id", t.isNull("tv_extras_id") ? JSONObject.NULL : t.getString("tv_extras_id"))
                .put("trailer", manifest(t, "trailer"))
                .put("clip", manifest(t, "clip"))
                .put("genre", copy(t.getJSONArray("genre")))
                .put("ratings", copy(t.getJSONArray("ratings")));
        JSONArray offerList = new JSONArray();
        for (JSONObject o : objects(t.getJSONArray("offers"))) offerList.put(copy(o));
        d.put("offers", offerList);
        JSONArray episodes = new JSONArray();
        if (t.has("episodes")) {
            List<JSONObject> eps = new ArrayList<>();
            for (long id : longs(t.getJSONArray("episodes"))) eps.add(title(id));
            eps.sort(Comparator.comparingInt(e -> e.optInt("sequence")));
            for (JSONObject e : eps) episodes.put(product(e));
        }
        d.put("episodes", episodes);
        if (t.has("season_id")) d.put("season_url", title(t.getLong("season_id")).getString("details_url"));
        return d;
    }

    private static JSONObject manifest(JSONObject t, String key) throws JSONException {
        return t.isNull(key) ? new JSONObject() : new JSONObject().put("manifest_url", t.getString(key));
    }

    // ---------------------------------------------------------------- accounts and libraries

    /** The account's lower-case email for the bearer token; 401 when there is no valid token. */
    private String signedIn(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Authorization");
        if (headers != null) {
            for (String header : headers) {
                for (String part : header.split(",")) {
                    part = part.trim();
                    if (part.regionMatches(true, 0, "Bearer ", 0, 7)) {
                        String email = tokens.get(part.substring(7).trim());
                        if (email != null) return email;
                    }
                }
            }
        }
        throw new Refusal(401, "auth:invalid_token", headers == null ? "sign-in required" : "unknown or expired access token");
    }

    private JSONObject user(String email) throws JSONException {
        JSONObject a = accounts.get(email), u = new JSONObject();
        for (String k : new String[]{"first_name", "last_name", "email", "country", "language", "birth_date", "zip_code"})
            u.put(k, a.optString(k));
        return u.put("marketing_consent", a.optBoolean("marketing_consent"));
    }

    private JSONObject library(String email, Map<String, String> q) throws JSONException {
        List<Entry> lib = live(email);
        JSONObject answer = page(lib, q, "entitlements", e -> titles.get(e.productId()).optString("title"),
                e -> e.purchased().toString(), this::entitlement);
        return answer.put("page", intParam(q, "page", 0)).put("count", lib.size());
    }

    /** Entitlement: Product + {entitlement_id, thumbnail_url, is_rental, sps_title, work_type, genre}. */
    private JSONObject entitlement(Entry e) throws JSONException {
        JSONObject t = title(e.productId());
        return product(t)
                .put("entitlement_id", e.id())
                .put("thumbnail_url", image(t, "thumbnail"))
                .put("is_rental", e.rental())
                .put("sps_title", t.optBoolean("sps_title", true))
                .put("work_type", kindOf(t))
                .put("genre", copy(t.getJSONArray("genre")))
                .put("purchase_date", e.purchased().toString());
    }

    /** The account's entry for this title, or (episodes) for its season; null when not owned. */
    private Entry owned(String email, JSONObject t) throws JSONException {
        long id = t.getLong("product_id");
        long season = t.has("season_id") ? t.getLong("season_id") : -1;
        Entry found = null;
        for (Entry e : live(email))
            if (e.productId() == id || e.productId() == season) if (found == null || found.rental()) found = e;
        return found;
    }

    /** GET store/<kind>/<id>/entitlements: [RedeemedAsset] when owned, [] when not. */
    private JSONArray titleEntitlements(String email, JSONObject t) throws JSONException {
        Entry e = owned(email, t);
        return e == null ? new JSONArray() : new JSONArray().put(redeemedAsset(e, t));
    }

    /** RedeemedAsset {entitlement_id, content_id, type persistent|rental, ..., playback} (seasons carry no playback). */
    private JSONObject redeemedAsset(Entry e, JSONObject t) throws JSONException {
        JSONObject a = new JSONObject()
                .put("entitlement_id", e.id())
                .put("product_id", t.getLong("product_id"))
                .put("content_id", t.getString("content_id"))
                .put("type", e.rental() ? "rental" : "persistent")
                .put("sony_asset", t.optBoolean("sps_title", true))
                .put("purchase_date", e.purchased().toString())
                .put("profile", "UHD")
                .put("is_rental", e.rental());
        if (e.rental()) a.put("playback_expiration", e.purchased().plus(RENTAL_PERIOD).toString());
        JSONObject pb = t.optJSONObject("playback");
        if (pb != null) {
            a.put("playback", new JSONObject()
                    .put("dash_manifest_url", pb.getString("dash_manifest_url"))
                    .put("widevine_url", data.getString("license_url"))
                    .put("playready_url", "").put("fairplay_url", "").put("fairplay_certificate", "")
                    .put("fps_hls_manifest_url", "").put("aes_hls_manifest_url", "")
                    .put("thumbnail_url", image(t, kindOf(t).equals("episode") ? "landscape-thumbnail" : "thumbnail"))
                    .put("subtitles", copy(pb.getJSONArray("subtitles")))
                    .put("forced_subtitles", copy(pb.getJSONArray("forced_subtitles"))));
        }
        return a;
    }

    /** The account's entitlements, without rentals whose rental period is over. */
    private List<Entry> live(String email) {
        List<Entry> list = new ArrayList<>();
        Instant now = Instant.now();
        for (Entry e : libraries.get(email)) if (!e.rental() || now.isBefore(e.purchased().plus(RENTAL_PERIOD))) list.add(e);
        return list;
    }

    /** Adds a title to a library: a purchase replaces a rental; a rental renews a rental. Returns the new entry. */
    private Entry grant(String email, long productId, boolean rental) {
        List<Entry> lib = libraries.get(email);
        lib.removeIf(e -> e.productId() == productId && e.rental());
        Entry e = new Entry(nextId++, productId, rental, Instant.now().truncatedTo(ChronoUnit.MILLIS));
        lib.add(e);
        return e;
    }

    private boolean ownsOutright(String email, long productId) {
        for (Entry e : libraries.get(email)) if (e.productId() == productId && !e.rental()) return true;
        return false;
    }

    // ---------------------------------------------------------------- sign-in stand-in

    private JSONObject activationCode() throws JSONException {
        JSONObject signIn = data.getJSONObject("sign_in");
        String device = hex(20), user;
        do {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 8; i++) b.append(i == 4 ? "-" : "").append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            user = b.toString();
        } while (findByUserCode(user) != null);
        activations.put(device, new Activation(device, user, Instant.now().plusSeconds(activationExpiresIn)));
        return new JSONObject()
                .put("device_code", device)
                .put("user_code", user)
                .put("verification_url", "/activate")
                .put("expires_in", activationExpiresIn)
                .put("interval", signIn.getInt("interval"));
    }

    private Activation findByUserCode(String userCode) {
        for (Activation a : activations.values()) if (a.userCode.equals(userCode)) return a;
        return null;
    }

    /** 400 while pending (and for unknown or expired codes); 200 {status, access_token} once, after activation. */
    private JSONObject activationStatus(Map<String, String> q) throws JSONException {
        Activation a = activations.get(q.getOrDefault("device_code", ""));
        if (a == null) throw new Refusal(400, "activation:invalid_device_code", "unknown device code");
        if (!Instant.now().isBefore(a.expires)) {
            activations.remove(a.deviceCode);
            throw new Refusal(400, "activation:expired_token", "the activation code has expired");
        }
        if (a.email == null)
            throw new Refusal(400, "activation:authorization_pending", "waiting for the code to be entered", "pending");
        activations.remove(a.deviceCode);
        return new JSONObject().put("status", "activated").put("access_token", newToken(a.email)).put("token_type", "Bearer");
    }

    private String newToken(String email) {
        String token = hex(24);
        tokens.put(token, email);
        return token;
    }

    /** The verification URL: a form, or with ?code=&account= the activation itself. */
    private void activationPage(HttpExchange ex, Map<String, String> q) throws IOException, JSONException {
        String code = q.get("code"), account = q.get("account"), html;
        int status = 200;
        if (code == null || account == null) {
            html = "<h1>Activate your TV (store stand-in)</h1><form method=\"get\" action=\"/activate\">"
                    + "Code <input name=\"code\"> Account e-mail <input name=\"account\"> <button>Activate</button></form>";
        } else if (activate(code, account)) {
            html = "<h1>Activated</h1><p>The TV is now signed in as " + escape(account) + ".</p>";
        } else {
            status = 400;
            html = "<h1>Not activated</h1><p>Unknown or expired code, or unknown account.</p>";
        }
        send(ex, status, "text/html; charset=utf-8", ("<!doctype html><title>Activate</title>" + html).getBytes(StandardCharsets.UTF_8));
    }

    private static String normaliseUserCode(String code) {
        return code.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT);
    }

    // ---------------------------------------------------------------- redemption

    private JSONObject code(String email, String raw) throws JSONException {
        String name = raw.toUpperCase(Locale.ROOT);
        JSONObject c = codes.get(name);
        if (c == null) throw new Refusal(400, "sps:invalid_code", "unknown redemption code");
        Set<String> uses = codeUses.get(name);
        String type = c.getString("type");
        if ((type.equals("single_use") || type.equals("n_of_m")) && !uses.isEmpty())
            throw new Refusal(400, "sps:code_already_redeemed", "this code has already been redeemed");
        if (type.equals("multi_use") && uses.contains(email))
            throw new Refusal(400, "sps:code_already_redeemed", "this account has already redeemed this code");
        if (type.equals("multi_use") && uses.size() >= c.getInt("max_uses"))
            throw new Refusal(400, "sps:code_exhausted", "this code has no redemptions left");
        return c;
    }

    private JSONObject codeAnswer(JSONObject c, List<JSONObject> assets) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject a : assets) list.put(movie(a));
        int value = c.getString("type").equals("n_of_m") ? c.getInt("code_value") : assets.size();
        return new JSONObject().put("code", c.getString("code")).put("type", c.getString("type"))
                .put("code_value", value).put("assets", list);
    }

    /** Movie {asset_id, content_id, profile, value, title, thumbnail_url, poster_url} of a code's asset. */
    private JSONObject movie(JSONObject asset) throws JSONException {
        JSONObject t = title(asset.getLong("product_id"));
        return new JSONObject()
                .put("asset_id", asset.getString("asset_id"))
                .put("content_id", asset.getString("content_id"))
                .put("profile", asset.getString("profile"))
                .put("value", asset.getInt("value"))
                .put("product_id", t.getLong("product_id"))
                .put("title", t.getString("title"))
                .put("details_url", t.getString("details_url"))
                .put("thumbnail_url", image(t, "thumbnail"))
                .put("poster_url", image(t, "poster"));
    }

    private JSONObject redemptionLookup(String email, String raw) throws JSONException {
        JSONObject c = code(email, raw);
        return codeAnswer(c, objects(c.getJSONArray("assets")));
    }

    /** POST redemption/<CODE> {"assets":[{asset_id, content_id, profile}]}: the chosen titles join the library. */
    private JSONObject redeem(String email, String raw, JSONObject body) throws JSONException {
        JSONObject c = code(email, raw);
        JSONArray posted = body.optJSONArray("assets");
        if (posted == null || posted.length() == 0) throw new Refusal(400, "sps:invalid_selection", "no assets chosen");
        List<JSONObject> chosen = new ArrayList<>();
        for (JSONObject p : objects(posted)) {
            JSONObject match = null;
            for (JSONObject a : objects(c.getJSONArray("assets")))
                if (a.getString("asset_id").equals(p.optString("asset_id"))) match = a;
            if (match == null) throw new Refusal(400, "sps:invalid_selection", "asset " + p.optString("asset_id") + " is not on this code");
            if (!chosen.contains(match)) chosen.add(match);
        }
        if (c.getString("type").equals("n_of_m") && chosen.size() > c.getInt("code_value"))
            throw new Refusal(400, "sps:invalid_selection", "choose at most " + c.getInt("code_value") + " titles");
        for (JSONObject a : chosen)
            if (!ownsOutright(email, a.getLong("product_id"))) grant(email, a.getLong("product_id"), false);
        codeUses.get(c.getString("code")).add(email);
        return codeAnswer(c, chosen).put("status", "redeemed");
    }

    // ---------------------------------------------------------------- orders (billing stand-in)

    /** POST store/order {"submit", "payment_method", "offer_ids"}: a quote, or (billing paid) the purchase itself. */
    private JSONObject order(String email, JSONObject body) throws JSONException {
        JSONArray ids = body.optJSONArray("offer_ids");
        if (ids == null || ids.length() == 0) throw new Refusal(400, "sps:invalid_order", "no offers in the order");
        List<JSONObject> chosen = new ArrayList<>();
        BigDecimal subtotal = BigDecimal.ZERO;
        for (int i = 0; i < ids.length(); i++) {
            JSONObject o = offers.get(ids.optLong(i, -1));
            if (o == null) throw new Refusal(400, "sps:invalid_offer", "unknown offer " + ids.opt(i));
            chosen.add(o);
            subtotal = subtotal.add(new BigDecimal(o.getString("price")));
        }
        BigDecimal shipping = BigDecimal.ZERO.setScale(2), tax = subtotal.multiply(taxRate).setScale(2, RoundingMode.HALF_UP);
        JSONObject quote = new JSONObject()
                .put("subtotal", subtotal.setScale(2).toPlainString())
                .put("shipping", shipping.toPlainString())
                .put("tax", tax.toPlainString())
                .put("total", subtotal.add(shipping).add(tax).setScale(2).toPlainString())
                .put("currency", data.getString("currency"));
        if (!body.optBoolean("submit")) return quote.put("status", "quote");
        for (JSONObject o : chosen)
            if (ownsOutright(email, o.getLong("product_id")))
                throw new Refusal(400, "sps:already_owned", title(o.getLong("product_id")).getString("title") + " is already owned");
        if (!billingPaid) throw new Refusal(400, "sps:no_payment_methods", "no payment method on file");
        JSONArray granted = new JSONArray();
        for (JSONObject o : chosen) {
            JSONObject t = title(o.getLong("product_id"));
            granted.put(redeemedAsset(grant(email, t.getLong("product_id"), o.getBoolean("is_rental")), t));
        }
        return quote.put("status", "completed").put("order_id", "ORD-" + hex(6)).put("entitlements", granted);
    }

    // ---------------------------------------------------------------- helpers

    private interface Key<T> { String of(T item); }
    private interface Render<T> { JSONObject of(T item) throws JSONException; }

    /** ordering title_asc|title_desc|date_asc|date_desc (none: data order), page_size (default 50) and page (from 0). */
    private <T> JSONObject page(List<T> items, Map<String, String> q, String key, Key<T> title, Key<T> date,
                                Render<T> render) throws JSONException {
        List<T> sorted = new ArrayList<>(items);
        String ordering = q.get("ordering");
        if (ordering != null && !ordering.isEmpty()) {
            Comparator<T> cmp;
            if (ordering.startsWith("title_")) cmp = byTitle(title);
            else if (ordering.startsWith("date_")) cmp = Comparator.comparing(date::of).thenComparing(byTitle(title));
            else cmp = null;
            if (cmp == null || !(ordering.endsWith("_asc") || ordering.endsWith("_desc")))
                throw new Refusal(400, "sps:invalid_ordering", "unknown ordering " + ordering);
            sorted.sort(ordering.endsWith("_desc") ? cmp.reversed() : cmp);
        }
        int size = intParam(q, "page_size", 50), page = intParam(q, "page", 0);
        if (size < 1 || page < 0) throw new Refusal(400, "sps:invalid_page", "page_size must be >= 1 and page >= 0");
        JSONArray list = new JSONArray();
        long from = (long) page * size;
        for (long i = from; i < Math.min(sorted.size(), from + size); i++) list.put(render.of(sorted.get((int) i)));
        return new JSONObject().put("more_available", from + size < sorted.size()).put(key, list);
    }

    private static <T> Comparator<T> byTitle(Key<T> title) {
        return Comparator.comparing((T i) -> title.of(i).toLowerCase(Locale.ROOT)).thenComparing(title::of);
    }

    private static int intParam(Map<String, String> q, String name, int fallback) {
        String v = q.get(name);
        if (v == null || v.isEmpty()) return fallback;
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Refusal(400, "sps:invalid_parameter", name + " is not a number: " + v);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                try {
                    q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
                } catch (IllegalArgumentException e) {
                    q.put(k, v);
                }
            }
        }
        return q;
    }

    private static JSONObject json(String body) {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            throw new Refusal(400, "sps:invalid_body", "the body is not a JSON object");
        }
    }

    /** A copy of a JSON tree in which every relative URL under a URL key is made absolute on this origin. */
    private Object absolute(Object v, String key) throws JSONException {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v, out = new JSONObject();
            for (java.util.Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String k = keys.next();
                out.put(k, absolute(o.get(k), k));
            }
            return out;
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v, out = new JSONArray();
            for (int i = 0; i < a.length(); i++) out.put(absolute(a.get(i), key));
            return out;
        }
        if (v instanceof String && URL_KEYS.contains(key) && ((String) v).startsWith("/")) return origin + v;
        return v;
    }

    private void media(HttpExchange ex, String name) throws IOException {
        File f = new File(mediaDir, name);
        if (!name.matches("[A-Za-z0-9._-]+") || name.startsWith(".") || !f.isFile())
            throw new Refusal(404, "not_found", "no media " + name);
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mpd") ? "application/dash+xml"
                : name.endsWith(".vtt") ? "text/vtt; charset=utf-8" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    private static JSONArray copy(JSONArray a) throws JSONException {
        return new JSONArray(a.toString());
    }

    private static List<JSONObject> objects(JSONArray a) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) list.add(a.getJSONObject(i));
        return list;
    }

    private static List<String> strings(JSONArray a) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) list.add(a.getString(i));
        return list;
    }

    private static List<Long> longs(JSONArray a) throws JSONException {
        List<Long> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) list.add(a.getLong(i));
        return list;
    }
}
