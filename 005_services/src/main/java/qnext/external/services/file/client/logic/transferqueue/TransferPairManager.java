/*
 * Tracks the transfer pairs of one queue in three linked structures: pairStore keeps every pair by
 * id, priorities lists the ids waiting to start in start order, and activeSet maps the system path
 * of each started transfer to its id. addTransfer appends an id to priorities and stores its pair.
 * activateNextTransfer moves the first waiting id whose state is 6 from priorities into activeSet.
 * finishTransfer and removeTransfer take an id out of activeSet and priorities, and only
 * removeTransfer also drops the stored pair. The GUI side builds info arrays and sets running
 * flags, and moveUp, moveDown and setPriorities reorder the waiting ids. TransferIterator checks
 * each stored pair against a given source and target.
 */
package qnext.external.services.file.client.logic.transferqueue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import qnext.external.services.file.client.logic.CommandHandler;
import qnext.external.services.file.client.logic.TransferManager;
import qnext.external.services.file.common.data.path.VirtualPath;
import qnext.external.services.file.common.data.permission.PermissionManager;
import qnext.external.services.file.common.io.FileManager;
import qnext.external.services.lib.external.util.path.KPath;
import qnext.external.services.lib.external.util.path.SystemPath;
import qnext.external.services.logging.DebugLog;

/**
 * Simple priorities manager.
 */
public final class TransferPairManager
{
  /**
   * Passed as the last argument of every DebugLog.log call in this class.
   */
  private static final boolean DISABLED = false;

  /**
   * ZERO, ONE and MINUS_ONE are the result codes of TransferIterator.comparePaths: equal system
   * paths, different system paths, and a null left path.
   */
  static final int ZERO      = 0;
  static final int ONE       = 1;
  static final int MINUS_ONE = -1;
  static final int TWO       = 2;

  /**
   * Maps each started transfer's translated system path to its id. setPriorities never puts an id
   * from here back into priorities.
   */
  private ActiveTransferSet activeSet;

  /**
   * Holds every added pair until removeTransfer or clearAll drops it. A finished pair stays here
   * after finishTransfer, so the info collectors can still report it.
   */
  private PairInfoStore pairStore;

  /**
   * Raw list of Long ids waiting to start. Index 0 is tried first by activateNextTransfer.
   */
  private final LinkedList priorities;

  /**
   * Asked for allFinished by isIdle and told to tryStop by clearAll.
   */
  private TransferManager client;

  /**
   * Compares virtual paths for TransferIterator.comparePaths.
   */
  private PermissionManager permissions;

  public TransferPairManager (TransferManager client, PermissionManager permissions, FileManager fileManager, int queueId)
  {
    this.client = client;
    this.permissions = permissions;

    activeSet = new ActiveTransferSet();
    pairStore = new PairInfoStore(fileManager, queueId);
    priorities = new LinkedList();
  }

  synchronized int addTransfer (Long id, TransferPair pair)
  {
    // Checked before logging, because the log line dereferences the pair.
    if (null == pair)
      throw new NullPointerException("Transfer Pair Info");

    FileManager.log("KFSTransferPairManager.addTransfer(): " + pair.getSourcePath() + " -> " + pair.getTargetPath());

    // The id is queued before the store is updated, once.
    if (false == priorities.contains(id))
      priorities.add(id);

    // A repeated id (a retry) replaces the stored pair; the state shown is the new pair's.
    pairStore.put(id, pair);

    return pair.getStatus();
  }

  /**
   * Uses the path to find the active entry when one is given, and the id otherwise.
   * priorities.remove(id) takes a Long, so it runs the remove(Object) overload and drops the first
   * matching id, not a position.
   */
  synchronized void removeTransfer (Long id, SystemPath path)
  {
    if (path != null)
    {
      activeSet.removeByPath(path);
    }
    else
    {
      activeSet.removeById(id);
    }

    pairStore.remove(id);
    priorities.remove(id);
  }

