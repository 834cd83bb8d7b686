package net.minecraft;

import java.net.URI;

import net.minecraft.client.main.Main;

/**
 * Stands in for the game's Util; the operating system's open prints the address, since the browser
 * is outside.
 */
public class class_156 {
	public static class_158 method_668() {
		return class_158.CURRENT;
	}

	public enum class_158 {
		CURRENT;

		public void method_673(URI uri) {
			Main.print("open: " + uri);
		}
	}
}
