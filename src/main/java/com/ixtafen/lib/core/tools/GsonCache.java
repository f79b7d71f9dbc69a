/*
 * Hands out Gson instances; because the ThreadLocal's get is overridden to construct a new object,
 * every call returns a fresh Gson rather than a per-thread one.
 */
package com.ixtafen.lib.core.tools;

import com.google.gson.Gson;

public class GsonCache {
  private static final GsonThreadLocal gsonThreadLocal = new GsonThreadLocal();

  public static Gson get() {
    return gsonThreadLocal.get();
  }

  private static class GsonThreadLocal extends ThreadLocal<Gson> {

    @Override
    public Gson get() {
      return new Gson();
    }
  }
}
