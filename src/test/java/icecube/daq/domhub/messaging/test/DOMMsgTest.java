package icecube.daq.domhub.messaging.test;

import icecube.daq.domhub.common.YModem1k;
import icecube.daq.domhub.messaging.DOMMsg;
import icecube.daq.domhub.messaging.DscGetPmtHvLimitMsg;
import icecube.daq.domhub.messaging.DscWriteOneDacMsg;
import icecube.daq.domhub.messaging.GetLastErrorStrMsg;
import icecube.daq.domhub.messaging.GetServiceStatsMsg;
import icecube.daq.domhub.messaging.MsghandClrMsgStatsMsg;
import icecube.daq.domhub.messaging.NotDOMMsgResponseException;
import icecube.daq.domhub.messaging.UnexpectedMsgStructureException;
import icecube.daq.domhub.messaging.UnknownMsgTypeException;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Random;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * Builds DOM requests, parses replies through the DOMMsg factory, and sends
 * a file with YModem1k to a loopback receiver.
 */
public class DOMMsgTest
    extends TestCase
{
    public DOMMsgTest(String name)
    {
        super(name);
    }

    public static Test suite()
    {
        return new TestSuite(DOMMsgTest.class);
    }

    private static ByteBuffer reply(int type, int subtype, int status,
                                    byte[] data)
    {
        ByteBuffer bb = ByteBuffer.allocate(8 + data.length);
        bb.put((byte) type).put((byte) subtype).putShort((short) data.length);
        bb.put(7, (byte) status).position(8);
        bb.put(data).flip();
        return bb;
    }

    public void testRequestAndReply()
        throws Exception
    {
        ByteBuffer req = new DscWriteOneDacMsg((byte) 12, 850).getMsgBuffer();
        byte[] expected = {2, 13, 0, 4, 0, 0, 0, 0, 12, 0, 3, 0x52};
        assertEquals(ByteBuffer.wrap(expected), req);

        DOMMsg msg = DOMMsg.getMsgFromByteBuffer(reply(2, 28, 1,
                                                       new byte[] {0x0b, (byte) 0xb8}));
        assertEquals(3000, ((DscGetPmtHvLimitMsg) msg).getPmtHvLimit());

        msg = DOMMsg.getMsgFromByteBuffer(reply(3, 3, 1, "bad dac".getBytes()));
        assertEquals("bad dac", ((GetLastErrorStrMsg) msg).getErrorString());
        msg = DOMMsg.getMsgFromByteBuffer(reply(2, 6, 1, new byte[] {0, 0, 0, 9, 0, 0, 0, 0, 0, 0, 0, 0}));
        assertEquals(9L, ((GetServiceStatsMsg) msg).getMsgsReceived());
        msg = DOMMsg.getMsgFromByteBuffer(reply(1, 16, 1, new byte[0]));
        assertTrue(msg instanceof MsghandClrMsgStatsMsg);
    }

    public void testBadReplies()
        throws Exception
    {
        DOMMsg msg = DOMMsg.getMsgFromByteBuffer(reply(2, 28, 1, new byte[3]));
        try {
            ((DscGetPmtHvLimitMsg) msg).getPmtHvLimit();
            fail("Reply of the wrong length was accepted");
        } catch (UnexpectedMsgStructureException umse) {
            // expected
        }

        msg = DOMMsg.getMsgFromByteBuffer(reply(2, 28, 0, new byte[2]));
        try {
            ((DscGetPmtHvLimitMsg) msg).getPmtHvLimit();
            fail("Request was read as a reply");
        } catch (NotDOMMsgResponseException nre) {
            // expected
        }

        // error replies with no data portion print their header alone
        assertTrue(DOMMsg.getMsgFromByteBuffer(reply(2, 22, 1, new byte[0])).toString().
                   endsWith("Data Portion Length: 0"));
        assertTrue(DOMMsg.getMsgFromByteBuffer(reply(2, 41, 1, new byte[0])).toString().
                   endsWith("Data Portion Length: 0"));
        assertTrue(DOMMsg.getMsgFromByteBuffer(reply(2, 47, 1, new byte[0])).toString().
                   endsWith("Data Portion Length: 0"));

        try {
            DOMMsg.getMsgFromByteBuffer(reply(5, 10, 1, new byte[0]));
            fail("Unknown message type was accepted");
        } catch (UnknownMsgTypeException umte) {
            // expected
        }
    }

    /** CRC-16/XMODEM, for checking what the sender computed. */
    private static int crc(byte[] data)
    {
        int crc = 0;
        for (int i = 0; i < data.length; i++) {
            crc ^= (data[i] & 0xff) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = ((crc & 0x8000) != 0) ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xffff;
    }

    /** Reads one 1k block, checks its number and CRC, and returns its data. */
    private static byte[] readBlock(DataInputStream in, int num)
        throws Exception
    {
        assertEquals("STX", 2, in.read());
        assertEquals("block number", num, in.read());
        assertEquals("block complement", 255 - num, in.read());
        byte[] data = new byte[1024];
        in.readFully(data);
        assertEquals("CRC of block " + num, crc(data), in.readUnsignedShort());
        return data;
    }

    public void testYModemSend()
        throws Exception
    {
        final byte[] file = new byte[2500];
        new Random(7).nextBytes(file);

        final ServerSocket server = new ServerSocket(0);
        final byte[] received = new byte[file.length];
        final String[] header = new String[1];
        final Exception[] failure = new Exception[1];
        Thread receiver = new Thread() {
                public void run()
                {
                    try {
                        Socket sock = server.accept();
                        DataInputStream in =
                            new DataInputStream(sock.getInputStream());
                        OutputStream out = sock.getOutputStream();
                        out.write('C');
                        byte[] blk0 = readBlock(in, 0);
                        header[0] = new String(blk0, 0, 15);
                        out.write(new byte[] {6, 'C'});
                        for (int i = 0; i < 3; i++) {
                            byte[] data = readBlock(in, i + 1);
                            int n = Math.min(1024, file.length - i * 1024);
                            System.arraycopy(data, 0, received, i * 1024, n);
                            out.write(6);
                        }
                        assertEquals("EOT", 4, in.read());
                        out.write(0x15);
                        assertEquals(0x15, in.read());
                        out.write(new byte[] {6, 'C'});
                        assertEquals(0, readBlock(in, 0)[0]);
                        out.write(new byte[] {6, 'C'});
                        sock.close();
                    } catch (Exception ex) {
                        failure[0] = ex;
                    } catch (Error err) {
                        failure[0] = new Exception(err);
                    }
                }
            };
        receiver.start();

        SocketChannel sc = SocketChannel.open(
            new InetSocketAddress("127.0.0.1", server.getLocalPort()));
        sc.configureBlocking(false);
        ByteBuffer bb = ByteBuffer.wrap(file);
        YModem1k.sendYMODEM1kFileOnSocket(bb, "domapp.sbi", file.length, sc);
        receiver.join(10000);
        sc.close();
        server.close();

        if (failure[0] != null) {
            throw failure[0];
        }
        assertEquals("domapp.sbi\u00002500", header[0]);
        assertEquals(ByteBuffer.wrap(file), ByteBuffer.wrap(received));
        assertFalse(bb.hasRemaining());
    }
}
