package qnext.external.services.lib.data.resource2;

import java.util.Comparator;

public class ResourceComparator implements Comparator {

    /**
     * Nulls sort first, and so do null names. Equal entities compare as 0. Empty names sort last,
     * and the rest compare ignoring case.
     */
    public int compareResources(Entity left, Entity right) {
        // Null handling
        if (left == null)
            return right == null ? 0 : -1;
        else if (right == null)
            return 1;

        // *** at this point, both elements are not null

        if (left.equals(right))
            return 0;

        String leftName = left.getName();
        String rightName = right.getName();

        if (leftName == null)
            return rightName == null ? 0 : -1;
        else if (rightName == null)
            return 1;

        // *** at this point, both values are not null

        int l = leftName.length();
        int r = rightName.length();

        // Two empty names compare by uid, so distinct entities stay apart in a sorted set.
        if (l == 0)
            return r == 0 ? left.getUid().compareTo(right.getUid()) : 1;
        else if (r == 0)
            return -1;

        // Both values are not blank, compare case-insensitive

        return leftName.compareToIgnoreCase(rightName);
    }

    public int compare(Object o1, Object o2) {
        // Throws ClassCastException for anything that is not an Entity.
        return compareResources((Entity)o1, (Entity)o2);
    }

}
