/*
 * Keeps track of the users connected to one chat room and routes their text between them.
 * userSessions maps each user item to a random session id issued by addUser. bindSid then sends
 * the newcomer a welcome and the current roster, and announces the arrival to everyone. Incoming
 * packets enter through handlePacket and are checked against the connection uid and the stored
 * session id. The message builder parses them into commands, which are sent on the plain, whisper,
 * rename or reply paths. Every read or write of userSessions happens under lock, and most sends
 * run after the lock is released, from a copied recipient list.
 */
package qnext.external.services.gtc.chat;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import qnext.external.services.gtc.GtcException;
import qnext.external.services.gtc.GtcLog;
import qnext.external.services.gtc.chat.command.ChatCommand;
import qnext.external.services.gtc.chat.command.ChatMessageBuilder;
import qnext.external.services.gtc.client.packet.ReceivedPacket;
import qnext.external.services.gtc.common.core.GtcItem;
import qnext.external.services.gtc.common.core.GtcItemList;
import qnext.external.services.gtc.common.protocol.GtcMessageHandler;
import qnext.external.services.gtc.common.protocol.GtcPacket;
import qnext.external.services.gtc.common.protocol.GtcPayload;
import qnext.external.services.gtc.common.protocol.PacketFactory;
import qnext.external.services.gtc.common.protocol.TextPayload;
import qnext.services.api.ServiceAPI;

public final class ChatRoom implements ChatUsers , ChatUserLookup {
	/**
	 * Keys are connected user items and values are their Long session ids; generateSid keeps
	 * values distinct.
	 */
	private final Map	userSessions = new HashMap();
	private SecureRandom random;
	
	/** Version number */
	private static final String VERSION = "03.00.000.0178";
	/**
	 * Upper bound on draws in generateSid before it gives up.
	 */
	private static final int	MAX_SID_ATTEMPTS = 1000;

	private final ChatResources			resources;
	private final GtcMessageHandler		packetSender;
	private final PacketFactory			packetFactory;
	private final ChatMessageBuilder	messageBuilder;
	private final GtcItem				ownerUser;
	/**
	 * Guards userSessions; it is private, so outside code cannot synchronise on it.
	 */
	private final Object				lock;

	public ChatRoom(GtcMessageHandler packetSender, ServiceAPI api) {
		this.packetSender = packetSender;
		packetFactory = new PacketFactory();
		resources = new ChatResourceBundle(api);
		messageBuilder = new ChatMessageBuilder(resources, this);
		lock = new Object();
		
		// Create secure random object
		try {
			// SHA1PRNG when the platform provides it, otherwise the default SecureRandom, with
			// only a log entry for the fallback.
			random = SecureRandom.getInstance("SHA1PRNG");
		} catch (NoSuchAlgorithmException e) {
			GtcLog.log(12, "Can not get instance for secure random object with SHA1PRNG algo! Defaut algorithm will be used", false);
			random = new SecureRandom();
		}
		
		int serverThreadID = api.getServerThreadID();
		String ownerName = api.getClientName();
		if(null == ownerName) ownerName = "Owner";
		// The owner item uses the server thread id as its uid and is flagged as owner; it feeds
		// the welcome text and is not put into userSessions here.
		ownerUser = new GtcItem(serverThreadID, ownerName, true);
	}

	public ChatResources getResources() {
		return resources;
	}
	
	public void destroy() {
		GtcLog.log(12, "destroyHandler");
	}

