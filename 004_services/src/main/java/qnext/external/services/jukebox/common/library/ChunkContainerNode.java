/*
 * Defines the node between a media node and its chunks, holding seek and audio info for one
 * quality level. Its index in the media's child list is its quality level. onStatusChanged keeps
 * the seek browser and sub tree builder senders; onDestroy starts an extraction through the seek
 * sender and attach ends it. A null seek or audio info sets an error code instead of replacing the
 * value, and a nonzero error code keeps the node out of the cache.
 */
package qnext.external.services.jukebox.common.library;

import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.Tuid;
import qnext.external.services.common.data.error.DataTreeException;
import qnext.external.services.common.data.node.NodeContainer;
import qnext.external.services.common.data.node.NodeFactory;
import qnext.external.services.common.data.node.NodeParams;
import qnext.external.services.common.data.node.NodeSet;
import qnext.external.services.common.data.node.DataTreeNode;
import qnext.external.services.common.data.send.api.Sender;
import qnext.external.services.common.data.send.result.ResultSink;
import qnext.external.services.common.cache.CacheKey;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.browse.SeekBrowser;
import qnext.external.services.jukebox.browse.SubTreeBuilder;
import qnext.external.services.jukebox.common.JukeboxModule;
import qnext.external.services.jukebox.common.media.QualityLevel;
import qnext.external.services.lib.audio.file.KAudioInfo;
import qnext.external.services.lib.audio.file.KSeekInfo;
import qnext.external.services.lib.io.stream.DataReader;
import qnext.external.services.lib.serial.io.ByteStreamable;
import qnext.external.services.lib.io.stream.HashedKey;
import qnext.external.services.lib.holder.ValueHolder;

public class ChunkContainerNode extends NodeContainer implements ByteStreamable
{
    private static final String typeName="ChunkContainer";    
    private static final HashedKey hashedKey=null;
    private static final ChunkContainerNode blankInstance=new ChunkContainerNode(new NodeParams(null,null,null,null));
    public static final Tuid tuid=NodeFactory.registerNodeType(blankInstance,
        new Tuid.Serial(0),JukeboxModule.getInstance());  
    
    private transient Sender subTreeSender; 
    private static final Class subTreeBuilderClass=new SubTreeBuilder().getClass(); 
    
    private transient Sender seekSender; 
    private static final Class seekBrowserClass=new SeekBrowser().getClass(); 
    
	/**
	 * Looked up once in the constructor when the params carry a data tree; the blank instance has
	 * none and skips the lookup.
	 */
	private MediaNode media;
	private KSeekInfo seekInfo=new KSeekInfo();
	private KAudioInfo audioInfo=new KAudioInfo();
	public static final int ERROR_NULL_SEEK_INFO=3;
	public static final int ERROR_NULL_AUDIO_INFO=4;    
    
    public ChunkContainerNode(NodeParams params)
    {
        super(params);		
		if(null != params.getDataTree())
		{
			media=getMedia();
		}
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
	
    /**
     * Returns the cached media or looks up the single parent. A DataTreeException is logged
     * verbosely and gives null, and a parent that is not a MediaNode throws IllegalStateException.
     */
    public MediaNode getMedia()
	{
		if(null!=media)
		{
            return(media);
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
		boolean mismatch=(false==parent.getTuid().equals(MediaNode.tuid));
		if(mismatch)
		{
			throw(new IllegalStateException("Unsupported Chunk Parent: "+parent));
		}		
		return((MediaNode)parent);		
	}
    
    public QualityLevel getQuality()
	{
		MediaNode media=getMedia();
		ChildList chunks=media.getChildList();
        // The index of this container among the media's children picks the quality; for example
        // the child at index 2 gets QualityLevel.byIndex(2).
        int chunkIndex=chunks.find(getDuid());
        QualityLevel level;
        level=QualityLevel.byIndex(chunkIndex);
		return(level);
	}
    
    @Override
	public void onStatusChanged(Sender sender)
	{
		super.onStatusChanged(sender);		
		// The two checks are independent, so each sender is kept by the nested class it belongs
		// to.
		Class test=sender.getClass().getDeclaringClass();		
		if(test == seekBrowserClass)
		{
			seekSender=sender;
		}	
		if(test == subTreeBuilderClass)
		{
			subTreeSender=sender;
		}			
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Requires onStatusChanged to have stored a seek browser sender before destruction.
		beginExtraction(seekSender);
		ValueHolder valueHolder=new ValueHolder(this);
		seekSender.extract(valueHolder);
	}	
    
    @Override
    public boolean isCacheable()
    {
		// Any nonzero code, such as 3 after setSeekInfo(null), keeps the node out of the cache.
		if(0!=getErrorCode())
		{
			return false;
		}
        return true;
    }	
	
	@Override
	public CacheKey getCacheSubKey()
	{
		// The node's own DUID serves as its cache key, so each container caches separately.
		CacheKey duid=getDuid();
		return(duid);
	}
    
    
    @Override
	protected void onInitialize()
	{
		super.onInitialize();
		NodeSet nodeSet=getDataTree();
		// The sender keeps its container: the requests for the later chunks are resolved through it.
		if(isReceiver())
		{
			nodeSet.setSubscriptionState(getDuid(), false);
		}
	}    
	
	public KSeekInfo getSeekInfo()
	{
		return(seekInfo);
	}	
	
	public KAudioInfo getAudioInfo()
	{
		return(audioInfo);
	}	
	
	public void setSeekInfo(KSeekInfo seekInfo)
	{
		// On null the previous info stays and ERROR_NULL_SEEK_INFO (3) is recorded.
		if(null==seekInfo)
		{
			setErrorCode(ERROR_NULL_SEEK_INFO);
		} else
		{
			this.seekInfo=seekInfo;
		}
	}
	
	public void setAudioInfo(KAudioInfo audioInfo)
	{
		if(null==audioInfo)
		{
			// On null the previous info stays and ERROR_NULL_AUDIO_INFO (4) is recorded.
			setErrorCode(ERROR_NULL_AUDIO_INFO);
		} else
		{
			this.audioInfo=audioInfo;
		}
	}	
    
    public Sender getSubTreeSender()
	{
		return(subTreeSender);
	}     

	/**
	 * Attaches this chunk container, once its seek and audio info are set, to the result sink
	 * of the stream that extracted it: ends the extraction begun through the seek sender.
	 */
	public void attach(ResultSink sink, boolean success)
	{
		finishExtraction(seekSender, success);
	}
    
	@Override
	protected void writeFields(DataOutputStream output) throws IOException
	{
		super.writeFields(output);	
		// Seek info goes before audio info; readFields reads them in that same order.
		seekInfo.toByteStream(output);
		audioInfo.toByteStream(output);
	}

	@Override
	protected void readFields(DataReader input) throws IOException
	{
		super.readFields(input);
		seekInfo.fromByteStream(input);
		audioInfo.fromByteStream(input);
	}        
}
