/*
 * Builds the Message instances exchanged during a Go game. Shared constants cover messages that
 * carry only a type, and the factory methods put the type first, followed by their arguments as
 * strings.
 */
package qnext.external.services.games.go.common.data;

import java.util.LinkedList;

public class MessageFactory {

    public static final Message PASS_MESSAGE = new Message(Message.PASS_TYPE);
    public static final Message ACCEPT_NEW_GAME_MESSAGE = new Message(Message.ACCEPT_NEW_GAME_TYPE);
    public static final Message DECLINE_NEW_GAME_MESSAGE = new Message(Message.DECLINE_NEW_GAME_TYPE);
    public static final Message GIVE_UP_MESSAGE = new Message(Message.GIVE_UP_TYPE);
    public static final Message BLACK_LEAVE_MESSAGE = new Message(Message.BLACK_LEAVE_TYPE);
    public static final Message WHITE_LEAVE_MESSAGE = new Message(Message.WHITE_LEAVE_TYPE);
    public static final Message FINISH_GAME_MESSAGE = new Message(Message.FINISH_GAME_TYPE);
    public static final Message ACCEPT_FINISH_GAME_MESSAGE = new Message(Message.ACCEPT_FINISH_GAME_TYPE);
    public static final Message DECLINE_FINISH_GAME_MESSAGE = new Message(Message.DECLINE_FINISH_GAME_TYPE);

    /**
     * Gives four parts: INIT, the size, the flag as "true" or "false", and the reason. That is the
     * same count as createInit, whose third part holds the reason instead.
     */
    public static Message createInitWithFlag(int boardSize, boolean passByEmail, String reason) {
        LinkedList parts = new LinkedList();
        parts.add(Message.INIT_TYPE);
        parts.add("" + boardSize);
        parts.add("" + passByEmail);
        parts.add(reason);
        return new Message(parts);

    }

    public static Message createInit(int boardSize, String reason, String description) {
        LinkedList parts = new LinkedList();
        parts.add(Message.INIT_TYPE);
        parts.add("" + boardSize);
        parts.add(reason);
        parts.add(description);

        return new Message(parts);
    }

    public static Message createGiveUp(String color) {
        LinkedList parts = new LinkedList();
        parts.add(Message.GIVE_UP_TYPE);
        parts.add(color);

        return new Message(parts);
    }

    /**
     * Each coordinate is zero-padded to two digits when it is at most 9, so (3, 12) gives the
     * parts CO-ORD, "03", "12".
     */
    public static Message createCoord(int x, int y) {
        LinkedList parts = new LinkedList();
        parts.add(Message.COORD_TYPE);
        parts.add((x <= 9 ? "0" : "") + x);
        parts.add((y <= 9 ? "0" : "") + y);

        return new Message(parts);
    }

    /**
     * Uses the same two-digit padding as createCoord under the dead-coordinates type, so (10, 0)
     * gives "10" and "00".
     */
    public static Message createDeadCoords(int x, int y) {
        LinkedList parts = new LinkedList();
        parts.add(Message.DEAD_COORDINATES_TYPE);
        parts.add((x <= 9 ? "0" : "") + x);
        parts.add((y <= 9 ? "0" : "") + y);

        return new Message(parts);
    }
}
