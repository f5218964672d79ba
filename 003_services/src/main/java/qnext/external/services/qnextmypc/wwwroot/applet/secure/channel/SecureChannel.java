/*
 * Negotiates a shared Blowfish key over a pair of raw streams and keeps the resulting ciphers and
 * CRC32 checksums. One side sends its RSA public key. The other answers with a random 16-byte
 * nonce plus SALT, encrypted under that key. The first side checks the salt and replies with
 * READY_MESSAGE encrypted under the nonce, which the second side decrypts and compares. Each
 * message is prefixed by a 4-byte big-endian length.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.secure.channel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;

import qnext.external.services.qnextmypc.wwwroot.applet.DebugLog;
import qnext.external.services.qnextmypc.wwwroot.applet.cipher.checksum.Checksum;
import qnext.external.services.qnextmypc.wwwroot.applet.cipher.crc.Crc32Checksum;
import qnext.external.services.qnextmypc.wwwroot.applet.cipher.errors.ConfigException;
import qnext.external.services.qnextmypc.wwwroot.applet.secure.cipher.crypto.blowfish.BlowfishCipher;
import qnext.external.services.qnextmypc.wwwroot.applet.cipher.rsa.RsaSession;
import qnext.external.services.qnextmypc.wwwroot.applet.secure.cipher.crypto.spec.BlockCipher;

public class SecureChannel extends ChannelMode
{
	private static final boolean DEBUG = false;

	protected InputStream input;
	protected OutputStream output;
	protected RsaSession keyExchange = null;
	protected BlockCipher inCipher = null;
	protected BlockCipher outCipher = null;
	protected Crc32Checksum inChecksum = null;
	protected Crc32Checksum outChecksum = null;

	protected static final String READY_MESSAGE = "OK Encription ready";
	protected static final String SALT = "#4jO(+";
	protected static final int NONCE_LENGTH = 16;
	protected static final int MAX_KEY_EXCHANGE_SIZE = 16384;
	protected static final boolean ENABLED = true;

	public SecureChannel( InputStream i, OutputStream o )
	{
		this.input = i;
		this.output = o;
	}

	/**
	 * getInCipher returns outCipher, the cipher keyed in DECRYPT_MODE, and getOutCipher returns
	 * the encrypting inCipher. SecureConnection hands them to its decryptor and encryptor in that
	 * pairing.
	 */
	public BlockCipher getInCipher() { return this.outCipher; }
	public BlockCipher getOutCipher() { return this.inCipher; }
	public Checksum getInChecksum() { return this.inChecksum; }
	public Checksum getOutChecksum() { return this.outChecksum; }

	/**
	 * Creates fresh RSA, cipher and checksum objects on every handshake; each of the three checked
	 * construction failures is logged and rethrown as SecureChannelException with the same
	 * message.
	 */
	protected void initCiphers() throws SecureChannelException
	{
		try
		{
			this.keyExchange = new RsaSession();
			this.inCipher = new BlowfishCipher();
			this.outCipher = new BlowfishCipher();
			this.inChecksum = new Crc32Checksum();
			this.outChecksum = new Crc32Checksum();
		}
		catch( NoSuchAlgorithmException nsae )
		{
			DebugLog.logError( nsae );
			throw new SecureChannelException( nsae.getMessage() );
		}
		catch( InvalidKeyException ike )
		{
			DebugLog.logError( ike );
			throw new SecureChannelException( ike.getMessage() );
		}
		catch( ConfigException ce )
		{
			DebugLog.logError( ce );
			throw new SecureChannelException( ce.getMessage() );
		}
	}

	protected void performHandshake() throws IOException, SecureChannelException
	{
		if( null == this.input || null == this.output )
			throw new SecureChannelException( "Illegal streams" );

		this.initCiphers();

		// MODE_SERVER runs clientHandshake, which receives the public key and generates the nonce,
		// while MODE_CLIENT runs serverHandshake, which sends the key. The two ends must therefore
		// hold opposite modes, or both would wait to read first.
		if( super.getMode() == ChannelMode.MODE_SERVER ) this.clientHandshake();
		else if( super.getMode() == ChannelMode.MODE_CLIENT ) this.serverHandshake();
		else throw new SecureChannelException( "Illegal Mode" );
	}

    protected void clientHandshake() throws IOException, SecureChannelException
    {
		DataInputStream in = new DataInputStream( this.input );
        DataOutputStream out = new DataOutputStream( this.output );

		try
		{
			/* Receive key */
			int keyLength = in.readInt();
			// Negative or oversized lengths are rejected before the array is allocated; 16384
			// itself is refused because the test uses >=.
			if( keyLength < 0 || keyLength >= MAX_KEY_EXCHANGE_SIZE )
				throw new SecureChannelException( "Illegal key exchange size :" + keyLength );

			byte[] key = new byte[keyLength];
			in.readFully( key );
			this.keyExchange.setKey( key );

			/* Generate nonce */
			byte[] nonce = new byte[NONCE_LENGTH];
			byte[] salt = SALT.getBytes();
			byte[] cipherText = new byte[nonce.length + salt.length];

			// The nonce comes from ChannelMode's SecureRandom and becomes the Blowfish key in both
			// directions; the ciphers are keyed before the reply is read because outCipher is
			// needed to decrypt it.
			super.getRandom().nextBytes( nonce );
			System.arraycopy( nonce, 0, cipherText, 0, nonce.length );
			System.arraycopy( salt, 0, cipherText, nonce.length, salt.length );

			/* Send nonce + salt */
			cipherText = this.keyExchange.encrypt( cipherText );
			out.writeInt( cipherText.length );
			out.write( cipherText, 0, cipherText.length );

			/* Receive reply, decrypt it, and check for READY_MESSAGE */
			this.inCipher.init( nonce, Cipher.ENCRYPT_MODE );
			this.outCipher.init( nonce, Cipher.DECRYPT_MODE );

			int bytes = in.readInt();
			if( bytes < 0 || bytes >= MAX_KEY_EXCHANGE_SIZE )
				throw new SecureChannelException( "Illegal key exchange size :" + bytes );

			byte[] msg = new byte[bytes];
			in.readFully( msg );

			msg = this.outCipher.decrypt( msg );

			// Any reply that does not decrypt to exactly READY_MESSAGE ends the handshake with an
			// error.
			if( true != READY_MESSAGE.equals( new String( msg ) ) )
				throw new SecureChannelException( "Cannot initialize secure channel" );
		}
		catch( SecureChannelException sce )
		{
			throw sce;
		}
		catch( IOException ioe )
		{
			throw ioe;
		}
		catch( Exception e )
		{
			// Other failures, such as the generic exceptions that the cipher's encrypt and decrypt
			// declare, lose their detail here. IOException and SecureChannelException pass through
			// unchanged.
			throw new SecureChannelException( "Cannot initialize secure channel" );
		}
    }

    protected void serverHandshake() throws IOException, SecureChannelException
    {
		DataInputStream in = new DataInputStream( this.input );
        DataOutputStream out = new DataOutputStream( this.output );

		try
		{
			/* Send public key to client */
			byte[] publicKey = this.keyExchange.getPublicKeyEncoded();
			out.writeInt( publicKey.length );
			out.write( publicKey );

			/* Receive encrypted data */
			int msgSize = in.readInt();
			if( msgSize < 0 || msgSize >= MAX_KEY_EXCHANGE_SIZE )
				throw new SecureChannelException( "Illegal key exchange size :" + msgSize );

			byte[] msg = new byte[msgSize];
			in.readFully( msg );

			/* Decrypt the nonce and salt, and check to see if the salt matches what we sent in */
			byte[] plainText = this.keyExchange.decrypt( msg );
			byte[] salt = new byte[ SALT.getBytes().length ];
			byte[] nonce = new byte[NONCE_LENGTH];

			System.arraycopy( plainText, 0, nonce, 0, nonce.length );
			System.arraycopy( plainText, nonce.length, salt, 0, salt.length );

			// The salt check runs before either cipher is keyed, so on a mismatch the ciphers stay
			// unkeyed.
			if( false == SALT.equals( new String( salt ) ) )
				throw new SecureChannelException( "Incorrect Salt" );

			/* Send READY_MESSAGE encrypted with the nonce */
			this.inCipher.init( nonce, Cipher.ENCRYPT_MODE );
			this.outCipher.init( nonce, Cipher.DECRYPT_MODE );
			// The peer decrypts this reply with a cipher keyed from its own nonce, so it only
			// matches if both sides hold the same nonce.
			byte[] cipherText = this.inCipher.encrypt( READY_MESSAGE.getBytes() );
			out.writeInt( cipherText.length );
			out.write( cipherText );
		}
		catch( SecureChannelException sce )
		{
			throw sce;
		}
		catch( IOException ioe )
		{
			throw ioe;
		}
		catch( Exception e )
		{
			throw new SecureChannelException( "Can not initilize secure chanel" );
		}
    }
}
