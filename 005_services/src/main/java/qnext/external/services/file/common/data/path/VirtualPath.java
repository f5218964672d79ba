package qnext.external.services.file.common.data.path;

import qnext.external.services.lib.external.util.path.KPath;

/**
 * Path in the shared ("virtual") tree that a contact sees: always absolute, names joined by '/'.
 * The shared folders are the children of ROOT. The search results are shown under the virtual
 * search folder (VIRTUAL_ROOT); every path below it is a search path.
 */
public class VirtualPath extends KPath {

    private static final long serialVersionUID = 1L;

    public static final char VIRTUAL_SEPARATOR = '/';

    /** Longest name a shared folder may have; longer names are shortened by indexedName. */
    public static final int MAX_NAME_LENGTH = 64;

    private static final String INVALID_CHARS = "/\\:*?\"<>|";

    public static final VirtualPath ROOT = new VirtualPath("/");

    /**
     * '?' is in INVALID_CHARS, so no shared folder can carry the search folder's name. Every path
     * built under it inherits the search flag.
     */
    public static final VirtualPath VIRTUAL_ROOT = new VirtualPath("/?", true);

    public static final VirtualPath DEFAULT_PATH = ROOT;

    private boolean search;

    public VirtualPath(String path) {
        this(path, false);
    }

    private VirtualPath(String path, boolean search) {
        // absolute runs first, so null and "" become "/" and "docs" becomes "/docs".
        super(absolute(path), VIRTUAL_SEPARATOR);
        this.search = search;
    }

    public VirtualPath(VirtualPath parent, String name) {
        // A child inherits the parent's search flag. A null parent gives a plain child of the
        // root.
        this(join(null == parent ? "/" : parent.getFullName(), name, VIRTUAL_SEPARATOR),
             null != parent && parent.search);
    }

    public VirtualPath(String parent, String name) {
        // A null or empty parent means the root. This constructor never makes a search path.
        this(join(null == parent || parent.length() == 0 ? "/" : parent, name, VIRTUAL_SEPARATOR));
    }

    private static String absolute(String path) {
        if (null == path || path.length() == 0) {
            return "/";
        }
        return (path.charAt(0) == VIRTUAL_SEPARATOR) ? path : VIRTUAL_SEPARATOR + path;
    }

    /** Builds a path from a string whose names are joined by the given separator (or by '/'). */
    public static VirtualPath fromString(String path, String separator) {
        if (null == path) {
            return null;
        }
        // Pattern.quote matches the separator literally, so "\" or "." are not read as regex.
        // Without the separator the whole string becomes one path.
        if (null != separator && path.indexOf(separator) >= 0) {
            String[] names = path.split(java.util.regex.Pattern.quote(separator));
            VirtualPath result = ROOT;
            for (int i = 0; i < names.length; i++) {
                // Empty names from leading, doubled or trailing separators are skipped. For
                // example, "a\\b\" with "\" gives "/a/b".
                if (names[i].length() > 0) {
                    result = new VirtualPath(result, names[i]);
                }
            }
            // ROOT is returned when every name was empty.
            return result;
        }
        return new VirtualPath(path);
    }

    public static VirtualPath fromPath(KPath path, String separator) {
        return (null == path) ? null : fromString(path.getFullName(), separator);
    }

    public static VirtualPath of(KPath path, String separator) {
        // An existing VirtualPath keeps its search flag. Rebuilt paths are never search paths.
        if (path instanceof VirtualPath) {
            return (VirtualPath) path;
        }
        return fromPath(path, separator);
    }

    /** True when the string names an absolute virtual path. */
    public static boolean isAbsolute(String path) {
        return null != path && path.length() > 0 && path.charAt(0) == VIRTUAL_SEPARATOR;
    }

    /** True for a name a shared folder may carry. */
    public static boolean isValidName(String name) {
        // trim rejects blank names such as "   ", while the length limit counts the untrimmed
        // name.
        if (null == name || name.trim().length() == 0 || name.length() > MAX_NAME_LENGTH) {
            return false;
        }
        if (name.equals(".") || name.equals("..")) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            // Control characters below space are refused along with the separators and wildcards.
            if (INVALID_CHARS.indexOf(name.charAt(i)) >= 0 || name.charAt(i) < ' ') {
                return false;
            }
        }
        return true;
    }

    /**
     * The name with the index appended as "name(index)", shortened so the result fits
     * MAX_NAME_LENGTH; an index below 1 gives the (shortened) name alone.
     */
    public static String indexedName(String name, int index) {
        String suffix = (index > 0) ? "(" + index + ")" : "";
        // A 70-character name with index 3 has suffix "(3)", so max is 61 and the result is 61 + 3
        // = 64 characters. With index 12, "(12)" leaves 60. The name must not be null.
        int max = MAX_NAME_LENGTH - suffix.length();
        if (name.length() > max) {
            name = name.substring(0, max);
        }
        return name + suffix;
    }

    public static String withIndex(String name, int index) {
        return indexedName(name, index);
    }

    @Override
    protected KPath create(String name) {
        // A path derived through create keeps the search flag unless it is the root "/", which is
        // never a search path.
        return new VirtualPath(name, search && false == "/".equals(absolute(name)));
    }

    @Override
    public VirtualPath getParent() {
        return (VirtualPath) super.getParent();
    }

    public VirtualPath getParentPath() {
        return getParent();
    }

    public boolean hasSameParent(VirtualPath other) {
        KPath own = getParent();
        KPath others = (null == other) ? null : other.getParent();
        // When either path has no parent, the result is true only if both have none.
        return (null == own) ? null == others : own.equalIgnoreSeparator(others);
    }

    /** True when both name the same shared item (names compared without case). */
    public boolean isSamePath(VirtualPath other) {
        // Names are compared without case, so "/Docs" and "/docs" match. Unlike equals, the search
        // flag is ignored.
        return null != other && getFullName().equalsIgnoreCase(other.getFullName());
    }

    /** Name under which the folder is registered with the file transfer (its own name). */
    public String getTagName() {
        return getItemName();
    }

    public boolean isRoot() {
        return getNames().length == 0;
    }

    /** True for the search results folder itself. */
    public boolean isSearchFolder() {
        // The search folder has exactly one name; paths below it have more.
        return search && getNames().length == 1;
    }

    /** True for the search results folder and everything below it. */
    public boolean isSearchPath() {
        return search;
    }

    /** The same names as a plain (tag) path without the leading separator. */
    public KPath toKPath() {
        String name = getFullName();
        // "/a/b" becomes "a/b".
        return new KPath(name.length() > 0 && name.charAt(0) == VIRTUAL_SEPARATOR ? name.substring(1) : name);
    }

    @Override
    public boolean equals(Object obj) {
        // Two paths with the same names differ when only one of them is a search path.
        return super.equals(obj) && ((VirtualPath) obj).search == search;
    }
}
