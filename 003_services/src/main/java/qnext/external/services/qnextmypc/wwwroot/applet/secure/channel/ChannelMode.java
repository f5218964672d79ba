/*
 * Defines the shared frame for a channel that runs a key handshake once its role is set: setMode
 * checks the role, stores it and calls the subclass's performHandshake, after which the subclass
 * exposes the negotiated ciphers and checksums for each direction.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.secure.channel;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

import qnext.external.services.qnextmypc.wwwroot.applet.cipher.checksum.Checksum;
import qnext.external.services.qnextmypc.wwwroot.applet.secure.cipher.crypto.spec.BlockCipher;

public abstract class ChannelMode
{
	private int mode;

	public static final int MODE_CLIENT = 1;
	public static final int MODE_SERVER = 2;

	private Random random = new SecureRandom();

	/**
	 * Any value other than 1 or 2 is rejected before the mode changes; the mode is stored before
	 * the handshake because performHandshake reads it back through getMode.
	 */
	public void setMode( int mode ) throws IOException, SecureChannelException
	{
		if( MODE_SERVER != mode && MODE_CLIENT != mode )
			throw new SecureChannelException( "Illegal Mode" );

		this.mode = mode;
		this.performHandshake();
	}

	public int getMode() { return this.mode; }
	public Random getRandom() { return this.random; }

	abstract protected void performHandshake() throws IOException, SecureChannelException;

	abstract public BlockCipher getInCipher();

	abstract public BlockCipher getOutCipher();

	abstract public Checksum getInChecksum();

	abstract public Checksum getOutChecksum();

}
