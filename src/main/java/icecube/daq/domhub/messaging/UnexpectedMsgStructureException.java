/*
 * Checked exception the message getters throw when a response buffer's length does not match what
 * they expect to read.
 */
package icecube.daq.domhub.messaging;

public class UnexpectedMsgStructureException extends Exception {

    public UnexpectedMsgStructureException() {
    }
    
    public UnexpectedMsgStructureException(String msg) {
	super(msg);
    }

    public UnexpectedMsgStructureException(String msg, Throwable cause) {
	super(msg, cause);
    }
}
