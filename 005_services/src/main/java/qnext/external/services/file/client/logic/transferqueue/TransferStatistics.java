/*
 * Adds KFSGuiTransferInfo entries into counters by state code. Each accumulate call adds to the
 * inherited count and totalSize and to the summed speed, then puts the entry into a state bucket.
 * reset sets every counter back to zero, including the inherited partial fields and the window
 * bounds. setWindow only stores two indexes for getWindowStart and getWindowEnd.
 */
package qnext.external.services.file.client.logic.transferqueue;

import qnext.external.services.lib.util.stats.StatisticsAccumulator;

/**
 * Accumulates per-state counters and sizes of transfer infos.
 */
public final class TransferStatistics extends StatisticsAccumulator
{
  private int completedCount = 0;

  private int pendingCount = 0;

  // Bytes
  private long completedBytes = 0;

  private long pendingBytes = 0;


  //------------------------------------------------------------------------------------------------------
  // Remaining
  //------------------------------------------------------------------------------------------------------

  private int cancelledCount = 0;

  private int skippedCount = 0;

    // Upload only
  private int completedUploads = 0;


    private int failedCount  = 0;

    private int errorCount = 0;

    private int pausedCount  = 0;

    /** The speeds of the transfers added up, in bytes per second. */
    private long speed = 0;

    private int windowStart = 0;
    private int windowEnd = 0;

     /**
      * @param element Object - KFSGuiTransferInfo
      * @param stateCode int
      */
     public void accumulate (Object element, int stateCode)
     {
       // The element must be a KFSGuiTransferInfo, or the cast throws. The bucket is chosen by
       // info.getState().
       KFSGuiTransferInfo info = (KFSGuiTransferInfo) element;

        int state = info.getState();
        // A transfer type of 1 counts as an upload; this only matters for state 6.
        boolean isUpload = info.getTypeOfTransfer() == 1;

        long size = info.getSize();
        count++;
        totalSize += size;
        // Converts KB/s to bytes per second, so 3 KB/s adds 3072.
        speed += info.getSpeedKBps() * 1024L;

        switch (state)
        {
          case -102:
            cancelledCount++;
            break;
          case 4:
            pendingCount++;
            pendingBytes += size;

            break;

          case 5:
            completedCount++;
            completedBytes += size;

            break;

          // For state 6, an upload counts as completed and as a completed upload. A download
          // counts as pending and as failed: a 100-byte download adds 1 to pendingCount and
          // failedCount, and 100 to pendingBytes.
          case 6:
           if (isUpload)
           {
                 completedCount++;
             completedBytes += size;
             completedUploads++;
           }
           else
           {
                 pendingCount++;
             pendingBytes += size;

                 failedCount++;
           }

            break;

        case 10:
          pausedCount++;
          break;

          case 11:
              errorCount++;

            break;

          case 12:
            skippedCount++;

            break;

          // Other codes only add to the totals and speed above.
          default:
            break;
        }
     }

     /**
      * Also zeros the inherited count, partialCount, partialSize and totalSize, so the accumulator
      * can be reused for a fresh pass.
      */
     public void reset ()
     {
       count =   0;
       partialCount =  0;
       partialSize = 0;
       totalSize = 0;

       completedCount = 0;
       pendingCount = 0;

       completedBytes = 0;
       pendingBytes = 0;

       cancelledCount = 0;
       skippedCount = 0;

       completedUploads = 0;

         failedCount  = 0;
         errorCount = 0;
         pausedCount  = 0;

       speed = 0;
       windowStart = 0;
       windowEnd = 0;
     }


     /**
      * Stores the bounds as given, without checking them.
      */
     public void setWindow (int start, int end)
     {
       windowStart = start;
       windowEnd = end;
     }

     public int getCompletedCount ()
     {
       return completedCount;
     }

     public int getPendingCount ()
     {
       return pendingCount;
     }

     public long getCompletedBytes ()
     {
       return completedBytes;
     }

     public long getPendingBytes ()
     {
       return pendingBytes;
     }

     public int getCancelledCount ()
     {
       return cancelledCount;
     }

     public int getCompletedUploads ()
     {
       return completedUploads;
     }

     public int getFailedCount ()
     {
       return failedCount;
     }

     public int getErrorCount ()
     {
       return errorCount;
     }

     public int getSkippedCount ()
     {
       return skippedCount;
     }

     public long getCurrentSpeed ()
     {
       return speed;
     }

     public int getPausedCount ()
     {
       return pausedCount;
     }

    public int getWindowStart ()
    {
      return windowStart;
    }

    public int getWindowEnd ()
    {
      return windowEnd;
    }
  }
