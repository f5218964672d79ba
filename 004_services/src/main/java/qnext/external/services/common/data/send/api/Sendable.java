package qnext.external.services.common.data.send.api;

/**
 * A node that a sender can extract and send.
 */
public interface Sendable
{
}
