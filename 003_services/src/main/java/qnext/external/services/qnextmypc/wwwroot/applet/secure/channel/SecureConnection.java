/*
 * Wraps a socket so that, after a handshake, callers read and write through EncryptedInputStream
 * and EncryptedOutputStream built over the socket's streams. Order matters: setMode runs the
 * handshake that creates the channel's ciphers and checksums, and only then should getInputStream
 * or getOutputStream build both encrypted streams from them. The timing methods forward to the
 * encrypted input stream, so that stream must exist first.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.secure.channel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

import qnext.external.services.qnextmypc.wwwroot.applet.cipher.ChecksumDecryptor;
import qnext.external.services.qnextmypc.wwwroot.applet.cipher.ChecksumEncryptor;

public class SecureConnection
{
	private static final boolean DEBUG = false;
    private static final boolean VERBOSE = true;

	private Socket socket;
	private OutputStream outputStream = null;
	private InputStream inputStream = null;
	private EncryptedOutputStream encryptedOutput = null;
	private EncryptedInputStream encryptedInput = null;
	int timeout;
	/**
	 * These have the same values as ChannelMode's constants; setMode passes the value to the
	 * channel unchanged.
	 */
	public static final int MODE_CLIENT = 1;
	public static final int MODE_SERVER = 2;
	private ChannelMode channel;


	public SecureConnection( Socket socket ) throws IOException
	{
		this.socket = socket;

        // Setup communication Channel
        InputStream is = socket.getInputStream();
        OutputStream os = socket.getOutputStream();
		channel = new SecureChannel( is, os );

	}

    public String getRemoteAddress()
    {
        return this.socket.getInetAddress().getHostAddress();
    }

	public void setMode( int mode ) throws SecureChannelException, IOException
	{
		this.channel.setMode( mode );
	}

	public void enableTiming()
	{
	    encryptedInput.enableTiming();
	}

	public void disableTiming()
	{
	    this.encryptedInput.disableTiming();
	}

	public long getCurrentRate()
	{
	    return this.encryptedInput.getCurrentRate();
	}

	public long getPeakRate()
	{
	    return this.encryptedInput.getPeakRate();
	}

	public long getEfficiency()
	{
	    return this.encryptedInput.getEfficiency();
	}


	/**
	 * Builds both encrypted streams in one step: the channel's in cipher and checksum feed the
	 * input-side decryptor, and its out pair feeds the output-side encryptor. Construction
	 * failures are rethrown as IOException.
	 */
	private void setupStreams() throws IOException
	{
        this.inputStream = this.socket.getInputStream();
		this.outputStream = this.socket.getOutputStream();

		ChecksumDecryptor decryptor = null;
		ChecksumEncryptor encryptor = null;

        try
        {
		    decryptor = new ChecksumDecryptor( this.channel.getInCipher(), this.channel.getInChecksum() );
		    encryptor = new ChecksumEncryptor( this.channel.getOutCipher(), this.channel.getOutChecksum() );
        }
        catch( SecureChannelException sce )
        {
            throw new IOException( sce.getMessage() );
        }

        try
        {
		    this.encryptedInput = new EncryptedInputStream( this.inputStream, decryptor );
		    this.encryptedOutput = new EncryptedOutputStream( this.outputStream, encryptor );
        }
        catch( IllegalArgumentException iae )
        {
            throw new IOException( iae.getMessage() );
        }
	}


	public InputStream getInputStream() throws IOException
	{
		// Only the first call to either getter builds the streams; later calls return the same
		// objects.
		if( null == this.encryptedInput ) this.setupStreams();
		return this.encryptedInput;
	}

	public OutputStream getOutputStream() throws IOException
	{
		if( null == this.encryptedOutput ) this.setupStreams();
		return this.encryptedOutput;
	}

	public void close() throws IOException
	{
		// The raw stream fields stay null until setupStreams runs, so closing an unused connection
		// closes only the socket.
		if( null != this.inputStream ) this.inputStream.close();
		if( null != this.outputStream ) this.outputStream.close();
		if( null != this.socket ) this.socket.close();
	}

	public boolean isClosed()
	{
	    return this.socket.isClosed();
	}

	public void setTimeout( int timeout ) throws SocketException
	{
		// Sets the timeout in milliseconds for blocking socket reads; a read that waits longer
		// fails with SocketTimeoutException.
		this.socket.setSoTimeout( timeout );
	}

}
