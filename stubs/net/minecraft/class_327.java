package net.minecraft;

/**
 * Stands in for the text renderer: every character is 6 pixels wide.
 */
public class class_327 {
	public int method_1727(String text) {
		return text.codePointCount(0, text.length()) * 6;
	}
}
