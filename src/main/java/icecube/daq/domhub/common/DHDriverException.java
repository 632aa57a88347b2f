package icecube.daq.domhub.common;

/**
 * Thrown when a method that accesses a DHDriver object gets
 * an error from the driver library.
 */

public class DHDriverException extends Exception
{
  /**
   * The cause constructor keeps the underlying driver error for logging.
   */
  public DHDriverException()
  {
	super();
  }
  public DHDriverException(String msg)
  {
	super(msg);
  }
  
  public DHDriverException(String msg, Throwable cause)
  {
      super(msg, cause);
  }

}
