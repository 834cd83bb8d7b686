/*
 * The tests are ordered because each one builds on the last. A login first fails, then a real
 * login saves tokens. Next the HUD follows and controls the player, and finally a token refresh
 * happens after the short token lifetime. SpotifyStandIn is started from a JSON file holding one
 * app, two tracks and volume 50. Both base address properties point the mod at it, and the game
 * then starts with no config, on the first-run wizard.
 */
package com.selnonia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.selnonia.controls.MusicKeybindings;
import com.spotify.SpotifyStandIn;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Logs in through the wizard's Login button, playing the browser's part with an HttpClient, then
 * follows and controls the Spotify stand-in from the HUD and the keys.
 */
@TestMethodOrder(OrderAnnotation.class)
class SpotifyTest {
	/**
	 * AUTH is where the mod's login server answers. LOGIN and NEXT are the wizard's Login and Next
	 * buttons.
	 */
	static final String AUTH = "http://127.0.0.1:8888/", LOGIN = "click 213 120", NEXT = "click 278 220";
	static final HttpClient HTTP = HttpClient.newHttpClient();
	static String loginToken;

	@BeforeAll
	static void start() throws Exception {
		Path dir = Files.createTempDirectory("spotify");
		Files.copy(Path.of("../../stubs/cover.png"), dir.resolve("cover.png"));
		// A token_lifetime of 3 makes the access token run out within the run, so the last test
		// can see a refresh.
		Files.writeString(dir.resolve("spotify.json"), """
				{"apps": {"app-id": "app-secret"}, "token_lifetime": 3, "volume": 50, "tracks": [
				 {"name": "One Song", "artists": ["Ann", "Bob"], "duration_ms": 200000, "image": "cover.png"},
				 {"name": "Two Song", "artists": ["Cy"], "duration_ms": 200000, "image": "cover.png"}]}""");
		String base = SpotifyStandIn.start(dir.resolve("spotify.json"), 0).baseUrl();
		// The properties must be set before the game starts, so that the mod's first request
		// already goes to the local server.
		System.setProperty("selnonia.spotify.accounts", base);
		System.setProperty("selnonia.spotify.api", base);
		Game.start(null);
		Game.run("click 213 220", NEXT); // Get Started, Next: the Spotify page
	}

	static HttpResponse<String> get(String url) throws Exception {
		return HTTP.send(HttpRequest.newBuilder(URI.create(url)).build(), BodyHandlers.ofString());
	}

	static String location(String url) throws Exception {
		HttpResponse<String> response = get(url);
		// A client from newHttpClient does not follow redirects, so each 302 is checked and its
		// Location is read here by hand.
		assertEquals(302, response.statusCode(), response.body());
		return response.headers().firstValue("Location").orElseThrow();
	}

	/** The browser: the mod's login form, then the choice on the authorize page; gives the callback. */
	static String callback(String secret, String choice) throws Exception {
		// The login form's GET redirects to the authorize page. The link labelled with the choice
		// (Agree or Cancel) redirects once more to the callback, which is returned without being
		// called.
		String page = get(location(AUTH + "login?client_id=app-id&client_secret=" + secret)).body();
		Matcher link = Pattern.compile("href='([^']+)'>" + choice).matcher(page);
		assertTrue(link.find(), page);
		String callback = location(link.group(1));
		assertTrue(callback.startsWith(AUTH + "callback?"), callback);
		return callback;
	}

