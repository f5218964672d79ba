/*
 * Extends Lifecycle with get, put, replace and invoke operations, each keyed by a source object
 * and an integer type.
 */
package qnext.external.services.lib.events;

import java.util.Vector;

public interface ValueStore extends Lifecycle {

	public Object get(Object source, int type);

	public Object put(Object source, int type, Object value);

	public Object replace(Object source, int type, Object value);
	
	public Object invoke(Object source, Vector args, int type, Object value);
}
