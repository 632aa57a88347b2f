/*
 * Declares two ways to hand a Runnable over for execution.
 */
package icecube.icebucket.util;

public interface Invocable
{
    public void invokeAndWait( Runnable runnable );
    public void invokeLater( Runnable runnable );
}
