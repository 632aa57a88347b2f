/*
 * Plain checked exception with no-argument, message, and message-with-cause constructors.
 */
package icecube.daq.domhub.messaging;

public class UnknownMsgTypeException extends Exception {

    public UnknownMsgTypeException() {
    }

    public UnknownMsgTypeException(String msg) {
	super(msg);
    }

    public UnknownMsgTypeException(String msg, Throwable cause) {
	super(msg, cause);
    }
}
