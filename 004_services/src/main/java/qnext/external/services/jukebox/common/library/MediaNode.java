/*
 * Defines the media node of the library tree: a property bag plus chunk container children, one
 * per quality level. onStatusChanged keeps the platform, seek browser and sub tree builder senders
 * by their declaring class. onDestroy installs one dispatch handler per quality level before
 * extracting through the platform sender. The three sink getters each scan the node's tasks for a
 * task type and return its result sink. formatDuration turns a microsecond duration into a
 * clock-style string using cached formatters.
 */
package qnext.external.services.jukebox.common.library;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import qnext.external.services.common.data.PropertyBag;
import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.dispatch.DispatchNode;
import qnext.external.services.common.data.interf.Identified;
import qnext.external.services.common.data.interf.PropertyHolder;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.NodeFactory;
import qnext.external.services.common.data.node.NodeId;
import qnext.external.services.common.data.node.NodeParams;
import qnext.external.services.common.data.node.NodeSet;
import qnext.external.services.common.data.send.NodeFiller;
import qnext.external.services.common.data.send.NodeRequester;
import qnext.external.services.common.data.send.PlatformSenders;
import qnext.external.services.common.data.send.StreamBase;
import qnext.external.services.common.data.send.api.Sendable;
import qnext.external.services.common.data.send.api.Sender;
import qnext.external.services.common.data.send.sink.NodeSink;
import qnext.external.services.common.cache.CacheKey;
import qnext.external.services.jukebox.browse.SeekBrowser;
import qnext.external.services.jukebox.browse.SubTreeBuilder;
import qnext.external.services.jukebox.common.JukeboxModule;
import qnext.external.services.jukebox.common.nodecache.NodeSetCache;
import qnext.external.services.jukebox.common.media.QualityLevel;
import qnext.external.services.lib.io.stream.DataReader;
import qnext.external.services.lib.serial.io.ByteStreamable;
import qnext.external.services.lib.io.stream.HashedKey;
import qnext.external.services.lib.holder.ValueHolder;

public class MediaNode extends NodeContainer implements PropertyHolder,ByteStreamable,Sendable, Identified
{
	private static final String typeName="Media";    
    private static final HashedKey hashedKey=null;    
	private static final MediaNode blankInstance=new MediaNode(new NodeParams(null,null,null,null));
	public static final Tuid tuid=NodeFactory.registerNodeType(blankInstance,new Tuid.Serial(0),JukeboxModule.getInstance());	
	/**
	 * Handed to the platform sender when it is stored.
	 */
	private static final String[] fieldNames={"Name","BitRate"};
	protected transient Sender sender;
	private static final Class senderOwnerClass=new PlatformSenders().getClass();
	private transient Sender subTreeSender;
	private static final Class subTreeBuilderClass=new SubTreeBuilder().getClass();	
	private transient Sender seekSender;
	private static final Class seekBrowserClass=new SeekBrowser().getClass();
    private PropertyBag property=new PropertyBag();
    
	/**
	 * Soft references let the garbage collector drop the cached formatters under memory pressure;
	 * formatDuration rebuilds them on demand.
	 */
	private static Reference shortFormatRef;
	private static Reference longFormatRef;
    
    public MediaNode(NodeParams constructParam)
    {
        super(constructParam);
    }
    
    @Override
    public Object getNodeType()
    {
        return typeName;
    }
    
    @Override
    public Tuid getTuid()
    {
        return tuid;
    }   
	
	@Override
	public void onStatusChanged(Sender sender)
	{
		super.onStatusChanged(sender);		
		// The three checks are independent, and each stores the sender only when its declaring
		// class matches.
		Class test=sender.getClass().getDeclaringClass();
		if(test == senderOwnerClass)
		{
			PlatformSenders.PlatformSender platformSender=(PlatformSenders.PlatformSender)sender;
            platformSender.setFieldNames(fieldNames);            
			this.sender=sender;
		}
		if(test == seekBrowserClass)
		{
			this.seekSender=sender;
		}		
		if(test == subTreeBuilderClass)
		{
			this.subTreeSender=sender;
		}			
	}
	
    @Override
	public void onDestroy()
	{
        // One chunk container handler per quality level
        DispatchNode[] handlers=new DispatchNode[QualityLevel.count()];        
        int count=handlers.length;
        for(int ii=0;ii<count;ii++)
        {
            DispatchNode handler=new DispatchNode(null,
                new NodeId(ChunkContainerNode.tuid),ii,count);
            handlers[ii]=handler;
        }
        // Handlers are installed before the extraction begins.
        setHandlers(handlers);
		beginExtraction(sender);
		ValueHolder valueHolder=new ValueHolder(this);
		// Requires onStatusChanged to have stored a platform sender first.
		sender.extract(valueHolder);
	}        
    
