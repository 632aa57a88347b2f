package icecube.icebucket.util;

import java.util.LinkedList;

/**
 * The <code>Invoker</code> queues Runnables and runs them, in the order they were queued, on the
 * thread that calls <code>executeWhenReady()</code>. Subclasses provide <code>ready()</code>,
 * called after each Runnable is queued, and <code>waitUntilReady()</code>, which blocks the
 * executing thread until there is work.
 *
 * @see RunnableInvoker
 */
public abstract class Invoker
    implements Invocable
{
    private final LinkedList queue = new LinkedList();

    /**
     * Queues the Runnable and blocks until it has been run.
     *
     * @param runnable The Runnable to run.
     */
    public void invokeAndWait( final Runnable runnable )
    {
        // A one-element array lets the inner Runnable set the flag, and also serves as the lock
        // both sides share.
        final boolean[] done = new boolean[ 1 ];

        invokeLater(
            new Runnable()
            {
                public void run()
                {
                    try
                    {
                        runnable.run();
                    }
                    finally
                    {
                        // In finally so the waiter is released even when the Runnable throws.
                        synchronized ( done )
                        {
                            done[ 0 ] = true;
                            done.notifyAll();
                        }
                    }
                }
            });

        synchronized ( done )
        {
            // The loop covers spurious wakeups. Interrupts are swallowed, so this must not be
            // called on the thread that runs executeWhenReady(), which would wait forever.
            while ( !done[ 0 ] )
            {
                try
                {
                    done.wait();
                }
                catch ( InterruptedException ignore )
                {
                }
            }
        }
    }

    /**
     * Queues the Runnable and returns at once.
     *
     * @param runnable The Runnable to run.
     */
    public void invokeLater( Runnable runnable )
    {
        synchronized ( queue )
        {
            queue.addLast( runnable );
        }
        // Signalled after the queue lock is released.
        ready();
    }

    /**
     * Waits until work is ready, then runs every queued Runnable.
     */
    protected void executeWhenReady()
    {
        waitUntilReady();
        while ( true )
        {
            final Runnable runnable;

            synchronized ( queue )
            {
                if ( queue.isEmpty() )
                {
                    return;
                }
                runnable = (Runnable) queue.removeFirst();
            }
            // Run outside the lock so a Runnable can queue more work; the loop drains that too
            // before returning.
            runnable.run();
        }
    }

    /** Signals that a Runnable has been queued. */
    protected abstract void ready();

    /** Blocks until <code>ready()</code> has signalled queued work. */
    protected abstract void waitUntilReady();
}
