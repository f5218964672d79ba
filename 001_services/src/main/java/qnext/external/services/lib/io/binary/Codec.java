package qnext.external.services.lib.io.binary;

/**
 * Encodes the fields of a streamed object.
 */
public interface Codec
{
}
