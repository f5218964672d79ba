/*
 * Buffers audio bytes between a producer that appends whole chunks with updateData and a reader
 * using the InputStream methods. Data sits in a direct ByteBuffer: filled marks the end of written
 * bytes and the buffer position the read point, both guarded by bufferLock. This object's monitor
 * serializes read, updateData and destroy and carries the wait and notify by which a reader blocks
 * until data, end of stream or destroy. Read bytes are compacted away unless a mark holds them.
 * After destroy the buffer is null and most methods return -1 or 0.
 */
package qnext.external.services.jukebox.client.stream;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.jukebox.common.diagnostics.DebugSetup;
import qnext.external.services.lib.audio.AudioMath;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;

public class NetInputStream extends InputStream implements Destroyable {
  
    protected ByteBuffer buffer;
    private final Object bufferLock = new Object();
    private static final long MIN_ALIGN = 7;
    private PlaybackListener listener;
    /**
     * Count of written bytes from index 0; writes go here, and available is filled minus the read
     * position.
     */
    private volatile int filled;
    private volatile boolean marked;
    public final static int PERCENT_FULL = 100;
    public final static int FILL_NONE    = 0;
    /**
     * Mirrors the allocated size so flush can zero the whole buffer.
     */
    private int capacity;    
    private volatile int markedFilled;
    /** Read position up to which a reset returns to the mark **/
    private volatile long markLimit;
    /**
     * Most bytes one read returns, a tenth of the computed buffer size.
     */
    private int chunkLimit;
    private boolean endOfStream;
    private static final boolean DEBUG = false;
    private BufferedOutputStream dumpStream;
    /**
     * Set to 1 by the first destroy; read and logNpe test it.
     */
    private Integer destroyFlag = new Integer(0);
    
    
    /**
     * Rates of 0 or less become 320000, and rates below 64000 are raised to 64000, before
     * AudioMath sizes the buffer.
     */
    public NetInputStream(int bitRate, PlaybackListener listener) {
        
        if (0 >= bitRate) {
            bitRate = 320000; 
        }
        
        if (bitRate < 64000) {
            bitRate = 64000;
        }
        
        int factor = 0; 
        int bufferSize = AudioMath.bufferSize(factor, bitRate);
        this.chunkLimit = bufferSize / 10;
        
        int minAlignment = AudioMath.align(MIN_ALIGN, bufferSize);        
        this.filled = 0;
        allocateBuffer(minAlignment);        
        this.listener = listener;
        this.endOfStream = false;
    }
    
    
    
    /**
     * Any count other than 1 gives -1; the mask returns the byte as 0 to 255 so a 0xFF byte is not
     * taken for end of stream.
     */
    @Override
    public int read() throws IOException {
        byte[] bytes = new byte[1];
        int bytesRead;
        bytesRead = read(bytes);
        if (bytesRead != 1) {
            return -1;
        }
        return bytes[0] & 0xFF;
    }

    
    
    @Override
    public synchronized int read(byte[] b, int off, int len) throws IOException {
        if (null == b) {
            throw new NullPointerException();
        } else if ((off + len) > b.length || off < 0 || len < 0) {
            throw new IndexOutOfBoundsException();
        }
        int requestedLength = len;
        
        // With a chunkLimit of 4000, a call for 16384 bytes returns at most 4000.
        len = (len > this.chunkLimit) ? this.chunkLimit : len; 
        int available = available();  
        
        // A destroyed stream is never woken again, so a read after destroy ends at once.
        if (this.endOfStream || 1 == destroyFlag.intValue()) {
            if (0 >= available) {
                return -1;
            }
        }

        // Blocks until updateData or destroy calls notifyAll; returns -1 if woken with nothing to
        // read or after destroy.
        while (0 == available) {
            try {
                
                if (DebugSetup.initMessage != null)
                {
                    Debug.printLine(DebugSetup.initMessage, "before wait");
                }
                wait();
                if (1 == destroyFlag.intValue()) {
                    return -1;
                }

                if (0 == available ()) {
                    return -1;
                }    

                if (DebugSetup.initMessage != null)
                {
                    Debug.printLine(DebugSetup.initMessage, "after wait");
                }

            } catch (InterruptedException e) {
                e.printStackTrace();                   
            }
            available = available();
        }

        int bytesReturned = (len > available) ? available : len;
        
        try {
            synchronized (bufferLock) {
                if (null != this.buffer) {   
                    buffer.get(b, off, bytesReturned);        
                } else {
                    logNpe("NPE in read()");
                }
            }    
        } catch (BufferUnderflowException e) {
            if (null != this.listener) {
                this.listener.onStateChanged(0);
            }
        } catch (java.lang.IndexOutOfBoundsException e) {
            Debug.log("IndexOutOfBoundsException in KJBNetworkInputStream:read() " + 
                "requested length " + requestedLength + " buffer is " + this.buffer);
        }

        // Read bytes are discarded unless a mark is set; even then the buffer compacts once
        // everything has been read past the mark's read limit.
        if ((false == this.marked) || (available == bytesReturned && filled > markLimit)) {
            compactBuffer();
        }    
        
        return bytesReturned;
    }
    

    
    /**
     * ByteBuffer.compact moves the unread bytes to index 0, the freed tail is zeroed, the position
     * returns to 0 and filled drops by the bytes read: filled 1000 at position 600 leaves 400
     * bytes at the start and filled 400. compact discards the mark, so it is set again at 0 while
     * marked.
     */
    private void compactBuffer() {
        synchronized (bufferLock) {
            if (null != buffer) {
                int position = buffer.position();
                buffer.compact();
                byte[] zeros = new byte[buffer.remaining()];            
                buffer.put(zeros);
                buffer.clear();
                if (marked) {
                    buffer.mark();
                }
                filled = filled - position; 
            } else {
                logNpe("NPE in compactBuffer()");
            }    
        }
    }

    
    
