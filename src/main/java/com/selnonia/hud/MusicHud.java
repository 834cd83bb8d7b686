/*
 * Draws a now-playing panel on the in-game HUD every frame through HudRenderCallback. render picks
 * Spotify when useSpotify is set and a track name is known, otherwise Minecraft music if
 * showMinecraftMusicOnHud is on. It then decides visibility, eases an opacity, translates and
 * scales to the configured position, and hands off to the compact or now-playing layout. The
 * static fields carry the last interaction time and the faded opacity across frames, and opacity
 * reaches the layouts as the top byte of a colour that each draw call ORs with an RGB value.
 */
package com.selnonia.hud;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.selnonia.SelnoNiaMod;
import com.selnonia.config.ConfigManager;
import com.selnonia.config.ModConfig;
import com.selnonia.music.MusicManager;
import com.selnonia.music.SpotifyManager;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_10799;
import net.minecraft.class_1113;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

public class MusicHud {
	/**
	 * Zero at start, so with alwaysVisible off the panel stays hidden until showTemporarily is
	 * first called.
	 */
	private static long lastInteractionTime = 0;
	/**
	 * Kept between frames so the fade can approach its target gradually; starting at 0 means a
	 * fade-in begins from invisible.
	 */
	private static float currentOpacity = 0;

	public static void register() {
		HudRenderCallback.EVENT.register((drawContext, tickCounter) -> {
			render(drawContext, tickCounter.method_60637(true));
		});
	}

	public static void showTemporarily() {
		lastInteractionTime = System.currentTimeMillis();
	}

	private static void render(class_332 context, float tickDelta) {
		ModConfig config = ConfigManager.getConfig();
		if (!config.enableHud)
			return;

		// --- SPOTIFY / MUSIC DATA LOGIC ---
		boolean isPaused = false;
		String trackName = "";
		String artistName = "Minecraft";
		long playbackTime = 0;
		boolean hasMusic = false;

		// A Spotify session with an empty track name falls through to the Minecraft music branch,
		// which then shows the artist Minecraft.
		if (config.useSpotify && !SpotifyManager.getCurrentTrackName().isEmpty()) {
			hasMusic = true;
			isPaused = !SpotifyManager.isPlaying();
			trackName = SpotifyManager.getCurrentTrackName();
			artistName = SpotifyManager.getCurrentArtist();
			playbackTime = SpotifyManager.getProgressMs();
		} else if (config.showMinecraftMusicOnHud) {
			class_1113 currentMusic = MusicManager.getCurrentMusic();
			hasMusic = currentMusic != null;
			isPaused = MusicManager.isPaused();
			if (hasMusic) {
				trackName = currentMusic.method_4775().method_12832();

				if (currentMusic.method_4776() != null
						&& currentMusic.method_4776().method_4767() != null) {
					// The path from method_4776().method_4767() replaces the first one whenever
					// both links are non-null.
					trackName = currentMusic.method_4776().method_4767().method_12832();
				}

				// Clean up prefixes
				int lastSlash = trackName.lastIndexOf('/');
				// Keeps only the last path segment: x/y/some_song.ogg becomes some_song.ogg, then
				// some song after the next line, then Some Song after capitalisation.
				if (lastSlash != -1) {
					trackName = trackName.substring(lastSlash + 1);
				}
				trackName = trackName.replace(".ogg", "").replace("_", " ");
				// Runs after underscores became spaces, which is why the under-water prefix is
				// matched with a space.
				trackName = trackName.replace("music.game", "").replace("music.creative", "").replace("music.menu", "")
						.replace("music.end", "").replace("music.nether", "").replace("music.under water", "").trim();

				if (trackName.isEmpty())
					trackName = "Unknown Track";

				// Capitalize
				String[] words = trackName.split(" ");
				StringBuilder capitalizedName = new StringBuilder();
				for (String word : words) {
					if (word.length() > 0) {
						capitalizedName.append(Character.toUpperCase(word.charAt(0)))
								.append(word.substring(1))
								.append(" ");
					}
				}
				trackName = capitalizedName.toString().trim();
			}
			playbackTime = MusicManager.getPlaybackTimeMs();
		}

		// With alwaysVisible off and displayDuration 5, the panel shows for 5000 ms after the last
		// showTemporarily call.
		long now = System.currentTimeMillis();
		// displayDuration is widened to long before multiplying so large values do not overflow. The
		// styles draw the Spotify setup hint while no token is stored, with or without music.
		boolean shouldShow = (hasMusic || config.useSpotify && config.spotifyAccessToken.isEmpty()) && (config.alwaysVisible ||
				(now - lastInteractionTime < config.displayDuration * 1000L));

		// -- ANIMATION --
		float targetOpacity = shouldShow ? config.hudOpacity : 0.0f;
		// The fade closes 10% of the remaining gap per frame, so from 0 toward 0.8 it goes 0.08,
		// 0.152, 0.217; its speed thus depends on frame rate.
		if (config.animationStyle.equals("fade")) {
			currentOpacity += (targetOpacity - currentOpacity) * 0.1f;
		} else {
			currentOpacity = targetOpacity;
		}

		// Needed because the fade only approaches 0 and never reaches it; below 0.01 nothing is
		// drawn.
		if (currentOpacity < 0.01f)
			return;

		class_310 client = class_310.method_1551();
		class_327 textRenderer = client.field_1772;

		// Process any pending album art
		if (SpotifyManager.hasPendingArt()) {
			// Pending album art loads here on the render path, and only while the panel is
			// visible, since the early returns above skip it.
			SpotifyManager.loadPendingArt();
		}

		// Alpha only, in the top byte: 0.8 × 255 = 204 gives 0xCC000000; the layouts OR an RGB
		// value into the low 24 bits.
		int color = (int) (currentOpacity * 255.0f) << 24;

		// The layouts draw in local coordinates from (0,0); popMatrix at the end must pair with
		// this push.
		context.method_51448().pushMatrix();
		context.method_51448().translate(config.hudPosX, config.hudPosY);
		context.method_51448().scale(config.hudScale, config.hudScale);

		if (config.hudStyle == 1) {
			renderNowPlayingStyle(context, textRenderer, config, hasMusic, isPaused, trackName, artistName,
					playbackTime, color);
		} else {
			renderCompactStyle(context, textRenderer, config, hasMusic, isPaused, trackName, artistName, playbackTime,
					color);
		}

		context.method_51448().popMatrix();
	}

