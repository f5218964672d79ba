/*
 * Streams a track's audio to a player: chunks are requested from an ItemSink a few at a time,
 * collected as they arrive, and written in play order into a NetInputStream that the player reads
 * through getInputStream. requestChunks records each requested Duid in pendingRequests and its
 * expected end time in pendingTimes. ChunkReceiver.findIndex stores arriving bytes in chunkData
 * under that time, and the worker thread running ChunkReceiver.run writes the chunk at the head of
 * pendingTimes and requests more. The three collections are shared under dataLock and cleared on
 * every seek. init must precede getInputStream, seek and chunk delivery, and setListener must
 * precede the first seek.
 */
package qnext.external.services.jukebox.client.stream;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.node.NodeContainer.ChildList;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.client.data.OptionalInt;
import qnext.external.services.jukebox.common.diagnostics.DebugSetup;
import qnext.external.services.jukebox.common.media.QualityLevel;
import qnext.external.services.jukebox.common.library.ChunkNode;
import qnext.external.services.lib.audio.file.KAudioInfo;
import qnext.external.services.lib.audio.file.KSeekInfo;
import qnext.external.services.lib.audio.file.AudioKeys;
import qnext.external.services.lib.audio.file.analysis.SilenceDetector;
import qnext.external.services.lib.external.util.thread.Task;
import qnext.external.services.lib.external.util.thread.WorkerThread;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.lifecycle.Disposer;

public class NetDataHandler implements Destroyable {

    private NetInputStream inputStream;
    private ItemSink       chunkSink;
    private KSeekInfo      seekInfo;
    private KAudioInfo     audioInfo;
    private ChildList      chunkList;
    private PlaybackListener chunkCallback;
    private PlaybackListener listener;
    /**
     * Upper bound on the size of pendingTimes for QualityLevel.BEST; LOW_BACKLOG is the bound for
     * every other level.
     */
    private static final int HIGH_BACKLOG = 200;
    private static final int LOW_BACKLOG  = 50;
    /**
     * requestChunks stops while this many Duids are outstanding; the check comes before a batch is
     * added, so the count can pass it by one batch.
     */
    private final static int MAX_QUEUED = 4;   
    private ChunkReceiver  receiver;
    private StateListener  stateListener;
    private final static int         NO_CHUNK = -1;
    // -1 idle, 0 starting, 1 streaming, 2 end pending, 3 end reported
    private int            state = NO_CHUNK;
    /**
     * Highest chunk index requested so far; the next batch starts after it, or at 0 while it is
     * NO_CHUNK.
     */
    private int            lastRequested = NO_CHUNK;    
    private boolean        allRequested = false;
    private static final boolean             VERBOSE = false;
    /**
     * Chunk bytes keyed by end time as a Long, the same key requestChunks puts in pendingTimes, so
     * run can look up the head.
     */
    private Hashtable      chunkData = new Hashtable();
    private List           pendingRequests = Collections.synchronizedList(new LinkedList());
    /**
     * Expected end times in play order, including chunks that arrived but are not yet written; run
     * consumes from the head.
     */
    private List           pendingTimes    = Collections.synchronizedList(new LinkedList());
    private final Object   dataLock = new Object();
    private boolean        destroyed;
    private WorkerThread   thread;
    private boolean        endReached;
    /**
     * False means chunk 0 should also be requested on its own as the start chunk, ahead of the
     * chunks from the seek position.
     */
    private boolean        startRequested = false;
    /**
     * Cleared when a chunk ending at time 0 is silent; while false, no start chunk is requested
     * and chunks before the seek position are not kept for it.
     */
    private boolean        firstChunkValid = true;
    private boolean        paused = false;
    /**
     * run waits on this between idle passes; findIndex notifies it so a new chunk is written
     * without waiting out the timeout.
     */
    private final Object   waitLock = new Object();   
    private QualityLevel   quality;
    private boolean        fastStart;
    private BufferedOutputStream dumpStream;

    
    /**
     * The worker thread starts at once at maximum priority; until init supplies a sink,
     * requestChunks returns false and run finds nothing to write.
     */
    public NetDataHandler(KAudioInfo info, KSeekInfo seekInfo, ChildList list, StateListener listener) {
        this.audioInfo    = info;            
        this.seekInfo     = seekInfo;
        this.chunkList    = list;
        this.endReached   = false; 
        this.stateListener = listener;
        this.receiver = new ChunkReceiver();
        this.chunkCallback = new ChunkCallback();
        this.thread = new WorkerThread("KJBNetDataHandler Thread", receiver, Thread.MAX_PRIORITY);
        this.thread.start();
    }

