package net.minecraft;

/**
 * Stands in for the game's clickable widget: a box with a message that takes left clicks inside it.
 */
public abstract class class_339 {
	protected final int x;
	protected final int y;
	protected final int width;
	protected final int height;
	protected class_2561 message;

	protected class_339(int x, int y, int width, int height, class_2561 message) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.message = message;
	}

	public void method_25355(class_2561 message) {
		this.message = message;
	}

	public void render(class_332 context) {
		context.method_25294(x, y, x + width, y + height, 0xFF404040);
		context.method_27534(class_310.method_1551().field_1772, message, x + width / 2, y + (height - 8) / 2, 0xFFFFFFFF);
	}

	/**
	 * Unlike the game's widget, active and visible are not checked and no click sound plays.
	 */
	boolean mouseClicked(class_11909 click) {
		double mx = click.comp_4798(), my = click.comp_4799();
		if (click.method_74245() != 0 || mx < x || mx >= x + width || my < y || my >= y + height)
			return false;
		onClick(mx);
		return true;
	}

	protected abstract void onClick(double mouseX);

	protected void onDrag(double mouseX) {
	}
}