	/**
	 * These sizes repeat the box dimensions hard-coded in renderNowPlayingStyle and
	 * renderCompactStyle; change them together.
	 */
	public static int getHudWidth(ModConfig config) {
		return config.hudStyle == 1 ? 200 : 220;
	}

	public static int getHudHeight(ModConfig config) {
		return config.hudStyle == 1 ? 56 : 50;
	}

	public static void renderCompactStyle(
			class_332 context, class_327 textRenderer, ModConfig config,
			boolean hasMusic, boolean isPaused, String trackName,
			String artistName, long playbackTime, int color) {

		int boxWidth = 220;
		int boxHeight = 50;

		// Background
		context.method_25294(0, 0, boxWidth, boxHeight, color | 0x1a1a1a);
		context.method_25294(0, 0, 2, boxHeight, color | 0x1DB954);

		// --- DATA ---
		class_2960 artId = SpotifyManager.getArtId();

		if (config.useSpotify && config.spotifyAccessToken.isEmpty()) {
			context.method_51439(textRenderer, class_2561.method_43470("♪ Spotify Not Connected"), 10, 10,
					color | 0xFF5555, false);
			context.method_51439(textRenderer, class_2561.method_43470("1. Open ModMenu → SpotiHUD Settings"), 10, 22,
					color | 0xAAAAAA, false);
			context.method_51439(textRenderer, class_2561.method_43470("2. Click 'Login to Spotify' (top right)"), 10, 34,
					color | 0xAAAAAA, false);
		} else if (hasMusic) {
			// Spotify shifts text to x=50 to clear the 40-pixel art or grey placeholder drawn at
			// x=5.
			int textOffsetX = config.useSpotify ? 50 : 20;

			if (config.useSpotify && artId != null) {
				int artSize = 40;
				context.method_25290(
						class_10799.field_56883,
						artId, 5, 5, 0, 0,
						artSize, artSize, artSize, artSize);
			} else if (config.useSpotify) {
				context.method_25294(5, 5, 45, 45, color | 0x888888);
			} else {
				context.method_51439(textRenderer, class_2561.method_43470("♪"), 10, 10, color | 0x1DB954, false);
			}

			if (config.showTrackName) {
				String name = trackName;
				// Budget 220 − 50 − 40 = 130 for Spotify, 160 otherwise; characters drop one at a
				// time until it fits, then the ellipsis may overrun maxW slightly.
				int maxW = boxWidth - textOffsetX - 40;
				while (name.length() > 0 && textRenderer.method_1727(name) > maxW) {
					name = name.substring(0, name.length() - 1);
				}
				if (!name.equals(trackName))
					name += "…";
				context.method_51439(textRenderer, class_2561.method_43470(name), textOffsetX, 10, color | 0xFFFFFF, false);
			}

			if (config.showArtist) {
				context.method_51439(textRenderer, class_2561.method_43470(artistName), textOffsetX, 22, color | 0xAAAAAA,
						false);
			}

			if (config.showProgressBar) {
				// Spotify progress is used only when useSpotify is set and a duration is known;
				// totalMs comes from SpotifyManager either way, and at 0 only the elapsed time is
				// printed.
				long currentMs = config.useSpotify && SpotifyManager.getDurationMs() > 0
						? SpotifyManager.getProgressMs()
						: playbackTime;
				long totalMs = SpotifyManager.getDurationMs();

				if (totalMs > 0) {
					// Clamped to 0..1; 90000 of 180000 ms gives 0.5 and the label 1:30 / 3:00, and
					// with barW = 220 − 50 − 10 = 160 a fill of 80 pixels.
					float progress = Math.min(1.0f, Math.max(0.0f, (float) currentMs / totalMs));
					String timeStr = formatTime(currentMs) + " / " + formatTime(totalMs);
					int timeWidth = textRenderer.method_1727(timeStr);
					context.method_51439(textRenderer, class_2561.method_43470(timeStr), boxWidth - timeWidth - 5, 10,
							color | 0xCCCCCC, false);

					int barX = textOffsetX;
					int barY = 38;
					int barW = boxWidth - textOffsetX - 10;
					int filled = (int) (barW * progress);
					context.method_25294(barX, barY, barX + barW, barY + 4, color | 0x333333);
					context.method_25294(barX, barY, barX + filled, barY + 4, color | 0xFFFFFF);
				} else {
					String timeStr = formatTime(currentMs);
					int timeWidth = textRenderer.method_1727(timeStr);
					context.method_51439(textRenderer, class_2561.method_43470(timeStr), boxWidth - timeWidth - 5, 10,
							color | 0xCCCCCC, false);
				}
			}

			// Play/Pause indicator
			String stateStr = isPaused ? "❚❚" : "▶";
			context.method_51439(textRenderer, class_2561.method_43470(stateStr), boxWidth - 15, 22, color | 0xFFFFFF, false);
		} else {
			context.method_51439(textRenderer, class_2561.method_43470("♪ Nothing playing"), 10, 10, color | 0xFFFFFF,
					false);
		}
	}

