package com.selnonia.music;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnonia.SelnoNiaMod;
import com.selnonia.config.ConfigManager;
import com.selnonia.config.ModConfig;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Follows Spotify's player from one background thread, all static. The thread polls about once a
 * second and also sends the controls, one at a time, each followed at once by a poll, so what is
 * shown catches up with a control straight away.
 */
public class SpotifyManager {
    private static final class_2960 ART_ID = class_2960.method_60655(SelnoNiaMod.MOD_ID, "album_art");
    private static final Duration TIMEOUT = Duration.ofSeconds(10);
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();
    /**
     * Controls waiting to be sent. Adding anything, even an empty task, wakes the poller early.
     */
    private static final LinkedBlockingQueue<Runnable> TASKS = new LinkedBlockingQueue<>();
    private static Thread poller = null;

    // Last seen player state, guarded by the class lock: written by the poller, read each frame.
    private static boolean playing = false;
    private static String trackName = "";
    private static String artist = "";
    private static long progressMs = 0;
    private static long polledAt = 0;
    private static long durationMs = 0;
    // -1 until Spotify has reported a volume, so a volume key does nothing before the first poll.
    private static int volumePercent = -1;
    private static byte[] pendingArt = null;
    private static class_2960 artId = null;
    // Only the poller thread touches these two.
    private static String artUrl = null;
    private static String lastError = null;

    /**
     * Starts the poller; later calls do nothing, so only one thread ever polls.
     */
    public static synchronized void init() {
        if (poller != null) return;
        poller = new Thread(SpotifyManager::run, "Selnonia Spotify poller");
        // A daemon thread does not keep the game running after it closes.
        poller.setDaemon(true);
        poller.start();
    }

    /**
     * Called after login. The config already holds the token, so this only makes the poller look
     * right away instead of at its next second.
     */
    public static void setAccessToken(String token) {
        TASKS.offer(() -> { });
    }

    public static synchronized boolean isPlaying() { return playing; }
    public static synchronized String getCurrentTrackName() { return trackName; }
    public static synchronized String getCurrentArtist() { return artist; }
    public static synchronized long getDurationMs() { return durationMs; }
    public static synchronized boolean hasPendingArt() { return pendingArt != null; }
    public static synchronized class_2960 getArtId() { return artId; }

    /**
     * Between polls the progress runs on with the clock while playing, held to the track's length,
     * so the time shown moves smoothly instead of once a second.
     */
    public static synchronized long getProgressMs() {
        if (!playing) return progressMs;
        // For example, progress 5000 polled 1500 ms ago gives 6500, but never more than
        // durationMs. While paused, the polled value stands.
        return Math.min(durationMs, progressMs + System.currentTimeMillis() - polledAt);
    }

    /**
     * Must run on the render thread, which the texture manager belongs to. Registering again under
     * the same id replaces the previous cover.
     */
    public static synchronized void loadPendingArt() {
        // Taken and cleared under the lock, so each cover is loaded at most once even though this
        // is called every frame.
        byte[] bytes = pendingArt;
        pendingArt = null;
        if (bytes == null) return;
        try {
            class_1011 image = class_1011.method_4309(new ByteArrayInputStream(bytes));
            class_310.method_1551().method_1531().method_4616(ART_ID, new class_1043(() -> "selnonia album art", image));
            // Set only after registering, so the id is never handed out before its texture exists.
            artId = ART_ID;
        } catch (IOException e) {
            SelnoNiaMod.LOGGER.error("Could not read the album art", e);
        }
    }

    /**
     * Play or pause is chosen when the control is sent, after the poll before it, so two quick
     * presses pause and then play again.
     */
    public static void togglePlayPause() {
        // isPlaying is read on the poller when the task runs, not when the key is pressed.
        TASKS.offer(() -> control("PUT", isPlaying() ? "/v1/me/player/pause" : "/v1/me/player/play"));
    }

    public static void skipToNext() {
        TASKS.offer(() -> control("POST", "/v1/me/player/next"));
    }

    public static void skipToPrevious() {
        TASKS.offer(() -> control("POST", "/v1/me/player/previous"));
    }

    /**
     * The amount is a fraction of full volume, e.g. 0.1 on 50% asks for 60%; the result is held to
     * 0..100.
     */
    public static void adjustVolume(float amount) {
        TASKS.offer(() -> {
            int current;
            synchronized (SpotifyManager.class) { current = volumePercent; }
            if (current < 0) return;
            // The float is rounded to whole percent. For example, -0.6 on 30% gives 0 after the
            // clamp.
            int next = Math.max(0, Math.min(100, current + Math.round(amount * 100)));
            control("PUT", "/v1/me/player/volume?volume_percent=" + next);
        });
    }

