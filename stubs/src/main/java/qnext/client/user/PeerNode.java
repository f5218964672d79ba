package qnext.client.user;

/**
 * Stand-in for the host client: a contact, by uid and account name.
 */
public class PeerNode
{
  private final int uid;
  private final String accountName;

  public PeerNode(int uid, String accountName)
  {
    this.uid = uid;
    this.accountName = accountName;
  }

  public int getUID()
  {
    return uid;
  }

  public String getAccountName()
  {
    return accountName;
  }
}
