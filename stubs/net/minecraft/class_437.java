package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the game's Screen: holds its widgets, draws them and hands them clicks, drags and
 * Escape.
 */
public class class_437 {
	public class_310 field_22787;
	public int field_22789;
	public int field_22790;
	public class_327 field_22793;
	/** The live widget list, which Fabric's Screens.getButtons hands out. */
	public final List<class_339> children = new ArrayList<>();
	protected final class_2561 title;
	private class_339 dragged;

	protected class_437(class_2561 title) {
		this.title = title;
	}

	public void init(class_310 client, int width, int height) {
		field_22787 = client;
		field_22789 = width;
		field_22790 = height;
		field_22793 = client.field_1772;
		method_37067();
		method_25426();
	}

	protected void method_25426() {
	}

	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		for (class_339 widget : children)
			widget.render(context);
	}

	protected <T extends class_339> T method_37063(T widget) {
		children.add(widget);
		return widget;
	}

	protected void method_37067() {
		children.clear();
	}

	/**
	 * A flat translucent fill, whereas the game's screen blurs and darkens what lies behind.
	 */
	public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
		context.method_25294(0, 0, field_22789, field_22790, 0xC0101010);
	}

	public boolean method_25402(class_11909 click, boolean doubled) {
		// A copy, because a button may rebuild the widgets or open another screen.
		for (class_339 widget : new ArrayList<>(children)) {
			if (widget.mouseClicked(click)) {
				dragged = widget;
				return true;
			}
		}
		return false;
	}

	public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
		if (dragged == null)
			return false;
		dragged.onDrag(click.comp_4798());
		return true;
	}

	public boolean method_25406(class_11909 click) {
		dragged = null;
		return false;
	}

	/**
	 * No widget gets scrolls here, whereas the game's screen passes them to the widget under the
	 * mouse.
	 */
	public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		return false;
	}

	public boolean keyPressed(int keyCode) {
		if (keyCode == 256 && method_25422()) {
			method_25419();
			return true;
		}
		return false;
	}

	public void method_25419() {
		field_22787.method_1507(null);
	}

	public boolean method_25422() {
		return true;
	}
}
