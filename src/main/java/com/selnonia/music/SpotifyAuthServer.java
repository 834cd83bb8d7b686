/*
 * Runs a loopback web server on port 8888 that walks a user through authorizing with Spotify and
 * stores the resulting tokens. The root page shows setup steps and a form that sends a client ID
 * and secret to /login. /login keeps them in static fields, creates a random state value and
 * redirects the browser to the accounts service's authorize page. The browser returns to
 * /callback, where a matching state plus a code leads to a token exchange whose results go into
 * the mod config and to SpotifyManager. The static fields carry one flow at a time, and hasFailed
 * reports the outcome.
 */
package com.selnonia.music;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnonia.config.ConfigManager;
import com.selnonia.config.ModConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

public class SpotifyAuthServer {
    /**
     * Only one server is kept, and start replaces it.
     */
    private static HttpServer server;
    private static String tempClientId = "";
    private static String tempClientSecret = "";
    /**
     * Each /login request sets this, and handling a callback with that state clears it, so each
     * state value is accepted at most once.
     */
    private static String expectedState = null;
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * start resets this flag. It is set when the user declines or the token exchange fails, and
     * cleared by a successful exchange.
     */
    public static boolean hasFailed = false;

    public static void start() {
        try {
            // Any previous server is stopped at once so the port is free to bind again.
            if (server != null) server.stop(0);
            hasFailed = false;
            // Binds to the loopback address only, on the port used in the redirect URI.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8888), 0);
            server.createContext("/", new RootHandler());
            server.createContext("/login", new LoginHandler());
            server.createContext("/callback", new CallbackHandler());
            server.createContext("/tutorial.png", new ImageHandler());
            // A null executor uses the server's default, which handles requests on the thread
            // created by start.
            server.setExecutor(null);
            server.start();
        } catch (IOException e) {
            // A bind failure, such as the port already being in use, is only printed, and
            // hasFailed stays false.
            e.printStackTrace();
        }
    }

