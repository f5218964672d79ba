package qnext.external.services.common.network.search;

/**
 * Creates the search service implementation.
 */
public final class MethodFactory {

	final static int METHOD_TYPE_SIMPLE = 1;

	final static int METHOD_TYPE_ADVANCED = 2;

	/**
	 * Selects the implementation created by {@link #create(int)}
	 */
	private static final int DEFAULT_METHOD_TYPE = METHOD_TYPE_SIMPLE;

	/**
	 * @param method
	 *            - passed to the created service
	 * 
	 * @return the instance of the service to perform the search operations
	 */
	public static final SearchService create(final int method) {
		// Switches on the fixed default rather than the argument, so method only configures the
		// service and never picks the type.
		switch (DEFAULT_METHOD_TYPE) {
		case METHOD_TYPE_SIMPLE:
			return new SearchServiceImpl(method);
		default:
			throw new IllegalStateException("Invalid method: "
					+ DEFAULT_METHOD_TYPE);
		}
	}
}
