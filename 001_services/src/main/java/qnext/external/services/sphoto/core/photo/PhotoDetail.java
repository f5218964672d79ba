package qnext.external.services.sphoto.core.photo;

/**
 * What an encoded image carries about its photo besides the picture.
 */
public class PhotoDetail
{
}
