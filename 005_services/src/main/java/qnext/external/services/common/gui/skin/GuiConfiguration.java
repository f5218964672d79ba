package qnext.external.services.common.gui.skin;

public interface GuiConfiguration extends Cloneable {

    /** Returns a copy of the configuration, taken before it is edited. */
    Object clone() throws CloneNotSupportedException;
}
