/*
 * MessageListener that can also respond with a ValueHolder.
 */
package qnext.external.services.common.data.interf;

import qnext.external.services.lib.holder.ValueHolder;

public interface Responder extends MessageListener {

	public void respond(ValueHolder response);
}