    private static void run() {
        while (true) {
            try {
                // Waits up to a second for a control or a wake-up; either way a poll follows.
                Runnable task = TASKS.poll(1, TimeUnit.SECONDS);
                // Tasks run on this thread, so a control and a poll never overlap.
                if (task != null) task.run();
            } catch (InterruptedException e) {
                // An interrupt ends the thread for good. The poller field stays set, so init does
                // not start another.
                return;
            }
            try {
                poll();
                // Reset on success so that the next failure is logged again.
                lastError = null;
            } catch (Exception e) {
                // The same failure every second is logged once, until a poll works again.
                if (!e.toString().equals(lastError)) SelnoNiaMod.LOGGER.error("Could not get the Spotify player state", e);
                lastError = e.toString();
                // A failed poll empties the shown state instead of leaving a stale track.
                clear();
            }
        }
    }

    private static void poll() throws IOException, InterruptedException {
        // The config is read on every poll, so a login, logout or Use Spotify change applies from
        // the next poll.
        ModConfig config = ConfigManager.getConfig();
        // Without a token (never logged in, or logged out) nothing is known.
        if (!config.useSpotify || config.spotifyAccessToken.isEmpty()) {
            clear();
            return;
        }
        HttpResponse<String> response = api("GET", "/v1/me/player");
        // 204 means no track is loaded on any device.
        if (response.statusCode() == 204) {
            clear();
            return;
        }
        if (response.statusCode() != 200) {
            // This includes a 401 that refreshing did not cure. run logs it once and clears the
            // state.
            throw new IOException("Spotify answered " + response.statusCode() + ": " + response.body());
        }
        JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
        JsonElement itemElement = json.get("item");
        // The item can be null even with a device playing, e.g. during an ad.
        if (itemElement == null || !itemElement.isJsonObject()) {
            clear();
            return;
        }
        JsonObject item = itemElement.getAsJsonObject();
        List<String> names = new ArrayList<>();
        for (JsonElement a : item.getAsJsonArray("artists")) {
            names.add(a.getAsJsonObject().get("name").getAsString());
        }
        String imageUrl = null;
        if (item.has("album")) {
            JsonArray images = item.getAsJsonObject("album").getAsJsonArray("images");
            // Only the first image is used. With no album or no images the url stays null, which
            // removes the cover below.
            if (images != null && !images.isEmpty()) imageUrl = images.get(0).getAsJsonObject().get("url").getAsString();
        }
        // The volume is taken from the device object, not the top level.
        JsonElement volume = json.has("device") ? json.getAsJsonObject("device").get("volume_percent") : null;

        // The request and the parsing happen before the lock, so frames reading these fields are
        // not held up by the network.
        synchronized (SpotifyManager.class) {
            playing = json.get("is_playing").getAsBoolean();
            progressMs = json.get("progress_ms").getAsLong();
            // Taken after the response, so getProgressMs runs the reported progress on from here.
            polledAt = System.currentTimeMillis();
            trackName = item.get("name").getAsString();
            // Names keep the order given, e.g. Ann and Bob become "Ann, Bob".
            artist = String.join(", ", names);
            durationMs = item.get("duration_ms").getAsLong();
            // Some devices cannot report a volume; the last known one is kept then.
            if (volume != null && !volume.isJsonNull()) volumePercent = volume.getAsInt();
        }
        // The cover is fetched only when it changes, not on every poll.
        if (!Objects.equals(imageUrl, artUrl)) {
            // artUrl is updated before fetching, so a failed fetch is not retried on every poll. A
            // new url or clear() allows another try.
            artUrl = imageUrl;
            fetchArt(imageUrl);
        }
    }

    /**
     * The bytes wait for the render thread, which turns them into a texture in loadPendingArt.
     */
    private static void fetchArt(String url) throws InterruptedException {
        byte[] bytes = null;
        if (url != null) {
            try {
                HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(TIMEOUT).build();
                HttpResponse<byte[]> response = HTTP.send(request, HttpResponse.BodyHandlers.ofByteArray());
                if (response.statusCode() == 200) bytes = response.body();
                else SelnoNiaMod.LOGGER.error("Album art at {} answered {}", url, response.statusCode());
            } catch (IOException | IllegalArgumentException e) {
                SelnoNiaMod.LOGGER.error("Could not fetch the album art at {}", url, e);
            }
        }
        synchronized (SpotifyManager.class) {
            // A new cover keeps the old artId until loadPendingArt registers the new texture, so
            // the old cover stays on screen meanwhile.
            pendingArt = bytes;
            if (bytes == null) artId = null;
        }
    }

