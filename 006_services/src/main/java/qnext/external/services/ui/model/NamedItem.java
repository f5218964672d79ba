/*
 * Immutable item with an int id, a name and flag bits, where bit 0x01 marks an owner. Negative ids
 * are web items and all others are desktop items. toString shows both facts: an owner named "Ann"
 * with id 5 gives "Ann [5] Owner - Desktop".
 */
package qnext.external.services.ui.model;

/**
 * Base class for named items identified by id.
 */
public class NamedItem {

  /**
   * Flag set when the item is owned.
   */
  private static final int OWNER_FLAG = 0x01;

  private final int id;
  private final String name;
  private final int flags;


  protected NamedItem(int id, int flags, String name) {
    if (null == name) {
      throw new NullPointerException("name");
    }

    this.id = id;
    this.flags = flags;
    this.name = name;
  }

  
	public NamedItem(int id, String name) {
		this(id, 0, name);
	}
	
	
  public NamedItem(int id, String name, boolean owner) {
    this(id, owner ? OWNER_FLAG : 0, name);
  }

  
  /**
   * Keeps the id and owner bit of from; any other flag bits are dropped.
   */
  public NamedItem(NamedItem from, String name) {
  	this(from.getId(), name, from.isOwner());
  }
  
	
  public final int getId() {
    return id;
  }

  
  public final String getName() {
    return name;
  }

  
  public boolean isOwner() {
    return hasFlag(OWNER_FLAG);
  }

  
  public boolean isWeb() {
    return isWebId(getId());
  }
  
  
  public static boolean isWebId(int id) {
  	// Web ID - negative value
    return id < 0;
  }

  
  public String toString() {
    StringBuilder sb = new StringBuilder(50);
    describeTo(sb);
    return sb.toString();
  }
  
  
  protected void describeTo(StringBuilder sb) {
    sb.append(getName());
    sb.append(" [");
    sb.append(getId());
    sb.append("]");
    
    if (true == isOwner())
      sb.append(" Owner");
    
    if (true == isWeb())
    	sb.append(" - Web");
    else
    	sb.append(" - Desktop");
  }

  
  /**
   * Equality uses only the exact class and the id, so items with different names or flags are
   * equal; hashCode returns the id to match.
   */
  public final boolean equals(Object obj) {
    if (this == obj) 
      return true;
    if (obj == null || getClass() != obj.getClass()) 
      return false;
        
    NamedItem item = (NamedItem)obj;
    if (this.id != item.id)
      return false;
    
    return true;
  }

  
  public final int hashCode() {
    return id;
  }

  
  protected final boolean hasFlag(int flag) {
    return 0 != (flags & flag);
  }
  
	
  /**
   * Compares case-sensitively; a null argument gives false.
   */
  public boolean nameEquals(String name) {
  	return getName().equals(name);
  }
}
