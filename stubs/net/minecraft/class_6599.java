package net.minecraft;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.main.Main;

/**
 * Stands in for the game's keybinds screen: lists every registered key binding under its
 * category, by translated name and key. Click one, then press a key to bind it (Escape unbinds);
 * Done or Escape returns to the parent.
 */
public class class_6599 extends class_437 {
	private final class_437 parent;
	private final Map<Integer, String> headers = new LinkedHashMap<>();
	private class_304 selected;

	/**
	 * Options go unused here, whereas the game stores a new key through them.
	 */
	public class_6599(class_437 parent, class_315 options) {
		super(class_2561.method_43470("Key Binds"));
		this.parent = parent;
	}

	@Override
	protected void method_25426() {
		List<class_304> bindings = class_304.ALL.stream()
				.sorted(Comparator.comparing(b -> b.category.translationKey())).toList();
		int y = 30;
		String category = null;
		headers.clear();
		for (class_304 binding : bindings) {
			if (!binding.category.translationKey().equals(category)) {
				category = binding.category.translationKey();
				headers.put(y, Main.translate(category));
				y += 14;
			}
			// Shows raw codes rather than the game's key names, and there is no scrolling list or
			// Reset All button.
			String key = binding.code < 0 ? "Not bound" : binding.code < 127 ? String.valueOf((char) binding.code) : "Key " + binding.code;
			String label = Main.translate(binding.translationKey) + ": " + (binding == selected ? "> " + key + " <" : key);
			method_37063(class_4185.method_46430(class_2561.method_43470(label), b -> {
				selected = binding;
				init(field_22787, field_22789, field_22790);
			}).method_46434(field_22789 / 2 - 100, y, 200, 20).method_46431());
			y += 22;
		}
		method_37063(class_4185.method_46430(class_2561.method_43470("Done"), b -> method_25419())
				.method_46434(field_22789 / 2 - 100, field_22790 - 28, 200, 20).method_46431());
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		super.method_25394(context, mouseX, mouseY, delta);
		headers.forEach((y, name) -> context.method_27534(field_22793, class_2561.method_43470(name), field_22789 / 2, y + 2, 0xFFFFFFFF));
	}

	@Override
	public boolean keyPressed(int keyCode) {
		if (selected == null)
			return super.keyPressed(keyCode);
		selected.code = keyCode == 256 ? -1 : keyCode;
		selected = null;
		init(field_22787, field_22789, field_22790);
		return true;
	}

	@Override
	public void method_25419() {
		field_22787.method_1507(parent);
	}
}