	/**
	 * Precondition: item was already added by addUser, so the map size counts it. The array then
	 * has one slot for the welcome and one per other user; three sessions give a welcome plus two
	 * roster packets.
	 */
	public void bindSid(GtcItem item, Long sessionID) {
		GtcPacket[] welcome;
		synchronized(lock) {
			int size = userSessions.size();
			welcome = new GtcPacket[size];
			Set users = userSessions.keySet();
			int count = 0;
			String str = messageBuilder.formatActionFor(size, item, ownerUser);
			welcome[count++] = packetFactory.createPacket(sessionID.longValue(),
				item.getUid(),
				VERSION,
				ChatCommand.getDefaultType(),
				str);
			// create a packet for every other connected user
			for(Iterator it = users.iterator(); it.hasNext();) {
				GtcItem keyUser = (GtcItem)it.next();
				if(keyUser.equals(item))
					continue;
				int uid = keyUser.getUid();
				GtcPacket packet = packetFactory.createUserPacket(uid,
					keyUser.getNick(),
					1,
					"",
					keyUser.isOwner());
				welcome[count++] = packet;
			}
		}
		// Sent after the lock is released, so a slow send does not hold up other calls on this
		// room.
		packetSender.sendPackets(item, welcome);
		
		String str = messageBuilder.formatConnect(item);
		GtcPacket connect = packetFactory.createUserPacket(item.getUid(),
			item.getNick(),
			1,
			str,
			item.isOwner());
		// null recipients means everyone, so the newcomer also receives its own join notice.
		sendToUsers(null, new GtcPacket[]{ connect });
	}

	/**
	 * Builds a record for uid from a resource string through the packet factory; the cast requires
	 * create to return a UserRecord for these arguments.
	 */
	public UserRecord getUserRecord(int uid) {
		String str = messageBuilder.formatResource(1, 0, null);
		return (UserRecord)packetFactory.create(str, 2, uid, true);
	}

	/* Sends packets to the given recipients, or to every user when recipients is null */
	private void sendToUsers(List recipients, GtcPacket[] packets) {
		// Recipients are copied under the lock and sent to afterwards, so sendPackets never runs
		// here while lock is held; a target not in userSessions is skipped.
		List users = new ArrayList(); 
		synchronized(lock) {
			Set set = userSessions.keySet(); 
			for(Iterator it = set.iterator(); it.hasNext();) {
				GtcItem item =(GtcItem)it.next();
				if(null == recipients || recipients.contains(item))
					users.add(item);
			}
		}
		for(int i = 0; i < users.size(); i++) {
			GtcItem item =(GtcItem)users.get(i);
			packetSender.sendPackets(item, packets);
		}
	}
	
	/**
	 * Sends the command's formatted text only to the issuing uid; processMessage uses it for help
	 * output.
	 */
	private void sendToUid(int uid, ChatCommand msg) {
		String str = msg.getFormattedText();
		GtcPacket message = packetFactory.createMessagePacket(str, uid);
		GtcItem sender = getUserByUid(uid);
		packetSender.sendPackets(sender, new GtcPacket[] { message });
	}
	
	/**
	 * Method for generating unique session ID. Throws IllegalStateException
	 * if unsuccessful from 1000 attempts.
	 * @throws IllegalStateException
	 */
	private Long generateSid() throws IllegalStateException {
		// Each check scans all session values, so a draw costs time linear in the user count; the
		// 1001st draw throws before it is checked.
		Long sid = new Long(0);
		int attempts = 0;
		synchronized(lock) {
			do {
				sid = new Long(random.nextLong());
				attempts++;
				if (attempts > MAX_SID_ATTEMPTS)
					throw new IllegalStateException("Cannot generate sid after : " + MAX_SID_ATTEMPTS + " iterations:" + userSessions.size());
			} while (userSessions.containsValue(sid));
		}
		return sid;
	}

	/**
	 * Sends a reply built from the received packet back to its sender only; processMessage uses it
	 * for the clear command.
	 */
	private void sendReply(ReceivedPacket packet) {
		GtcPacket error = packetFactory.createReplyPacket(packet);
		GtcItem sender = getUserByUid(packet.getSenderUid());
		packetSender.sendPackets(sender, new GtcPacket[] { error });
		}
	