    public void setFastStart(boolean val) {
        this.fastStart = val;
    }
    /**
     * Picks the bit rate that sizes the stream buffer: the largest of the minimum, nominal and
     * maximum rates, capped at the level's rate unless it is BEST. For example 128000, 192000 and
     * 256000 give 256000, which a 128 kbps level lowers to 128000.
     */
    public void init(ItemSink sink, QualityLevel quality)
    {
	this.quality = quality;
	int minBitRate = (int)audioInfo.getProperty(AudioKeys.KEY_MIN_BITRATE);
	int nominalBitRate = (int)audioInfo.getProperty(AudioKeys.KEY_NOMINAL_BITRATE);
	int maxBitRate = (int)audioInfo.getProperty(AudioKeys.KEY_MAX_BITRATE);
	int averageBitRate = Math.max(Math.max(minBitRate, nominalBitRate), maxBitRate);

	if (quality != QualityLevel.BEST && averageBitRate > (quality.getKbps() * 1000))
	{
	    averageBitRate = quality.getKbps() * 1000;
	}

	this.inputStream = new NetInputStream(averageBitRate, this.chunkCallback);		
	this.chunkSink   = sink;	
    }
    
    
    
    /**
     * A seek past time 0 clears startRequested, so the next batch also fetches chunk 0 as the
     * start chunk if it is valid; a seek to 0 or earlier needs none.
     */
    public void seek(long time) {
        if (time > 0) {
            startRequested = false;
        } else {
            startRequested = true;
        }     
        receiver.seekTo(time);        
    }
    
    
    
    public InputStream getInputStream() throws IllegalStateException {
        if (null != inputStream) {
            return inputStream;
        }
        throw new IllegalStateException("KJBNetworkChunkStream was not initalized. Invoke init() first");
    }
    

    
    public boolean isFirstChunkValid() {
        return this.firstChunkValid ;
    }
    
    
    
    public void setFirstChunkValid(boolean is) {
        this.firstChunkValid = is;
    }
    
    
    
    /**
     * Only the first call goes on; later calls return at the destroyState check.
     */
    public void destroy() {
        synchronized (this) {
            if (destroyState == 0) {
                if (destroyState == 0) {
                    destroyState = 1;
                }   
            } else if (destroyState == 1) {
                return; 
            }
        }    
        
        destroyed = true;
        if (null != thread) {
            this.thread.requestStop();
            // wait releases the inputStream monitor on each 10 ms poll, so the worker can still
            // finish a synchronized updateData; the collections and stream are released only once
            // the thread is dead.
            synchronized (inputStream) {
                while (true == thread.isAlive()) {
                    try {
                        inputStream.wait(10);
                    } catch (InterruptedException ie) {
                        Debug.logException(ie);
                    }   
                }
            }
            thread = null;
        }   

        Disposer.dispose(new Object[] {pendingRequests, chunkData, pendingTimes});
        
        if (null != inputStream) {
            inputStream.destroy();
            inputStream = null;
        }

        releaseResources();
        
        this.pendingRequests  = null;
        this.chunkData        = null;
        this.pendingTimes     = null;
        this.chunkCallback    = null;
    }
    
    
    
