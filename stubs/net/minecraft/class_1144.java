package net.minecraft;

/**
 * Stands in for the sound manager; each call hands on to the sound system.
 */
public class class_1144 {
	private final class_1140 soundSystem = new class_1140();

	public void method_4873(class_1113 sound) {
		soundSystem.method_4854(sound);
	}

	public void method_4870(class_1113 sound) {
		soundSystem.method_19753(sound);
	}

	public void method_71939(class_3419... categories) {
		soundSystem.method_71937(categories);
	}

	public void method_4880() {
		soundSystem.method_19762();
	}

	public void stopAll() {
		soundSystem.method_4843();
	}
}
