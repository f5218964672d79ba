package qnext.external.services.qnextmypc.wwwroot.applet.secure.cipher.crypto.spec;

import java.math.BigInteger;
import java.security.PublicKey;

/***************************************************************************
	
	public BigInteger getY() : Returns the y value for this key.	
							   The purpose of this member is to hold an integer value of
							   arbitrary size.

***************************************************************************/
public interface BigPublicKey extends PublicKey, BigIntValue {

	/**
	 * Public value of the key, of any size. getValue from BigIntValue is declared alongside it.
	 */
	public BigInteger getY();

}
