package qnext.external.services.common.data.dispatch;

/**
 * What a client knows of its subscription to one node: how many activations it holds, how many
 * requests are still unanswered, and whether the node was last seen subscribed.
 */
public class SubscriptionState
{
  private int count;
  private int pendingCount;
  /**
   * Null until setLastState is first called.
   */
  private Boolean lastState;

  public int getCount()
  {
    return count;
  }

  public void increment()
  {
    count++;
  }

  public void decrementCount()
  {
    // Not bounded below, so decrementing at zero gives -1.
    count--;
  }

  public int getPendingCount()
  {
    return pendingCount;
  }

  /**
   * Counts a request sent and not yet answered.
   */
  public void markSent()
  {
    pendingCount++;
  }

  public void clearPending()
  {
    // Clears all unanswered requests at once, whatever their number.
    pendingCount = 0;
  }

  public Boolean getLastState()
  {
    return lastState;
  }

  public void setLastState( Boolean lastState )
  {
    this.lastState = lastState;
  }
}
