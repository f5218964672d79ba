package qnext.external.services.file;

import qnext.client.http.HTTPConnect;
import qnext.external.services.file.common.FileShareModule;
import qnext.services.DefaultHTTPApplication;

/**
 * The web share: answers the web requests for the shared folders of the zone's running server
 * (lists, search, item details, single and zipped downloads).
 */
public class FileShareApplication extends DefaultHTTPApplication {

    private String zone;

    @Override
    public void initialize(String configurationData) {
        // The zone is read once; with no api it stays null and no service is found for requests.
        zone = (null == api) ? null : api.getZoneName();
    }

    /** The web share is reached under /PLFTHTTP/. */
    @Override
    public String getIdentification() {
        return FileShareModule.getInstance().getHttpName();
    }

    @Override
    public boolean processGet(HTTPConnect connect) {
        // False when the zone has no running service, so the host can answer otherwise.
        FileShareService service = FileShareService.getService(zone);
        return null != service && service.getWebHandler().handle(connect);
    }

    @Override
    public boolean processPost(HTTPConnect connect) {
        // Posts are answered the same way as gets.
        return processGet(connect);
    }
}
