package qnext.external.services.common.gui.table.model;

/**
 * A column of a table model: its name and the class of its values.
 */
public class ColumnDefinition
{
	private final String name;
	/**
	 * The class that values in this column must have. Other values are reported by a
	 * TableException.
	 */
	private final Class valueClass;

	public ColumnDefinition(String name, Class valueClass)
	{
		this.name = name;
		this.valueClass = valueClass;
	}

	public String getName()
	{
		return name;
	}

	public Class getValueClass()
	{
		return valueClass;
	}
}
