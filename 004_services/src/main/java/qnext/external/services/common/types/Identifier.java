package qnext.external.services.common.types;

/**
 * A value that identifies an item, for example as a cache key.
 */
public interface Identifier
{
	/**
	 * @return the text form of the identifier
	 */
	public String asText();
}
