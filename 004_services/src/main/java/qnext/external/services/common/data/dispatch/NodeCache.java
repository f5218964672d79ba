package qnext.external.services.common.data.dispatch;

import java.util.HashMap;
import java.util.HashSet;

import qnext.external.services.common.cache.Cache;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.SubscriptionManager;
import qnext.external.services.common.data.error.DataException;
import qnext.external.services.common.data.interf.Processor;
import qnext.external.services.common.data.interf.ResultListener;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.NodeId;
import qnext.external.services.common.data.node.NodeSet;
import qnext.external.services.common.data.node.NodeSide;
import qnext.external.services.common.data.node.Root;
import qnext.external.services.common.data.node.DataTreeNode;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.holder.ValueHolder;

/**
 * Node set that also keeps detached NodeContainers by duid, so subscriptions to them are held
 * locally instead of reaching the base set.
 */
public class NodeCache
  extends NodeSet
{
  /**
   * This limit is not enforced by cacheNode.
   */
  public static final int MAX_CACHED = 256;
  private HashMap cachedNodes;
  private HashSet pendingDuids = new HashSet();
  private ResultListener emptyListener = new ResultListener()
  {
    public void onResult(ValueHolder holder) {}
  };
  
  public NodeCache(Cache config)
  {
    super(config);
  }
  
  @Override
  public void init()
  {
    super.init();
    
    this.cachedNodes = new HashMap();
  }
  
  public void setUpdateListener(Processor handler)
  {
    this.listener = handler;
  }
  
  @Override
  public Root createRoot()
    throws DataException
  {
    // The root is subscribed with a listener that does nothing before it is created, so the root
    // subscription exists from the start.
    updateSubscription(new Subscription(Root.ROOT_DUID, this.emptyListener, true));
    

    return super.createRoot();
  }
  
  @Override
  public DataTreeNode createNodeAs(NodeId nid, Duid duid, NodeSide type)
    throws DataException
  {
    DataTreeNode node = super.createNodeAs(nid, duid, type);
    try
    {
      // A node restored from cache is registered and marked initialized at once. Load failures are
      // only logged, and the node is still returned.
      if (true == node.loadFromCache())
      {
        addNode(node);
        node.setInitialized(true);
      }
    }
    catch (Exception e)
    {
      Debug.logException(e);
    }
    // For a receiver-only node, the id is added to the child list of the container mapped by duid;
    // -1 is passed as the position.
    if (type == NodeSide.RECEIVER_ONLY) {
      ((NodeContainer)duidToNode(duid)).getChildList().addChild(nid, -1);
    }
    return node;
  }
  
  @Override
  public void updateSubscription(Subscription request)
  {
    Duid duid = request.getDuid();
    synchronized (this)
    {
      // A cached duid that is not live gets its subscription list created on demand and handles
      // the request here. Everything else goes to the base class outside this lock.
      if ((null == duidToNode(duid)) && (true == this.cachedNodes.containsKey(duid)))
      {
        SubscriptionManager listeners = getSubscriptions(duid);
        if (null == listeners) {
          listeners = createSubscriptions(duid);
        }
        listeners.updateSubscription(request);
        return;
      }
    }
    super.updateSubscription(request);
  }
  
  public synchronized void cacheNode(Duid duid, NodeContainer node)
  {
    this.cachedNodes.put(duid, node);
  }
  
  public synchronized NodeContainer removeCachedNode(Duid duid)
  {
    return (NodeContainer)this.cachedNodes.remove(duid);
  }
  
  public synchronized boolean isCached(Duid duid)
  {
    return this.cachedNodes.containsKey(duid);
  }
  
  /**
   * Makes sure the duid has its list of subscriptions, so the node read for it can be told to its
   * subscribers.
   */
  public synchronized void prepareDuid(Duid duid)
  {
    if (null == getSubscriptions(duid)) {
      createSubscriptions(duid);
    }
  }
  
  /**
   * Marks the duid as waiting for its node, or as answered.
   */
  public synchronized void setPending(Duid duid, boolean pending)
  {
    if (pending) {
      this.pendingDuids.add(duid);
    } else {
      this.pendingDuids.remove(duid);
    }
  }
  
  /**
   * A duid no longer cached drops the detached node kept for it.
   */
  public synchronized void setCached(Duid duid, boolean cached)
  {
    if (false == cached) {
      this.cachedNodes.remove(duid);
    }
  }
  
  /**
   * Called once the nodes of a batch are in: releases the nodes nobody holds any more.
   */
  public void commit()
  {
    collectGarbage();
  }
}
