package net.minecraft;

/**
 * Stands in for the game's slider: a click or drag sets the value in 0..1 from the mouse x.
 */
public abstract class class_357 extends class_339 {
	protected double field_22753;

	public class_357(int x, int y, int width, int height, class_2561 message, double value) {
		super(x, y, width, height, message);
		this.field_22753 = value;
	}

	protected abstract void method_25346();

	protected abstract void method_25344();

	@Override
	protected void onClick(double mouseX) {
		onDrag(mouseX);
	}

	/**
	 * method_25344 runs even when the value did not change; the game skips it then.
	 */
	@Override
	protected void onDrag(double mouseX) {
		field_22753 = Math.max(0.0, Math.min(1.0, (mouseX - (x + 4)) / (width - 8)));
		method_25344();
		method_25346();
	}

	@Override
	public void render(class_332 context) {
		super.render(context);
		int knobX = x + (int) (field_22753 * (width - 8));
		context.method_25294(knobX, y, knobX + 8, y + height, 0xFFC0C0C0);
	}
}
