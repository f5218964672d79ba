package qnext.external.services.lib.util.types;

/**
 * Base of the enumerations that map each constant to an integer token.
 */
public abstract class EnumeratedType
{
	private final int token;

	protected EnumeratedType(int token)
	{
		// The token is whatever the subclass passes; uniqueness is not checked here.
		this.token = token;
	}

	public int getToken()
	{
		return token;
	}
}
