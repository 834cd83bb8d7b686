package net.minecraft;

/**
 * Stands in for the game's InputUtil; class_307 is the input type.
 */
public class class_3675 {
	public enum class_307 {
		field_1668
	}
}
