package net.minecraft;

/**
 * Stands in for a sound instance: its category, its sound event id and the sound it plays.
 */
public class class_1113 {
	private final class_3419 category;
	private final class_2960 id;
	private final class_1111 sound;

	public class_1113(class_3419 category, class_2960 id, class_1111 sound) {
		this.category = category;
		this.id = id;
		this.sound = sound;
	}

	public class_3419 method_4774() {
		return category;
	}

	public class_2960 method_4775() {
		return id;
	}

	public class_1111 method_4776() {
		return sound;
	}
}
