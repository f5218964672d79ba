package qnext.external.services.lib.audio.file.mp3.id3;

/**
 * Thrown when compressed frame data cannot be inflated.
 */
public class Id3DecodeException extends Exception
{
}
