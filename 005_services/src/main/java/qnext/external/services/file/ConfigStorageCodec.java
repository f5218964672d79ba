package qnext.external.services.file;

import qnext.external.services.file.configurator.KFSConfigStorage;

/**
 * Turns the shared-folder settings into their XML text and back.
 */
public class ConfigStorageCodec {

    public String encode(KFSConfigStorage storage) {
        // No storage or no container gives "" instead of XML.
        return (null == storage || null == storage.getContainer()) ? "" : storage.getContainer().toXml();
    }

    public KFSConfigStorage decode(String encoded) {
        // The text is handed to KFSConfigStorage as it is, empty text included.
        return new KFSConfigStorage(encoded);
    }
}
