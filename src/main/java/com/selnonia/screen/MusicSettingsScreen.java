/*
 * Builds the mod's settings screen with Cloth Config: three categories of boolean toggles bound to
 * the shared config object, plus extra buttons added once the screen is initialized. Each toggle's
 * save consumer writes into the config instance fetched at build time, and the saving runnable
 * persists it. The extra buttons open the HUD editor and the style picker with this settings
 * screen passed to them, and log in or out of Spotify depending on whether an access token was
 * stored when the screen was initialized.
 */
package com.selnonia.screen;

import com.selnonia.config.ConfigManager;
import com.selnonia.config.ModConfig;
import com.selnonia.music.SpotifyAuthServer;

import java.net.URI;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_124;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class MusicSettingsScreen {

    /**
     * The parent receives control when the built screen closes, and is reused when the screen is
     * rebuilt after logout.
     */
    public static class_437 create(class_437 parent) {
        // Every save consumer captures this single instance and writes to it only when the user
        // saves, so toggles changed without saving leave it untouched.
        ModConfig config = ConfigManager.getConfig();

        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(class_2561.method_43470("SpotiHUD Settings"));

        // Writes the config to disk when the user saves from this screen.
        builder.setSavingRunnable(ConfigManager::saveConfig);
        ConfigCategory general = builder.getOrCreateCategory(class_2561.method_43470("General"));
        ConfigEntryBuilder entryBuilder = builder.entryBuilder();

        // The toggle starts at the current config value. The default of true is used only when the
        // user resets the entry.
        general.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43470("Enable HUD"), config.enableHud)
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43470("Turns the music overlay on or off."))
                .setSaveConsumer(newValue -> config.enableHud = newValue)
                .build());

        general.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43470("Always Visible"), config.alwaysVisible)
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43470("If ON, the HUD never hides."))
                .setSaveConsumer(newValue -> config.alwaysVisible = newValue)
                .build());

        general.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43470("Show Track Name"), config.showTrackName)
                .setDefaultValue(true)
                .setSaveConsumer(newValue -> config.showTrackName = newValue)
                .build());

        general.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43470("Show Artist"), config.showArtist)
                .setDefaultValue(true)
                .setSaveConsumer(newValue -> config.showArtist = newValue)
                .build());

        // --- SHOW SPOTIFY LOGO TOGGLE ---
        general.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43470("Show Spotify Logo"), config.showSpotifyLogo)
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43470("Show the Spotify logo icon on the HUD."))
                .setSaveConsumer(newValue -> config.showSpotifyLogo = newValue)
                .build());

        general.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43470("Show Progress Bar"), config.showProgressBar)
                .setDefaultValue(true)
                .setSaveConsumer(newValue -> config.showProgressBar = newValue)
                .build());

        ConfigCategory gameplay = builder.getOrCreateCategory(class_2561.method_43470("Gameplay"));
        gameplay.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43470("Enable Controls"), config.enableControls)
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43470("Allow using play/pause/skip keybinds."))
                .setSaveConsumer(newValue -> config.enableControls = newValue)
                .build());
        gameplay.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43470("Use keybinds on Minecraft music"), config.useKeybindsOnMinecraftMusic)
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43470("If ON, media keys will also control vanilla Minecraft music when Spotify isn't playing."))
                .setSaveConsumer(newValue -> config.useKeybindsOnMinecraftMusic = newValue)
                .build());
        gameplay.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43470("Show Minecraft Music on HUD"), config.showMinecraftMusicOnHud)
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43470("If OFF, the HUD will never display Vanilla Minecraft tracks."))
                .setSaveConsumer(newValue -> config.showMinecraftMusicOnHud = newValue)
                .build());

        ConfigCategory spotify = builder.getOrCreateCategory(class_2561.method_43470("Spotify (Experimental)"));
        spotify.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43470("Use Spotify"), config.useSpotify)
                .setDefaultValue(true)
                .setSaveConsumer(newValue -> config.useSpotify = newValue)
                .build());
        spotify.addEntry(entryBuilder.startBooleanToggle(class_2561.method_43470("Mute MC Music When Playing"), config.muteMinecraftMusicWhenSpotifyPlays)
                .setDefaultValue(true)
                .setTooltip(class_2561.method_43470("Turns off Minecraft music if Spotify is currently playing a song."))
                .setSaveConsumer(newValue -> config.muteMinecraftMusicWhenSpotifyPlays = newValue)
                .build());
        // A text-only entry with no bound value. It points to the button placed at the top right
        // in the init consumer below.
        spotify.addEntry(entryBuilder.startTextDescription(class_2561.method_43470("Use the 'Login to Spotify' button on the top right to connect."))
                .build());

        // Runs after the built screen initializes, so the button positions use that screen's
        // current width and height.
        builder.setAfterInitConsumer(screen -> {
            Screens.getButtons(screen).add(class_4185.method_46430(class_2561.method_43470("Edit HUD"), btn -> {
                // Passing the settings screen makes the editor's Apply, Cancel and close return
                // here instead of to the outer parent.
                class_310.method_1551().method_1507(new EditHudScreen(screen));
            }).method_46434(10, 5, 80, 20).method_46431());

            // --- HUD STYLE BUTTON ---
            Screens.getButtons(screen).add(class_4185.method_46430(class_2561.method_43470("⧉ HUD Style"), btn -> {
                // Placed 28 pixels above the bottom edge at the left side.
                class_310.method_1551().method_1507(new UiPickerScreen(screen, true));
            }).method_46434(10, screen.field_22790 - 28, 90, 20).method_46431());

            // Read once per initialization. Logged in means a non-empty access token, and the
            // button's label and action stay fixed until the screen is built again, even if the
            // token changes meanwhile.
            boolean isLoggedIn = !ConfigManager.getConfig().spotifyAccessToken.isEmpty();
            class_2561 btnText = isLoggedIn ? class_2561.method_43470("Logout of Spotify").method_27692(class_124.field_1061) : class_2561.method_43470("Login to Spotify").method_27692(class_124.field_1060);

            Screens.getButtons(screen).add(class_4185.method_46430(btnText, btn -> {
                if (isLoggedIn) {
                    // Clears both tokens and the client credentials, and saves at once rather than
                    // waiting for the settings save.
                    ConfigManager.getConfig().spotifyAccessToken = "";
                    ConfigManager.getConfig().spotifyRefreshToken = "";
                    ConfigManager.getConfig().spotifyClientId = "";
                    ConfigManager.getConfig().spotifyClientSecret = "";
                    ConfigManager.saveConfig();
                    // A fresh settings screen over the same parent is opened so the button is
                    // rebuilt from the empty token as Login.
                    class_310.method_1551().method_1507(create(parent));
                } else {
                    // The auth server is started before its local address is opened with the
                    // operating system, so it is already running when that address loads. This
                    // screen is not rebuilt here, so the button still reads Login until the
                    // settings are reopened.
                    SpotifyAuthServer.start();
                    class_156.method_668().method_673(URI.create("http://127.0.0.1:8888/"));
                }
            }).method_46434(screen.field_22789 - 110, 5, 100, 20).method_46431());
        });

        return builder.build();
    }
}
