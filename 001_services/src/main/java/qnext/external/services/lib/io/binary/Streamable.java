package qnext.external.services.lib.io.binary;

/**
 * Marks an object that writes itself to a data stream and reads itself back.
 */
public interface Streamable
{
}
