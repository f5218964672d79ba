/*
 * A data tree node with an identity from NodeId. It moves from unfilled to initialized at most
 * once, either by extraction or by loading from the cache. On the sender side, startExtraction
 * locks the owning SendTree through beginExtraction and runs the subclass hook. finishExtraction
 * then unlocks the tree, and once the last registered extractor is removed it calls
 * setInitialized, which stores the node in the tree's NodeCache, runs onInitialize and notifies
 * the tree. loadFromCache fills the node from a cached copy and marks it as cached. The byte form
 * is the NodeId fields followed by an int error code.
 */
package qnext.external.services.common.data.node;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

import qnext.external.services.common.cache.CacheKey;
import qnext.external.services.common.cache.Cacheable;
import qnext.external.services.common.cache.CachedNode;
import qnext.external.services.common.cache.MultiCache;
import qnext.external.services.common.cache.NodeCache;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.error.DataTreeException;
import qnext.external.services.common.data.send.SendTree;
import qnext.external.services.common.data.send.api.Sender;
import qnext.external.services.common.data.send.extraction.ExtractionTarget;
import qnext.external.services.common.data.send.sink.NodeSink;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.develop.measure.NativeCpuMeasure;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.serial.error.ByteStreamException;
import java.io.ByteArrayInputStream;
import qnext.external.services.lib.io.stream.DataReader;
import qnext.external.services.lib.serial.io.ByteStreamable;
import qnext.external.services.lib.io.stream.HashedKey;

public class DataTreeNode extends NodeId implements ExtractionTarget, ByteStreamable, Cacheable, CachedNode, Destroyable {
    /**
     * Read once at class load from a debug property, off by default; when on, cacheNode times each
     * store and logs the duid with begin and end values on MEASURE_SET_CHANNEL.
     */
    public static final boolean measureSetEnabled = Debug.getBooleanProperty("MeasureServerNodeCacheSet", false);
    public static final String MEASURE_SET_CHANNEL = "MeasureServerNodeCacheSet";
    private static final String listSeparator = ", ";
    /**
     * The same switch for loadFromCache, which logs on MEASURE_GET_CHANNEL.
     */
    public static final boolean measureGetEnabled = Debug.getBooleanProperty("MeasureServerNodeCacheGet", false);
    public static final String MEASURE_GET_CHANNEL = "MeasureServerNodeCacheGet";
    public static final String logSeparator = ", ";
    private static Logger logger;
    
    static{ 
    	// File streams are registered only for the enabled channels, so the Debug.printLine calls
    	// in cacheNode and loadFromCache have a target.
    	if (true == measureGetEnabled)
            Debug.addFileStream("MeasureServerNodeCacheGet", "./services/KDbg_MeasureServerNodeCacheGet.log", 0);
        if (true == measureSetEnabled)
            Debug.addFileStream("MeasureServerNodeCacheSet", "./services/KDbg_MeasureServerNodeCacheSet.log", 0);
    	logger = Logger.getLogger("qnext.external.services.common.data.treemodel");
    }
    
    /**
     * Fixed at construction; the is... predicates compare it by reference against the NodeSide
     * constants.
     */
    private final transient NodeSide kind;
    private transient int depth;
    /**
     * Set to true once in setInitialized and never reset; it guards serialize, cacheNode, the
     * extraction methods and deserialize.
     */
    private transient boolean initialized = false;
    /**
     * True only after loadFromCache succeeded, so setInitialized does not write the node back to
     * the cache it came from.
     */
    private transient boolean cached = false;
    /**
     * A null value means no extraction is under way; startExtraction treats a non-null set as an
     * extraction in progress.
     */
    private transient Set activeExtractors; // Set of extractors which have
                                            // started extracting data for this
                                            // node
    
    public final static int DEFAULT_CODE = 0;
    /**
     * Written after the NodeId fields; readFields only replaces it while it still equals
     * DEFAULT_CODE.
     */
    private int errorCode = DEFAULT_CODE;
    
    public final static transient int UNSET_CODE = -1;
    /**
     * Assigned once through setDataTree and cleared by destroy; the extraction methods cast it to
     * SendTree and also use it as their monitor.
     */
    private transient NodeSet dataTree;
    private transient Collection tasks;
    /**
     * 0 while live, 1 once destroy has run.
     */
    private transient int destroyState = 0;
    private final static HashedKey unusedLogger2 = null;

