/*
 * Registers seven key bindings in one category and polls them at the end of each client tick.
 * Playback and volume keys go to SpotifyManager when useSpotify is set, otherwise to MusicManager
 * when useKeybindsOnMinecraftMusic is set. The HUD key flips and saves enableHud, and the settings
 * key opens MusicSettingsScreen over the current screen. register assigns the static fields that
 * the tick handler reads.
 */
package com.selnonia.controls;

import com.selnonia.SelnoNiaMod;
import com.selnonia.config.ConfigManager;
import com.selnonia.config.ModConfig;
import com.selnonia.music.MusicManager;
import com.selnonia.music.SpotifyManager;
import com.selnonia.screen.MusicSettingsScreen;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3675;

public class MusicKeybindings {
	public static class_304 playPauseKey;
	public static class_304 nextTrackKey;
	public static class_304 prevTrackKey;
	public static class_304 toggleHudKey;
	public static class_304 volumeUpKey;
	public static class_304 volumeDownKey;
	public static class_304 openSettingsKey;

	public static void register() {
		// Use a valid category with namespace
		class_304.class_11900 category = class_304.class_11900.method_74698(class_2960.method_60655(SelnoNiaMod.MOD_ID, "main"));

		playPauseKey = KeyBindingHelper.registerKeyBinding(new class_304(
				"key.selnonia.play_pause",
				class_3675.class_307.field_1668,
				-1, // No default
				category));

		nextTrackKey = KeyBindingHelper.registerKeyBinding(new class_304(
				"key.selnonia.next_track",
				class_3675.class_307.field_1668,
				-1, // No default
				category));

		prevTrackKey = KeyBindingHelper.registerKeyBinding(new class_304(
				"key.selnonia.prev_track",
				class_3675.class_307.field_1668,
				-1, // No default
				category));


		toggleHudKey = KeyBindingHelper.registerKeyBinding(new class_304(
				"key.selnonia.toggle_hud",
				class_3675.class_307.field_1668,
				72, // H
				category));

		volumeUpKey = KeyBindingHelper.registerKeyBinding(new class_304(
				"key.selnonia.volume_up",
				class_3675.class_307.field_1668,
				-1, // No default
				category));

		volumeDownKey = KeyBindingHelper.registerKeyBinding(new class_304(
				"key.selnonia.volume_down",
				class_3675.class_307.field_1668,
				-1, // No default
				category));

		openSettingsKey = KeyBindingHelper.registerKeyBinding(new class_304(
				"key.selnonia.open_settings",
				class_3675.class_307.field_1668,
				79, // O
				category));

		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			ModConfig config = ConfigManager.getConfig();
			// With controls disabled the handler returns before any method_1436 call, so none of
			// the seven keys is polled that tick, the HUD and settings keys included.
			if (!config.enableControls)
				return;

			// Each loop runs its action once for every true result of method_1436. Spotify takes
			// precedence over Minecraft music, and with both flags off the presses are read and
			// dropped.
			while (playPauseKey.method_1436()) {
				if (config.useSpotify) {
					SpotifyManager.togglePlayPause();
				} else if (config.useKeybindsOnMinecraftMusic) {
					MusicManager.togglePlayPause();
				}
			}
			while (nextTrackKey.method_1436()) {
				if (config.useSpotify) {
					SpotifyManager.skipToNext();
				} else if (config.useKeybindsOnMinecraftMusic) {
					MusicManager.skipToNext();
				}
			}
			while (prevTrackKey.method_1436()) {
				if (config.useSpotify) {
					SpotifyManager.skipToPrevious();
				} else if (config.useKeybindsOnMinecraftMusic) {
					MusicManager.skipToPrevious();
				}
			}
			// Each press flips and saves at once; two presses in the same tick leave enableHud
			// unchanged but still write the config twice.
			while (toggleHudKey.method_1436()) {
				config.enableHud = !config.enableHud;
				ConfigManager.saveConfig();
			}
			while (volumeUpKey.method_1436()) {
				if (config.useSpotify) {
					SpotifyManager.adjustVolume(config.volumeIncrement);
				} else if (config.useKeybindsOnMinecraftMusic) {
					MusicManager.adjustVolume(config.volumeIncrement);
				}
			}
			// Negates volumeIncrement, so the default 0.1 becomes a step of -0.1.
			while (volumeDownKey.method_1436()) {
				if (config.useSpotify) {
					SpotifyManager.adjustVolume(-config.volumeIncrement);
				} else if (config.useKeybindsOnMinecraftMusic) {
					MusicManager.adjustVolume(-config.volumeIncrement);
				}
			}
			// Uses if rather than while, so at most one screen opens per tick; client.field_1755
			// is passed as the parent.
			if (openSettingsKey.method_1436()) {
				client.method_1507(MusicSettingsScreen.create(client.field_1755));
			}
		});
	}
}
