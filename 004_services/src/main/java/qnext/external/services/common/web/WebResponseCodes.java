package qnext.external.services.common.web;

/**
 * Codes of the actions that a web response takes; each handler defines its own.
 */
public interface WebResponseCodes
{
}