	/**
	 * Stretches a texture to w×h while keeping its edge-sized corners unscaled; edges stretch
	 * along one axis and the centre both ways. With edge 4, w 100 and texW 16 the centre draws 92
	 * pixels wide from 8 texels. w, h, texW and texH need to be at least 2 × edge so the centre
	 * sizes stay non-negative.
	 */
	public static void draw9Slice(
			class_332 context, class_2960 texture,
			int x, int y, int w, int h,
			int edge,
			int texW, int texH,
			int color) {
		RenderPipeline rp = class_10799.field_56883;
		int wCenter = w - (edge * 2);
		int hCenter = h - (edge * 2);
		int texWCenter = texW - (edge * 2);
		int texHCenter = texH - (edge * 2);

		// Corners
		context.method_25293(rp, texture, x, y, 0, 0, edge, edge, edge, edge, texW, texH, color);
		context.method_25293(rp, texture, x + w - edge, y, texW - edge, 0, edge, edge, edge, edge, texW, texH, color);
		context.method_25293(rp, texture, x, y + h - edge, 0, texH - edge, edge, edge, edge, edge, texW, texH, color);
		context
				.method_25293(
						rp, texture, x + w - edge, y + h - edge, texW - edge, texH - edge, edge, edge, edge, edge, texW,
						texH, color);

		// Edges
		context.method_25293(rp, texture, x + edge, y, edge, 0, wCenter, edge, texWCenter, edge, texW, texH, color);
		context
				.method_25293(
						rp, texture, x + edge, y + h - edge, edge, texH - edge, wCenter, edge, texWCenter, edge, texW,
						texH, color);
		context.method_25293(rp, texture, x, y + edge, 0, edge, edge, hCenter, edge, texHCenter, texW, texH, color);
		context
				.method_25293(
						rp, texture, x + w - edge, y + edge, texW - edge, edge, edge, hCenter, edge, texHCenter, texW,
						texH, color);

		// Center
		context
				.method_25293(
						rp, texture, x + edge, y + edge, edge, edge, wCenter, hCenter, texWCenter, texHCenter, texW,
						texH, color);
	}

