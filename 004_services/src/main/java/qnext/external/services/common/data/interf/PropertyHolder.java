/*
 * Getter and setter pair for holding one PropertyBag.
 */
package qnext.external.services.common.data.interf;

import qnext.external.services.common.data.PropertyBag;

public interface PropertyHolder {

	public PropertyBag getProperty();

	public void setProperty(PropertyBag property);
}
