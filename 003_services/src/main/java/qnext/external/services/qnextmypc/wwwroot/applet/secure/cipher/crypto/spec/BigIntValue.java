package qnext.external.services.qnextmypc.wwwroot.applet.secure.cipher.crypto.spec;

import java.math.BigInteger;

/***************************************************************************
	public BigInteger getValue(): used to retrieve the value of the key.
***************************************************************************/
public interface BigIntValue {

	/**
	 * Single big-integer value behind a key.
	 */
	public BigInteger getValue();

}
