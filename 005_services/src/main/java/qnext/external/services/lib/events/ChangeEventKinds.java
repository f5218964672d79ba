/*
 * Defines integer codes for kinds of changed data and one method that reports a change of a given
 * kind along with a possible parent object.
 */
package qnext.external.services.lib.events;

/**
 * Data changes kinds.
 * 
 */
public interface ChangeEventKinds {
	
	public final static int KIND_NODE = 0; 
	public final static int KIND_FOLDER = 1; 
	public final static int KIND_FILE = 2; 
	public final static int KIND_LINK = 3;
	public final static int KIND_ROOT = 4;
	public final static int KIND_GROUP = 5;
	public final static int KIND_ITEM = 6;
	public final static int KIND_TAG = 7;
	public final static int KIND_ANY = 8;
	
	public void fireChange(int kind, Object maybeParent);
	
}
