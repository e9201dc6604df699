/*
 * Holds the binding id constants; only _all, valued 0, exists.
 */
package net.seldalin.garden;

public class BR {
  public static final int _all = 0;
}
