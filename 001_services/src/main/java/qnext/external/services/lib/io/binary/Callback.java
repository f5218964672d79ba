package qnext.external.services.lib.io.binary;

/**
 * Told about the progress of reading or writing a streamed object.
 */
public interface Callback
{
}
