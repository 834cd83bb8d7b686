package net.minecraft;

import java.util.function.Supplier;

/**
 * Stands in for a texture backed by a NativeImage.
 */
public class class_1043 extends class_1044 {
	/**
	 * Both arguments are ignored; the game's texture uploads the image.
	 */
	public class_1043(Supplier<String> name, class_1011 image) {
	}
}
