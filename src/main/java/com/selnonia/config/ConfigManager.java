package com.selnonia.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selnonia.SelnoNiaMod;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Holds the one ModConfig in memory and keeps it as selnonia.json in the Fabric config folder.
 */
public class ConfigManager {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static ModConfig config = new ModConfig();

	public static ModConfig getConfig() {
		return config;
	}

	/**
	 * A missing or unreadable file leaves a fresh ModConfig, whose field defaults are the first-run
	 * values, and writes it out.
	 */
	public static synchronized void loadConfig() {
		Path file = FabricLoader.getInstance().getConfigDir().resolve("selnonia.json");
		// Reset before reading, so an empty or failed read never keeps the previous config. Gson
		// gives null for an empty file.
		config = new ModConfig();
		if (Files.exists(file)) {
			try (Reader reader = Files.newBufferedReader(file)) {
				ModConfig loaded = GSON.fromJson(reader, ModConfig.class);
				if (loaded != null) {
					config = loaded;
					// A file that was read is not rewritten here.
					return;
				}
			} catch (Exception e) {
				SelnoNiaMod.LOGGER.warn("Could not read {}, using the defaults: {}", file, e.toString());
			}
		}
		// Reached on a missing, empty or unreadable file. The defaults are written so the next
		// start finds a file.
		saveConfig();
	}

	public static synchronized void saveConfig() {
		Path file = FabricLoader.getInstance().getConfigDir().resolve("selnonia.json");
		try (Writer writer = Files.newBufferedWriter(file)) {
			GSON.toJson(config, writer);
		} catch (Exception e) {
			// A failed write is only logged, and the in-memory config stays as it is.
			SelnoNiaMod.LOGGER.error("Could not save {}", file, e);
		}
	}
}
