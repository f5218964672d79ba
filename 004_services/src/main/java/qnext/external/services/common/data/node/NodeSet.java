/*
 * Keeps one record per duid, holding a reference to the live tree node plus its subscription
 * manager. Each added node is also tracked by a phantom reference, so that once the node becomes
 * unreachable its record is dropped, along with its children's records for pinned types, and the
 * listener gets a zero-version id. Cleanup is lazy: lookups through duidToNode and node additions
 * drain the reference queue under the instance lock. init must run before other calls, since it
 * creates the maps and queue, and destroy nulls them. The static pinned and observed tuid sets are
 * shared by all instances.
 */
package qnext.external.services.common.data.node;

import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import qnext.external.services.common.CommonSettings;
import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.SubscriptionManager;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.Version;
import qnext.external.services.common.data.reference.NodeReference;
import qnext.external.services.common.data.dispatch.NodeCache;
import qnext.external.services.common.data.error.NodeException;
import qnext.external.services.common.data.interf.Processor;
import qnext.external.services.common.data.interf.ResultListener;
import qnext.external.services.common.data.send.api.Sender;
import qnext.external.services.common.cache.Cache;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.lifecycle.Disposer;

/**
 * Main routine related with nodes and node remove synchronization.
 */
public class NodeSet implements Destroyable {

  public static final String LOGGER_NAME                  = "qnext.external.services.common.data.treemodel";

  private static Logger log                               = Logger.getLogger(LOGGER_NAME);

  /**
   * Read once from the TraceNodeGC debug property; when true, releaseNode prints a running count
   * of collected nodes.
   */
  public static final boolean traceGc;

  /**
   * Fixed at construction from the runtime class, using only instanceof checks, so passing this
   * before the constructor body runs is enough.
   */
  private final NodeSide side                             = determineSide(this);

  /**
   * Duid to NodeSubscriptionList; a record may hold subscriptions before its node exists, or keep
   * them after clearNode.
   */
  private Map nodeSubscriptions;

  Cache cache;

  /**
   * Phantom reference to the NodeId of the node it tracks; phantomRefs below holds the reverse,
   * duid to reference, and both are updated together so either key can remove both entries.
   */
  private Map phantomNodes;

  private Map phantomRefs;

  /**
   * Receives a node's phantom reference after the collector finds the node unreachable; only
   * collectGarbage polls it.
   */
  private ReferenceQueue refQueue;

  protected DuidParentNodeRelation duidParentNodeRelation;

  protected transient Processor listener;

  /**
   * Counts queued references that were matched to a NodeId; used only for the traceGc output.
   */
  private int gcCount;

  /**
   * 0 while live, 1 after destroy; updateSubscription and collectGarbage return early once it is
   * 1.
   */
  private int destroyed                                   = 0;

  private KeyEventPostProcessor keyPostProcessor;

  static {
    // Level.parse throws IllegalArgumentException for an unknown level name, which fails class
    // initialization.
    Level level = Level.parse(CommonSettings.logLevel);
    log.setLevel(level);

    traceGc = Debug.getBooleanProperty("TraceNodeGC", false);
  }

  public NodeSet() {

  }

  public NodeSet(Cache cache) {
    this.cache = cache;
  }

  /**
   * Must run before any lookup, as both constructors leave the maps and queue null; the relation
   * is built through an overridable method so subclasses can supply their own.
   */
  public void init() {

    createDuidParentNodeRelation();

    nodeSubscriptions = new HashMap();
    phantomNodes = new HashMap();
    phantomRefs = new HashMap();
    refQueue = new ReferenceQueue();
  }

  protected void createDuidParentNodeRelation() {
    duidParentNodeRelation = new DuidParentNodeRelation(this);
  }

  public NodeSide getSide() {
    return side;
  }

  public Cache getCache() {
    return cache;
  }

  public void setCache(Cache cache) {
    // Allowed only when the current stack trace contains ".test.", that is, a caller in a package
    // with that segment; otherwise it throws.
    if (false == Debug.getFullStackTrace().contains(".test.")) {
      throw new IllegalStateException("Not a test routine?");
    }

    this.cache = cache;
  }

  public DuidParentNodeRelation getDuidParentNodeRelation() {
    return duidParentNodeRelation;
  }

