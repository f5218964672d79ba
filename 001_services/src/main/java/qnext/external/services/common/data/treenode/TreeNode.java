/*
 * Tree node that adds a role, a one-way initialization lifecycle, cache storage and a streamed
 * error code to a NodeIdentity. Server-side extractors register with startExtraction and
 * unregister with finishExtraction under the DataTree lock; when the last one finishes, the node
 * becomes initialized. Initialization caches the node unless it came from loadFromCache, and then
 * notifies the DataTree. serialize and writeTo need an initialized node, while deserialize,
 * readFrom and loadFromCache need one that is not yet initialized, so data is loaded before
 * initialization and saved after it. Parent lookups go through the DataTree's key-to-parent
 * relation.
 */
package qnext.external.services.common.data.treenode;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

import qnext.external.services.common.cache.Cache;
import qnext.external.services.common.cache.CacheKey;
import qnext.external.services.common.cache.Cacheable;
import qnext.external.services.common.cache.KeyedCache;
import qnext.external.services.common.data.NodeKey;
import qnext.external.services.common.data.NodeType;
import qnext.external.services.common.data.error.DataTreeException;
import qnext.external.services.common.data.send.SendNodeSet;
import qnext.external.services.common.data.send.listeners.SendListener;
import qnext.external.services.common.data.send.listeners.SendListenerSupport;
import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.develop.measure.NativeCpuMeasure;
import qnext.external.services.lib.serial.error.SerialException;
import qnext.external.services.lib.io.binary.ByteInputStream;
import qnext.external.services.lib.io.binary.Callback;
import qnext.external.services.lib.io.binary.DataReader;
import qnext.external.services.lib.io.binary.Streamable;
import qnext.external.services.lib.tree.model.index.Indexed;

