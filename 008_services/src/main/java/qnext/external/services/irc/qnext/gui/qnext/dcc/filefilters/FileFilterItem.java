/*
 * Represents one DCC file filter rule: a comma-separated list of wildcard file types, a
 * destination path that may hold %...% macros, and a behaviour code indexing ask, accept or
 * reject. The types string is compiled to patterns whenever the constructor or readXml sets it,
 * and matchesType tests a file name against those patterns. expandPath and expandMacros replace
 * the six macros with values from a caller's FilterMacroResolver. Items appear in a table through
 * getColumnValue, persist as an "item" element, and sort by priority, which
 * FileFilterList.writeXml sets to the list position.
 */
package qnext.external.services.irc.qnext.gui.qnext.dcc.filefilters;

import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.diagnostics.reporting.ErrorReporter;
import qnext.external.services.diagnostics.reporting.ErrorReporter.ErrorLevel;
import qnext.external.services.irc.qnext.app.IrcApplication;
import qnext.external.services.irc.qnext.gui.qnext.components.table.TableRow;
import qnext.external.services.irc.qnext.modes.MessageFormatter;
import qnext.external.services.irc.qnext.modes.SkinTextKeys;
import qnext.external.services.irc.qnext.text.TextSearch;
import qnext.external.services.lib.external.util.FileUtils;
import qnext.external.services.lib.external.util.SystemConstants;
import qnext.external.services.lib.external.util.text.Replacer;
import qnext.external.services.lib.external.util.xml.XmlSerializable;
import qnext.external.services.lib.external.util.xml.XmlUtils;
import qnext.external.services.lib.match.wildcard.WildcardPatterns;

public class FileFilterItem implements TableRow, XmlSerializable, Comparable {

    /**
     * Given a macro name and the two extra strings passed to expandMacros, returns that macro's
     * replacement text.
     */
    public static interface FilterMacroResolver {
        String resolve(String macro, String other1, String other2);
    }

    public static final String ACCOUNT_MACRO = "%QnextAccount%";
    public static final String QNEXT_MACRO = "%Qnext%";
    public static final String UID_MACRO = "%QnextUID%";
    public static final String NICK_MACRO = "%QnextNick%";
    public static final String RECEIVER_NICK_MACRO = "%ReceiverNick%";
    public static final String SENDER_NICK_MACRO = "%SenderNick%";


    public static final int COLUMN_TYPES = 0;
    public static final int COLUMN_PATH = 1;
    public static final int COLUMN_BEHAVIOUR = 2;

    /**
     * Localised names for behaviour codes 0, 1 and 2, in that order.
     */
    private static final String[] BEHAVIOURS;
    private static final String RECEIVED_DIR;

    static {
        // Class initialization calls MessageFormatter.getDefault() and
        // IrcApplication.getInstance(), so this class must not be first used before both are
        // available.
        final MessageFormatter formatter = MessageFormatter.getDefault();
        BEHAVIOURS = new String[]{
                formatter.getText(SkinTextKeys.BEHAVIOUR_ASK),
                formatter.getText(SkinTextKeys.BEHAVIOUR_ACCEPT),
                formatter.getText(SkinTextKeys.BEHAVIOUR_REJECT)
        };
        final String base = FileUtils.withTrailingSeparator(IrcApplication.getInstance().getDataDirectory(),
                SystemConstants.FILE_SEPARATOR);
        // With "/" as separator and a data directory D, this gives D/dcc/received.
        // withTrailingSeparator supplies the separator after D.
        RECEIVED_DIR = base + "dcc" + SystemConstants.FILE_SEPARATOR + "received";
    }

    static final String ANY_TYPES = "*.*";
    /**
     * The receive directory plus a per-sender subfolder, for example D/dcc/received/%SenderNick%.
     */
    static final String DEFAULT_PATH =
            RECEIVED_DIR + SystemConstants.FILE_SEPARATOR + SENDER_NICK_MACRO;
    /**
     * Older default path. FileFilterList.readXml replaces it with DEFAULT_PATH when the stored
     * version is 0.
     */
    static final String LEGACY_DEFAULT_PATH =
            QNEXT_MACRO + SystemConstants.FILE_SEPARATOR + UID_MACRO + SystemConstants.FILE_SEPARATOR + RECEIVED_DIR
                    + SystemConstants.FILE_SEPARATOR + SENDER_NICK_MACRO;
    /**
     * Priority of items that were never read from or written to XML; equal priorities compare as
     * equal.
     */
    static final int NO_PRIORITY = -1;
    static final int BEHAVIOUR_ASK = 0;
    static final int BEHAVIOUR_ACCEPT = 1;
    static final int BEHAVIOUR_DEFAULT = BEHAVIOUR_ASK;

