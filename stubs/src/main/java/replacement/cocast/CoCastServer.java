// Stands in for the CoCast session server behind "record with friends" (ui.group.CoCastActivity,
// ui.group.net.CoCastApi): rooms, their users and state, a UDP endpoint that collects each user's
// 16 kHz 16-bit mono PCM frames (datagrams headed "<sessionId> <userId>\n"), and on end the room's
// mixed audio (each user's from the time its first frame arrived, counted from the room's first)
// uploaded as a WAV to the studio backend as the host's media (POST user/media with the host's
// session cookie). Start alone: java replacement.cocast.CoCastServer [port] [studio base URL]
package replacement.cocast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class CoCastServer {

    static final int SAMPLE_RATE = 16000;

    /** Serialized as ui.group.net.User. */
    static final class Member {
        final String id, name;
        final boolean isHost, isMuted = false;

        Member(String id, String name, boolean isHost) {
            this.id = id;
            this.name = name;
            this.isHost = isHost;
        }
    }

    /** Serialized as ui.group.net.RoomStatus; the transient fields stay on the server. */
    static final class Room {
        final String sessionId;
        final List<Member> users = new ArrayList<>();
        String state = "waiting";
        final transient String hostId, uploadToken;
        final transient Map<String, ByteArrayOutputStream> audio = new LinkedHashMap<>();
        /** System.nanoTime() of the room's first audio frame. */
        transient long firstAudio;

        Room(String sessionId, String hostId, String uploadToken) {
            this.sessionId = sessionId;
            this.hostId = hostId;
            this.uploadToken = uploadToken;
        }
    }

    static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<String, String> registered = new ConcurrentHashMap<>();
    private final Map<String, Room> rooms = new ConcurrentHashMap<>();
    private final HttpServer http;
    private final DatagramSocket udp;
    private final String studioBaseUrl;

    private CoCastServer(int port, String studioBaseUrl) throws IOException {
        this.studioBaseUrl = studioBaseUrl.endsWith("/") ? studioBaseUrl : studioBaseUrl + "/";
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        http.createContext("/", this::serve);
        udp = new DatagramSocket(new InetSocketAddress(loopback, 0));
    }

    /** Starts on 127.0.0.1 (port 0 takes any free port); recordings go to the studio at studioBaseUrl (…/v2/). */
    public static CoCastServer start(int port, String studioBaseUrl) {
        try {
            CoCastServer server = new CoCastServer(port, studioBaseUrl);
            server.http.start();
            Thread receiver = new Thread(server::receive, "cocast-udp");
            receiver.setDaemon(true);
            receiver.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the CoCast server on port " + port, e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        udp.close();
    }

    public static void main(String[] args) {
        CoCastServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8490,
                args.length > 1 ? args[1] : "http://127.0.0.1:8480/v2/");
        System.out.println(server.baseUrl());
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        int code = 200;
        String body;
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            String[] s = path.substring(1).split("/");
            if (method.equals("POST") && path.equals("/users")) body = gson.toJson(register(read(ex)));
            else if (method.equals("POST") && path.equals("/sessions")) body = gson.toJson(create(read(ex), ex));
            else if (method.equals("POST") && path.equals("/sessions/join")) body = gson.toJson(join(read(ex), ex));
            else if (method.equals("GET") && s.length == 2 && s[0].equals("sessions")) body = status(room(s[1]));
            else if (method.equals("POST") && s.length == 3 && s[0].equals("sessions") && s[2].equals("end")) {
                String[] reply = end(room(s[1]), query(ex, "userId"));
                code = Integer.parseInt(reply[0]);
                body = reply[1];
            } else throw new Refusal(404, "No such endpoint: " + method + " " + path);
        } catch (Refusal e) {
            code = e.code;
            body = gson.toJson(Map.of("error", e.getMessage()));
        } catch (RuntimeException e) {
            code = 500;
            body = gson.toJson(Map.of("error", String.valueOf(e)));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Member register(JsonObject o) {
        String id = field(o, "id"), name = field(o, "name");
        registered.put(id, name);
        return new Member(id, name, false);
    }

    private Map<String, Object> create(JsonObject o, HttpExchange ex) {
        String id = registeredId(o);
        String sessionId;
        synchronized (rooms) {
            do sessionId = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000)); while (rooms.containsKey(sessionId));
            Room room = new Room(sessionId, id, field(o, "uploadToken"));
            room.users.add(new Member(id, field(o, "name"), true));
            rooms.put(sessionId, room);
        }
        return session(sessionId, ex);
    }

    private Map<String, Object> join(JsonObject o, HttpExchange ex) {
        String id = registeredId(o);
        Room room = room(field(o, "sessionId"));
        synchronized (room) {
            if (room.state.equals("ended")) throw new Refusal(409, "This session has ended");
            if (room.users.stream().noneMatch(u -> u.id.equals(id))) room.users.add(new Member(id, field(o, "name"), false));
            room.state = "live";
        }
        return session(room.sessionId, ex);
    }

    private Map<String, Object> session(String sessionId, HttpExchange ex) {
        return Map.of("sessionId", sessionId, "udpHost", ex.getLocalAddress().getAddress().getHostAddress(),
                "udpPort", udp.getLocalPort());
    }

    private String status(Room room) {
        synchronized (room) {
            return gson.toJson(room);
        }
    }

    /** Host only: closes the room, then stores its audio as the host's media; answers {code, body}. */
    private String[] end(Room room, String userId) {
        synchronized (room) {
            if (!room.hostId.equals(userId)) throw new Refusal(403, "Only the host can end the session");
            if (room.state.equals("ended")) throw new Refusal(409, "This session has ended");
            room.state = "ended";
        }
        try {
            Thread.sleep(200); // lets datagrams already on their way land
            byte[] wav;
            synchronized (room) {
                wav = wav(mix(room.audio.values()));
            }
            return upload(room, wav);
        } catch (IOException | InterruptedException e) {
            throw new Refusal(502, "The recording could not be stored: " + e);
        }
    }

    private String[] upload(Room room, byte[] wav) throws IOException {
        String name = URLEncoder.encode("cocast-" + room.sessionId + ".wav", StandardCharsets.UTF_8);
        HttpURLConnection c = (HttpURLConnection) new URL(studioBaseUrl + "user/media?filename=" + name).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setFixedLengthStreamingMode(wav.length);
        c.setRequestProperty("Accept", "application/json");
        c.setRequestProperty("Content-Type", "application/octet-stream");
        c.setRequestProperty("content_type", "audio/wav");
        c.setRequestProperty("content_length", String.valueOf(wav.length));
        c.setRequestProperty("Cookie", "_session_id=" + room.uploadToken);
        try (OutputStream out = c.getOutputStream()) {
            out.write(wav);
        }
        int code = c.getResponseCode();
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String[] {String.valueOf(code), new String(in.readAllBytes(), StandardCharsets.UTF_8)};
        }
    }

    // ---- audio ----

    private void receive() {
        byte[] buffer = new byte[65536];
        while (!udp.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                udp.receive(packet);
            } catch (IOException e) {
                return;
            }
            int nl = -1;
            for (int i = 0; i < packet.getLength() && nl < 0; i++) if (buffer[i] == '\n') nl = i;
            if (nl < 0) continue;
            String[] head = new String(buffer, 0, nl, StandardCharsets.UTF_8).split(" ");
            Room room = head.length == 2 ? rooms.get(head[0]) : null;
            if (room == null) continue;
            synchronized (room) {
                if (room.state.equals("ended") || room.users.stream().noneMatch(u -> u.id.equals(head[1]))) continue;
                ByteArrayOutputStream track = room.audio.get(head[1]);
                if (track == null) {
                    long now = System.nanoTime();
                    if (room.audio.isEmpty()) room.firstAudio = now;
                    track = new ByteArrayOutputStream();
                    // silence from the room's first audio until this user's first frame
                    track.writeBytes(new byte[(int) ((now - room.firstAudio) * SAMPLE_RATE / 1_000_000_000L) * 2]);
                    room.audio.put(head[1], track);
                }
                track.write(buffer, nl + 1, packet.getLength() - nl - 1);
            }
        }
    }

    /** Sums every user's 16-bit little-endian samples, clipped, into one track. */
    static byte[] mix(Iterable<ByteArrayOutputStream> tracks) {
        List<byte[]> all = new ArrayList<>();
        int length = 0;
        for (ByteArrayOutputStream t : tracks) {
            all.add(t.toByteArray());
            length = Math.max(length, all.get(all.size() - 1).length & ~1);
        }
        ByteBuffer out = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < length; i += 2) {
            int sum = 0;
            for (byte[] a : all) if (i + 1 < a.length) sum += (short) ((a[i] & 0xff) | (a[i + 1] << 8));
            out.putShort((short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum)));
        }
        return out.array();
    }

    static byte[] wav(byte[] pcm) {
        ByteBuffer b = ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + pcm.length).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(pcm.length).put(pcm);
        return b.array();
    }

    // ---- small helpers ----

    private JsonObject read(HttpExchange ex) {
        try {
            JsonElement e = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (IOException | RuntimeException ignored) {
        }
        throw new Refusal(400, "The request must be a JSON object");
    }

    private static String field(JsonObject o, String key) {
        JsonElement e = o.get(key);
        String value = e == null || e.isJsonNull() ? null : e.getAsString().trim();
        if (value == null || value.isEmpty()) throw new Refusal(400, "Missing " + key);
        return value;
    }

    private String registeredId(JsonObject o) {
        String id = field(o, "id");
        if (!registered.containsKey(id)) throw new Refusal(400, "Unknown user: register first");
        return id;
    }

    private Room room(String sessionId) {
        Room room = sessionId == null ? null : rooms.get(sessionId);
        if (room == null) throw new Refusal(404, "Unknown session: " + sessionId);
        return room;
    }

    private static String query(HttpExchange ex, String key) {
        String q = ex.getRequestURI().getQuery();
        if (q != null) for (String pair : q.split("&")) if (pair.startsWith(key + "=")) return pair.substring(key.length() + 1);
        return null;
    }
}
