/*
 * Keeps a tree node's children as lightweight NodeId entries (type, id, version) and keeps the
 * tree's child-to-parent relation in step as children are added, removed, cleared or read from a
 * stream. The outer node extends DataTreeNode with a ChildList, a sender captured on status change
 * and a destroy that tears down once. The inner list keeps an ordered Vector plus two
 * soft-referenced lookup maps, duid to position and duid to NodeId, which are rebuilt lazily after
 * they are dropped or collected. List operations lock on the owning node set, so list changes and
 * relation updates are seen together by other code locking the same set. Serialization writes the
 * base fields and then the child list; reading restores the list and then registers this node as
 * parent of every child.
 */
package qnext.external.services.common.data.node;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import qnext.external.services.common.types.Identifier;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.Version;
import qnext.external.services.common.data.error.DataException;
import qnext.external.services.common.data.event.Handler;
import qnext.external.services.common.data.interf.HandlerHolder;
import qnext.external.services.common.data.send.SendMarker;
import qnext.external.services.common.data.send.api.Sender;
import qnext.external.services.lib.serial.io.ByteStreamable;
import qnext.external.services.lib.io.stream.DataReader;
import qnext.external.services.lib.io.stream.HashedKey;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.lifecycle.Disposer;
import qnext.external.services.lib.holder.ValueHolder;

