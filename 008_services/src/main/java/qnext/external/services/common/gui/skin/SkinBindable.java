package qnext.external.services.common.gui.skin;

/**
 * Binds the controls of a skinned view to the actions of a component.
 */
public interface SkinBindable {

    /** Wires the view's controls to the actions of the component. */
    void attach(SkinComponent component);
}
