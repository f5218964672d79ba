/*
 * Defines the category node of the library tree, whose "CategoryName" property decides whether it
 * is a playlist, shared playlist, shared playlist list or now-playing list. Those checks drive
 * caching and initialization, and they add tags to toString. On initialization a sender-side
 * category that is not the shared playlist list detaches its children from the root and
 * unsubscribes. A receiver-side ordinary category moves its media children under the node with
 * DUID_6 and unsubscribes. onStatusChanged must store a nested PlatformSenders sender before
 * onDestroy extracts through it, and the property bag is written and read right after the base
 * fields.
 */
package qnext.external.services.jukebox.common.library;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.PropertyBag;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.interf.PropertyHolder;
import qnext.external.services.common.data.node.DuidParentNodeRelation;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.NodeFactory;
import qnext.external.services.common.data.node.NodeId;
import qnext.external.services.common.data.node.NodeParams;
import qnext.external.services.common.data.node.NodeSet;
import qnext.external.services.common.data.node.NodeSide;
import qnext.external.services.common.data.send.PlatformSenders;
import qnext.external.services.common.data.send.api.Sender;
import qnext.external.services.common.cache.CacheKey;
import qnext.external.services.jukebox.common.JukeboxModule;
import qnext.external.services.jukebox.common.nodecache.NodeSetCache;
import qnext.external.services.lib.io.stream.DataReader;
import qnext.external.services.lib.serial.io.ByteStreamable;
import qnext.external.services.lib.io.stream.HashedKey;
import qnext.external.services.lib.holder.ValueHolder;

public class CategoryNode extends NodeContainer implements ByteStreamable,PropertyHolder
{
    public static final Duid DUID_2=new Duid(2);
    public static final Duid DUID_3=new Duid(3);
    public static final Duid DUID_4=new Duid(4);
    public static final Duid DUID_6=new Duid(6); // Virtual Root
    
	/**
	 * Static fields initialize in declaration order, so the blank instance, built from all-null
	 * params, exists when it is handed to the factory to register the type with the jukebox
	 * module.
	 */
	private static final String typeName="Category";    
    private static final HashedKey hashedKey=null;
	private static final CategoryNode blankInstance=new CategoryNode(new NodeParams(null,null,null,null));
	public static final Tuid tuid=NodeFactory.registerNodeType(blankInstance,new Tuid.Serial(0),JukeboxModule.getInstance());
	private static final String[] fieldNames={"Name"};
	protected transient Sender sender;
	/**
	 * Compared against a sender's declaring class, so only sender classes nested in
	 * PlatformSenders match, and top-level sender classes never do.
	 */
	private static final Class senderOwnerClass=new PlatformSenders().getClass();	
	private PropertyBag property=new PropertyBag();
	
