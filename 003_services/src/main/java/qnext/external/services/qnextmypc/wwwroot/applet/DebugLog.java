/*
 * Static logging helpers for the applet: errors go to standard error, timestamped traces go to
 * standard output, and two formatters turn rectangles and integers into text. The boolean flags
 * are compile-time constants, all false, so the compiler can drop code guarded by them.
 */
package qnext.external.services.qnextmypc.wwwroot.applet;

import java.awt.Rectangle;

public class DebugLog {

  public static final boolean flagDo = false;
  public static final boolean flagIf = false;
  public static final boolean flagGoto = false;
  public static final boolean flagChar = false;
  public static final boolean flagTry = false;
  public static final boolean flagB = false;
  public static final boolean flagInt = false;
  public static final boolean flagFor = false;
  public static final boolean flagC = false;
  public static final boolean flagVoid = false;
  public static final boolean flagA = false;
  public static final boolean flagElse = false;
  public static final boolean flagD = false;
  public static final boolean flagF = false;
  public static final boolean flagByte = false;
  public static final boolean flagNull = false;
  public static final boolean flagLong = false;
  public static final boolean flagNew = false;
  public static final boolean flagE = false;
  public static final boolean flagCase = false;
  
  public static void logMessage(String message) {
  }
  
  public static void printErrorLine( String message ) {
    System.err.println(message);
  }
  
  public static void logError( Throwable th ) {
    th.printStackTrace();
  }

  private static void placeholder() {
  }
  
  public static void logRegion( String method, Rectangle rect) {
  }
  
  /**
   * A null method name is left out, but a null rect throws NullPointerException; e.g. "paint" with
   * x=1, y=2, width=30, height=40 gives "paint( 1x2, 30x40) ".
   */
  public static String describeRegion( String method, Rectangle rect ) {
    StringBuffer data = new StringBuffer();
    if (null != method) {
      data.append(method);
    }
    data.append("( ");
    data.append(rect.x);
    data.append("x");
    data.append(rect.y);
    data.append(", ");
    data.append(rect.width);
    data.append("x");
    data.append(rect.height);
    data.append(") ");
    return data.toString();
  }
  
  public static void logBytes(String method, byte[] buffer, int length, 
                              int index, boolean lf) {
  }
  
  /**
   * Left-pads with zeros to eight hex digits, e.g. 255 gives "ff", substring(2) adds six zeros,
   * giving "000000ff"; negative values already have eight digits and get no padding.
   */
  public static String toPaddedHex(int value) {
    String res = Integer.toHexString(value);
    return (new StringBuffer()).append("00000000".substring(res.length())).append(res).toString();
  }
  
  public static void logWithTimestamp( String message ) {
    // The line is the message, a tab, epoch milliseconds, a tab and the calling thread's name, so
    // interleaved output from several threads can be told apart.
    long now = System.currentTimeMillis();
    System.out.println(new StringBuffer()
                         .append(message)
                         .append("\t")
                         .append(now)
                         .append("\t")
                         .append(Thread.currentThread().getName())
                         .toString() );
  }
  
  static void printReleaseMode() {
    System.err.println("Mode: Release");
  }

}
