package qnext.external.services.common.config;

import qnext.external.services.common.base.ConfigurationHost;

/**
 * Keeps a client/server parameter set and a server-only parameter set in the host's two data
 * strings. Either set may be null when the service has none.
 */
public class ClientServerConfiguration implements ConfigurationData {

    private final ConfigurationHost host;

    private final ConfigParams clientServerParams;

    private final ConfigParams serverParams;

    public ClientServerConfiguration(ConfigurationHost host, ConfigParams clientServerParams,
        ConfigParams serverParams) {
        this.host = host;
        this.clientServerParams = clientServerParams;
        this.serverParams = serverParams;
    }

    /**
     * Each set is read from its own host string; a null set is skipped.
     */
    public void initialize() {
        if (null != clientServerParams) clientServerParams.read(host.getClientServerData());
        if (null != serverParams) serverParams.read(host.getServerData());
    }

    /**
     * Only the sets present are written, so a service without one of them never overwrites that
     * host string.
     */
    public void save() {
        if (null != clientServerParams) host.setClientServerData(clientServerParams.write());
        if (null != serverParams) host.setServerData(serverParams.write());
    }
}
