/*
 * Builds the request that sets a DOM's engineering data format. The static SetFormat turns an FADC
 * sample count and four ATWD (width, count) pairs into a 3-byte payload, which callers pass to the
 * byte-array constructor. Invalid pairs raise an exception before any payload is returned. The
 * ByteBuffer constructor and toString work on an existing message, and toString prints header
 * fields read from msgBuffer.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * Message to set the engineering data format.
 */
public class DataAccSetEngFmtMsg extends DOMMsg {
    /**
     * Sample width codes accepted in sampwids; any other value makes SetFormat throw.
     */
    public static final int BYTESAMP = 1;
    public static final int SHORTSAMP = 2;

    /**
     * Sample counts accepted in nsamps; SAMP0 maps to a zero mask whichever width is chosen.
     */
    public static final int SAMP0   = 0;
    public static final int SAMP16  = 16;
    public static final int SAMP32  = 32;
    public static final int SAMP64  = 64;
    public static final int SAMP128 = 128;
    
        
    /**
     * Hands the fixed pair (3, 14) and the payload, normally the result of SetFormat, to DOMMsg.
     */
    public DataAccSetEngFmtMsg(byte dataContents[]) {
        super(3,
            14,
            dataContents);
    }
        
    /**
     * Both arrays need at least four entries: fewer throws ArrayIndexOutOfBoundsException, and
     * extra entries are ignored. Example: widths {1,2,1,2} with counts {32,64,16,128} give masks
     * 0x01, 0x07, 0x09 and 0x0F, so the result is {fadc, 0x71, 0xF9}.
     */
    public static byte[] SetFormat(int fadc_samps_arg,
                                   int[] sampwids,
                                   int[] nsamps) throws Exception {
    
        byte[] msgContents = new byte[3];
        byte[] atwdmasks = new byte[4];
        int[]  atwd_sampwidth = new int[4];
        int[]  atwd_nsamps  = new int[4];
        // The cast keeps only the low 8 bits, so 300 becomes 44, and values from 128 to 255 are
        // stored as negative bytes.
        byte fadc_samps_byte = (byte) fadc_samps_arg;

        // Loop over the encoded atwd fields and check the values
        for (int i=0; i<4; i++) {
            atwd_sampwidth[i] = sampwids[i];
            atwd_nsamps[i] = nsamps[i];

            // The outer switch picks the mask table by width and the inner one by count; a bad
            // value on any channel aborts the whole call and returns nothing.
            switch(sampwids[i]) {
            case BYTESAMP:
                switch(atwd_nsamps[i]) {
                case SAMP16:  atwdmasks[i]  = 0x09; break;
                case SAMP32:  atwdmasks[i]  = 0x01; break;
                case SAMP64:  atwdmasks[i]  = 0x05; break;
                case SAMP128: atwdmasks[i]  = 0x0D; break;
                case SAMP0:   atwdmasks[i]  = 0x00; break;
                default: throw new Exception("Bad number of samples specified: "+atwd_nsamps[i]);
                }
                break;
            case SHORTSAMP:
                switch(atwd_nsamps[i]) {
                case SAMP16:  atwdmasks[i] = 0x0B; break;
                case SAMP32:  atwdmasks[i] = 0x03; break;
                case SAMP64:  atwdmasks[i] = 0x07; break;
                case SAMP128: atwdmasks[i] = 0x0F; break;
                case SAMP0:   atwdmasks[i] = 0x00; break;
                default: throw new Exception("Bad number of samples specified: "+atwd_nsamps[i]);
                }
                break;    
             default: throw new Exception("Bad sample width specifier: "+sampwids[i]);
            }
        }
                    
        // Two ATWD masks per byte: the even channel in the low nibble, the odd one in the high nibble
        byte atwd01_mask = (byte) (atwdmasks[0] | (atwdmasks[1]<<4));
        // Every mask is at most 0x0F, so the shifted odd mask never overlaps the even one; 0x09 |
        // (0x0F<<4) gives 0xF9.
        byte atwd23_mask = (byte) (atwdmasks[2] | (atwdmasks[3]<<4));

        // Byte order is fixed: the FADC count comes first, then the masks for ATWD 0/1, then those
        // for 2/3.
        msgContents[0] = fadc_samps_byte;
        msgContents[1] = atwd01_mask;
        msgContents[2] = atwd23_mask;
    
        return msgContents;
    }
 
    public DataAccSetEngFmtMsg(ByteBuffer bb) {
        super(bb);
    }
    
    /**
     * Prints the unsigned bytes 0 and 1, the total buffer limit, and the unsigned short at bytes
     * 2-3 as the data portion length; this message type adds no payload fields.
     */
    public String toString()
    {
        String infoString = 
            new StringBuffer()
                .append("Message Type: ")
                .append(Unsigned.getUnsignedByte(msgBuffer, 0))
                .append("\n")
                .append("Message Subtype: ")
                .append(Unsigned.getUnsignedByte(msgBuffer, 1))
                .append("\n")
                .append("Message Status: ").append(getMsgStatus())
                .append("\n")
                .append("Message Logging: ").append(getMsgLogging())
                .append("\n")
                .append("Message Error Severity: ").append(getMsgErrorSeverity())
                .append("\n")
                .append("Message Length: ").append(" ").append(msgBuffer.limit())
                .append("\n")
                .append("Message Data Portion Length: ")
                .append(Unsigned.getUnsignedShort(msgBuffer, 2))
                .append("\n")
                .append("Message is a response from DOM? ")
                .append(isResponse == true ? "YES" : "no")
                .append(".\n")
                .toString();

        return infoString;
    }
}
