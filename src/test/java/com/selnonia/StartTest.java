/*
 * Checks that a start with no saved config opens SetupWizardScreen over class_442, and that two
 * joins print the install hint only once and save firstLaunchDone as true.
 */
package com.selnonia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest {
	@Test
	void entrypointOpensWizardOverTitleScreenAndJoinHintShowsOnce() throws Exception {
		String started = Game.start(null);
		assertTrue(started.endsWith("screen: class_442\nscreen: SetupWizardScreen\n"), started);
		assertTrue(Game.run("frame").contains("\"Welcome to SpotiHUD\""));

		String hint = "chat: ♪ SpotiHUD installed! Press 'O' for settings.";
		String joins = Game.run("join", "join");
		// Equal first and last positions mean the hint occurs at most once; the next assertion
		// rules out zero.
		assertEquals(joins.indexOf(hint), joins.lastIndexOf(hint), joins);
		assertTrue(joins.contains(hint), joins);
		assertTrue(Game.savedConfig().contains("\"firstLaunchDone\":true"));
	}
}
