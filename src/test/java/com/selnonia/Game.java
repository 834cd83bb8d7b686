package com.selnonia;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import net.minecraft.client.main.Main;

/**
 * Starts the game stand-in with the mod, as the host does. Each test class runs in its own JVM
 * (see the pom), so it starts the game once, in the game directory target/game.
 */
public final class Game {
	/**
	 * This path is relative, so it points into the game directory the tests run in.
	 */
	public static final Path CONFIG = Path.of("config", "selnonia.json");

	/**
	 * Starts with this config file, or with none (a first run) when it is null.
	 */
	public static String start(String configJson) throws Exception {
		Files.createDirectories(CONFIG.getParent());
		// A missing file makes loadConfig write the defaults, as on a first start.
		if (configJson == null)
			Files.deleteIfExists(CONFIG);
		else
			Files.writeString(CONFIG, configJson);
		return Main.start();
	}

	/**
	 * Runs host commands and returns what they printed.
	 */
	public static String run(String... commands) throws Exception {
		StringBuilder out = new StringBuilder();
		for (String command : commands)
			out.append(Main.command(command));
		return out.toString();
	}

	public static String savedConfig() throws Exception {
		// Whitespace is removed so tests can match the pretty-printed JSON as one line. Spaces
		// inside string values go too.
		return Files.readString(CONFIG).replaceAll("\\s", "");
	}

	public static void await(BooleanSupplier condition) throws InterruptedException {
		// Checks every 50 ms and fails after 10 s.
		for (long end = System.currentTimeMillis() + 10_000; !condition.getAsBoolean(); Thread.sleep(50))
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
	}
}
