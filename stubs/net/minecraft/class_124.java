package net.minecraft;

/**
 * Stands in for the game's text Formatting: green, white, gold, bold, red, gray, dark gray, yellow.
 */
public enum class_124 {
	field_1060, field_1068, field_1065, field_1067, field_1061, field_1080, field_1063, field_1054
}
