package net.minecraft;

import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Stands in for NativeImage: an image read from a stream, which must decode.
 */
public class class_1011 {
	/**
	 * Any format ImageIO reads passes, and no pixels are kept, unlike the game's PNG-only
	 * NativeImage.
	 */
	public static class_1011 method_4309(InputStream stream) throws IOException {
		if (ImageIO.read(stream) == null)
			throw new IOException("Not an image");
		return new class_1011();
	}
}
