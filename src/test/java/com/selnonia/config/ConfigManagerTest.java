/*
 * Checks ConfigManager's round trip through Game.CONFIG. Saved values come back on the next load.
 * A file holding cut-off JSON loads as the defaults and is written out again as a full config.
 */
package com.selnonia.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.selnonia.Game;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class ConfigManagerTest {
	@Test
	void savedValuesAreReadBackOnTheNextLoad() throws Exception {
		Files.deleteIfExists(Game.CONFIG);
		ConfigManager.loadConfig();
		ConfigManager.getConfig().hudStyle = 1;
		ConfigManager.getConfig().uiPickerDone = true;
		ConfigManager.saveConfig();
		// Changing the value after saving makes the next assertions prove the value came back from
		// the file, not from the object still in memory.
		ConfigManager.getConfig().hudStyle = 0;

		ConfigManager.loadConfig();
		assertEquals(1, ConfigManager.getConfig().hudStyle);
		assertTrue(ConfigManager.getConfig().uiPickerDone);
	}

	@Test
	void brokenFileGivesTheDefaultsAndIsWrittenAnew() throws Exception {
		Files.createDirectories(Game.CONFIG.getParent());
		Files.writeString(Game.CONFIG, "{\"hudStyle\": 1, \"uiPickerDone\": tr");
		ConfigManager.loadConfig();
		assertEquals(0, ConfigManager.getConfig().hudStyle);
		assertFalse(ConfigManager.getConfig().uiPickerDone);
		// enableHud was not in the broken text, so its presence shows the file was rewritten from
		// the defaults.
		assertTrue(JsonParser.parseString(Files.readString(Game.CONFIG)).getAsJsonObject().has("enableHud"));
	}
}