  /**
   * Takes the transfer out of activeSet and priorities but keeps its pair and marks it by code:
   * -102 calls markCancelled, 10 calls markPaused and 11 calls markError. For example, state 11
   * leaves the pair stored with its error mark. Any other code leaves the pair as it was.
   */
  synchronized void finishTransfer (Long id, SystemPath path, int state)
  {
    if (path != null)
    {
      activeSet.removeByPath(path);
    }
    else
    {
      activeSet.removeById(id);
    }

    TransferPair pair = pairStore.get(id);

    if (null != pair)
    {
      switch (state)
      {
        case -102:
          pair.markCancelled();
          break;
        case 10:
          pair.markPaused();
          break;
        case 11:
          pair.markError();
          break;
        default:
          break;
      }
    }

    priorities.remove(id);
  }

  TransferPair getPairInfo (Long id)
  {
    return pairStore.get(id);
  }

  SystemPath getPath (Long id)
  {
    return activeSet.getPath(id);
  }

  /**
   * Returns null when the path has no active entry or the id behind it has no stored pair. Like
   * getPairInfo and getPath, it does not lock.
   */
  TransferPair getPairByPath (SystemPath path)
  {
    TransferPair pair = null;
    Long id = activeSet.getId(path);
    if (id != null)
      pair = pairStore.get(id);

    return pair;
  }

  /**
   * Returns null without scanning when activeSet already holds maxThreads or more entries; with
   * maxThreads 2 and two active, nothing starts. Otherwise it walks priorities in order and starts
   * the first pair whose state is 6. It returns null if no waiting pair has that state.
   */
  synchronized TransferPair activateNextTransfer (FileManager translator, int queueId, int maxThreads) throws IOException
  {
    TransferPair pair = null;

    if (activeSet.size() < maxThreads)
    {
      FileManager.log("KFSTransferPairManager.activateNextTransfer(): priorities.size() = " + priorities.size());
      ListIterator iter = priorities.listIterator();
      while (iter.hasNext())
      {
        Long id = (Long) iter.next();
        // Within this class, ids enter priorities only through addTransfer, which stores the pair,
        // or setPriorities, which checks the store. removeTransfer and clearAll drop both
        // together, so a lookup here finds a pair.
        TransferPair testPair = pairStore.get(id);
        // First queued pair in priority order
        if (6 == testPair.getState())
        {
          // The id leaves priorities before translation, so when the translation is null and the
          // IOException is thrown, the id is neither waiting nor active while its pair stays
          // stored.
          iter.remove();

          SystemPath to = testPair.translateToSystemPath(translator, queueId);

          if (null != to)
          {
            pair = testPair;

            // Keyed by the translated path, so finishTransfer and removeTransfer called with that
            // path find this entry.
            activeSet.put(to, new ActiveTransfer(id));

            pair.setActivePath(to);

            break;
          }
          else
          {
            DebugLog.log("Not exist VP on activate: " + testPair, DebugLog.Level.WARNING, DISABLED);
            throw new IOException();
          }
        }
      }
    }

    return pair;
  }

  /**
   * Collects persistent information of all transfers.
   */
  synchronized List getTransferInfos (FileManager translator, int queueId)
  {
    List result = new ArrayList (pairStore.size());

    // Get info for active first
    ActiveTransferSet.ActiveIterator iter = activeSet.iterator();
    while (iter.hasNext())
    {
      SystemPath path = iter.next();
      Long id = activeSet.getId(path);
      TransferPair pair = pairStore.get(id);
      if (null != pair)
      {
        KFSPersistentPairInfo pairInfo = pair.getPersistentInfo(translator, queueId);
        if (null != pairInfo)
          result.add(pairInfo);
      }
    }

    // Then get for queued in priority order
    ListIterator  piter = priorities.listIterator();
    while (piter.hasNext())
    {
      Long id = (Long) piter.next();
      TransferPair pair = pairStore.get(id);
      if (null != pair)
      {
        KFSPersistentPairInfo pairInfo = pair.getPersistentInfo(translator, queueId);
        if (null != pairInfo)
          result.add(pairInfo);
      }
    }

    return Collections.unmodifiableList(result);
  }

  /**
   * Counts every stored pair, including finished ones, unlike activeAndQueuedCount.
   */
  int size()
  {
    return pairStore.size();
  }

  private int activeAndQueuedCount()
  {
    return priorities.size() + activeSet.size();
  }

