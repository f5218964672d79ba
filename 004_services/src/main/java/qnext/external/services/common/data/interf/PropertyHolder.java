package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.Property;

/**
 * Accessor pair for a single Property.
 */
public interface PropertyHolder {

	public Property getProperty();

	public void setProperty(Property property);
}
