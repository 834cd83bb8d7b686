/*
 * Client entry point that loads the saved config and registers the keybindings, the HUD renderer
 * and the Spotify manager. It then hooks two events. Whenever a class_442 screen finishes
 * initialising, the setup wizard is scheduled until uiPickerDone is set. On joining a world, a
 * one-time chat hint is sent and firstLaunchDone is persisted.
 */
package com.selnonia;

import com.selnonia.config.ConfigManager;
import com.selnonia.controls.MusicKeybindings;
import com.selnonia.hud.MusicHud;
import com.selnonia.music.SpotifyManager;
import com.selnonia.screen.SetupWizardScreen;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_442;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SelnoNiaMod implements ClientModInitializer {
	public static final String MOD_ID = "selnonia";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitializeClient() {
		LOGGER.info("Initializing SpotiHUD");

		// Loaded before the registrations so that their callbacks, which call
		// ConfigManager.getConfig, see the saved values.
		ConfigManager.loadConfig();
		MusicKeybindings.register();
		MusicHud.register();
		SpotifyManager.init();

		ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
			if (screen instanceof class_442 && !ConfigManager.getConfig().uiPickerDone) {
				// client.execute defers the switch instead of replacing the screen inside its own
				// AFTER_INIT callback; the wizard gets that screen as its parent.
				client.execute(() -> client.method_1507(new SetupWizardScreen(screen)));
			}
		});

		ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
			if (!ConfigManager.getConfig().firstLaunchDone && client.field_1724 != null) {
				client.execute(() -> {
					client.field_1724.method_7353(
							class_2561.method_43470("♪ ").method_27692(class_124.field_1060)
									.method_10852(class_2561.method_43470("SpotiHUD installed! Press ")
											.method_27692(class_124.field_1068))
									.method_10852(class_2561.method_43470("'O'")
											.method_27695(class_124.field_1065, class_124.field_1067))
									.method_10852(class_2561.method_43470(" for settings.").method_27692(class_124.field_1068)),
							false);
				});
				ConfigManager.getConfig().firstLaunchDone = true;
				ConfigManager.saveConfig();
			}
		});
	}
}
