package qnext.external.services.common.state;

import org.w3c.dom.Element;

/**
 * A part of the settings that reads and writes itself as XML and is kept in step with the panel
 * that edits it.
 */
public abstract class StateBase implements Cloneable
{
	/**
	 * readXml is given the root element, while writeXml writes into the settings element it is
	 * given.
	 */
	public abstract void readXml(Element root);

	public abstract void writeXml(Element settings);

	/**
	 * @param fromPanel true takes the panel's values, false shows these settings in the panel
	 */
	public abstract void update(boolean fromPanel);

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Object.clone is shallow, so referenced objects stay shared with the copy.
		return super.clone();
	}
}
