/*
 * Tagged sink whose single method accepts an arbitrary object.
 */
package qnext.external.services.common.data.interf;

public interface Consumer extends Tagged {

	public void accept(Object in);
	
}
