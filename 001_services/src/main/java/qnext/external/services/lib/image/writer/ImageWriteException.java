/*
 * Checked exception the writers throw for unknown or unsupported output formats.
 */
package qnext.external.services.lib.image.writer;

public class ImageWriteException extends Exception
{
    public ImageWriteException(String msg)
    {
        super(msg);
    }
}
