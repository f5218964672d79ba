package qnext.external.services.tools.io.files;

/**
 * Line end written to text files.
 */
public final class LineEnd
{
  /**
   * Read once, when the class loads: CRLF on Windows, LF on most other systems.
   */
  public static final String STR_LINE_END = System.getProperty("line.separator");

  private LineEnd()
  {
  }
}
