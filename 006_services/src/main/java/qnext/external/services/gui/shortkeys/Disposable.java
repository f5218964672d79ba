/*
 * Single `dispose()` contract, which `MemoryUtil.clearObject` calls on any `Disposable` value.
 */
package qnext.external.services.gui.shortkeys;

public interface Disposable {

    /**
     * dispose the object
     */
    void dispose();

    int FLAG_LONG = 0;
    int FLAG_NULL = 1;
}
