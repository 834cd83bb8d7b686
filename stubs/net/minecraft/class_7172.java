package net.minecraft;

import net.minecraft.client.main.Main;

/**
 * Stands in for an option value; a change is printed.
 */
public class class_7172<T> {
	private final String name;
	private T value;

	class_7172(String name, T value) {
		this.name = name;
		this.value = value;
	}

	public T method_41753() {
		return value;
	}

	public void method_41748(T value) {
		this.value = value;
		Main.print(name + ": " + value);
	}
}
