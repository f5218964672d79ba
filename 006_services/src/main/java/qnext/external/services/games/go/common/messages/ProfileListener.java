/*
 * Callback interface through which a board Profile is handed to an implementor.
 */
package qnext.external.services.games.go.common.messages;

import qnext.external.services.games.go.common.config.Profile;

public interface ProfileListener
{
    public void setBoardProfile( Profile profile );
}
