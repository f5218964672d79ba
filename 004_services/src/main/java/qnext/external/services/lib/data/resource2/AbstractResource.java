package qnext.external.services.lib.data.resource2;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

import org.w3c.dom.Element;

import qnext.external.services.lib.core.Uid;

/**
 * Resource is a part of data model.
 */
public abstract class AbstractResource
    extends PropertyMap
    implements Resource {

    /** Unique Id of the Resource */
    private Uid uid;

    //---------------------------------------------------------------------
    // Constructors
    //---------------------------------------------------------------------

    /**
    * Creates an empty resource.
    */
    protected AbstractResource() {
    }

    /**
     * Creates a resource with the given UID.
     *
     * @param uid Uid instance
     */
    protected AbstractResource(Uid uid) {
        // Only the no-argument constructor may leave the uid null, and setUid can fill it once
        // later.
        if (null == uid) {
            throw new NullPointerException("UID cannot be null!");
        }

        this.uid = uid;
    }

    //---------------------------------------------------------------------
    // Entity / Asset interface implementation
    //---------------------------------------------------------------------

    /**
     * Return UID of the Resource
     *
     * @return resource Uid
     */
    public final Uid getUid() {
        return uid;
    }

    //---------------------------------------------------------------------
    // Overloaded operations
    //---------------------------------------------------------------------

    public String toString() {
        return "uid=" + uid + " properties:\n" + super.toString();
    }

    public String toDescription() {
        return uid + ", " + super.toDescription();
    }

    //---------------------------------------------------------------------
    // Serialization methods
    //---------------------------------------------------------------------

    /**
     * Read Resource from structure; not supported for abstract resources
     *
     * @param element structure which has representation of resource to be prepared
     * @throws IllegalArgumentException information doesn't match expectations
     */
    public void readXml(Element element)
        throws IllegalArgumentException {
        // This overrides PropertyMap.readXml; subclasses must supply their own reader.
        throw new IllegalStateException(
                "Cannot xml deserialize abstract resource");
    }

    /**
     * Read Resource from structure; not supported for abstract resources
     *
     * @param structure which has representation of resource to be prepared
     * @throws IllegalArgumentException information doesn't match expectations
     */
    public void readMap(Map structure)
        throws IllegalArgumentException {
        throw new IllegalStateException(
                "Cannot xml deserialize abstract resource");
    }

    /**
    * Store this resource to structure
    *
     * @param element structure to store data
     */
    public void writeXml(Element element) {
        // A resource without a uid writes only its properties.
        if (null != uid) {
            uid.writeXml(element);
        }

        super.writeXml(element);
    }

    //---------------------------------------------------------
    // Overloaded Operations
    //---------------------------------------------------------

    /**
     * Check - equal or not resource with uid
     *
     * @param other object
     * @return true/false
     */
    public boolean equals(Object other) {
        if (other instanceof AbstractResource) {
            AbstractResource asset = (AbstractResource)other;
            // Equality and hashing go by uid only, so they throw a NullPointerException while the
            // uid is unset.
            return uid.equals(asset.getUid());
        }

        return false;
    }

    public int hashCode() {
        return uid.hashCode();
    }

    //---------------------------------------------------------
    // Serialization methods
    //---------------------------------------------------------

    /**
     * Write Resource in binary.
     *
     * @param output byte stream to write to
     * @param space flag passed to writeExtra
     * @throws IOException IO error
     */
    public final void writeBinary(DataOutputStream output, boolean space)
        throws IOException {
        // The uid is written but not read back by readBinary, so readExtra must consume it or the
        // formats will not match.
        uid.toByteStream(output);
        writeExtra(output, space);
    }

    /**
     * Read Resource in binary.
     *
     * @param input byte stream to read from
     * @param indent flag passed to readExtra
     * @throws IOException IO error
     */
    public final void readBinary(DataInputStream input, boolean indent) throws IOException {
        readExtra(input, indent);
    }

    //---------------------------------------------------------
    // Support methods for serialization
    //---------------------------------------------------------

    /**
     *
     * @param uid uid to set once
     */
    protected final void setUid(Uid uid) {
        // The uid can be set once; any second call throws, even when given the same value.
        if (null != this.uid) {
            throw new IllegalStateException("UID is immutable " + this.uid + "->" + uid);
        }

        this.uid = uid;
    }

    /**
     * Write any extra information to stream.
     *
     * @param output output stream to write to
     * @param indent flag
     * @throws IOException IO error
     */
    protected void writeExtra(DataOutput output, boolean indent)
        throws IOException {
    }

    /**
     * Read any extra information from stream
     *
     * @param input input stream to read
     * @param indent flag
     * @throws IOException IO error
     */
    protected void readExtra(DataInput input, boolean indent)
        throws IOException {
        throw new IllegalStateException("Cannot deserialize abstract resource");
    }
}
