package qnext.external.services.common.data.dispatch;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.interf.Marked;
import qnext.external.services.common.data.interf.MessageListener;
import qnext.external.services.common.data.interf.ResultListener;
import qnext.external.services.common.data.listener.Acceptor;

/**
 * A component that subscribes on changes of a subtree and creates representations
 * of it on receiving <code>ValueHolder</code>s containing <code>DataTreeNode</code>s.
 * The representation itself is created by the implementation of
 * <code>setOutUpdateRepresentation()</code>.
 */
public abstract class AbstractRepresenter extends qnext.external.services.lib.framework.component.ComponentBase
  implements qnext.external.services.lib.framework.component.Filter
{

  /**
   * Name under which the subscription target is created in onStart and released again in onStop;
   * both calls must use the same value.
   */
  private static final String representerName  = "Representer";

  protected qnext.external.services.lib.framework.component.SubscriptionTarget subscriptionTarget;

  private RepresenterListener                   listener;

  private       qnext.external.services.common.data.Duid subTreeRootDuid  = qnext.external.services.common.data.Duid.ONE;
  private Acceptor                         requestSink;

  /**
   * TreeSet needs the Duids to be mutually comparable. The synchronized wrapper covers single
   * calls only, so iteration must hold the set's lock.
   */
  protected final Set subscribedDuids = Collections.synchronizedSet( new TreeSet() );
  /**
   * Duids that were subscribed but have had no node update yet. onNodeUpdate removes them, and an
   * unsubscribe removes them too.
   */
  protected final Set pendingDuids    = Collections.synchronizedSet( new TreeSet() );


  /**
   * Starts the representer once the connector has given it its output and its request sink.
   */
  public void onConnected()
  {
    launch();
  }

  public void activate()
  {
    launch();
  }

  public void deactivate()
  {
    halt();
  }

  /**
   * Creates the listener once and registers it with the subscription target.
   */
  protected void registerListener()
  {
    // Keeps the listener single, so later calls never register a second one with the target.
    if ( null != listener )
    {
      return;
    }

    listener = new RepresenterListener( this );
    subscriptionTarget.addListener( listener );

  }


  /**
   * Subscribes the subtree root.
   */
  protected void subscribe()
  {
    updateSubscription( subTreeRootDuid, true );
  }


  /**
   * Unsubscribes the subtree root.
   */
  protected void unsubscribe()
  {
    updateSubscription( subTreeRootDuid, false );
  }


  /**
   * Set the <code>SubTreeRoot</code>, the <code>Representer</code> shall subscribe on.
   *
   * @param   subTreeRootDuid
   */
  protected void setSubTreeRoot(qnext.external.services.common.data.Duid subTreeRootDuid )
  {
    // The root can be set while it still holds Duid.ONE, or set again to the same value. Any other
    // change is printed and ignored.
    if ( false == qnext.external.services.common.data.Duid.ONE.equals( this.subTreeRootDuid ) &&
            false == subTreeRootDuid.equals( this.subTreeRootDuid ) )
    {
      System.out.println( "Error in " + this.getClass().getName() +
              ":setSubTreeRootDuid: subTreeRootDuid is initialized already." );
      return;
    }
    this.subTreeRootDuid = subTreeRootDuid;
    // subscriptionTarget is only assigned in RepresenterLifecycle.onStart, so this must run after
    // start.
    registerListener();
  }

  protected qnext.external.services.common.data.Duid getSubTreeRoot() {
    return subTreeRootDuid;
  }

  /**
   * Passes a received representation to this <code>Representer</code>.
   *
   * @param   vh    A <code>Marked</code> object to be represented.
   */
  public abstract void setOutUpdateRepresentation( Marked vh );


  /**
   *
   * @return   A <code>MessageListener</code> to access the <code>Representer</code> from some outside
   *           environment.
   */
  public abstract MessageListener getInSelectRepresentation();


  /**
   * Set an external <code>Acceptor</code> to this <code>Representer</code>.
   *
   * @param requestSink
   */
  public void setRequestSink( final Acceptor requestSink )
  {
    this.requestSink = requestSink;
  }


  /**
   *
   * @return  The <code>Acceptor</code> receiving the subscriptions.
   */
  protected Acceptor getRequestSink()
  {
    return requestSink;
  }


  /**
   * Called for every node update received by the listener.
   *
   * @param   vh  The appearing <code>ValueHolder</code> containing a <code>DataTreeNode</code>.
   */
  protected abstract void onStatusChanged(qnext.external.services.lib.holder.ValueHolder vh);


  /**
   * Creates the <code>RepresenterLifecycle</code> <code>Task</code> and returns it to be added to this object.
   *
   * @see qnext.external.services.lib.framework.component.ComponentBase#createRequestFactory()
   */
  @Override
  protected qnext.external.services.lib.framework.component.Task createRequestFactory()
  {
    return new RepresenterLifecycle( this );
  }


  protected void updateSubscriptions(Collection duidList, boolean append)
  {
    if (duidList == null || duidList.size() == 0)
    {
      return;
    }
    // Passing one of our own sets in would let updateSubscription change that set while we iterate
    // it. Iterating a copy avoids ConcurrentModificationException.
    if (duidList == subscribedDuids || duidList == pendingDuids )
    { // cloning to prevent inline concurrent modification
      Collection newList = new TreeSet();
      newList.addAll(duidList);
      duidList = newList;
    }

    // Iterating a synchronized set needs its lock. For the copy this lock is local and has no
    // effect.
    synchronized (duidList)
    {
      for (Iterator p = duidList.iterator(); p.hasNext(); )
      {
        qnext.external.services.common.data.Duid end = (qnext.external.services.common.data.Duid)p.next();
        updateSubscription(end, append);
      }
    }
  }


  protected void updateSubscription(qnext.external.services.common.data.Duid end, boolean append)
  {
    // Duid.ONE counts as "no root set", so subscribing before setSubTreeRoot throws. After destroy
    // the root is null and this throws as well.
    if ( subTreeRootDuid.equals( qnext.external.services.common.data.Duid.ONE ) )
    {
      throw new NullPointerException( "Representer::updateDuidSubscription( Duid.UNDEFINED )" );
    }

    // Carries the shared listener, which stays null until registerListener has run.
    Subscription item = new Subscription( end, listener, append);

    // The sets change before the request is sent. If accept fails they still show the new state.
    if ( true == append )
    {
      subscribedDuids.add(end);
      pendingDuids.add(end);
    }
    else
    {
      subscribedDuids.remove(end);
      pendingDuids.remove(end);
    }

    try
    {
      // Any failure here, including a NullPointerException from a sink that is not set, is printed
      // and not passed on.
      getRequestSink().accept( item );
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }

  }

  private class RepresenterListener extends qnext.external.services.lib.framework.component.ListenerBase implements ResultListener {

    private boolean firstUpdateSeen;

    public RepresenterListener(qnext.external.services.lib.framework.component.ComponentBase comp) {
      super(comp);
    }

    public void onNodeUpdate(qnext.external.services.lib.holder.ValueHolder vh) {
      qnext.external.services.common.data.node.DataTreeNode node = (qnext.external.services.common.data.node.DataTreeNode)vh.getValue();
      // The first update for a Duid ends its pending state.
      pendingDuids.remove(node.getDuid());
      onStatusChanged(vh);
    }

    @Override
    public void onResult(qnext.external.services.lib.holder.ValueHolder vh) {
      qnext.external.services.common.data.node.DataTreeNode node = (qnext.external.services.common.data.node.DataTreeNode)vh.getValue();

      qnext.external.services.common.data.Duid duid = node.getDuid();
      if (duid.longValue() == 1L) {
        if (firstUpdateSeen) {
        }
        firstUpdateSeen = true;
      }
      handleResult(vh);
    }
  }


  /**
   * The class <code>RepresenterLifecycle</code> implements <code>onStart()</code> and
   * <code>onStop()</code> to activate the subscription target on start and to remove the
   * listener and unsubscribe all subscribed <code>Duid</code>s on stop.
   */
  public class RepresenterLifecycle extends qnext.external.services.lib.framework.component.Task {

    public RepresenterLifecycle(qnext.external.services.lib.framework.component.ComponentBase parent) {
      super(parent);
    }


    @Override
    public qnext.external.services.lib.framework.component.State onStart() {
      qnext.external.services.lib.framework.component.ServiceLocator locator = getParent().getLocator();
      subscriptionTarget = locator.createTarget(1, representerName);
      subscriptionTarget.activate();
      if (null != listener) {
        subscriptionTarget.addListener(listener);
      }
      return super.onStart();
    }


    /**
     * Removes the listener, releases the subscription target and unsubscribes
     * all subscribed <code>Duid</code>s.
     */
    @Override
    public qnext.external.services.lib.framework.component.State onStop() {
      // The listener is removed first, so no updates arrive while everything is being
      // unsubscribed.
      if (null != listener) {
        subscriptionTarget.removeListener(listener);
      }
      getParent().getLocator().release(representerName);
      // Passing subscribedDuids makes updateSubscriptions iterate a copy, because each call
      // removes from this set.
      updateSubscriptions( subscribedDuids, false );
      return super.onStop();
    }
  }


  // 0: not destroyed yet, 1: destroy already started
  private int destroyState = 0;

  /**
   * Clears the subscription sets and releases the references; a call made
   * after the state was set returns without doing anything.
   */
  @Override
  public void destroy()
  {
    if ( destroyState == 0 )
    {
      synchronized( this )
      {
        if ( destroyState == 0 )
        {
          destroyState = 1;
        }
      }
    }
    else if ( destroyState == 1)
    {
      return;
    }

    // Only the first call gets this far. A call that finds destroyState already at 1 returns
    // above.
    super.destroy();

    subscribedDuids.clear();
    pendingDuids.clear();

    // From here on subscribe, unsubscribe and updateSubscription throw NullPointerException.
    subTreeRootDuid = null;

    requestSink = null;

  }


}
