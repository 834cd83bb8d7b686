/*
 * Works the mod's settings screen by clicking at fixed screen points, after one start with Spotify
 * off and all four Spotify credentials filled in. The first test is ordered to run first because
 * it opens the screen with modmenu on the title screen, before any other test has joined a world.
 * The other tests join a world and press O (79). The logout test empties the credentials in both
 * memory and the saved file.
 */
package com.selnonia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnonia.config.ConfigManager;
import com.selnonia.config.ModConfig;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer.OrderAnnotation;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

@TestMethodOrder(OrderAnnotation.class)
class SettingsScreenTest {
	/**
	 * OPEN is printed when the settings screen opens. SAVE and ARTIST are the Save button and the
	 * Show Artist toggle.
	 */
	static final String OPEN = "screen: ConfigScreen\n", SAVE = "click 268 222", ARTIST = "click 213 132";

	@BeforeAll
	static void start() throws Exception {
		Game.start("{\"uiPickerDone\":true, \"firstLaunchDone\":true, \"useSpotify\":false, \"showMinecraftMusicOnHud\":true,"
				+ " \"spotifyAccessToken\":\"a\", \"spotifyRefreshToken\":\"r\", \"spotifyClientId\":\"c\", \"spotifyClientSecret\":\"s\"}");
	}

	@Test
	@Order(1)
	void modMenuOnTitleScreenAndOInWorldOpenTheModsSettings() throws Exception {
		// Both routes must open the same screen: modmenu from the title screen, or joining and
		// pressing O.
		for (String[] open : new String[][] { { "modmenu" }, { "join", "key 79" } }) {
			assertTrue(Game.run(open).endsWith(OPEN));
			String frame = Game.run("frame");
			assertTrue(frame.contains("\"SpotiHUD Settings\"") && frame.contains("\"Edit HUD\""), frame);
		}
	}

	@Test
	void saveWritesFlippedTogglesAndHudFollows() throws Exception {
		String hud = Game.run("join", "music minecraft:music.game minecraft:music/game/calm1", "frame");
		assertTrue(hud.contains("text \"Minecraft\"") && hud.contains("\"0:"), hud);
		// ARTIST and the toggle at 213,176 flip Show Artist and Show Progress Bar. Save closes to
		// no screen and writes both.
		assertTrue(Game.run("key 79", ARTIST, "click 213 176", SAVE).endsWith("screen: none\n"));
		assertTrue(Game.savedConfig().contains("\"showProgressBar\":false"));
		assertTrue(Game.savedConfig().contains("\"showArtist\":false"));
		hud = Game.run("frame");
		// With both off, the artist line "Minecraft" and the "0:" time are gone from the HUD.
		assertFalse(hud.contains("text \"Minecraft\"") || hud.contains("\"0:"), hud);
	}

	@Test
	void cancelAndEscapeChangeNothing() throws Exception {
		ModConfig config = ConfigManager.getConfig();
		boolean artist = config.showArtist;
		String saved = Game.savedConfig();
		// Cancel at 158,222 and Escape (256) each drop the toggled setting. The saved file,
		// compared with whitespace removed, stays the same.
		Game.run("join", "key 79", ARTIST, "click 158 222", "key 79", ARTIST, "key 256");
		assertEquals(artist, config.showArtist);
		assertEquals(saved, Game.savedConfig());
	}

	@Test
	void eachTabShowsItsToggles() throws Exception {
		// The points 211,40 and 315,40 are the Gameplay and Spotify tabs; each frame must hold
		// only that tab's toggles.
		String general = Game.run("join", "key 79", "frame"), gameplay = Game.run("click 211 40", "frame"),
				spotify = Game.run("click 315 40", "frame");
		assertTrue(general.contains("\"Enable HUD: Yes\"") && general.contains("\"Show Progress Bar: "), general);
		assertTrue(gameplay.contains("\"Enable Controls: Yes\"") && gameplay.contains("\"Show Minecraft Music on HUD: Yes\"")
				&& !gameplay.contains("Enable HUD"), gameplay);
		assertTrue(spotify.contains("\"Use Spotify: No\"") && spotify.contains("\"Mute MC Music When Playing: Yes\""), spotify);
	}

	@Test
	void logoutEmptiesCredentialsAndReopensWithLogin() throws Exception {
		assertTrue(Game.run("join", "key 79", "frame").contains("\"Logout of Spotify\""));
		// The logout button at 367,15 reopens the settings screen and saves all four credentials
		// as empty strings, after which the button reads Login.
		assertEquals(OPEN, Game.run("click 367 15"));
		assertTrue(Game.savedConfig().contains(
				"\"spotifyClientId\":\"\",\"spotifyClientSecret\":\"\",\"spotifyRefreshToken\":\"\",\"spotifyAccessToken\":\"\""));
		assertTrue(Game.run("frame").contains("\"Login to Spotify\" "));
	}
}
