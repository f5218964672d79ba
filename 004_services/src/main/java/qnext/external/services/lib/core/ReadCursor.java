/*
 * Cursor whose next and peek may throw NoSuchElementException; FIRST, SECOND and THIRD name 0, 1
 * and 2.
 */
package qnext.external.services.lib.core;

import java.util.NoSuchElementException;

public interface ReadCursor {
    int FIRST = 0;
    int SECOND = 1;
    int THIRD = 2;

    Object next() throws NoSuchElementException;
    Object peek() throws NoSuchElementException;
    boolean matches(int b);
}
