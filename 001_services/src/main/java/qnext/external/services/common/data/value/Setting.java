package qnext.external.services.common.data.value;

import java.io.Serializable;

/**
 * A named setting and its value.
 */
public class Setting implements Serializable
{
	private final String name;
	private final String value;

	/**
	 * Both fields are final, so a setting never changes once made.
	 */
	public Setting(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}
}
