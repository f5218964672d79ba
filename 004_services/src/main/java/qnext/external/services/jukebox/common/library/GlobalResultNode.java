/*
 * Defines a non-cacheable tree node that only carries a property bag. Its type is registered with
 * the jukebox module at class load from a blank instance, and the resulting type id, tuid2, is
 * what getTuid returns.
 */
package qnext.external.services.jukebox.common.library;

import qnext.external.services.common.data.PropertyBag;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.interf.PropertyHolder;
import qnext.external.services.common.data.node.NodeFactory;
import qnext.external.services.common.data.node.NodeParams;
import qnext.external.services.common.data.node.DataTreeNode;
import qnext.external.services.common.data.send.api.Sendable;
import qnext.external.services.jukebox.common.JukeboxModule;

public class GlobalResultNode extends DataTreeNode implements PropertyHolder,Sendable
{
    private static final String typeName="GlobalResult";
    private static final GlobalResultNode blankInstance=new GlobalResultNode(new NodeParams(null,null,null,null));
    /**
     * Registered from the blank instance above, which is built first because static fields
     * initialize in order.
     */
    public static final Tuid tuid2=NodeFactory.registerNodeType(blankInstance,
        new Tuid.Serial(0),
        JukeboxModule.getInstance());
    
    private PropertyBag property = new PropertyBag();
    
    public GlobalResultNode(NodeParams params)
    {
        super(params);
    }    
    
    @Override
    public Object getNodeType()
    {
        return typeName;
    }
    
    @Override
    public Tuid getTuid()
    {
        return tuid2;
    }
    
    @Override
    public boolean isCacheable()
    {
        // Never cached, whatever its properties hold.
        return(false);
    }

	public PropertyBag getProperty() {
		return property;
	}

	public void setProperty(PropertyBag property) {
		this.property = property;
	}
    
}
