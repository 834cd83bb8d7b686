/*
 * Checks what the HUD draws for the game's own music with Spotify off, by reading the text and
 * textures each "frame" command prints. The game is started once with showMinecraftMusicOnHud on
 * and joined to a world. Tests that change config fields set them back before their asserts or at
 * their end, because all tests share that one config.
 */
package com.selnonia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnonia.config.ConfigManager;
import com.selnonia.config.ModConfig;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HudTest {
	static ModConfig CONFIG;

	@BeforeAll
	static void startInWorld() throws Exception {
		Game.start("{\"uiPickerDone\":true,\"useSpotify\":false,\"showMinecraftMusicOnHud\":true}");
		Game.run("join");
		CONFIG = ConfigManager.getConfig();
	}

	@Test
	void gameMusicIsShownByNameWithItsElapsedTimeInBothStyles() throws Exception {
		// The shown name comes from the sound's file path, so "a_familiar_room" becomes "A
		// Familiar Room", and "Minecraft" takes the artist line.
		Game.run("music minecraft:music.game minecraft:music/game/a_familiar_room.ogg");
		String compact = Game.run("frame");
		assertTrue(compact.contains("text \"♪\" 20,20") && compact.contains("text \"A Familiar Room\" 30,20"), compact);
		assertTrue(compact.contains("text \"Minecraft\" 30,32") && compact.contains("\"0:00\"") && compact.contains("\"▶\""), compact);
		// Sleeping just over a second lets the elapsed clock move from 0:00 to 0:01.
		Thread.sleep(1100);
		assertTrue(Game.run("frame").contains("\"0:01\""), "the clock runs");

		// hudStyle 1 draws the card, with a "now playing" label and the Spotify logo texture,
		// which showSpotifyLogo turns off.
		CONFIG.hudStyle = 1;
		String card = Game.run("frame");
		assertTrue(card.contains("\"now playing\"") && card.contains("\"A Familiar Room\""), card);
		assertTrue(card.contains("texture selnonia:textures/gui/hud_spotify.png "), card);
		assertFalse(card.contains("MISSING"), card);
		CONFIG.showSpotifyLogo = false;
		assertFalse(Game.run("frame").contains("hud_spotify"), "Show Spotify Logo off hides the icon");
		CONFIG.hudStyle = 0;
		CONFIG.showSpotifyLogo = true;
	}

	@Test
	void nameCleanupRules() throws Exception {
		// A sound named only by its category prefix has no name left.
		assertTrue(Game.run("music minecraft:music.game minecraft:music.game", "frame").contains("\"Unknown Track\""));
	}

	@Test
	void notConnectedHintWhenUsingSpotifyWithoutLoginEvenWithNoMusic() throws Exception {
		CONFIG.useSpotify = true;
		Game.run("stopall");
		// The hint must still be there after sixty frames with no music, so it does not fade the
		// way the "Nothing playing" line does.
		for (int i = 0; i < 60; i++)
			Game.run("frame");
		String frame = Game.run("frame");
		CONFIG.useSpotify = false;
		assertTrue(frame.contains("\"♪ Spotify Not Connected\""), frame);
	}

	@Test
	void hKeyHidesAndShowsTheHud() throws Exception {
		Game.run("music minecraft:music.game minecraft:music/game/calm1");
		// H (key 72) hides the HUD, so the frame prints nothing and enableHud false is saved; a
		// second press shows the track again.
		assertEquals("", Game.run("key 72", "frame"));
		assertTrue(Game.savedConfig().contains("\"enableHud\":false"));
		assertTrue(Game.run("key 72", "frame").contains("\"Calm1\""));
	}

	@Test
	void withoutMusicItFadesOutShowingNothingPlaying() throws Exception {
		Game.run("music minecraft:music.game minecraft:music/game/calm1", "frame");
		assertTrue(Game.run("stopall", "frame").contains("\"♪ Nothing playing\""));
		// Sixty frames are enough for the fade to finish, after which a frame draws nothing.
		for (int i = 0; i < 60; i++)
			Game.run("frame");
		assertEquals("", Game.run("frame"));
	}

	@Test
	void withAlwaysVisibleOffItFadesOutAfterDisplayDuration() throws Exception {
		// With alwaysVisible off and displayDuration 1, just over a second of waiting plus sixty
		// frames of fade leave the HUD empty.
		CONFIG.alwaysVisible = false;
		CONFIG.displayDuration = 1;
		assertTrue(Game.run("music minecraft:music.game minecraft:music/game/calm1", "frame").contains("\"Calm1\""));
		Thread.sleep(1100);
		for (int i = 0; i < 60; i++)
			Game.run("frame");
		String frame = Game.run("frame");
		// alwaysVisible is restored before the assert, so a failure does not leave it off for the
		// other tests.
		CONFIG.alwaysVisible = true;
		assertEquals("", frame);
	}
}