public class TreeNode extends NodeIdentity
  implements SendListenerSupport,
  Streamable, Cacheable,  Indexed
{
  /**
   * The measurement switches are read once when the class loads; when on, the static block opens a
   * log for each, and cacheNode and loadFromCache record timings into it.
   */
  public static final boolean measureCacheSet =
    ErrorLog.isEnabled("MeasureServerNodeCacheSet", false);
  public static final String measureCacheSetName = "MeasureServerNodeCacheSet";
  private static final String separator = ", ";
  public static final boolean measureCacheGet =
    ErrorLog.isEnabled("MeasureServerNodeCacheGet", false);
  public static final String measureCacheGetName = "MeasureServerNodeCacheGet";
  public static final String separatorGet = ", ";

  static {
    if (true == measureCacheGet) {
      ErrorLog.startLog(measureCacheGetName,
                        "./services/KDbg_MeasureServerNodeCacheGet.log",
                        0);
    }
    if (true == measureCacheSet) {
      ErrorLog.startLog(measureCacheSetName,
                        "./services/KDbg_MeasureServerNodeCacheSet.log",
                        0);
    }
  }

  private static Logger logger = Logger.getLogger("qnext.external.services.common.data.treemodel");

  /**
   * Fixed at construction; the is* checks compare it by identity against the NodeRole constants.
   */
  private final transient NodeRole nodeType;
  /**
   * Backs getIndex and setIndex; it is transient and writeFields does not write it, so it travels
   * in neither serialized form.
   */
  private transient int index;
  private transient boolean initialized = false;
  /**
   * True when the node was loaded from the cache; such a node
   * is not cached again when it gets initialized.
   */
  private transient boolean loadedFromCache = false;
  /**
   * Extractors currently updating this node; created lazily in startExtraction and set back to
   * null when the last one finishes, so null also means no extraction is in progress.
   */
  private transient Set activeExtractors;

  public final static int defaultFlags = 0;
  /**
   * Streamed after the identity fields; readFields only overwrites it while it still equals
   * defaultFlags.
   */
  private int errorCode = 0;

  public final static transient int invalidIndex = -1;

  private transient DataTree dataTree;

  /**
   * The states are 0 is not destroyed,
   * 1 either destroyed or destroying. Can not
   * recover from state 1
   */
  private transient int destroyState = 0;

  private static final Callback nullHandler = null;

  /**
   * super receives the params' tuid, then the role and the DataTree come from params; setDataTree
   * always stores here because dataTree is still null.
   */
  public TreeNode(final TreeNodeParams params)
  {
    super(params.getTuid());
    nodeType = params.getNodeType();
    setDataTree(params.getDataTree());
  }

  public Object getKindName()
  {
    return "Node";
  }

  protected final boolean isSender()
  {
    return nodeType == NodeRole.SENDER;
  }

  protected final boolean isReceiver()
  {
    return nodeType == NodeRole.RECEIVER;
  }

  public final boolean isReceiverOnly()
  {
    return nodeType == NodeRole.RECEIVER_ONLY;
  }

  protected final boolean isNotNode()
  {
    return nodeType == NodeRole.NOT_NODE;
  }

  protected final NodeRole getNodeType()
  {
    return nodeType;
  }

  public final boolean isInitialized()
  {

    return initialized;
  }

  public boolean isLoadedFromCache()
  {
    return loadedFromCache;
  }

  public void setInitialized(final boolean initializedParam)
  {
    if (false == initializedParam) {
      throw new IllegalStateException("Node setInitialized to false!");
    }

    if (true == initialized) {
      throw new IllegalStateException("Node setInitialized to true is called twice!");
    }

    initialized = initializedParam;
    if (true == initializedParam) {

      // Skips writing back a node that was just read from the cache; cacheNode also requires
      // initialized to be true, which is why the flag is set before this call.
      if (false == loadedFromCache) {
        cacheNode();
      }

      // The subclass hook runs before the DataTree fires the initialized and changed events, in
      // that order.
      onInitialized();
      dataTree.fireInitialized(this);
      dataTree.fireChanged(this);
    }
  }

  public int getErrorCode()
  {
    return errorCode;
  }

  public void setErrorCode(final int value)
  {
    errorCode = value;
  }

  protected void onInitialized()
  {
  }

  public final DataTree getDataTree()
  {
    return dataTree;
  }

  protected final void setDataTree(final DataTree dataTreeParam)
  {
    // Only the first non-null tree is kept; a later call prints a message and leaves the reference
    // unchanged, while a null argument leaves the field open for a later call.
    if (null == dataTree) {
      dataTree = dataTreeParam;
    } else {
      System.out.println("The node has dataTree reference already.");
    }
  }

  public final Collection getParentRelations()
    throws DataTreeException
  {
    // The relation maps this node's key to the keys of its parents; callers cast its elements to
    // NodeKey.
    return dataTree.getDuidParentNodeRelation().getRelations(getDuid());
  }

  /**
   * Returns the node of the first parent relation.
   * Uses getParentRelations()
   */
  public final TreeNode getParentNode()
    throws DataTreeException
  {
    Collection res = getParentRelations();
    Iterator it = res.iterator();
    // Takes whatever the iterator yields first; on an empty collection the iterator contract
    // throws NoSuchElementException, which is why getSingleParent checks for emptiness first.
    NodeKey parentDuid = (NodeKey) it.next();
    return dataTree.duidToNode(parentDuid);
  }

  /**
   * For a tree node has at most one parent
   * Uses getParentRelations()
   * Throws exception if more than one parent.
   * Returns null when there are no parent relations.
   */
  public final TreeNode getSingleParent()
    throws DataTreeException
  {
    Collection rel = getParentRelations();
    TreeNode result;
    // A null or empty collection yields null; otherwise getParentNode returns the single parent.
    if (null == rel || rel.isEmpty()) {
      result = null;
    } else {
      if (1 < rel.size()) {
        throw new DataTreeException("More than one parent.");
      }
      // rel holds exactly one key here, so the first relation that getParentNode picks is the only
      // one.
      result = getParentNode();
    }
    return result;
  }

  protected void onAttach()
  {
  }

  public void onDetach()
  {
  }

  @Override
  public NodeType getTuid()
  {
    // Overrides the superclass accessor, so this reports NODE whatever the tuid field holds;
    // NodeIdentity's key constructor and deserialize's type check both see this value.
    return NodeType.NODE;
  }

  public void destroy()
  {
    if (destroyState == 0) {
      synchronized (this) {
        if (destroyState == 0) {
          destroyState = 1;
        }
      }
    } else if (destroyState == 1) {
      return;// Already destroyed or being destroyed
    }

    // Only calls that found the state at 0 get here; once dataTree is cleared, methods that go
    // through the tree, such as cacheNode or getParentRelations, can no longer reach it.
    dataTree = null;
  }

  /**
   * Implements SendListenerSupport.
   */
  public void addSendListener(final SendListener listener)
  {
  }

  //Start of receiver cache implementation.

  /**
   * Starts updating a group of receiver nodes.
   *
   * @param extractorParam
   * @return true if the data tree allows extraction
   */
  public boolean startExtraction(final Object extractorParam)
  {
    if (true == initialized) {
      throw new IllegalStateException(
        "Can't start extraction of an already initialized node: " +
        this);
    }
    // The DataTree must also be a SendNodeSet, or the cast throws; its lock guards both the
    // isExtractable check and activeExtractors.
    final SendNodeSet sendNodeSet = (SendNodeSet) dataTree;
    boolean res;
    synchronized (dataTree) {
      res = sendNodeSet.isExtractable();
      if (true == res) {
        if (null == activeExtractors) {
          activeExtractors = new HashSet();
        }
        // A duplicate extractor is only logged: the method still returns true and the set keeps
        // one entry, so a single finishExtraction removes it.
        final boolean wasAbsentNow = activeExtractors.add(extractorParam);

        if (false == wasAbsentNow) {
          final String errorMsg = "An extractor is already started " +
            extractorParam;
          ErrorLog.log(errorMsg);
        }
      }
    }

    return res;
  }


  /**
   *
   * @param extractorParam the extractor that has finished; the node
   * gets initialized when the last active extractor has finished.
   * @param updateSuccess true if
   * the node was updated successfully;
   * false otherwise
   */
  public void finishExtraction(final Object extractorParam, final boolean updateSuccess)
  {
    if (true == isReceiver()) {
      try {
        throw new IllegalStateException(
          "updateStarted and updateFinished are designed to be used only in the server side!");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
      if (true == initialized) {
        throw new IllegalStateException(
          "Can't finish extraction of an already initialized node: " +
          this);
      }
    if (null != activeExtractors) {
      synchronized (dataTree) {
        final SendNodeSet sendNodeSet = (SendNodeSet) dataTree;
        try {
          final boolean wasFoundToRemove =
            activeExtractors.remove(extractorParam);
          if (true == wasFoundToRemove) {
            final int size = activeExtractors.size();
            // Example: A and B start, giving {A, B}; A finishing leaves size 1 and nothing
            // happens; B finishing leaves size 0, so setInitialized runs and the set is dropped.
            if (0 == size) {
              setInitialized(updateSuccess);
              activeExtractors = null;
            }
          } else {
            final String errorMsg = "An unknown extractor has finished " +
                               extractorParam;
            ErrorLog.log(errorMsg);
          }
        } finally {
          // Runs for every call that reaches the lock, whether the extractor was known or not, and
          // even when setInitialized throws.
          sendNodeSet.endExtract();
        }
      }
    } else {
      throw new IllegalStateException(
        "updateFinished called without corresponding succesful updateStarted.");
    }

  }

  public boolean isCacheable()
  {
    // False here, which makes cacheNode and loadFromCache return early without touching the cache;
    // a subclass returning true enables them.
    return false;
  }

  /**
   * Caches the node to the cache
   */
  public void cacheNode()
  {
    if (false == isCacheable()) {
      return;
    }
    if (false == initialized) {
      throw new IllegalStateException(
        "Can't cache an un-initialized node: " + this);
    }

    final Cache cache = getDataTree().getCache();
    if (null == cache) {
      return;
    }
    // A non-null custom key requires the cache to be a KeyedCache for the cast below; null falls
    // back to the plain put with the node itself.
    final CacheKey customCacheKey = getCustomCacheKey();

    long startTime = 0;
    if (true == measureCacheSet) {
      startTime = NativeCpuMeasure.currentTicksMillis();
    }

    if (null == customCacheKey) {
      cache.put(this);
    }
    else {
      try {
        ( (KeyedCache)cache).putWithKey(customCacheKey, this);
      }
      catch (IOException ex) {
        ex.printStackTrace();
        // On a put failure the trace is printed and the method returns before recording the
        // timing.
        return;
      }
      catch (SerialException ex) {
        ex.printStackTrace();

        return;
      }
    }

    if (true == measureCacheSet) {
      long endTime = NativeCpuMeasure.currentTicksMillis();
      // Each record is the key, the start ticks and the end ticks joined by ", ".
      ErrorLog.recordMeasure(measureCacheSetName,
                             "" + getDuid() + separator + startTime +
                             separator + endTime);
    }
  }

  /**
   * Tries to load the node from the cache
   *
   * @return true when succeeds
   */
  public boolean loadFromCache()
  {
    logger.entering("Node", "loadFromCache", new Object[] {dataTree, this});

    if (false == isCacheable()) {
      return false;
    }

    if (true == initialized) {
      throw new IllegalStateException(
        "Can't load an already initialized node: " +
        this);
    }
    final Cache cache = getDataTree().getCache();
    if (null == cache) {
      return false;
    }
    final CacheKey customCacheKey = getCustomCacheKey();

    long startTime = 0;
    if (true == measureCacheGet) {
      startTime = NativeCpuMeasure.currentTicksMillis();
    }

    boolean res = false;
    // Captured before the read so the error message below can name the node.
    NodeKey nkey = getDuid();// for debug
    NodeType ntype = getTuid(); // for debug
    try {
      if (null != customCacheKey) {
        try {
          res = ( (KeyedCache)cache).getWithKey(customCacheKey, this);
        }
        catch (IOException ex) {
          ex.printStackTrace();
          return false;
        }
        catch (SerialException ex) {
          ex.printStackTrace();

          return false;
        }
      }
      else {
        res = cache.get(this);
      } // if (null != customCacheKey)
    } // try
    catch (IllegalStateException ilStEx) {
      // Any IllegalStateException from the cache read is caught and leaves res false; only the
      // message "Invalid bit check" also logs the cache's dump of this entry.
      if ("Invalid bit check".equals(ilStEx.getMessage())) {
        String dump = cache.dump(this);
        ErrorLog.log("Error reading cache item for : " + nkey + " " + ntype + "       dump: " + dump);
      }
    }

    if (true == measureCacheGet) {
      long endTime = NativeCpuMeasure.currentTicksMillis();
      ErrorLog.recordMeasure(measureCacheGetName,
                             "" + getDuid() + separatorGet + startTime +
                             separatorGet + endTime);
    }
    // Remembered so that setInitialized does not write a node that came from the cache back into
    // it.
    loadedFromCache = res;


    logger.exiting("Node", "loadFromCache", new Object[] {dataTree, this});

    return res;
  }

  public CacheKey getCacheKey()
  {
    return getDuid();
  }

  /**
   * Returns user-specified (more appropriate) cache key
   *
   * @return null by default, should be overriden in descendants
   */
  public CacheKey getCustomCacheKey()
  {
    return null;
  }

  /**
   * Reads the node from the given bytes when their type matches and
   * their version is not older; the reader is closed here.
   * @param data byte[]
   * @return boolean
   */
  public final boolean deserialize(byte[] data)
  {
    boolean res = false;

    if (true == initialized) {
      throw new IllegalStateException("Can't deserialize an already initialized node: " + this);
    }
    DataReader dataReader = null;
    try
    {
      dataReader = new DataReader(new ByteInputStream(data));
      NodeIdentity streamedId = null;
      try {
        // Peeking leaves the reader at the start, so readFrom below reads again the identity just
        // checked; an IOException leaves streamedId null and the result false.
        streamedId = peekNodeIdentity(dataReader);
      } catch (IOException ex) {
        ex.printStackTrace();
      }
      res = null != streamedId;
      if (true == res) {
        //  Check NodeTypes
        final boolean idsAreEqual = getTuid().equals(streamedId.getTuid());
        res = idsAreEqual;
        if (true == res) {
          // Check Version (just in case)
          final int compareResult = getVersion().compareTo(streamedId.getVersion());
          // Accepted only when this node's version does not order after the streamed one, so an
          // equal or later stored copy is read and an earlier one is refused without reading.
          res = compareResult <= 0;
          if (true == res) {
            try {
              readFrom(dataReader);
              res = true;
            } catch (IOException ex1) {
              ex1.printStackTrace();
              res = false;
            }
          }
        }
      }
    }
    finally {
      // Close runs whatever the checks decided; a close failure is logged and does not change res.
      if (null != dataReader) {
        try {
          dataReader.close();
        }
        catch (IOException ex2) {
          ErrorLog.logException(ex2);
        }
      }
    }

    return res;
  }

  /**
   * Writes the initialized node to a byte array; both streams are closed here.
   * @return byte[], or null when writing fails
   */
  public final byte[] serialize()
  {
    byte[] res = null;
    if (false == initialized) {
      throw new IllegalStateException("Can't serialize an un-initialized node: " + this);
    }

    ByteArrayOutputStream baos = null;
    DataOutputStream dos = null;
    try
    {
      baos = new ByteArrayOutputStream();
      dos = new DataOutputStream(baos);
      writeTo(dos);
      // Stays null if writeTo throws IOException; an un-initialized node throws
      // IllegalStateException before any stream is opened.
      res = baos.toByteArray();
    }
    catch (IOException ex) {
      ex.printStackTrace();
    }
    finally {
      if (null != dos) {
        try
        {
          dos.close();
        }
        catch (IOException ex1) {
          ErrorLog.logException(ex1);
        }
      }
      if (null != baos) {
        try
        {
          baos.close();
        }
        catch (IOException ex2) {
          ErrorLog.logException(ex2);
        }
      }
    }
    return res;
  }

  private void logStream(Object convertible) {
    String beg = "";
    if (convertible instanceof DataInputStream) {
      beg = "read ";
    } else
    if (convertible instanceof DataOutputStream) {
        beg = "write";
    } else {
      new IllegalArgumentException("convertible = " + convertible).printStackTrace();
    }

    NodeIdentity ni = new NodeIdentity(this);

    System.out.println(beg + " " + nodeType + " " + ni);
  }

  @Override
  public final void writeTo(DataOutputStream dos)
    throws IOException
  {
    if (false == initialized) {
      throw new IllegalStateException(
        "Can't serialize an un-initialized node: " + this);
    }
    // Byte layout: NodeData, then the type, then errorCode as an int; readFields consumes the same
    // order, so a subclass extending one must extend the other to match.
    writeFields(dos);
  }

  @Override
  public final void readFrom(DataReader dr)
    throws IOException
  {
    readFields(dr);
  }
  protected void writeFields(DataOutputStream dos)
    throws IOException
  {
    super.writeTo(dos);
    dos.writeInt(errorCode);
  }

protected void readFields(DataReader dr)
    throws IOException
  {
    if (true == initialized) {
      throw new IllegalStateException("Can't deserialize an already " +
                                      "initialized node: " + this);
    }
    // Overwrites key and version and insists that the streamed type object matches the current
    // one.
    super.readFrom(dr);

    // The int is always consumed to keep the reader aligned, even when it is discarded: local 0
    // and streamed 7 gives 7, while local 3 keeps 3.
    final int errorCodeParam = dr.readInt();
    if (TreeNode.defaultFlags == errorCode) {
      errorCode = errorCodeParam;
    }
  }

  public final int getIndex()
  {
    return index;
  }

  public final void setIndex(final int indexParam)
  {
    this.index = indexParam;
  }

  public CacheKey[] getChildren() {
    return null;
  }


  /**
   * Returns the indices of the parent nodes, or null when there is
   * more than one parent or the relations can not be read.
   */
  public final int[] getParentIndices() {
    Collection parentRelations;

    try {
      parentRelations = getParentRelations();
    } catch (DataTreeException ex) {
      return null;
    }

    int size = parentRelations.size();

    int[] pari = null;
    // More than one parent gives null, the same as a failed relation read; no parents gives an
    // empty array.
    if ((size > 1)) {
      return pari;
    }
    
    pari = new int[size];
    Iterator it = parentRelations.iterator();

    int i = 0;
    while (i < size) {
      NodeKey parentDuid = (NodeKey) it.next();
    
      // Each parent key is resolved through the DataTree, and the node must be an IndexedTreeNode
      // or the cast fails; one parent stored at index 4 yields {4}.
      TreeNode p = dataTree.duidToNode(parentDuid);
      int ind = ((IndexedTreeNode)p).getIndex();
    
      pari[i] = ind;
      i++;
    }
        
    
    return pari;
  }
}
