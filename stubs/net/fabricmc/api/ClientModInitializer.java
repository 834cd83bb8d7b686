package net.fabricmc.api;

/**
 * Stands in for Fabric Loader's client entrypoint type.
 */
public interface ClientModInitializer {
	void onInitializeClient();
}
