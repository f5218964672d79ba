package qnext.external.services.qnextmypc.wwwroot.applet.secure.cipher.crypto.spec;

import java.math.BigInteger;

/***************************************************************************
	public BigInteger getP(): Returns the P value for this key parameter.
	public BigInteger getQ(): Returns the Q value for this key parameter.
	public BigInteger getG(): Returns the G value for this key parameter.
	public BigInteger getJ(): Returns the J value for this key parameter.
	public BigInteger getSeed(): Returns the Seed value for this PrivateKey parameter.
	public BigInteger getCounter(): Returns the Counter value for this PrivateKey parameter.
***************************************************************************/
public interface PrivateKeyParams extends BigPrivateKey {

	/**
	 * Adds the key's parameter values, plus Seed and Counter, on top of the private value from
	 * BigPrivateKey.
	 */
	public BigInteger getP();

	public BigInteger getQ();

	public BigInteger getG();
	
	public BigInteger getJ();

	public BigInteger getSeed();

	public BigInteger getCounter();

}
