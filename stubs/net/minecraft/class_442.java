package net.minecraft;

/**
 * Stands in for the title screen.
 */
public class class_442 extends class_437 {
	public class_442() {
		super(class_2561.method_43470("Minecraft"));
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		// Text title only, whereas the game draws a logo.
		context.method_27534(field_22793, title, field_22789 / 2, 40, 0xFFFFFFFF);
		super.method_25394(context, mouseX, mouseY, delta);
	}

	@Override
	public boolean method_25422() {
		return false;
	}
}
