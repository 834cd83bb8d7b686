package me.shedaniel.clothconfig2.api;

import java.util.function.Consumer;

import net.minecraft.class_2561;

/**
 * Stands in for Cloth Config's entry builder: boolean toggles and text descriptions.
 */
public class ConfigEntryBuilder {
	public BooleanToggleBuilder startBooleanToggle(class_2561 label, boolean value) {
		return new BooleanToggleBuilder(label, value);
	}

	public TextDescriptionBuilder startTextDescription(class_2561 text) {
		return new TextDescriptionBuilder(text);
	}

	public static class BooleanToggleBuilder {
		private final class_2561 label;
		private final boolean value;
		private Consumer<Boolean> saveConsumer;

		BooleanToggleBuilder(class_2561 label, boolean value) {
			this.label = label;
			this.value = value;
		}

		/**
		 * The default is dropped here; Cloth Config keeps it for the entry's reset button.
		 */
		public BooleanToggleBuilder setDefaultValue(boolean defaultValue) {
			return this;
		}

		/**
		 * Ignored here; Cloth Config shows these lines on hover.
		 */
		public BooleanToggleBuilder setTooltip(class_2561... tooltip) {
			return this;
		}

		public BooleanToggleBuilder setSaveConsumer(Consumer<Boolean> saveConsumer) {
			this.saveConsumer = saveConsumer;
			return this;
		}

		public ConfigCategory.Entry build() {
			return new ConfigCategory.Entry(label, value, saveConsumer);
		}
	}

	public static class TextDescriptionBuilder {
		private final class_2561 text;

		TextDescriptionBuilder(class_2561 text) {
			this.text = text;
		}

		public ConfigCategory.Entry build() {
			return new ConfigCategory.Entry(text, null, null);
		}
	}
}
