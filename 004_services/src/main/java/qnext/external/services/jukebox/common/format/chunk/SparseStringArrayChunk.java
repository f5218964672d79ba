/*
 * Encodes an array of optional strings and an array of Duids as a message of type 4, registered
 * with the MessageFactory. The wire form is an int name count, then a bitmap of ceil(count/8)
 * bytes marking which slots hold a string, then the present strings in index order as modified
 * UTF-8, then an int Duid count and each Duid. fromByteStream rebuilds both arrays from this
 * layout and leaves absent slots null; toByteStream writes the same layout. The two counts are
 * independent of each other.
 */
package qnext.external.services.jukebox.common.format.chunk;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.message.Message;
import qnext.external.services.common.data.message.MessageFactory;
import qnext.external.services.lib.io.stream.DataReader;

public class SparseStringArrayChunk extends Message {
	
	//region constants
	private final static Byte TYPE_ID = new Byte( (byte) 4);
	//endregion
	
	//region fields
	private String[] names;
	private Duid[] duids;
	//endregion
	
	//region initialization
	static {
		MessageFactory.getInstance().register( TYPE_ID, new SparseStringArrayChunk() );
	}
	//endregion
	
	//region message members
	@Override
	public Byte getType() {
		return TYPE_ID;
	}
	
	/**
	 * @return the names
	 */
	public String[] getNames() {
		return this.names;
	}

	/**
	 * @param names the names to set
	 */
	public void setNames( String[] names ) {
		this.names = names;
	}

	/**
	 * @return the duids
	 */
	public Duid[] getDuids() {
		return this.duids;
	}

	/**
	 * @param duids the duids to set
	 */
	public void setDuids( Duid[] duids ) {
		this.duids = duids;
	}

	public void fromByteStream( DataReader reader ) throws IOException {
		int nameCnt = reader.readInt();
		if( nameCnt < 0 ) {
			throw new IOException( "Invalid name count: " + nameCnt );
		}
		// The count is widened to long before adding 7 so a count near Integer.MAX_VALUE cannot
		// overflow; for 10 names this reads (10+7)/8 = 2 bitmap bytes.
		byte[] nameBits = readBytes( reader, (int) ( ( (long) nameCnt + 7 ) / 8 ) );
		this.names = new String[ nameCnt ];
		
		// read the names that are present...
		for( int i = 0; i < nameCnt; i++ ) if( ( nameBits[ i / 8 ] & ( 1 << ( i % 8 ) ) ) != 0 ) {
			// Bit i%8 of byte i/8 flags slot i, lowest bit first, so only flagged slots take a
			// string from the stream and the others stay null.
			this.names[ i ] = reader.readUTF();
		}
		
		int duidCnt = reader.readInt();
		if( duidCnt < 0 ) {
			throw new IOException( "Invalid duid count: " + duidCnt );
		}
		// The initial capacity is capped at 1024 so a large declared count allocates nothing up
		// front; the list only grows as each Duid is actually read.
		List<Duid> duidList = new ArrayList<Duid>( Math.min( duidCnt, 1024 ) );
		for( int i = 0; i < duidCnt; i++ ) {
			duidList.add( Duid.readDuid( reader ) );
		}
		this.duids = duidList.toArray( new Duid[ duidList.size() ] );
	}

	/**
	 * Reads exactly length bytes in parts of at most 8192, so the buffers only grow as data
	 * arrives rather than being sized from the declared count.
	 */
	private static byte[] readBytes( DataReader reader, int length ) throws IOException {
		ByteArrayOutputStream collected = new ByteArrayOutputStream( Math.min( length, 8192 ) );
		byte[] part = new byte[ Math.min( length, 8192 ) ];
		int remaining = length;
		while( remaining > 0 ) {
			// The last pass shrinks the part to the remaining size so no byte past the bitmap is
			// consumed; a 20-byte bitmap is read as a single 20-byte part.
			if( remaining < part.length ) part = new byte[ remaining ];
			reader.readFully( part );
			collected.write( part, 0, part.length );
			remaining -= part.length;
		}
		return collected.toByteArray();
	}

	public void toByteStream( DataOutputStream out ) throws IOException {
		out.writeInt( this.names.length );

		// write the name bits...
		for( int i = 0; i < this.names.length; ) {
		    byte bits = 0;
		    byte operand = 1;
		    int endIndex = i + 8;
		    // Clamps the last group to the array end; for names {"a", null, "c"} one byte 0b101
		    // (5) is written, followed by "a" and "c".
		    if( endIndex > this.names.length ) endIndex = this.names.length;
		    for( ; i < endIndex; ++i ) {
		    	if( this.names[ i ] != null ) bits |= operand;
		    	operand <<= 1;
		    }
		    out.writeByte( bits );
		}

		// write the names that are present...
		for( int i = 0; i < this.names.length; ++i ) {
			if( this.names[ i ] != null ) {
				out.writeUTF( this.names[ i ] );
			}
		}

		out.writeInt( this.duids.length );
		for( int i = 0; i < this.duids.length; ++i ) {
			this.duids[ i ].toByteStream( out );
		}
	}
	//endregion
}