    /**
     * Share of capacity holding written bytes, read or not: 3000 of 12000 gives 25. Returns -1
     * after destroy.
     */
    public int getFillPercent() {
        float result;                             
        
        synchronized (bufferLock) {    
            if (null != buffer) {
                result = (float) filled / (float) buffer.capacity() * 100;
                return Math.round(result);
            } 
        } 
        
        logNpe("NPE in getFillFactor()");
        
        return -1;
    }
    
    
    public static float getScaleFactor() {
        return (float) MIN_ALIGN;
    }
    

    
    /**
     * A request beyond the unread bytes returns -1 and skips nothing; otherwise the position
     * advances without compacting.
     */
    @Override
    public synchronized long skip(long bytesToSkip) throws IOException {
        if (bytesToSkip > available()) {
            return -1;
        }    

        synchronized (bufferLock) {
            if (null != buffer) {
                int position = buffer.position();
                buffer.position(position + (int) bytesToSkip);               
            } else {
                logNpe("NPE in skip()");
                return -1;
            }     
        }

        return bytesToSkip;
    }
        
    
    
    /**
     * Returns 0 after destroy, when the buffer is null.
     */
    @Override
    public int available() {
        synchronized (bufferLock) {
            if (null != buffer) {
                return (filled - buffer.position());                
            }
        }

        logNpe("NPE in available()");
        
        return 0;                                    
    }    
    
       

    @Override
    public void close() throws IOException {
        destroy();
    }

    
    
    /**
     * Holds read bytes until all is read and filled passes markLimit: a mark at position 100 with
     * readLimit 50 sets 150.
     */
    @Override
    public synchronized void mark(int readLimit) {
        synchronized (bufferLock) {
            if (null != buffer) {
                marked = true;
                markedFilled = filled;
                markLimit = (long) buffer.position() + readLimit;
                buffer.mark();
            } else {
                logNpe("NPE in mark()");
            }
        }
    }
    
    

    /**
     * Clearing marked lets the next read compact again.
     */
    @Override
    public synchronized void reset() throws IOException {
        synchronized (bufferLock) {                    
            if (null != buffer) {
                marked = false;
                buffer.reset();
            } else {
                logNpe("NPE in reset()");
            }
        }
    }

    
    
