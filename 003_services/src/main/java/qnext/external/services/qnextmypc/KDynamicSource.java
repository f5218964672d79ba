/*
 * Holds build constants: a debug switch that is fixed off, and the jar version string that the
 * native server receives.
 */
package qnext.external.services.qnextmypc;

public class KDynamicSource {

  public static final boolean isDEBUG = false;
 
  public static final String JAR_VERSION = "03.00.003.0244";
  public static final String DATE_BUILD = "2008.02.08 12:50:58:000 GMT";
}
