package com.qnext.common.dialog.util;

import java.util.Comparator;

/**
 * Stand-in for the host client: file orderings of the file dialogs.
 */
public class FileComparator
{
    /** Directories before files, then the subclass's key, ascending or descending. */
    public abstract static class Base implements Comparator<Object>
    {
        private final boolean ascending;

        public Base(boolean ascending)
        {
            this.ascending = ascending;
        }

        public abstract boolean isDirectory(Object o);

        protected abstract int compareSpecific(Object o1, Object o2);

        public int compare(Object o1, Object o2)
        {
            boolean d1 = isDirectory(o1), d2 = isDirectory(o2);
            if (d1 != d2)
                return d1 ? -1 : 1;
            int c = compareSpecific(o1, o2);
            return ascending ? c : -c;
        }
    }
}
