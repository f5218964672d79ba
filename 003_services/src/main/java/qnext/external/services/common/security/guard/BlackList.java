package qnext.external.services.common.security.guard;

import java.util.Hashtable;

/**
 * Counts failures per key (user or host). A key that reaches the failure limit within the delta
 * time is blocked for the time-out; failures older than the delta time are forgotten.
 */
public class BlackList
{
  private final Hashtable entries;

  private final long timeout;

  private final long deltaTime;

  private final int maxFailures;

  /** Failures of one key. */
  private static final class Entry
  {
    int count;

    long firstFailure;

    long blockedUntil;
  }

  public BlackList(final int initialCapacity, final long timeout, final long deltaTime, final int maxFailures)
  {
    // At least 1, since Hashtable throws on a negative capacity.
    this.entries = new Hashtable(Math.max(initialCapacity, 1));
    this.timeout = timeout;
    this.deltaTime = deltaTime;
    this.maxFailures = maxFailures;
  }

  /** Records one failure of the key; the key is blocked when it reaches the limit. */
  public synchronized void addFailure(final Object key)
  {
    final long now = System.currentTimeMillis();
    // Hashtable rejects a null key, so a null key throws here.
    Entry entry = (Entry) entries.get(key);
    // Only an unblocked entry restarts its window. With deltaTime 60000 and maxFailures 3,
    // failures at 0 s, 10 s and 70 s leave a count of 1; failures at 0 s, 10 s and 20 s block.
    if (null == entry || (entry.blockedUntil == 0 && now - entry.firstFailure > deltaTime))
    {
      entry = new Entry();
      entry.firstFailure = now;
      entries.put(key, entry);
    }
    entry.count++;
    // The block time is set once; failures during a block do not extend it.
    if (entry.count >= maxFailures && entry.blockedUntil == 0)
    {
      entry.blockedUntil = now + timeout;
    }
  }

  /** True while the key is blocked; an expired block is dropped. */
  public synchronized boolean isBlocked(final Object key)
  {
    final Entry entry = (Entry) entries.get(key);
    // A key counting failures below the limit is not blocked.
    if (null == entry || 0 == entry.blockedUntil)
    {
      return false;
    }
    // An expired block is removed only here, so its count starts anew; addFailure alone never
    // lifts it.
    if (System.currentTimeMillis() >= entry.blockedUntil)
    {
      entries.remove(key);
      return false;
    }
    return true;
  }

  /** Forgets the failures of the key. */
  public synchronized void reset(final Object key)
  {
    entries.remove(key);
  }
}
