package qnext.external.services.lib.image.filter;

/**
 * A filter applied to images when they are processed.
 */
public interface ImageFilter
{
}
