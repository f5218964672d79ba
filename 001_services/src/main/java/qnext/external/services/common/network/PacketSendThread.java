package qnext.external.services.common.network;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import qnext.external.services.common.Config;
import qnext.external.services.common.data.interf.PacketSink;
import qnext.external.services.common.data.packet.Packet;
import qnext.external.services.develop.log.ErrorLog;

/**
 * Batches queued packets and hands them to the sink from its own thread. A batch goes out after
 * MAX_BATCH_DELAY_MS from the first queued packet, at MAX_BATCH_SIZE packets, or at once when an
 * urgent packet is pending.
 */
public class PacketSendThread extends Thread {

	public static final String PACKAGE_NAME = "qnext.external.services.common.network";
    
    private static Logger logger = Logger.getLogger(PACKAGE_NAME);
	
    private static final boolean DEBUG = false;
    
    /**
     * Null means nothing is pending; the run loop waits on that state, so an emptied list is
     * always replaced by null rather than kept empty.
     */
    private List pendingPackets;
    
    protected Object lock = new Object();
 
    private long firstQueuedTime = 0;

	private static final long MAX_BATCH_DELAY_MS = 50;
	private static final int MAX_BATCH_SIZE = 100;
	  
    private boolean running = true;	
    
    private boolean client;
    
    private PacketSink sink;
    
    protected boolean urgentPending;

    static {
	    Level level = Level.parse(Config.LOG_LEVEL); 
	    logger.setLevel(level);
    }

    public PacketSendThread(boolean client) {
    	super((client ? "Client" : "Server") + " Network Send Thread"); 
    	this.client = client;
    }
    
    public boolean getRunning() {
    	return running;
    }
    
    public void setRunning(boolean running) {
    	this.running = running;
    }
    
    public void setSink(PacketSink sink) {
    	this.sink = sink;
    }
        
    public void queuePacket(Packet packet) {
    	synchronized(lock) {
        	// Packets queued after shutdown are dropped silently.
        	if(false == running) {
    			return;
        	}
        	if(true == isUrgent(packet)) {
        		urgentPending = true;
        	}
	        if(null == pendingPackets) {
	        	// Only the packet that creates the list starts the batch clock, so later packets
	        	// never push the send time back.
	        	pendingPackets = new LinkedList();
	        	// remember if list was null before and initialize the first queue time
	        	firstQueuedTime = System.currentTimeMillis();
	        }
	        pendingPackets.add(packet);
	        this.notifyWaiters();
    	}
    }

    protected void notifyWaiters() {
    	synchronized(lock) {
    		lock.notifyAll();
    	}
    }
    
    protected boolean keepWaiting() {
    	return true;
    }

    protected void beforeSend() {
    }

    protected boolean isUrgent(Packet packet) {
    	return false;
    }
    
