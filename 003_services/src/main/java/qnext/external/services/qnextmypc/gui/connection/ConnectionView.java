package qnext.external.services.qnextmypc.gui.connection;

/**
 * View of the connected clients of an account.
 */
public interface ConnectionView
{
}
