package qnext.external.services.common.base;

/**
 * Where a configuration keeps its data: the client/server and server strings of the service, or
 * of the new-zone wizard in wizard mode.
 */
public interface ConfigurationHost {

    String getClientServerData();

    void setClientServerData(String data);

    String getServerData();

    void setServerData(String data);

    boolean isWizardMode();

    /**
     * Cookie data is a third string, separate from the client/server and server strings.
     */
    String getCookieData();

    void setCookieData(String data);
}
