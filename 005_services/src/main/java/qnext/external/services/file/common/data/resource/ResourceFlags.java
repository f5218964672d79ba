package qnext.external.services.file.common.data.resource;

import qnext.external.services.lib.data.simple.KBitmaskInt;

/**
 * Flags of a listed shared folder.
 */
public final class ResourceFlags {

    /**
     * Each flag is its own bit, so any combination fits in one int: hidden plus read-only gives 9.
     */
    public static final int FLAG_HIDDEN = 1;
    public static final int FLAG_NESTED = 2;
    public static final int FLAG_REMOTE = 4;
    public static final int FLAG_READ_ONLY = 8;
    public static final int FLAG_FILE = 16;

    private ResourceFlags() {
    }

    public static KBitmaskInt create(boolean hidden, boolean nested, boolean remote, boolean readOnly,
            boolean file) {
        KBitmaskInt flags = new KBitmaskInt();
        flags.setBit(hidden, FLAG_HIDDEN);
        flags.setBit(nested, FLAG_NESTED);
        flags.setBit(remote, FLAG_REMOTE);
        flags.setBit(readOnly, FLAG_READ_ONLY);
        flags.setBit(file, FLAG_FILE);
        return flags;
    }
}
