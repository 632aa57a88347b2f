package icecube.daq.domhub.messaging;

import java.nio.ByteBuffer;

/**
 * Type 1, subtype 16: clears the message counters that MsghandGetMsgStatsMsg
 * reads. Header only, so DOMMsg reports its fields.
 */
public class MsghandClrMsgStatsMsg extends DOMMsg {
    
    /**
     * Builds the request to send, with type 1, subtype 16.
     */
    public MsghandClrMsgStatsMsg() {
	super(1, 16);
    }
    
    /**
     * Wraps a received message of this type.
     */
    public MsghandClrMsgStatsMsg(ByteBuffer bb) {
	super(bb);
    }
}
