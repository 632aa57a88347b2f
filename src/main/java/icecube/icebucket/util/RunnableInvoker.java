package icecube.icebucket.util;

/**
 * The <code>RunnableInvoker</code> provides Thread-safe implementations of isFinished and
 * setFinished.
 *
 * @see Invoker
 */
public class RunnableInvoker
    extends Invoker implements Runnable
{
    private boolean finished;
    private boolean pendingInvocation;

    private synchronized boolean isFinished()
    {
        return finished;
    }

    @Override
    public void run() {
        // Keeps waiting for and running queued work until the task queued by terminate() sets
        // finished.
        while ( !isFinished() )
        {
            executeWhenReady();
        }
    }

    protected final synchronized void ready()
    {
        // Set under the lock before notifyAll so a waiter that has not yet called wait() still
        // sees the pending work.
        pendingInvocation = true;
        notifyAll();
    }

    private synchronized void setFinished( boolean finished )
    {
        this.finished = finished;
    }

    private synchronized void setPendingInvocation( boolean pendingInvocation )
    {
        this.pendingInvocation = pendingInvocation;
    }

    public final void terminate()
    {
        // Queued rather than set directly, so work queued before the call still runs before the
        // loop stops.
        invokeLater(
            new Runnable()
            {
                public void run()
                {
                    setFinished( true );
                }
            });
    }

    protected final synchronized void waitUntilReady()
    {
        // Returns at once when work is already pending; either way the flag is cleared, as
        // executeWhenReady then runs all the queued work.
        if ( !pendingInvocation )
        {
            try
            {
                wait();
            }
            catch ( InterruptedException ignore )
            {
            }
        }
        pendingInvocation = false;
    }
}
