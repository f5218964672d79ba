package qnext.external.services.lib.image;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import qnext.external.services.lib.image.filter.DefaultImageFilter;
import qnext.external.services.lib.image.filter.ImageFilter;

/**
 * This class contains a collection of {@link ImageFilter}
 * classes used for image processing
 * 
 */
public class ImageFilters {
  /**
   * Copied into an ArrayList because Arrays.asList alone has a fixed size. The static list is
   * shared and getFilters hands it out directly, so callers can add filters that every user then
   * sees.
   */
  static List filters=new ArrayList(Arrays.asList(new ImageFilter[] {
    new DefaultImageFilter()}));

    /**
     * Returns the collection of image filters
     * @return the list of image filters
     */
    public final static List getFilters() {
    return filters;
  }
}
