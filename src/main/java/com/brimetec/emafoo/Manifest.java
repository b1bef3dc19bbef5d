/*
 * Declares the app's MAPS_RECEIVE permission name as a string constant.
 */
package com.brimetec.emafoo;

public final class Manifest {
  public static final class permission {
    public static final String MAPS_RECEIVE = "com.brimetec.emafoo.permission.MAPS_RECEIVE";
  }
}
