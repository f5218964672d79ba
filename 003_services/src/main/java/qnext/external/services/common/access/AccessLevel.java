package qnext.external.services.common.access;

/**
 * An access level with a numeric value, a name and flags.
 * Negative values are used for 'web media', the others for 'desktop media'.
 */
public class AccessLevel implements Comparable{

	/** The access level value. */
	private final int level;
	
	/** Access level description. */
	private final String name;

	
	/** Flags for the access level. */
	private final int flags;
	
	/**
	 * Creates new instance of access level with the specified value,
	 * flags and description.
	 * @param level the level access value
	 * @param flags additional flags for this access level.
	 * @param name the name/description of the access level e.g."Admin"
	 */
	protected AccessLevel(int level, int flags, String name){
		// The name is required because getName, nameEquals and appendDescription use it without
		// checks.
		if (null == name) {
			throw new NullPointerException("name");
		}
		this.level=level;
		this.flags = flags;
		this.name = name;
	}
	
	/**
	 * Creates new instance of access level with the specified value and description.
	 * The owner flag is set to false.
	 * @param level the value of the access level. @see AccessLevel class.
	 * @param name the human readable description of the level
	 */
	public AccessLevel(int level, String name){
		this(level, 0, name);
	}
	
	/**
	 * Creates new instance of access level with the specified value,
	 * description and owner flag.
	 * @param level the level access value
	 * @param name the name/description of the access level e.g."Admin"
	 * @param isOwner true if the access level is owner's
	 */
	public AccessLevel(int level, String name, boolean isOwner){
		// Only the owner bit is set here; other flag bits can be given only through the protected
		// constructor.
		this(level, isOwner?OWNER_FLAG:0, name);
	}
	
	/**
	 * Creates new instance of access level with the level and owner flag of the specified
	 * access level and the specified name.
	 * @param from the access level to copy the level and owner flag from
	 * @param name the name of the new access level
	 */
	public AccessLevel(AccessLevel from, String name){
		// Any flags of the source other than the owner bit are not copied.
		this(from.getLevel(), name, from.isOwner());
	}
	
	/**
	 * Returns the numeric value of this access level.
	 * @return the numeric value of this access level
	 */
	public final int getLevel(){
		return level;
	}
	
	/**
	 * Returns the name/description of this access level.
	 * @return non-null string.
	 */
	public final String getName(){
		return name;
	}
	
	/**
	 * Returns whether this access level represents the 'Owner'. 
	 * @return true if this is owner.
	 */
	public boolean isOwner() {
		return hasFlag(OWNER_FLAG);
	}
	
	/**
	 * Returns whether this access level is a negative level.
	 * The negative levels are reserved for web users.
	 * True if this level <0.
	 */
	public boolean isWeb(){
		return isNegative(getLevel());
	}
	
	/**
	 * Returns whether the specified level represents a web (negative) or not.
	 * @param level the level to be checked
	 * @return true if 'level' < 0.
	 */
	public static boolean isNegative(int level){
		// Zero counts as desktop, not web.
		return level<0;
	}
	
	/**
	 * Returns textual representation of this access level. 
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder(50);
		appendDescription(sb);
		return sb.toString();
	}
	
	/**
	 * Appends the description of this access level to specified buffer.
	 * Format is "name [level]" followed by the owner and web/desktop markers.
	 * @param sb the buffer to use for appending desctiption of this object
	 */
	protected void appendDescription(StringBuilder sb){
		sb.append(getName());
		sb.append(" [");
		sb.append(getLevel());
		sb.append("]");
		if (true == isOwner()) {
			sb.append(" Owner");
		}
		if (true == isWeb()) {
			sb.append(" - Web");
		} else {
			sb.append(" - Desktop");
		}
	}
	
	/**
	 * Compares two access levels based only on their numeric values.
	 * The access level with lower value is 'higher'.
	 * @param other the access level to be used for comparison
	 * @return -1 if this level is higher of the other; 1 if the other is higher;
	 * 0 if both are equals.
	 */
	public int compareLevel(AccessLevel other){
		// Lower numbers sort first, so level 1 is "higher" than level 5 and comes before it in a
		// sorted list.
		return level<other.level
			?-1
			:level>other.level
				?1
				:0;
	}
	
	/**
	 * Compares this access level with the other specified object.
	 * The other must be non null AccessLevel of the same class with the same level.
	 * @param other the object to be compared to
	 * @return true if the specified object is equal to this instance.
	 */
	@Override
	public final boolean equals(Object other){
		if (this == other){
			return true;
		}
		// The exact class must match, so a subclass instance with the same level is not equal to a
		// base instance.
		if ((null==other) || (this.getClass() != other.getClass())){
			return false;
		}
		AccessLevel al = (AccessLevel)other;
		// Only the level is compared; name and flags are ignored, so two levels with different
		// names or owner flags are equal.
		if(this.level!=al.level){
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the hash code used by this instance.
	 * @return the numeric value level
	 */
	@Override
	public final int hashCode(){
		// Consistent with equals, which also uses only the level.
		return level;
	}

	/**
	 * An AccessLevel can have various flags. 
	 * Returns whether this level has the flag specified.
	 * @param flag the flag to check for
	 * @return true if the level has the flag.
	 */
	protected final boolean hasFlag(int flag){
		return 0!=(flags&flag);
	}
	
	/**
	 * Compares this access level to the text passed as parameter. 
	 * Returns true if this object represents and access level
	 * with exactly the same name.
	 * @param accessLevelTxt the textual representation of an access level
	 * @return 'true' if the passed textual representation of the access
	 * level is equal to this level.
	 */
	public boolean nameEquals(String accessLevelTxt) {
		return getName().equals(accessLevelTxt);
	}
	
	/**
	 * Compares this AccessLevel instance to the specified AccessLevel instance.
	 * @param other the AccessLevel to be compared to
	 */
	@Override
	public int compareTo(Object other) {
		// Throws ClassCastException for non-AccessLevel arguments and NullPointerException for
		// null.
		return compareLevel((AccessLevel)other);
	}
	
	/** The flag to mean this level is owner's. */
	private static final int OWNER_FLAG = 1;
}