    static class ImageHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange t) throws IOException {
            InputStream is = SpotifyAuthServer.class.getResourceAsStream("/assets/selnonia/tutorial.png");
            if (is != null) {
                t.getResponseHeaders().set("Content-Type", "image/png");
                // A length of 0 sends the body chunked because the image size is not known in
                // advance. The try block then closes both streams.
                t.sendResponseHeaders(200, 0);
                try (is; OutputStream os = t.getResponseBody()) {
                    is.transferTo(os);
                }
            } else {
                // A length of -1 means no response body.
                t.sendResponseHeaders(404, -1);
            }
        }
    }

    static class RootHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange t) throws IOException {
            String html = "<html><body style='font-family:sans-serif; text-align:center; padding:50px; background:#222; color:#fff;'>" +
                "<h1>SpotiHUD - Spotify Setup Tutorial</h1>" +
                "<p>1. Go to <a href='https://developer.spotify.com/dashboard' target='_blank' style='color:#1DB954;'>Spotify Developer Dashboard</a>.</p>" +
                "<p>2. Create an App. Set the Redirect URI exactly to: <b>http://127.0.0.1:8888/callback</b></p>" +
                "<p>3. Under 'APIs used', select <b>Web API</b>.</p>" +
                "<p>4. Your settings should look exactly like the screenshot below:</p>" +
                "<img src='/tutorial.png' style='max-width:800px; border-radius:10px; border:2px solid #555; margin-bottom:20px;'/><br/>" +
                "<p>5. Copy the Client ID and Client Secret into the boxes below.</p>" +
                "<form action='/login' method='GET'>" +
                "<input type='text' name='client_id' placeholder='Client ID' style='padding:10px; width:300px; margin-bottom:10px; border-radius:5px; border:none;'/><br/>" +
                "<input type='password' name='client_secret' placeholder='Client Secret' style='padding:10px; width:300px; margin-bottom:20px; border-radius:5px; border:none;'/><br/>" +
                "<input type='submit' value='Connect to Spotify' style='padding:10px 20px; background:#1DB954; color:#fff; border:none; border-radius:20px; cursor:pointer; font-weight:bold;'/></form></body></html>";
            sendResponse(t, html);
        }
    }

    static class LoginHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange t) throws IOException {
            String query = t.getRequestURI().getQuery();
            // Both names must appear somewhere in the query. Their values are then taken from the
            // parameters that begin with them, and the last one wins if a name repeats.
            if (query != null && query.contains("client_id=") && query.contains("client_secret=")) {
                String[] params = query.split("&");
                for (String p : params) {
                    // 10 and 14 are the lengths of the prefixes client_id= and client_secret=.
                    if (p.startsWith("client_id=")) tempClientId = p.substring(10);
                    if (p.startsWith("client_secret=")) tempClientSecret = p.substring(14);
                }
                // A new login replaces the earlier state, so only a callback from the latest
                // redirect is accepted.
                expectedState = newState();
                // The accounts base URL can be overridden with the selnonia.spotify.accounts
                // system property. The redirect URI must match the one sent during the token
                // exchange.
                String authUrl = System.getProperty("selnonia.spotify.accounts", "https://accounts.spotify.com") + "/authorize?client_id=" + tempClientId +
                    "&response_type=code" +
                    "&redirect_uri=http://127.0.0.1:8888/callback" +
                    "&scope=user-read-playback-state%20user-modify-playback-state" +
                    "&state=" + expectedState; 
                
                t.getResponseHeaders().set("Location", authUrl);
                // Status 302 sends the browser to the Location header, and -1 means no body.
                t.sendResponseHeaders(302, -1);
            } else {
                sendResponse(t, "Missing ID or Secret.");
            }
        }
    }

    static class CallbackHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange t) throws IOException {
            String query = t.getRequestURI().getQuery();
            // A callback without a query gets a null state and falls to the failure branch.
            String state = query == null ? null : queryParam(query, "state");
            boolean stateMatches = state != null && expectedState != null && state.equals(expectedState);
            
            // The state may sit anywhere in the query, but error or code must be the first
            // parameter. Any other shape, or a state mismatch, gets the plain failure page without
            // touching hasFailed or stopping the server.
            if (stateMatches && query.startsWith("error=")) {
                // Clearing the state makes a repeated callback with the same value fail.
                expectedState = null;
                hasFailed = true;
                sendResponse(t, "<html><body style='font-family:sans-serif; text-align:center; padding:50px; background:#222; color:#FF5555;'><h1>Authorization Failed</h1><p>You cancelled the login.</p></body></html>");
                // The delay gives the browser time to receive the page before this flow's server
                // shuts down; a server started since then keeps running.
                new Thread(() -> { try { Thread.sleep(2000); } catch (Exception e) {} t.getHttpContext().getServer().stop(0); }).start();
            } else if (stateMatches && query.startsWith("code=")) {
                expectedState = null;
                String code = queryParam(query, "code");
                // The exchange runs synchronously on the request thread, so the page below
                // reflects the hasFailed value it just set.
                exchangeCodeForTokens(code);
                sendResponse(t, hasFailed ? "Authorization failed." : "<html><body style='font-family:sans-serif; text-align:center; padding:50px; background:#222; color:#1DB954;'><h1>Success!</h1><p>You can now close this tab and return to Minecraft.</p></body></html>");
                new Thread(() -> { try { Thread.sleep(2000); } catch (Exception e) {} t.getHttpContext().getServer().stop(0); }).start();
            } else {
                sendResponse(t, "Authorization failed.");
            }
        }
    }

    private static void exchangeCodeForTokens(String code) {
        try {
            HttpClient client = HttpClient.newHttpClient();
            // The code is appended as received, and the redirect URI repeats the one sent to the
            // authorize page.
            String body = "grant_type=authorization_code&code=" + code + "&redirect_uri=http://127.0.0.1:8888/callback";
            // These are HTTP Basic credentials: the Base64 of clientId:clientSecret encoded as
            // UTF-8.
            String auth = Base64.getEncoder().encodeToString((tempClientId + ":" + tempClientSecret).getBytes(StandardCharsets.UTF_8));

            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(System.getProperty("selnonia.spotify.accounts", "https://accounts.spotify.com") + "/api/token"))
                    .header("Authorization", "Basic " + auth)
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString(body))
                    .build();

            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            // Only status 200 counts as success. Any other status, or any exception, sets
            // hasFailed.
            if (response.statusCode() == 200) {
                hasFailed = false;
                JsonObject json = JsonParser.parseString(response.body()).getAsJsonObject();
                ModConfig config = ConfigManager.getConfig();
                config.spotifyClientId = tempClientId; 
                config.spotifyClientSecret = tempClientSecret; 
                // If either token field is absent, get returns null and the call throws, so the
                // catch below marks the flow failed.
                config.spotifyAccessToken = json.get("access_token").getAsString();
                config.spotifyRefreshToken = json.get("refresh_token").getAsString();
                // The config is saved before SpotifyManager receives the new access token.
                ConfigManager.saveConfig();
                SpotifyManager.setAccessToken(config.spotifyAccessToken);
            } else {
                hasFailed = true;
                System.err.println("Spotify Token Error: " + response.body());
            }
        } catch (Exception e) { 
            hasFailed = true;
            e.printStackTrace(); 
        }
    }

    private static String newState() {
        // 16 random bytes encode to 22 URL-safe Base64 characters without padding, so the value
        // needs no escaping in the authorize URL.
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String queryParam(String query, String name) {
        for (String p : query.split("&")) {
            // The = in the prefix keeps a name from matching a longer one, and the first match
            // wins. For example, "code=abc&state=xyz" with name state gives xyz, and the result is
            // null when the name is absent.
            if (p.startsWith(name + "=")) return p.substring(name.length() + 1);
        }
        return null;
    }

    private static void sendResponse(HttpExchange t, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // The status is always 200 with the exact body length, even for failure messages.
        t.sendResponseHeaders(200, bytes.length);
        OutputStream os = t.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