    /**
     * setDataTree always assigns here, since the field starts out null.
     */
    public DataTreeNode(NodeParams params) {
        super(params.getIdentity());
        this.kind = params.getSide();
        setDataTree(params.getDataTree());
    }

    public Object getNodeType() {
        return "Node";
    }

    protected final boolean isSender() {
        return NodeSide.SENDER == this.kind;
    }

    protected final boolean isReceiver() {
        return NodeSide.RECEIVER == this.kind;
    }

    public final boolean isReceiverOnly() {
        return NodeSide.RECEIVER_ONLY == this.kind;
    }

    protected final boolean isNotNode() {
        return NodeSide.NOT_NODE == this.kind;
    }

    protected final NodeSide getKind() {
        return this.kind;
    }

    public final boolean isInitialized() {
        return this.initialized;
    }

    public boolean isCached() {
        return this.cached;
    }
    
    /**
     * Only the change from false to true is accepted: passing false, or calling a second time,
     * throws IllegalStateException. On success the order is the cache store, the onInitialize
     * hook, then notifyListener and inform, so the tree is told only after the node is cached and
     * completed by the subclass.
     */
    public void setInitialized(boolean a_initialized) {
        if (false == a_initialized)
            throw new IllegalStateException("Node setInitialized to false!");
        if (true == this.initialized)
            throw new IllegalStateException("Node setInitialized to true is called twice!");
        this.initialized = a_initialized;
        if (true == this.initialized) {
            // Nodes that were not loaded from the cache are stored into it
            if (false == this.cached)
                cacheNode();
            onInitialize();
            this.dataTree.notifyListener(this);
            this.dataTree.inform(this);
        }
    }
    
    public int getErrorCode() {
        return errorCode;
    }
    
    public void setErrorCode(int code) {
        errorCode = code;
    }
     
    /**
     * Hook for descendants, called once the node has been initialized.
     */
    protected void onInitialize() {
    };

    public final NodeSet getDataTree() {
        return this.dataTree;
    }

    /**
     * Assign-once: a later call keeps the first tree and only prints a message.
     */
    protected final void setDataTree(NodeSet a_dataTree) {
        if (null == this.dataTree)
            this.dataTree = a_dataTree;
        else
            System.out.println("The node has dataTree reference already.");
    }

    public final Collection getParentRelations() throws DataTreeException {
        return this.dataTree.getDuidParentNodeRelation().getParents(getDuid());
    }

    /**
     * Resolves the first Duid of the parent relations through the tree. With several parents, the
     * result depends on the collection's iteration order. An empty collection makes
     * iterator().next() throw NoSuchElementException.
     */
    public final DataTreeNode getParent() throws DataTreeException {
        Duid parentRef = (Duid)getParentRelations().iterator().next();
        return this.dataTree.duidToNode(parentRef);
    }

    /**
     * Returns null when the relations collection itself is null and throws DataTreeException for
     * two or more parents; otherwise it delegates to getParent.
     */
    public final DataTreeNode getSingleParent() throws DataTreeException {
        Collection parentRelations = getParentRelations();
        if (null == parentRelations)
            return null;
        if (1 < parentRelations.size())
            throw new DataTreeException(
                    "More than one parent.");
        return getParent();
    }
    
    protected void onUpdate() {
    }
    
    /**
     * deserialize compares this value against the Tuid stored in a buffer, so an override decides
     * which buffers a node accepts.
     */
    public Tuid getTuid() {
        return Tuid.ONE;
    }

    public void onDestroy() {
    };

    /**
     * The first call moves destroyState from 0 to 1 inside the synchronized block and then clears
     * the tree reference; any later call sees 1 and returns early.
     */
    public void destroy() {
        if (this.destroyState == 0)
            // Set the flag atomically to prevent multiple instances of
            // destroying the object.
            synchronized (this) {
                if (this.destroyState == 0)
                    this.destroyState = 1;
            }
        else if (this.destroyState == 1)
            return;

        this.dataTree = null;
    }

    public void onStatusChanged(Sender a_status) {
    }

    /**
     * Adds the sink of a stream that works for this node; a sink that sends is one of the
     * node's senders.
     */
    public void addSink(NodeSink a_sink) {
        // Only sinks that also implement Sender reach onStatusChanged; other sinks are ignored
        // here.
        if (a_sink instanceof Sender)
            onStatusChanged((Sender)a_sink);
    }

    /**
     * The tasks registered on this node by the dispatcher that fills it.
     */
    public Collection getTasks() {
        return this.tasks;
    }

