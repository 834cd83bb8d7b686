/*
 * Drives the HUD style picker, opened through the mod menu, with clicks at fixed screen
 * coordinates. Choosing a panel and pressing Use saves hudStyle and returns to ConfigScreen.
 * Cancel leaves both the in-memory config and the saved file as they were. Both tests share one
 * game, started once with uiPickerDone already true.
 */
package com.selnonia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnonia.config.ConfigManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class StylePickerTest {
	static final String USE = "click 213 215", BACK = "screen: ConfigScreen\n", OPEN[] = { "modmenu", "click 50 222" };

	@BeforeAll
	static void start() throws Exception {
		Game.start("{\"uiPickerDone\":true}");
	}

	@Test
	void panelOrSelectButtonPicksAndUseSavesAndReturns() throws Exception {
		assertTrue(Game.run(OPEN).endsWith("screen: UiPickerScreen\n"));
		Game.run("click 300 100");
		String frame = Game.run("frame");
		assertTrue(frame.contains("text \"Choose Your HUD Style\"") && frame.contains("text \"✓ Selected\" 282,148"), frame);
		assertEquals(BACK, Game.run(USE));
		assertTrue(Game.savedConfig().contains("\"hudStyle\":1"));
		Game.run(OPEN);
		Game.run("click 100 178");
		assertEquals(BACK, Game.run(USE));
		assertTrue(Game.savedConfig().contains("\"hudStyle\":0"));
	}

	@Test
	void cancelChangesNothing() throws Exception {
		// The style is read rather than assumed because the other test may run first and leave
		// either value. The click below then picks the other panel, so Cancel has a real pending
		// change to throw away.
		int style = ConfigManager.getConfig().hudStyle;
		String saved = Game.savedConfig();
		Game.run(OPEN);
		Game.run(style == 0 ? "click 300 100" : "click 100 100");
		assertEquals(BACK, Game.run("click 333 215"));
		assertEquals(style, ConfigManager.getConfig().hudStyle);
		assertEquals(saved, Game.savedConfig());
	}
}