    public CategoryNode(NodeParams params)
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
        return(tuid);
    }
    
    @Override
	public void onStatusChanged(Sender sender)
	{
		super.onStatusChanged(sender);		
		// getDeclaringClass returns null for a top-level class, which can never equal
		// senderOwnerClass.
		Class test=sender.getClass().getDeclaringClass();
		if(test == senderOwnerClass)
		{
            ((PlatformSenders.PlatformSender)sender).setFieldNames(fieldNames);            
			this.sender=sender;
		}
	}	
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Requires onStatusChanged to have stored a platform sender first; the node wrapped in a
		// ValueHolder is what gets extracted.
		beginExtraction(sender);
		ValueHolder valueHolder=new ValueHolder(this);
		sender.extract(valueHolder);
	}        
    
   @Override
    protected void onInitialize()
    {
        super.onInitialize();
        // The node set supplies both the parent relation table and the side, so the same node acts
        // differently on sender and receiver.
        NodeSet nodeSet=this.getDataTree();
        DuidParentNodeRelation dpnr=nodeSet.getDuidParentNodeRelation();
        NodeSide side=nodeSet.getSide();
        if(side==NodeSide.SENDER)
        { 
            // A missing CategoryName is treated as a category other than the shared playlist list.
            if(false==isSharedPlaylistList())
            {
                // Disconnect from root
                ChildList cl=getChildList();
                // Each child, whatever its type, is detached from the root in the parent relation
                // table.
                int count=cl.getCount();
                for(int ii=0;ii<count;ii++)
                {
                    dpnr.detachFromRoot(cl.getDuid(ii));
                }
                // Stops updates for this category once its children are detached.
                nodeSet.setSubscriptionState(getDuid(), false);
            }    
        } else
        {
            // On the receiver, gather media children under the virtual root
            if(false==isPlaylist()&&false==isSharedPlaylistList()&&false==isNowPlaying()&&false==getDuid().equals(DUID_6))
            {
                // The cast assumes the node at DUID_6 is a CategoryNode.
                CategoryNode dstRoot=(CategoryNode)
                    nodeSet.duidToNode(DUID_6);
                ChildList cl=getChildList();
                int count=cl.getCount();
                for(int ii=0;ii<count;ii++)
                {
                    Duid duid=cl.getDuid(ii);
                    Tuid tuid=cl.getTuid(ii);
                    boolean isShared=false;
                    // Only media children move; category and other children stay where they are.
                    if(true==tuid.equals(MediaNode.tuid))
                    {
                        // When the media is already a child of the virtual root, this category is
                        // dropped from its parents and the relation is pointed at the root,
                        // without adding a second child entry.
                        if(dstRoot.getChildList().hasChild(duid))
                        {
                            // Already under the virtual root: only move the parent relation
                            Collection col=
                                dpnr.getParents(duid);
                            for(Iterator it=col.iterator();it.hasNext();)
                            {
                                Duid elem=(Duid)it.next();
                                if(elem.equals(getDuid()))
                                {
                                    isShared = true;
                                    break;
                                }
                            }
                            if(isShared)
                            {
                                dpnr.removeRelation(duid, getDuid());                            
                                dpnr.update(duid, dstRoot);
                            }
                            // Skips the reparenting below even when this category was not among
                            // the parents.
                            continue;
                        }
                        // Reparent
                        dpnr.removeRelation(duid,getDuid());
                        NodeId child=cl.getChild(ii);
                        dstRoot.getChildList().addChild(child,-1);
                    }
                }
                // Done after all media have moved, so the emptied category stops receiving
                // updates.
                nodeSet.setSubscriptionState(getDuid(), false);
            }
        }
	}
    
    @Override
    public boolean isCacheable()
    {
        // Nodes with a DUID of 6 or less are never cached, e.g. DUID_2 or the virtual root. A node
        // with DUID 7 named "Playlist" is not cached, and one named "NowPlaying" is.
        if(getDuid().longValue()<=DUID_6.longValue())
        {
            return(false);
        }        
        boolean playlist=isPlaylist();
        if(playlist)
        {
            return(false);
        }
        return(true);
    }
	
	@Override
	public CacheKey getCacheSubKey()
	{
		// Every category in the same node set gets the same category info key from that set's
		// cache.
		CacheKey ret=NodeSetCache.findNodeSetCache(getDataTree()).getCategoryInfoKey();            
		return(ret);
	}    
    
    public boolean isPlaylist()
	{
        // Both "Playlist" and "SPlaylist" count, so a shared playlist is also a playlist; a
        // missing name gives false.
        String type=getProperty().getString("CategoryName");
        if(null==type)
        {
            return false;
        }
		if(!type.equals("Playlist") && !type.equals("SPlaylist"))
		{
            return false;
        }
		return true;
	}
    
    public boolean isSharedPlaylistList()
	{
        String type=getProperty().getString("CategoryName");
        if(null==type)
        {
            return(false);
        }
		// Only the exact name "SListPlaylist" matches.
		boolean ret=type.equals("SListPlaylist");
		return(ret);
	}    
	
	public boolean isNowPlaying()
	{
        String type=getProperty().getString("CategoryName");
        if(null==type)
        {
            return(false);
        }
		return(type.equals("NowPlaying"));
	}	
    
    public boolean isSharedPlaylist()
	{
        String type=getProperty().getString("CategoryName");
        if(null==type)
        {
            return(false);
        }
		return(type.equals("SPlaylist"));
	}
    
    @Override
    public String toString()
    {
        // A node named "SPlaylist" gets both " SharedPlaylist" and " Playlist" appended, in that
        // order.
        String ret = super.toString();
        if(isSharedPlaylist())
        {
            ret += " SharedPlaylist";
        }
        if(isPlaylist())
        {
            ret += " Playlist";
        }
        if(isNowPlaying())
        {
            ret += " NowPlaying";
        }
        return(ret);
    }

	public PropertyBag getProperty() {
		return property;
	}

	public void setProperty(PropertyBag property) {
		this.property = property;
	}
    
	@Override
	protected void writeFields(DataOutputStream output) throws IOException
	{
		super.writeFields(output);
        // readFields reads the bag in the same position, after the base fields.
        property.toByteStream(output);
	}
    
	@Override
	protected void readFields(DataReader input) throws IOException
	{
		super.readFields(input);	
        property.fromByteStream(input);
	}   
	
	public int getCategoryCount()
	{
		ChildList cl=getChildList();
		// Counts only children whose type id is CategoryNode.tuid.
		return(cl.countOfType(CategoryNode.tuid));
	}
	
	public int getMediaCount()
	{
		ChildList cl=getChildList();
		return(cl.countOfType(MediaNode.tuid));
	}    
}
