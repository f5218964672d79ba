package qnext.external.services.common.data.send.listeners;

/**
 * Told about the sending of a node.
 */
public interface SendListener
{
}
