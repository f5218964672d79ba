package qnext.external.services.common.data.dispatch;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import qnext.external.services.common.cache.Cache;
import qnext.external.services.common.cache.CacheWriter;
import qnext.external.services.common.cache.ConfigurableCache;
import qnext.external.services.common.cache.ConfigurableCache.CacheConfigurator;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.ItemKey;
import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.SubscriptionManager;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.Version;
import qnext.external.services.common.data.exception.DataAccessException;
import qnext.external.services.common.data.exception.DataNotFoundException;
import qnext.external.services.common.data.interf.BatchListener;
import qnext.external.services.common.data.interf.Processor;
import qnext.external.services.common.data.interf.Receiver;
import qnext.external.services.common.data.interf.ResultListener;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.NodeId;
import qnext.external.services.common.data.node.Root;
import qnext.external.services.common.data.node.SearchResultsNode;
import qnext.external.services.common.data.node.DataTreeNode;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.develop.logging.Debug.ErrorLevel;
import qnext.external.services.lib.holder.ValueHolder;

/**
 * Keeps a subscription state per <code>Duid</code>, sends activate and deactivate
 * messages through the owning <code>NotificationHub</code> and updates the node
 * cache when subscriptions are processed or newer versions are received.
 */
public class NotificationManager implements BatchListener, Processor, Receiver
{
  private NotificationHub owner;
  private Dispatcher changeTracker;
  private static final boolean verbose = false;

  NotificationManager( NotificationHub owner )
  {
    this.owner = owner;
  }

  private NotificationHub getOwner()
  {
    return owner;
  }

  private NodeCache nodeTree;

  public void setNodeTree( NodeCache nodeTree )
  {
    this.nodeTree = nodeTree;
  }

  // Subscription state by Duid
  private Map stateByDuid = new Hashtable();

  /**
   * When false, children that are not receiver-only are neither written to the cache nor
   * subscribed again.
   */
  private boolean collectChildren = true;
  public void setCollectChildren( boolean how )
  {
    collectChildren = how;
  }

  /**
   * Listener which discards messages.
   */
  private ResultListener noopListener = new ResultListener() {
      public void onResult( ValueHolder vh )
      {
      }
  };

  /**
   * Refreshes the given Duids in the node tree, creates missing children in
   * receiver-only containers, writes the collected containers to the cache
   * and subscribes them again.
   * @param duids
   */
  public void processSubscriptions( Duid[] duids )
  {
    // A HashSet, so a container reached from several Duids is written and subscribed once.
    Set nodesToWriteCache = new HashSet();
    for ( int i=0; i<duids.length; i++ )
    {
      Duid duid = duids[i];

      nodeTree.prepareDuid( duid );

      // Drops any cached node first so the Duid is read fresh.
      nodeTree.removeCachedNode( duid );  // if it was there...

      try {
        Set children = nodeTree.getDuidParentNodeRelation().getChildren( duid );
        for ( Iterator p=children.iterator(); true==p.hasNext(); )
        {
          Duid cduid = (Duid)p.next();

          NodeContainer container =
            (NodeContainer)nodeTree.duidToNode( cduid );

          if ( null != container )
          {

            if ( false == container.isReceiverOnly() ) {
              if ( true == collectChildren )
              {
                nodesToWriteCache.add(container);
              }
            }
            else
            {
              // The lookup is for the processed Duid, not for the child.
              NodeContainer dummyContainer = (NodeContainer)nodeTree.duidToNode( duid );
              // An initialized node only gets error code 256 and is updated in its data tree.
              // Otherwise a new node is created from the receiver-only child, added with the same
              // code and marked initialized.
              if ( (null != dummyContainer) && (true == dummyContainer.isInitialized()) )
              {
                dummyContainer.setErrorCode( 256 );
                dummyContainer.getDataTree().inform( dummyContainer );
              }
              else
              {
                DataTreeNode newNode = container.createChild( duid );
                if ( null == newNode ) {
                  Debug.printMessage("createChild returns null @ ReceiveNotificatorManager for " + duid, ErrorLevel.INFO, false);
                }
                else {
                  nodeTree.addNode( newNode );
                  newNode.setErrorCode( 256 );
                  newNode.setInitialized( true );
                }
              }

            }
          }
        }
      }
      catch ( DataNotFoundException d )
      {
      }
      catch ( DataAccessException d )
      {
        Debug.logException( d, ErrorLevel.VERBOSE );
      }

    }

    // Without a cache backend nothing is written, but pending is still cleared and the containers
    // are still subscribed again.
    CacheWriter writer = null;
    Cache backend = nodeTree.getCache();
    if (null != backend)
    {
      writer = new CacheWriter(backend);
    }

    for (Iterator z = nodesToWriteCache.iterator(); z.hasNext(); )
    {
      NodeContainer container = (NodeContainer)z.next();
      nodeTree.setPending( container.getDuid(), false );
      nodeTree.prepareDuid( container.getDuid() );

      if (null != writer)
      {
        // A ConfigurableCache is written in the mode its configurator reports.
        if ( backend instanceof ConfigurableCache )
        {
          ConfigurableCache backendC = (ConfigurableCache)backend;
          CacheConfigurator cc = (CacheConfigurator)backendC.getConfigurator();
          writer.write( container, cc.getMode() );
        }
        else
        {
          writer.write( container );
        }
      }
    }

    // Runs after all writes. The old state is dropped so the next process() starts from a new
    // SubscriptionState. Results go to noopListener and are discarded.
    for (Iterator z = nodesToWriteCache.iterator(); z.hasNext(); )
    {
      DataTreeNode node = (DataTreeNode)z.next();
      stateByDuid.remove( node.getDuid() );
      nodeTree.updateSubscription( new Subscription( node.getDuid(), noopListener, true ) );
    }
  }

