/*
 * Client side of the chat protocol: incoming envelopes are dispatched by payload type, a registry
 * of users in the session is kept up to date, and UI events are produced from both. The registry
 * is read and changed only under registryLock, and events are handed to the listener later through
 * ApiUtil.invokeLater, after the lock is released. A session-init payload sets the session id that
 * ObjectPacketFactory stamps on every outgoing packet, and sendPacket uses that factory with the
 * transport. The listener and the transport are used without null checks, so both are expected to
 * be set before packets arrive or are sent.
 */
package qnext.external.services.gtc.client.net;

import qnext.external.services.ui.swing.util.ApiUtil;
import qnext.external.services.gtc.GtcLog;
import qnext.external.services.gtc.chat.envelope.ChatEnvelope;
import qnext.external.services.gtc.client.ClientChannel;
import qnext.external.services.gtc.client.gui.ChatEvent;
import qnext.external.services.gtc.client.gui.UserChangeEvent;
import qnext.external.services.gtc.client.gui.UserCommand;
import qnext.external.services.gtc.client.gui.UserLeaveEvent;
import qnext.external.services.gtc.client.gui.UserStatusEvent;
import qnext.external.services.gtc.common.core.GtcItem;
import qnext.external.services.gtc.common.core.GtcItemList;
import qnext.external.services.gtc.common.protocol.ChatPacket;
import qnext.external.services.gtc.common.protocol.DisconnectPacket;
import qnext.external.services.gtc.common.protocol.ProtocolListener;
import qnext.external.services.gtc.common.protocol.GtcMessageHandler;
import qnext.external.services.gtc.common.protocol.GtcPacket;
import qnext.external.services.gtc.common.protocol.GtcPayload;
import qnext.external.services.gtc.common.protocol.MessagePacket;
import qnext.external.services.gtc.common.protocol.PingPacket;
import qnext.external.services.gtc.common.protocol.SessionInitPacket;
import qnext.external.services.gtc.common.protocol.UserEventPacket;

public class ClientHandler implements ClientChannel {
	final GtcItem localUser;

	private final GtcItemList userRegistry;
	/**
	 * Guards userRegistry; each handler holds it only for its lookup or change and never while
	 * notifying.
	 */
	final Object registryLock;
	private ProtocolListener listener;
	private GtcMessageHandler transport;
	ObjectPacketFactory packetFactory;

	public ClientHandler(GtcItem localUser) {
		this.localUser = localUser;
		this.userRegistry = new GtcItemList();
		packetFactory = new ObjectPacketFactory(localUser);
		registryLock = new Object();
	}

	public void setListener(ProtocolListener listener) {
		this.listener = listener;
	}

	public void setTransport(GtcMessageHandler transport) {
		this.transport = transport;
	}

	public void sendPacket(UserCommand cmd) {
		int id = localUser.getId();

		// The command's name becomes the payload; if no packet can be built, the failure is logged
		// and nothing is sent.
		GtcPacket p = packetFactory.createSimplePacket(cmd.getCommand(), id);
		if (null != p) {
			transport.sendPackets(localUser, new GtcPacket[] { p });
		} else {
			GtcLog.log(0x10, "can not create seriazable object for : " + cmd, false);
		}
	}
		
	private void notifyListener(final ChatEvent event) {
		// Events reach the listener later through ApiUtil.invokeLater rather than on the receiving
		// thread, and the listener field is read only when the task runs.
		ApiUtil.invokeLater(new Runnable() {
			public void run() {
				listener.handleEvent(event);
			}
		});
	}
		
	private void handleDisconnect(ChatEnvelope envelope) {
		GtcItem user;

		// Only a registered user produces a leave event; a disconnect for an unknown key is logged
		// and dropped.
		synchronized (registryLock) {
			user = userRegistry.findById(envelope.getUserKey());
		}
		if (null != user) {
			int type = 0;

			// flag: the disconnect was caused locally
			if (envelope.isLocal()) {
				type |= 1;
			}

			// The cast holds because receivePacket sends only DisconnectPacket payloads here.
			DisconnectPacket kp = (DisconnectPacket) envelope.getPayload();
			notifyListener(new UserLeaveEvent(envelope.getSource(), envelope.getTime(), kp.getReason(), type, user));
		} else {
			GtcLog.log(0x10, "Tring to disconnect disconnected client", true);
		}
	}

