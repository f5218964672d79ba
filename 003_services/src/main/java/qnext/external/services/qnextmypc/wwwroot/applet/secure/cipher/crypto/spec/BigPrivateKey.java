package qnext.external.services.qnextmypc.wwwroot.applet.secure.cipher.crypto.spec;

import java.math.BigInteger;
import java.security.PrivateKey;

/***************************************************************************
	public BigInteger getX(): Returns the x value for this key. 
                              The purpose of this member is to hold an integer value of
                              arbitrary size.
***************************************************************************/
public interface BigPrivateKey extends PrivateKey, BigIntValue {

	/**
	 * Private value of the key, of any size. getValue from BigIntValue is declared alongside it.
	 */
	public BigInteger getX();

}
