/*
 * Writes an image by trying the native JPEG writer first and falling back to the ImageIO-based
 * writer when the native one returns false or throws. Both overloads follow the same path: reject
 * null arguments, call the native writer, log any exception it raises, then run the Java writer if
 * nothing was written. The native writer rejects every format except JPEG with an
 * ImageWriteException, so other formats always reach the Java path after a logged error.
 */
package qnext.external.services.lib.image.writer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import qnext.external.services.develop.log.ErrorLog;

public class HybridImageWriter extends AbstractImageWriter
{
    private JavaImageWriter javaWriter;
    private NiplImageWriter nativeWriter;

    public HybridImageWriter()
    {
        javaWriter = new JavaImageWriter();
        nativeWriter = new NiplImageWriter();
    }

    @Override
    public boolean write(BufferedImage src, ImageWriteParams p, OutputStream outputStream)
            throws ImageWriteException, IOException
    {
        if (src == null
                || p == null
                || outputStream == null)
        {
            throw new IllegalArgumentException();
        }

        // Stays false if the native writer throws, which forces the fallback below.
        boolean ret = false;

        try
        {
            // Any exception from the native writer is swallowed here, so callers only ever see
            // exceptions thrown by the Java fallback.
            ret = nativeWriter.write(src, p, outputStream);
        } catch (ImageWriteException ime)
        {
            ErrorLog.error(ime.getClass() + " @ HybridImageWriter :: write : " +
                    ime.getMessage());
        } catch (Exception e)
        {
            ErrorLog.error(e.getClass().getName() + " @ HybridImageWriter :: write : " +
                    e.getMessage());
        }

        if (!ret)
        {
            ret = javaWriter.write(src, p, outputStream);
        }

        return ret;
    }

    @Override
    public boolean write (BufferedImage src, ImageWriteParams p, File outputFile)
            throws ImageWriteException, IOException
    {
        if (src == null
                || p == null
                || outputFile == null)
        {
            throw new IllegalArgumentException();
        }

        boolean ret = false;

        try
        {
            ret = nativeWriter.write(src, p, outputFile);
        } catch (ImageWriteException ime)
        {
            ErrorLog.error(ime.getClass().getName() + " @ HybridImageWriter :: write : " +
                    ime.getMessage());
        } catch (Exception e)
        {
            ErrorLog.error(e.getClass().getName() + " @ HybridImageWriter :: write : " +
                    e.getMessage());
        }

        if (!ret)
        {
            ret = javaWriter.write(src, p, outputFile);
        }

        return ret;
    }
}
