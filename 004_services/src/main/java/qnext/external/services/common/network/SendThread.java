/*
 * Collects Packets queued by producers and, on its own thread, hands each batch to a Consumer as a
 * single serialized byte array. enqueue appends under the lock and wakes the thread. run waits
 * while nothing is pending, then lingers up to 50 ms after the first packet of the batch, stopping
 * early when 100 packets are queued or a flush is requested, and sends at most 100 packets per
 * round unless a flush packet lies further back. Subclasses steer this through shouldFlushNow,
 * isIdleWaitAllowed and beforeSend. setOutput must be called before the first batch is sent, and
 * shutdown stops the thread and drops whatever is still pending.
 */
package qnext.external.services.common.network;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import qnext.external.services.common.CommonSettings;
import qnext.external.services.common.data.interf.Consumer;
import qnext.external.services.common.data.packet.Packet;
import qnext.external.services.develop.logging.Debug;

public class SendThread extends Thread {

	public static final String PACKAGE_NAME = "qnext.external.services.common.network";

	private static Logger LOGGER = Logger.getLogger(PACKAGE_NAME);

	private static final boolean DEBUG = false;

	static {
		// The level name comes from CommonSettings.logLevel, and Level.parse throws for a name it
		// does not know, which makes class initialization fail.
		Level debugLevel = Level.parse(CommonSettings.logLevel);
		LOGGER.setLevel(debugLevel);
	}

	/**
	 * Packets not yet sent. It is null rather than empty when nothing is pending, and run tests
	 * for null to decide whether to wait.
	 */
	private List pending;

	protected Object lock = new Object();

	/**
	 * Set only when pending is created, so the linger is timed from the oldest packet in the
	 * batch, not the newest.
	 */
	private long lastQueuedMillis = 0;

	private static final long MAX_WAIT_MILLIS = 50;

	private static final int MAX_BATCH_SIZE = 100;

	private boolean running = true;

	private boolean client;

	private Consumer output;

	/**
	 * Set when a queued packet asks for an immediate flush; run clears it once findFlushIndex
	 * finds no such packet left in pending.
	 */
	protected boolean flushPending;

	/*-------------------------------------------------------------------*/

	public SendThread(boolean client) {
		super((client ? "Client" : "Server") + " Network Send Thread");
		this.client = client;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public void setOutput(Consumer output) {
		this.output = output;
	}

	public void enqueue(Packet packet) {

		synchronized (lock) {

			// Packets queued after shutdown are dropped without notice.
			if (false == running) {
				return;
			}

			if (true == shouldFlushNow(packet)) {
				flushPending = true;
			}

			if (null == pending) {
				pending = new LinkedList();
				lastQueuedMillis = System.currentTimeMillis();
			}

			pending.add(packet);

			wakeUp();
		}
	}

	protected void wakeUp() {
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * Allows a subclass to decide if the thread can be put in idle wait or
	 * should wake up periodically
	 */
	protected boolean isIdleWaitAllowed() {
		return true;
	}

	/**
	 * Callback method which is called right before send is called but after
	 * the timing is confirmed for this sending batch.
	 */
	protected void beforeSend() {
	}

	protected boolean shouldFlushNow(Packet packet) {
		return false;
	}

	@Override
	public void run() {

		while (true == running) {

			synchronized (lock) {

				while ((true == isRunning()) && (null == pending)
						&& (true == isIdleWaitAllowed())) {
					try {
						lock.wait();
					} catch (InterruptedException ex) {
						Debug.logException(ex);
					}
				}

				// Linger briefly so that more packets can join the batch
				if (null != pending) {
					long lingerMillis = System.currentTimeMillis()
							- lastQueuedMillis;

					int pendingSize = pending.size();

					// Example: the first packet was queued at t=0 and the thread checks at t=10
					// with 3 pending, so it waits up to 40 ms more. Each notifyAll from enqueue
					// ends the wait early so the limits are checked again.
					while ((lingerMillis < MAX_WAIT_MILLIS)
							&& (pendingSize < MAX_BATCH_SIZE)
							&& (false == flushPending)) {

						try {
							lock.wait(MAX_WAIT_MILLIS - lingerMillis);
						} catch (InterruptedException ex) {
							Debug.logException(ex);
						}

						lingerMillis = System.currentTimeMillis()
								- lastQueuedMillis;

						pendingSize = pending.size();
					}
				}
			}

			// Checked after the lock is released, so a shutdown during the linger sends nothing.
			if (false == isRunning()) {
				break;
			}

			beforeSend();

			List packetsForSend = null;

			if (null != pending) {
				synchronized (lock) {

					int size = pending.size();

					int max = Math.min(MAX_BATCH_SIZE, size);

					if (true == flushPending) {
						// Example: a flush packet at index 4 of 20 pending gives max 5, so packets
						// 0 to 4 are sent and 15 are kept. With no flush packet found, the flag is
						// cleared and the usual limit of 100 applies.
						int index = findFlushIndex();
						if (-1 == index) {
							flushPending = false;
						} else {
							max = index + 1;
						}
					}

					// The subList views are copied into new lists before pending is replaced, so
					// the batch being sent shares no storage with the queue.
					List sub = pending.subList(0, max);

					packetsForSend = new LinkedList();
					packetsForSend.addAll(sub);

					sub = pending.subList(max, size);

					if (0 == sub.size()) {
						pending = null;
					} else {
						pending = new LinkedList();
						pending.addAll(sub);
					}
				}

				sendBatch(packetsForSend);
			}
		}
	}

	protected int findFlushIndex() {

		int index = 0;

		Iterator it = pending.iterator();
		while (it.hasNext()) {
			Packet packet = (Packet) it.next();
			if (true == shouldFlushNow(packet)) {
				return index;
			}
			index++;
		}

		return -1;
	}

	protected void sendBatch(List packetsForSend) {

		Object session = null;
		int numPackets = packetsForSend.size();
		byte[] payload = Packet.serializeAll(packetsForSend);

		LOGGER.entering("Network", "sendPacket", new Object[] { this,
				payload, numPackets });

		output.accept(payload);

		LOGGER.exiting("Network", "sendPacket", new Object[] { this,
				payload, numPackets });
	}

	public void shutdown() {

		synchronized (lock) {
			running = false;
		}

		// Wakes the thread every 10 ms until it ends, because it may be in an untimed wait.
		while (true == isAlive()) {
			synchronized (lock) {
				lock.notifyAll();
				try {
					lock.wait(10);
				} catch (InterruptedException ex) {
					Debug.logException(ex);
				}
			}
		}

		if (null != pending) {
			pending.clear();
			pending = null;
		}
	}

}
