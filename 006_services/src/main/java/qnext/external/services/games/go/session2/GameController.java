package qnext.external.services.games.go.session2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import qnext.external.services.games.go.Log;
import qnext.external.services.games.go.common.config.Profile;
import qnext.external.services.games.go.common.data.Message;
import qnext.external.services.games.go.common.data.MessageFactory;
import qnext.external.services.util.io.serial.ObjectSerializer;
import qnext.services.api.BaseAPI;
import qnext.services.api.BroadcastNode;

/**
 * Server side of a zone game: seats the first joining client as black (mode 1), the second as
 * white (mode 2) and the others as observers (mode 3), relays the game messages of a player to
 * the other player and the observers, keeps the moves of the running game for late joiners and
 * tells who watches and who left.
 */
public class GameController {

    private static final int BLACK = 1;
    private static final int WHITE = 2;
    private static final int OBSERVER = 3;

    private final BaseAPI api;
    /** Profile of the running game; the one proposed last waits for its acceptance. */
    private Profile profile;
    private Profile proposed;
    private boolean playing = false;

    /** Thread id of each client to its node, in joining order. */
    private final Map<Integer, BroadcastNode> nodes = new LinkedHashMap<Integer, BroadcastNode>();
    /** Thread ids of the seats; 0 when a seat is free. */
    private int blackThread = 0;
    private int whiteThread = 0;
    /** Moves of the running game as MADE_MOVES parts: command, then its value if any. */
    private final LinkedList<String> moves = new LinkedList<String>();

    public GameController(BaseAPI api, Profile profile) {
        this.api = api;
        this.profile = profile;
    }

    /**
     * A client joined: seats it, sends it INIT, and the moves so far to an observer.
     */
    public synchronized void processMove(BroadcastNode node, int threadId) {
        // The node is stored before seating, because send drops any payload for a thread id it
        // does not know.
        this.nodes.put(Integer.valueOf(threadId), node);
        // Black is filled first; a seat freed by a leaver goes to the next joiner, whatever its
        // colour.
        if (0 == this.blackThread || 0 == this.whiteThread) {
            int mode = (0 == this.blackThread) ? BLACK : WHITE;
            int other = (BLACK == mode) ? this.whiteThread : this.blackThread;
            if (BLACK == mode) {
                this.blackThread = threadId;
            } else {
                this.whiteThread = threadId;
            }
            boolean paired = (0 != other);
            // The paired flag and the opponent's name tell the new player whether the game can
            // start; alone, the name is empty.
            send(threadId, MessageFactory.createInitWithFlag(mode, paired, paired ? getName(other) : ""));
            if (paired) {
                // the waiting player gets its opponent; a new game starts from here
                this.moves.clear();
                this.playing = false;
                send(other, MessageFactory.createInitWithFlag(BLACK == mode ? WHITE : BLACK, true, getName(threadId)));
            }
        } else {
            // An observer's INIT names both seated players.
            send(threadId, MessageFactory.createInit(OBSERVER, getName(this.blackThread), getName(this.whiteThread)));
            if (this.playing) {
                // the running game: its profile, its start and its moves
                send(threadId, this.profile);
                send(threadId, MessageFactory.ACCEPT_NEW_GAME_MESSAGE);
            }
            if (false == this.moves.isEmpty()) {
                LinkedList parts = new LinkedList();
                parts.add(Message.MADE_MOVES_TYPE);
                parts.addAll(this.moves);
                send(threadId, new Message(parts));
            }
        }
        // Every join, including that of a player, resends the observer list to all clients.
        sendObservers();
    }

    /**
     * A client left: frees its seat and tells the others.
     */
    public synchronized void handleLeave(BroadcastNode node, int threadId) {
        // The leaver is removed first, so it receives neither the leave message nor the new
        // observer list.
        this.nodes.remove(Integer.valueOf(threadId));
        if (threadId == this.blackThread || threadId == this.whiteThread) {
            Message leave;
            if (threadId == this.blackThread) {
                this.blackThread = 0;
                leave = MessageFactory.BLACK_LEAVE_MESSAGE;
            } else {
                this.whiteThread = 0;
                leave = MessageFactory.WHITE_LEAVE_MESSAGE;
            }
            // A player leaving ends the game: its moves are dropped and the remaining player keeps
            // its seat.
            this.moves.clear();
            this.playing = false;
            // 0 excludes no client, since 0 only marks a free seat.
            sendAll(leave, 0);
        }
        sendObservers();
    }