	static String awaitFrame(String text) throws Exception {
		// The one-element array lets the lambda keep the last frame, so the caller gets the frame
		// that matched.
		String[] frame = { "" };
		Game.await(() -> {
			try {
				return (frame[0] = Game.run("frame")).contains(text);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return frame[0];
	}

	static String savedToken() {
		try {
			Matcher token = Pattern.compile("\"spotifyAccessToken\":\"([^\"]*)\"").matcher(Game.savedConfig());
			// Returns null when the field is absent, and "" when it is saved empty.
			return token.find() ? token.group(1) : null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	@Order(1)
	void wrongSecretCancelAndForgedStateFailLogin() throws Exception {
		Game.run(LOGIN);
		String callback = callback("wrong", "Agree");
		// With a wrong secret the callback fails, and calling the same callback again still fails.
		assertEquals("Authorization failed.", get(callback).body());
		assertTrue(Game.run("frame").contains("Authentication Failed"));
		assertEquals("Authorization failed.", get(callback).body());
		// The finished flow stops its own server 2 s after the callback, not one started since.
		Game.run(LOGIN);
		// After 2.2 s the first flow's stop has fired, yet the second flow must still be waiting.
		Thread.sleep(2200);
		assertTrue(Game.run("frame").contains("Waiting for browser login"));
		callback = callback("app-secret", "Cancel");
		// A forged state is refused, and the real callback with Cancel then shows the failure
		// page; no token is saved.
		assertEquals("Authorization failed.", get(callback.replaceAll("state=[^&]+", "state=forged")).body());
		assertTrue(get(callback).body().contains("Authorization Failed"));
		assertTrue(Game.run("frame").contains("Authentication Failed"));
		assertEquals("", savedToken());
		// This waits until this flow's own server has stopped, before the next test starts a login
		// on the same address.
		Thread.sleep(2200);
	}

	@Test
	@Order(2)
	void loginButtonAndBrowserSaveTokens() throws Exception {
		assertTrue(Game.run(LOGIN).contains("open: " + AUTH + "\n"));
		assertTrue(get(AUTH).body().contains("<form action='/login'"));
		// The login page's tutorial image must be served as image/png and match the mod's resource
		// byte for byte.
		HttpResponse<byte[]> image = HTTP.send(HttpRequest.newBuilder(URI.create(AUTH + "tutorial.png")).build(), BodyHandlers.ofByteArray());
		assertEquals("image/png", image.headers().firstValue("Content-Type").orElseThrow());
		assertArrayEquals(getClass().getResourceAsStream("/assets/selnonia/tutorial.png").readAllBytes(), image.body());

		assertTrue(get(callback("app-secret", "Agree")).body().contains("Success!"));
		String config = Game.savedConfig();
		assertTrue(config.contains("\"spotifyClientId\":\"app-id\",\"spotifyClientSecret\":\"app-secret\""), config);
		// The refresh token only has to be non-empty; its value comes from the server.
		assertTrue(config.matches(".*\"spotifyRefreshToken\":\"[^\"]+\".*"), config);
		loginToken = savedToken();
		assertFalse(loginToken.isEmpty());
		assertTrue(Game.run("frame").contains("Authentication Complete"));
	}

	@Test
	@Order(3)
	void hudShowsSpotifyKeysControlItAndGameMusicWaits() throws Exception {
		Game.run(NEXT, NEXT, "join"); // Next, Finish Setup
		MusicKeybindings.playPauseKey.code = 80;
		MusicKeybindings.nextTrackKey.code = 78;
		// The album art texture appears only after a poll and a cover fetch, so this waits for it
		// instead of reading one frame.
		String frame = awaitFrame("texture selnonia:album_art");
		assertTrue(frame.contains("\"One Song\"") && frame.contains("\"Ann, Bob\"") && frame.contains("\"▶\""), frame);
		// 3:20 is the track's duration_ms of 200000, and the elapsed part may be any time.
		assertTrue(Pattern.compile("\"\\d:\\d\\d / 3:20\"").matcher(frame).find(), frame);
		assertFalse(frame.contains("MISSING"), frame);
		String music = "music minecraft:music.game minecraft:music/game/calm1";
		// While Spotify plays, the game's music is not started.
		assertTrue(Game.run(music).contains("sound not started: minecraft:music.game"));

		Game.run("key 80");
		awaitFrame("\"❚❚\"");
		// Once Spotify is paused, game music may start again.
		assertTrue(Game.run(music).contains("sound started: minecraft:music.game (minecraft:music/game/calm1)"));
		Game.run("key 78");
		assertTrue(awaitFrame("\"Two Song\"").contains("\"Cy\""));
	}

	@Test
	@Order(4)
	void expiredTokenIsRefreshedAndHudKeepsFollowing() throws Exception {
		// This waits until the poller, answered with 401 after the token ran out, has refreshed
		// and saved a different token.
		Game.await(() -> !loginToken.equals(savedToken()));
		Game.run("key 78");
		// Next from Two Song wraps back to One Song, still paused, which shows controls work with
		// the refreshed token.
		assertTrue(awaitFrame("\"One Song\"").contains("\"❚❚\""));
	}
}