public class NodeContainer
    extends DataTreeNode
    implements ByteStreamable, HandlerHolder, Destroyable
{

    private static final String m_cNodeTypeName = "NodeContainer";
    protected ChildList childList;
    private transient Sender sender;
    private static final HashedKey parentLink = null;
    private static final HashedKey childLink = null;
    /**
     * 0 until destroy first runs, then 1, so a later destroy call returns without repeating
     * teardown.
     */
    private int destroyState;
    /**
     * Compared in onStatusChanged against the declaring class of an incoming sender.
     */
    private static final Class sendMarkerClass = (new SendMarker()).getClass();


    public static final int LEVEL_LIMIT = 2;

    /**
     * The list is made through the overridable initChildList, so a subclass can supply its own; it
     * runs after the base constructor has returned.
     */
    public NodeContainer(NodeParams nodeParams)
    {
        super(nodeParams);
        destroyState = 0;

        initChildList();

    }

    protected void initChildList() {

        childList = new ChildList();

    }

    public ChildList getChildList() {

        return childList;

    }

    @Override
    public String toString()
    {
        String base = super.toString();
        base += "| ";
        if (null != childList)
        {
            base += childList.toString();
        }
        else
        {
            base += "null";
        }
        return base;
    }

    @Override
    public Object getNodeType()
    {
        return m_cNodeTypeName;
    }

    @Override
    public void onStatusChanged(Sender sender_)
    {
        super.onStatusChanged(sender_);
        // Only a sender whose class is nested inside SendMarker is stored; other senders still
        // reach the base handler but leave the stored sender as it was.
        if (sender_.getClass().getDeclaringClass() == sendMarkerClass)
        {
            sender = sender_;
        }
    }

    protected Sender getSender()
    {
        return sender;
    }

    public Handler[] getHandlers()
    {
        return null;
    }

    /**
     * A null array sets error code 2 and adds nothing. Each handler's NodeId is appended at the
     * end (index -1); a duid already in the list is not added twice.
     */
    public void setHandlers(Handler ahandler[])
    {
        if (null == ahandler)
        {
            setErrorCode(2);
            return;
        }
        int i = ahandler.length;
        for (int j = 0; j < i; j++)
        {
            Handler handler = ahandler[j];
            NodeId nodeid = handler.getNodeId();
            childList.addChild(nodeid, -1);
        }

    }

    /**
     * Maps the position to the child's duid and asks the owning tree for the live node; the index
     * must lie in 0..count-1 or the Vector lookup throws.
     */
    protected DataTreeNode getChildNode(int index) {

        Duid childDuid = childList.getDuid(index);
        return getDataTree().duidToNode(childDuid);

    }

    /**
     * Returns null when the duid is not a child of this container; otherwise the tree builds a
     * node of the recorded child type, passing this container's duid and the tree's side.
     */
    public DataTreeNode createChild(Duid duid)
        throws DataException
    {

        if (false == childList.hasChild(duid)) {

            return null;

        }

        NodeId nodeid = childList.getChildByDuid(duid);
        Duid containerDuid = this.getDuid();
        return getDataTree().createNodeAs(nodeid, containerDuid, getDataTree().getSide());

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        beginExtraction(sender);
        sender.extract(new ValueHolder(this));
    }

    /**
     * The first call moves destroyState from 0 to 1 and goes on to tear down the base state, the
     * sender and the child list; a call made after that sees 1 and returns at once.
     */
    @Override
    public void destroy()
    {

        // 0 = not destroyed yet, 1 = destruction already started
        if (0 == destroyState) {

            synchronized (this) {

                if (0 == destroyState) {

                    destroyState = 1;

                }

            }

        }

        else if (1 == destroyState) {

            return;

        }

        super.destroy();
        Disposer.dispose(sender);
        // Both fields are cleared after disposal, so methods that use the sender or child list
        // must not be called once destroy has run.
        sender = null;
        childList.destroy();
        childList = null;

    }

    @Override
    protected void writeFields(DataOutputStream dataoutputstream)
        throws IOException
    {
        super.writeFields(dataoutputstream);
        // The child list follows the base fields; readFields reads in the same order, so the two
        // methods must change together.
        childList.toByteStream(dataoutputstream);
    }

    @Override
    protected void readFields(DataReader datareader)
        throws IOException
    {

        super.readFields(datareader);
        childList.fromByteStream(datareader);
        // The restored entries carry no parent link, so each child's duid is mapped back to this
        // container in the tree's parent relation.
        childList.updateParents(this);

    }

    @Override
    public final Identifier[] getCacheKeys()
    {

        Identifier aidentifier[] = null;
        int i = childList.getCount();
        if (1 >= i)
        {
            aidentifier = new Identifier[i];
            for (int j = 0; j < i; j++)
                aidentifier[j] = childList.getDuid(j);

        }
        return aidentifier;
    }

    /**
     * Inner class, so each list belongs to one container and reaches its tree through
     * getDataTree(). The Vector is the real content; both maps are caches derived from it and may
     * be rebuilt at any time.
     */
    public class ChildList
        implements ByteStreamable, Destroyable, Serializable
    {

        protected Vector children;
        /**
         * Soft reference to a duid-to-Integer position map; null means the map is stale and
         * buildIndexMap must rebuild it.
         */
        private Reference indexMapRef;
        /**
         * Soft reference to a duid-to-NodeId map used by hasChild and the duid lookups.
         */
        private Reference nodeMapRef;

        /**
         * Removes by position and drops that child's parent relation. The whole index map is
         * discarded because later positions shift: removing index 0 from [A,B,C] moves B from 1 to
         * 0. The node map only loses the one entry, if it is still held.
         */
        public void removeChildAt(int index) {

            NodeSet tree = getDataTree();

            synchronized (tree) {

                DuidParentNodeRelation dNpr = tree.getDuidParentNodeRelation();
                NodeId childNodeId = (NodeId) children.remove(index);
                dNpr.removeRelation(childNodeId.getDuid(), NodeContainer.this.getDuid());
                indexMapRef = null;
                HashMap map = null;
                if ((null != nodeMapRef) && (null != (map = (HashMap) nodeMapRef.get()))) {

                    map.remove(childNodeId.getDuid());

                }

            }

        }

        public void removeChild(Duid duid) {

            NodeSet tree = getDataTree();

            synchronized (tree) {

                DuidParentNodeRelation dNpr = tree.getDuidParentNodeRelation();
                // Taking the entry out of the node map both finds the NodeId and drops it from
                // that cache; the equal entry is then removed from the Vector.
                NodeId childNode = removeChildByDuid(duid);
                children.remove(childNode);
                dNpr.removeRelation(childNode.getDuid(), NodeContainer.this.getDuid());
                indexMapRef = null;

            }

        }

        /**
         * Every child's relation to this container is removed before the Vector is cleared, then
         * both caches are dropped.
         */
        public void clearChildren() {

            NodeSet tree = getDataTree();

            synchronized (tree) {

                DuidParentNodeRelation dNpr = tree.getDuidParentNodeRelation();

                for (int i = 0; i < children.size(); i++) {

                    dNpr.removeRelation(((NodeId) children.get(i)).getDuid(), NodeContainer.this.getDuid());

                }

                children.clear();
                indexMapRef = null;
                nodeMapRef = null;

            }

        }

        /**
         * Returns the cached map while the soft reference still holds it; otherwise makes a fresh
         * map, stores it in indexMapRef and fills it with each duid's position, so for [A,B,C] the
         * map is A→0, B→1, C→2. Callers hold the tree lock.
         */
        private HashMap buildIndexMap() {

            int i = 0;
            HashMap map = null;

            if (null == indexMapRef) {

                map = createIndexMap();

            }

            else {

                map = (HashMap) indexMapRef.get();

                if (null != map) {

                    return map;

                }

                map = createIndexMap();

            }

            for (Iterator iterator = children.iterator(); iterator.hasNext(); i++) {

                NodeId nodeId = (NodeId) iterator.next();
                map.put(nodeId.getDuid(), new Integer(i));

            }

            return map;

        }

        private HashMap createIndexMap() {

            HashMap map = new HashMap();
            indexMapRef = new SoftReference(map);
            return map;

        }

        /**
         * Returns the child's position, or -1 when the duid is not in the list.
         */
        public int find(Duid duid) {

            synchronized (getDataTree()) {

                Integer integer = (Integer) buildIndexMap().get(duid);

                if (null == integer) {

                    return -1;

                }

                return integer.intValue();

            }

        }

        /**
         * Same pattern as buildIndexMap: reuse the softly held map, or rebuild it from the Vector
         * and store it in nodeMapRef.
         */
        private HashMap buildNodeMap() {

            HashMap map = null;

            if (null == nodeMapRef) {

                map = createNodeMap();

            }

            else {

                map = (HashMap) nodeMapRef.get();

                if (null != map) {

                    return map;

                }

                map = createNodeMap();

            }

            NodeId nodeid;

            // The put sits in the loop's update clause, so it runs after each next() and stores
            // every child under its duid.
            for (Iterator iterator = children.iterator(); iterator.hasNext(); map.put(nodeid.getDuid(), nodeid)) {

                nodeid = (NodeId) iterator.next();

            }

            return map;

        }

        private HashMap createNodeMap() {

            HashMap map = new HashMap();
            nodeMapRef = new SoftReference(map);
            return map;

        }

        public boolean hasChild(Duid duid) {

            synchronized (getDataTree()) {

                return (null != buildNodeMap().get(duid));

            }

        }

        /**
         * Index -1 appends; any other index inserts there and shifts later children, so the index
         * map is dropped rather than patched. A DataTreeNode passed in is copied into a plain
         * NodeId. A duid already present changes nothing; when its tuid differs from the stored
         * one, a stack trace is printed and the old entry stays.
         */
        public void addChild(NodeId nodeid_, int index) {

            NodeSet nodeSet = getDataTree();

            synchronized (nodeSet) {

                if (nodeid_ instanceof DataTreeNode) {
                    nodeid_ = new NodeId(nodeid_);
                }
                Duid duid = nodeid_.getDuid();

                if (false == hasChild(duid)) {

                    HashMap map = null;

                    if (-1 == index) {

                        children.add(nodeid_);

                        // On append the new position is size-1 (a third child gets 2), so a live
                        // index map can be patched instead of rebuilt.
                        if ((null != indexMapRef) && (null != (map = (HashMap) indexMapRef.get()))) {

                            map.put(duid, new Integer(children.size() - 1));

                        }

                    }

                    else {

                        children.add(index, nodeid_);
                        indexMapRef = null;

                    }

                    if ((null != nodeMapRef) && (null != (map = (HashMap) nodeMapRef.get()))) {

                        map.put(duid, nodeid_);

                    }

                    DuidParentNodeRelation dNpr = nodeSet.getDuidParentNodeRelation();
                    // The parent relation is recorded when this side is a receiver, or when this
                    // container's tuid is not the search-results tuid.
                    if (isReceiver()||(false == NodeContainer.this.tuid.equals(SearchResultsNode.searchTuid)))
                    {
                        dNpr.update(duid, NodeContainer.this);
                    }
                }

                else {

                    Tuid tuid = getChildByDuid(duid).getTuid();

                    if (false == nodeid_.getTuid().equals(tuid)) {

                        try {

                            throw new java.lang.Exception("Try to change the type of a child");

                        }

                        catch (java.lang.Exception e) {

                            e.printStackTrace();


                        }

                    }

                }

            }

        }

        public Version getVersion(int i)
        {

            synchronized (getDataTree()) {

                return getChild(i).getVersion();

            }

        }

        public Duid getDuid(int i)
        {

            synchronized (getDataTree()) {

                return getChild(i).getDuid();

            }

        }

        public Tuid getTuid(int i) {

            synchronized (getDataTree()) {

                return getChild(i).getTuid();

            }

        }

        /**
         * Each index-based getter goes through here; an index outside 0..size-1 makes Vector.get
         * throw.
         */
        public NodeId getChild(int i) {

            synchronized (getDataTree()) {

                return (NodeId) children.get(i);

            }

        }

        /**
         * Returns null for a duid that is not a child.
         */
        public NodeId getChildByDuid(Duid duid) {

            synchronized (getDataTree()) {

                return (NodeId) buildNodeMap().get(duid);

            }

        }

        /**
         * Changes only the node map cache; callers remove the entry from the Vector themselves.
         */
        protected NodeId removeChildByDuid(Duid duid) {

            synchronized (getDataTree()) {

                return (NodeId) buildNodeMap().remove(duid);

            }

        }

        public Tuid getTuidByDuid(Duid duid) {

            synchronized (getDataTree()) {

                return getChildByDuid(duid).getTuid();

            }

        }

        /**
         * Linear scan comparing each child's tuid; an empty list gives 0.
         */
        public int countOfType(Tuid tuid) {

            synchronized (getDataTree()) {

                int i = 0;

                NodeId nodeId;

                for (Iterator iterator = children.iterator(); iterator.hasNext(); ) {

                    nodeId = (NodeId) iterator.next();

                    if (true == nodeId.getTuid().equals(tuid)) {

                        i++;

                    }

                }

                return i;
            }

        }

        public ChildList() {

            indexMapRef = null;
            nodeMapRef = null;
            // Starts with room for 10 entries and grows by 100 at a time.
            children = new Vector(10, 100);

        }

        /**
         * The children Vector is handed to Disposer inside an array, then every reference is
         * cleared; the list must not be used afterwards.
         */
        public void destroy() {

            synchronized (getDataTree()) {

                Disposer.dispose(new Object[]{
                        children
                });
                children = null;
                indexMapRef = null;
                nodeMapRef = null;

            }

        }

        public int getCount() {

            synchronized ((getDataTree())) {

                return children.size();

            }

        }

        @Override
        public String toString() {

            synchronized ((getDataTree())) {

                StringBuffer stringBuffer = new StringBuffer();
                int count = childList.getCount();
                for (int i = 0; i < count; i++) {

                    Tuid tuid = getTuid(i);
                    Duid duid = getDuid(i);
                    Version version = getVersion(i);
                    stringBuffer.append(" [");
                    stringBuffer.append(i);
                    stringBuffer.append("] ");
                    stringBuffer.append(tuid.toString());
                    stringBuffer.append(" ");
                    stringBuffer.append(duid.toString());
                    stringBuffer.append(" ");
                    stringBuffer.append(version.toString());

                }

                return stringBuffer.toString();

            }

        }

        /**
         * Points each child's duid at the given container in the tree's parent relation;
         * readFields calls this after fromByteStream.
         */
        public void updateParents(NodeContainer nodeContainer) {

            NodeSet tree = getDataTree();

            synchronized (tree) {

                if (null != tree) {

                    DuidParentNodeRelation dNpr = tree.getDuidParentNodeRelation();

                    for (Iterator iterator = children.iterator(); true == iterator.hasNext(); dNpr.update(((NodeId) iterator.next()).getDuid(), nodeContainer)) {

                    }

                }
            }

        }

        /**
         * Calls unlink for each child's duid in the tree relation and leaves the list itself
         * unchanged.
         */
        public void unlinkChildren() {

            synchronized (getDataTree()) {

                DuidParentNodeRelation dNpr = getDataTree().getDuidParentNodeRelation();

                for (Iterator iterator = children.iterator(); true == iterator.hasNext(); dNpr.unlink(((NodeId) iterator.next()).getDuid())) {

                }

            }

        }

        // Layout: count, then all duids, then all tuids, then all versions
        public void toByteStream(DataOutputStream dataoutputstream) throws IOException {

            // The count goes out as a 16-bit short, matching readShort in fromByteStream.
            dataoutputstream.writeShort(children.size());

            for (Iterator iteratorDuid = children.iterator(); iteratorDuid.hasNext(); ) {

                NodeId nodeId = (NodeId) iteratorDuid.next();
                nodeId.getDuid().toByteStream(dataoutputstream);

            }

            for (Iterator iteratorTuid = children.iterator(); iteratorTuid.hasNext(); ) {

                NodeId nodeId = (NodeId) iteratorTuid.next();
                nodeId.getTuid().toByteStream(dataoutputstream);

            }

            for (Iterator iteratorVersion = children.iterator(); iteratorVersion.hasNext(); ) {

                NodeId nodeId = (NodeId) iteratorVersion.next();
                nodeId.getVersion().toByteStream(dataoutputstream);

            }

        }

        /**
         * All three sections are read in full before children is cleared, so an IOException
         * partway leaves the old list in place. The i-th duid, tuid and version are then joined
         * into one NodeId, and both caches are dropped because they describe the old list. Parent
         * relations are left to updateParents.
         */
        public void fromByteStream(DataReader dataReader) throws IOException {

            ArrayList arraylistDuid = new ArrayList();
            int i = dataReader.readShort();

            for (int j = 0; j < i; j++) {

                arraylistDuid.add(Duid.readDuid(dataReader));

            }

            ArrayList arraylistTuid = new ArrayList();

            for (int k = 0; k < i; k++) {

                arraylistTuid.add(Tuid.readTuid(dataReader));

            }

            ArrayList arraylistVersion = new ArrayList();

            for (int l = 0; l < i; l++) {

                arraylistVersion.add(Version.readFrom(dataReader));

            }

            children.clear();

            for (int i1 = 0; i1 < arraylistDuid.size(); i1++) {

                Duid duid = (Duid) arraylistDuid.get(i1);
                Tuid tuid = (Tuid) arraylistTuid.get(i1);
                Version version = (Version) arraylistVersion.get(i1);
                children.add(new NodeId(tuid, duid, version));

            }

            indexMapRef = null;
            nodeMapRef = null;

        }

    }

}
