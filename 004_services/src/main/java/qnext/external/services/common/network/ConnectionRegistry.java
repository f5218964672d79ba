/*
 * Keeps one NodeChannel per BroadcastNode and gives each channel an integer id that is unique
 * among the channels still stored. Callers get or create a channel for a node, then send through
 * it by id with broadcastOnChannel or look it up by node, and setEncryptedAll switches encryption
 * on every stored channel. After destroy the table is disposed and set to null, and from then on
 * every lookup returns null, zero or false instead of throwing.
 */
package qnext.external.services.common.network;

import java.util.Enumeration;
import java.util.Hashtable;

import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.external.util.lifecycle.Disposer;
import qnext.services.api.BroadcastNode;
import qnext.services.api.ClientAPI;

public class ConnectionRegistry implements Destroyable {

	public static boolean enabled = true;

	/**
	 * Maps each BroadcastNode to its NodeChannel; it is null only after destroy, which is why each
	 * method tests it first.
	 */
	protected Hashtable connections = new Hashtable();

	/*-------------------------------------------------------------------*/

	public synchronized NodeChannel getOrCreate(boolean isEncrypted,
			BroadcastNode node) {
		NodeChannel nodeChannel = null;
		if (null != connections) {
			nodeChannel = (NodeChannel) connections.get(node);
			if (null == nodeChannel) {
				// The channel id starts at the map size at creation, so the first channel is 0; it
				// advances past any id that is still present.
				int channelId = connections.size();
				// Example: ids 0 and 2 remain after id 1 was removed, so size is 2; id 2 is taken,
				// so the new channel gets id 3.
				while (null != findByChannelId(channelId)) {
					channelId++;
				}
				nodeChannel = new NodeChannel(isEncrypted, node,
						channelId);
				connections.put(node, nodeChannel);
			}
		}
		return nodeChannel;
	}

	/**
	 * Uses the node of channel 0; if that channel was removed while others remain, the node of
	 * another channel is used.
	 */
	public synchronized boolean startThreadOnFirst(ClientAPI clientAPI,
			Object data) {
		boolean result = false;
		// size() is also 0 after destroy, so the table is never touched once it is gone.
		if (size() > 0) {
			NodeChannel nodeChannel = findByChannelId(0);
			if (null == nodeChannel) {
				nodeChannel = (NodeChannel) connections.elements().nextElement();
			}
			BroadcastNode node = nodeChannel.getNode();
			// The result is whatever createThread reports; it stays false when no channel exists.
			result = clientAPI.createThread(node, data);
		}
		return result;
	}

	public NodeChannel find(BroadcastNode node) {
		NodeChannel nodeChannel = null;
		if (null != connections) {
			nodeChannel = (NodeChannel) connections.get(node);
		}
		return nodeChannel;
	}

	public NodeChannel remove(BroadcastNode node) {
		NodeChannel nodeChannel = null;
		if (null != connections) {
			nodeChannel = (NodeChannel) connections.remove(node);
		}
		return nodeChannel;
	}

	/**
	 * Scans every channel and returns the first one with the id, or null. getOrCreate may call it
	 * several times for one creation, so the cost grows with the number of channels.
	 */
	public synchronized NodeChannel findByChannelId(int channelId) {
		NodeChannel result = null;
		if (null != connections) {
			Enumeration elements = connections.elements();
			if (null != elements) {
				while (elements.hasMoreElements()) {
					NodeChannel nodeChannel = (NodeChannel) elements
							.nextElement();
					if (nodeChannel.getChannelId() == channelId) {
						result = nodeChannel;
						break;
					}
				}
			}
		}
		return result;
	}

	public int size() {
		int result = 0;
		if (null != connections) {
			result = connections.size();
		}
		return result;
	}

	/**
	 * A missing channel and a failed send both return false; they differ only in the log level
	 * used.
	 */
	public boolean broadcastOnChannel(int channelId, Object payload) {
		boolean result = false;

		if (null != connections) {

			NodeChannel nodeChannel = findByChannelId(channelId);

			if (null != nodeChannel) {
				result = nodeChannel.sendObject(payload);
				if (false == result) {
					Debug.printMessage("Broadcast returns false",
							Debug.ErrorLevel.VERBOSE, false);
				}
			} else {
				Debug.printMessage("connection is null in broadcastOnChannel",
						Debug.ErrorLevel.INFO, false);
			}
		}

		return result;
	}

	/**
	 * Turns encryption on or off on every channel.
	 */
	public synchronized void setEncryptedAll(boolean encrypted) {
		if (null != connections) {
			Enumeration elements = connections.elements();
			if (null != elements) {
				while (elements.hasMoreElements()) {
					NodeChannel nodeChannel = (NodeChannel) elements
							.nextElement();
					nodeChannel.setEncrypted(encrypted);
				}
			}
		}
	}

	/*-------------------------------------------------------------------*/

	public synchronized void destroy() {
		// The channels are handed to Disposer before the table is dropped, so later calls see null
		// and do nothing.
		Disposer.dispose(connections);
		connections = null;
	}
}
