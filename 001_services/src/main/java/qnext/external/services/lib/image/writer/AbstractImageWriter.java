/*
 * Defines the common contract for the image writers: each write encodes a BufferedImage into a
 * stream or file according to ImageWriteParams and returns whether it succeeded.
 */
package qnext.external.services.lib.image.writer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public abstract class AbstractImageWriter
{
    public abstract boolean write (BufferedImage src, ImageWriteParams p, OutputStream outputStream)
        throws ImageWriteException, IOException;

    public abstract boolean write (BufferedImage src, ImageWriteParams p, File dest)
            throws ImageWriteException, IOException;
}
