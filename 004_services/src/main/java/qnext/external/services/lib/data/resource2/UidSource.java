package qnext.external.services.lib.data.resource2;

import java.io.DataInput;
import java.io.IOException;
import java.util.Map;

import org.w3c.dom.Element;

import qnext.external.services.lib.core.Uid;

/**
 * Creates and reads uids from XML, maps and streams. nil() gives the reserved empty uid.
 */
public interface UidSource {
    //---------------------------------------------------------------------
    // Operations
    //---------------------------------------------------------------------

    /**
     * Read Uid from XML
     *
     * @param element  xml element to read from
     * @return uid instance
     * @throws IllegalArgumentException invalid xml style
     */
    public Uid fromXml(final Element element)
        throws IllegalArgumentException;

    /**
     * Read Uid from Map
     *
     * @param map data map to read from
     * @return uid instance
     * @throws IllegalArgumentException invalid data style
     */
    public Uid fromMap(final Map map) throws IllegalArgumentException;

    /**
     * Read Uid from Stream
     *
     * @param input data stream to read from
     * @return uid instance
     */
    public Uid fromStream(final DataInput input) throws IOException;

    /**
     *
     * @return nil Uid
     */
    public Uid nil();

    /**
     * @return new locally unique Uid
     */
    public Uid create();
}
