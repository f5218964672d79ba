/*
 * Defines Tuid, a BitField with a 31-bit layout that identifies a node type, and the parts it is
 * built from. TuidBuilder concatenates the environment's source bits, a per-type value from its
 * ValueTable, an entry id and a ClassSignature hashed from the node class's public field types
 * into one SizedBitField. Serial sizes itself to the width that the source, type value and
 * signature leave of the 31 bits. Class initialization fetches the builder from TuidEnvironment
 * and reserves ZERO's value, so the environment must be usable when Tuid first loads.
 */
package qnext.external.services.common.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

import qnext.external.services.common.TuidEnvironment;
import qnext.external.services.common.data.node.NodeFactory;
import qnext.external.services.common.data.node.DataTreeNode;
import qnext.external.services.lib.external.util.bitfield.BitField;
import qnext.external.services.lib.external.util.bitfield.BitValue;
import qnext.external.services.lib.external.util.bitfield.SizedBitField;
import qnext.external.services.lib.external.util.indexing.Bits;
import qnext.external.services.lib.external.util.indexing.ValueTable;
import qnext.external.services.lib.io.stream.DataReader;
import qnext.external.services.lib.io.stream.HashedKey;

public class Tuid extends BitField
{
	private static final qnext.external.services.lib.external.util.bitfield.BitField.FieldSize tuidBits = new qnext.external.services.lib.external.util.bitfield.BitField.FieldSize( 31 );
	
	// -------------------------------------------------------------------------
	// Nested classes: (1) TuidBuilder
	// -------------------------------------------------------------------------

	public static class TuidBuilder
	{
		// Constants
		
		public static final int MAX_VALUES = 1024;

		// Static variables
		
		public static final int valueBits = Bits.bitsNeeded( MAX_VALUES );

	    // Instance variables
		
		private TuidEnvironment.Source source;
		/**
		 * Tracks which values have been handed out or reserved; its width is valueBits, the bits
		 * needed for MAX_VALUES.
		 */
		private ValueTable usedValues = new ValueTable( valueBits );
		
		// Constructor and methods
		
		public TuidBuilder( TuidEnvironment.Source source )
		{
			this.source = source;
		}

    	/**
    	 * Reserve a Tuid value so that it won't be used in tuid creation
		 * @param desiredValue that you want to be reserved
    	 */
    	public synchronized void reserveValue( Tuid desiredValue )
        {
            long reserveValue = desiredValue.longValue();
            // The table reports the value it actually reserved; if that differs from the one asked
            // for, the requested value was already taken and the call throws
            // IllegalArgumentException.
            Bits.SizedValue testValue = new Bits.SizedValue( reserveValue, usedValues.getBitCount() );
            Long index = usedValues.reserve( testValue );
            if ( index.longValue() != reserveValue ) throw new IllegalArgumentException( "desiredValue = " + reserveValue + " has been used" );
        }

    	/**
    	 * Create tuid from its node descriptor
    	 * @return tuid reference
    	 */
    	public synchronized Tuid createFromDescriptor( DataTreeNode newNodeDescriptor, BitValue entryId )
    	{
            // The node type must be a String or the cast throws ClassCastException; the table
            // supplies the value for this type name.
            String typeName = (String) newNodeDescriptor.getNodeType();
            BitValue tuidValue = usedValues.valueFor( typeName );
            // The signature is computed from the descriptor's runtime class, so node classes with
            // the same public field types share a signature.
            ClassSignature classSignature = new ClassSignature( newNodeDescriptor.getClass() );
            return assemble( tuidValue, entryId, classSignature );
    	}

        protected Tuid assemble( BitValue tuidValue, BitValue entryId, BitValue classSignature )
        {
            Bits.SizedValue source = this.source.getValue();
            // Array order sets the bit order of the result: source, type value, entry id, class
            // signature; each cast throws ClassCastException if its argument is not a BitField.
            BitField[] fields = new BitField[]{ source, (BitField) tuidValue, (BitField) entryId, (BitField) classSignature };
            SizedBitField newTuid = new SizedBitField( fields );
            return new Tuid( newTuid );
        }
    }

