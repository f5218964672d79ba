/*
 * Pairs a NodeType with a NodeData that carries the node's key and version, and gives the pair
 * value semantics and a binary form. equals needs both parts to match, but hashCode and compareTo
 * look only at the NodeData, so identities of different types with equal data hash and sort alike.
 * writeTo emits the NodeData and then the type. readFrom and readNodeIdentity consume that same
 * order, and peekNodeIdentity reads one identity ahead without moving the reader.
 */
package qnext.external.services.common.data.treenode;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import qnext.external.services.common.data.NodeData;
import qnext.external.services.common.data.NodeKey;
import qnext.external.services.common.data.NodeType;
import qnext.external.services.common.data.NodeVersion;
import qnext.external.services.lib.io.binary.Callback;
import qnext.external.services.lib.io.binary.DataReader;
import qnext.external.services.lib.io.binary.Streamable;

public class NodeIdentity
 implements Streamable, Serializable,
  Comparable, Cloneable {

  protected NodeType tuid;
  protected NodeData nodeData;


  private static final Callback nullSerializer = null;

  public NodeIdentity(final NodeType tuidParam) {
    tuid = tuidParam;
    nodeData = new NodeData();
  }

  protected NodeIdentity(final NodeKey duidParent) {
    // getTuid can be overridden, so a subclass's override decides the type here; in this class it
    // would return the still-unset field.
    tuid = getTuid();
    nodeData = new NodeData(duidParent);
  }

  private NodeIdentity(final NodeType tuidParam,
               final NodeData nodeDataParam) {
    tuid = tuidParam;
    nodeData = nodeDataParam;
  }

  public NodeIdentity(NodeIdentity nodeIdentity) {
    try {
      this.nodeData = (NodeData)(nodeIdentity.nodeData.clone());
      // tuid is assigned after the clone, so when clone throws, the trace is printed and both
      // fields stay null.
      this.tuid = nodeIdentity.tuid;

    } catch (CloneNotSupportedException ex) {
      ex.printStackTrace();
    }
  }

  public NodeIdentity(final NodeType tuidParam,
               final NodeKey duidParam,
               final NodeVersion versionParam) {
    this(tuidParam, new NodeData(duidParam, versionParam));
  }

  public NodeData getNodeData() {
    return nodeData;
  }

  public NodeType getTuid() {
    return tuid;
  }

  public NodeKey getDuid() {
    return nodeData.getKey();
  }

  public NodeVersion getVersion() {
    return nodeData.getVersion();
  }

  /**
   * @param o The object to be compared, typically of the same class
   * @return true if objects are equal.
   */
  @Override
  public boolean equals(Object o)
  {
    final NodeIdentity other = (NodeIdentity) o;
    final NodeData nodeDataO = other.getNodeData();
    final NodeType tuidO = other.getTuid();

    boolean res = nodeData.equals(nodeDataO) &&
                          tuid.equals(tuidO);
    return res;
  }

  /**
   * Implementation of Object#toString
   * @return to String for the object identification
   * in the Debugger.
   */
  @Override
  public String toString()
  {
    return "TUID=" + tuid.toString() + " " + nodeData.toString();
  }

  /**
   * Implementation of Object#hashCode
   */
  @Override
  public int hashCode()
  {
    return nodeData.hashCode();
  }

  public int compareTo(final Object targetO)
  {
    final NodeIdentity target = (NodeIdentity) targetO;
     final NodeData targetNodeData = target.getNodeData();
     return nodeData.compareTo(targetNodeData);
  }

  /** sets Version to newVersion. */
  public void updateVersion(final NodeVersion newVersion)
  {
    // Changes the version inside nodeData in place, so getVersion and a later writeTo reflect it.
    nodeData.setVersion(newVersion);
  }


  public void writeTo(DataOutputStream dos)
    throws IOException
  {
    nodeData.writeTo(dos);
    tuid.writeTo(dos);
  }

  public void readFrom(DataReader dr) throws IOException
  {
    nodeData.readFrom(dr);

    // The streamed type must be the very same object as the current tuid; otherwise
    // IllegalStateException is thrown after nodeData has already been overwritten.
    final NodeType streamedTuid = NodeType.readType(dr);
    if (streamedTuid != tuid) {
      throw new IllegalStateException(
        "Deserialized Tuid differs from the one before.");
    }
  }

  public static NodeIdentity readNodeIdentity(DataReader dr) throws IOException
  {
    final NodeData nodeDataBuf = NodeData.readNodeData(dr);
    final NodeType streamedTuid = NodeType.readType(dr);
    // The private constructor keeps the freshly read NodeData as it is rather than building a new
    // one.
    NodeIdentity res = new NodeIdentity(streamedTuid, nodeDataBuf);

    return res;
  }

  /**
   * Reads the identity at the current position and resets the reader back to it.
   */
  public static NodeIdentity peekNodeIdentity(final DataReader aDataReader)
    throws IOException
  {
    // mark and reset bracket the read, so a caller such as TreeNode.deserialize can check the
    // identity and then read the same bytes again with readFrom.
    aDataReader.mark(0);
    NodeIdentity res = readNodeIdentity(aDataReader);
    aDataReader.reset();
    return res;
  }
}
