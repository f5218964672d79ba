package qnext.external.services.common.gui.table.values;

/**
 * Implemented by table cell values so they can be ordered against values of the same class, and
 * paired with a static factory for their renderer.
 */
public interface SortableValue
{
    /**
     * Name of the static no-argument factory each value class declares to supply its
     * TableCellRenderer; it is looked up by this name, so renaming those methods breaks the
     * lookup.
     */
    public static final String RENDER_METHOD_NAME = "newRenderObject";

    /**
     * Compares the contents of this object with another <code>SortableValue</code> and returns
     * an integer to indicate the relative indication. Results follow similar principles as
     * the Comparable interface returning:
     * <pre>
     *   positive: if {@code this > that}
     *   0:        if {@code this == that}
     *   negative: if {@code this < that}
     * </pre>
     * @param that A <code>SortableValue</code> implementation to be compared with {@code this}.
     * @return An integer indicating the relative value. Depends on the content type of the
     * object, but range is typically {-1, 0, 1}.
     */
    public int compareTo(SortableValue that);

    /**
     * Set the 'backing' value for this <code>SortableValue</code>.
     * @param value An <code>Object</code> to be "contained" within this
     * <code>SortableValue</code>
     */
    public void setValue(Object value);

    /**
     * Get the 'backing' value for this <code>SortableValue</code>.
     * @return The <code>Object</code> "contained" by this <code>SortableValue</code>
     */
    public Object getValue();
}
