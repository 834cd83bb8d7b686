package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stands in for Fabric Loader: the config folder is config/ in the game directory, the working
 * directory.
 */
public class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();

	public static FabricLoader getInstance() {
		return INSTANCE;
	}

	public Path getConfigDir() {
		try {
			return Files.createDirectories(Path.of("config").toAbsolutePath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