	/**
	 * The renamed item keeps the sender's uid and owner flag and takes the nick from the command.
	 * If the current nick already matches, nothing is sent.
	 */
	private void changeNick(int uid, ChatCommand msg) {
		GtcItem userFrom = getUserByUid(uid); 
		GtcItem userTo = new GtcItem(uid,
			msg.getText().getNick(),
			userFrom.isOwner());
		if(userFrom.matchesName(userTo.getNick()))
			return;
		String str = msg.getFormattedText();
		List recipients = msg.getTargets();
		List users = new ArrayList();
		Long sid;
		// With no targets, the change goes to every user except the renamed one, and the stored
		// session key is left as it is.
		if(null == recipients) {
			synchronized(lock) {
				Set set = userSessions.keySet();
				for(Iterator it = set.iterator(); it.hasNext();) {
					GtcItem item = (GtcItem)it.next();
					if(item.getUid() != uid)
						users.add(item);
					}			
			}
		}
		else {
			synchronized(lock) {
				sid = (Long)userSessions.get(userFrom);
				if(null == sid) {
					GtcLog.logWarning(12,
						"trying to change nick for not connected user: " + userFrom,
						true);
					return;
				}				
				// Remove and then put, so the stored key carries the new nick while the session id
				// stays the same; a user missing from the map is logged and nothing is sent.
				userSessions.remove(userFrom);
				userSessions.put(userTo, sid);
			}
			users.add(userTo);
		}		
		GtcPacket nickChange = packetFactory.createUserPacket(userTo.getUid(),
			userTo.getNick(),
			3,
			str,
			userTo.isOwner());
		sendToUsers(users, new GtcPacket[] { nickChange });
	}

	/**
	 * Plain chat text, sent to the command's targets; null targets mean everyone.
	 */
	private void sendAnnouncement(ChatCommand msg, ReceivedPacket packet) {
		List recipients = msg.getTargets();
		String str = msg.getFormattedText();
		GtcPacket announcement = packetFactory.create(str, 4, packet.getSenderUid(), true);
		sendToUsers(recipients, new GtcPacket[] { announcement });
	}
	
	/**
	 * isBlank is passed on to the packet factory; processMessage sets it to true for MSG and ME.
	 */
	private void sendWhisper(ReceivedPacket packet,	ChatCommand msg, boolean isBlank) {
		List recipients = msg.getTargets();
		String str = msg.getFormattedText();
		GtcPacket whisper = packetFactory.createTextPacket(packet, str, isBlank);
		sendToUsers(recipients, new GtcPacket[] { whisper });
	}

	/**
	 * Linear scan of the keys; returns null when no session has this uid.
	 */
	public final GtcItem getUserByUid(int uid) {
		synchronized(lock) {
			for(Iterator it = userSessions.keySet().iterator(); it.hasNext();) {
				GtcItem item = (GtcItem)it.next();
				if(item.getUid() == uid)
					return item;
			}
		}
		return null;
	}

	/**
	 * Collects every user whose matchesName accepts nick. The list is empty when none match and
	 * holds several users when nicks collide.
	 */
	public final GtcItemList findUsersByName(String nick) {
		GtcItemList list = new GtcItemList();
		synchronized(lock) {
			for(Iterator it = userSessions.keySet().iterator(); it.hasNext();) {
				GtcItem item = (GtcItem)it.next();
				if(item.matchesName(nick))
					list.add(item);
				}
			}
		return list;
	}
	
	/**
	 * A null packet is only logged.
	 */
	public void handlePacket(int uid, ReceivedPacket packet) {
		if(null == packet)
			GtcLog.log(12, "invalid paket is received :", true);
		else
			processMessage(uid, packet);
	}

	/**
	 * The id is drawn before the lock is taken for the duplicate check. A failed draw becomes
	 * GtcException(4) and an item already present becomes GtcException(3); in both cases the map
	 * is left unchanged.
	 */
	public long addUser(GtcItem item) throws GtcException {
		Long sid;
		try {
			sid = generateSid();
		}
		catch(IllegalStateException e) {
			GtcLog.logWarning(12, e.getMessage(), false);
			throw new GtcException(4);
		}
		synchronized(lock) {
			if(userSessions.containsKey(item)) { // trying to connect same user
				GtcLog.logWarning(12, "try to add connected user " + item, false);
				throw new GtcException(3);
			}
			userSessions.put(item, sid);
		}
		return sid.longValue();
	}

