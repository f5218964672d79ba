package qnext.external.services.irc.qnext.config;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registry of known parameters: each has a default value (String, Boolean or Integer) and an
 * export mode. Names keep the order of definition.
 */
public abstract class ParamSet {

    private final Map values = new LinkedHashMap();

    private final Map modes = new LinkedHashMap();

    protected ParamSet() {
        // Runs the subclass's initDefaults before the subclass constructor body, so subclass
        // fields are not yet set while it runs.
        initDefaults();
    }

    /** Defines the parameters; called once from the constructor. */
    protected abstract void initDefaults();

    protected void define(String name, PropertyIO.ExportMode mode, Object defaultValue) {
        // Defining a name again replaces its default and mode but keeps its first position in the
        // order.
        values.put(name, defaultValue);
        modes.put(name, mode);
    }

    /** The names of the parameters, in the order defined. */
    public Iterator keys() {
        return values.keySet().iterator();
    }

    public PropertyIO.ExportMode exportModeOf(String name) {
        check(name);
        return (PropertyIO.ExportMode) modes.get(name);
    }

    /**
     * The default value of the parameter; an unknown name throws IllegalArgumentException.
     */
    public Object get(String name) {
        check(name);
        return values.get(name);
    }

    private void check(String name) {
        // A name defined with a null default still counts as known.
        if (false == values.containsKey(name)) throw new IllegalArgumentException("Unknown parameter: " + name);
    }
}
