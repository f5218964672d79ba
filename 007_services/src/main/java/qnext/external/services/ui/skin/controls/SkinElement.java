package qnext.external.services.ui.skin.controls;

/**
 * A named element of a skin: a frame or a panel built from one.
 */
public class SkinElement {

    private final String name;

    public SkinElement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // The name alone, so a frame id such as PLCHTCLNT prints as is.
        return name;
    }
}
