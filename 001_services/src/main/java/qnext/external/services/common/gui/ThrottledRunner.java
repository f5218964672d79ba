/*
 * Coalesces repeated trigger() calls into one run of the task on the Swing event thread. The first
 * trigger posts flushTask with invokeLater. Later triggers only raise the count and record the
 * time. flushTask keeps putting the run off with one-shot Swing Timers until the delay has passed
 * since the last trigger, unless maxCalls triggers have built up, and then runs the task. The task
 * runs while holding this runner's lock, so trigger() on other threads waits until it ends.
 */
package qnext.external.services.common.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import qnext.external.services.develop.log.ErrorLog;

public class ThrottledRunner
{
    public static final int DEFAULT_DELAY     = 30;
    public static final int DEFAULT_MAX_CALLS = 500;

    private int       callCount;
    private long      lastCallTime;
    private Runnable  task;
    private boolean   scheduled;
    private int       delay      = DEFAULT_DELAY;
    private int       maxCalls   = DEFAULT_MAX_CALLS;

    private ActionListener timerListener = new ActionListener()
    {
        public void actionPerformed( ActionEvent e )
        {
            flushTask.run();
        }
    };

    // Runs the task once triggers have settled for the delay, or at once after too many triggers.
    private Runnable flushTask = new Runnable()
    {
        public void run()
        {
            synchronized( ThrottledRunner.this )
            {
                if( callCount < maxCalls )
                {
                    // With the default delay of 30 ms and a last trigger 10 ms ago, delta is 10
                    // and a 20 ms timer is started.
                    int delta = (int)( System.currentTimeMillis() - lastCallTime );

                    if( delta < delay )
                    {
                        delta = delay - delta;

                        Timer timer = new Timer( delta, timerListener );

                        timer.setRepeats( false );
                        timer.start();

                        return;
                    }
                }

                // The task runs once the delay has passed, or at once if the count has reached
                // maxCalls.
                try
                {
                    task.run();
                }
                catch ( Exception e )
                {
                    // Failures are logged and do not stop the reset below, so later triggers still
                    // schedule a new run.
                    ErrorLog.log( e );
                }
                catch ( Throwable t )
                {
                    ErrorLog.log( t );
                }

                // Reset after the task, so the next trigger posts a fresh flush.
                callCount = 0;
                scheduled = false;
            }
        }
    };

    public ThrottledRunner()
    {
    }

    public ThrottledRunner( Runnable target )
    {
        this.task = target;
    }

    public void setTask(Runnable task)
    {
        this.task = task;
    }

    public void setMaxCalls(int maxCalls)
    {
        this.maxCalls = maxCalls;
    }

    public void setDelay(int delay)
    {
        this.delay = delay;
    }

    public synchronized void trigger()
    {
        ++callCount;
        lastCallTime  = System.currentTimeMillis();

        if( false == scheduled )
        {
            scheduled = true;
            SwingUtilities.invokeLater( flushTask );
        }
    }
}
