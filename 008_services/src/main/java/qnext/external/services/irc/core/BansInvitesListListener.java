package qnext.external.services.irc.core;

/**
 * Hears the ban and invite lists of a channel as the server sends them.
 */
public interface BansInvitesListListener {

    /**
     * rawHost is the setter the server names, or "" when it names none.
     */
    void bansListAdd(String mask, String rawHost, IrcChannel conn);

    void bansListEnd(IrcChannel conn);

    void invitesListAdd(String mask, String rawHost, IrcChannel conn);

    void invitesListEnd(IrcChannel conn);
}
