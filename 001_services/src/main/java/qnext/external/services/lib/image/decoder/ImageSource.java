package qnext.external.services.lib.image.decoder;

/**
 * A decoded image that can hand out its regions.
 */
public interface ImageSource
{
}
