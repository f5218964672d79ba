package qnext.external.services.lib.image.decoder;

/**
 * Something that loads images from files.
 */
public interface ImageLoader
{
}
