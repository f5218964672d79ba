package qnext.external.services.common.data.dispatch;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.dispatch.select.Selector;
import qnext.external.services.common.data.interf.Marked;
import qnext.external.services.common.data.interf.MessageListener;
import qnext.external.services.common.data.listener.Updater;
import qnext.external.services.common.data.node.DataTreeNode;
import qnext.external.services.lib.holder.ValueHolder;

/**
 * Represents a node that is browsed: the node selected is subscribed, each read of it is handed
 * on, and a refresh reads it again.
 */
public class OptionalRepresenter extends AbstractRepresenter
{
  private Updater outUpdate;
  private final BrowseSelector inSelect = new BrowseSelector();

  @Override
  public void setOutUpdateRepresentation( Marked vh )
  {
    // Throws ClassCastException unless the output is an Updater.
    outUpdate = (Updater)vh;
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
    // Read once into a local so that the null check and the call use the same output.
    Updater out = outUpdate;
    // Reads of any node other than the selected one are dropped.
    if ( null != out && node.getDuid().equals( getSubTreeRoot() ) )
    {
      out.update( vh );
    }
  }

  private class BrowseSelector implements Selector
  {
    public void onMessage( Duid duid )
    {
      selectDuid( duid );
    }

    public void selectDuid( Duid duid )
    {
      // The root is set before subscribing, so the first read is matched against the new node.
      setSubTreeRoot( duid );
      subscribe();
    }

    public void navigate( ValueHolder value )
    {
      // Compared by reference, so only the tertiary constant itself triggers a refresh, not an
      // equal string.
      if ( Selector.tertiary == value.getValue() )
      {
        // Dropping the subscription and taking it again is what makes the node be read again.
        unsubscribe();
        subscribe();
      }
    }
  }
}
