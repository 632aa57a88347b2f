package icecube.daq.domhub.common;

/**
 * Thrown if a DOM (MB) that has been specified in a command
 *  doesn't actually exist.<br>
 * Thrown if the DOMID that appears in the DOM Set does not correspond
 *  with a DOMMB that is communicable using the DOMHub.
 */
public class DOMUnavailableException extends Exception
{
  /**
   * Also used when an ID in a DOM set does not match a DOM reachable through the hub.
   */
  public DOMUnavailableException()
  { super(); }
  
  public DOMUnavailableException(String msg)
  { super(msg); }
  
  public DOMUnavailableException(String msg, Throwable cause)
  { super(msg,cause); }
  
}
