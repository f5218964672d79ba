package qnext.external.services.lib.audio.tags;

/**
 * Media types of audio content
 */
public class FormatType

{

	/* =====================================================  Static Fields  */


	private static final String[] typeNames =
	{
		"Unknown", "Mpeg", "Ogg", "Wave", "Au", "Aiff", "AAC", "WMA"
	};


	/** Unknown media type */
	public static final FormatType UNKNOWN = new FormatType(0);

	/** Content encoded as an (Mpeg) MP3 */
	public static final FormatType MPEG = new FormatType(1);

	/** Content encoded as an Ogg */
	public static final FormatType OGG = new FormatType(2);

	/** Content encoded as an Wave */
	public static final FormatType WAVE = new FormatType(3);

	/** Content encoded as an Au */
	public static final FormatType AU = new FormatType(4);

	/** Content encoded as an Aiff */
	public static final FormatType AIFF = new FormatType(5);

	/** Content encoded as an Aac */
	public static final FormatType AAC = new FormatType(6);

	/** Content encoded as a Wma */
	public static final FormatType WMA = new FormatType(7);



	/* ======================================================== Fixed Fields  */


	private int ordinal;



	/* =======================================================  Public Code  */


	/**
	 * @param ordinal index into the type names
	 */
	private FormatType( int ordinal )
	{
		// The ordinal indexes typeNames, so it must stay between 0 and 7.
		this.ordinal = ordinal;
	}



	/**
	 * Equal types share an ordinal, so the ordinal is a matching hash.
	 */
	@Override
	public final int hashCode()
	{
		return ordinal;
	}


	/**
	 * Compares objects for equality
	 * 
	 * @param obj
	 */
	@Override
	public final boolean equals( Object obj )
	{
		if (obj == this)
		{
			return true;
		}

		if (obj instanceof FormatType)
		{
			// Equality goes by ordinal, so two instances with the same ordinal are equal.
			return (ordinal == ((FormatType)obj).ordinal );
		}

		return false;
	}



	@Override
	public final String toString()
	{
		// Names follow the ordinal order of the constants above, so both lists must change
		// together.
		return typeNames[ordinal];
	}


}
