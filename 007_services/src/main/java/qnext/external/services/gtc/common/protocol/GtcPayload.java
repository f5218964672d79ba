package qnext.external.services.gtc.common.protocol;

/**
 * Content of one packet of the group text chat.
 */
public interface GtcPayload {
}
