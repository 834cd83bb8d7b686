package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;

/**
 * Stands in for Fabric API's KeyBindingHelper: adds the binding to the game's list.
 */
public class KeyBindingHelper {
	/**
	 * No duplicate check here; Fabric throws when the same binding is registered twice.
	 */
	public static class_304 registerKeyBinding(class_304 binding) {
		class_304.ALL.add(binding);
		return binding;
	}
}