	/**
	 * Returns the removed session id, or 0 when uid is not connected; on success every remaining
	 * user gets a disconnect notice.
	 */
	public long removeUser(int uid) {
		GtcItem item = getUserByUid(uid);
		Long sid;
		synchronized(lock) {
			sid = (Long)userSessions.get(item);
		}		
		// An unknown uid gives a null item, and looking up null in the HashMap also gives null, so
		// both cases land in the log branch.
		if(null == item || null == sid)
			GtcLog.log(12, "trying to disconnect not connected user: " + item, false);
		else {
			synchronized(lock) {
				userSessions.remove(item);
			}			
			String str = messageBuilder.formatDisconnect(item);
			GtcPacket disconnect = packetFactory.createUserPacket(item.getUid(),
				item.getNick(),
				2,
				str,
				item.isOwner());
			sendToUsers(null, new GtcPacket[] { disconnect });
		}
		return sid != null ? sid.longValue() : 0;
	}

	/**
	 * A uid of -42 gives "Guest 42" with the default text; Integer.MIN_VALUE stays negative under
	 * Math.abs.
	 */
	public String getGuestName(int uid) {
		int value = Math.abs(uid);
		return resources.getString(ChatResources.USER_GUEST, new Object[] { new Integer(value) });
	}

	/**
	 * Each user's disconnect notice goes to every user still in the map, sent while holding lock,
	 * which sendToUsers can take again because monitors are reentrant; the map is cleared only
	 * after the loop.
	 */
	public void disconnectAll() {
		synchronized(lock) {
			Set set = userSessions.keySet(); 
			for(Iterator it = set.iterator(); it.hasNext();) {
				GtcItem item =(GtcItem)it.next();
				String str = messageBuilder.formatDisconnect(item);
				GtcPacket disconnect = packetFactory.createUserPacket(item.getUid(),
					item.getNick(),
					2,
					str,
					item.isOwner());
				sendToUsers(null, new GtcPacket[] { disconnect });
			}
			userSessions.clear();
		}		
	}

	/**
	 * A packet is dropped with only a warning unless its sender uid equals the connection uid and
	 * its sid equals the one stored for that uid; payloads other than text are ignored.
	 */
	private void processMessage(int uid, ReceivedPacket packet) {
		if(packet.getSenderUid() != uid) { // sender uid validation
			GtcLog.logWarning(12,
				"Invalid user sender uids: " + packet.getSenderUid() + "/" + uid,
				false);
			return;
		}
		// sid validation
		boolean	isValid = false;
		synchronized(lock) {
			// An unknown uid makes the lookup return null, which never equals a Long, so the
			// packet is rejected.
			Object userSid = userSessions.get(getUserByUid(uid));
			isValid = new Long(packet.getSid()).equals(userSid);
		}
		if(!isValid) {
			GtcLog.logWarning(12,
				"UID does not exist in valid user list: " + packet,
				false);
			return;
		}

		GtcPayload payload = packet.getPayload();
		if(payload instanceof TextPayload) {
			TextPayload textPayload = (TextPayload)payload;
			String s = textPayload.getMessage();
			GtcItem sender = getUserByUid(packet.getSenderUid());
			// One text can yield several commands, and each is dispatched in list order.
			List messages = messageBuilder.parse(s, sender);
			for(int i = 0; i < messages.size(); i++) {
				ChatCommand msg = (ChatCommand)messages.get(i);
				// MSG and ME go out as blank text packets, and all unlisted types as normal
				// whispers.
				switch(msg.getType()) {
					default:
						sendWhisper(packet, msg, false);
						break;
						
					case ChatCommand.MSG:
					case ChatCommand.ME:
						sendWhisper(packet, msg, true);
						break;
						
					case ChatCommand.NICK:
						changeNick(packet.getSenderUid(), msg);
						break;
						
					case ChatCommand.NONE:
						sendAnnouncement(msg, packet);
						break;
						
					case ChatCommand.HELP:
						sendToUid(packet.getSenderUid(), msg);
						break;
						
					case ChatCommand.CLEAR:
						sendReply(packet);
						break;
				}
			}
		}
	}

	private void debugPrint(ReceivedPacket packet, ChatCommand msg) {
		System.err.println("-->  " + msg);
	}

}
