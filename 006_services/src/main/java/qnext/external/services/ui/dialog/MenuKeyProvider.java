package qnext.external.services.ui.dialog;

/**
 * Source of the skin keys of a menu or panel.
 */
public abstract class MenuKeyProvider {

	/**
	 * Prefix of the keys; none by default.
	 */
	protected String getPrefix() {
		// Subclasses override this to prefix keys; the default adds nothing.
		return "";
	}
}