  /**
   * True only when no id is waiting or active and the client reports that all transfers are
   * finished. It does not lock.
   */
  boolean isIdle()
  {
    return activeAndQueuedCount() <= 0 && client.allFinished();
  }

  int activeCount()
  {
    return activeSet.size();
  }
  boolean isActive (Long id)
  {
    return activeSet.containsId(id);
  }


  //----------------------------------------------------------------------------------------------------------------------
  // GUI API
  //----------------------------------------------------------------------------------------------------------------------

  /**
   * Update panels state.
   *
   * @param isStoped boolean
   * @param translator FileManager
   * @param queueId int
   */
  KFSGuiTransferInfo[] getGuiTransferInfos (boolean isStoped, FileManager translator, int queueId, CommandHandler handler)
  {
    return collectGuiInfos(isStoped, translator, queueId, handler);
  }

  /**
   * Returns false when nothing is active. Otherwise it returns true unless some active id has a
   * stored pair that is not running; active ids without a pair are ignored.
   */
  boolean allRunning ()
  {
    boolean result = true;

    if (activeCount() == 0)
      result = false;
    else
    {
      Enumeration e = getActiveEnumeration();
      while (e.hasMoreElements())
      {
        ActiveTransfer at = (ActiveTransfer) e.nextElement();
        Long id = at.getId();
        TransferPair pair = pairStore.get(id);
        if (null != pair)
        {
          if (false == pair.isRunning())
          {
            result = false;

            break;
          }
        }
      }
    }

    return result;
  }

  /**
   * Also returns false when nothing is active, so allRunning and noneRunning can both be false at
   * once. Otherwise it returns false as soon as one active pair is running.
   */
  public boolean noneRunning ()
  {
    boolean result = true;

    if (activeCount() == 0)
      result = false;
    else
    {
      Enumeration e = getActiveEnumeration();
      while (e.hasMoreElements())
      {
        ActiveTransfer at = (ActiveTransfer) e.nextElement();
        Long id = at.getId();
        TransferPair pair = pairStore.get(id);
        if (null != pair)
        {
          if (true == pair.isRunning())
          {
            result = false;

            break;
          }
        }
      }
    }

    return result;
  }

  /**
   * Visits every stored pair except hidden, resolving and failed ones, and for each calls
   * setActive with isStop. When isStop is true, setActive also resets the pair's speed reading. It
   * then builds the pair's GUI info and adds it to the returned array.
   */
  private synchronized KFSGuiTransferInfo[] collectGuiInfos (boolean isStop, FileManager translator, int queueId, CommandHandler handler)
  {
    List list = new LinkedList();

    PairIterator iter = pairStore.iterator();

    // Command code sent to the handler: 55 when isStop is true, 56 otherwise.
    int statusCommand = isStop ? 55 : 56;

    while (iter.hasNext())
    {
      TransferPair pair = iter.next();
      if (null != pair && false == pair.isHidden() && false == pair.isResolving() && false == pair.isFailed())
      {
        Long id = pair.getId();

        // setActive runs before the GUI info is built; the running flag used by the check below is
        // read before setActive changes it.
        boolean wasRunning = isRunning(id);
        setActive(id, isStop);

        KFSGuiTransferInfo guiInfo = new KFSGuiTransferInfo();
        guiInfo.setTransferData(pair, translator, queueId);

        // Fires only when isStop differs from the earlier running flag. For example, with isStop
        // true and a pair that was not running, the handler gets 55 with this info.
        if (isStop != wasRunning)
        {
          handler.execute(statusCommand, guiInfo);
        }

        list.add(guiInfo);
      }
    }

    // Sets the running flag of active pairs to isStop, which reaches hidden active pairs that the
    // first loop skipped. Resolving, failed and finished pairs are left as they are.
    Enumeration e = getActiveEnumeration();
    while (e.hasMoreElements())
    {
      ActiveTransfer at = (ActiveTransfer) e.nextElement();
      Long id = at.getId();
      TransferPair pair = pairStore.get(id);

      if (null != pair && false == pair.isResolving() && false == pair.isFailed() && false == pair.isFinished()
          && pair.isRunning() != isStop)
      {
        pair.setRunning(isStop);
      }
    }

    return (KFSGuiTransferInfo[]) list.toArray(new KFSGuiTransferInfo[list.size()]);
  }

