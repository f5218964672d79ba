package qnext.external.services.common.data.interf;

/**
 * Byte codes for message kinds.
 */
public interface MessageKinds {

	public static final byte KIND_FIRST = 0;

	public static final byte KIND_ACTIVATE = 1;

	public static final byte KIND_DEACTIVATE = 2;
}
