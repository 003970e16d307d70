// Stands in for the podcast studio API server (RestBridge's base URL, .../v2/): an in-memory
// replacement with real state for one run. Start alone: java replacement.server.StudioServer [port]
package replacement.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StudioServer {

    static final String SIGNING_KEY = "API_SECRET_PLACEHOLDER";
    static final long STORAGE_ALLOWED = 500L * 1024 * 1024;
    static final long BANDWIDTH_ALLOWED = 5L * 1024 * 1024 * 1024;
    static final Duration SESSION_LIFETIME = Duration.ofDays(30);
    // Day record counters, in this order.
    static final int PLAYS = 0, DOWNLOADS = 1, MOBILE_PLAYS = 2, EMBED_PLAYS = 3, VISITS = 4, FOLLOWS = 5;
    static final int[] LISTENS = {PLAYS, DOWNLOADS, MOBILE_PLAYS, EMBED_PLAYS};

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter COOKIE_DATE =
            DateTimeFormatter.ofPattern("EEE, d-MMM-yyyy HH:mm:ss z", Locale.US).withZone(ZoneId.of("GMT"));

    static final class Account {
        final String email, profileGuid = newGuid(), subdomain;
        String fullName, password, title, description = "", category, language, imageGuid;
        Boolean explicit = false;
        boolean hasProStats; // unpaid for every account; only test code sets it
        long storageAllowed = STORAGE_ALLOWED, bandwidthAllowed = BANDWIDTH_ALLOWED, bandwidthUsed;
        final List<Media> media = new ArrayList<>();
        final List<Episode> episodes = new ArrayList<>();
        final List<String> magicLinks = new ArrayList<>();
        // episode guid ("" for the podcast itself) -> day -> counters
        final Map<String, TreeMap<LocalDate, int[]>> days = new HashMap<>();

        Account(String fullName, String email, String password, String subdomain) {
            this.fullName = fullName;
            this.email = email;
            this.password = password;
            this.subdomain = subdomain;
            this.title = fullName;
        }
    }

    static final class Media {
        final String guid = newGuid(), contentType, type;
        final Account owner;
        final byte[] data;
        final Instant uploadedAt = Instant.now();
        final Long duration;
        String fileName;

        Media(Account owner, String fileName, String contentType, byte[] data) {
            this.owner = owner;
            this.fileName = fileName;
            this.contentType = contentType;
            this.type = contentType.startsWith("image/") ? "image" : "audio";
            this.data = data;
            this.duration = type.equals("audio") ? AudioDuration.seconds(data) : null;
        }
    }

    static final class Episode {
        final String guid = newGuid();
        final Account owner;
        final Instant published = Instant.now();
        String title, description, mediaGuid, imageGuid, quality, itunesType, tags, explicit;
        Integer itunesEpisode, itunesSeason;
        Boolean downloadable;
        int position;

        Episode(Account owner) {
            this.owner = owner;
        }
    }

    static final class Session {
        final Account account;
        Instant expires;

        Session(Account account, Instant expires) {
            this.account = account;
            this.expires = expires;
        }
    }

    /** An application error: HTTP 200 with status "error" and this code. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final String root;
    private final JsonObject catalog;
    private final Map<String, Account> accounts = new LinkedHashMap<>();   // by lower-case email
    private final Map<String, Account> providerLinks = new HashMap<>();    // "provider:email"
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Media> media = new HashMap<>();
    private final Map<String, Episode> episodes = new HashMap<>();

    private StudioServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "studio-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        root = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        try (InputStreamReader in = new InputStreamReader(
                StudioServer.class.getResourceAsStream("catalog.json"), StandardCharsets.UTF_8)) {
            catalog = JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static StudioServer start(int port) {
        try {
            StudioServer server = new StudioServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the studio server on port " + port, e);
        }
    }

    public String baseUrl() {
        return root + "v2/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        StudioServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8480);
        System.out.println(server.baseUrl());
    }

    // ---- test hooks ----

    /** Makes an account as POST user would, without the signature; returns its profile guid. */
    public synchronized String createAccount(String fullName, String email, String password) {
        if (accounts.containsKey(email.toLowerCase(Locale.ROOT)))
            throw new IllegalArgumentException("Account exists: " + email);
        return newAccount(fullName, email, password).profileGuid;
    }

    public synchronized void setQuota(String email, long storageAllowed, long bandwidthAllowed) {
        Account a = account(email);
        a.storageAllowed = storageAllowed;
        a.bandwidthAllowed = bandwidthAllowed;
    }

    /** Lets every session of the account run out now, so its next request answers 122. */
    public synchronized void expireSessions(String email) {
        Account a = account(email);
        sessions.values().stream().filter(s -> s.account == a).forEach(s -> s.expires = Instant.now());
    }

    /** Adds to the day record of the account's podcast (episodeGuid null) or of one of its episodes. */
    public synchronized void addStats(String email, String episodeGuid, String date, int plays, int downloads,
                                      int mobilePlays, int embedPlays, int visits, int follows) {
        int[] add = {plays, downloads, mobilePlays, embedPlays, visits, follows};
        int[] day = day(account(email), episodeGuid, LocalDate.parse(date));
        for (int i = 0; i < add.length; i++) day[i] += add[i];
    }

    /** The types of the magic links the account asked for, oldest first. */
    public synchronized List<String> magicLinkRequests(String email) {
        return new ArrayList<>(account(email).magicLinks);
    }

    private Account account(String email) {
        Account a = accounts.get(email.toLowerCase(Locale.ROOT));
        if (a == null) throw new IllegalArgumentException("No account for " + email);
        return a;
    }

    // ---- HTTP plumbing ----

    static final class Request {
        final String method, path;
        final Map<String, String> query, form;
        final com.sun.net.httpserver.Headers headers;
        final byte[] body;

        Request(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath();
            headers = ex.getRequestHeaders();
            body = ex.getRequestBody().readAllBytes();
            query = parseForm(ex.getRequestURI().getRawQuery());
            String type = headers.getFirst("Content-Type");
            form = type != null && type.contains("x-www-form-urlencoded")
                    ? parseForm(new String(body, StandardCharsets.UTF_8)) : Map.of();
        }

        String header(String name) {
            return headers.getFirst(name);
        }
    }

    static final class Reply {
        final int code;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request request = new Request(ex);
            synchronized (this) {
                reply = route(request);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = json(500, error(500, String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        reply.headers.forEach(ex.getResponseHeaders()::add);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(reply.code, head || reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(reply.body);
        }
    }

    private Reply route(Request q) {
        if (q.path.startsWith("/media/") || q.path.startsWith("/episodes/")) return serveFile(q);
        if (q.path.startsWith("/podcasts/")) return webPage(q);
        if (!q.path.startsWith("/v2/")) return json(404, error(404, "Not found: " + q.path));
        String[] s = q.path.substring(4).split("/");
        String key = String.join("/", s), id = null;
        if (s.length == 3 && s[0].equals("user") && (s[1].equals("episodes") || s[1].equals("media"))
                || s.length == 2 && s[0].equals("profiles")) {
            id = decode(s[s.length - 1]);
            key = key.substring(0, key.lastIndexOf('/')) + "/*";
        }
        key = q.method + " " + key;
        try {
            Account a = null;
            if (key.contains(" user") && !key.equals("POST user") || key.equals("DELETE session")
                    || key.equals("POST magic_links")) a = authenticate(q);
            Map<String, Object> out = switch (key) {
                case "POST session" -> login(q);
                case "DELETE session" -> logout(q);
                case "POST session/connect" -> connect(q);
                case "POST user" -> register(q);
                case "GET user" -> ok("user", user(a));
                case "GET user/episodes" -> okAll(page(q, newestFirst(a.episodes), "episodes", this::episode));
                case "POST user/episodes" -> publish(a, q.form);
                case "GET user/episodes/*" -> ok("episode", episode(ownEpisode(a, id)));
                case "PUT user/episodes/*" -> updateEpisode(a, ownEpisode(a, id), q.form);
                case "DELETE user/episodes/*" -> deleteEpisode(ownEpisode(a, id));
                case "GET user/media" -> okAll(page(q, mediaOfTypes(a, q.query.get("types")), "media", this::media));
                case "POST user/media" -> upload(a, q);
                case "GET user/media/*" -> ok("media", media(ownMedia(a, id)));
                case "PUT user/media/*" -> renameMedia(ownMedia(a, id), q.query.get("filename"));
                case "DELETE user/media/*" -> deleteMedia(ownMedia(a, id));
                case "GET user/podcast" -> ok("podcast", podcast(a));
                case "PUT user/podcast" -> updatePodcast(a, q.body);
                case "GET user/podcast/stats" -> stats(a, q.query);
                case "GET profiles/*" -> profile(id);
                case "POST magic_links" -> magicLink(a, q.form.get("type"));
                case "GET categories" -> okAll(page(q, list("categories"), "categories", c -> c));
                case "GET cities" -> okAll(page(q, list("cities"), "cities", c -> c));
                case "GET languages" -> ok("languages", catalog.get("languages"));
                case "GET countries" -> ok("countries", catalog.get("countries"));
                default -> null;
            };
            if (out == null) return json(404, error(404, "No such endpoint: " + key));
            Object cookie = out.remove("_cookie");
            Reply reply = json(200, out);
            if (cookie != null) reply.headers.put("Set-Cookie", (String) cookie);
            return reply;
        } catch (ApiError e) {
            return json(200, error(e.code, e.getMessage()));
        }
    }

    private Account authenticate(Request q) {
        String token = sessionToken(q);
        Session s = token == null ? null : sessions.get(token);
        if (s == null || !s.expires.isAfter(Instant.now())) {
            if (s != null) sessions.remove(token);
            throw new ApiError(122, "Your session has expired, please sign in again");
        }
        return s.account;
    }

    private static String sessionToken(Request q) {
        String cookies = q.header("Cookie");
        if (cookies == null) return null;
        for (String c : cookies.split(";")) {
            c = c.trim();
            if (c.startsWith("_session_id=")) return c.substring("_session_id=".length());
        }
        return null;
    }

    // ---- sessions and accounts ----

    private Map<String, Object> login(Request q) {
        String email = q.form.get("username"), password = q.form.get("password");
        Account a = email == null ? null : accounts.get(email.trim().toLowerCase(Locale.ROOT));
        if (a == null || a.password == null || !a.password.equals(password))
            throw new ApiError(101, "Wrong email or password");
        return signedIn(a);
    }

    private Map<String, Object> logout(Request q) {
        sessions.remove(sessionToken(q));
        return ok();
    }

    private Map<String, Object> connect(Request q) {
        String provider = q.query.getOrDefault("provider", ""), token = q.form.get("token");
        String prefix = "stub-" + provider + ":";
        if (provider.isEmpty() || token == null || !token.startsWith(prefix) || token.length() == prefix.length())
            throw new ApiError(202, "The " + provider + " sign-in could not be verified");
        String email = token.substring(prefix.length()).trim().toLowerCase(Locale.ROOT);
        String link = provider + ":" + email;
        Account a = providerLinks.get(link);
        if (!Boolean.parseBoolean(q.query.get("create"))) {
            if (a == null) throw new ApiError(211, "Accept the terms to create your account");
            return signedIn(a);
        }
        if (a != null) throw new ApiError(212, "This " + provider + " account is already connected, connect again");
        checkConsent(q.form, 211);
        a = accounts.get(email);
        if (a == null) a = newAccount(email.contains("@") ? email.substring(0, email.indexOf('@')) : email, email, null);
        providerLinks.put(link, a);
        return signedIn(a);
    }

    private Map<String, Object> register(Request q) {
        Map<String, String> f = q.form;
        String date = q.header("Date"), signature = q.header("X-Signature");
        String signed = "POST\n/v2/user\n" + date + "\n";
        String canonical = "full_name=" + encode20(f.get("full_name")) + "&email=" + encode(f.get("email"))
                + "&password=" + encode20(f.get("password")) + "&age_confirmation=" + f.get("age_confirmation")
                + (f.containsKey("consent_signature") ? "&consent_signature=" + encode20(f.get("consent_signature")) : "")
                + "&agree_tos=" + f.get("agree_tos") + "&privacy_policy_accepted=" + f.get("privacy_policy_accepted");
        String sent = signature != null && signature.startsWith("v1:") ? signature.substring(3).trim() : null;
        if (date == null || sent == null || !sent.equals(hmacSha1Base64(signed + canonical))
                && !sent.equals(hmacSha1Base64(signed + new String(q.body, StandardCharsets.UTF_8))))
            throw new ApiError(103, "The request signature is not valid");
        String name = f.get("full_name"), email = f.get("email"), password = f.get("password");
        if (blank(name) || blank(email) || !email.contains("@") || blank(password))
            throw new ApiError(100, "Name, a valid email and a password are required");
        if (accounts.containsKey(email.trim().toLowerCase(Locale.ROOT)))
            throw new ApiError(102, "An account with this email already exists");
        checkConsent(f, 100);
        return signedIn(newAccount(name.trim(), email.trim(), password));
    }

    private static void checkConsent(Map<String, String> f, int code) {
        boolean age = Boolean.parseBoolean(f.get("age_confirmation")) || !blank(f.get("consent_signature"));
        if (!age || !Boolean.parseBoolean(f.get("agree_tos")) || !Boolean.parseBoolean(f.get("privacy_policy_accepted")))
            throw new ApiError(code, "The terms, the privacy policy and the age confirmation or a parent's consent are required");
    }

    private Account newAccount(String fullName, String email, String password) {
        String base = email.toLowerCase(Locale.ROOT).replaceAll("@.*", "").replaceAll("[^a-z0-9]+", "-")
                .replaceAll("^-|-$", "");
        if (base.isEmpty()) base = "podcast";
        String subdomain = base;
        for (int n = 2; subdomainTaken(subdomain); n++) subdomain = base + n;
        Account a = new Account(fullName, email, password, subdomain);
        accounts.put(email.toLowerCase(Locale.ROOT), a);
        return a;
    }

    private boolean subdomainTaken(String subdomain) {
        return accounts.values().stream().anyMatch(a -> a.subdomain.equals(subdomain));
    }

    private Map<String, Object> signedIn(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        Instant expires = Instant.now().plus(SESSION_LIFETIME);
        sessions.put(token, new Session(a, expires));
        Map<String, Object> out = ok("user", user(a));
        out.put("_cookie", "_session_id=" + token + "; path=/; expires=" + COOKIE_DATE.format(expires));
        return out;
    }

    private Map<String, Object> user(Account a) {
        long storageUsed = a.media.stream().mapToLong(m -> m.data.length).sum();
        return map("profile_guid", a.profileGuid, "fullname", a.fullName, "email", a.email,
                "image_url", root + "static/image_noPhoto.png", "has_pro_stats", a.hasProStats,
                "quota", map("bandwidth", quota(a.bandwidthAllowed, a.bandwidthUsed),
                        "storage", quota(a.storageAllowed, storageUsed)));
    }

    private static Map<String, Object> quota(long allowed, long used) {
        return map("allowed", allowed, "used", used, "status", used > allowed ? "exceeded" : "ok");
    }

    private Map<String, Object> magicLink(Account a, String type) {
        if (blank(type)) throw new ApiError(100, "A link type is required");
        a.magicLinks.add(type);
        return ok("user", user(a));
    }

    // ---- media ----

    private Map<String, Object> upload(Account a, Request q) {
        String name = q.query.get("filename"), type = q.header("content_type");
        if (blank(name)) throw new ApiError(100, "A file name is required");
        long used = a.media.stream().mapToLong(m -> m.data.length).sum();
        if (used + q.body.length > a.storageAllowed)
            throw new ApiError(303, "This upload does not fit in your storage quota");
        Media m = new Media(a, name, blank(type) ? "application/octet-stream" : type, q.body);
        a.media.add(m);
        media.put(m.guid, m);
        return ok("media", media(m));
    }

    private Media ownMedia(Account a, String guid) {
        Media m = guid == null ? null : media.get(guid);
        if (m == null || m.owner != a) throw new ApiError(104, "No such media file");
        return m;
    }

    private List<Media> mediaOfTypes(Account a, String types) {
        List<String> wanted = blank(types) ? null : List.of(types.toLowerCase(Locale.ROOT).split("[|,]"));
        return newestFirst(a.media).stream().filter(m -> wanted == null || wanted.contains(m.type))
                .collect(Collectors.toList());
    }

    private Map<String, Object> renameMedia(Media m, String fileName) {
        if (blank(fileName)) throw new ApiError(100, "A file name is required");
        m.fileName = fileName.trim();
        return ok();
    }

    private Map<String, Object> deleteMedia(Media m) {
        if (linked(m)) throw new ApiError(105, "This file is used by an episode or the podcast");
        m.owner.media.remove(m);
        media.remove(m.guid);
        return ok();
    }

    private static boolean linked(Media m) {
        return m.guid.equals(m.owner.imageGuid) || m.owner.episodes.stream()
                .anyMatch(e -> m.guid.equals(e.mediaGuid) || m.guid.equals(e.imageGuid));
    }

    private String mediaUrl(String guid) {
        Media m = guid == null ? null : media.get(guid);
        return m == null ? null : root + "media/" + m.guid + "/" + encode20(m.fileName);
    }

    private String episodeUrl(Episode e) {
        Media m = media.get(e.mediaGuid);
        return m == null ? null : root + "episodes/" + e.guid + "/" + encode20(m.fileName);
    }

    private Map<String, Object> media(Media m) {
        return map("media_guid", m.guid, "media_type", m.type, "file_name", m.fileName, "content_type", m.contentType,
                "url", mediaUrl(m.guid) + "?dl=1", "uploaded_at", iso(m.uploadedAt), "duration", m.duration,
                "file_size", (long) m.data.length, "linked", linked(m));
    }

    /**
     * The stored bytes of /media/{media guid}/{name} or of an episode's audio, /episodes/{episode guid}/{name}.
     * Each fetch counts towards the owner's bandwidth; an episode's also counts a download (?dl=1), a
     * mobile play (the app's user agent) or a player play on today's record of that episode.
     */
    private Reply serveFile(Request q) {
        String[] s = q.path.split("/");
        Episode e = s.length > 2 && s[1].equals("episodes") ? episodes.get(s[2]) : null;
        Media m = e != null ? media.get(e.mediaGuid) : s.length > 2 && s[1].equals("media") ? media.get(s[2]) : null;
        if (m == null) return new Reply(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        if (q.method.equals("GET")) {
            m.owner.bandwidthUsed += m.data.length;
            String agent = q.header("User-Agent");
            int field = "1".equals(q.query.get("dl")) ? DOWNLOADS
                    : agent != null && agent.startsWith("Android/") ? MOBILE_PLAYS : PLAYS;
            if (e != null) day(e.owner, e.guid, LocalDate.now())[field]++;
        }
        Reply reply = new Reply(200, m.contentType, m.data);
        if ("1".equals(q.query.get("dl")))
            reply.headers.put("Content-Disposition", "attachment; filename=\"" + m.fileName.replace("\"", "") + "\"");
        return reply;
    }

    // ---- episodes ----

    private Map<String, Object> publish(Account a, Map<String, String> f) {
        Media audio = ownMedia(a, f.get("media_guid"));
        if (!audio.type.equals("audio")) throw new ApiError(100, "The episode media must be audio");
        if (f.get("image_guid") != null && !ownMedia(a, f.get("image_guid")).type.equals("image"))
            throw new ApiError(100, "The episode artwork must be an image");
        if (blank(f.get("title"))) throw new ApiError(100, "A title is required");
        Episode e = new Episode(a);
        e.mediaGuid = audio.guid;
        e.imageGuid = f.get("image_guid");
        e.title = f.get("title").trim();
        e.description = f.getOrDefault("description", "");
        e.quality = f.get("quality");
        e.itunesType = f.get("itunes_type");
        e.itunesEpisode = integer(f.get("itunes_episode"));
        e.itunesSeason = integer(f.get("itunes_season"));
        e.tags = f.get("tags");
        e.downloadable = f.containsKey("downloadable") ? Boolean.parseBoolean(f.get("downloadable")) : null;
        e.explicit = f.get("explicit");
        e.position = a.episodes.size() + 1;
        a.episodes.add(e);
        episodes.put(e.guid, e);
        return ok("episode", episode(e));
    }

    private Episode ownEpisode(Account a, String guid) {
        Episode e = guid == null ? null : episodes.get(guid);
        if (e == null || e.owner != a) throw new ApiError(104, "No such episode");
        return e;
    }

    private Map<String, Object> updateEpisode(Account a, Episode e, Map<String, String> f) {
        String image = f.get("image_guid"), title = f.get("title");
        if (image != null && !ownMedia(a, image).type.equals("image"))
            throw new ApiError(100, "The episode artwork must be an image");
        if (title != null && blank(title)) throw new ApiError(100, "A title is required");
        if (image != null) e.imageGuid = image;
        if (title != null) e.title = title.trim();
        if (f.get("description") != null) e.description = f.get("description");
        return ok();
    }

    private Map<String, Object> deleteEpisode(Episode e) {
        episodes.remove(e.guid);
        e.owner.episodes.remove(e);
        return ok();
    }

    private Map<String, Object> episode(Episode e) {
        Account a = e.owner;
        String url = episodeUrl(e), image = e.imageGuid != null ? mediaUrl(e.imageGuid) : mediaUrl(a.imageGuid);
        Media audio = media.get(e.mediaGuid);
        return map("episode_guid", e.guid, "title", e.title, "description", e.description,
                "media_guid", e.mediaGuid, "media_type", "audio", "media_url", url,
                "download_media_url", url != null && !Boolean.FALSE.equals(e.downloadable) ? url + "?dl=1" : null,
                "image_guid", e.imageGuid, "image_url", image, "large_image_url", image,
                "duration", audio == null ? null : audio.duration, "explicit", e.explicit, "quality", e.quality,
                "itunes_type", e.itunesType, "itunes_episode", e.itunesEpisode, "itunes_season", e.itunesSeason,
                "tags", e.tags, "downloadable", e.downloadable, "state", "published",
                "published_datetime", iso(e.published), "permalink_url", podcastUrl(a) + "/" + e.guid,
                "link", podcastUrl(a) + "/" + e.guid, "podcast_title", a.title, "podcast_subdomain", a.subdomain,
                "category", category(a.category), "position", e.position,
                "played_count", total(a, e.guid, null, null, LISTENS));
    }

    // ---- podcast and profile ----

    private String podcastUrl(Account a) {
        return root + "podcasts/" + a.subdomain;
    }

    private Map<String, Object> podcast(Account a) {
        String image = mediaUrl(a.imageGuid);
        return map("title", a.title, "description", a.description, "author", a.fullName,
                "subdomain", a.subdomain, "podcast_url", podcastUrl(a), "link", podcastUrl(a),
                "image_guid", a.imageGuid, "image_url", image, "large_image_url", image, "xl_image_url", image,
                "category", category(a.category), "language", a.language, "explicit", a.explicit,
                "posting_count", a.episodes.size());
    }

    private Map<String, Object> updatePodcast(Account a, byte[] body) {
        JsonObject o;
        try {
            o = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(100, "The podcast must be sent as a JSON object");
        }
        String category = string(o, "category") != null ? string(o, "category") : string(o, "category_id");
        String language = string(o, "language"), image = string(o, "image_guid");
        if (category != null && category(category) == null) throw new ApiError(100, "No such category");
        if (language != null && language(language) == null) throw new ApiError(100, "No such language");
        if (image != null && !ownMedia(a, image).type.equals("image"))
            throw new ApiError(100, "The podcast artwork must be an image");
        if (string(o, "title") != null && blank(string(o, "title"))) throw new ApiError(100, "A title is required");
        if (string(o, "title") != null) a.title = string(o, "title").trim();
        if (string(o, "description") != null) a.description = string(o, "description");
        if (category != null) a.category = category(category).get("category_id").getAsString();
        if (language != null) a.language = language(language);
        if (image != null) a.imageGuid = image;
        if (string(o, "explicit") != null) a.explicit = o.get("explicit").getAsBoolean();
        return ok();
    }

    private Map<String, Object> profile(String guid) {
        Account a = accounts.values().stream().filter(x -> x.profileGuid.equals(guid)).findFirst()
                .orElseThrow(() -> new ApiError(104, "No such profile"));
        day(a, null, LocalDate.now())[VISITS]++;
        String image = mediaUrl(a.imageGuid);
        return ok("profile", map("profile_guid", a.profileGuid, "profile_name", a.fullName,
                "profile_url", podcastUrl(a), "link", podcastUrl(a), "image_url", root + "static/image_noPhoto.png",
                "is_podcaster", !a.episodes.isEmpty(), "is_pro", a.hasProStats,
                "follower_count", (int) total(a, null, null, null, FOLLOWS),
                "podcast", map("title", a.title, "description", a.description, "image_url", image,
                        "large_image_url", image, "podcast_url", podcastUrl(a), "link", podcastUrl(a),
                        "subdomain", a.subdomain, "posting_count", a.episodes.size(),
                        "category", category(a.category))));
    }

    /** The public web page of a podcast or of one episode; each fetch counts a visit. */
    private Reply webPage(Request q) {
        String[] s = q.path.split("/");
        Account a = s.length > 2 ? accounts.values().stream().filter(x -> x.subdomain.equals(s[2])).findFirst()
                .orElse(null) : null;
        Episode e = a != null && s.length > 3 ? episodes.get(s[3]) : null;
        if (a == null || s.length > 3 && (e == null || e.owner != a))
            return new Reply(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        if (q.method.equals("GET")) day(a, null, LocalDate.now())[VISITS]++;
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(html(e == null ? a.title : e.title)).append("</title></head><body><h1>")
                .append(html(a.title)).append("</h1>");
        for (Episode x : newestFirst(a.episodes)) {
            if (e != null && x != e) continue;
            html.append("<h2><a href=\"").append(podcastUrl(a)).append('/').append(x.guid).append("\">")
                    .append(html(x.title)).append("</a></h2><p>").append(html(x.description)).append("</p>")
                    .append("<audio controls src=\"").append(episodeUrl(x)).append("\"></audio>");
        }
        return new Reply(200, "text/html; charset=utf-8",
                html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- stats ----

    private static int[] day(Account a, String episodeGuid, LocalDate date) {
        return a.days.computeIfAbsent(episodeGuid == null ? "" : episodeGuid, k -> new TreeMap<>())
                .computeIfAbsent(date, k -> new int[6]);
    }

    /** Counters of one day: of one episode, or summed over the podcast and all its episodes (null). */
    private static int[] dayTotal(Account a, String episodeGuid, LocalDate date) {
        int[] sum = new int[6];
        a.days.forEach((key, days) -> {
            int[] c = episodeGuid == null || episodeGuid.equals(key) ? days.get(date) : null;
            if (c != null) for (int i = 0; i < sum.length; i++) sum[i] += c[i];
        });
        return sum;
    }

    /** The given counters summed over from..to (inclusive; null = all days). */
    private static long total(Account a, String episodeGuid, LocalDate from, LocalDate to, int... fields) {
        long n = 0;
        for (Map.Entry<String, TreeMap<LocalDate, int[]>> e : a.days.entrySet()) {
            if (episodeGuid != null && !episodeGuid.equals(e.getKey())) continue;
            for (int[] c : (from == null ? e.getValue() : e.getValue().subMap(from, true, to, true)).values())
                for (int f : fields) n += c[f];
        }
        return n;
    }

    /** 1 + the podcasts (of all, or of the same category) with more listens in the window. */
    private Long rank(Account a, boolean inCategory, LocalDate from, LocalDate to) {
        if (inCategory && a.category == null) return null;
        long mine = total(a, null, from, to, LISTENS);
        return 1 + accounts.values().stream().filter(o -> !inCategory || a.category.equals(o.category))
                .filter(o -> total(o, null, from, to, LISTENS) > mine).count();
    }

    private Map<String, Object> stats(Account a, Map<String, String> query) {
        LocalDate from, to;
        try {
            from = LocalDate.parse(String.valueOf(query.get("from")));
            to = LocalDate.parse(String.valueOf(query.get("to")));
        } catch (DateTimeParseException e) {
            throw new ApiError(100, "from and to must be dates as yyyy-MM-dd");
        }
        if (to.isBefore(from)) throw new ApiError(100, "from must not be after to");
        long length = ChronoUnit.DAYS.between(from, to) + 1;
        LocalDate previousFrom = from.minusDays(length), previousTo = from.minusDays(1);
        Long overall = rank(a, false, from, to), category = rank(a, true, from, to);
        List<LocalDate> dates = from.datesUntil(to.plusDays(1)).collect(Collectors.toList());
        Map<String, Object> out = ok("rank", map("overall", overall,
                "overall_change", rank(a, false, previousFrom, previousTo) - overall,
                "category", category,
                "category_change", category == null ? 0L : rank(a, true, previousFrom, previousTo) - category));
        out.put("podcast_stats", dates.stream().map(d -> {
            int[] c = dayTotal(a, null, d);
            return map("date", d.toString(), "plays", c[PLAYS], "downloads", c[DOWNLOADS], "mobile_plays", c[MOBILE_PLAYS],
                    "embed_plays", c[EMBED_PLAYS], "visits", c[VISITS], "follows", c[FOLLOWS]);
        }).collect(Collectors.toList()));
        if (Boolean.parseBoolean(query.get("episodes"))) {
            out.put("episodes", newestFirst(a.episodes).stream().map(e -> map("episode_guid", e.guid,
                    "title", e.title, "image_url", e.imageGuid != null ? mediaUrl(e.imageGuid) : mediaUrl(a.imageGuid),
                    "permalink_url", podcastUrl(a) + "/" + e.guid, "published_datetime", iso(e.published),
                    "stats", dates.stream().map(d -> {
                        int[] c = dayTotal(a, e.guid, d);
                        return map("date", d.toString(), "player_plays", c[PLAYS], "downloads", c[DOWNLOADS],
                                "mobile_plays", c[MOBILE_PLAYS], "embed_plays", c[EMBED_PLAYS]);
                    }).collect(Collectors.toList()))).collect(Collectors.toList()));
        }
        return out;
    }

    // ---- catalog ----

    private List<JsonElement> list(String name) {
        List<JsonElement> items = new ArrayList<>();
        catalog.getAsJsonArray(name).forEach(items::add);
        return items;
    }

    /** The catalog's category with this id or name. */
    private JsonObject category(String idOrName) {
        if (idOrName != null) for (JsonElement e : catalog.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("category_id").getAsString().equals(idOrName)
                    || c.get("category_name").getAsString().equalsIgnoreCase(idOrName)) return c;
        }
        return null;
    }

    /** The catalog's spelling of this language name. */
    private String language(String name) {
        for (JsonElement e : catalog.getAsJsonArray("languages"))
            if (e.getAsString().equalsIgnoreCase(name)) return e.getAsString();
        return null;
    }

    // ---- small helpers ----

    private static <T> Map<String, Object> page(Request q, List<T> items, String key, Function<? super T, ?> json) {
        int perPage = integerOr(q.query.get("per_page"), 20), page = Math.max(1, integerOr(q.query.get("page"), 1));
        if (perPage <= 0) perPage = Math.max(1, items.size());
        int from = (int) Math.min(items.size(), (long) (page - 1) * perPage), to = Math.min(items.size(), from + perPage);
        return map("pagination", map("page", page, "per_page", perPage,
                        "page_count", (items.size() + perPage - 1) / perPage, "item_count", items.size()),
                key, items.subList(from, to).stream().map(json).collect(Collectors.toList()));
    }

    private static <T> List<T> newestFirst(List<T> items) {
        List<T> copy = new ArrayList<>(items);
        Collections.reverse(copy);
        return copy;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> m = map("status", "success");
        m.putAll(map(keysAndValues));
        return m;
    }

    private static Map<String, Object> okAll(Map<String, Object> body) {
        Map<String, Object> m = ok();
        m.putAll(body);
        return m;
    }

    private static Map<String, Object> error(int code, String message) {
        return map("status", "error", "error", map("code", code, "message", message));
    }

    private static Reply json(int code, Map<String, Object> body) {
        return new Reply(code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> m = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return m;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String encode(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    /** Form encoding with spaces as %20, the way RegisterFragment signs names and passwords. */
    private static String encode20(String s) {
        return encode(s).replace("+", "%20");
    }

    private static String hmacSha1Base64(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SIGNING_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static Integer integer(String s) {
        if (blank(s)) return null;
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(100, "Not a whole number: " + s);
        }
    }

    private static int integerOr(String s, int fallback) {
        Integer i = integer(s);
        return i == null ? fallback : i;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String iso(Instant t) {
        return DateTimeFormatter.ISO_INSTANT.format(t.truncatedTo(ChronoUnit.SECONDS));
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String newGuid() {
        return UUID.randomUUID().toString();
    }
}
