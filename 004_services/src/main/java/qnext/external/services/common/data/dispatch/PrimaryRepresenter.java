package qnext.external.services.common.data.dispatch;

import java.util.ArrayList;
import java.util.List;

import qnext.external.services.common.data.DispatchEvent;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.PropertyBag;
import qnext.external.services.common.data.interf.Emitter;
import qnext.external.services.common.data.interf.Marked;
import qnext.external.services.common.data.interf.MessageListener;
import qnext.external.services.common.data.interf.PropertyHolder;
import qnext.external.services.common.data.interf.Responder;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.NodeId;
import qnext.external.services.common.data.node.DataTreeNode;
import qnext.external.services.lib.holder.ValueHolder;

/**
 * Represents the children of a node as a list: once the node is read it dispatches the number of
 * its children (offset -1), subscribes them, and dispatches each child read with its place among
 * them and its properties.
 */
public class PrimaryRepresenter extends AbstractRepresenter
{
  private Emitter outUpdate;
  private final ListSelector inSelect = new ListSelector();
  private NodeContainer parent;

  @Override
  public void setOutUpdateRepresentation( Marked vh )
  {
    // Throws ClassCastException unless the output is an Emitter.
    outUpdate = (Emitter)vh;
  }

  @Override
  public MessageListener getInSelectRepresentation()
  {
    return inSelect;
  }

  @Override
  protected void onStatusChanged( ValueHolder vh )
  {
    DataTreeNode node = (DataTreeNode)vh.getValue();
    Emitter out = outUpdate;
    // Without an output nothing is emitted, and parent is not changed.
    if ( null == out )
    {
      return;
    }
    if ( node.getDuid().equals( getSubTreeRoot() ) )
    {
      // A selected node that is not a container lists nothing.
      if ( false == node instanceof NodeContainer )
      {
        return;
      }
      NodeContainer container = (NodeContainer)node;
      NodeContainer.ChildList list = container.getChildList();
      int count = list.getCount();
      // Duids are gathered in the order of the child list.
      List children = new ArrayList( count );
      for ( int i = 0; i < count; i++ )
      {
        children.add( list.getDuid( i ) );
      }
      // Set before the children are subscribed, because their reads look it up to find their
      // place.
      parent = container;
      // The header entry, for example offset -1 and count 3 for a node with three children.
      out.emit( new ValueHolder( new DispatchEvent( new DispatchNode[] {
        new DispatchNode( propertiesOf( node ), new NodeId( node ), -1, count ) } ) ) );
      // Subscribed only after the header is emitted, so the count goes out first.
      updateSubscriptions( children, true );
    }
    else
    {
      NodeContainer current = parent;
      // A negative offset, whether because nothing is listed yet or because find does not place
      // the node, drops the read.
      int offset = ( null == current ) ? -1 : current.getChildList().find( node.getDuid() );
      if ( 0 > offset )
      {
        return;
      }
      // A child that is not a container reports 0 children.
      int count = ( node instanceof NodeContainer ) ? ( (NodeContainer)node ).getChildList().getCount() : 0;
      out.emit( new ValueHolder( new DispatchEvent( new DispatchNode[] {
        new DispatchNode( propertiesOf( node ), new NodeId( node ), offset, count ) } ) ) );
    }
  }

  static PropertyBag propertiesOf( DataTreeNode node )
  {
    // Null for nodes that hold no properties.
    return ( node instanceof PropertyHolder ) ? ( (PropertyHolder)node ).getProperty() : null;
  }

  /**
   * Selects the node whose children are listed, then asks for them.
   */
  private class ListSelector implements Responder
  {
    public void onMessage( Duid duid )
    {
      // Only selects the node. The subscribe waits for respond, whatever the response holds.
      setSubTreeRoot( duid );
    }

    public void respond( ValueHolder response )
    {
      subscribe();
    }
  }
}
