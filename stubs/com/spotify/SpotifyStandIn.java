// Stands in for Spotify's accounts service and Web API, serving on 127.0.0.1 for runs and tests.
package com.spotify;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Reads registered apps, token lifetime, start volume and tracks from a small JSON file and keeps
 * the sign-in and playback state in memory, so every answer follows from the requests before it.
 */
public class SpotifyStandIn {
    private static final Gson GSON = new Gson();

    private record Track(String name, List<String> artists, long durationMs, String image) {}

    private final HttpServer server;
    private final Path dir;
    private final Map<String, String> apps = new HashMap<>();
    private final long lifetimeSeconds;
    private final List<Track> tracks = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    // code -> {client id, redirect uri}; refresh token -> client id; access token -> expiry time.
    private final Map<String, String[]> codes = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, Long> accessTokens = new HashMap<>();

    // Playback starts on the first track, playing, at 0 ms. Progress is brought up to date with the
    // clock by advance() before each Web API request.
    private int index = 0;
    private boolean playing = true;
    private long progressMs = 0;
    private long clockMs = System.currentTimeMillis();
    private int volume;

    public static SpotifyStandIn start(Path jsonFile, int port) throws IOException {
        SpotifyStandIn standIn = new SpotifyStandIn(jsonFile, port);
        standIn.server.start();
        return standIn;
    }

    private SpotifyStandIn(Path jsonFile, int port) throws IOException {
        JsonObject json = JsonParser.parseString(Files.readString(jsonFile)).getAsJsonObject();
        dir = jsonFile.toAbsolutePath().getParent();
        for (Map.Entry<String, JsonElement> app : json.getAsJsonObject("apps").entrySet()) {
            apps.put(app.getKey(), app.getValue().getAsString());
        }
        lifetimeSeconds = json.get("token_lifetime").getAsLong();
        volume = json.get("volume").getAsInt();
        for (JsonElement element : json.getAsJsonArray("tracks")) {
            JsonObject t = element.getAsJsonObject();
            List<String> artists = new ArrayList<>();
            for (JsonElement artist : t.getAsJsonArray("artists")) artists.add(artist.getAsString());
            long duration = t.get("duration_ms").getAsLong();
            // A track of no length would never end, so it is refused here.
            if (duration <= 0) throw new IOException("duration_ms must be positive: " + t);
            tracks.add(new Track(t.get("name").getAsString(), artists, duration, t.get("image").getAsString()));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
            if (path.equals("/authorize")) authorize(ex, query);
            else if (path.equals("/authorize/agree")) decide(ex, query, true);
            else if (path.equals("/authorize/cancel")) decide(ex, query, false);
            else if (path.equals("/api/token") && ex.getRequestMethod().equals("POST")) token(ex);
            else if (path.startsWith("/images/")) image(ex, path.substring("/images/".length()));
            else if (path.startsWith("/v1/me/player")) player(ex, ex.getRequestMethod() + " " + path, query);
            else send(ex, 404, "text/plain", "Not found");
        } catch (IllegalArgumentException e) {
            // A malformed escape in a query or form body.
            send(ex, 400, "text/plain", "Bad request");
        } finally {
            ex.close();
        }
    }

    // The sign-in page: one link to agree and one to cancel, each carrying the request on.
    private void authorize(HttpExchange ex, Map<String, String> q) throws IOException {
        String problem = checkClient(q);
        if (problem != null) { send(ex, 400, "text/plain", problem); return; }
        String carried = "?client_id=" + encode(q.get("client_id")) + "&redirect_uri=" + encode(q.get("redirect_uri"))
                + (q.containsKey("state") ? "&state=" + encode(q.get("state")) : "");
        String html = "<html><body><h1>Spotify stand-in</h1>"
                + "<p>Let app " + q.get("client_id") + " read and control your playback?</p>"
                + "<p><a href='" + baseUrl() + "/authorize/agree" + carried + "'>Agree</a> "
                + "<a href='" + baseUrl() + "/authorize/cancel" + carried + "'>Cancel</a></p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html);
    }

    // Code or error comes first in the query, then the state, passed on unchanged.
    private void decide(HttpExchange ex, Map<String, String> q, boolean agreed) throws IOException {
        String problem = checkClient(q);
        if (problem != null) { send(ex, 400, "text/plain", problem); return; }
        String redirect = q.get("redirect_uri");
        String location = redirect + (redirect.contains("?") ? "&" : "?");
        if (agreed) {
            String code = newToken();
            codes.put(code, new String[] { q.get("client_id"), redirect });
            location += "code=" + code;
        } else {
            location += "error=access_denied";
        }
        if (q.containsKey("state")) location += "&state=" + encode(q.get("state"));
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
    }

    /**
     * Any non-empty redirect_uri passes, and response_type and scope are never read. Spotify's
     * /authorize, by contrast, rejects a redirect URI not registered for the app and requires
     * response_type=code.
     */
    private String checkClient(Map<String, String> q) {
        if (!apps.containsKey(q.get("client_id"))) return "INVALID_CLIENT: Invalid client";
        if (q.getOrDefault("redirect_uri", "").isEmpty()) return "INVALID_CLIENT: Missing redirect_uri";
        return null;
    }

