package net.minecraft;

/**
 * Stands in for the game's sound categories: music and records.
 */
public enum class_3419 {
	field_15253, field_15247
}