	// -------------------------------------------------------------------------
	// Nested classes: (2) ClassSignature
	// -------------------------------------------------------------------------

    protected static class ClassSignature extends BitField
    {
    	// Constants
    	
		public static final BitField.FieldSize HASH_BITS = new BitField.FieldSize( 8 );

		// Static variables
		
        public static final ClassSignature INSTANCE;
        private static final long hashMask; 
		private static final HashMap typeWeights;
        
		// Static initialization
        
        static
        {
        	// HASH_BITS is initialized above this block, so its width is already set; for the
        	// 8-bit width the mask is 255.
        	hashMask = (1 << HASH_BITS.getWidth()) - 1;
            typeWeights = new HashMap();
            // The null key holds the default weight for any unlisted field type; keys are wrapper
            // classes, so a field declared as a primitive such as int has type int.class and takes
            // this default.
            typeWeights.put( null, new Long( 11 ));
            typeWeights.put( Byte.class, new Long( 13 ));
            typeWeights.put( Short.class, new Long( 17 ));
            typeWeights.put( Integer.class, new Long( 19 ));
            typeWeights.put( Long.class, new Long( 23 ));
            typeWeights.put( Float.class, new Long( 29 ));
            typeWeights.put( Double.class, new Long( 31 ));
            typeWeights.put( Character.class, new Long( 37 ));
            typeWeights.put( String.class, new Long( 41 ));
            typeWeights.put( Boolean.class, new Long( 43 ));
            INSTANCE = new ClassSignature();
        }
        
        // Sums the type weights of the non-transient public fields and folds the sum into HASH_BITS bits
        private static long computeFieldHash( Class fieldClass )
        {
            long hashSum = 0;
            Field[] fields = fieldClass.getFields();
            for ( int x = 0; x < fields.length; x++ )
            {
                Field field = fields[ x ];
                // getFields returns every public field, inherited and static ones included; only
                // transient ones are skipped.
                boolean includeField = (false == Modifier.isTransient( field.getModifiers() ));
                if ( true == includeField )
                {
                    Class fieldType = field.getType();
                    Long hashWeight;
                    if ( true == typeWeights.containsKey( fieldType ))
                    {
                        hashWeight = (Long) typeWeights.get( fieldType );
                    }
                    else
                    {
                        hashWeight = (Long) typeWeights.get( null );
                    }
                    hashSum += hashWeight.longValue();
                }
            }
            long result = 0;
            long temp = hashSum;
            long hashMask = ClassSignature.hashMask;
            int fieldWidth = HASH_BITS.getWidth();
            // Folds the sum by XORing its HASH_BITS-wide chunks; e.g. a sum of 300 (0x12C) gives
            // 0x2C ^ 0x01 = 0x2D, i.e. 45, and a class with no counted fields gives 0.
            while ( 0 != temp )
            {
                result ^= (temp & hashMask);
                temp = (temp >> fieldWidth);
            }
            return result;
        }
        
        // Constructor and methods
        
        private ClassSignature() {}
        
        public ClassSignature( Class fieldClass )
        {
            super( computeFieldHash( fieldClass ));
        }
    
        /* (non-Javadoc)
         * @see qnext.external.services.lib.external.util.bitfield.BitField#getLayout()
         */
        public final BitValue.BitValueBase getLayout()
        {
            return HASH_BITS;
        }
    }

	// -------------------------------------------------------------------------
	// Nested classes: (3) Serial
	// -------------------------------------------------------------------------

    public static class Serial extends BitField
    {
    	// Constants
    	
		public static final BitField.FieldSize SERIAL_BITS;

		// Static variables
		
    	private static long serialMask;
		public static final Serial INSTANCE;
		
		// Static initialization
    	
