package icecube.daq.domhub.driver;

import icecube.daq.domhub.common.DHDriverException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * <p>
 * This class represents a reference to a specific DOM driver jar file.  Any
 * DOMDriver instance is only valid after the underlying driver itself has been opened.
 * </p>
 */
abstract public class DOMDriver
{
    /**
     * This number identifies the card number of this specific DOM
     * of the total 8 per DOMhub.
     */
    protected int card;

    /**
     * This number identifies this DOM as channel pair,
     * between 0 and 3.  The DOM subchannel itself is either A or B, see subchannel.
     * Between card and channel and subchannel, any DOM within the DOMhub may be uniquely identified,
     * as must be the case.
     */
    protected int channel;

    /**
     * This character identifies this DOM as 'A' or 'B'. (i.e. the 2 DOMs within any
     * pair).  Between card and channel and subchannel, any DOM within the DOMhub may be uniquely identified,
     * as must be the case.
     */
    protected char subchannel;

    /**
     * Returns card number represented by this DOM driver instance.
     * @return an <code>int</code> value between 0 and 7 for the DOMhub card number.
     */
    public int getCardNumber()
    {
        return card;
    }

    /**
     * Returns the card-relative channel (i.e. DOM pair) for this instance.
     * @return an <code>int</code> value between 0 and 3 for the channel number (i.e. per pair of DOMs).
     */
    public int getChannelNumber()
    {
        return channel;
    }


    /**
     * Returns the channel designator for this specific instance.
     * @return a <code>char</code> value, 'A' or 'B', for the DOM subchannel.
     */
    public char getSubChannel()
    {
        return subchannel;
    }

    /**
     * Reads DOM data into buf and returns a buffer holding the result.
     */
    public abstract ByteBuffer readDev(ByteBuffer buf)
    throws DHDriverException;

    public abstract void writeDev(ByteBuffer buf)
    throws DHDriverException;

    /**
     * Unlike writeDev, returns an int, which suits a count of bytes written.
     */
    public abstract int iWriteDev(ByteBuffer buf)
    throws DHDriverException;

    public abstract boolean isDOMConnected()
    throws DHDriverException;

    public abstract void cleanUp()
    throws DHDriverException;

    public abstract void hibernate()
    throws IOException;

    public abstract void wakeUp()
    throws DHDriverException;

    public abstract void openDriverSocket()
    throws DHDriverException;

    public abstract void closeDriverSocket()
    throws DHDriverException;

    public abstract String getDOMID()
    throws DHDriverException;

    public abstract String getDrvrComStats()
    throws DHDriverException;

    /**
     * Port of the socket that openDriverSocket connects.
     */
    public abstract int getDriverSocketPort();

    /*
     * This method returns the SocketChannel associated with
     * the open driver socket.
     */
    public abstract SocketChannel getDriverChannel();

    /**
     * Records are TCALIB_RECORD_SIZE bytes each, so buf should have room for at least one.
     */
    public abstract ByteBuffer getTCalibData(ByteBuffer buf)
    throws DHDriverException;

    public abstract ByteBuffer getSyncGpsData()
    throws DHDriverException;

    public abstract void softboot()
    throws DHDriverException;

    /**
     * isBlocking reports the mode set here.
     */
    public abstract void configureBlocking(boolean blocking)
        throws IOException;

    public abstract boolean isBlocking();
}
