/*
 * Answers whether a class name can be loaded, using Class.forName and storing both hits and misses
 * in a static map so that repeat queries for a name skip the lookup.
 */
package com.ixtafen.lib.core.manager;

import java.util.HashMap;
import java.util.Map;

// Checks whether a class can be loaded and caches the result per class name.
abstract class ClassPresenceChecker {
  private static final Map presenceCache = new HashMap<>();

  static boolean isClassPresent(String name) {
    Map presenceCache = ClassPresenceChecker.presenceCache;
    if (presenceCache.containsKey(name)) {
      Boolean present = (Boolean) presenceCache.get(name);
      if (present != null) {
        return present;
      }
    }
    try {
      // Only ClassNotFoundException is caught; errors thrown while loading or initialising the
      // class propagate, and nothing is cached for that name.
      Class.forName(name);
      presenceCache.put(name, Boolean.TRUE);
      return true;
    } catch (ClassNotFoundException e) {
      ClassPresenceChecker.presenceCache.put(name, Boolean.FALSE);
      return false;
    }
  }
}
