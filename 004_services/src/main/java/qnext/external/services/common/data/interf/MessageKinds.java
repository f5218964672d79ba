package qnext.external.services.common.data.interf;

/**
 * Byte codes for message kinds; the names do not follow the numeric order.
 */
public interface MessageKinds {

	public static final byte KIND_FIRST = 0;

	public static final byte KIND_THIRD = 1;

	public static final byte KIND_SECOND = 2;
}
