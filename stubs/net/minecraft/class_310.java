package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.main.Main;

/**
 * Stands in for the game client (MinecraftClient): one instance, a scaled window of 427 x 240, the
 * open screen, the player while in a world, and a task queue run on the next tick.
 */
public class class_310 {
	public static final int WIDTH = 427;
	public static final int HEIGHT = 240;
	private static class_310 instance;

	public class_746 field_1724;
	public class_437 field_1755;
	public final class_327 field_1772 = new class_327();
	public final class_315 field_1690 = new class_315();
	private final class_1144 soundManager = new class_1144();
	private final class_1060 textureManager = new class_1060();
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

	public class_310() {
		instance = this;
	}

	public static class_310 method_1551() {
		return instance;
	}

	/**
	 * Opens a screen and initialises it; null with no world opens the title screen, as the game does.
	 */
	public void method_1507(class_437 screen) {
		if (screen == null && field_1724 == null)
			screen = new class_442();
		// The old screen gets no removed call here, unlike the game.
		field_1755 = screen;
		class_304.releaseAll();
		Main.print("screen: " + (screen == null ? "none" : screen.getClass().getSimpleName()));
		if (screen != null) {
			screen.init(this, WIDTH, HEIGHT);
			ScreenEvents.AFTER_INIT.invoker().afterInit(this, screen, WIDTH, HEIGHT);
		}
	}

	public void execute(Runnable task) {
		tasks.add(task);
	}

	public class_1144 method_1483() {
		return soundManager;
	}

	public class_1060 method_1531() {
		return textureManager;
	}

	public void runTasks() {
		for (Runnable task; (task = tasks.poll()) != null;)
			task.run();
	}

	public void tick() {
		runTasks();
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
	}
}