    @Override
    public void run() {
    	List packets = null;
       	// running is read here and in getRunning without the lock and is not volatile, so shutdown
       	// relies on the notifyAll in shutdown to wake this thread.
       	while(true == running) {
       		synchronized(lock) {
	       		// keepWaiting is a hook; returning false lets a subclass break the idle wait even
	       		// with no packets, and the loop then sends nothing.
	       		while(
	       			true == getRunning() && 
	       			null == pendingPackets &&
	       			keepWaiting()
	       		) {
       	    		// sleep until one of the conditions is true 
	       			try {
	       				lock.wait();
		        	} catch (InterruptedException e) {
		        		ErrorLog.logException(e);
		        	}
	             }
	       		// if there are packets, perhaps we should only send them every so often... 
	       		if(null != pendingPackets ) {
		       		long waitInterval = System.currentTimeMillis() - firstQueuedTime;
		       		int packetCount = pendingPackets.size();
		       		// Example: first packet queued 20 ms ago with 3 pending and none urgent gives
		       		// a wait of 30 ms; a notify from queuePacket wakes it early to recheck the
		       		// count and urgency.
		       		while ( 
	          			waitInterval < MAX_BATCH_DELAY_MS &&
	          			packetCount < MAX_BATCH_SIZE &&
	          			false == urgentPending
	       			) {
         				try {
	       					// wait for the remainder of the interval
	    	   				long sleepTime = MAX_BATCH_DELAY_MS - waitInterval;
	        				lock.wait(sleepTime);
         				} catch (InterruptedException e) {
              				ErrorLog.logException(e);
         				}
         				// reset intervals
         				waitInterval = System.currentTimeMillis() - firstQueuedTime;
         				packetCount = pendingPackets.size();
       	            }
	       		}
	       	}
            // only send if we are still running, we might have been shutdown while waiting
	       	if(false == getRunning()) {
	       		return;
	       	}
	       	// notify listener(s)
	       	this.beforeSend();
            // check again because listener(s) may have cleared pendingPackets
	       	if(null != pendingPackets) {
	           	synchronized(lock) {
	            	// allow for lock (should short list) for send to finish, with packets handled
	           		// queued while we're waiting sent later...
	               	int count = pendingPackets.size();
	               	// if there are more than the maximum batch size, we need to send them in pieces...
	          		// even so, send them all... it just might go out in separate transmissions
	               	int numToSend = Math.min(MAX_BATCH_SIZE, count);

	               	// if there is an urgent message, send enough packets to include it, even if at a time of less
	               	if(true == urgentPending) {
	               		// find the urgent message
	               		int urgentIndex = this.findUrgentIndex();
	               		// The batch reaches up to and including the first urgent packet, even
	               		// beyond MAX_BATCH_SIZE; packets behind it wait for the next pass.
	               		if(-1 != urgentIndex) {
	                       	numToSend = urgentIndex+1;	               			
	               		}
	               		else {
	                    	// No urgent packet is left in the list, so the flag is cleared to
	                    	// avoid skipping the batch delay forever.
	                    	urgentPending = false;	               			
	               		}
	               	}
	               	// send off the packets
		       		List packetsSubList = pendingPackets.subList(0,numToSend);
					// send off a copy
					packets = new LinkedList();
					// The sublists are views of pendingPackets, so they are copied before the list
					// is replaced.
					packets.addAll(packetsSubList);
					// remove them from the pending list
					List remainingSubList = pendingPackets.subList(numToSend, count);
		        	// if we're done, unlock the list by setting it to null
					if(0 == remainingSubList.size()) {
						pendingPackets = null;
					}
					// otherwise, move the remaining packets to a new list
					else {
						// Leftover packets keep the old firstQueuedTime, so they are usually
						// already past the delay and go out on the next pass.
						pendingPackets = new LinkedList();
						pendingPackets.addAll(remainingSubList);
					}
		        }
				// The send runs outside the lock so queuePacket is not blocked by a slow sink.
				sendPackets(packets);
            }
       	}
   	}
    
    /**
     * Caller must hold lock and pendingPackets must be non-null. Returns -1 when no packet is
     * urgent.
     */
    protected int findUrgentIndex() {
    	int index = 0;
		Iterator packetIterator = pendingPackets.iterator();
		while(true == packetIterator.hasNext()) {
			Packet packet = (Packet) packetIterator.next();
			if(true == this.isUrgent(packet)) {
				return(index);
			}
			index++;
		}
		return(-1);
    }

    /**
     * The sink must be set before the first batch is sent.
     */
    protected void sendPackets(List packets) {
		byte data[] = null;
		int count = packets.size();
		data = Packet.serializeAll(packets);
		logger.entering("Network", "sendPacket", new Object[]{this, data, count});
        sink.send(data);
        logger.exiting("Network", "sendPacket", new Object[]{this, data, count});
    }

    public void shutdown() {
    	synchronized (lock) {
    		// signal stop
    		running = false;
    	}
    	// stop sending thread
    	while(true == this.isAlive()) {
	    	synchronized(lock) {
	    		lock.notifyAll();
		    	try {
					lock.wait(10);
        		} catch (InterruptedException e) {
        			ErrorLog.logException(e);
        		}
	    	}
    	}    		
    	// cleanup
    	if(null != pendingPackets) {
        	pendingPackets.clear();
        	pendingPackets = null;    		
    	}
    }
}