    	static
    	{
    		// Reading TuidEnvironment.SOURCE_BITS, TuidBuilder.valueBits and
    		// ClassSignature.HASH_BITS triggers their static initialization before this width is
    		// computed.
    		int fieldSize = tuidBits.getWidth() - TuidEnvironment.SOURCE_BITS - TuidBuilder.valueBits - ClassSignature.HASH_BITS.getWidth();
    		SERIAL_BITS = new BitField.FieldSize( fieldSize );

    		INSTANCE = new Serial();
    		// A non-positive width does not stop class loading: it prints a stack trace and sets
    		// the mask to 0, so every Serial built afterwards has value 0.
    		if ( 1 > fieldSize )
    		{
    			new Throwable( "Incorrect TUID format." ).printStackTrace();
    			serialMask = 0;
    		}
    		else
    		{
    			serialMask = (1 << fieldSize) - 1;
    		}
    	}

    	// Constructor and methods
    	
    	private Serial() {}
    	
    	public Serial( long value )
    	{
    		// Keeps only the low SERIAL_BITS bits; e.g. with a 5-bit width, 37 becomes 5.
    		super( Serial.serialMask & value );
    	}

    	/* (non-Javadoc)
    	 * @see qnext.external.services.lib.external.util.bitfield.BitField#getLayout()
    	 */
    	public final BitValue.BitValueBase getLayout()
    	{
    		return SERIAL_BITS;
    	}
    }

	// -------------------------------------------------------------------------
	// Static variables
	// -------------------------------------------------------------------------

    private static final String IMMUTABLE_MESSAGE = "Tuid class is Immutable by design.";
    
    public static final Tuid ZERO;
    public static final Tuid ONE;
    private static final HashedKey registry;
    

	// -------------------------------------------------------------------------
	// Static initialization
	// -------------------------------------------------------------------------
    
    static
    {
    	// Runs when Tuid first loads; reserving ZERO's value in the builder's table keeps
    	// createFromDescriptor from handing it to a node type.
    	TuidBuilder tuidBuilder = TuidEnvironment.getInstance().getTuidBuilder();
    	ZERO = new Tuid();
    	tuidBuilder.reserveValue( ZERO );
    	ONE = (Tuid)ZERO.maskCopy();
    	tuidBuilder.reserveValue( ZERO );
    	registry = null;
    }
    
    // -------------------------------------------------------------------------
    // Static methods
    // -------------------------------------------------------------------------

    public static Tuid ofIndex( int value )
    {
        return NodeFactory.findTuidByValue( value );
    }

	// -------------------------------------------------------------------------
	// Constructor and methods
	// -------------------------------------------------------------------------
    
	private Tuid() {}

	private Tuid( BitValue bitValue )
	{
		super( (BitField) bitValue );
	}

    /**
	 * @see qnext.external.services.lib.external.util.bitfield.BitField#toByteStream( java.io.DataOutputStream )
	 */
	@Override
	public void toByteStream( DataOutputStream stream ) throws IOException
	{
		super.toByteStream( stream );
	}

	/* (non-Javadoc)
	 * @see qnext.external.services.lib.external.util.bitfield.BitField#fromByteStream( qnext.external.services.lib.io.data.DataReader )
	 */
	@Override
	public void fromByteStream( DataReader in ) throws IOException
	{
		// Always throws; readTuid is the way to obtain a Tuid from a stream.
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

	/* (non-Javadoc)
	 * @see qnext.external.services.lib.external.util.bitfield.BitField#getLayout()
	 */
	public final BitValue.BitValueBase getLayout()
	{
		return tuidBits;
	}

	/**
	 * @param in
	 * @return tuid for the index read from the stream
	 * @throws IOException
	 */
	public static Tuid readTuid( DataReader in ) throws IOException
	{
		// The stream carries only an int; the Tuid is recovered by looking that value up in
		// NodeFactory through ofIndex.
		int index = in.readInt();

		return Tuid.ofIndex( index );
	}
}