  public void onSubscriptions( DataTreeNode[] nodes )
  {
    for ( int i=0; i<nodes.length; i++ )
    {
      DataTreeNode node = nodes[i];
      Duid duid = node.getDuid();
      SubscriptionState state;
      // Only the map read is done under the tree lock. Nodes without a state are ignored, and
      // commit runs once per matching node.
      synchronized ( nodeTree )
      {
        state = (SubscriptionState)stateByDuid.get( duid );
      }

      if (null != state)
      {
        node.setInitialized( true );
        if ( null != state )
        {
          state.clearPending();
        }
        nodeTree.commit();
      }
    }
  }

  public void onMessages( qnext.external.services.common.data.Duid[] duids )
  {
    // Holds the tree lock for the whole refresh. States are removed before processSubscriptions so
    // the refreshed Duids start over.
    synchronized ( nodeTree )
    {
      for ( int i=0; i<duids.length; i++ )
      {
        qnext.external.services.common.data.Duid duid = duids[i];
        stateByDuid.remove( duid );
      }

      processSubscriptions( duids );
    }
  }

  /**
   * Expects the caller to hold the nodeTree lock, as process() does.
   */
  private void updateNodeState( NodeId node, SubscriptionState state )
  {
    Duid duid = node.getDuid();
    // Compare the current subscription state of the Duid with the last
    // known state and send activate or deactivate messages on a change.

    SubscriptionManager subList = nodeTree.getSubscriptions( duid );
    boolean currentState = ( null != subList ) ?
      subList.isActive() : false;

    // nothing to update
    if ( ( null != state.getLastState() ) &&
    ( currentState == state.getLastState().booleanValue() ) ) {
      return;
    }
    else
    {
      state.setLastState( new Boolean( currentState ) );
      if ( false == currentState )
      {
        // A deactivate is sent only if the count is above zero. The state is removed either way.
        if ( 0 < state.getCount() )
        {
          state.decrementCount();
          getOwner().sendStateChange( node.getId(), false );
        }
        stateByDuid.remove( duid );
      }
      else
      {
        if ( node instanceof DataTreeNode )
        {
          DataTreeNode n = (DataTreeNode)node;
          if ( true == n.isInitialized() )
          {
            if ( node instanceof NodeContainer )
            {
              // Only initialized non-receiver-only containers with a zero count are activated. For
              // registered Tuids only the parent is activated.
              if ( ( 0 == state.getCount() ) && ( false == n.isReceiverOnly() ) )
              {
                activateParent( duid );
                if (false == isTuidRegistered(n)) {
                  getOwner().sendStateChange( node.getId(), true );
                  state.markSent();
                }

              }
            }
          }
          else
          {
            // A node that is not initialized is requested once, and only while nothing is pending
            // for it.
            if ( 0 == state.getPendingCount() )
            {
              // Skipped when duid is the Root.ROOT_DUID instance itself.
              if ( Root.ROOT_DUID != duid )
              {
                // Cache the node under its parent and activate the parent
                NodeContainer parent = nodeTree.getDuidParentNodeRelation().getParentNode( duid );
                nodeTree.cacheNode( duid, parent );
                activateParent( duid );
              }

              // Search result nodes are not inserted
              if ( false == node.getTuid().equals( SearchResultsNode.searchTuid ) )
              {
                getOwner().insertRecord( node );
              }
              state.increment();
              state.markSent();
            }
          }
        }
      }
    }

  }