  public void setListener(Processor listener) {
    this.listener = listener;
  }

  public Processor getListener() {
    return listener;
  }

  /**
   * Called when a subscription update is received.
   */
  public void updateSubscription(Subscription event) {
    Duid duid = event.getDuid();
    boolean unsubscribing = (false == event.isActive());

    log.entering("NodeSet", "updateSubscription", new Object[] {this, duid, false == unsubscribing});

    DataTreeNode node;
    synchronized (this) {

      if (1 == destroyed) {
        log.exiting("NodeSet", "updateSubscription", new Object[] {this, duid, "DESTROYED"});
        return;
      }

      node = duidToNode(duid);

      // No live node, so any phantom mapping still held for this duid belongs to a node that is
      // already gone; releasing it now drops the old record before a fresh one is created below.
      if (null == node) {
        removeStaleNode(duid);
      }

      SubscriptionManager subs = getSubscriptions(duid);
      if (null == subs) {
        subs = createSubscriptions(duid);
      }
      subs.updateSubscription(event);

      // Without a node, an active subscription is only recorded in the parent relation; with a
      // node, the processor is told at once, even when unsubscribing.
      if (null == node) {
        if (true == event.isActive()) {
          getDuidParentNodeRelation().addRelation(event);
        }

      } else {
        notifyListener(node);
      }

    }

    // The result listener is called outside the lock and only when subscribing.
    if (null != node) {
      ResultListener result = event.getListener();
      if (false == unsubscribing) {
        SubscriptionManager.notifyListener(node, result);
      }
    }

    log.exiting("NodeSet", "updateSubscription", new Object[] {this, duid});
  }

  /**
   * Expects a record to exist for the node's duid, since getSubscriptions returns null when none
   * does.
   */
  public void inform(DataTreeNode node) {
    if (null == node) {
      return;
    }

    Duid duid = node.getDuid();

    log.entering("NodeSet", "inform", new Object[] {this, duid});

    SubscriptionManager subs = getSubscriptions(duid);
    subs.notifyListeners(node);

    log.exiting("NodeSet", "inform", new Object[] {this, duid});
  }

  /**
   * @return <code>null</code> if there is no such node.
   */
  public DataTreeNode duidToNode(Duid duid) {
    // Returns null both when there is no record and when the record holds no entry; every call
    // also drains the reference queue.
    DataTreeNode node = null;

    synchronized (this) {
      NodeSubscriptionList entry = (NodeSubscriptionList) nodeSubscriptions.get(duid);
      if (null != entry) {
        node = entry.getNode();
      }

      collectGarbage();
    }

    return node;

  }

  public SubscriptionManager getSubscriptions(Duid duid) {
    SubscriptionManager subscriptions = null;

    synchronized (this) {
      NodeSubscriptionList entry = (NodeSubscriptionList) nodeSubscriptions.get(duid);
      if (null == entry) {
        return null;
      }
      subscriptions = entry.getSubscriptions();
    }

    return subscriptions;
  }

  /**
   * If a record already exists it is kept and its manager returned, so a duplicate call only logs
   * and yields the same manager.
   */
  public SubscriptionManager createSubscriptions(Duid duid) {
    SubscriptionManager subscriptions = null;

    synchronized (this) {
      NodeSubscriptionList entry = (NodeSubscriptionList) nodeSubscriptions.get(duid);

      if (null == entry) {
        entry = new NodeSubscriptionList();
        nodeSubscriptions.put(duid, entry);
      } else {
        Debug.log("NodeSubscriptionList already exists for " + duid);
      }

      subscriptions = entry.getSubscriptions();
    }

    return subscriptions;
  }

  /**
   * Passes subscribe to the entry's setStrong and does nothing when the duid has no record; the
   * missing-node message is printed only when subscribing.
   */
  public void setSubscriptionState(Duid duid, boolean subscribe) {
    synchronized (this) {
      NodeSubscriptionList entry = (NodeSubscriptionList) nodeSubscriptions.get(duid);
      if (null == entry) {
        return;
      }

      DataTreeNode node = duidToNode(duid);
      if (null == node && true == subscribe) {
        Debug.printMessage("     NODE ALREADY GONE: " + duid, Debug.ErrorLevel.INFO, false);
      }

      entry.getEntry().setStrong(subscribe);
    }
  }