  /**
   * @param id Long
   * @param isActive boolean
   * @return TranferPair
   */
  TransferPair setActive (Long id, boolean isActive)
  {
    TransferPair pair = getPairInfo(id);

    if (isActive)
    {
      // Reset speedometer
      updateProgress(id, 0);
    }

    if (null != pair)
    {
      // Delegate to the pair itself
      pair.setRunning(isActive);
    }

    return pair;
  }

  /**
   * False for an id with no stored pair.
   */
  boolean isRunning (Long id)
  {
    TransferPair pair = getPairInfo(id);
    return null != pair ? pair.isRunning() : false;
  }

  //----------------------------------------------------------------------------------------------------------------------
  // Priority manip
  //----------------------------------------------------------------------------------------------------------------------

  private int minPriorityIndex (Long[] array)
  {
    int result = -1;
    if (array.length > 0)
    {
      result = priorities.indexOf(array[0]);
      for (int i = 0; i < array.length; i++)
      {
        int idx = priorities.indexOf(array[i]);
        if (idx < 0)
        {
          result = -1;
          break;
        }
        if (result > idx)
          result = idx;
      }
    }

    return result;
  }

  /**
   * Mirror of minPriorityIndex that keeps the largest index. For [7, 3, 9] and {3, 7}, the result
   * is 1, and any absent id gives -1.
   */
  private int maxPriorityIndex (Long[] array)
  {
    int result = -1;
    if (array.length > 0)
    {
      result = priorities.indexOf(array[0]);
      for (int i = 0; i < array.length; i++)
      {
        int idx = priorities.indexOf(array[i]);
        if (idx < 0)
        {
          result = -1;
          break;
        }
        if (result < idx)
          result = idx;
      }
    }
    return result;
  }

  /**
   * Prints the source path of each waiting id in priority order, so it needs every waiting id to
   * have a stored pair.
   */
  private void dumpPriorities ()
  {
    DebugLog.println("\n");
    for (int i = 0; i < priorities.size(); i++)
    {
      DebugLog.println(pairStore.get((Long) priorities.get(i)).getSourcePath().toString());
    }
    DebugLog.println("\n\n");
  }

  // For client display of DnD repositioning
  synchronized boolean moveUp (Long[] source, int step)
  {
    boolean result = false;

    int arrayLen = source.length;
    if (arrayLen > 0)
    {
      int minIdx = minPriorityIndex(source);
      if (minIdx > 0)
      {
        for (int i = 0; i < arrayLen; i++)
        {
          Long id = source[i];
          if (pairStore.get(id) != null)
          {
            // Only queued (not active) transfers are moved
            if (false == activeSet.containsId(id))
            {
              int index = priorities.indexOf(id);
              // The index is an int, so this remove takes out the element at that position.
              priorities.remove(index);
              int newIndex = index - step;

              if (newIndex < 0)
                newIndex = 0;

              try
              {
                priorities.add(newIndex, id);
              }
              catch (Throwable t)
              {
                DebugLog.log("FSS: Files not added in priority list on DnD when moving up!!!\n" +
                    "index = " + index + " step = " + step + " priorities.size = " + priorities.size(), DebugLog.Level.ERROR, DISABLED);
              }
            }
          }
        }

        result = true;
      }
    }

    return result;
  }

  // For client display of DnD repositioning
  synchronized boolean moveDown (Long[] source, int step)
  {
    boolean result = false;

    int arrayLen = source.length;
    if (arrayLen > 0)
    {
      int maxIdx = maxPriorityIndex(source);
      if (maxIdx >= 0 && maxIdx < priorities.size() - 1)
      {
        for (int i = arrayLen - 1; i >= 0; i--)
        {
          Long id = source[i];
          if (pairStore.get(id) != null)
          {
            // Only queued (not active) transfers are moved
            if (false == activeSet.containsId(id))
            {
              int index = priorities.indexOf(id);
              priorities.remove(index);
              int newIndex = index + step;

              // Clamped to the list size after the removal, so an overlarge step appends the id at
              // the end.
              if (newIndex > priorities.size())
                newIndex = priorities.size();

              try
              {
                priorities.add(newIndex, id);
              }
              catch (Throwable t)
              {
                DebugLog.log("FSS: Files not added in priority list on DnD when moving down!!!\n" +
                    "index = " + index + " step = " + step + " priorities.size = " + priorities.size(), DebugLog.Level.ERROR, DISABLED);
              }
            }
          }
        }

        result = true;
      }
    }

    return result;
  }

