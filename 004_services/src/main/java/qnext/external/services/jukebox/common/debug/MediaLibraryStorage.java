/*
 * Declares the operations of a media library store whose items are addressed by Uid keys. It
 * covers listener registration, turning an object into a key, and looking up a key's file, info
 * and data. It also covers listing, searching, adding, removing and moving entries under a parent
 * key, setting per-key flag and state values, and saving. Behaviour, threading and failure
 * handling are left to each implementation.
 */
package qnext.external.services.jukebox.common.debug;

import java.io.File;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import qnext.external.services.lib.core.Consumer;
import qnext.external.services.lib.core.PairConsumer;
import qnext.external.services.lib.core.Uid;
import qnext.external.services.lib.data.resource2.Entity;
import qnext.external.services.lib.data.resource2.Resource;

public interface MediaLibraryStorage {

    void addListener(PairConsumer listener);

    void removeListener(PairConsumer listener);

    boolean isReady();

    /**
     * The create flag goes to the implementation unchanged; whether a missing key is made or null
     * is returned is decided there.
     */
    Uid resolveKey(final Object object, boolean create);

    File getFile(Uid key);

    int getCount();

    Resource getInfo(Uid key);

    boolean exists(final Uid key);

    Entity loadData(Uid mediaTrackKey, List dataTags);

    Collection listChildren(Uid parentKey);

    Collection listEntries(Uid parentKey);

    void addEntry(Uid plKey, Consumer media);

    void removeEntry(Uid plKey, Consumer media);

    Collection searchEntries(Uid plKey, String prefix);

    void appendDescription(StringBuffer buffer);

    Enumeration keys();

    boolean save();

    boolean contains(Uid key);

    Collection listAll(final boolean playableOnly, final Boolean visibleOnly);

    Uid getParent(Uid uid);

    void setFlag(Uid uid, boolean scanned);

    void setState(Uid uid, boolean enabled);

    void moveEntry(Uid pk, Uid selectedKey);
}