  /**
   * Dropping both mappings means a later queued reference for the old node finds no NodeId in
   * collectGarbage and is skipped.
   */
  public void removeGcMapping(Duid duid) {
    synchronized (this) {
      Reference ref = (Reference) phantomRefs.remove(duid);
      if (null != ref) {
        phantomNodes.remove(ref);
      }
    }
  }

  /**
   * New entries start strongly held. If a record already holds a different live node, setEntry
   * refuses the new entry and the method returns without tracking it, except for search-results
   * nodes, which are replaced.
   */
  public void addNode(DataTreeNode node) {
    Duid duid = node.getDuid();

    synchronized (this) {

      NodeReference entry = new NodeReference(node);
      entry.setStrong(true);

      NodeSubscriptionList found = (NodeSubscriptionList) nodeSubscriptions.get(duid);
      if (null != found) {
        found.setEntry(entry);
        if (entry != found.getEntry()) {
          collectGarbage();
          return;
        }
      } else {
        found = new NodeSubscriptionList(entry);
        nodeSubscriptions.put(duid, found);
      }

      NodeId nodeId = new NodeId(node);

      // Any mapping left by an earlier node with this duid is removed first, so only the new
      // phantom reference can release this record.
      removeGcMapping(nodeId.getDuid());

      PhantomReference phantomRef = new PhantomReference(node, refQueue);

      NodeId oldPhantomNodeTdp = (NodeId) phantomNodes.put(phantomRef, nodeId);
      if (null != oldPhantomNodeTdp) {
        Debug.printMessage("oldPhantomNodeTdp should be null.", Debug.ErrorLevel.VERBOSE, false);
      }

      Object oldPhantomNodeRef = phantomRefs.put(nodeId.getDuid(), phantomRef);
      if (null != oldPhantomNodeRef) {
        Debug.printMessage("oldPhantomNodeRef should be null.", Debug.ErrorLevel.VERBOSE, false);
      }

      collectGarbage();
    }
  }

  /**
   * Loops until the queue is empty, not just once; for each matched reference it removes both
   * mappings and releases the node.
   */
  public void collectGarbage() {
    synchronized (this) {
      if (1 == destroyed) {
        return;
      }

      Reference removeRef;
      do {
        removeRef = refQueue.poll();
        if (null != removeRef) {

          NodeId nodeId = (NodeId) phantomNodes.remove(removeRef);
          if (null == nodeId) {
            Debug.printMessage("Duid is possibly created again: " + nodeId, Debug.ErrorLevel.INFO, false);
            continue;
          }
          gcCount++;

          Duid duid = nodeId.getDuid();
          phantomRefs.remove(duid);

          releaseNode(nodeId);
        }
      } while (null != removeRef);
    }
  }

  /**
   * Releases synchronously a node whose phantom mapping still exists; the caller already holds the
   * lock.
   */
  private void removeStaleNode(Duid duid) {
    Object ref = phantomRefs.remove(duid);
    if (null == ref) {
      return;
    }

    NodeId nodeId = (NodeId) phantomNodes.remove(ref);

    releaseNode(nodeId);
  }

  /**
   * Children are removed only for pinned tuids that have known children: each child's relation and
   * record go as well. Otherwise only this duid's record is removed. The processor then gets the
   * id with version zero.
   */
  private void releaseNode(NodeId nodeId) {

    Duid duid = nodeId.getDuid();
    Tuid tuid = nodeId.getTuid();

    if (true == traceGc) {
      // Prints when the count is a multiple of 200, for example at 200 and 400; a direct
      // removeStaleNode call before any queued collection sees 0 and prints too.
      if (0 == gcCount % 200) {
        Debug.printLn(side + "       GC nodes: " + gcCount);
      }
    }

    Collection children = getDuidParentNodeRelation().getChildren(duid);
    if (true == NodeSet.isTuidRegistered(tuid) && (null != children)) {
      getDuidParentNodeRelation().removeChildren(children);

      Iterator it = children.iterator();
      while (true == it.hasNext()) {
        Duid childDuid = (Duid) it.next();
        removeNodeSubscription(childDuid, true);
      }
    }

    removeNodeSubscription(duid, true);

    notifyListener(new NodeId(tuid, duid, Version.getZero()));
  }

