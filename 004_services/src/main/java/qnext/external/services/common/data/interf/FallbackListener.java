/*
 * MessageListener that also receives a fallback value in a ValueHolder.
 */
package qnext.external.services.common.data.interf;

import qnext.external.services.lib.holder.ValueHolder;

public interface FallbackListener extends MessageListener {

	public void onFallback(ValueHolder fallback);
}