	/**
	 * Cuts the corners with stepped rows inset 2 then 1 pixels; needs h of at least 4, and at w =
	 * h = 4, as for the knob, only a 2×2 square at (x+1, y+1) is filled.
	 */
	private static void fillRounded(class_332 context, int x, int y, int w, int h, int color) {
		// Main body
		context.method_25294(x + 2, y, x + w - 2, y + 1, color);
		context.method_25294(x + 1, y + 1, x + w - 1, y + 2, color);

		context.method_25294(x, y + 2, x + w, y + h - 2, color);

		context.method_25294(x + 1, y + h - 2, x + w - 1, y + h - 1, color);
		context.method_25294(x + 2, y + h - 1, x + w - 2, y + h, color);
	}

	/**
	 * Draws the 200×56 layout: rounded translucent background, header, optional logo, art,
	 * truncated text and a thin progress bar.
	 */
	public static void renderNowPlayingStyle(
			class_332 context, class_327 textRenderer, ModConfig config,
			boolean hasMusic, boolean isPaused, String trackName,
			String artistName, long playbackTime, int color) {

		int boxWidth = 200;
		int boxHeight = 56;

		// Glassy Background
		int alpha = (int) (config.glassOpacity * (color >>> 24));
		// Background alpha is the HUD alpha scaled by glassOpacity: at 204 and 0.6 it is
		// (int)122.4 = 122.
		int glassColor = (alpha << 24) | 0x111111;
		fillRounded(context, 0, 0, boxWidth, boxHeight, glassColor);

		// --- DATA ---
		class_2960 artId = SpotifyManager.getArtId();
		// Resolved on every call; the icon is drawn while music is shown and showSpotifyLogo is on.
		class_2960 spotifyIcon = class_2960.method_60655(SelnoNiaMod.MOD_ID, "textures/gui/hud_spotify.png");

		if (config.useSpotify && config.spotifyAccessToken.isEmpty()) {
			context.method_51439(textRenderer, class_2561.method_43470("♪ Spotify Not Connected"), 10, 10,
					color | 0xFF5555, false);
			context.method_51439(textRenderer, class_2561.method_43470("1. Open ModMenu → SpotiHUD Settings"), 10, 22,
					color | 0xAAAAAA, false);
			context.method_51439(textRenderer, class_2561.method_43470("2. Click 'Login to Spotify' (top right)"), 10, 34,
					color | 0xAAAAAA, false);
		} else if (hasMusic) {
			int textOffsetX = 46;

			// Header text
			context.method_51439(textRenderer, class_2561.method_43470("now playing"), textOffsetX, 8, color | 0xAAAAAA, false);

			// Spotify Icon (Right aligned top)
			int iconX = boxWidth - 26;
			int iconY = 4;
			int iconSize = 20;
			// the whole image, UV 0-1
			if (config.showSpotifyLogo)
				context
						.method_70845(
								spotifyIcon, iconX, iconY, iconX + iconSize,
								iconY + iconSize, 0.0F, 1.0F, 0.0F, 1.0F);

			// Album Art
			int artSize = 32;
			if (artId != null && config.useSpotify) {
				context.method_25290(
						class_10799.field_56883, artId, 8, 8, 0, 0, artSize, artSize,
						artSize, artSize);
			} else {
				// Placeholder
				fillRounded(context, 8, 8, artSize, artSize, color | 0x333333);
			}

			// Text Info
			if (config.showTrackName) {
				String name = trackName;
				int maxW = boxWidth - textOffsetX - 22; // some right padding
				while (name.length() > 0 && textRenderer.method_1727(name) > maxW) {
					name = name.substring(0, name.length() - 1);
				}
				if (!name.equals(trackName))
					name += "…";
				context.method_51439(textRenderer, class_2561.method_43470(name), textOffsetX, 18, color | 0xFFFFFF, false);
			}

			if (config.showArtist) {
				String artist = artistName;
				int maxW = boxWidth - textOffsetX - 22;
				while (artist.length() > 0 && textRenderer.method_1727(artist) > maxW) {
					artist = artist.substring(0, artist.length() - 1);
				}
				if (!artist.equals(artistName))
					artist += "…";
				context.method_51439(textRenderer, class_2561.method_43470(artist), textOffsetX, 28, color | 0xAAAAAA, false);
			}

			// Progress Bar
			if (config.showProgressBar) {
				long currentMs = config.useSpotify && SpotifyManager.getDurationMs() > 0
						? SpotifyManager.getProgressMs()
						: playbackTime;
				long totalMs = SpotifyManager.getDurationMs();

				int barY = 46;
				// With no known duration nothing is drawn here, unlike the compact layout, which
				// still prints the elapsed time.
				if (totalMs > 0) {
					float progress = Math.min(1.0f, Math.max(0.0f, (float) currentMs / totalMs));

					// Times
					String curStr = formatTime(currentMs);
					// Remaining time is clamped to 0, so progress past the duration shows -0:00.
					String remStr = "-" + formatTime(Math.max(0, totalMs - currentMs));

					// Draw text
					int curW = textRenderer.method_1727(curStr);
					int remW = textRenderer.method_1727(remStr);

					context.method_51439(textRenderer, class_2561.method_43470(curStr), 8, barY - 3, color | 0xAAAAAA, false);
					context.method_51439(
							textRenderer,
							class_2561.method_43470(remStr), boxWidth - 8 - remW, barY - 3,
							color | 0xAAAAAA, false);

					// Bar bg
					int barX = 12 + curW;
					// The bar starts 4 pixels after the elapsed text at x=8 and ends 4 pixels
					// before the remaining text, which ends at x=192.
					int barW = boxWidth - 24 - curW - remW; // Available space

					// At least 2 pixels, so at 0% the 4-wide knob, placed at filled − 2, starts at
					// barX instead of left of it.
					int filled = Math.max(2, (int) (barW * progress));
					context.method_25294(barX, barY, barX + barW, barY + 2, color | 0x555555); // Thin background
					context.method_25294(barX, barY, barX + filled, barY + 2, color | 0xFFFFFF); // Fill

					// Knob at end of fill
					fillRounded(
							context, barX + filled - 2, barY - 1, 4, 4,
							color | 0xFFFFFF);
				}
			}

		} else {
			context.method_51439(textRenderer, class_2561.method_43470("now playing"), 46, 8, color | 0xAAAAAA, false);
			context.method_51439(textRenderer, class_2561.method_43470("Nothing playing"), 46, 18, color | 0x666666, false);
		}
	}

	/**
	 * Integer division drops the sub-second part and minutes never wrap into hours: 125999 ms
	 * gives 2:05 and 3600000 ms gives 60:00.
	 */
	private static String formatTime(long ms) {
		long totalSeconds = ms / 1000;
		long minutes = totalSeconds / 60;
		long seconds = totalSeconds % 60;
		return String.format("%d:%02d", minutes, seconds);
	}
}
