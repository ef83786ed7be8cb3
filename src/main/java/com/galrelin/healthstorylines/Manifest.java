package com.galrelin.healthstorylines;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission a sender must hold to reach MainActivity's broadcast receiver.
     */
    public static final String C2D_MESSAGE = "com.galrelin.healthstorylines.adda.permission.C2D_MESSAGE";
  }
}
