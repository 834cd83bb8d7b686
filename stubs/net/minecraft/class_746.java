package net.minecraft;

import net.minecraft.client.main.Main;

/**
 * Stands in for the client's player; a chat line is printed.
 */
public class class_746 {
	/**
	 * overlay is ignored; the game shows such a message above the hotbar, not in chat.
	 */
	public void method_7353(class_2561 message, boolean overlay) {
		Main.print("chat: " + message.getString());
	}
}
