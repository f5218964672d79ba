/*
 * Getter and setter pair for holding an array of Handlers.
 */
package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.event.Handler;

public interface HandlerHolder {

	public Handler[] getHandlers();

	public void setHandlers(Handler[] handlers);
}
