package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stands in for the game options: a volume option per sound category, starting at 1.
 */
public class class_315 {
	private final Map<class_3419, class_7172<Double>> volumes = new EnumMap<>(class_3419.class);

	public class_7172<Double> method_45578(class_3419 category) {
		return volumes.computeIfAbsent(category, c -> new class_7172<>(c == class_3419.field_15253 ? "music volume" : "record volume", 1.0));
	}
}
