/*
 * Declares one permission-name string constant inside a nested permission class.
 */
package com.cydara.tvbfun;

public final class Manifest {
  public static final class permission {
    public static final String DUMMY_PERMISSION="com.cydara.tvbfun.permission.DUMMY_PERMISSION";
  }
}
