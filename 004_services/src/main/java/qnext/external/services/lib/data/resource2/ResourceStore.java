package qnext.external.services.lib.data.resource2;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Store of resources.
 */
public interface ResourceStore {

    /**
     * Interface fields are implicitly public static final, so this is the same as the other
     * constants.
     */
    int KIND_ONE = 0x1;

    public static final int KIND_TWO = 0x2;

    public static final int KIND_THREE = 0x3;

    public static final int KIND_FOUR = 0x4;


	/**
	 * 
	 * @param id resource key
	 * @return resource
	 */
    public Resource getResource(Object id);

    /**
     * Loads the resource for the given locator
     *
     * @param locator resource locator
     * @return resource
     * @throws DataException
     */
    public Resource loadResource(Object locator) throws DataException, InterruptedException;

    /**
     * Saves the resource to the given stream
     *
     * @param resource resource to save
     * @param output stream to write to
     * @throws IOException
     */
    public void saveResource(Resource resource, DataOutputStream output)
        throws IOException;

    /**
     * @param a resource to be compared
     * @param b comparison criteria
     * @return integer value that reflects result of comparison
     */
    public int compareWith(Resource a, Object b);

    /**
     * Builds the key for the given locator.
     *
     * @param locator input criteria
     * @return key object
     */
    public Object makeKey(Object locator);
}
