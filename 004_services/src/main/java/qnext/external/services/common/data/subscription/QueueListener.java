package qnext.external.services.common.data.subscription;

import qnext.external.services.common.data.Subscription;
import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.interf.ResultListener;
import qnext.external.services.common.data.send.DataSender;
import qnext.external.services.lib.external.util.lifecycle.Destroyable;
import qnext.external.services.lib.holder.ValueHolder;

/**
 * Listener that queues each incoming message as an update for its sender.
 * The enabled state and payload are passed on to the linked parent listener.
 */
public class QueueListener implements ResultListener, Destroyable {
	
    protected DataSender sender;

    protected UpdateQueue queue;
    
    private boolean enabled;
    
    protected Object payload;
    
    protected QueueListener parent;

    /**
     * Parent is null until setParent is called, so state is forwarded only after linking.
     */
    public QueueListener(UpdateQueue queue, DataSender sender) {
        super();
        this.queue = queue;
        this.sender = sender;
    }

    public void onResult(ValueHolder value) {
    }

    public void onMessage(Duid duid) {
    	
        // create an update from this and queue it
        Subscription update = new Subscription(duid, this, false);
        this.queue.enqueue(this.sender, update); 
    }
    
	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (null != this.parent) {
			this.parent.setEnabled(enabled);
		}
	}
	
	/**
	 * @return the payload
	 */
	public Object getPayload() {
		return payload;
	}
	
	/**
	 * @param payload the payload to set
	 */
	public void setPayload(Object payload) {
		this.payload = payload;
		if (null != this.parent) {
			this.parent.setPayload(payload);
		}
	}

	public QueueListener getParent() {
		return (this.parent);
	}

	protected void setParent(QueueListener parent) {
		this.parent = parent;
	}

	private int state = 0;

	/**
	 * After the first call, state is 1 and later calls return early.
	 */
	public void destroy() {
		if (this.state == 0) {
			synchronized(this) {
				if (this.state == 0) {
					this.state = 1;
				}
			}
		} else if (this.state == 1) {
			return;
		}
		// Once references are cleared, onMessage throws NullPointerException.
		this.sender = null;
		this.queue = null;
		this.payload = null;
		this.parent = null;
	}
}