  /**
   * Builds the node through the factory by tuid, copies the id's version and runs onUpdate; the
   * node is not added to this set here.
   */
  protected DataTreeNode createNodeAs(NodeId nodeId, Duid parentDuid, NodeSide side) throws NodeException {
    Tuid tuid = nodeId.getTuid();
    Duid duid = nodeId.getDuid();

    NodeParams params = new NodeParams(duid, side, parentDuid, this);

    DataTreeNode node = NodeFactory.createNodeAs(tuid, params);
    node.setVersion(nodeId.getVersion());

    node.onUpdate();

    return node;
  }

  public Root createRoot() throws NodeException {

    Version version = Version.getZero();

    return createRootNode(version);
  }

  public Root createRootNode(Version version) throws NodeException {

    NodeId nodeId = new NodeId(Root.ROOT_TUID, Root.ROOT_DUID, version);
    // The root's parent duid is Duid.ONE; only the receiver side registers the root in the set,
    // while every side notifies the processor.
    Root root = (Root) createNodeAs(nodeId, Duid.ONE, side);

    if (NodeSide.RECEIVER == side) {
      addNode(root);
    }

    notifyListener(root);

    return root;
  }

  public void notifyListener(NodeId nodeId) {
    if (null != listener) {
      listener.process(nodeId);
    }
  }

  /**
   * complete drops the whole record, subscriptions included; otherwise only the node entry is
   * cleared, so the subscriptions remain under the duid.
   */
  public void removeNodeSubscription(Duid duid, boolean complete) {
    synchronized (this) {
      if (true == complete) {
        nodeSubscriptions.remove(duid);
      } else {
        NodeSubscriptionList entry = (NodeSubscriptionList) nodeSubscriptions.get(duid);
        if (null != entry) {
          entry.clearNode();
        }
      }
    }
  }

  public void removeNode(Duid duid, boolean nodeInitialized) {
    synchronized (this) {
      removeNodeRecursive(duid, false, nodeInitialized);
    }
  }

  /**
   * Depth first: a container's children are removed before the node, each completely and with its
   * parent relation removed, while the top duid follows the caller's nodeInitialized flag and
   * keeps its relation.
   */
  private void removeNodeRecursive(Duid duid, boolean recursive, boolean nodeInitialized) {
    synchronized (this) {
      DataTreeNode node = duidToNode(duid);

      if (node instanceof NodeContainer) {
        NodeContainer container = (NodeContainer) node;
        NodeContainer.ChildList childList = container.getChildList();
        int count = childList.getCount();
        for (int i = 0; i < count; i++) {
          Duid childDuid = childList.getDuid(i);

          removeNodeRecursive(childDuid, true, true);
        }
      }

      removeNodeSubscription(duid, nodeInitialized);

      if (true == recursive) {
        getDuidParentNodeRelation().removeRelation(duid);
      }
    }
  }

  public DataTreeNode getRoot() {
    return duidToNode(Root.ROOT_DUID);
  }

  public void clearSubscriptions() {
    synchronized (this) {
      nodeSubscriptions.clear();
    }
  }

  /**
   * Counts records, including those with no live node.
   */
  public int getNodeCount() {
    int count = 0;
    synchronized (this) {
      count = nodeSubscriptions.size();
    }

    return count;
  }

  /**
   * Sets destroyed to 1 once, then disposes the relation and subscription map and empties the
   * phantom maps; a later call returns at once.
   */
  public void destroy() {
    if (destroyed == +0) {
      synchronized (this) {
        if (destroyed == +0) {
          destroyed = 1;
        }
      }
    } else if (destroyed == +1) {
      return;
    }

    Disposer.dispose(duidParentNodeRelation);
    duidParentNodeRelation = null;

    Disposer.dispose(nodeSubscriptions);
    nodeSubscriptions = null;

    phantomNodes.clear();
    phantomNodes = null;

    phantomRefs.clear();
    phantomRefs = null;
  }

  /**
   * Sender is checked first, so a class matching both counts as SENDER; any other class gets
   * UDEFINED.
   */
  public static NodeSide determineSide(NodeSet nodeSet) {
    NodeSide side;

    if (nodeSet instanceof Sender) {
      side = NodeSide.SENDER;
    } else if (nodeSet instanceof NodeCache) {
      side = NodeSide.RECEIVER;
    } else {
      side = NodeSide.UDEFINED;
    }
    return side;
  }

