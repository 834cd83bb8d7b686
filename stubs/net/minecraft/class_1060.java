package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the texture manager: registered textures by id; an id also exists when it names
 * a resource under assets/ on the class path.
 */
public class class_1060 {
	private final Map<class_2960, class_1044> textures = new ConcurrentHashMap<>();

	public void method_4616(class_2960 id, class_1044 texture) {
		textures.put(id, texture);
	}

	public boolean exists(class_2960 id) {
		return textures.containsKey(id)
				|| class_1060.class.getResource("/assets/" + id.namespace() + "/" + id.path()) != null;
	}
}