    /**
     * Queues the next batch and returns whether every chunk is now requested; false also means
     * nothing was requested, because there is no sink, the handler is destroyed or the backlog is
     * full.
     */
    private synchronized boolean requestChunks() {
        if (null == chunkSink) {
            return false;            
        }
        
        if (true == destroyed) {
            return false;
        }
        
        if (true == allRequested) {
            return true;
        }
        
        Collection chunksToRequest = new LinkedList();        
        Collection timesToRequest  = new LinkedList();
        // The bookkeeping runs under dataLock, as seekTo resets it; the sink is asked outside it,
        // as its answer may come at once on this thread.
        synchronized (dataLock) {
        int limit;
        int queuedTimes = pendingTimes.size();
        
	if (quality == QualityLevel.BEST)
	{
	    limit = HIGH_BACKLOG;	    
	}
	else
	{
	    limit = LOW_BACKLOG;
	}

	//buffer less for fast start
	if (fastStart) limit = 1;
        
        int queued = pendingRequests.size();
             
        // pendingTimes also counts received chunks not yet written, so a full stream buffer holds
        // requests back too.
        if (limit < queuedTimes) {
            return false;
        }
            
        if (MAX_QUEUED <= queued) {
            return false;
        }
             
        int howMany = 1;
                     
        if (howMany <= 0) {
            return false;
        }
        
        int last = this.chunkList.getCount() - 1;
        int from;
        
        if (NO_CHUNK != lastRequested) {
            from = lastRequested + 1;
        } else {
            from = 0;
        }
                
        // A batch covers from and from + 1: after lastRequested 4 it is chunks 5 and 6, and with 7
        // chunks, 6 is the last, so allRequested is set.
        int to = Math.min(last, from + howMany);
        
        if (to == last) {
            allRequested = true;
        }        
        
        // The start chunk goes ahead of the batch with time key 0, so findIndex keeps it unless
        // its silence check clears firstChunkValid.
        if (false == startRequested) {
            if (true == firstChunkValid) {
                chunksToRequest.add(this.chunkList.getDuid(0));
                timesToRequest.add(new Long(0)); 
                startRequested = true;
            }
        } 
         
        for (int i = from; i <= to; i++) {
            chunksToRequest.add(this.chunkList.getDuid(i));
            // This estimated end time must equal what the delivered ChunkNode reports, since
            // findIndex stores under it and run looks it up.
            timesToRequest.add(new Long(this.seekInfo.getTimeByChunkNumber(i)));
            lastRequested = i;            
            if (null != DebugSetup.initMessage) {
                Debug.printLine(DebugSetup.initMessage, "<<<<< Client requests chunk " + i + ", estimatedEndTime = " + seekInfo.getTimeByChunkNumber(i));
            }
        }
         
        this.pendingRequests.addAll(chunksToRequest);
        this.pendingTimes.addAll(timesToRequest);
        }
                                        
        chunkSink.addItems(chunksToRequest, true);
        
        return allRequested;
    }   
    
    
    
    /**
     * True once everything is requested and nothing is outstanding; received chunks may still wait
     * in chunkData.
     */
    public boolean isFinished() {
        return (allRequested && 0 == this.pendingRequests.size());
    }