    int priority = NO_PRIORITY;
    String types;
    String path;
    int behaviour;
    /**
     * Holds one slot per comma-separated type; a slot is null when its type is blank.
     */
    private Pattern[] typePatterns;

    private static final Pattern ANY_PATTERN = Pattern.compile(".*");

    public FileFilterItem() {
        // Matches any type, saves to the default path and asks.
        this(ANY_TYPES, DEFAULT_PATH, 0);
    }

    public FileFilterItem(final String types, final String path, final int behaviour) {
        this.types = types;
        this.path = path;
        this.behaviour = behaviour;
        parseTypes();
    }

    /**
     * Package-private; FileFilterList.writeXml assigns the list index through this method.
     */
    void setPriority(final int priority) {
        this.priority = priority;
    }

    /**
     * Returns the behaviour code.
     *
     * @return The behaviour code.
     */
    public int getBehaviour() {
        return behaviour;
    }

    /**
     * Returns the behaviour name.
     *
     * @return The behaviour name.
     */
    public Object getBehaviourName() {
        // Indexes BEHAVIOURS, so the code must be 0, 1 or 2; readXml keeps it in that range.
        return BEHAVIOURS[behaviour];
    }

    /**
     * Returns the destination path.
     *
     * @return The destination path.
     */
    public String getPath() {
        return path;
    }

    /**
     * Returns the file types.
     *
     * @return The file types.
     */
    public String getTypes() {
        return types;
    }

    /**
     * Returns the priority for this File Filter.
     *
     * @return the priority.
     */
    public int getPriority() {
        return priority;
    }

    public static String resolveDefaultPath(final FilterMacroResolver resolver) {
        // Macros are expanded with empty extra strings, then separators are normalised to the
        // platform's.
        return Replacer.normalizeSeparators(expandMacros(resolver, DEFAULT_PATH, "", ""),
                SystemConstants.FILE_SEPARATOR);
    }

    public static String expandMacros(
            final FilterMacroResolver resolver,
            final String path,
            final String other1,
            final String other2) {

        // A null or empty path gives "" without calling the resolver; otherwise the resolver must
        // not be null.
        if (null == path || 0 == path.length()) {
            return "";
        }

        // All six macros are resolved on every call, whether or not they appear in the path, and
        // their occurrences in the path are replaced by the matching values.
        return TextSearch.replaceAll(path,
                new String[]{
                        ACCOUNT_MACRO,
                        QNEXT_MACRO,
                        UID_MACRO,
                        NICK_MACRO,
                        RECEIVER_NICK_MACRO,
                        SENDER_NICK_MACRO,
                },
                new String[]{
                        resolver.resolve(ACCOUNT_MACRO, other1, other2),
                        resolver.resolve(QNEXT_MACRO, other1, other2),
                        resolver.resolve(UID_MACRO, other1, other2),
                        resolver.resolve(NICK_MACRO, other1, other2),
                        resolver.resolve(RECEIVER_NICK_MACRO, other1, other2),
                        resolver.resolve(SENDER_NICK_MACRO, other1, other2),
                }, true);
    }

    public String expandPath(final FilterMacroResolver resolver, final String other1, final String other2) {
        return expandMacros(resolver, path, other1, other2);
    }

    /**
     * Returns a column's value.
     *
     * @param column The column.
     * @return The column's value.
     */
    public Object getColumnValue(final int column) {
        switch (column) {
            case COLUMN_TYPES:
                return getTypes();
            case COLUMN_PATH:
                return getPath();
            case COLUMN_BEHAVIOUR:
                return getBehaviourName();
            default:
                // fall through
        }
        // Reached from the default branch for any column other than 0, 1 or 2.
        throw new IllegalArgumentException("Illegal column for this item");
    }

