/*
 * Plain mutable settings object whose public fields the HUD, keybindings and startup code read and
 * write directly through ConfigManager.getConfig, with saveConfig persisting changes.
 */
package com.selnonia.config;

public class ModConfig {
	// HUD Settings
	public boolean enableHud = true;
	public int hudPosX = 10;
	public int hudPosY = 10;
	public float hudScale = 1.0f;
	/**
	 * Target HUD alpha from 0 to 1; MusicHud multiplies it by 255 for the colour's top byte, so
	 * 0.8 gives 204.
	 */
	public float hudOpacity = 0.8f;
	public float glassOpacity = 0.6f;
	/**
	 * Seconds the HUD stays visible after showTemporarily when alwaysVisible is off; multiplied by
	 * 1000 into milliseconds.
	 */
	public int displayDuration = 5;
	public String animationStyle = "fade";
	public boolean alwaysVisible = true;
	public boolean showProgressBar = true;
	public boolean showTrackDuration = true;
	public boolean showTrackName = true;
	public boolean showArtist = true;
	public boolean showSpotifyLogo = true;

	// Music Settings
	public boolean showMinecraftMusicOnHud = false; // Local music hidden by default
	public boolean enableControls = true;
	public boolean useKeybindsOnMinecraftMusic = true;
	public boolean firstLaunchDone = false;
	public float volumeIncrement = 0.1f;

	// Spotify Settings
	public boolean useSpotify = true;
	public String spotifyClientId = "";
	public String spotifyClientSecret = "";
	public String spotifyRefreshToken = "";
	public String spotifyAccessToken = "";
	public boolean connectToSpotify = false;
	public boolean muteMinecraftMusicWhenSpotifyPlays = true;

	// 0 = Compact, 1 = Now Playing
	public int hudStyle = 0;

	// UI Picker done flag
	public boolean uiPickerDone = false;

	// System Settings
	public boolean showNotifications = true;
}
