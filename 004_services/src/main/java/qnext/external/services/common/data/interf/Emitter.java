/*
 * Marked contract that pushes a ValueHolder out through emit.
 */
package qnext.external.services.common.data.interf;

import qnext.external.services.lib.holder.ValueHolder;

public interface Emitter extends Marked {

	public void emit(ValueHolder value);
}
