/*
 * Wraps a long identifier in a BitField whose layout is a 63-bit field size and exposes it as an
 * Identifier. Values come in only through the constructor, parseDuid or readDuid. The string and
 * stream setters here throw IllegalStateException, so a built instance keeps its value.
 */
package qnext.external.services.common.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import qnext.external.services.common.types.Identifier;
import qnext.external.services.lib.external.util.bitfield.BitField;
import qnext.external.services.lib.external.util.bitfield.BitValue;
import qnext.external.services.lib.io.stream.DataReader;
import qnext.external.services.lib.io.stream.HashedKey;

public class Duid extends BitField implements Identifier
{
    private static final qnext.external.services.lib.external.util.bitfield.BitField.FieldSize duidBits =
        new qnext.external.services.lib.external.util.bitfield.BitField.FieldSize( 63 );

    /**
     * Built with the private no-argument constructor, so its value is whatever the BitField
     * default constructor leaves.
     */
    public static final Duid ONE = new Duid();
    
    private static final String IMMUTABLE_MESSAGE = "Duid class is Immutable by design.";

    private static final HashedKey registry = null;
    
    private Duid() {}

    public Duid( long value )
    {
        super( value );
    }

    public final BitValue.BitValueBase getLayout()
    {
        return duidBits;
    }

	public String asText()
	{
		return toString();
	}

	/**
	 * @see qnext.external.services.lib.external.util.bitfield.BitField#toByteStream( java.io.DataOutputStream )
	 */
	@Override
	public void toByteStream( DataOutputStream out ) throws IOException
	{
		super.toByteStream( out );
	}

	/**
	 * Always throws; use readDuid to get a Duid from a stream instead.
	 */
	public void readFromStream( DataInputStream in ) throws IOException
	{
		throw new IllegalStateException( IMMUTABLE_MESSAGE );
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.lib.external.util.bitfield.BitField#setFromString( java.lang.String )
	 */
	@Override
	public void setFromString( final String value )
	{
		throw new IllegalStateException( IMMUTABLE_MESSAGE );
	}

	/**
	 * @param value
	 * @return duid specified by input string
	 */
	public static Duid parseDuid( String value )
	{
		// Parses a decimal long; malformed or out-of-range text throws NumberFormatException.
		return new Duid( Long.parseLong( value ));
	}

	/**
	 * @param in
	 * @return duid read from the stream
	 * @throws IOException
	 */
	public static Duid readDuid( DataReader in ) throws IOException
	{
		// Consumes exactly one long from the reader.
		long value = in.readLong();

		return new Duid( value );
	}
}