    /**
     * Runs only on the poller. volumePercent is kept, so volume keys still start from the last
     * known level.
     */
    private static synchronized void clear() {
        playing = false;
        trackName = "";
        artist = "";
        progressMs = 0;
        durationMs = 0;
        pendingArt = null;
        artId = null;
        // Clearing artUrl makes the next poll fetch the cover again, even when its url is
        // unchanged.
        artUrl = null;
    }

    private static void control(String method, String path) {
        // Without a token nothing is sent, but the poll after the task still runs.
        if (ConfigManager.getConfig().spotifyAccessToken.isEmpty()) return;
        try {
            HttpResponse<String> response = api(method, path);
            // Any 2xx answer counts as done. Others are only logged.
            if (response.statusCode() >= 300) {
                SelnoNiaMod.LOGGER.error("Spotify {} {} answered {}: {}", method, path, response.statusCode(), response.body());
            }
        } catch (Exception e) {
            // Caught here so that a failed control never stops the poller thread it runs on.
            SelnoNiaMod.LOGGER.error("Could not send Spotify {} {}", method, path, e);
        }
    }

    /**
     * Sends one Web API request with the stored token. A 401 means the token has run out, so it is
     * refreshed and the request sent once more.
     */
    private static HttpResponse<String> api(String method, String path) throws IOException, InterruptedException {
        HttpResponse<String> response = HTTP.send(apiRequest(method, path), HttpResponse.BodyHandlers.ofString());
        // The request is retried at most once. With no refresh token the 401 is returned as it is,
        // and a failed refresh throws.
        if (response.statusCode() == 401 && refreshAccessToken()) {
            response = HTTP.send(apiRequest(method, path), HttpResponse.BodyHandlers.ofString());
        }
        return response;
    }

    private static HttpRequest apiRequest(String method, String path) {
        // The token is read on each build, so the retry after a refresh carries the new one.
        return HttpRequest.newBuilder(URI.create(apiBase() + path))
                .header("Authorization", "Bearer " + ConfigManager.getConfig().spotifyAccessToken)
                .timeout(TIMEOUT)
                .method(method, HttpRequest.BodyPublishers.noBody())
                .build();
    }

    /**
     * Gets a new access token with the refresh token and saves it in the config. HTTP Basic
     * credentials are built from "id:secret", as in SpotifyAuthServer.
     */
    private static boolean refreshAccessToken() throws IOException, InterruptedException {
        ModConfig config = ConfigManager.getConfig();
        String refreshToken = config.spotifyRefreshToken;
        if (refreshToken.isEmpty()) return false;
        // The refresh token is URL-encoded because it goes into a form body.
        String body = "grant_type=refresh_token&refresh_token=" + URLEncoder.encode(refreshToken, StandardCharsets.UTF_8);
        String auth = Base64.getEncoder().encodeToString(
                (config.spotifyClientId + ":" + config.spotifyClientSecret).getBytes(StandardCharsets.UTF_8));
        HttpRequest request = HttpRequest.newBuilder(URI.create(accountsBase() + "/api/token"))
                .header("Authorization", "Basic " + auth)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .timeout(TIMEOUT)
                .POST(HttpRequest.BodyPublishers.ofString(body))
                .build();
        HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
        if (response.statusCode() != 200) {
            throw new IOException("Spotify token refresh answered " + response.statusCode() + ": " + response.body());
        }
        JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
        config.spotifyAccessToken = json.get("access_token").getAsString();
        // Spotify may send a new refresh token too; the old one is kept when it does not.
        if (json.has("refresh_token")) config.spotifyRefreshToken = json.get("refresh_token").getAsString();
        // Saved at once so the new token survives a restart.
        ConfigManager.saveConfig();
        return true;
    }

    // Both base addresses are read on each use, so runs and tests can point them elsewhere.
    private static String accountsBase() {
        return System.getProperty("selnonia.spotify.accounts", "https://accounts.spotify.com");
    }

    private static String apiBase() {
        return System.getProperty("selnonia.spotify.api", "https://api.spotify.com");
    }
}
