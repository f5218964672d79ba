/*
 * Represents a game message as an ordered list of string parts wrapped between BEGIN and END
 * markers. The first real part is the message type, and indexing, counting, equality and the text
 * form all skip the two markers.
 */
package qnext.external.services.games.go.common.data;

import java.io.Serializable;
import java.util.LinkedList;

public class Message implements Serializable {

    public static final String BLACK_LEAVE_TYPE = "BLACK_LEAVE";
    public static final String WHITE_LEAVE_TYPE = "WHITE_LEAVE";
    public static final String INIT_TYPE = "INIT";
    public static final String OBSERVERS_TYPE = "OBSERVERS";
    public static final String MADE_MOVES_TYPE = "MADE_MOVES";
    public static final String GIVE_UP_TYPE = "GIVE_UP";
    public static final String PASS_TYPE = "PASS";
    public static final String DEAD_COORDINATES_TYPE = "DEAD_CO-ORDINATES";
    public static final String COORD_TYPE = "CO-ORD";
    public static final String ACCEPT_NEW_GAME_TYPE = "ACCEPT_NEW_GAME";
    public static final String DECLINE_NEW_GAME_TYPE = "DECLINE_NEW_GAME";
    public static final String FINISH_GAME_TYPE = "FINISH_GAME";
    public static final String ACCEPT_FINISH_GAME_TYPE = "ACCEPT_FINISH_GAME";
    public static final String DECLINE_FINISH_GAME_TYPE = "DECLINE_FINISH_GAME";

    private LinkedList parts = new LinkedList();

    public Message(String type) {

        this.parts.add("BEGIN");
        this.parts.add(type);
        this.parts.add("END");
    }

    /**
     * Copies the given parts in order between the markers and does not keep the caller's list.
     */
    public Message(LinkedList parts) {

        this.parts.add("BEGIN");
        for (int i = 0; i < parts.size(); i++) {
            this.parts.add(parts.get(i));
        }
        this.parts.add("END");
    }

    /**
     * Index 0 maps to list position 1, the first part after BEGIN; the cast expects every part to
     * be a String.
     */
    public String getPart(int index) {
        return (String) this.parts.get(index + 1);
    }

    public int getPartCount() {
        return this.parts.size() - 2;
    }

    /**
     * Two messages are equal when they have the same part count and equal parts in the same order;
     * the markers are not compared.
     */
    public boolean equals(Object obj) {

        if (false == obj instanceof Message) {
            return false;
        }

        Message msg = (Message) obj;

        if (this.getPartCount() != msg.getPartCount()) {
            return false;
        }

        for (int i = 0; i < this.getPartCount(); i++) {
            if (!this.getPart(i).equals(msg.getPart(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Joins the parts with a newline after each one, markers excluded, so a bare PASS message
     * gives "PASS\n".
     */
    public String toString() {

        String out = "";

        for (int i = 0; i < this.getPartCount(); i++) {
            out = out.concat(this.getPart(i) + "\n");
        }

        return out;
    }
}
