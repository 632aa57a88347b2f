/*
 * A DOMDriver test double that replays scripted data and fails with Error when calls do not match
 * the script. Tests queue expectations first: softboot counts, 22-byte sync GPS blocks, 292-byte
 * time calibration blocks, writeDev/readDev text pairs, and socket request/response pairs held by
 * a lazily opened MockServerChannel. The driver methods then consume these expectations, and
 * validate() or cleanUp() reports anything left unused. The driver socket is opened on first use
 * and connected to that server channel. Most driver operations not needed for scripting throw
 * "Unimplemented".
 */
package icecube.daq.domhub.core.test;

import icecube.daq.domhub.common.DHDriverException;
import icecube.daq.domhub.driver.DOMDriver;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.SelectorProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MockDOMDriver
    extends DOMDriver
{
    private static Log logger = LogFactory.getLog(MockDOMDriver.class);

    private int cardNum;
    private int channel;
    private char subchannel;
    private String domId;
    private MockServerChannel servChan;
    private SocketChannel driverSockChan;
    /**
     * Reused by every getSyncGpsData call, so each returned buffer is overwritten by the next
     * call.
     */
    private ByteBuffer gpsBuf = ByteBuffer.allocate(22);

    /**
     * Maps request text to a single response String, or to an ArrayList of responses once the same
     * request has been added more than once.
     */
    private HashMap devMap = new HashMap();
    /**
     * Response picked by the last writeDev and handed out by the next readDev.
     */
    private String nextReadDev;

    private int expSoftboot;
    private ArrayList expTCalData = new ArrayList();
    private ArrayList expSyncGPS = new ArrayList();
    /**
     * Last sync GPS block handed out, replayed once the queue is empty.
     */
    private byte[] prevSyncGPS;

    public MockDOMDriver()
    {
        // Defaults to card 1, channel 1, subchannel 'A'.
        this(1, 1, 'A');
    }

    public MockDOMDriver(int cardNum, int channel, char subchannel)
    {
        this.cardNum = cardNum;
        this.channel = channel;
        this.subchannel = subchannel;
    }

    /**
     * Add an expected request/response message pair to the mock server
     * channel, opening the channel if necessary.
     * @param request request bytes
     * @param response response bytes
     */
    public void addExpectedMessage(byte[] request, byte[] response)
    {
        if (servChan == null) {
            openServerChannel();
        }

        servChan.addExpectedMessage(request, response);
    }

    /**
     * Add an expected softboot request.
     */
    public void addExpectedSoftboot()
    {
        expSoftboot++;
    }

    public void addExpectedSyncGpsData(byte[] data)
    {
        addGenericData(expSyncGPS, data, "SyncGPS", 22);
    }

    /**
     * Add expected time calibration data.
     * @param data expected data
     */
    public void addExpectedTCalibData(byte[] data)
    {
        addGenericData(expTCalData, data, "Time calibration", 292);
    }

    /**
     * Add an expected writeDev/readDev sequence.
     * One 'request' may have several 'responses'
     *
     * @param request device write text
     * @param response device read text
     */
    public void addExpectedWriteRead(String request, String response)
    {
        // The first response is stored as a plain String. When a second response arrives, that
        // String moves into a new list ahead of it, so responses replay in the order added. For
        // example, adding "x"/"a" and then "x"/"b" stores ["a", "b"].
        Object obj = devMap.get(request);
        if (obj == null) {
            devMap.put(request, response);
        } else {
            ArrayList list;
            if (obj instanceof ArrayList) {
                list = (ArrayList) obj;
            } else {
                list = new ArrayList();
                devMap.put(request, list);

                list.add(obj);
            }

            list.add(response);
        }
    }

    public void addGenericData(ArrayList list, byte[] data, String description,
                               int expLen)
    {
        // A block of the wrong length is rejected at once with an Error. A copy is queued, so
        // later changes to the caller's array do not affect it.
        if (data.length != expLen) {
            throw new Error(description + " must be exactly " + expLen +
                            " bytes");
        }

        byte[] tmpData = new byte[data.length];
        System.arraycopy(data, 0, tmpData, 0, data.length);

        list.add(tmpData);
    }

    public void cleanUp() throws DHDriverException
    {
        // The no-argument form always validates the server channel on close.
        cleanUp(true);
    }

    public void cleanUp(boolean validate) throws DHDriverException
    {
        closeDriverSocket();

        if (servChan != null) {
            servChan.close(validate);
            // Cleared so that a later call opens a fresh server channel lazily.
            servChan = null;
        }
    }

    public void closeDriverSocket() throws DHDriverException
    {
        if (driverSockChan != null) {
            try {
                driverSockChan.close();
                // The field is cleared only when close succeeds; on failure the cause is wrapped
                // in a DHDriverException.
                driverSockChan = null;
            } catch (Exception ex) {
                throw new DHDriverException("Problem closing driver socket", ex);
            }
        }
    }

    public void configureBlocking(boolean block)
        throws IOException
    {
        // getDriverChannel creates the connection on demand and returns null if opening it failed.
        if (getDriverChannel() == null) {
            throw new Error("Couldn't get driver channel");
        }

        driverSockChan.configureBlocking(block);
    }

    public int getCardNumber()
    {
        return cardNum;
    }

    public int getChannelNumber()
    {
        return channel;
    }

    public String getDOMID()
        throws DHDriverException
    {
        return domId;
    }

    public SocketChannel getDriverChannel()
    {
        // Opens the server channel if needed, then connects a new socket to it and makes it
        // non-blocking. On IOException the error is logged and null is returned, so callers must
        // check for null.
        if (driverSockChan == null) {
            if (servChan == null) {
                openServerChannel();
            }

            try {
                driverSockChan = SelectorProvider.provider().openSocketChannel();
                servChan.connectTo(driverSockChan);
                driverSockChan.configureBlocking(false);
            } catch (IOException ioe) {
                logger.error("For DOM " + domId, ioe);
                driverSockChan = null;
            }
        }

        return driverSockChan;
    }

    public int getDriverSocketPort()
    {
        throw new Error("Unimplemented");
    }

    public String getDrvrComStats()
        throws DHDriverException
    {
        throw new Error("Unimplemented");
    }

    public char getSubChannel()
    {
        return subchannel;
    }

    public ByteBuffer getSyncGpsData()
        throws DHDriverException
    {
        // The queue is consumed in order, and the last block repeats once the queue is empty. For
        // example, after adding A and B, calls return A, B, B, B; calling before anything was ever
        // added is an Error.
        if (expSyncGPS.size() == 0 && prevSyncGPS == null) {
            throw new Error("No syncGPS data available");
        }

        byte[] data;
        if (expSyncGPS.size() > 0) {
            data = (byte[]) expSyncGPS.remove(0);
            prevSyncGPS = data;
        } else {
            data = prevSyncGPS;
        }

        // Clear, put and flip leave the buffer at position 0 with limit 22.
        gpsBuf.clear();
        gpsBuf.put(data);

        return gpsBuf.flip();
    }

    public ByteBuffer getTCalibData(ByteBuffer bb)
        throws DHDriverException
    {
        // Each call consumes one block; unlike sync GPS data, nothing is replayed.
        if (expTCalData.size() == 0) {
            throw new Error("No time calibration data available");
        }

        byte[] data = (byte[]) expTCalData.remove(0);

        if (bb.capacity() < data.length) {
            throw new DHDriverException("Byte buffer can only hold " +
                                        bb.capacity() + " bytes, not " + 292);
        }

        // The data is written at the caller's current position, and flip sets the limit there, so
        // the caller should pass a cleared buffer.
        bb.put(data);

        return bb.flip();
    }

    public void hibernate()
        throws IOException
    {
        throw new Error("Unimplemented");
    }

    public boolean isBlocking()
    {
        if (getDriverChannel() == null) {
            throw new Error("Couldn't get driver channel");
        }

        return driverSockChan.isBlocking();
    }

    public int iWriteDev(ByteBuffer bb)
        throws DHDriverException
    {
        throw new Error("Unimplemented");
    }

    public boolean isConfigured()
    {
        throw new Error("Unimplemented");
    }

    public boolean isDOMConnected()
        throws DHDriverException
    {
        throw new Error("Unimplemented");
    }

    public void openDriverSocket()
        throws DHDriverException
    {
        throw new Error("Unimplemented");
    }

    private void openServerChannel()
    {
        SelectorProvider sel = SelectorProvider.provider();

        try {
            servChan =
                new MockServerChannel(sel.openServerSocketChannel(), domId);

            // Blocks the caller, polling every 500 ms until the server reports ready. Interrupts
            // are swallowed so the wait continues, and an IOException is turned into an Error.
            while (!servChan.isReady()) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    // ignore interrupts
                }
            }
        } catch (IOException ioe) {
            throw new Error("Couldn't open DOM " + domId + " server channel",
                            ioe);
        }
    }

    public ByteBuffer readDev(ByteBuffer bb)
        throws DHDriverException
    {
        // A null or empty pending response adds no bytes, and the buffer is still flipped.
        if (nextReadDev != null && nextReadDev.length() > 0) {
            bb.put(nextReadDev.getBytes(), 0, nextReadDev.length());
        }

        // The response is handed out only once; a second readDev without a writeDev yields an
        // empty buffer.
        nextReadDev = null;

        bb.flip();
        return bb;
    }

    public void softboot()
        throws DHDriverException
    {
        // Each softboot uses up one expected softboot, and an unscripted one is an Error.
        if (expSoftboot == 0) {
            throw new Error("Unexpected softboot");
        }

        expSoftboot--;
    }

    public void validate()
    {
        // Checks run in a fixed order: softboots, then pending read, then unused write/read pairs,
        // then time calibration blocks, then the server channel. The first failure thrown is the
        // one reported.
        if (expSoftboot > 0) {
            throw new Error("Expected " + expSoftboot + " softboots");
        }

        if (nextReadDev != null) {
            throw new Error("Unread device response \"" + nextReadDev + "\"");
        } else if (devMap.size() != 0) {
            // Each leftover request is listed in brackets, with its remaining responses indented
            // beneath it.
            StringBuffer errBuf = new StringBuffer("Unused writeDev/readDev" +
                                                   " data:\n");
            for (Iterator iter = devMap.keySet().iterator();
                 iter.hasNext(); )
                {
                String req = (String) iter.next();
                errBuf.append("  [" + req + "]\n");

                Object obj = devMap.get(req);
                if (!(obj instanceof ArrayList)) {
                    errBuf.append("    [" + obj + "]\n");
                } else {
                    for (Iterator rIter = ((ArrayList) obj).iterator();
                         rIter.hasNext(); )
                        {
                        errBuf.append("    [" + rIter.next() + "]\n");
                        }
                }
            }

            throw new Error(errBuf.toString());
        }

        if (expTCalData.size() > 0) {
            throw new Error("Still have " + expTCalData.size() +
                            " time calib data blocks");
        }

        if (servChan != null) {
            servChan.validate();
        }
    }

    public void wakeUp()
        throws DHDriverException
    {
        throw new Error("Unimplemented");
    }

    public void writeDev(ByteBuffer bb)
        throws DHDriverException
    {
        // Reads limit() bytes as the request text, so the buffer must be flipped with its position
        // at 0.
        byte[] chars = new byte[bb.limit()];
        bb.get(chars);

        String bbStr = new String(chars);

        if (!devMap.containsKey(bbStr)) {
            throw new Error("Unexpected request \"" + bbStr + "\"");
        }

        // Any earlier unread response is replaced. A list gives up its first response and is put
        // back only if responses remain, so the last one removes the key. For example, ["a","b"]
        // yields "a" and keeps ["b"]; the next write yields "b" and removes the entry.
        Object obj = devMap.remove(bbStr);
        if (obj == null) {
            nextReadDev = null;
        } else if (!(obj instanceof ArrayList)) {
            nextReadDev = (String) obj;
        } else {
            ArrayList list = (ArrayList) obj;
            nextReadDev = (String) list.remove(0);

            if (!list.isEmpty()) {
                devMap.put(bbStr, list);
            }
        }
    }

    public String toString()
    {
        // Gives, for example, "MockDOMDriver[1/1/A]" when there is no DOM ID, and appends "
        // ID=..." otherwise.
        return "MockDOMDriver[" + cardNum + "/" + channel + "/" +
            subchannel + (domId == null ? "" : (" ID=" + domId)) + "]";
    }
}
