package qnext.external.services.tools.io.files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes trace text to a file.
 */
public final class TraceFileWriter
{
  private TraceFileWriter()
  {
  }

  public static synchronized void write(final String text, final File file, final boolean append)
      throws IOException
  {
    final Writer out = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
    try
    {
      out.write(text);
    }
    finally
    {
      out.close();
    }
  }
}
