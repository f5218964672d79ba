/*
 * Checked exception for an invalid query or an unknown user in search operations.
 */
package qnext.external.services.common.network.search;

public class SearchException extends Exception {

	public SearchException(final String message) {
		super(message);
	}

	public SearchException(final Throwable cause) {
		super(cause);
	}
}