	@Override
	public CacheKey getCacheSubKey()
	{
		// Every media node in the same node set gets the same media info key from that set's
		// cache.
		CacheKey ret=NodeSetCache.findNodeSetCache(getDataTree()).getMediaInfoKey();            
		return(ret);
	}	
    
	@Override
	public boolean isCacheable()
	{
		return true;
	}
	
	@Override
	protected void onInitialize()
	{
		super.onInitialize();
		NodeSet nodeSet=this.getDataTree();
		// Unsubscribes on both sender and receiver.
		nodeSet.setSubscriptionState(getDuid(), false);		
	}	
	
	public PropertyBag getProperty()
	{
		return(property);
	}
	
	public void setProperty(PropertyBag property)
	{
		this.property=property;
	} 

	/**
	 * The sink of the node filler registered on this node, or null.
	 */
	public NodeSink getDataSink()
	{
		// Returns the first NodeFiller in task order; null when there are no tasks or none
		// matches.
		Collection tasks=getTasks();
		if(null!=tasks)
		{
			for(Iterator it=tasks.iterator();it.hasNext();)
			{
				Object task=it.next();
				if(task instanceof NodeFiller)
				{
					return(((NodeFiller)task).getResultSink());
				}
			}
		}
		return(null);
	}

	/**
	 * The sink of the sub tree builder registered on this node, or null.
	 */
	public NodeSink getTreeSink()
	{
		// Returns the first NodeRequester in task order; null when there are no tasks or none
		// matches.
		Collection tasks=getTasks();
		if(null!=tasks)
		{
			for(Iterator it=tasks.iterator();it.hasNext();)
			{
				Object task=it.next();
				if(task instanceof NodeRequester)
				{
					return(((NodeRequester)task).getResultSink());
				}
			}
		}
		return(null);
	}

	/**
	 * The sink of the seek browser registered on this node, or null.
	 */
	public NodeSink getBrowseSink()
	{
		// Returns the first StreamBase in task order; null when there are no tasks or none
		// matches.
		Collection tasks=getTasks();
		if(null!=tasks)
		{
			for(Iterator it=tasks.iterator();it.hasNext();)
			{
				Object task=it.next();
				if(task instanceof StreamBase)
				{
					return(((StreamBase)task).getResultSink());
				}
			}
		}
		return(null);
	}

	public Sender getSeekSender()
	{
		return(seekSender);
	}
	
	public Sender getSubTreeSender()
	{
		return(subTreeSender);
	}

    @Override
    public Sender getSender() {
        return(super.getSender());
    }

	@Override
	protected void writeFields(DataOutputStream output) throws IOException
	{
		super.writeFields(output);	
        property.toByteStream(output);
	}

	@Override
	protected void readFields(DataReader input) throws IOException
	{
		super.readFields(input);	
        property.fromByteStream(input);
	}

	@Override
	public int getIdentifier()
	{
		// Every media node reports -1.
		return(-1);
	}
	
	public static String formatDuration(Long durationMicros)
	{
		// Unboxing a null Long throws NullPointerException here.
		long micros=durationMicros;		
		// Integer division drops the sub-millisecond part, e.g. 125,000,999 µs becomes 125,000 ms.
		long millis=micros/1000;
		// Formatting a date this many milliseconds after the epoch in GMT renders the elapsed time
		// without a zone offset.
		Date date=new Date(millis);
		// Under one hour gives "mm:ss", e.g. 125,000 ms gives "02:05"; 3,725,000 ms gives
		// "01:02:05" with "HH:mm:ss".
		boolean lessThanAnHour=millis<60*60*1000;
		DateFormat formatter=null;
		if(lessThanAnHour)
		{
			SimpleDateFormat shortFormat=null;
			// The referent is read once into a local, so a collection between check and use cannot
			// leave a null formatter.
			if(null==shortFormatRef || null==(shortFormat=(SimpleDateFormat)shortFormatRef.get()))
			{
				shortFormat=new SimpleDateFormat("mm:ss");
				shortFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
				shortFormatRef=new SoftReference(shortFormat);
			}
			formatter=shortFormat;
		}else
		{
			SimpleDateFormat longFormat=null;
			if(null==longFormatRef || null==(longFormat=(SimpleDateFormat)longFormatRef.get()))
			{
				longFormat=new SimpleDateFormat("HH:mm:ss");
				longFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
				longFormatRef=new SoftReference(longFormat);
			}
			formatter=longFormat;
		}
		String ret=formatter.format(date);
		return(ret);
	}

}
