/*
 * Abstract base for byte-streamable messages: each subclass supplies a type id, and clone makes
 * the shallow copy that MessageFactory uses to create instances from registered prototypes. It
 * also carries a modified flag and an IDataCommandable handler.
 */
package qnext.external.services.common.data.message;

import qnext.external.services.common.data.interf.IDataCommandable;
import qnext.external.services.lib.serial.io.ByteStreamable;

public abstract class Message implements ByteStreamable, Cloneable {

	private boolean modified;

	private IDataCommandable handler;

	public abstract Byte getType();

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public boolean isModified() {
		return this.modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public IDataCommandable getHandler() {
		return this.handler;
	}

	public void setHandler(IDataCommandable handler) {
		this.handler = handler;
	}
}
