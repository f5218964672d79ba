package qnext.external.services.common.network;

/**
 * The link a message came over, to be answered on.
 */
public interface Connection
{
}
