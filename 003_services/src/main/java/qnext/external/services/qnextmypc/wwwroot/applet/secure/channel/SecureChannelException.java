/*
 * Signals handshake and cipher failures. When built from an exception, it keeps that exception's
 * message, or the class's toString such as "class java.io.EOFException" when the message is null.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.secure.channel;

public class SecureChannelException extends Exception
{
	public SecureChannelException( Exception e )
	{
		super( e.getMessage()!=null ? e.getMessage() : e.getClass().toString() );
	}

	public SecureChannelException( String msg )
	{
		super( msg );
	}
}
