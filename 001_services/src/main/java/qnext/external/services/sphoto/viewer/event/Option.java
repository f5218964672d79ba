package qnext.external.services.sphoto.viewer.event;

/**
 * What a pan of the photo view tells the views that follow it: whether the drag starts or ends.
 */
public class Option
{
	private final boolean started;
	private final boolean ended;

	/**
	 * Both flags are fixed when the option is made.
	 */
	public Option(boolean started, boolean ended)
	{
		this.started = started;
		this.ended = ended;
	}
}
