/*
 * Creates and reads Uids backed by a single long value. create wraps the next id from the
 * generator in a LongUid, and nil returns one shared LongUid holding 0. fromXml, fromMap and
 * fromStream each pass their input to a LongUid constructor that parses a long from it. Writing
 * and reading pair up: writeXml stores the value in a decimal uid attribute that fromXml reads
 * back, and toByteStream writes the eight bytes that fromStream reads. Each reader rejects a value
 * of 0 with IllegalArgumentException.
 */
package qnext.external.services.lib.data.resource2;

import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

import org.w3c.dom.Element;

import qnext.external.services.lib.core.Uid;
import qnext.external.services.lib.data.IdGenerator;
import qnext.external.services.lib.external.util.xml.LongParser;

/**
 * Each UidFactory builds its own IdGenerator object, while NIL is one static instance shared by
 * all factories.
 */
public class UidFactory
    implements UidSource {
    //---------------------------------------------------------------------
    // Variables
    //---------------------------------------------------------------------
    /** defines that the test of logic should be checked */
    private static final boolean DEBUG_CHECKS = false;

    /** ID generator */
    protected final IdGenerator idGenerator = new IdGenerator();

    /**
     * Shared by every factory, so nil returns the same object on each call; equality with other
     * LongUids still goes by value.
     */
    private static final Uid NIL = new LongUid(0);

    //---------------------------------------------------------------------
    // Operations
    //---------------------------------------------------------------------

    /**
     *
     * @return new uid
     */
    public Uid create() {
        // Each call asks the generator for its next id and wraps it in a fresh LongUid.
        final long uid = idGenerator.nextId();

        return new LongUid(uid);
    }

    /**
     *
     * @return nil uid
     */
    public Uid nil() {
        return NIL;
    }

    //---------------------------------------------------------------------
    // UidSource interface implementation
    //---------------------------------------------------------------------

    /**
     *
     * @param element element holding the uid attribute
     * @return uid instance
     * @throws IllegalArgumentException
     */
    public Uid fromXml(final Element element)
        throws IllegalArgumentException {
        // Throws IllegalArgumentException when the uid attribute parses to 0.
        return new LongUid(element);
    }

    /**
     *
     * @param map map holding the uid entry
     * @return uid instance
     * @throws IllegalArgumentException
     */
    public Uid fromMap(final Map map)
        throws IllegalArgumentException {
        // The map must hold the value under the key uid as a String; a parsed 0 is rejected.
        return new LongUid(map);
    }

    public Uid fromStream(DataInput input) throws IOException {
        // Consumes exactly eight bytes through readLong, matching what toByteStream writes; a 0
        // read this way is rejected.
        return new LongUid(input);
    }

    //---------------------------------------------------------------------
    // Internal class
    //---------------------------------------------------------------------

    /**
     * Uid backed by a long value
     */
    protected static class LongUid
        implements Uid {
        //---------------------------------------------------------------------
        // Constants
        //---------------------------------------------------------------------
        private static final String UID_ATTRIBUTE = "uid";

        //---------------------------------------------------------------------
        // Variables
        //---------------------------------------------------------------------
        private long value;

        //---------------------------------------------------------------------
        // Constructors
        //---------------------------------------------------------------------

        /**
         *
         * @param value uid value
         */
        LongUid(long value) {
            this.value = value;
        }

        LongUid(final Element element) {
            // Each of these constructors validates through a static parser before delegating, so
            // no LongUid is built from rejected input.
            this(parseXmlUid(element));
        }

        LongUid(final Map map) {
            this(parseMapUid(map));
        }

        LongUid(final DataInput input) throws IOException {
            this(readUid(input));
        }

        //---------------------------------------------------------------------
        // Overloaded operations
        //---------------------------------------------------------------------

        public String toString() {
            return Long.toString(value);
        }

        public int hashCode() {
            // Folds the high 32 bits into the low 32 bits, for example 0x100000001 gives 1 ^ 1 in
            // the low word, so its hash is 0.
            return (int)(value ^ (value >>> 32));
        }

        public boolean equals(Object other) {
            // Only another LongUid with the same value is equal, which keeps equals consistent
            // with hashCode and compareTo.
            if (other instanceof LongUid) {
                final LongUid that = (LongUid)other;
                return that.value == value;
            }

            return false;
        }

        //---------------------------------------------------------------------
        // Internal operations
        //---------------------------------------------------------------------
        private static final long parseXmlUid(final Element element) {
            final String string = element.getAttribute(UID_ATTRIBUTE);
            final long result = LongParser.parse(string, 0);

            // A parsed result of 0 counts as a missing uid, so 0 can never be read back from XML.
            if (null == string || 0 == result) {
                throw new IllegalArgumentException(
                        "UID is mandatory parameter");
            }

            return result;
        }

        private static final long parseMapUid(final Map map) {
            // The cast throws ClassCastException if the uid entry is not a String.
            final String string = (String)map.get(UID_ATTRIBUTE);
            final long result = LongParser.parse(string, 0);

            if (null == string || 0 == result) {
                throw new IllegalArgumentException(
                        "UID is mandatory parameter");
            }

            return result;
        }

        /**
         * Read UID from input stream
         *
         * @param input stream
         * @return long key
         * @throws IOException
         */
        private static final long readUid(final DataInput input) throws IOException {
            // readLong throws EOFException if fewer than eight bytes remain.
            long result = input.readLong();

            if (0 == result) {
                throw new IllegalArgumentException("Invalid deserialized UID");
            }

            return result;
        }

        //---------------------------------------------------------------------
        // Uid interface implementation
        //---------------------------------------------------------------------

        /**
         *
         * @param element element to store the uid attribute in
         */
        public void writeXml(final Element element) {
            // Writes the decimal form, so value 42 becomes the attribute uid=42, which parseXmlUid
            // reads back.
            element.setAttribute(UID_ATTRIBUTE, String.valueOf(value));
        }

        public int compareTo(Object other) {
            final long uid1 = value;
            // The cast throws ClassCastException when the other Uid is not a LongUid.
            final long uid2 = ((LongUid)other).value;

            // Uses comparisons rather than subtraction, so extreme values cannot overflow:
            // Long.MIN_VALUE against 1 gives -1, where subtracting would wrap to a positive
            // number.
            return uid1 < uid2 ? -1 : (uid1 == uid2 ? 0 : 1);
        }

        //---------------------------------------------------------
        // Streamable methods
        //---------------------------------------------------------

        /**
         * Writes the uid value to the stream.
         *
         * @param stream stream to write to
         */
        public void toByteStream(DataOutputStream stream) throws IOException {
            // Writes the value as eight big-endian bytes, the layout readUid expects.
            stream.writeLong(value);
        }

        /**
         *
         * @param output stream to write the value to
         * @throws IOException
         */
        private void writeValue(ObjectOutputStream output) throws IOException {
            output.writeLong(value);
        }

        /**
         *
         * @param input stream to read the value from
         * @throws IOException
         * @throws ClassNotFoundException
         */
        private void readValue(ObjectInputStream input)
            throws IOException, ClassNotFoundException {
            if (0 != value)
                throw new IllegalStateException("UID is immutable");

            value = input.readLong();
        }
    }
}