    private void token(HttpExchange ex) throws IOException {
        Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), UTF_8));
        // Client credentials are taken only from the Basic header. A PKCE exchange that sends
        // client_id in the form body with a code_verifier therefore gets invalid_client here,
        // while Spotify accepts it.
        String client = basicClient(ex.getRequestHeaders().getFirst("Authorization"));
        if (client == null) { tokenError(ex, "invalid_client"); return; }
        String refresh = null;
        String grant = form.getOrDefault("grant_type", "");
        if (grant.equals("authorization_code")) {
            // A code is good once, and only for the client and redirect_uri it was issued to.
            String[] issued = codes.get(form.get("code"));
            if (issued == null || !issued[0].equals(client) || !issued[1].equals(form.get("redirect_uri"))) {
                tokenError(ex, "invalid_grant");
                return;
            }
            codes.remove(form.get("code"));
            refresh = newToken();
            refreshTokens.put(refresh, client);
        } else if (grant.equals("refresh_token")) {
            if (!client.equals(refreshTokens.get(form.get("refresh_token")))) { tokenError(ex, "invalid_grant"); return; }
        } else {
            tokenError(ex, "unsupported_grant_type");
            return;
        }
        String access = newToken();
        accessTokens.put(access, System.currentTimeMillis() + lifetimeSeconds * 1000);
        // The reply has no scope field, which Spotify's token response includes.
        JsonObject out = json("access_token", access, "token_type", "Bearer", "expires_in", lifetimeSeconds);
        if (refresh != null) out.addProperty("refresh_token", refresh);
        send(ex, 200, "application/json", out.toString());
    }

    // Returns the client id when the Basic header names a registered app with its secret.
    private String basicClient(String header) {
        if (header == null || !header.startsWith("Basic ")) return null;
        String pair;
        try {
            pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = pair.indexOf(':');
        if (colon < 0) return null;
        String id = pair.substring(0, colon);
        return apps.containsKey(id) && apps.get(id).equals(pair.substring(colon + 1)) ? id : null;
    }

    private void tokenError(HttpExchange ex, String error) throws IOException {
        send(ex, 400, "application/json", json("error", error).toString());
    }

    // Serves only the images the tracks name, from beside the JSON file.
    private void image(HttpExchange ex, String name) throws IOException {
        if (tracks.stream().noneMatch(t -> t.image().equals(name))) { send(ex, 404, "text/plain", "Not found"); return; }
        byte[] bytes = Files.readAllBytes(dir.resolve(name));
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "image/jpeg");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private void player(HttpExchange ex, String action, Map<String, String> q) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Long expiry = auth != null && auth.startsWith("Bearer ") ? accessTokens.get(auth.substring(7)) : null;
        if (expiry == null || expiry <= System.currentTimeMillis()) {
            apiError(ex, 401, expiry == null ? "Invalid access token" : "The access token expired");
            return;
        }
        advance();
        if (action.equals("GET /v1/me/player")) {
            if (tracks.isEmpty()) ex.sendResponseHeaders(204, -1);
            else send(ex, 200, "application/json", state().toString());
            return;
        }
        if (tracks.isEmpty()) { apiError(ex, 404, "Player command failed: No active device found"); return; }
        switch (action) {
            // Any request body naming a context, tracks or offset is ignored, and so is a
            // device_id in the query. Spotify uses these to choose what and where to play.
            case "PUT /v1/me/player/play" -> playing = true;
            case "PUT /v1/me/player/pause" -> playing = false;
            case "POST /v1/me/player/next" -> { index = (index + 1) % tracks.size(); progressMs = 0; }
            case "POST /v1/me/player/previous" -> { index = (index + tracks.size() - 1) % tracks.size(); progressMs = 0; }
            case "PUT /v1/me/player/volume" -> {
                int percent;
                try {
                    percent = Integer.parseInt(q.getOrDefault("volume_percent", ""));
                } catch (NumberFormatException e) {
                    percent = -1;
                }
                if (percent < 0 || percent > 100) { apiError(ex, 400, "volume_percent must be 0..100"); return; }
                volume = percent;
            }
            default -> { apiError(ex, 404, "Service not found"); return; }
        }
        ex.sendResponseHeaders(204, -1);
    }

    // Moves playback on by the time passed since the last request; at a track's end the next one
    // starts, wrapping around to the first.
    private void advance() {
        long now = System.currentTimeMillis();
        if (playing && !tracks.isEmpty()) {
            progressMs += now - clockMs;
            while (progressMs >= tracks.get(index).durationMs()) {
                progressMs -= tracks.get(index).durationMs();
                index = (index + 1) % tracks.size();
            }
        }
        clockMs = now;
    }

    /**
     * Only the fields below are built. Spotify's playback state also carries others, such as
     * shuffle_state, repeat_state and the item's uri.
     */
    private JsonObject state() {
        Track track = tracks.get(index);
        JsonArray artists = new JsonArray();
        for (String name : track.artists()) artists.add(json("name", name));
        JsonArray images = new JsonArray();
        images.add(json("url", baseUrl() + "/images/" + encode(track.image()).replace("+", "%20")));
        return json("is_playing", playing, "progress_ms", progressMs,
                "device", json("volume_percent", volume),
                "item", json("name", track.name(), "duration_ms", track.durationMs(), "artists", artists,
                        "album", json("images", images)));
    }

    private void apiError(HttpExchange ex, int status, String message) throws IOException {
        send(ex, status, "application/json", json("error", json("status", status, "message", message)).toString());
    }

    // Builds a JSON object from name, value pairs, in that order.
    private static JsonObject json(Object... pairs) {
        JsonObject out = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            out.add((String) pairs[i], value instanceof JsonElement element ? element : GSON.toJsonTree(value));
        }
        return out;
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.putIfAbsent(URLDecoder.decode(key, UTF_8), URLDecoder.decode(value, UTF_8));
        }
        return map;
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
