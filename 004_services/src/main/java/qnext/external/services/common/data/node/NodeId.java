/*
 * Identifies a node by a type id (Tuid) and an ItemKey that carries the Duid and version. equals
 * needs both parts to match, while hashCode and compareTo use only the ItemKey. The byte form is
 * the ItemKey followed by the Tuid. readFrom builds a new instance from it, peekFrom does the same
 * and then rewinds the reader, and fromByteStream loads into an existing instance.
 */
package qnext.external.services.common.data.node;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.ItemKey;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.Version;
import qnext.external.services.lib.io.stream.DataReader;
import qnext.external.services.lib.serial.io.ByteStreamable;
import qnext.external.services.lib.io.stream.HashedKey;

public class NodeId implements ByteStreamable, Serializable, Comparable, Cloneable {
    protected Tuid tuid;
    protected ItemKey id;
    private final static HashedKey unusedLogger = null;

    public NodeId(Tuid a_tuid) {
        this.tuid = a_tuid;
        this.id = new ItemKey();
    }

    /**
     * getTuid is overridable and is called during construction, so a subclass override supplies
     * the value before the subclass's own fields are set.
     */
    protected NodeId(Duid a_duid) {
        this.tuid = getTuid();
        this.id = new ItemKey(a_duid);
    }

    private NodeId(Tuid a_tuid, ItemKey a_itemKey) {
        this.tuid = a_tuid;
        this.id = a_itemKey;
    }

    /**
     * Clones the ItemKey and shares the Tuid; if cloning throws, the trace is printed and both
     * fields stay null.
     */
    public NodeId(NodeId a_original) {
        try {
            this.id = (ItemKey)a_original.id.clone();
            this.tuid = a_original.tuid;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    public NodeId(Tuid a_tuid, Duid a_duid, Version a_version) {
        this(a_tuid, new ItemKey(a_duid, a_version));
    }
    
    public ItemKey getId() {
        return this.id;
    }

    public Tuid getTuid() {
        return this.tuid;
    }

    public Duid getDuid() {
        return this.id.getDuid();
    }

    public Version getVersion() {
        return this.id.getVersion();
    }
    
    /**
     * The argument must be a NodeId; any other type fails the cast.
     */
    public boolean equals(Object o) {
        NodeId id1 = (NodeId)o;
        ItemKey id2 = id1.getId();
        Tuid tuid = id1.getTuid();
        return this.id.equals(id2) && this.tuid.equals(tuid);
    }

    public String toString() {
        return "TUID=" + this.tuid.toString() + " " + this.id.toString();
    }
    
    public int hashCode() {
        return this.id.hashCode();
    }
    
    public int compareTo(Object o) {
        ItemKey id1 = ((NodeId)o).getId();
        return this.id.compareTo(id1);
    }

    public void setVersion(Version a_version) {
        this.id.setVersion(a_version);
    }
    
    public void toByteStream(DataOutputStream a_stream)
            throws IOException
    {
        this.id.toByteStream(a_stream);
        this.tuid.toByteStream(a_stream);
    }
    
    public void fromByteStream(DataReader a_vistor)
            throws IOException
    {
        this.id.fromByteStream(a_vistor);
        Tuid newLoadedTuid = Tuid.readTuid(a_vistor);
        // Compares by reference, so readTuid must return the very instance held here; the ItemKey
        // has already been overwritten by the time this throws.
        if (newLoadedTuid != this.tuid)
            throw new IllegalStateException("Deserialized Tuid differs from the one before.");
    }
    
    public static NodeId readFrom(DataReader a_visitor) throws IOException
    {
        ItemKey id = ItemKey.readFrom(a_visitor);
        Tuid tuid = Tuid.readTuid(a_visitor);
        return new NodeId(tuid, id);
    }
    
    public static NodeId peekFrom(DataReader a_visitor) throws IOException {
        a_visitor.mark(0);
        NodeId nodeId = readFrom(a_visitor);
        a_visitor.reset();
        return nodeId;
    }
}
