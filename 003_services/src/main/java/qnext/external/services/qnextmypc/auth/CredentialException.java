/*
 * Checked exception holding only a message, caught around Account name and password validation.
 */
package qnext.external.services.qnextmypc.auth;

public class CredentialException extends Exception
{
	public CredentialException(String msg)
	{
		super(msg);
	}
}
