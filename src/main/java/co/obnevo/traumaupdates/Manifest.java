/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package co.obnevo.traumaupdates;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE = "co.obnevo.traumaupdates.permission.C2D_MESSAGE";
  }
}