    /**
     * Sets values for this object which are retrieved from the given element.
     *
     * @param element Element to read from.
     */
    public void readXml(final Element element) {
        // Elements with another tag are ignored and leave all fields unchanged. Child tag names
        // match ignoring case, and the behaviour tag is spelled "behavior".
        if (element.getTagName().equalsIgnoreCase("item")) {
            final NodeList children = element.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                // Each child has its own try, so one bad value is reported and the remaining
                // children are still read.
                try {
                    final Node child = children.item(i);
                    if (Node.ELEMENT_NODE == child.getNodeType()) {
                        final String cur = child.getNodeName();
                        if (cur.equalsIgnoreCase("types")) {
                            types = XmlUtils.getString(child, ANY_TYPES);
                            parseTypes();
                        } else if (cur.equalsIgnoreCase("path")) {
                            path = XmlUtils.getString(child, DEFAULT_PATH);
                        } else if (cur.equalsIgnoreCase("behavior")) {
                            behaviour = XmlUtils.getInt(child, BEHAVIOUR_ASK);
                            // Out-of-range codes fall back to ask; for example, 5 or -1 becomes 0.
                            if (BEHAVIOUR_ASK > behaviour || behaviour >= BEHAVIOURS.length) {
                                behaviour = BEHAVIOUR_DEFAULT;
                            }
                        } else if (cur.equalsIgnoreCase("priority")) {
                            priority = XmlUtils.getInt(child, NO_PRIORITY);
                        }
                    }
                } catch (Exception ex) {
                    ErrorReporter.report(ex, ErrorLevel.WARNING);
                }
            }
        }
    }

    /**
     * Writes the types, path, behavior and priority as child elements of the given element.
     *
     * @param element Element to write to.
     */
    public void writeXml(final Element element) {
        XmlUtils.addTextElement(element, "types", types);
        XmlUtils.addTextElement(element, "path", path);
        // Written as numbers; priority is -1 unless setPriority ran first.
        XmlUtils.addTextElement(element, "behavior", Integer.toString(behaviour));
        XmlUtils.addTextElement(element, "priority", Integer.toString(priority));
    }

    private void parseTypes() {
        // Null or empty types match every file name through ANY_PATTERN.
        if (null == types || 0 >= types.length()) {
            typePatterns = new Pattern[1];
            typePatterns[0] = ANY_PATTERN;
        } else {
            // For example, "*.jpg, *.png" splits into two trimmed entries, each compiled by
            // WildcardPatterns. "a,,b" leaves a null middle slot, which matchesType skips.
            final String[] typeArray = types.trim().split(",");
            typePatterns = new Pattern[typeArray.length];
            for (int i = 0; i < typeArray.length; i++) {
                final String curType = typeArray[i].trim();
                if (0 < curType.length()) {
                    typePatterns[i] = WildcardPatterns.compile(curType);
                }
            }
        }
    }

    /**
     * Returns true on the first pattern that matches the whole name, and false when no slot
     * matches, including when every slot is null.
     */
    public boolean matchesType(final String fileName) {
        for (int i = 0; i < typePatterns.length; i++) {
            if (null != typePatterns[i] && typePatterns[i].matcher(fileName).matches()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if two filters have the same types.
     *
     * @param o Object to compare.
     * @return true if both filters have the same types.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final FileFilterItem dccFileFiltersSettings = (FileFilterItem) o;

        // Only the types are compared, ignoring case; path, behaviour and priority take no part.
        if (types != null ? !types.equalsIgnoreCase(dccFileFiltersSettings.types) :
                dccFileFiltersSettings.types != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return (types != null ? types.hashCode() : 0);
    }

    /**
     * Compares this object with the specified object for order.
     *
     * @param o Object to compare to.
     * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the
     *         specified object.
     * @throws IllegalArgumentException if the specified object's type prevents it from being compared to this object.
     */
    public int compareTo(final Object o) {
        // Any argument that is not a FileFilterItem, including null, throws
        // IllegalArgumentException.
        if (false == o instanceof FileFilterItem) {
            throw new IllegalArgumentException("Trying to compare KIRCDCCFileFiltersItem to a different type.");
        }
        FileFilterItem other = (FileFilterItem) o;
        // Orders by priority ascending only, so 0 comes before 3 and -1 before 0. Equal priorities
        // give 0, so a stable sort keeps their input order.
        if (this.priority == other.priority) {
            return 0;
        }
        return this.priority < other.priority ? -1 : +1;
    }
}
