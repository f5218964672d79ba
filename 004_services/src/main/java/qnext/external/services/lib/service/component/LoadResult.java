package qnext.external.services.lib.service.component;

/**
 * The outcome of loading a component.
 */
public final class LoadResult
{
	public static final LoadResult LOADED = new LoadResult();

	private LoadResult()
	{
	}
}
