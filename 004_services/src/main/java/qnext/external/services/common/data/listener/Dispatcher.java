/*
 * MessageListener that also navigates with a ValueHolder; its three shared Slot constants carry no
 * state, so they differ only by object identity.
 */
package qnext.external.services.common.data.listener;

import qnext.external.services.common.data.interf.MessageListener;
import qnext.external.services.lib.holder.ValueHolder;

public interface Dispatcher extends MessageListener {

	
	public void navigate(ValueHolder navigation);
	
	
	public static class Slot {
		
	}
	
	public static final Slot primary = new Slot();
	
	public static final Slot secondary = new Slot();
	
	public static final Slot tertiary = new Slot();
	
}
