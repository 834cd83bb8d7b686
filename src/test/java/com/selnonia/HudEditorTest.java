/*
 * Drives the HUD editor through host commands and checks both the in-memory config and the saved
 * file. Before each test, position, scale and glass opacity are reset in memory and the editor is
 * opened from the settings screen. The reset is needed because every test shares the one game run
 * started in start(), so values left by one test would shift the next test's drags.
 */
package com.selnonia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnonia.config.ConfigManager;
import com.selnonia.config.ModConfig;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HudEditorTest {
	/**
	 * From position 10,10, MOVE presses at 100,40, drags 30 right and 30 down, then releases,
	 * which lands the HUD at 40,40. BACK is what a command prints when the settings screen comes
	 * back.
	 */
	static final String MOVE[] = { "click 100 40", "drag 130 70", "release 130 70" }, BACK = "screen: ConfigScreen\n";
	static ModConfig config;

	@BeforeAll
	static void start() throws Exception {
		Game.start("{\"uiPickerDone\":true}");
		config = ConfigManager.getConfig();
	}

	@BeforeEach
	void openFromSettings() throws Exception {
		config.hudPosX = config.hudPosY = 10;
		config.hudScale = 1;
		config.glassOpacity = 0.6f;
		assertTrue(Game.run("modmenu", "click 50 15").endsWith("screen: EditHudScreen\n"));
	}

	@Test
	void dragMovesSliderSetsOpacityApplySavesAndReturns() throws Exception {
		Game.run(MOVE);
		Game.run("click 261 30");
		assertEquals(40, config.hudPosX);
		assertEquals(40, config.hudPosY);
		assertEquals(0.75f, config.glassOpacity);
		// Apply at 260,220 goes back to settings and writes the file; the saved string also holds
		// hudOpacity 0.8, which no test here changes.
		assertEquals(BACK, Game.run("click 260 220"));
		assertTrue(Game.savedConfig().contains("\"hudPosX\":40,\"hudPosY\":40,\"hudScale\":1.0,\"hudOpacity\":0.8,\"glassOpacity\":0.75"));
	}

	@Test
	void cornerDragResizesWithin02To5AndScrollStepsWithin05To3() throws Exception {
		Game.run("click 228 58", "drag 175 40");
		assertEquals(0.75f, config.hudScale);
		// Dragging the corner far toward the top left asks for a scale below the range, which is
		// held at 0.2.
		Game.run("drag 11 11", "release 11 11");
		assertEquals(0.2f, config.hudScale);
		// Scrolling from below 0.5 first jumps to the scroll range's floor of 0.5, and later
		// scrolls step by 0.05; at the top, 5 drops to 3 the same way.
		Game.run("scroll 1");
		assertEquals(0.5f, config.hudScale);
		Game.run("scroll 1");
		// The tolerance is needed because 0.5 plus 0.05 in float is not exactly 0.55.
		assertEquals(0.55f, config.hudScale, 1e-6);
		Game.run("click 118 33", "drag 400 400", "release 400 400");
		assertEquals(5f, config.hudScale);
		Game.run("scroll -1");
		assertEquals(3f, config.hudScale);
		Game.run("scroll -1");
		assertEquals(2.95f, config.hudScale, 1e-6);
	}

	@Test
	void cancelRestoresValuesFromOpenAndEscapeSaves() throws Exception {
		String saved = Game.savedConfig();
		Game.run(MOVE);
		Game.run("click 261 30", "scroll 1");
		// Cancel at 150,220 restores the values from when the editor opened, and leaves the file
		// exactly as it was.
		assertEquals(BACK, Game.run("click 150 220"));
		assertEquals(10, config.hudPosX);
		assertEquals(10, config.hudPosY);
		assertEquals(1f, config.hudScale);
		assertEquals(0.6f, config.glassOpacity);
		assertEquals(saved, Game.savedConfig());
		Game.run("click 50 15");
		Game.run(MOVE);
		// Two moves add 30 each to 10,10, giving 70,70, and Escape (key 256) saves them instead of
		// cancelling.
		Game.run(MOVE);
		assertEquals(BACK, Game.run("key 256"));
		assertTrue(Game.savedConfig().contains("\"hudPosX\":70,\"hudPosY\":70"));
	}
}