  /**
   * Replaces the whole waiting order with the given ids, keeping only those that have a stored
   * pair and are not active. With ids {5, 2} and 2 active, the result is [5]. Waiting ids missing
   * from the array stop waiting but keep their stored pair.
   */
  synchronized void setPriorities (Long [] ids)
  {
    priorities.clear();

    for (int i = 0; i < ids.length; i++)
    {
      Long id = ids [i];

      if (pairStore.contains(id) && false == activeSet.containsId(id))
        priorities.add (id);
    }
  }

  //----------------------------------------------------------------------------------------------------------------------

  private static final void logMessage (String message)
  {
  }

  //----------------------------------------------------------------------------------------------------------------------
  // Modif
  //----------------------------------------------------------------------------------------------------------------------

  synchronized void clearAll ()
  {
    // Stop processing before clearing
    client.tryStop();
    // The three structures are emptied together, so no waiting or active id is left without a
    // stored pair.
    pairStore.clear();
    activeSet.clear();
    priorities.clear();

    FileManager.log("KFSTransferPairManager.clear(): all = " + pairStore.size() + "; active = " + activeSet.size() + "; priorities = " + priorities.size());
  }

  /**
   * Returns iterator to active transfers
   *
   * @return Iterator
   */
  ActiveTransferSet.ActiveIterator getActiveIterator ()
  {
    return activeSet.iterator();
  }

  /**
   * Wraps a fresh iterator over all stored pairs. The given queueId becomes the index used for
   * system path lookups.
   */
  TransferIterator createPairInfo (KPath from, KPath to, boolean isUpload, int queueId, FileManager translator)
  {
    return new TransferIterator(pairStore.iterator(), from, to, isUpload, queueId, translator);
  }

  /**
   * @return Iterator
   */
  PairIterator getQueueIterator ()
  {
    return pairStore.iterator();
  }

  Enumeration getActiveEnumeration ()
  {
    return activeSet.elements();
  }

  /**
   * For display via speedometer
   *
   * @param id Long
   * @param size long
   */
  public void updateProgress (Long id, long size)
  {
    Enumeration e = activeSet.elements();
    while (e.hasMoreElements())
    {
      ActiveTransfer at = (ActiveTransfer) e.nextElement();
      if (at.getId().equals(id))
      {
        TransferPair tp = getPairInfo(id);
        if (null != tp)
        {
          int state = tp.getState();
          if (5 == state || 4 == state)
          {
            at.setProgress(size);
          }
        }
        else
        {
          DebugLog.log("Can't find transfer pair info for fileID " + id, DebugLog.Level.WARNING, DISABLED);
        }

        break;
      }
    }
  }

  //----------------------------------------------------------------------------------------------------------------------
  // Helper classes
  //----------------------------------------------------------------------------------------------------------------------

  /**
   * Compares queued transfer pairs with the given source and target paths.
   */
  class TransferIterator
  {
        // Backward dependency: on Pairs collection (that is state)
        private PairIterator queue;

        // Source and target paths to compare with
        private KPath sourcePath;

        /**
         * Like sourcePath, it must be neither a SystemPath nor a VirtualPath, because
         * translatePath rejects both.
         */
        KPath targetPath;

        /**
         * Compared with each pair's isUpload to choose which paths are compared in next.
         */
        boolean upload;

        /**
         * Index passed to translator.findPathSystem.
         */
        private int translationIndex;

        private FileManager translator;

        public TransferIterator (PairIterator queue, KPath src, KPath dst,
                                 boolean isUpload,
                                 int index,
                                 FileManager translator)
        {
          this.queue = queue;

          this.sourcePath = src;
          this.targetPath = dst;

          this.upload     = isUpload;

          this.translationIndex = index;
          this.translator = translator;
        }

