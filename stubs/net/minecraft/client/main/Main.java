package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.spotify.SpotifyStandIn;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1111;
import net.minecraft.class_1113;
import net.minecraft.class_11909;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3419;
import net.minecraft.class_437;
import net.minecraft.class_746;
import net.minecraft.class_9779;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;

/**
 * Stands in for the game's and Fabric Loader's start: creates the client, loads the mod's
 * fabric.mod.json (its language file, its mixins, its client entrypoints), opens the title screen
 * and then takes one command a line from standard input, printing what happens.
 */
public class Main {
	/**
	 * The loaded mixins' @Inject handlers, by target "class#method", each with its mixin instance.
	 */
	public static final Map<String, List<Map.Entry<Object, Method>>> injectors = new HashMap<>();
	private static final Map<String, String> language = new HashMap<>();
	private static final StringBuilder output = new StringBuilder();
	private static JsonObject mod;
	private static class_310 client;
	private static int mouseX, mouseY;

	public static void main(String[] args) throws Exception {
		SpotifyStandIn spotify = SpotifyStandIn.start(Path.of(args.length > 0 ? args[0] : "stubs/spotify.json"), 0);
		System.setProperty("selnonia.spotify.accounts", spotify.baseUrl());
		System.setProperty("selnonia.spotify.api", spotify.baseUrl());
		System.out.println("Spotify stand-in serving at " + spotify.baseUrl());
		System.out.print(start());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");)
			System.out.print(command(line));
		System.exit(0);
	}

	public static String start() throws Exception {
		client = new class_310();
		mod = read("/fabric.mod.json");
		JsonObject lang = read("/assets/" + mod.get("id").getAsString() + "/lang/en_us.json");
		lang.entrySet().forEach(e -> language.put(e.getKey(), e.getValue().getAsString()));
		// Each mixins entry is read as a config path string, and only its client list is loaded,
		// whereas Fabric also accepts an object entry and Mixin applies the common mixins list
		// too.
		for (JsonElement config : mod.getAsJsonArray("mixins")) {
			JsonObject mixinConfig = read("/" + config.getAsString());
			for (JsonElement name : mixinConfig.getAsJsonArray("client"))
				loadMixin(Class.forName(mixinConfig.get("package").getAsString() + "." + name.getAsString()));
		}
		// Entry points are read as class name strings and built with a no-argument constructor,
		// whereas Fabric also accepts adapter objects and Class::member references.
		for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client"))
			((ClientModInitializer) entrypoint(entrypoint)).onInitializeClient();
		client.method_1507(null);
		client.runTasks();
		return flush();
	}

	/**
	 * Runs one command; the client's queued tasks run before and after it, as the game loop does.
	 */
	public static String command(String line) throws Exception {
		String[] words = line.trim().split("\\s+");
		client.runTasks();
		class_437 screen = client.field_1755;
		switch (words[0]) {
			case "frame" -> {
				class_332 context = new class_332();
				if (client.field_1724 != null)
					HudRenderCallback.EVENT.invoker().onHudRender(context, new class_9779());
				// As the game draws a screen: its background, then the screen.
				if (client.field_1755 != null) {
					client.field_1755.method_25420(context, mouseX, mouseY, 1.0f);
					client.field_1755.method_25394(context, mouseX, mouseY, 1.0f);
				}
				context.lines.forEach(Main::print);
			}
			case "tick" -> {
				for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--)
					client.tick();
			}
			case "key" -> {
				int code = Integer.parseInt(words[1]);
				if (screen != null)
					screen.keyPressed(code);
				else
					class_304.press(code);
				client.tick();
			}
			case "click", "drag", "release" -> {
				int x = Integer.parseInt(words[1]), y = Integer.parseInt(words[2]);
				class_11909 click = new class_11909(x, y, 0);
				if (screen != null && words[0].equals("click"))
					screen.method_25402(click, false);
				else if (screen != null && words[0].equals("drag"))
					screen.method_25403(click, x - mouseX, y - mouseY);
				else if (screen != null)
					screen.method_25406(click);
				mouseX = x;
				mouseY = y;
			}
			case "scroll" -> {
				if (screen != null)
					screen.method_25401(mouseX, mouseY, 0, Double.parseDouble(words[1]));
			}
			case "join" -> {
				client.field_1724 = new class_746();
				client.method_1507(null);
				ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(null, null, client);
			}
			case "music" -> client.method_1483().method_4873(new class_1113(class_3419.field_15253, id(words[1]), new class_1111(id(words[2]))));
			case "stopall" -> client.method_1483().stopAll();
			case "modmenu" -> {
				JsonElement entrypoint = mod.getAsJsonObject("entrypoints").getAsJsonArray("modmenu").get(0);
				client.method_1507(((ModMenuApi) entrypoint(entrypoint)).getModConfigScreenFactory().create(screen));
			}
			default -> print("unknown command: " + line.trim());
		}
		client.runTasks();
		return flush();
	}

	public static synchronized void print(String line) {
		output.append(line).append('\n');
	}

	public static String translate(String key) {
		return language.getOrDefault(key, key);
	}

	private static synchronized String flush() {
		String text = output.toString();
		output.setLength(0);
		return text;
	}

	/**
	 * @Mixin is kept only in the class file, so its target is read with ASM, as Mixin does.
	 */
	private static void loadMixin(Class<?> mixin) throws Exception {
		ClassNode node = new ClassNode();
		new ClassReader(mixin.getResourceAsStream(mixin.getSimpleName() + ".class")).accept(node, ClassReader.SKIP_CODE);
		AnnotationNode annotation = node.invisibleAnnotations.stream()
				.filter(a -> a.desc.equals(Type.getDescriptor(Mixin.class))).findFirst().orElseThrow();
		// Only the first class in value is taken, whereas Mixin applies a mixin to every listed
		// target.
		Type target = (Type) ((List<?>) annotation.values.get(annotation.values.indexOf("value") + 1)).get(0);
		var constructor = mixin.getDeclaredConstructor();
		constructor.setAccessible(true);
		// Handlers run on this separate instance, unlike Mixin, which merges them into the target
		// class so they run on the target object.
		Object instance = constructor.newInstance();
		for (Method handler : mixin.getDeclaredMethods()) {
			Inject inject = handler.getAnnotation(Inject.class);
			if (inject == null)
				continue;
			handler.setAccessible(true);
			// The descriptor after ( is dropped, so every overload of that name matches, whereas
			// Mixin would match the descriptor.
			for (String name : inject.method())
				injectors.computeIfAbsent(target.getClassName() + "#" + name.split("\\(")[0], k -> new ArrayList<>())
						.add(Map.entry(instance, handler));
		}
	}

	private static Object entrypoint(JsonElement className) throws Exception {
		return Class.forName(className.getAsString()).getDeclaredConstructor().newInstance();
	}

	private static class_2960 id(String id) {
		String[] parts = id.contains(":") ? id.split(":", 2) : new String[] { "minecraft", id };
		return class_2960.method_60655(parts[0], parts[1]);
	}

	private static JsonObject read(String resource) throws Exception {
		try (Reader reader = new InputStreamReader(Main.class.getResourceAsStream(resource), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(reader).getAsJsonObject();
		}
	}
}
