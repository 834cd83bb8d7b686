package net.minecraft;

/**
 * Stands in for the render tick counter; the host draws whole ticks.
 */
public class class_9779 {
	/**
	 * Always 1 here; the game gives the partial tick between 0 and 1.
	 */
	public float method_60637(boolean ignoreFreeze) {
		return 1.0f;
	}
}
