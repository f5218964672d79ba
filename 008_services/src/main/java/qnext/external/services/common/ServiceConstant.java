package qnext.external.services.common;

import com.qnext.skin.Skin;

import java.awt.Dimension;
import java.awt.Insets;

/**
 * The constant table of one service: its key, identifications, versions, kind flags, labels,
 * default location and window sizes.
 */
public class ServiceConstant {

    private final String key;

    private final String identification;

    private final String version;

    private final int flags;

    /** Labels by number: 1 the service name, 3 the description base, 4 the live zone name. */
    private final String[] labels;

    private final String liveIdentification;

    private final String liveVersion;

    private final Insets location;

    /** Minimal, initial and maximal size of the configuration window. */
    private final Dimension[] sizes;

    public ServiceConstant(String key, String identification, String version, int flags, String[] labels,
        String liveIdentification, String liveVersion, Insets location, Dimension[] sizes) {
        this.key = key;
        this.identification = identification;
        this.version = version;
        this.flags = flags;
        // The arrays are kept as given, not copied.
        this.labels = labels;
        this.liveIdentification = liveIdentification;
        this.liveVersion = liveVersion;
        this.location = location;
        this.sizes = sizes;
    }

    public String getKey() {
        return key;
    }

    public String getIdentification() {
        return identification;
    }

    public String getVersion() {
        return version;
    }

    public boolean hasFlag(int flag) {
        // True only when every bit of the flag is set; a flag of 0 is always present.
        return flag == (flags & flag);
    }

    public String getLabel(int index) {
        // An index outside the array gives null rather than an exception.
        return (index >= 0 && index < labels.length) ? labels[index] : null;
    }

    public String getLiveIdentification() {
        return liveIdentification;
    }

    public String getLiveVersion() {
        return liveVersion;
    }

    public Insets getLocation() {
        return location;
    }

    /**
     * Size of a window of the service: index 0 minimal, 1 initial, 2 maximal. Window 1 is the
     * configuration window, the only one with sizes here.
     */
    public Dimension getDimension(Skin skin, int window, int index) {
        // Any window other than 1, or an index outside the array, gives null; the skin does not
        // affect the result.
        return (1 == window && index >= 0 && index < sizes.length) ? sizes[index] : null;
    }

    /**
     * Identification of the client-side component; a service whose client is the same component
     * overrides none of these.
     */
    public String getClientIdentification() {
        // The client, configuration and plain identification are the same by default; a subclass
        // overrides these four methods where they differ.
        return getIdentification();
    }

    public String getClientVersion() {
        return getVersion();
    }

    public String getConfigurationIdentification() {
        return getIdentification();
    }

    public String getConfigurationVersion() {
        return getVersion();
    }

    /**
     * Icon of the given type (1 configuration, 2 wizard, 3 contact), looked up among the
     * service's resources; null when the service has none.
     */
    public javax.swing.Icon getIcon(Class serviceClass, int type) {
        return null;
    }

    /**
     * True when all peers share one server thread of the service.
     */
    public boolean isSharedThread() {
        // By default each peer has its own server thread.
        return false;
    }
}
