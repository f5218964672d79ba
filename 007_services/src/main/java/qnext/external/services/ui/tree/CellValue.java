package qnext.external.services.ui.tree;

import qnext.external.services.support.text.names.keys.Keys;

/**
 * One user cell: id, name and a flag. The id doubles as the peer node id and the sort key, and the
 * flag marks the owner, who is shown in bold. Values are equal when id and name are.
 */
public class CellValue {

    private final int id;
    private final String name;
    private final boolean enabled;

    public CellValue(final int id, final String name) {
        this(id, name, false);
    }

    public CellValue(final int id, final String name, final boolean enabled) {
        this.id = id;
        this.name = name;
        this.enabled = enabled;
    }

    /**
     * Copy of the given value under a new name.
     */
    public CellValue(final CellValue value, final String name) {
        // Keeps the id and flag, so the copy equals the old value only when the name is the same.
        this(value.id, name, value.enabled);
    }

    public int getId() {
        return id;
    }

    public int getUid() {
        return id;
    }

    public int getNodeId() {
        return id;
    }

    public int getSortKey() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNick() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isOwner() {
        return enabled;
    }

    public boolean isBold() {
        return enabled;
    }

    /**
     * Web users have negative ids and no peer node.
     */
    public boolean isOffline() {
        return id < 0;
    }

    public boolean isInvalid() {
        // Id 0 is taken as no user.
        return 0 == id || null == name;
    }

    public boolean matchesName(final String nick) {
        // Both names are normalized and case is ignored: "ann  lee" matches "Ann Lee". A null own
        // name compares as "".
        return null != nick && Keys.fromName(name).equalsIgnoreCase(Keys.fromName(nick));
    }

    public boolean equalsKey(final String key) {
        // Case counts and the key is not normalized, so it must already be in Keys form.
        return Keys.fromName(name).equals(key);
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof CellValue)) {
            return false;
        }
        final CellValue other = (CellValue) obj;
        return id == other.id && (null == name ? null == other.name : name.equals(other.name));
    }

    @Override
    public int hashCode() {
        // Only the id is hashed, which agrees with equals, as equal values share an id.
        return id;
    }

    @Override
    public String toString() {
        return name + " (" + id + ")";
    }
}