    public void setTasks(Collection a_tasks) {
        this.tasks = a_tasks;
    }

    /**
     * Starts the extraction of the node through the senders it was given: each node type begins
     * its part in onDestroy. The node is initialized once all of them have finished; a start while
     * an extraction is under way, or once initialized, does nothing. An extraction that fails (the
     * service's data not open yet) leaves the node unfilled, to be started again.
     * @return true when the extraction was started
     */
    public boolean startExtraction() {
        // The check and beginExtraction run under the tree's monitor, so a second caller sees
        // activeExtractors already set and returns false.
        synchronized (this.dataTree) {
            if (true == this.initialized || null != this.activeExtractors)
                return false;
            if (false == beginExtraction(this))
                return false;
        }
        try {
            // Runs outside the monitor. On a RuntimeException the error is logged, the extractor
            // set is dropped and the tree lock taken in beginExtraction is released. The node
            // stays uninitialized, so startExtraction can be called again, and true is still
            // returned.
            onDestroy();
        } catch (RuntimeException e) {
            Debug.logException(e, Debug.ErrorLevel.INFO);
            synchronized (this.dataTree) {
                this.activeExtractors = null;
                ((SendTree)this.dataTree).unlock();
            }
            return true;
        }
        // The node is its own only extractor, so finishing it empties the set, initializes the
        // node and releases the tree lock.
        finishExtraction(this, true);
        return true;
    }

    /**
     * Throws if the node is already initialized. SendTree.tryLock decides the outcome: on failure
     * nothing is recorded and false is returned. On success the extractor joins activeExtractors
     * and the lock stays held until finishExtraction, or the failure path in startExtraction,
     * calls unlock. Registering the same extractor twice only prints a message.
     */
    public boolean beginExtraction(Object a_extractor) {
        if (true == this.initialized)
            throw new IllegalStateException(
                    "Can't start extraction of an already initialized node: "
                            + this);
        SendTree sendTree = (SendTree)this.dataTree;
        boolean started = false;
        synchronized (this.dataTree) {
            // The following Set is used as a check for all extractors if any of
            // them ever tried extracting data for this node
            started = sendTree.tryLock();
            if (true == started) {
                if (null == this.activeExtractors)
                    this.activeExtractors = new HashSet();
                if (false == this.activeExtractors.add(a_extractor))
                    Debug.printLn("An extractor is already started " + a_extractor);
            }
        }
        return started;
    }

