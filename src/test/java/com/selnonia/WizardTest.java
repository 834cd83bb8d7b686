/*
 * Walks the setup wizard page by page using clicks and key presses. The welcome page ignores
 * Escape. On the style page the Selected badge follows the chosen panel, and Next saves hudStyle.
 * The keybinds page opens class_6599, where a key gets bound. The last Next returns to class_442
 * and saves uiPickerDone.
 */
package com.selnonia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class WizardTest {
	@Test
	void wizardPagesLeadToFinishAndItIsNotShownAgain() throws Exception {
		Game.start(null);
		// 256 is GLFW's Escape key code.
		String welcome = Game.run("key 256", "frame");
		assertTrue(welcome.contains("\"Welcome to SpotiHUD\""), "Escape must not close it");
		// Splitting on the 0,0 427,240 fill and subtracting one counts its occurrences; exactly
		// one means the background is drawn once, not twice.
		assertEquals(1, welcome.split("fill 0,0 427,240 ").length - 1, "the game draws the background, once");

		// Style page: the right panel, then the buttons, select; the badge sits under the chosen one.
		String selectedRight = "text \"✓ Selected\" 282,148", selectedLeft = "text \"✓ Selected\" 83,148";
		assertTrue(Game.run("click 213 215", "click 300 100", "frame").contains(selectedRight));
		assertTrue(Game.run("click 100 175", "frame").contains(selectedLeft));
		assertTrue(Game.run("click 300 175", "frame").contains(selectedRight));
		assertTrue(Game.run("click 150 215", "frame").contains("\"Welcome to SpotiHUD\""), "Back");
		// Next on the welcome page, then Next on the style page, reaches the Spotify page with the
		// right panel still chosen from before Back.
		String spotifyPage = Game.run("click 213 215", "click 278 215", "frame");
		assertTrue(spotifyPage.contains("\"Login to Spotify (Browser)\""), spotifyPage);
		assertTrue(Game.savedConfig().contains("\"hudStyle\":1"), "Next saves the style");

		// Keybinds page: the keybinds screen lists the mod's keys under its category and binds one.
		String keybinds = Game.run("click 278 215", "click 213 115", "frame");
		assertTrue(keybinds.contains("screen: class_6599"), keybinds);
		assertTrue(keybinds.contains("\"SpotiHUD\"") && keybinds.contains("\"Play/Pause: Not bound\"")
				&& keybinds.contains("\"Toggle HUD: H\""), keybinds);
		// Clicking the first key entry waits for a key; 80 is GLFW's P, so Play/Pause becomes
		// bound to P.
		assertTrue(Game.run("click 213 50", "key 80", "frame").contains("\"Play/Pause: P\""));
		assertTrue(Game.run("click 213 220", "frame").contains("\"Look for the 'SpotiHUD' category!\""));

		String finished = Game.run("click 278 215", "frame");
		assertTrue(finished.startsWith("screen: class_442\n"), finished);
		assertFalse(finished.contains("SetupWizardScreen"), finished);
		assertTrue(Game.savedConfig().contains("\"uiPickerDone\":true"));
	}
}
