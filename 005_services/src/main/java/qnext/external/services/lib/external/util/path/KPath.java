package qnext.external.services.lib.external.util.path;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A path as a list of names joined by one separator character. It is the base of the system
 * (local disk) and virtual (shared folder) paths and is sent over the wire, so it is
 * Serializable and Cloneable.
 */
public class KPath implements Serializable, Cloneable {

    /**
     * Fixed so both ends of the wire read the same form while fullName and separator stay the only
     * fields.
     */
    private static final long serialVersionUID = 1L;

    /** Separator of the plain (tag) paths. */
    public static final char SEPARATOR = '/';

    protected String fullName;
    protected char separator;

    public KPath(String fullName) {
        this(fullName, SEPARATOR);
    }

    /**
     * fullName is never null after construction; null becomes the empty path.
     */
    protected KPath(String fullName, char separator) {
        this.separator = separator;
        this.fullName = (null == fullName) ? "" : fullName;
    }

    /**
     * A null parent gives the name alone with the plain separator; otherwise the parent's
     * separator is kept.
     */
    public KPath(KPath parent, String name) {
        this(join(null == parent ? null : parent.getFullName(), name,
                null == parent ? SEPARATOR : parent.separator),
             null == parent ? SEPARATOR : parent.separator);
    }

    public KPath(String parent, String name) {
        this(join(parent, name, SEPARATOR), SEPARATOR);
    }

    /** Joins a parent path string and a (possibly multi-level) name with the separator. */
    protected static String join(String parent, String name, char sep) {
        // With '/': join("a", "b"), join("a/", "b") and join("a/", "/b") all give "a/b"; an empty
        // parent or name returns the other unchanged.
        if (null == parent || parent.length() == 0) {
            return null == name ? "" : name;
        }
        if (null == name || name.length() == 0) {
            return parent;
        }
        boolean endSep = parent.charAt(parent.length() - 1) == sep;
        boolean startSep = name.charAt(0) == sep;
        if (endSep && startSep) {
            return parent + name.substring(1);
        }
        if (endSep || startSep) {
            return parent + name;
        }
        return parent + sep + name;
    }

    /** Root string of the plain paths. */
    public static String getRoot() {
        return String.valueOf(SEPARATOR);
    }

    /** Compares two names, ignoring case when caseSensitive is false. */
    public static boolean isNameEqual(String first, String second, boolean caseSensitive) {
        // Two nulls are equal; one null never equals a name.
        if (null == first || null == second) {
            return first == second;
        }
        return caseSensitive ? first.equals(second) : first.equalsIgnoreCase(second);
    }

    public String getFullName() {
        return fullName;
    }

    /** The names of the path, from the root down, without empty ones. */
    protected String[] getNames() {
        // Runs of separators and leading or trailing ones give no empty names: "/a//b/" gives [a,
        // b].
        List names = new ArrayList();
        int start = 0;
        int len = fullName.length();
        for (int i = 0; i <= len; i++) {
            if (i == len || fullName.charAt(i) == separator) {
                if (i > start) {
                    names.add(fullName.substring(start, i));
                }
                start = i + 1;
            }
        }
        return (String[]) names.toArray(new String[names.size()]);
    }

    /** The prefix kept before the first name (the separator of an absolute path, or ""). */
    protected String getPrefix() {
        // A drive path such as "C:\x" has no prefix; "C:" is its first name.
        return (fullName.length() > 0 && fullName.charAt(0) == separator) ? String.valueOf(separator) : "";
    }

    /** Builds a path of the same kind from a full name; subclasses return their own type. */
    protected KPath create(String name) {
        return new KPath(name, separator);
    }

    /** The last name of the path, or "" for a root or empty path. */
    public String getItemName() {
        String[] names = getNames();
        return names.length == 0 ? "" : names[names.length - 1];
    }

    /** The first name of the path, or "" when there is none. */
    public String getRootName() {
        String[] names = getNames();
        return names.length == 0 ? "" : names[0];
    }

    /** The full name of the parent, or "" when the path has no parent. */
    public String getParentName() {
        KPath parent = getParent();
        return null == parent ? "" : parent.getFullName();
    }

    /** The parent path, or null for a root or a single relative name. */
    public KPath getParent() {
        // "/a/b" gives "/a", "/a" gives "/", "a/b" gives "a"; a trailing separator is dropped.
        String[] names = getNames();
        if (names.length == 0) {
            return null;
        }
        String prefix = getPrefix();
        if (names.length == 1 && prefix.length() == 0) {
            return null;
        }
        StringBuffer buf = new StringBuffer(prefix);
        for (int i = 0; i < names.length - 1; i++) {
            if (i > 0) {
                buf.append(separator);
            }
            buf.append(names[i]);
        }
        // create keeps the subclass type, so the parent of a SystemPath is a SystemPath.
        return create(buf.toString());
    }

    public boolean isEmpty() {
        return fullName.length() == 0;
    }

    /** True when this path is a direct child of the given parent. */
    public boolean isInParent(KPath parent) {
        // Names only, prefix ignored: "/a/b" is in parent "a".
        KPath own = getParent();
        return null != own && null != parent && own.equalIgnoreSeparator(parent);
    }

    /** True when this path lies below the given path, at any depth. */
    public boolean isInPath(KPath path) {
        if (null == path) {
            return false;
        }
        String[] own = getNames();
        String[] base = path.getNames();
        // Strictly below: an equal path is not inside itself. The case rule is taken from this
        // path, not the argument.
        if (own.length <= base.length) {
            return false;
        }
        for (int i = 0; i < base.length; i++) {
            if (false == isNameEqual(own[i], base[i], isCaseSensitive())) {
                return false;
            }
        }
        return true;
    }

    /** True when both paths have the same names, whatever their separators. */
    public boolean equalIgnoreSeparator(KPath other) {
        if (null == other) {
            return false;
        }
        String[] own = getNames();
        String[] names = other.getNames();
        if (own.length != names.length) {
            return false;
        }
        for (int i = 0; i < own.length; i++) {
            if (false == isNameEqual(own[i], names[i], isCaseSensitive())) {
                return false;
            }
        }
        return true;
    }

    protected boolean isCaseSensitive() {
        return true;
    }

    /**
     * Changes the names and so equals and hashCode; do not call it on a path used as a hash key.
     */
    public void addChild(String name) { fullName = join(fullName, name, separator); }

    /**
     * An empty path becomes the root, the separator alone.
     */
    public void ensureEndsWithSeparator() {
        if (fullName.length() == 0 || fullName.charAt(fullName.length() - 1) != separator) {
            fullName = fullName + separator;
        }
    }

    @Override
    public Object clone() {
        try {
            // A shallow copy is enough: the only fields are a String and a char.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Exact class match, so a KPath never equals a SystemPath with the same text.
        if (null == obj || obj.getClass() != getClass()) {
            return false;
        }
        KPath other = (KPath) obj;
        // Doubled and trailing separators do not count: "/a/b/" equals "/a//b", but "a/b" does
        // not.
        return getPrefix().equals(other.getPrefix()) && equalIgnoreSeparator(other);
    }

    @Override
    public int hashCode() {
        String[] names = getNames();
        int hash = getPrefix().hashCode();
        for (int i = 0; i < names.length; i++) {
            // Names are lowercased when case is ignored, so paths equal without case hash alike.
            hash = hash * 31 + (isCaseSensitive() ? names[i] : names[i].toLowerCase()).hashCode();
        }
        return hash;
    }

    @Override
    public String toString() {
        return fullName;
    }
}
