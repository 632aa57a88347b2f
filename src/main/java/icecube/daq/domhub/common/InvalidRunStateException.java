package icecube.daq.domhub.common;

/**
 * Thrown if a runstate transition is invalid from the
 * present runstate of the DOM.
 */
public class InvalidRunStateException extends Exception
{
  /**
   * Thrown when the DOM's current run state does not allow the requested command or transition.
   */
  public InvalidRunStateException()
  { super(); }
  
  public InvalidRunStateException(String msg)
  { super(msg); }
  
  public InvalidRunStateException(String msg, Throwable cause)
  { super(msg, cause); }
  
}
