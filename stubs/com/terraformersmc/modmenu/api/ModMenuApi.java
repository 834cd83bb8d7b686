package com.terraformersmc.modmenu.api;

/**
 * Stands in for ModMenu's entrypoint type: a mod hands ModMenu its config screen factory.
 */
public interface ModMenuApi {
	ConfigScreenFactory<?> getModConfigScreenFactory();
}