    /**
     * A message of a client: a player's one goes to all the others and is kept when it is a
     * move; an observer's is dropped.
     */
    public synchronized void handleMessage(BroadcastNode node, Message message) {
        int threadId = findThread(node);
        // An unknown node yields 0, which would equal a free seat; the 0 check keeps it from
        // passing as a player.
        if (threadId != this.blackThread && threadId != this.whiteThread || 0 == threadId) {
            Log.trace(Log.SERVER, "Message from a non-player dropped: " + message.getPart(0));
            return;
        }
        String command = message.getPart(0);
        if (Message.COORD_TYPE.equals(command) || Message.DEAD_COORDINATES_TYPE.equals(command)) {
            this.moves.add(command);
            // The two coordinate parts are joined into one entry, so each command is followed by
            // at most one value.
            this.moves.add(message.getPart(1) + message.getPart(2));
        } else if (Message.GIVE_UP_TYPE.equals(command)) {
            this.moves.add(command);
            this.moves.add(message.getPart(1));
        } else if (Message.PASS_TYPE.equals(command) || Message.ACCEPT_FINISH_GAME_TYPE.equals(command)) {
            this.moves.add(command);
        } else if (Message.ACCEPT_NEW_GAME_TYPE.equals(command) && null != this.proposed) {
            this.moves.clear();
            this.profile = this.proposed;
            this.playing = true;
        }
        // Relayed after it is recorded, to the opponent and the observers but not back to the
        // sender.
        sendAll(message, threadId);
    }

    /**
     * A player proposes a new game with this profile: it goes to all the others.
     */
    public synchronized void updateProfile(BroadcastNode node, Profile profile) {
        int threadId = findThread(node);
        // Same player check as handleMessage: unknown nodes and observers cannot propose.
        if (0 == threadId || (threadId != this.blackThread && threadId != this.whiteThread)) {
            return;
        }
        this.proposed = profile;
        sendAll(profile, threadId);
    }

    /**
     * Sends OBSERVERS with the name and thread id of each observer to every client.
     */
    private void sendObservers() {
        LinkedList parts = new LinkedList();
        parts.add(Message.OBSERVERS_TYPE);
        for (Integer id : this.nodes.keySet()) {
            if (id.intValue() != this.blackThread && id.intValue() != this.whiteThread) {
                parts.add(getName(id.intValue()));
                parts.add(String.valueOf(id));
            }
        }
        sendAll(new Message(parts), 0);
    }

    private String getName(int threadId) {
        String name = this.api.getPeerToolTip(threadId);
        return null == name ? String.valueOf(threadId) : name;
    }

    private int findThread(BroadcastNode node) {
        for (Map.Entry<Integer, BroadcastNode> entry : this.nodes.entrySet()) {
            // Nodes are matched by identity, not by equals.
            if (entry.getValue() == node) {
                return entry.getKey().intValue();
            }
        }
        return 0;
    }

    /** Sends to every client but the one of the given thread. */
    private void sendAll(Object payload, int exceptThread) {
        // The loop runs over a copy of the ids, so a change to the map during the sends does not
        // break it.
        List<Integer> ids = new ArrayList<Integer>(this.nodes.keySet());
        for (Integer id : ids) {
            if (id.intValue() != exceptThread) {
                send(id.intValue(), payload);
            }
        }
    }

    private void send(int threadId, Object payload) {
        BroadcastNode node = this.nodes.get(Integer.valueOf(threadId));
        if (null == node) {
            return;
        }
        try {
            // A failed send is logged and swallowed, so the other clients still get theirs.
            node.broadcast(node.encryptToBytes(ObjectSerializer.toBytes(payload)));
        } catch (Exception x) {
            Log.logThrowable(Log.SERVER_COMM, x);
        }
    }
}