	private void handleSessionInit(ChatEnvelope envelope) {
		SessionInitPacket ip = (SessionInitPacket) envelope.getPayload();

		UserStatusEvent iev;
		iev = new UserStatusEvent(envelope.getSource(), envelope.getTime(), ip.getMessage(), 1);

		// The session id applies to every packet the factory builds from now on.
		packetFactory.setCurrentId(ip.getSessionId());
		notifyListener(iev);
	}

	/**
	 * A ping from a registered user becomes a status event with code 3 and empty text; pings from
	 * unknown keys are dropped silently.
	 */
	private void handlePing(ChatEnvelope envelope) {
		boolean valid;

		synchronized (registryLock) {
			valid = userRegistry.findById(envelope.getUserKey()) != null;
		}
		if (valid) {
			UserStatusEvent iev;
			iev = new UserStatusEvent(envelope.getSource(), envelope.getTime(), "", 3);
			notifyListener(iev);
		}
	}
	
	/**
	 * Filtered like chat: messages from keys not in the registry are dropped without an event.
	 */
	private void handleMessage(ChatEnvelope envelope) {
		boolean valid;

		synchronized (registryLock) {
			valid = userRegistry.findById(envelope.getUserKey()) != null;
		}
		if (valid) {
			MessagePacket msgpkt = (MessagePacket) envelope.getPayload();
			UserStatusEvent iev;
			iev = new UserStatusEvent(envelope.getSource(), envelope.getTime(), msgpkt.getMessage(), 2);
			notifyListener(iev);
		}
	}

	private void handleChat(ChatEnvelope envelope) {
		GtcItem user;

		synchronized (registryLock) {
			user = userRegistry.findById(envelope.getUserKey());
		}
		if (user != null) {
			ChatPacket cp = (ChatPacket) envelope.getPayload();
			String msg = cp.getMessage();

			UserStatusEvent iev;
			iev = new UserStatusEvent(envelope.getSource(), envelope.getTime(), msg, 2);
			notifyListener(iev);
		}
	}

	private void handleUserEvent(ChatEnvelope envelope) {
		UserEventPacket uep = (UserEventPacket) envelope.getPayload();

		GtcItem olduser = null;
		GtcItem newuser = null;
		int newEvent;

		synchronized (registryLock) {
			olduser = userRegistry.findById(envelope.getUserKey());

			// Event type 1 adds a user, 2 removes one, 3 replaces one; adding an existing key,
			// removing a missing one or any other type is logged and returns without an event.
			if (uep.getEventType() == 1) {
				if (null != olduser) {
					GtcLog.log(0x10, "User already exists: " + olduser + "/" + uep, false);
					return;
				}

				newuser = new GtcItem(envelope.getUserKey(), uep.getUserName(), uep.getUserInfo());
				userRegistry.add(newuser);

				newEvent = 1;
			} else if (uep.getEventType() == 2) {
				if (null == olduser) {
					GtcLog.log(0x10, "User does not exists: " + uep, false);
					return;
				}

				userRegistry.remove(olduser);

				newEvent = 2;
			} else if (uep.getEventType() == 3) {
				// The replacement adds the new item and removes the old one inside the same locked
				// block.
				newuser = new GtcItem(envelope.getUserKey(), uep.getUserName(), uep.getUserInfo());
				userRegistry.add(newuser);
				userRegistry.remove(olduser);

				newEvent = 3;
			} else {
				GtcLog.log(0x10, "Unhandled event message for  " + olduser, false);
				return;
			}
		}

		UserChangeEvent uev;
		// Built after the lock is released; a join carries no old item and a leave carries no new
		// item.
		uev = new UserChangeEvent(envelope.getSource(), envelope.getTime(), olduser, newuser, newEvent, uep.getDetails());
		notifyListener(uev);
	}

	public void receivePacket(int id, ChatEnvelope packet) {
		// Null envelopes are logged and dropped; payload types not listed below are ignored
		// without a log.
		if (null == packet) {
			GtcLog.log(0x10, "Invlaid paket is receive from user id " + id, false);
			return;
		}

		GtcPayload cp = packet.getPayload();
		if (cp instanceof UserEventPacket) {
			handleUserEvent(packet);
		} else if (cp instanceof DisconnectPacket) {
			handleDisconnect(packet);
		} else if (cp instanceof SessionInitPacket) {
			handleSessionInit(packet);
		} else if (cp instanceof ChatPacket) {
			handleChat(packet);
		} else if (cp instanceof PingPacket) {
			handlePing(packet);
		} else if (cp instanceof MessagePacket) {
			handleMessage(packet);
		}
	}
}
