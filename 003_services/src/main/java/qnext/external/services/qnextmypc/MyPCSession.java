/*
 * Records a session id, its start time in milliseconds, a timeout in seconds and whether it has
 * been authorized. A session starts unauthorized and can be authorized only once. It counts as
 * expired once more whole seconds than the timeout have passed since creation.
 */
package qnext.external.services.qnextmypc;

public class MyPCSession {
  
  /**
   * Used by the one-argument constructor; it is not final, so changing it affects every session
   * created afterwards.
   */
  public static int DEFAULT_TIMEOUT = 240;

  protected final int sessionId;
  protected final long startTime;
  protected final long timeoutSeconds;
  /**
   * Volatile so that authorize on one thread is seen by isAuthorized on others.
   */
  protected volatile boolean authorized;
  
  private MyPCSession(int sessionId, long startTime, long timeoutSeconds, boolean authorized) {
    this.sessionId = sessionId;
    this.startTime = startTime;
    this.timeoutSeconds = timeoutSeconds;
    this.authorized = authorized;
  }

  public MyPCSession(int sessionId, long timeoutSeconds) {
    this(sessionId, System.currentTimeMillis(), timeoutSeconds, false);
  }

  public MyPCSession(int sessionId) {
    this(sessionId, DEFAULT_TIMEOUT);
  }

  public final int getSessionId() {
    return sessionId;
  }

  public final boolean isAuthorized() {
    return authorized;
  }

  public void authorize() throws IllegalStateException {
    if (true == isAuthorized()) {
      throw new IllegalStateException("Session is already autorized " + this);
    }
    authorized = true;
  }

  /**
   * Elapsed milliseconds are cut to whole seconds before the strict comparison. With the 240
   * second default, 240999 ms is not expired but 241000 ms is.
   */
  public final boolean isExpired() {
    boolean result = false;
    final long currentTime = System.currentTimeMillis();
    final long delta = currentTime - startTime;
    if ((delta/1000) > timeoutSeconds) {
      result = true;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuffer sbuff = new StringBuffer();
    sbuff.append("uid=");
    sbuff.append(sessionId);
    sbuff.append("; time=");
    sbuff.append(startTime);
    sbuff.append("; timeout=");
    sbuff.append(timeoutSeconds);
    sbuff.append("; aut=");
    sbuff.append(authorized);
    sbuff.append("; expired=");
    sbuff.append(isExpired());
    return sbuff.toString();
  }

}