        public boolean hasNext ()
        {
          return queue.hasNext();
        }

        /**
         * Translates the path; system and virtual paths are not accepted.
         *
         * @param path KPath
         * @param isSource boolean
         * @param isUpload boolean
         * @return KPath
         */
        private final KPath translatePath (KPath path, boolean isSource, boolean isUpload)
        {
          KPath result;
          if ((path instanceof SystemPath) || (path instanceof VirtualPath))
          {
            throw new IllegalArgumentException("Unexpected path: " + path);
          }
          else
          {
            // When isUpload equals isSource, the path becomes a VirtualPath through fromPath with
            // "%%". That covers the source of an upload and the target of a download. The other
            // two cases are looked up as system paths through the translator, and a null result is
            // logged and returned.
            result = (isUpload == isSource) ? VirtualPath.fromPath(path, "%%") : translator.findPathSystem(translationIndex, path);
          }

          if (null == result)
            DebugLog.log("Cannot translate path: " + path + '[' + isSource + ',' + isUpload + ']', DebugLog.Level.WARNING, DISABLED);

          return result;
        }

        /**
         * Return 1 for paths different each other
         *
         * @return int
         */
        private final int comparePaths (KPath left, KPath right)
        {
          // Returns MINUS_ONE for a null left path and -2 for a null right path. Two system paths
          // give ZERO or ONE. Any other left path makes both sides be cast to VirtualPath and
          // compared by the permission manager. A system left path with a non-system right path
          // throws.
          int result;
          if (null == left)
            result = MINUS_ONE;
          else if (null == right)
            result = -2;
          else
          {
            if (left instanceof SystemPath)
            {
              if (false == right instanceof SystemPath)
                throw new ClassCastException("Expected KPathSystem, not" + right);

              result = left.equals(right) ? ZERO : ONE;
            }
            else
            {
              result = permissions.comparePaths((VirtualPath) left, (VirtualPath) right);
            }
          }
          return result;
        }

        /**
         * @return PairAction
         */
        public PairAction next ()
        {
          TransferPair pair = queue.next();
          int action;

          if (false == pair.isExcluded())
          {
            int cpos;

                  // Same direction: the targets are compared, and only for a download that gave
                  // exactly 1 are the sources also compared. Opposite direction: this source is
                  // compared with the pair's target, and on exactly 1 this target with the pair's
                  // source. For example, an upload whose source equals a queued download's target
                  // gives 0, so the action is 1.
                  if (upload == pair.isUpload())
                  {
                    cpos = comparePaths(translatePath(targetPath, false, upload), translatePath(pair.getTargetPath(), false, pair.isUpload()));

                    if (cpos == 1 && false == upload)
                      cpos = comparePaths(translatePath(sourcePath, true, upload), translatePath(pair.getSourcePath(), true, pair.isUpload()));
                  }
                  else
                  {
                    cpos = comparePaths(translatePath(sourcePath, true, upload), translatePath(pair.getTargetPath(), false, pair.isUpload()));

                    if (cpos == 1)
                      cpos = comparePaths(translatePath(targetPath, false, upload), translatePath(pair.getSourcePath(), true, pair.isUpload()));
                  }

                  // A comparison result of 0 gives action 1, a negative one such as an
                  // untranslatable path gives 2, and a positive one gives 0. Excluded pairs always
                  // get 0.
                  if (cpos == 0)
                    action = 1;
                  else if (cpos < 0)
                    action = 2;
                  else
                    action = 0;
          }
          else
            action = 0;

          return new PairAction(pair, action);
        }
      }

      /**
       * Result of one TransferIterator.next call: the pair examined and the action code derived
       * from its path comparison.
       */
      class PairAction
    {
      private TransferPair pair;
      private int action; // 0 - different, 1 - equal paths, 2 - missing path or negative comparison

      public PairAction (TransferPair pair, int action)
      {
        this.pair = pair;
        this.action = action;
      }

      public TransferPair getPair ()
      {
        return pair;
      }

      public int getAction ()
      {
        return action;
      }
    }
}
