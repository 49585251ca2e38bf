package com.google.firebase.p;

import e.b_2;

/** Returns the current version string, or null when its class is not available. */
public final class f {

  public static String a() {
    try {
      // Reading the field loads b_2, which fails with NoClassDefFoundError when that class is
      // absent.
      return b_2.k.toString();
    } catch (NoClassDefFoundError e) {
      return null;
    }
  }
}