    @Override
    public boolean markSupported() {
        return true;    
    }
    

    
    /**
     * Appends one whole chunk at filled, leaving the read position unchanged. It returns false
     * without writing for null, or when the chunk does not fit the free space while the buffer
     * holds bytes; a chunk larger than the whole buffer first grows it. For example capacity
     * 10000, filled 8000 and a 3000-byte chunk are refused, and the caller retries after reads
     * compact the buffer.
     */
    public synchronized boolean updateData(byte[] data) {
        if (null == data) {
            Debug.log("KJBNetworkInputStream:updateData input data is null!");
            return false ;
        }

        // A reader blocks only while nothing is available, so a notify after the write is needed
        // only if the buffer was empty before it.
        boolean bufferEmpty = false;
        if (this.available()==0)
        {
            bufferEmpty = true;
        }

        if (data.length > this.getBufferSize()) {
            growBuffer(data.length);
        }
        
        try {
            if (null != buffer) {
                boolean growBuffer = false;
                
                synchronized (bufferLock) {
                    growBuffer = (buffer.capacity() - filled < data.length) && filled > 0;
                }
                
                if (true == growBuffer) {
                    if (DebugSetup.initMessage != null)
                    {
                        Debug.printLine(DebugSetup.initMessage, "before notify");
                    }
                    // A refusal still wakes any waiting reader.
                    notifyAll();
                    return false;
                }
                
                synchronized (bufferLock) {
                    growBuffer = (buffer.capacity() - filled < data.length) && filled > 0;

                    int limit = buffer.position();

                    if (filled < 0) {
                        filled = 0;    
                    }

                    buffer.position(filled);
                    buffer.put(data);
                    buffer.position(limit);

                    filled = filled + data.length;            
                } 

            } else {
                logNpe("NPE in updateData()");
            }
        } catch (Exception e) {
            Debug.printLn("exception when filling buffer : bufferFilling = " + filled);    
        }
        
        if (true == bufferEmpty) {
            if (DebugSetup.initMessage != null)
            {
                Debug.printLine(DebugSetup.initMessage, "before notify");
            }
            notifyAll();
        }

        return true;
    }    
    
    
    
    /**
     * A 30000-byte chunk makes a 60000-byte buffer, leaving room for another chunk of that size.
     */
    private void growBuffer(int bytesRequired) {
        synchronized (bufferLock) {
            if (null != buffer) {
                // copy the current buffer 
                if (filled > 0) {
                    // Copies bytes 0..filled and then restores the read position.
                    int pos = filled;
                    int readPos = buffer.position();
                    byte[] prevBuffer = new byte[pos];
                    buffer.position(0);
                    buffer.get(prevBuffer,0,pos);

                    // grow the buffer size to twice that required
                    this.allocateBuffer(2 * bytesRequired);

                    // now copy in the old data
                    buffer.put(prevBuffer);
                    buffer.position(readPos);    

                    prevBuffer = null;
                } else {
                    this.allocateBuffer(2 * bytesRequired);
                }   
            } else {
                logNpe("NPE in onDataGreaterThanCapacity()");
            }
        }    
    }

    
    
    /**
     * capacity keeps the size for flush.
     */
    private void allocateBuffer(int size) {
        synchronized (bufferLock) {
            buffer = ByteBuffer.allocateDirect(size);
            capacity = size;
        }    
    }
    
    
    /**
     * Discards all data, read or not, by zeroing the buffer and resetting filled and the position
     * to 0; seekTo uses this to drop buffered audio.
     */
    public void flush() {
        synchronized (bufferLock) {
            if (null != buffer) {
                buffer.clear();
                buffer.put(new byte[this.capacity]);
                buffer.clear();
                filled = 0;
            } else {
                logNpe("NPE in flush()");
            }
        }    
    }

    
    
    public int getBufferSize() {
        synchronized (bufferLock) {
            if (null != buffer) {
                return buffer.capacity();
            } 
        }        

        logNpe("NPE in getBufferSize()");
        
        return -1;
    }

    
    
    public synchronized void setEndOfStream(boolean bool) {
        this.endOfStream = bool;
        // A reader waiting for data on the emptied buffer learns that no more comes.
        if (bool) {
            notifyAll();
        }
    }
    

    
    /**
     * Only the first call proceeds, marked by swapping destroyFlag for a new Integer 1. It takes
     * this monitor, then bufferLock, the order read and updateData use, drops the buffer and wakes
     * blocked readers, which then return -1.
     */
    public void destroy() {
        if (destroyFlag.intValue() == 0) {
            synchronized (destroyFlag) {
                if (destroyFlag.intValue() == 0) {
                    destroyFlag = new Integer (1);
                }    
            }   
        } else if (destroyFlag.intValue() == 1) {
            return;
        }   
        synchronized (this) {
            synchronized (bufferLock) {
                listener = null;
                flush();
                buffer = null;
            }    
            if (DebugSetup.initMessage != null)
            {
                Debug.printLine(DebugSetup.initMessage, "before notify");
            }
            notifyAll();
        }   
        
        releaseStreams();
    }
    
    
    private void clearState() {
    }        
    
    
    private void onWrite(byte[] data, int start, int length) {
    }
   
    
    
    private void releaseStreams() {
    }
    
    
    
    /**
     * Prints only before destroy, so the null buffer destroy leaves produces no output.
     */
    private void logNpe(String text) {
        if (0 == destroyFlag.intValue()) {
            Debug.printMessage("KJBNetworkInputStream " + text, Debug.ErrorLevel.INFO, false);
        }    
    }

            
}
