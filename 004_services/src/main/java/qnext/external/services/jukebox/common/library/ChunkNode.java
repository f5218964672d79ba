/*
 * Defines the leaf node holding one block of audio bytes with its start and end times, child of a
 * ChunkContainerNode. It serializes as an int length, the bytes, then the two times; null data is
 * written as length zero. Receiver-side chunks are always cacheable, and sender-side chunks only
 * when their container's quality is not BEST. onStatusChanged keeps the sub tree builder sender,
 * which onDestroy extracts through and attachSink finishes.
 */
package qnext.external.services.jukebox.common.library;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.error.DataTreeException;
import qnext.external.services.common.data.node.NodeFactory;
import qnext.external.services.common.data.node.NodeParams;
import qnext.external.services.common.data.node.NodeSet;
import qnext.external.services.common.data.node.DataTreeNode;
import qnext.external.services.common.data.send.api.Sender;
import qnext.external.services.common.data.send.sink.NodeSink;
import qnext.external.services.common.cache.CacheKey;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.browse.SubTreeBuilder;
import qnext.external.services.jukebox.common.JukeboxModule;
import qnext.external.services.jukebox.common.media.QualityLevel;
import qnext.external.services.lib.io.stream.DataReader;
import qnext.external.services.lib.serial.io.ByteStreamable;
import qnext.external.services.lib.io.stream.HashedKey;
import qnext.external.services.lib.holder.ValueHolder;

public class ChunkNode extends DataTreeNode implements ByteStreamable
{
	private static final String typeName="Chunk";
	private static final HashedKey hashedKey=null;    
	private static final ChunkNode blankInstance=new ChunkNode(new NodeParams(null,null,null,null));
	public static final Tuid tuid=NodeFactory.registerNodeType(blankInstance,new Tuid.Serial(0),JukeboxModule.getInstance());	
	private static final Class subTreeBuilderClass=new SubTreeBuilder().getClass();
	private transient Sender sender;
	private byte[] data;
	private long startTime;
	private long endTime;    
    /**
     * Looked up in the constructor only when the params carry a data tree, so the blank instance
     * has none.
     */
    private ChunkContainerNode container;

	public ChunkNode(NodeParams params)
	{
		super(params);
		if(null != params.getDataTree())
		{
            container=getContainer();
		}
	}	

	@Override
	public Object getNodeType()
	{
		return(typeName);
	}	
    
    /**
     * Same lookup as the container's getMedia: a DataTreeException gives null, and a parent of
     * another type throws IllegalStateException.
     */
    public ChunkContainerNode getContainer()
	{
		if(null!=container)
		{
            return(container);
		}
		DataTreeNode parent;
        try
        {
            parent=getSingleParent();
        } catch(DataTreeException e)
        {
            Debug.logException(e,
                Debug.ErrorLevel.VERBOSE);
            return(null);
        }
		boolean mismatch=(false==parent.getTuid().equals(ChunkContainerNode.tuid));
		if(mismatch)
		{
			throw(new IllegalStateException("Unsupported Chunk Parent: "+parent));
		}		
		return((ChunkContainerNode)parent);		
	}
	
	public void setData(byte[] data)
	{
		this.data=data;
	}
	
	public byte[] getData()
	{
		return(data);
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
		Class test=sender.getClass().getDeclaringClass();		

		if(test == subTreeBuilderClass)
		{
			this.sender=sender;
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		beginExtraction(sender);
		ValueHolder valueHolder=new ValueHolder(this);
		sender.extract(valueHolder);
	}	
	
	@Override
	public boolean isCacheable()
	{
		// A sender-side chunk is treated as realtime; every receiver-side chunk is cacheable.
		boolean isRealtime=isSender();
		if(false==isRealtime)
		{
			return true;
		}
		ChunkContainerNode container=getContainer();
		// On the sender, a chunk under a container of quality BEST is not cached, while any other
		// quality is.
		if(container.getQuality()!=QualityLevel.BEST)
		{
			return true;
		}
		return false;
	}
	
	@Override
	public CacheKey getCacheSubKey()
	{
		ChunkContainerNode container=getContainer();
		// All chunks of one container share its DUID as cache key.
		CacheKey duid=container.getDuid();
		return(duid);
	}	
	
	@Override
	protected void onInitialize()
	{
		super.onInitialize();
		NodeSet nodeSet=this.getDataTree();
		// Unsubscribes on both sides, unlike ChunkContainerNode, which does so only on the
		// receiver.
		nodeSet.setSubscriptionState(getDuid(), false);
	}
	
	@Override
	protected void writeFields(DataOutputStream output) throws IOException
	{
		super.writeFields(output);
		// Null data is written as length 0, so it reads back as an empty array, not null.
		if(null!=data)
		{
			output.writeInt(data.length);            
			output.write(data);
		}else
		{
			output.writeInt(0);
		}
		output.writeLong(startTime);
		output.writeLong(endTime);		
	}

	@Override
	protected void readFields(DataReader input) throws IOException
	{
		super.readFields(input);	
		int chunkSize=input.readInt();
		// A negative length is rejected before any buffer is allocated.
		if(chunkSize<0)
		{
			throw(new IOException("Invalid chunk size: "+chunkSize));
		}
		byte[] dataBuffer=readChunkData(input,chunkSize);
		long start=input.readLong();
		long end=input.readLong();
		// Fields change only after every read succeeded, so a failing read leaves the old values.
		startTime=start;
		endTime=end;
		data=dataBuffer;
	}	

	private static byte[] readChunkData(DataReader input,int chunkSize) throws IOException
	{
		final int blockSize=8192;
		// Up to 8192 bytes are read into one array of exact size; a length of 0 gives an empty
		// array.
		if(chunkSize<=blockSize)
		{
			byte[] dataBuffer=new byte[chunkSize];
			input.read(dataBuffer);
			return(dataBuffer);
		}
		ByteArrayOutputStream collected=new ByteArrayOutputStream(blockSize);
		byte[] block=new byte[blockSize];
		int remaining=chunkSize;
		// Larger chunks are read block by block, e.g. 20000 bytes as 8192, 8192 and 3616.
		while(remaining>0)
		{
			int n=Math.min(remaining,blockSize);
			// Full blocks reuse one buffer, since their bytes are copied into the collector before
			// the next read; only a short final block gets its own array.
			byte[] piece=(n==blockSize)?block:new byte[n];
			input.read(piece);
			collected.write(piece,0,n);
			remaining-=n;
		}
		return(collected.toByteArray());
	}

	/**
	 * Attaches this chunk, once its audio is set, to the sink of the requester that extracted
	 * it: ends the extraction begun through the sub tree sender.
	 */
	public void attachSink(NodeSink sink, boolean success)
	{
		finishExtraction(sender, success);
	}

	public void setStartTime(long startTime)
	{
		this.startTime=startTime;
	}

	public long getStartTime()
	{
		return(startTime);
	}

	public long getEndTime()
	{
		return(endTime);
	}

	public void setEndTime(long endTime)
	{
		// A negative end time is rejected; the start time has no such check.
		if(endTime<0)
		{
			throw(new IllegalArgumentException("estimatedEndTime="+endTime));
		}
		this.endTime=endTime;
	}
}
