/*
 * Marked callback that is told of completion with a ValueHolder value.
 */
package qnext.external.services.common.data.interf;

import qnext.external.services.lib.holder.ValueHolder;

public interface Waitable extends Marked {

	public void onComplete(ValueHolder value);
}
