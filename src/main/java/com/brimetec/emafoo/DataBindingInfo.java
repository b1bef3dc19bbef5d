/*
 * Declares a class with only an empty public no-argument constructor.
 */
package com.brimetec.emafoo;

public class DataBindingInfo {
  public DataBindingInfo() {
  }
}
