/*
 * Base resource provider for gtc services that takes its zone name from the API and places log
 * paths below the account folder. The constructor rejects a null default resource set. getZoneName
 * throws IllegalStateException for a null or empty zone name, which getLogPath passes on.
 */
package qnext.external.services.gtc.common.core;

import java.io.File;

import qnext.external.services.ui.ApiResourceProvider;
import qnext.external.services.ui.UIResources;
import qnext.services.api.BaseAPI;
import qnext.services.api.CommonAPI;

public abstract class GtcProvider extends ApiResourceProvider implements GtcStyle {

    protected GtcProvider(final BaseAPI fapi, final boolean cached, final UIResources providerDefault) {
        super(fapi, cached, providerDefault);
        if (null == providerDefault) {
            throw new NullPointerException("providerDefault");
        }
    }

    @Override
    public String getZoneName() {
        // The api field is cast to CommonAPI, so a provider built with any other BaseAPI fails
        // here with ClassCastException.
        final String zonename = ((CommonAPI) api).getZoneName();
        if ((null == zonename) || (zonename.length() <= 0)) {
            throw new IllegalStateException("Cannot retrive correct zone name");
        }

        return zonename;
    }

    @Override
    public String getLogPath(final int type) {

        // Get account Root.
        final File root = new File(api.getAccountPath());

        // Asks GtcPaths for path type 1, the only kind it supports, under the account root.
        return GtcPaths.getPath(1, getZoneName(), root);
    }

}