    /**
     * On the receiver side a stack trace is printed as a warning and the call continues. It throws
     * if the node is initialized or if no extraction is active. Example: after A and B begin,
     * finish(A) leaves {B} and unlocks; finish(B) empties the set, initializes the node, nulls the
     * set and unlocks.
     */
    public void finishExtraction(Object a_extractor, boolean a_success) {
        if (true == isReceiver()) {
            try {
                // This is not an error but a warning that we are using it
                // wrong. This is a way to ensure that the warning will be
                // spotted if somebody is calling us from the receiver side.
                // It would be quite a mistake to call from the receiver side.
                throw new IllegalStateException(
                        "updateStarted and updateFinished are designed to be used only in the server side!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (true == this.initialized)
            throw new IllegalStateException(
                    "Can't finish extraction of an already initialized node: "
                            + this);
        if (null != this.activeExtractors) {
            synchronized (this.dataTree) {
                SendTree sendTree = (SendTree)this.dataTree;
                try {
                    if (true == this.activeExtractors.remove(a_extractor)) {
                        // Passing false to setInitialized throws at this point; the finally below
                        // still releases the lock.
                        if (0 == this.activeExtractors.size()) {
                            // All active extractors have finished extracting
                            // data for this node
                            setInitialized(a_success);
                            this.activeExtractors = null;
                        }
                    } else
                        Debug
                                .printLn("An unknown extractor has finished " + a_extractor);
                } finally {
                    // setInitialized(false) throws, so the data tree lock
                    // has to be released here.
                    sendTree.unlock();
                }
            }
        } else
            throw new IllegalStateException(
                            "updateFinished called without corresponding succesful updateStarted.");
    }

    /**
     * Defaults to false, which makes cacheNode and loadFromCache return at once; subclasses return
     * true to use the cache.
     */
    public boolean isCacheable() {
        return false;
    }

    /**
     * Returns silently when the node is not cacheable or the tree has no cache, and throws for an
     * uninitialized node. A non-null sub key requires the cache to be a MultiCache. IOException or
     * ByteStreamException is printed, and the method returns without a measurement line.
     */
    public void cacheNode() {
        if (false == isCacheable())
            return;
        if (false == this.initialized)
            throw new IllegalStateException(
                    "Can't cache an un-initialized node: " + this);

        NodeCache cache = getDataTree().getCache();
        if (null == cache)
            return;
        CacheKey subKey = getCacheSubKey();
        long getMeasureBegin = 0;
        long getMeasureEnd;
        if (true == measureSetEnabled)
            getMeasureBegin = NativeCpuMeasure.a();
        if (null == subKey)
            cache.store(this);
        else
            try {
                ((MultiCache) cache).storeWithSubKey(subKey, this);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                return;
            } catch (ByteStreamException e) {
                e.printStackTrace();
                return;
            }
        if (true == measureSetEnabled) {
            getMeasureEnd = NativeCpuMeasure.a();
            Debug.printLine(MEASURE_SET_CHANNEL, "" + getDuid() + listSeparator
                    + getMeasureBegin + listSeparator + getMeasureEnd);
        }
    }

    /**
     * An IllegalStateException from the cache is caught and leaves the result false. When its
     * message is "Invalid bit check", a dump of the entry is printed with the node's duid and
     * tuid. The outcome is recorded in cached, which decides whether setInitialized stores the
     * node again.
     */
    public boolean loadFromCache() {
        logger.entering("Node", "loadFromCache", 
        		new Object[] {dataTree, this});
        if (false == isCacheable())
            return false;
        if (true == this.initialized)
            throw new IllegalStateException(
                    "Can't load an already initialized node: " + this);
        NodeCache cache = getDataTree().getCache();
        if (null == cache)
            return false;
        CacheKey subKey = getCacheSubKey();
        long getMeasureBegin = 0;
        long getMeasureEnd;
        if (true == measureGetEnabled)
            getMeasureBegin = NativeCpuMeasure.a();
        boolean result = false;
        Duid duid = getDuid();
        Tuid tuid = getTuid();
        try {
            if (null != subKey)
                try {
                    // IO or stream errors return false straight away, so cached is not updated and
                    // no exiting entry is logged.
                    result = ((MultiCache) cache).loadWithSubKey(subKey, this);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } catch (ByteStreamException e) {
                    e.printStackTrace();
                    return false;
                }
            else
                result = cache.load(this);
        } catch (IllegalStateException e) {
            if (e.getMessage().equals("Invalid bit check")) {
                String dump = cache.dump(this);
                Debug.printLn("Error reading cache item for : " + duid + " " + tuid
                        + "       dump: " + dump);
            }
        }
        if (true == measureGetEnabled) {
            getMeasureEnd = NativeCpuMeasure.a();
            Debug.printLine(MEASURE_GET_CHANNEL, "" + getDuid() + logSeparator
                    + getMeasureBegin + logSeparator + getMeasureEnd);
        }
        this.cached = result;
        logger.exiting("Node", "loadFromCache", 
        		new Object[] {dataTree, this});
        return result;
    }
    
    /**
     * Writes the node for the cache.
     */
    public void writeTo(DataOutputStream out) throws IOException {
        // Uses the same layout as serialize; toByteStream throws for an uninitialized node.
        toByteStream(out);
    }

    /**
     * Reads the node back from the cache.
     */
    public void readFrom(qnext.external.services.lib.io.binary.DataReader in) throws IOException {
        // Wraps the cache's binary reader in the stream DataReader that readFields expects.
        fromByteStream(new DataReader(in));
    }

    /**
     * Cache entries are keyed by the Duid; a non-null getCacheSubKey switches cacheNode and
     * loadFromCache to the MultiCache sub-key methods.
     */
    public CacheKey getCacheKey() {
        return getDuid();
    }
    
    public CacheKey getCacheSubKey() {
        return null;
    }

    /**
     * Reads the buffer only when a NodeId can be peeked from it, its Tuid equals getTuid(), and
     * this node's version compares less than or equal to the stored one; otherwise it returns
     * false without reading. Because peekFrom rewinds, fromByteStream reads the identity again
     * from the start. An IOException while reading yields false, and the reader is closed in every
     * case.
     */
    public final boolean deserialize(byte[] a_buffer) {
        if (true == this.initialized)
            throw new IllegalStateException(
                    "Can't deserialize an already initialized node: " + this);
        boolean result = false;
        DataReader convertible = null;
        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(a_buffer);
            convertible = new DataReader(stream);
            NodeId originalNodeId = null;
            try {
                originalNodeId = NodeId.peekFrom(convertible);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            result = null != originalNodeId;
            if (true == result) {
                result = getTuid().equals(originalNodeId.getTuid());
                if (true == result) {
                    result = getVersion().compareTo(originalNodeId.getVersion()) <= 0;
                    if (true == result) {
                        try {
                            fromByteStream(convertible);
                        } catch (IOException e) {
                            e.printStackTrace();
                            result = false;
                        }
                    }
                }

            }
        } finally {
            if (null != convertible)
                try {
                    convertible.close();
                } catch (IOException e) {
                    Debug.logException(e);
                }
        }
        return result;
    }
    
    /**
     * Returns null when writing throws IOException (its trace is printed); both streams are closed
     * in the finally block.
     */
    public final byte[] serialize() {
        if (false == this.initialized)
            throw new IllegalStateException(
                    "Can't serialize an un-initialized node: " + this);
        ByteArrayOutputStream byteOut = null;
        DataOutputStream dataOut = null;
        byte[] result = null;
        try {
            byteOut = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(byteOut);
            toByteStream(dataOut);
            result = byteOut.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != dataOut)
                try {
                    dataOut.close();
                } catch (IOException e) {
                    Debug.logException(e);
                }
            if (null != byteOut)
                try {
                    byteOut.close();
                } catch (IOException e) {
                    Debug.logException(e);
                }
        }

        return result;
    }
    
    /**
     * Labels the stream as read or write by its type and prints the label with the side and a
     * NodeId copy. Any other type only prints an IllegalArgumentException trace, without throwing.
     */
    private void printState(Object a_visitor) {
        String state = "";
        if (a_visitor instanceof DataInputStream)
            state = "read ";
        else if (a_visitor instanceof DataOutputStream)
            state = "write";
        else
            new IllegalArgumentException("convertible = " + a_visitor)
                    .printStackTrace();
        NodeId id = new NodeId(this);
        System.out.println(state + " " + kind + " "
                + id);
    }
    
    /**
     * Final, so subclasses add their data by overriding writeFields instead.
     */
    public final void toByteStream(DataOutputStream a_stream) throws IOException {
        if (false == this.initialized)
            throw new IllegalStateException(
                    "Can't serialize an un-initialized node: " + this);
        writeFields(a_stream);
    }

    public final void fromByteStream(DataReader a_visitor)
            throws IOException {
        readFields(a_visitor);
    }

    /**
     * Layout: the NodeId part (ItemKey, then Tuid), then the error code. Subclasses must call
     * super first and mirror the same order in readFields.
     */
    protected void writeFields(DataOutputStream a_stream)
    		throws IOException {
        super.toByteStream(a_stream);
        a_stream.writeInt(errorCode);
    }

    protected void readFields(DataReader a_vistor)
    		throws IOException {
        if (true == this.initialized)
            throw new IllegalStateException(
                    "Can't deserialize an already initialized node: " + this);
        super.fromByteStream(a_vistor);
        int code = a_vistor.readInt();
        // An error code set on the node before reading wins over the stored one; the int is still
        // consumed so the stream stays aligned.
        if (DEFAULT_CODE == errorCode)
            errorCode = code;
    }
    
    public final int getDepth() {
        return this.depth;
    }

    public final void setDepth(int a_depth) {
        this.depth = a_depth;
    }

    public CacheKey[] getCacheKeys() {
        return null;
    }

    /**
     * Returns null when the relations lookup throws DataTreeException, and also when there are two
     * or more parents. With no parents it returns an empty array; with one, that parent's depth,
     * which requires the parent to be a NodeContainer or the cast fails.
     */
    public final int[] getParentDepths() {
        Collection parents = null;
        try {
            parents = getParentRelations();
        } catch (DataTreeException e) {
            return null;
        }
        int parentsCount = parents.size();
        int[] result = null;
        if (1 >= parentsCount) {
            result = new int[parentsCount];
            Iterator parentsIterator = parents.iterator();
            for (int i = 0; i < parentsCount; i++) {
                Duid parentRef = (Duid)parentsIterator.next();
                NodeContainer nodeContainer = (NodeContainer)this.dataTree
                        .duidToNode(parentRef);
                result[i] = nodeContainer.getDepth();
            }
        }
        return result;
    }
}