    public ChunkReceiver getReceiver() {
        return this.receiver;
    }
    
    
    
    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }
    
    
    
    /**
     * Pausing only suppresses run's idle report; requests and writes go on.
     */
    public void setPaused(boolean isPaused) {
        paused = isPaused;
    }

    
    
    public class ChunkReceiver implements Seekable, Task {
        
        private int idleCount;
        /**
         * Index of the chunk at the seek position; findIndex drops chunks that end before its end
         * time.
         */
        private int currentIndex;
        
        public ChunkReceiver() {
            initState();
        }
        

        /**
         * Handles one arriving chunk and returns the stream's fill percent, 100 once the last
         * chunk is written, or -1 after destroy when the stream is gone. The Duid leaves
         * pendingRequests whether the bytes are kept or dropped.
         */
        public synchronized int findIndex(ChunkNode chunkNode) {
            byte[] chunkData = chunkNode.getData();
            Duid chunkDuid   = chunkNode.getDuid();
            long timeEnd = chunkNode.getEndTime();
        
            if (null != DebugSetup.initMessage) {
                Debug.printLine(DebugSetup.initMessage, ">>>>> Received chunk estimatedEndTime " + timeEnd);
            }
            if (true == destroyed) {
                if (null != inputStream) {
                    return inputStream.getFillPercent();
                }    
                return -1;
            }    
            
            if (timeEnd == 0 && null != chunkData && chunkData.length > 0) {
                firstChunkValid = !SilenceDetector.isSilent(new ByteArrayInputStream(chunkData));
            }
                                                             
            synchronized (dataLock) {
                // chunks before the seek position are dropped, except a valid start chunk
                if (seekInfo.getTimeByChunkNumber(currentIndex) > timeEnd
                        && (false == firstChunkValid || 0 != timeEnd)) {
                    // Dropping the time too keeps run from waiting for a chunk that will never be
                    // stored.
                    pendingTimes.remove(new Long(timeEnd));
                } else {
                    NetDataHandler.this.chunkData.put(new Long(timeEnd), chunkData);
                }

                pendingRequests.remove(chunkDuid);   
            }
            
            synchronized (waitLock) {
                waitLock.notifyAll();    
            }
            
            if (endReached) {
                return 100;                
            } else {
                return inputStream.getFillPercent();
            }
        }

        
        
        /**
         * Passes the outstanding requests back to the sink with the flag false, then empties all
         * bookkeeping and the stream buffer; the ChunkCallback then reports state 0 and moves to
         * streaming.
         */
        public synchronized void seekTo(long time) {
            synchronized (dataLock) {  
                chunkSink.addItems(pendingRequests, false);
                chunkData.clear();
                pendingRequests.clear();
                pendingTimes.clear();
                inputStream.flush();
                allRequested = false;
                
                // If getIndexByTime gives 5, currentIndex becomes 5 and lastRequested 4, so the
                // next batch starts at 5. Only when the start chunk counts as requested and
                // nothing else is do both stay at NO_CHUNK.
                if (false == startRequested || NO_CHUNK != lastRequested) {
                    currentIndex = seekInfo.getIndexByTime(time);
                    lastRequested = Math.max(NO_CHUNK, currentIndex - 1);
                    // A seek into the first chunk requests it in order, not again as the start
                    // chunk.
                    if (0 >= currentIndex) {
                        startRequested = true;
                    }
                } else {
                    currentIndex = lastRequested;
                }
                chunkCallback.onStateChanged(0);
                inputStream.setEndOfStream(false);
                endReached = false;
            }    
        }
        

        
        /**
         * Loops until destroyed, writing under dataLock the head of pendingTimes if it has
         * arrived, then requesting more outside the lock. Chunks go out strictly in that order, so
         * a missing head holds back later ones until it arrives, a seek clears it, or it is
         * skipped after 200 passes.
         */
        public void run() {
            int pause = 0;
            int inactive = 0;
            
            do {
                boolean done = false;
                Long timeStamp = null;
                byte[] chunk = null;
                int fillingFactor = 0;
                
                synchronized (dataLock) {       
                    if (0 < pendingTimes.size()) {
                        timeStamp = (Long) pendingTimes.get(0);
                        chunk = (byte[]) chunkData.get(timeStamp);
                    } else {
                        done = true;
                    }    
                        
                    // A fill of 0 sent to ChunkCallback resets the state to starting and tells the
                    // listener; it ignores other values.
                    if (null == chunk) {
                        done = true;
                        // the awaited chunk is missing while others have arrived
                        if (chunkData.size() > 0 && null != timeStamp) {
                            inactive = 1;
                        }
                        
                        if (false == destroyed && false == endReached) {
                            if (null != inputStream) {
                                fillingFactor = inputStream.getFillPercent();
                                chunkCallback.onStateChanged(fillingFactor);
                            }
                        }
                    } else {
                        // A chunk that does not fit the free space is refused and stays at the
                        // head, to be retried next pass.
                        boolean writeSucceeded = inputStream.updateData(chunk);
                        fillingFactor = inputStream.getFillPercent();
                        stateListener.onStateChanged(new OptionalInt(fillingFactor));
                        
                        // A refusal while streaming moves to end pending and sends the fill, which
                        // ChunkCallback forwards once.
                        if (false == writeSucceeded) {
                            if (1 == state) {
                                done = true;
                                state = 2;
                                if (false == destroyed) {
                                    chunkCallback.onPositionChanged(fillingFactor);
                                }
                            } else {
                                done = true;
                            }    
                        } else {                       
                            try {
                                pendingTimes.remove(0);
                                chunkData.remove(timeStamp);
                            } catch (Exception e) {
                                Debug.logException(e, Debug.ErrorLevel.INFO);
                            }
                            
                            // The track ends when the written time equals the last chunk's time;
                            // the stream then gives its reader -1 once drained.
                            if (timeStamp.longValue() == seekInfo.getTimeByChunkNumber(seekInfo.getSize() - 1)) {
                                inputStream.setEndOfStream(true);
                                endReached = true;
                            }
                            
                            onChunkConsumed(chunk);
                        }
                    }
                    
                    if (1 == state) {
                        if (0 == pendingRequests.size() && endReached) {  
                            done = true;
                            state = 2;
                            if (false == destroyed) {
                                chunkCallback.onPositionChanged(100);
                            }
                        }
                    }
                }
                requestChunks();
                
                // Idle passes wait up to 10 ms. pause counts consecutive idle passes where the
                // head is missing while other chunks have arrived; any other pass resets it.
                if (done) {
                    synchronized (waitLock) {
                        try {
                            waitLock.wait(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    
                    ++idleCount;
                    
                    if (1 == inactive) {
                        ++pause;
                        inactive = 0;
                    } else {
                        pause = 0;
                    }
                } else {
                    pause = 0;
                    idleCount = pause;    
                }
                    
                int maxPause = 200; 
                
                // After 200 such passes the head is given up and leaves both lists, letting later
                // chunks play; the equals check skips this if the head changed meanwhile, as after
                // a seek.
                if (maxPause <= pause) {
                    Debug.printMessage("Chunk with time " + 
                                       timeStamp + " is not received for 6 seconds. Skipping...",
                                       Debug.ErrorLevel.VERBOSE, false);
                    pause = 0;
                    synchronized (dataLock) {
                        if (0 < pendingTimes.size() && timeStamp.equals(pendingTimes.get(0))) {
                            pendingTimes.remove(0);
                            int number = seekInfo.getIndexByTime(timeStamp.longValue());
                            Duid duid  = chunkList.getDuid(number);
                            pendingRequests.remove(duid);
                        }
                    }
                    requestChunks();
                }

                // idleCount counts idle passes since the last write; at exactly 2000, unless
                // paused, the state listener gets an empty value.
                if (idleCount == 2000 && false == paused) {
                    stateListener.onStateChanged(OptionalInt.EMPTY);
                    idleCount = 0;
                }
            } while (false == destroyed);
        }


    }

    
    /**
     * Turns the worker's calls into single listener events through the state field.
     */
    class ChunkCallback implements PlaybackListener {

        /**
         * Only 0 acts: state is 0 while the listener is told, then 1, streaming.
         */
        public void onStateChanged(int sectionState) {
            if (sectionState == 0) {
                NetDataHandler.this.state = 0;
                NetDataHandler.this.listener.onStateChanged(sectionState);
                NetDataHandler.this.state = 1;    
            } 
        }    
        

        /**
         * Forwards only in state 2 and then moves to 3, so repeated end signals reach the listener
         * once.
         */
        public void onPositionChanged(int filledPercent) {
            if (2 == NetDataHandler.this.state) {    
                NetDataHandler.this.listener.onPositionChanged(filledPercent);
                NetDataHandler.this.state = 3; 
            }
        }

    }

    
    
    private static final boolean TRACE = false;
    private int                  destroyState = 0;

    
    
    private void initState() {
    }
    
    

    private void onChunkConsumed(byte[] data) {
    }

    
    private void releaseResources() {
    }
    
}
