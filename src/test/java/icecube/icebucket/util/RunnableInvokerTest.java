/*
 * Three Runnables are queued before the invoker's thread starts, then invokeAndWait queues a
 * fourth from the test thread. The list order shows that queued work runs first in, first out, and
 * that invokeAndWait returns only after its Runnable has run. An idle invoker waits rather than
 * spins, and terminate() ends its thread.
 */
package icecube.icebucket.util;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/**
 * Runs queued work on a RunnableInvoker's thread until terminate().
 */
public class RunnableInvokerTest
    extends TestCase
{
    public void testRunUntilTerminate()
        throws Exception
    {
        final List done = new ArrayList();
        RunnableInvoker invoker = new RunnableInvoker();
        Thread thread = new Thread(invoker);

        for (int i = 0; i < 3; i++) {
            final Integer n = new Integer(i);
            invoker.invokeLater(new Runnable() {
                public void run() { done.add(n); }
            });
        }
        thread.start();
        invoker.invokeAndWait(new Runnable() {
            public void run() { done.add("wait"); }
        });
        assertEquals("[0, 1, 2, wait]", done.toString());

        // idle: waits instead of spinning
        for (int i = 0; i < 100 && thread.getState() != Thread.State.WAITING; i++) {
            Thread.sleep(10);
        }
        assertEquals(Thread.State.WAITING, thread.getState());

        invoker.terminate();
        // The thread must end within 2 s of terminate().
        thread.join(2000);
        assertFalse(thread.isAlive());
    }
}
