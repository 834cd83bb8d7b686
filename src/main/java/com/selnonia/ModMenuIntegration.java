/*
 * Gives Mod Menu a config-screen factory that builds MusicSettingsScreen.create(parent) for
 * whichever parent screen it is given.
 */
package com.selnonia;

import com.selnonia.screen.MusicSettingsScreen;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public class ModMenuIntegration implements ModMenuApi {
	@Override
	public ConfigScreenFactory<?> getModConfigScreenFactory() {
		return parent -> MusicSettingsScreen.create(parent);
	}
}
