package qnext.external.services.tools.io.files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import qnext.external.services.common.logging.AppLogger;

/**
 * Writes trace text to a file.
 */
public final class TraceFileWriter
{
  private TraceFileWriter()
  {
  }

  /** Appends (or writes) the text; a failure is logged, as tracing must not stop the caller. */
  public static synchronized void write(final String text, final File file, final boolean append)
  {
    // Only IOException is caught. The class lock keeps traces from this JVM from mixing in the
    // file.
    try
    {
      final Writer out = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
      try
      {
        out.write(text);
      }
      finally
      {
        // Closing in finally releases the file even when the write fails.
        out.close();
      }
    }
    catch (final IOException exc)
    {
      AppLogger.logException(exc, AppLogger.LogLevel.WARNING);
    }
  }
}
