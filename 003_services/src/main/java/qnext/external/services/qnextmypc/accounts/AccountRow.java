/*
 * One table row, an account or a connected client, exposing name, groups text, an editable control
 * state and the owning account.
 */
package qnext.external.services.qnextmypc.accounts;

import qnext.external.services.qnextmypc.auth.Account;
import qnext.external.services.qnextmypc.auth.ControlRights;

interface AccountRow {
    String getName();
    String getGroupsText();
    ControlRights getState();
    void setState(final ControlRights newState);
    Account getAccount();
}
