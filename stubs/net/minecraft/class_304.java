package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the game's KeyBinding: a translation key, a bound key code (-1 unbound) and a
 * category; presses of the bound key made while no screen is open are counted for method_1436.
 */
public class class_304 {
	public static final List<class_304> ALL = new ArrayList<>();

	public final String translationKey;
	public final class_11900 category;
	public int code;
	private int timesPressed;

	/**
	 * The input type is ignored; every code is taken as a keyboard key.
	 */
	public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
		this.translationKey = translationKey;
		this.code = code;
		this.category = category;
	}

	public boolean method_1436() {
		if (timesPressed == 0)
			return false;
		timesPressed--;
		return true;
	}

	/**
	 * The game drops uncounted presses whenever a screen opens.
	 */
	public static void releaseAll() {
		for (class_304 binding : ALL)
			binding.timesPressed = 0;
	}

	public static void press(int code) {
		for (class_304 binding : ALL)
			if (binding.code == code)
				binding.timesPressed++;
	}

	public record class_11900(class_2960 id) {
		public static class_11900 method_74698(class_2960 id) {
			return new class_11900(id);
		}

		public String translationKey() {
			return "key.category." + id.namespace() + "." + id.path();
		}
	}
}
