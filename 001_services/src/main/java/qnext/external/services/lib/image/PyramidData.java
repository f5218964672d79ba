package qnext.external.services.lib.image;

/**
 * The tile pyramid of one image: its parameters and how many levels it has.
 */
public class PyramidData
{
	private final PyramidParam params;
	private final int layerCount;

	public PyramidData(PyramidParam params, int layerCount)
	{
		this.params = params;
		// The level count is kept as given, not checked against the parameters.
		this.layerCount = layerCount;
	}

	public PyramidParam getParams()
	{
		return params;
	}

	public int getLayerCount()
	{
		return layerCount;
	}
}
