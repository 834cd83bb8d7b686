package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;

/**
 * Stands in for Fabric API's connection events: JOIN fires when the player enters a world. The
 * network handler and packet sender are not stood in for and are passed as null.
 */
public class ClientPlayConnectionEvents {
	public static final Event<Join> JOIN = new Event<>(listeners -> (handler, sender, client) -> {
		for (Join listener : listeners)
			listener.onPlayReady(handler, sender, client);
	});

	public interface Join {
		void onPlayReady(Object handler, Object sender, class_310 client);
	}
}
