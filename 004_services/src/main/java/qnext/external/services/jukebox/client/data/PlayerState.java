package qnext.external.services.jukebox.client.data;

/**
 * Typesafe constants with a private constructor, so only these three instances exist and identity
 * comparison works.
 */
public class PlayerState {

	/** Stopped state */
	public static final PlayerState STOPPED 
							= new PlayerState("Stopped");
	
	/** Paused state */
	public static final PlayerState PAUSED 
							= new PlayerState("Paused");
	
	/** Started state */
	public static final PlayerState STARTED 
							= new PlayerState("Started");

	/** Label that represents the current type of the object */
	private String label;

	/**
	 * Internal constructor
	 *
	 * @param pLabel a label to describe the current type of the object
	 */
	private PlayerState(String pLabel) {
		label = pLabel;
	}

	@Override
	public String toString() {
		// The label is for display; identity, not label, tells the states apart.
		return label;
	}	
}
