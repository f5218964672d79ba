/*
 * Supplies the four built-in property keys (name, date, size and type) plus an ordered list of all
 * property names. getInstance lazily builds one shared instance with no supplemental names, so its
 * list holds just the four built-ins.
 */
package qnext.external.services.lib.data.resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;

import qnext.external.services.lib.data.util.EnumerationUtil;

public class PropertyNames {
	private static final String[] NAMES = new String[]{"name", "date", "size", "type"};
	public final String nameKey = NAMES[0];
	public final String dateKey = NAMES[1];
	public final String sizeKey = NAMES[2];
	public final String typeKey = NAMES[3];
	private static PropertyNames instance = null;
	
	private ArrayList /*of String*/ propertyList;
	
	// -- Construction
	protected PropertyNames(Collection supplementalNames) {
		// Capacity is only a starting size: with two supplemental names it starts at 2, and the
		// list still grows to hold all six.
		int size = NAMES.length;
		if (null != supplementalNames) {
			size = supplementalNames.size();
		}
		propertyList = new ArrayList(size);
		propertyList.addAll(Arrays.asList(NAMES));
		if (null != supplementalNames) {
			propertyList.addAll(supplementalNames);
		}
	}
	
	public static PropertyNames getInstance() {
		if (null == instance) {
			instance = new PropertyNames(null);
		}
		return instance;
	}
	
	/** Returns the names of properties: the built-in names followed by
	 * the supplemental ones.
	 */
	public Enumeration getNames() {
		return EnumerationUtil.toEnumeration(propertyList);
	}
}
