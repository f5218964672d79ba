package qnext.external.services.lib.image.filter;

/**
 * The filter that leaves images as they are.
 */
public class DefaultImageFilter implements ImageFilter
{
}
