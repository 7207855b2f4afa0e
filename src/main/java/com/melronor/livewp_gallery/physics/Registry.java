/*
 * Wraps one untyped map, created empty as a HashMap.
 */
package com.melronor.livewp_gallery.physics;

import java.util.HashMap;
import java.util.Map;

public final class Registry {
	public final Map entries;
	public Registry() { entries = new HashMap<>(); }
}
