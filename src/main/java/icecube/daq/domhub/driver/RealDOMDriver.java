package icecube.daq.domhub.driver;

import icecube.daq.domhub.common.DHDriverException;
import icecube.daq.domhub.core.DHConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.SocketChannel;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * The driver of one DOM on a DOR card. The DOM's byte stream comes from the driver-socket layer
 * (<code>domserv -dh</code>): one TCP socket on this machine per DOM, at port
 * 4501 + 8*card + 2*pair + (A ? 0 : 1). Everything else (DOM id, softboot, communication
 * statistics, time calibration and the card's GPS time) comes from the driver's proc tree.
 * </p>
 */
public class RealDOMDriver extends DOMDriver
{
    /** Driver-socket port of card 0, pair 0, DOM A. */
    private static final int DRIVER_SOCKET_BASE_PORT = 4501;

    /** Size of one record of the card's GPS time, as the syncgps proc file gives it. */
    private static final int SYNCGPS_RECORD_SIZE = 22;

    private CardDriver cardDriver;

    /**
     * Connected in the constructor and kept after closing, so callers never get null.
     */
    private SocketChannel driverSocket;

    /**
     * Connects to the DOM's driver socket, starting the driver-socket process first when
     * DHConfig's useDomServ is set.
     */
    public RealDOMDriver(CardDriver card, int channel, char subchannel)
        throws DHDriverException
    {
        this.cardDriver = card;
        // The card number comes from the CardDriver so the proc paths and port match the card that
        // owns this DOM.
        this.card = card.getCardNumber();
        this.channel = channel;
        this.subchannel = subchannel;

        DHConfig dhConf = DHConfig.getInstance();
        // The driver-socket process has to be running before openDriverSocket, or nothing listens
        // on the port.
        if (dhConf.getUseDomServ()) {
            dhConf.getDriverSocketProcess();
        }

        openDriverSocket();
    }

    /**
     * Path of one of this DOM's proc files, e.g.
     * /proc/driver/domhub/card0/pair1/domA/id.
     */
    private String domProcFile(String name)
    {
        return "/proc/driver/domhub/card" + card + "/pair" + channel + "/dom" +
            subchannel + "/" + name;
    }

    /**
     * Reads a proc file, as RealCardDriver does, without its terminating newline.
     */
    private String readStringFromProcFile(String inputFileName)
        throws IOException
    {
        FileInputStream in = new FileInputStream(inputFileName);
        FileChannel chan = in.getChannel();
        ByteBuffer bb = ByteBuffer.allocate(4096);
        int nbytes = chan.read(bb);
        chan.close();
        in.close();
        if (nbytes < 1) {
            throw new IOException("Empty proc file " + inputFileName);
        }
        // Strip trailing newline
        return new String(bb.array(), 0, nbytes - 1);
    }

    public ByteBuffer readDev(ByteBuffer buf)
        throws DHDriverException
    {
        try {
            // In non-blocking mode a read of 0 bytes is normal and returns an empty buffer; only
            // -1 means the socket was closed.
            if (driverSocket.read(buf) < 0) {
                throw new DHDriverException("Driver socket for " + this +
                                            " was closed");
            }
        } catch (IOException e) {
            throw new DHDriverException("Can't read driver socket for " + this,
                                        e);
        }
        // buf comes back flipped for reading, so the caller must clear or compact it before
        // passing it in again.
        buf.flip();
        return buf;
    }

    public void writeDev(ByteBuffer buf)
        throws DHDriverException
    {
        try {
            // In non-blocking mode a write can take 0 bytes, so this keeps retrying until buf is
            // drained.
            while (buf.hasRemaining()) {
                driverSocket.write(buf);
            }
        } catch (IOException e) {
            throw new DHDriverException("Can't write driver socket for " + this,
                                        e);
        }
    }

    public int iWriteDev(ByteBuffer buf)
        throws DHDriverException
    {
        try {
            // Returns the bytes taken, possibly 0 in non-blocking mode; the rest stays in buf for
            // the caller.
            return driverSocket.write(buf);
        } catch (IOException e) {
            throw new DHDriverException("Can't write driver socket for " + this,
                                        e);
        }
    }

    public boolean isDOMConnected()
        throws DHDriverException
    {
        return cardDriver.isDOMCommunicating(channel, subchannel);
    }

    public void cleanUp()
        throws DHDriverException
    {
        closeDriverSocket();
    }

    public void hibernate()
        throws IOException
    {
        // Closes the socket and leaves it set; wakeUp connects a new one in its place.
        driverSocket.close();
    }

    public void wakeUp()
        throws DHDriverException
    {
        openDriverSocket();
    }

    /**
     * Connects a new socket to getDriverSocketPort() on this machine; it starts out non-blocking,
     * so readDev returns what is there.
     */
    public void openDriverSocket()
        throws DHDriverException
    {
        InetSocketAddress addr =
            new InetSocketAddress("127.0.0.1", getDriverSocketPort());
        try {
            // open(addr) connects while still blocking, so the connection is complete before it
            // switches to non-blocking.
            driverSocket = SocketChannel.open(addr);
            driverSocket.configureBlocking(false);
        } catch (IOException e) {
            throw new DHDriverException("Can't connect to driver socket " + addr +
                                        " for " + this, e);
        }
    }

    public void closeDriverSocket()
        throws DHDriverException
    {
        try {
            driverSocket.close();
        } catch (IOException e) {
            throw new DHDriverException("Problem closing driver socket for " +
                                        this, e);
        }
    }

    /**
     * Reads the id proc file, "Card 0 Pair 1 DOM A ID is 0123456789ab".
     */
    public String getDOMID()
        throws DHDriverException
    {
        String idFile = domProcFile("id");
        try {
            String fromProc = readStringFromProcFile(idFile);
            // matches() needs the whole string to fit, so any extra text makes it malformed; group
            // 4 is the ID, any run of non-space characters.
            Pattern pat = Pattern.compile("Card (\\d+) Pair (\\d+) DOM (A|B) ID is (\\S+)");
            Matcher match = pat.matcher(fromProc);
            if (!match.matches()) {
                throw new DHDriverException("Malformed proc file string, '" + fromProc + "' from " + idFile);
            }
            return match.group(4);
        } catch (IOException e) {
            throw new DHDriverException("Can't read from proc file " + idFile);
        }
    }

    public String getDrvrComStats()
        throws DHDriverException
    {
        String comstatFile = domProcFile("comstat");
        try {
            return readStringFromProcFile(comstatFile);
        } catch (IOException e) {
            throw new DHDriverException("Can't read from proc file " + comstatFile);
        }
    }

    public int getDriverSocketPort()
    {
        // Eight ports per card, two per pair, so pairs run 0 to 3; e.g. card 1, pair 2, DOM B
        // gives 4501 + 8 + 4 + 1 = 4514.
        return DRIVER_SOCKET_BASE_PORT + 8 * card + 2 * channel +
            (subchannel == 'A' ? 0 : 1);
    }

    public SocketChannel getDriverChannel()
    {
        return driverSocket;
    }

    /**
     * Writes "single" to the tcalib proc file, then reads the record it makes into buf, which is
     * returned flipped.
     */
    public ByteBuffer getTCalibData(ByteBuffer buf)
        throws DHDriverException
    {
        String tcalibFile = domProcFile("tcalib");
        try {
            // Opened "rw" because the command and the record go through the same channel.
            RandomAccessFile tcalibProc = new RandomAccessFile(tcalibFile, "rw");
            FileChannel chan = tcalibProc.getChannel();
            try {
                chan.write(ByteBuffer.wrap("single".getBytes()));
                // Pause before reading the record
                Thread.sleep(100);
                // The record goes after whatever buf already holds, so buf needs at least
                // TCALIB_RECORD_SIZE bytes remaining; with less, reads stop early and the
                // short-record error follows.
                int end = buf.position() + DriverConstants.TCALIB_RECORD_SIZE;
                // Stops on end of file (-1) or on a read of 0 bytes, which also happens once buf
                // is full.
                while (buf.position() < end && chan.read(buf) > 0) {
                    // read until the whole record is in
                }
                if (buf.position() < end) {
                    throw new DHDriverException("Short time calibration record from " +
                                                tcalibFile);
                }
            } finally {
                chan.close();
            }
        } catch (IOException e) {
            throw new DHDriverException("Can't use proc file " + tcalibFile, e);
        } catch (InterruptedException e) {
            throw new DHDriverException("Interrupted reading " + tcalibFile, e);
        }
        buf.flip();
        return buf;
    }

    /**
     * Reads the card's syncgps proc file.
     */
    public ByteBuffer getSyncGpsData()
        throws DHDriverException
    {
        String syncGpsFile = "/proc/driver/domhub/card" + card + "/syncgps";
        ByteBuffer bb = ByteBuffer.allocate(SYNCGPS_RECORD_SIZE);
        try {
            FileInputStream in = new FileInputStream(syncGpsFile);
            FileChannel chan = in.getChannel();
            // A short or empty file is not an error here; the flipped buffer's limit tells the
            // caller how many of the 22 bytes came in.
            while (bb.hasRemaining() && chan.read(bb) > 0) {
                // read until the whole record is in
            }
            chan.close();
            in.close();
        } catch (IOException e) {
            throw new DHDriverException("Can't read from proc file " + syncGpsFile);
        }
        bb.flip();
        return bb;
    }

    /**
     * Writes "reset" to the softboot proc file; the DOM restarts in iceboot.
     */
    public void softboot()
        throws DHDriverException
    {
        String softbootFile = domProcFile("softboot");
        try {
            FileOutputStream out = new FileOutputStream(new File(softbootFile));
            FileChannel chan = out.getChannel();
            chan.write(ByteBuffer.wrap("reset".getBytes()));
            chan.close();
        } catch (IOException e) {
            throw new DHDriverException("Can't write to proc file " + softbootFile);
        }
    }

    public void configureBlocking(boolean blocking)
        throws IOException
    {
        driverSocket.configureBlocking(blocking);
    }

    public boolean isBlocking()
    {
        return driverSocket.isBlocking();
    }

    public String toString()
    {
        return "RealDOMDriver[" + card + "/" + channel + "/" + subchannel + "]";
    }
}
