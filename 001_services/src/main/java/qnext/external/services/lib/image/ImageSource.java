package qnext.external.services.lib.image;

/**
 * A buffered image that regions are drawn into and taken from.
 */
public interface ImageSource
{
}