  /**
   * Activate parent for the passed duid object
   * @param duid
   */
  private void activateParent( Duid duid )
  {
    NodeContainer parent = nodeTree.getDuidParentNodeRelation().getParentNode( duid );
    // Only parents whose Tuid is registered are activated here.
    if ( ( parent != null ) && ( true == isTuidRegistered( parent ) ) )
    {
      SubscriptionState parentState = getOrCreateState( parent.getDuid() );

      if ( ( 0 == parentState.getCount() ) &&
      ( false == parent.isReceiverOnly() ) )
      {
        getOwner().sendStateChange( parent.getId(), true );
        parentState.markSent();
      }
    }
  }

  // Hash of DUID --> status
  protected SubscriptionState getOrCreateState( Duid duid )
  {
    SubscriptionState state =
      (SubscriptionState)stateByDuid.get( duid );

    if ( null == state )
    {
      state = new SubscriptionState();
      stateByDuid.put( duid, state );
    }
    return state;
  }

  public void process( NodeId node )
  {
    synchronized ( nodeTree )
    {
      SubscriptionState state = getOrCreateState( node.getDuid() );
      updateNodeState( node, state );
    }
  }

  /**
   * Handles a received key: if the node is subscribed and the key carries a
   * newer version, the cached node is invalidated and requested again.
   */
  public void receive( ItemKey key )
  {
    Duid duid = key.getDuid();

    DataTreeNode node = nodeTree.duidToNode( duid );

    // Unsubscribed Duids and Duids without a node in the tree are ignored.
    SubscriptionManager subList = nodeTree.getSubscriptions( duid );
    if ( ( null == node ) || ( null == subList ) || ( true == subList.isEmpty() ) )
    {
      return;
    }

    Version ourVersion = node.getVersion();
    Version theirVersion = key.getVersion();
    int res = theirVersion.compareTo( ourVersion );
    // Only a strictly newer version triggers a reload; an equal or older one is dropped.
    if ( 0 < res )
    {
      nodeTree.prepareDuid( duid );
      // The tree is prepared and the dispatcher flushed before the node is marked uncached.
      changeTracker.flush();
      nodeTree.setCached( duid, false );
      if ( ( null != nodeCallback ) && ( node instanceof NodeContainer ) )
      {
        // The callback sees the map while the old state for this Duid is still in it. Only
        // containers are passed to it.
        nodeCallback.onNodeCacheUpdate( (NodeContainer)node, stateByDuid);
      }
      stateByDuid.remove( duid );
      // The state starts over with one outstanding request for the record inserted next.
      getOrCreateState( duid ).increment();
      getOwner().insertRecord( node );
    }

  }

  public void setChangeTracker( Dispatcher dispatcher )
  {
    changeTracker = dispatcher;
  }



    // Registered Tuids; nodes of these types are skipped when activating
    // containers and their parents are activated.
  private final static TreeSet tuidFilter = new TreeSet();

    /**
     * tuidFilter is static, so registrations apply to every NotificationManager. Tuids must be
     * comparable for the TreeSet.
     */
    public static void registerTuid( Tuid tuid )
    {
        tuidFilter.add( tuid );
    }

    public static void unregisterTuid( Tuid tuid )
    {
        tuidFilter.remove( tuid );
    }

    public static boolean isTuidRegistered( DataTreeNode node )
    {
        return true == tuidFilter.contains( node.getTuid() );
    }

    /**
     * Callback invoked by <code>receive()</code> when a newer version of a
     * subscribed node is observed.
     */
    private NodeCacheCallback nodeCallback;

    public void setNodeCallback( NodeCacheCallback callback )
    {
      nodeCallback = callback;
    }

    /**
     * onNodeCacheUpdate receives the live state map, not a copy.
     */
    public interface NodeCacheCallback
    {

      /**
       * @param container the container in the tree to process
       * @param duids the subscription states by Duid
       */
      public void onNodeCacheUpdate( NodeContainer container, Map duids );
    }
}
