package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_2561;

/**
 * Stands in for a Cloth Config category: a named tab holding its entries in order.
 */
public class ConfigCategory {
	final class_2561 name;
	final List<Entry> entries = new ArrayList<>();

	ConfigCategory(class_2561 name) {
		this.name = name;
	}

	public ConfigCategory addEntry(Entry entry) {
		entries.add(entry);
		return this;
	}

	/**
	 * A boolean toggle, or, with no value, a text description. The value shown is kept here until
	 * Save hands it to the save consumer.
	 */
	public static class Entry {
		final class_2561 text;
		Boolean value;
		final Consumer<Boolean> saveConsumer;

		Entry(class_2561 text, Boolean value, Consumer<Boolean> saveConsumer) {
			this.text = text;
			this.value = value;
			this.saveConsumer = saveConsumer;
		}
	}
}
