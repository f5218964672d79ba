package qnext.external.services.common.data.node;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.dispatch.NodeCache;
import qnext.external.services.common.data.listener.Acceptor;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.framework.component.ComponentBase;
import qnext.external.services.lib.framework.component.State;
import qnext.external.services.lib.framework.component.Task;

/**
 * The root that the representers of a client graph are connected to: it takes their
 * subscriptions into the node cache of the graph. A node subscribed before it exists is made by
 * its parent (the root by the cache itself) and handed to the cache's listener, which asks it of
 * the other side.
 */
public class RepresentativeSource extends ComponentBase
{
  private NodeCache nodeCache;

  private final Acceptor inRepresentative = new SubscriptionSink();

  public Acceptor getInRepresentative()
  {
    return inRepresentative;
  }

  @Override
  protected Task createRequestFactory()
  {
    return new Task(this) {
      @Override
      public State onStart()
      {
        // The cache is looked up once at start, and a missing cache fails the task.
        nodeCache = (NodeCache) getServices().lookup(NodeCache.class);
        return (null == nodeCache) ? State.FAILED : super.onStart();
      }
    };
  }

  private class SubscriptionSink implements Acceptor
  {
    public void accept(Subscription update)
    {
      // The field is read once into a local, so a concurrent change cannot make it null between
      // the check and its use.
      NodeCache cache = nodeCache;
      if (null == cache || false == isRunning())
      {
        return;
      }
      // Every subscription is passed on to the cache, including inactive ones and ones for nodes
      // that already exist.
      cache.updateSubscription(update);
      Duid duid = update.getDuid();
      // Only an active subscription for a node that does not exist yet leads to a node being made.
      if (false == update.isActive() || null != cache.duidToNode(duid))
      {
        return;
      }
      try
      {
        if (Root.ROOT_DUID.equals(duid))
        {
          cache.createRoot();
          return;
        }
        NodeContainer parent = cache.getDuidParentNodeRelation().getParentNode(duid);
        // With no live container parent, nothing is made.
        DataTreeNode child = (null == parent) ? null : parent.createChild(duid);
        if (null != child)
        {
          cache.notifyListener(child);
        }
      }
      catch (RuntimeException e)
      {
        // Runtime exceptions are logged and swallowed, so one bad subscription does not reach the
        // caller of accept.
        Debug.logException(e);
      }
    }

    public boolean matches(Duid duid)
    {
      return null != nodeCache && null != nodeCache.duidToNode(duid);
    }

    public boolean compare(Duid a, Duid b)
    {
      return a.equals(b);
    }
  }
}
