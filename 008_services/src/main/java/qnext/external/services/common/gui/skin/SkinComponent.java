package qnext.external.services.common.gui.skin;

/**
 * A component whose actions the controls of a skinned view call.
 */
public interface SkinComponent {
}