  /**
   * Registers a global AWT post processor so that pressing Ctrl+Alt+C drains the reference queue
   * on demand; uninstallKeyListener removes the instance stored by the latest install.
   */
  public void installKeyListener() {
    keyPostProcessor = new FreeNodeKeyListener();
    KeyboardFocusManager currentKeyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    currentKeyboardFocusManager.addKeyEventPostProcessor(keyPostProcessor);
  }

  public void uninstallKeyListener() {
    KeyboardFocusManager currentKeyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    currentKeyboardFocusManager.removeKeyEventPostProcessor(keyPostProcessor);
  }

  private class FreeNodeKeyListener implements KeyEventPostProcessor {

    @Override
    public boolean postProcessKeyEvent(KeyEvent e) {
      if (KeyEvent.KEY_PRESSED == e.getID()) {
        if (true == e.isAltDown()) {
          if (true == e.isControlDown()) {
            if (KeyEvent.VK_C == e.getKeyCode()) {
              Debug.printLn("Collect free nodes.");
              collectGarbage();

              return false;
            }
          }
        }
      }

      // Returning false lets later post processors handle the event too.
      return false;
    }
  }

  // :: StaticData

  private static TreeSet pinnedTuids;

  private static TreeSet observedTuids;

  /**
   * Pinned tuids make releaseNode also drop a freed node's children. The set is created lazily
   * here, and a null tuid is logged and ignored, since a naturally ordered TreeSet rejects null.
   */
  public static synchronized void registerTuid(Tuid tuid) {
    if (null == pinnedTuids) {
      pinnedTuids = new TreeSet();
    }

    if (null == tuid) {
      Debug.printMessage("Tuid is null", Debug.ErrorLevel.WARNING, true);
      return;
    }

    pinnedTuids.add(tuid);
  }

  public static synchronized void unregisterTuid(Tuid tuid) {
    // Expects registerTuid to have run first, because the set is created only there.
    pinnedTuids.remove(tuid);
  }

  public static synchronized boolean isTuidRegistered(Tuid tuid) {
    return pinnedTuids.contains(tuid);
  }

  /**
   * Follows the same rules as registerTuid, but for the separate observed set.
   */
  public static synchronized void registerObservedTuid(Tuid tuid) {
    if (null == observedTuids) {
      observedTuids = new TreeSet();
    }

    if (null == tuid) {
      Debug.printMessage("Tuid is null", Debug.ErrorLevel.WARNING, true);
      return;
    }

    observedTuids.add(tuid);
  }

  public static synchronized void unregisterObservedTuid(Tuid tuid) {
    observedTuids.remove(tuid);
  }

  public static synchronized boolean isObservedTuid(Tuid tuid) {
    return observedTuids.contains(tuid);
  }

  /**
   * Internal class for managing {@link NodeReference} and {@link SubscriptionManager} by a duid.
   */
  protected static class NodeSubscriptionList {

    /**
     * Null for a record made by createSubscriptions or after clearNode; the manager is created
     * with the record and never replaced.
     */
    private NodeReference entry;

    private SubscriptionManager subscriptions = new SubscriptionManager();

    public NodeSubscriptionList() {
  
    }

    public NodeSubscriptionList(NodeReference entry) {
      this();

      this.entry = entry;
    }

    public DataTreeNode getNode() {
      if (null == entry) {
        return null;
      }

      return (DataTreeNode) entry.get();
    }

    public void clearNode() {
      this.entry = null;
    }

    public NodeReference getEntry() {
      return entry;
    }

    /**
     * An entry whose node is still alive is kept unless that node is a search-results node.
     * Callers detect a refusal by comparing getEntry with what they passed, as addNode does.
     */
    public void setEntry(NodeReference entry) {

      if (null != this.entry) {
        DataTreeNode node = (DataTreeNode) this.entry.get();
        if ((null != node) && (false == node.getTuid().equals(SearchResultsNode.searchTuid))) {

          Debug.printMessage("There is a node set already.", Debug.ErrorLevel.WARNING, true);
          return;
        }
      }

      this.entry = entry;
    }

    public SubscriptionManager getSubscriptions() {
      return subscriptions;
    }
  }
}
