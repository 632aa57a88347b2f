package icecube.daq.domhub.core.test;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Plays a DOM's driver socket for MockDOMDriver. It listens on a free loopback port, accepts one
 * client and answers each DOM message (8-byte header plus the payload length it names) with the
 * response queued for that exact request, in whatever order the requests come. A request with no
 * queued response is answered with the same type and subtype and a failure status (4, unknown
 * function), as a DOM does; validate() reports the queued requests that never came.
 */
public class MockServerChannel
    implements Runnable
{
    /** Failure status in byte 7 of the answer to an unexpected request. */
    private static final byte UNKNOWN_FUNCTION = 4;

    private ServerSocketChannel server;
    private String domId;
    /**
     * Volatile because run() sets it on the serving thread while close() reads it on the caller's
     * thread.
     */
    private volatile SocketChannel client;
    private Thread thread;
    /**
     * Volatile so the serving thread sees the flag set by close() before the sockets close under
     * it.
     */
    private volatile boolean closing;

    /** Queued {request, response} pairs. */
    private ArrayList expected = new ArrayList();

    /** First problem the serving thread met, reported by validate(). */
    private String problem;

    public MockServerChannel(ServerSocketChannel server, String domId)
        throws IOException
    {
        this.server = server;
        this.domId = domId;

        // Port 0 lets the system pick a free port. connectTo reads the chosen address back from
        // the socket.
        server.socket().bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));

        thread = new Thread(this);
        thread.setName("MockServerChannel " + domId);
        // Daemon, so a thread still blocked in accept() does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    public boolean isReady()
    {
        return server.socket().isBound();
    }

    /**
     * Connects chan, still blocking, to this server.
     */
    public void connectTo(SocketChannel chan)
        throws IOException
    {
        chan.connect(server.socket().getLocalSocketAddress());
    }

    public void addExpectedMessage(byte[] req, byte[] resp)
    {
        synchronized (expected) {
            expected.add(new byte[][] { req, resp });
        }
    }

    /**
     * Finds and removes the first queued pair for req.
     *
     * @return the response, or null if req was not expected
     */
    private byte[] takeResponse(byte[] req)
    {
        // The test thread adds pairs while the serving thread removes them, so both sides lock the
        // list.
        synchronized (expected) {
            for (Iterator iter = expected.iterator(); iter.hasNext(); ) {
                byte[][] pair = (byte[][]) iter.next();
                // The whole message, header and payload, must match byte for byte. Duplicates are
                // answered in the order they were added.
                if (Arrays.equals(pair[0], req)) {
                    iter.remove();
                    return pair[1];
                }
            }
        }

        return null;
    }

    /**
     * Reads until buf is full.
     *
     * @return false at end of stream
     */
    private boolean readFully(ByteBuffer buf)
        throws IOException
    {
        while (buf.hasRemaining()) {
            if (client.read(buf) < 0) {
                return false;
            }
        }

        return true;
    }

    public void run()
    {
        try {
            client = server.accept();

            ByteBuffer hdr = ByteBuffer.allocate(8);
            while (true) {
                hdr.clear();
                if (!readFully(hdr)) {
                    break;
                }

                ByteBuffer req =
                    ByteBuffer.allocate(8 + (hdr.getShort(2) & 0xffff));
                // The header is copied in first, so readFully only reads the payload and req holds
                // the whole message.
                req.put(hdr.array());
                if (!readFully(req)) {
                    break;
                }

                byte[] resp = takeResponse(req.array());
                if (resp == null) {
                    // Bytes 2-6 stay zero, so the reply has no payload.
                    resp = new byte[8];
                    resp[0] = req.get(0);
                    resp[1] = req.get(1);
                    resp[7] = UNKNOWN_FUNCTION;
                }

                ByteBuffer out = ByteBuffer.wrap(resp);
                // A single write may send only part of the buffer.
                while (out.hasRemaining()) {
                    client.write(out);
                }
            }
        } catch (IOException ioe) {
            // Closing the sockets makes accept or read throw. During close that is expected and
            // not recorded.
            if (!closing) {
                problem = "DOM " + domId + " server channel failed: " + ioe;
            }
        }
    }

    /**
     * Closes the client and the server, then optionally validates.
     */
    public void close(boolean validate)
    {
        closing = true;
        try {
            if (client != null) {
                client.close();
            }
            server.close();
            // The wait is bounded. A thread still running after one second is left behind as a
            // daemon.
            thread.join(1000);
        } catch (IOException ioe) {
            throw new Error("Couldn't close DOM " + domId + " server channel",
                            ioe);
        } catch (InterruptedException ie) {
            // ignore interrupts
        }

        if (validate) {
            validate();
        }
    }

    public void validate()
    {
        // A serving-thread failure is reported before any unused messages.
        if (problem != null) {
            throw new Error(problem);
        }

        synchronized (expected) {
            if (expected.size() > 0) {
                StringBuffer errBuf =
                    new StringBuffer("Unused DOM " + domId + " messages:\n");
                for (Iterator iter = expected.iterator(); iter.hasNext(); ) {
                    byte[][] pair = (byte[][]) iter.next();
                    errBuf.append("  [" + ByteOp.hex(pair[0]) + "]\n");
                }

                throw new Error(errBuf.toString());
            }
        }
    }
}
