package net.minecraft;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.client.main.Main;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Stands in for the sound system: keeps the playing sounds and prints what starts and stops. Each
 * of its five methods first calls the @Inject(at = HEAD) handlers of the loaded mixins that target
 * it, matched on the method name, as Mixin would; a cancelled play returns the value set.
 */
public class class_1140 {
	private final List<class_1113> playing = new ArrayList<>();

	/**
	 * Nothing is played: the sound is only recorded, and STARTED is returned unless a handler
	 * cancels.
	 */
	public class_11518 method_4854(class_1113 sound) {
		CallbackInfoReturnable<class_11518> cir = new CallbackInfoReturnable<>("method_4854", true);
		inject("method_4854", cir, sound);
		if (cir.isCancelled()) {
			Main.print("sound not started: " + sound.method_4775());
			return cir.getReturnValue();
		}
		playing.add(sound);
		Main.print("sound started: " + sound.method_4775() + " (" + sound.method_4776().method_4767() + ")");
		return class_11518.STARTED;
	}

	public void method_19753(class_1113 sound) {
		inject("method_19753", new CallbackInfo("method_19753", false), sound);
		if (playing.remove(sound))
			Main.print("sound stopped: " + sound.method_4775());
	}

	public void method_4843() {
		inject("method_4843", new CallbackInfo("method_4843", false));
		playing.clear();
		Main.print("all sounds stopped");
	}

	/**
	 * Nothing is paused; the categories only reach the handlers.
	 */
	public void method_71937(class_3419... categories) {
		inject("method_71937", new CallbackInfo("method_71937", false), (Object) categories);
		Main.print("sounds paused");
	}

	public void method_19762() {
		inject("method_19762", new CallbackInfo("method_19762", false));
		Main.print("sounds resumed");
	}

	private void inject(String name, CallbackInfo ci, Object... args) {
		Object[] handlerArgs = Arrays.copyOf(args, args.length + 1);
		handlerArgs[args.length] = ci;
		for (Map.Entry<Object, Method> handler : Main.injectors.getOrDefault("net.minecraft.class_1140#" + name, List.of())) {
			try {
				handler.getValue().invoke(handler.getKey(), handlerArgs);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public enum class_11518 {
		STARTED, field_60956
	}
}
