/*
 * Keeps one channel object per peer node, gives each a small channel number, and lets callers
 * send, switch encryption or start a client thread through those channels. A connection is created
 * on its first lookup and stays until it is removed or the table is destroyed. The hashtable is
 * the only state, and each method checks it for null first.
 */
package qnext.external.services.common.network;

import java.util.Enumeration;
import java.util.Hashtable;

import qnext.external.services.develop.log.ErrorLog;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.lifecycle.Disposer;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;

/**
 * Maps each BroadcastNode to one NodeChannel; after destroy every lookup returns null or zero.
 */
public class ConnectionTable implements Destroyable {
	
	public static boolean enabled = true;
	
	/**
	 * Keyed by BroadcastNode with NodeChannel values; set to null by destroy.
	 */
	protected Hashtable connections;

	public ConnectionTable() {
	    connections = new Hashtable();
	}
	
	/**
	 * An existing entry is returned as is, so the incoming flag only matters when a new channel is
	 * created. Returns null once the table is destroyed.
	 */
	public synchronized NodeChannel getOrCreateConnection(boolean incoming, BroadcastNode node) {
		NodeChannel connection = null;
		if(null != this.connections) {
			connection = (NodeChannel) connections.get(node);
			if(null == connection) {
				// The channel is the lowest number no live connection holds, so the first connection
				// gets channel 0. A removed connection's channel number can be reused later.
				int channel = 0;
				// Each probe scans every connection. With channels 0, 1 and 3 held, the probes are
				// 0, 1 and 2, and the new connection gets 2.
				while(null != getConnectionByChannel(channel)) {
					channel++;
				}
				connection = new NodeChannel(incoming, node, channel);
				connections.put(node, connection);
			}
		}
		return(connection);
	}

	/**
	 * Returns false without calling the API when the table is empty or destroyed; otherwise
	 * returns what createThread reports for the chosen node.
	 */
	public synchronized boolean startClientThread(ClientAPI api, Object connHandle){
		boolean started = false;
		if(this.size() > 0){
			// Channel 0 may be absent if it was removed, in which case another connection is used.
			NodeChannel conn = getConnectionByChannel(0);
			if(null == conn) {
				// Hashtable enumeration order is unspecified, so any remaining connection may be
				// chosen. The size check above guarantees there is one.
				conn = (NodeChannel) connections.elements().nextElement();
			}
			started = api.createThread(conn.getNode(), connHandle);
		}
		return started;
	}
	
	public NodeChannel getConnection(BroadcastNode node) {
		NodeChannel connection = null;
		if(null != this.connections) {
			connection = (NodeChannel) connections.get(node);
		}
		return(connection);
	}

	/**
	 * The removed channel's number becomes free for the next getOrCreateConnection.
	 */
	public NodeChannel removeConnection(BroadcastNode node) {
		NodeChannel connection = null;
		if(null != this.connections) {
			connection = (NodeChannel) connections.remove(node);
		}
		return(connection);
	}
	
	/**
	 * Channel numbers are assigned uniquely, so at most one connection matches and the first match
	 * is returned.
	 */
	public synchronized NodeChannel getConnectionByChannel(int channel) {
		NodeChannel foundConnection = null;
		if(null != this.connections) {
		    Enumeration elements = connections.elements();
			if(null != elements) {
				while(true == elements.hasMoreElements()) {
					NodeChannel connection = (NodeChannel) elements.nextElement();
		    		if(connection.getChannelId() == channel) {
		    			foundConnection = connection;
		    			break;
		    		}	
				}
			}
		}
		return(foundConnection);
	}

	public int size() {
		if(null != this.connections) {
   			return(this.connections.size());
		}
		return(0);
	}

	/**
	 * Sends only to the single connection on that channel. Returns false when the table is
	 * destroyed, when no connection holds the channel, or when the send fails.
	 */
	public boolean broadcastOnChannel(int channel, Object packet) {
		boolean sent = false;
		if(null != this.connections) {
    		NodeChannel connection = this.getConnectionByChannel(channel);
    		if(null != connection) {
    			sent = connection.sendObject(packet);
    			if(false == sent)
    			{
    				ErrorLog.log("Broadcast returns false", ErrorLog.ErrorLevel.WARNING, false);
	       		}
	    	}
    		else {
	       		ErrorLog.log("connection is null in broadcastOnChannel", ErrorLog.ErrorLevel.ERROR, false);
    		}
		}
		return(sent);
	}
	
	/**
	 * Sets the encrypted flag of every current connection to the argument; connections created
	 * later are not affected.
	 */
	public synchronized void setAllActive(boolean active) {
		if(null != this.connections) {
		    Enumeration elements = connections.elements();
			if(null != elements) {
				while(true == elements.hasMoreElements()) {
					NodeChannel connection = (NodeChannel) elements.nextElement();
	    			connection.setEncrypted(active);
				}
			}
		}
	}

	synchronized public void destroy() {
		Disposer.dispose(connections);
		connections = null;
	}
}
