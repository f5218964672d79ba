/*
 * Forwards the key of each received packet to an owned NotificationManager, and serves as that
 * manager's outlet: its sendStateChange and insertRecord calls go to the byte handler and node
 * subscriber set through the two setters, so both must be set before the manager runs. The start
 * task hands the manager the NodeCache found among the services, and the manager reads that cache
 * when it receives keys.
 */
package qnext.external.services.common.data.dispatch;

import qnext.external.services.common.data.DataRecord;
import qnext.external.services.common.data.ItemKey;
import qnext.external.services.common.data.interf.BatchListener;
import qnext.external.services.common.data.interf.ByteHandler;
import qnext.external.services.common.data.interf.MessageKinds;
import qnext.external.services.common.data.interf.NodeSubscriber;
import qnext.external.services.common.data.interf.Visitor;
import qnext.external.services.common.data.node.NodeId;
import qnext.external.services.common.data.packet.WrapperPacket;
import qnext.external.services.lib.framework.component.ComponentBase;
import qnext.external.services.lib.framework.component.State;
import qnext.external.services.lib.framework.component.Task;

/**
 * Owns a <code>NotificationManager</code>, forwards received packets to it and
 * sends the state changes and record inserts it requests.
 */
public class NotificationHub
    extends DataRecord
    implements MessageKinds
{
  private NotificationManager notificationManager;

  public NotificationHub()
  {
    this.notificationManager =  new NotificationManager( this );
  }

  public NotificationManager getNotificationManager()
  {
    return notificationManager;
  }

  /**
   * A NodeCache is built with a null argument only to get its class, which is the key for the
   * service lookup on start.
   */
  private final static Class nodeTreeClass = new NodeCache(null).getClass();

  /**
   * Passes the key of every received packet to the notification manager.
   */
  private Visitor eventListener = new Visitor()
  {
    public void visit(WrapperPacket pkt)
    {
      ItemKey key = pkt.getWrapped();
      notificationManager.receive(key);
    }
  };

  public Visitor getEventListener()
  {
    return eventListener;
  }

  public BatchListener getBatchListener()
  {
    return getNotificationManager();
  }

  private ByteHandler updateSink;
  private NodeSubscriber nodeInserter;
  public void setUpdateSink( ByteHandler sink )
  {
    this.updateSink = sink;
  }

  public void setNodeSubscriber( NodeSubscriber c )
  {
    this.nodeInserter = c;
  }

  protected void sendStateChange( ItemKey key, boolean activate )
  {
    // 1 activates, 2 deactivates
    byte kind = (true == activate) ? KIND_ACTIVATE : KIND_DEACTIVATE;
    // Needs setUpdateSink to have been called first; the kind byte and the key are passed on
    // unchanged.
    updateSink.onByteMessage( kind, key );
  }

  protected void insertRecord( NodeId node )
  {
    // The sink is given a new NodeId built from the node, not the node itself.
    NodeId query = new NodeId( node );
    nodeInserter.onNode( query );
  }

  @Override
  protected Task createRequestFactory()
  {
    return new Task( this ) {
      @Override
      public State onStart()
      {
        NodeCache nodeCache =
          (NodeCache)NotificationHub.this.getServices().lookup( nodeTreeClass );

        // Until this runs the manager has no node tree.
        notificationManager.setNodeTree( nodeCache );

        return super.onStart();
      }
    };
  }
}
