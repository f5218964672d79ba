/*
 * Pairs streamed media chunks with seek and tag information before passing them on. Chunk nodes
 * reach chunkHandler while the lifecycle keeps it registered, are queued in arrival order and
 * handed to the extractor. Each later update on the completion handler fills the oldest queued
 * chunk with KSeekInfo and KAudioInfo and attaches it to chunkListener, whose results go back into
 * chunkHandler. The state field stops results and updates once destroyed, and setExtractor must
 * run before chunks or duids arrive, since both paths call the extractor.
 */
package qnext.external.services.jukebox.browse;

import java.util.LinkedList;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.Marked;
import qnext.external.services.common.data.interf.MessageListener;
import qnext.external.services.common.data.node.DataTreeNode;
import qnext.external.services.common.data.send.StreamBase;
import qnext.external.services.common.data.send.result.ResultSink;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.common.library.ChunkContainerNode;
import qnext.external.services.jukebox.common.listeners.NodeListener;
import qnext.external.services.jukebox.common.listeners.PlaylistListener;
import qnext.external.services.lib.audio.file.KAudioInfo;
import qnext.external.services.lib.audio.file.KSeekInfo;
import qnext.external.services.lib.external.util.lifecycle.Disposer;
import qnext.external.services.lib.framework.component.ComponentBase;
import qnext.external.services.lib.framework.component.ListenerBase;
import qnext.external.services.lib.framework.component.State;
import qnext.external.services.lib.framework.component.Task;
import qnext.external.services.lib.holder.ValueHolder;

public class SeekBrowser extends StreamBase
{
    private ChunkListener chunkListener;
    private ListenerBase chunkHandler;

    private NodeListener extractor;
    private PlaylistListener seekSource;
    private ChunkContainerNode pendingChunk;
    /**
     * Chunks waiting for seek data, oldest first; queueChunk and playlistChanged both lock the
     * SeekBrowser monitor around it.
     */
    private final LinkedList<ChunkContainerNode> pendingChunks = new LinkedList<ChunkContainerNode>();
    /**
     * 0 while usable, 1 once destroy has run; no other value is ever set.
     */
    private int state;

    public SeekBrowser()
    {
        seekSource = new SeekUpdateListener();
        chunkListener = new ChunkListener();
        chunkHandler = new ListenerBase(this)
        {
            @Override
            public void onNodeUpdate(ValueHolder holder)
            {
                DataTreeNode node = (DataTreeNode)holder.getValue();
                // Anything other than a ChunkContainerNode is logged and dropped, so it never
                // enters the queue.
                if (false == node instanceof ChunkContainerNode)
                {
                    Debug.log("Error in " +
                             getClass().getName() + ":addNode : " +
                             "node:" + node + " is not an instance of KJBChunkContainer.");
                    return;
                } // if

                ChunkContainerNode chunk = (ChunkContainerNode)node;
                try
                {
                    // Exceptions from queueing, including those thrown by the extractor, are
                    // printed and swallowed, so the listener keeps receiving nodes.
                    queueChunk(chunk);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                } // catch
            }
        };
        state = 0;
    }

    @Override
    protected Task createRequestFactory()
    {
        return new SeekLifecycleNode(this);
    }

    protected void queueChunk(ChunkContainerNode chunk)
    {
        // Chunks wait in order; each seek update is applied to the oldest chunk still waiting.
        synchronized (this)
        {
            pendingChunks.add(chunk);
        }
        // The chunk is queued before the extractor sees it, so an update produced for it finds it
        // already waiting.
        extractor.nodeChanged(new ValueHolder(chunk));
    }

    private void applySeek(Object o1, ChunkContainerNode chunk)
    {
        if (null != o1 && o1 instanceof KSeekInfo && null != chunk)
        {
            chunk.setSeekInfo((KSeekInfo)o1);
        } // if
        // Attaching happens even when no seek info was supplied; only the setSeekInfo call depends
        // on o1.
        chunk.attach(getResultSink(), true);
    }

    @Override
    public void setExtractor(MessageListener extractor)
    {
        this.extractor = (NodeListener)extractor;
    }

    @Override
    public Marked getCompletionHandler()
    {
        return seekSource;
    }

    @Override
    public ResultSink getResultSink()
    {
        return chunkListener;
    }

    @Override
    public synchronized void destroy()
    {
        // The first call moves state from 0 to 1 and goes on to tear down; any later call sees 1
        // and returns, so disposal runs once.
        if (state == 0)
        {
        	synchronized(this)
        	{
        		if (state == 0)
        		{
        			state = 1;
        		} // if
        	}
        } // if
        else if (state == 1)
        {
            return;
        } // else if
        super.destroy();
        Disposer.disposeAll(new Object[]{
                chunkHandler,
                chunkListener
        });

        chunkHandler = null;
		chunkListener = null;
    }

    public class ChunkListener implements ResultSink
    {
        public void extract(ValueHolder holder)
        {
            // After destroy, results are dropped instead of reaching the cleared chunkHandler.
            if (1 == state)
            {
                return;
            } // if

            chunkHandler.handleResult(holder);
        }

        public void onDuid(Duid duid)
        {
            // Records the duid as the stream's current one before forwarding it to the extractor.
            SeekBrowser.this.currentDuid = duid;
            extractor.onMessage(duid);
        }
    }

    class SeekUpdateListener implements PlaylistListener
    {
        public void playlistChanged(ValueHolder holder)
        {
            synchronized (SeekBrowser.this)
            {
                if (1 == state)
                {
                    return;
                } // if

                KSeekInfo seek = null;
                KAudioInfo tag = null;
                Object value = holder.getValue();
                if (null != value && value instanceof Object[])
                {
                    Object[] values = (Object[])value;
                    // If the array holds several seek or tag objects, the last one of each type
                    // wins.
                    for (int i = 0; i < values.length; ++i)
                    {
                        Object obj = values[i];
                        if (null != obj && obj instanceof KSeekInfo)
                        {
                            seek = (KSeekInfo)obj;
                        } // if
                        if (null != obj && obj instanceof KAudioInfo)
                        {
                            tag = (KAudioInfo)obj;
                        } // if
                    } // for i

                    // The oldest waiting chunk takes this update: with chunks A then B queued, the
                    // first update fills A and the second fills B.
                    pendingChunk = pendingChunks.poll();
                    pendingChunk.setSeekInfo(seek);
                    pendingChunk.setAudioInfo(tag);
                    applySeek(seek, pendingChunk);
                    pendingChunk = null;
                } // if
                else
                {
                    // Values that are not Object[] leave the queue untouched, so no chunk is
                    // consumed.
                    Debug.log("Seek extractor received unknown updateSeek: " + value);
                } // else
            }
        }
    }

    private class SeekLifecycleNode extends StreamBase.Lifecycle
    {
        public SeekLifecycleNode(ComponentBase owner)
        {
            super(owner);
        }

        @Override
        public State onStart()
        {
            State a = super.onStart();
            // Chunk nodes arrive only after the base lifecycle has started, and onStop removes the
            // handler before the base stops.
            registry.addListener(chunkHandler);
            return a;
        }

        @Override
        public State onStop()
        {
            registry.removeListener(chunkHandler);
            return super.onStop();
        }
    }
}
