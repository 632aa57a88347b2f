/*
 * Checked exception the message getters throw when reading response data from a message not
 * flagged as a response.
 */
package icecube.daq.domhub.messaging;

public class NotDOMMsgResponseException extends Exception {

    public NotDOMMsgResponseException() {
    }

    public NotDOMMsgResponseException(String msg) {
	super(msg);
    }
    
    public NotDOMMsgResponseException(String msg, Throwable cause) {
	super(msg,cause);
    }
}
