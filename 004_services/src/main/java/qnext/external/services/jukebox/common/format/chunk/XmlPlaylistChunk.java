/*
 * Carries a text payload as a message of type 3, registered with the MessageFactory, and encodes
 * it as an int byte length followed by that many UTF-8 bytes. fromByteStream reads the bytes in
 * parts of up to 8192 and decodes them. toByteStream writes the length and the bytes of the
 * current text.
 */
package qnext.external.services.jukebox.common.format.chunk;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.data.message.Message;
import qnext.external.services.common.data.message.MessageFactory;
import qnext.external.services.develop.logging.Debug;
import qnext.external.services.lib.io.stream.DataReader;

public class XmlPlaylistChunk extends Message {
	private final static Byte TYPE_ID = new Byte( (byte) 3 );
	
	private String text;
	
	static {
		MessageFactory.getInstance().register( TYPE_ID, new XmlPlaylistChunk() );
	}
	
	@Override
	public Byte getType() {
		return TYPE_ID;
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return this.text;
	}

	/**
	 * @param text the text to set
	 */
	public void setText( String text ) {
		this.text = text;
	}

	public void fromByteStream( DataReader reader ) throws IOException {
		int length = reader.readInt();
		if( length < 0 ) {
			throw new IOException( "Invalid xml playlist length: " + length );
		}
		ByteArrayOutputStream collected = new ByteArrayOutputStream( Math.min( length, 8192 ) );
		byte[] part = new byte[ Math.min( length, 8192 ) ];
		int remaining = length;
		while( remaining > 0 ) {
			if( remaining < part.length ) part = new byte[ remaining ];
			// read may return fewer bytes than asked, so remaining drops by readLength rather than
			// part.length; a return of zero or less ends the loop early.
			int readLength = reader.read( part );
			if( readLength <= 0 ) break;
			collected.write( part, 0, readLength );
			remaining -= readLength;
		}
		if( remaining > 0 ) {
			Debug.printMessage( "Not all xml playlist bytes are read", Debug.ErrorLevel.INFO, false );
		}			
		// After a short read the text is decoded from whatever bytes arrived, and the shortfall is
		// only logged at INFO level.
		this.text = new String( collected.toByteArray(), "UTF-8" );
	}

	public void toByteStream( DataOutputStream out ) throws IOException {
		byte[] rawText = this.text.getBytes( "UTF-8" );
		out.writeInt( rawText.length );
		out.write( rawText );
		
	}

}
