/*
 * Wraps an account name whose equality ignores case, and hashCode hashes the upper-cased name, so
 * ids that are equal share a hash code.
 */
package qnext.external.services.qnextmypc.auth;

public class UserId
{
	private final String name;

	public UserId(String uid)
	{
		this.name=uid;
	}
	public int hashCode()
	{
		return name.toUpperCase().hashCode();
	}
	public boolean equals(Object obj)
	{
		if(obj instanceof UserId)
		{
			UserId auth=(UserId)obj;
			return name.equalsIgnoreCase(auth.name);
		}
		return false;
	}
	public String toString()
	{
		return name;
	}
	public String getName()
	{
		return name;
	}

}
