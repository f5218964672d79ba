package qnext.external.services.lib.core;

/**
 * An object that carries a name.
 */
public interface Named {
    /**
     * Returns the name of the object.
     */
    public String getName();

    /**
     * Tests whether the given object matches this name.
     */
    public boolean matches(Object name);
}
