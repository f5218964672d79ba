/*
 * Pairs a required Uid with an optional name to form an Entity, comparing and hashing on both.
 * Equality needs the same class, an equal uid and an equal name, with two null names counting as
 * equal; matches instead tests only the name against another object's string form.
 */
package qnext.external.services.lib.data.resource2;

import qnext.external.services.lib.core.Describable;
import qnext.external.services.lib.core.Uid;

public class UidKey
    implements Entity, Describable {
    //---------------------------------------------------------------------
    // Variables
    //---------------------------------------------------------------------
    private final Uid uid;
    private final String name;

    //---------------------------------------------------------------------
    // Constructors
    //---------------------------------------------------------------------

    /**
     *
     * @param uid key uid, not null
     * @param name key name
     */
    public UidKey(Uid uid, String name) {
        if (null == uid) {
            // Only the uid is checked; a null name is allowed and handled by matches, equals and
            // hashCode.
            throw new IllegalArgumentException("The uid of has to be not NULL.");
        }

        this.uid = uid;
        this.name = name;
    }

    //---------------------------------------------------------------------
    // Operations
    //---------------------------------------------------------------------

    public Uid getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    /**
     *
     * @param other object whose string form is compared with the name
     * @return true if it matches the name
     */
    public boolean matches(Object other) {
        if (name == null) {
            return null == other;
        } else if (other == null) {
            return false;
        }

        // Compares against toString, so the Integer 7 matches the name 7; a null name matches only
        // null.
        return name.equals(other.toString());
    }

    //---------------------------------------------------------------------
    // Overloaded Operations
    //---------------------------------------------------------------------

    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // UidKey.
        if (o == null || getClass() != o.getClass()) return false;

        final UidKey that = (UidKey)o;

        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (!uid.equals(that.uid)) return false;

        return true;
    }

    public int hashCode() {
        int result;
        result = uid.hashCode();
        // Combines the uid hash with the name hash using the multiplier 31; a null name adds 0.
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    public String toString() {
        return "uid=" + uid + "; name: " + name;
    }

    public String toDescription() {
        return uid + ", " + name;
    }
}
