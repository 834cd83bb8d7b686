package net.minecraft;

/**
 * Stands in for the game's Text: a literal string with appended siblings; formatting is not drawn.
 */
public class class_2561 {
	private final StringBuilder string;

	private class_2561(String string) {
		this.string = new StringBuilder(string);
	}

	public static class_2561 method_43470(String string) {
		return new class_2561(string);
	}

	public class_2561 method_27692(class_124 formatting) {
		return this;
	}

	public class_2561 method_27695(class_124... formattings) {
		return this;
	}

	/**
	 * The sibling's string is copied now, so later changes to it are not seen, unlike the game's
	 * Text.
	 */
	public class_2561 method_10852(class_2561 sibling) {
		string.append(sibling.getString());
		return this;
	}

	public String getString() {
		return string.toString();
	}
}
