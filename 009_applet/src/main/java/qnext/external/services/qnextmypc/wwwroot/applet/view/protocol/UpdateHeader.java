package qnext.external.services.qnextmypc.wwwroot.applet.view.protocol;

/**
 * Head of a view update: its type and the id it concerns (a window, or the pointer shape).
 */
public class UpdateHeader {

    private final int type;
    private final int id;

    /**
     * Nothing is checked here; an unknown type or id is kept as given.
     */
    public UpdateHeader(int type, int id) {
        this.type = type;
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }
}
