package qnext.external.services.common.data.dispatch;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.FallbackListener;
import qnext.external.services.common.data.interf.Marked;
import qnext.external.services.common.data.interf.MessageListener;
import qnext.external.services.common.data.interf.Waitable;
import qnext.external.services.common.data.node.DataTreeNode;
import qnext.external.services.lib.holder.ValueHolder;

/**
 * Represents the properties of one node: each time the node is read its properties are handed
 * on.
 */
public class SecondaryRepresenter extends AbstractRepresenter
{
  private Waitable outUpdate;
  private final PropertySelector inSelect = new PropertySelector();

  @Override
  public void setOutUpdateRepresentation( Marked vh )
  {
    // Throws ClassCastException unless the output is a Waitable.
    outUpdate = (Waitable)vh;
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
    Waitable out = outUpdate;
    // Only reads of the selected node are handed on. Reads of other nodes are dropped.
    if ( null != out && node.getDuid().equals( getSubTreeRoot() ) )
    {
      // The value handed on is null when the node holds no properties.
      out.onComplete( new ValueHolder( PrimaryRepresenter.propertiesOf( node ) ) );
    }
  }

  /**
   * Selects the node, then asks for it.
   */
  private class PropertySelector implements FallbackListener
  {
    public void onMessage( Duid duid )
    {
      // Selecting alone does not subscribe. onFallback does, whatever the fallback value.
      setSubTreeRoot( duid );
    }

    public void onFallback( ValueHolder fallback )
    {
      subscribe();
    }
  }
}
