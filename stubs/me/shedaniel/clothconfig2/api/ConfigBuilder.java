package me.shedaniel.clothconfig2.api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Stands in for Cloth Config's ConfigBuilder. build() gives a screen with a tab button per
 * category, a toggle button per boolean entry, the descriptions as text, and Cancel and Save.
 * Save hands each toggle's value to its save consumer, runs the saving runnable and returns to the
 * parent; Cancel and Escape return without saving.
 */
public class ConfigBuilder {
	private final List<ConfigCategory> categories = new ArrayList<>();
	private class_437 parent;
	private class_2561 title = class_2561.method_43470("");
	private Runnable savingRunnable = () -> {};
	private Consumer<class_437> afterInitConsumer = screen -> {};

	public static ConfigBuilder create() {
		return new ConfigBuilder();
	}

	public ConfigBuilder setParentScreen(class_437 parent) {
		this.parent = parent;
		return this;
	}

	public ConfigBuilder setTitle(class_2561 title) {
		this.title = title;
		return this;
	}

	public ConfigBuilder setSavingRunnable(Runnable savingRunnable) {
		this.savingRunnable = savingRunnable;
		return this;
	}

	public ConfigBuilder setAfterInitConsumer(Consumer<class_437> afterInitConsumer) {
		this.afterInitConsumer = afterInitConsumer;
		return this;
	}

	public ConfigCategory getOrCreateCategory(class_2561 name) {
		for (ConfigCategory category : categories)
			if (category.name.getString().equals(name.getString()))
				return category;
		ConfigCategory category = new ConfigCategory(name);
		categories.add(category);
		return category;
	}

	public ConfigEntryBuilder entryBuilder() {
		return new ConfigEntryBuilder();
	}

	public class_437 build() {
		return new ConfigScreen();
	}

	private class ConfigScreen extends class_437 {
		private int tab = 0;

		ConfigScreen() {
			super(ConfigBuilder.this.title);
		}

		/**
		 * Tabs sit in a row under the title and the entries below them; Cancel and Save sit at the
		 * bottom centre, clear of the buttons a mod adds at the top corners and bottom left.
		 */
		@Override
		protected void method_25426() {
			int cx = field_22789 / 2;
			for (int i = 0; i < categories.size(); i++) {
				int index = i;
				String name = categories.get(i).name.getString();
				method_37063(class_4185.method_46430(class_2561.method_43470(i == tab ? "[" + name + "]" : name), b -> {
					tab = index;
					method_37067();
					method_25426();
				}).method_46434(cx - categories.size() * 52 + i * 104, 30, 100, 20).method_46431());
			}
			int y = 56;
			for (ConfigCategory.Entry entry : categories.get(tab).entries) {
				if (entry.value != null) {
					method_37063(class_4185.method_46430(toggleLabel(entry), b -> {
						entry.value = !entry.value;
						b.method_25355(toggleLabel(entry));
					}).method_46434(cx - 100, y, 200, 20).method_46431());
				}
				y += 22;
			}
			method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), b -> method_25419())
					.method_46434(cx - 105, field_22790 - 28, 100, 20).method_46431());
			method_37063(class_4185.method_46430(class_2561.method_43470("Save"), b -> {
				for (ConfigCategory category : categories)
					for (ConfigCategory.Entry entry : category.entries)
						if (entry.saveConsumer != null)
							entry.saveConsumer.accept(entry.value);
				savingRunnable.run();
				method_25419();
			}).method_46434(cx + 5, field_22790 - 28, 100, 20).method_46431());
			afterInitConsumer.accept(this);
		}

		private class_2561 toggleLabel(ConfigCategory.Entry entry) {
			return class_2561.method_43470(entry.text.getString() + ": " + (entry.value ? "Yes" : "No"));
		}

		@Override
		public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
			context.method_27534(field_22793, title, field_22789 / 2, 12, 0xFFFFFFFF);
			super.method_25394(context, mouseX, mouseY, delta);
			int y = 56;
			for (ConfigCategory.Entry entry : categories.get(tab).entries) {
				if (entry.value == null)
					context.method_27534(field_22793, entry.text, field_22789 / 2, y + 6, 0xFFAAAAAA);
				y += 22;
			}
		}

		@Override
		public void method_25419() {
			field_22787.method_1507(parent);
		}
	}
}
