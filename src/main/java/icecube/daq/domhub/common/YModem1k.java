package icecube.daq.domhub.common;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

import javax.swing.JProgressBar;
import javax.swing.JTextArea;

import icecube.daq.domhub.util.CRC16;

/**
 * Ymodem protocol.
 *
 */
public class YModem1k {
    /** Timeout between ymodem packets */
    public static final long YMODEM_TIMEOUT_MSEC = 5000;

    /**  Ymodem packet ACK */
    public static byte ACK = 0x06;

    /**  Ymodem packet NAK */
    public static byte NAK = (byte) 0x43;

    /**  Ymodem packet  Start of header */
    public static byte SOH = 0x01;

    /**  Ymodem packet Start of 1k block of data */
    public static byte STX = 0x02;

    /**  Ymodem packet End of Text */
    public static byte EOT = 0x04;

    /**  Ymodem packet Repeat NAK */
    public static byte RNAK = 0x15;

    /**
     * Method for sending a file using the YMOdem protocol.
     *
     * @param bb bytebuffer to send to DOM
     * @param fileName name of file being sent to DOM
     * @param fileSize size of file being sent to DOM
     * @param sc socketchannel to DOM
     *
     */
    public static void sendYMODEM1kFileOnSocket(ByteBuffer bb,
                                                String fileName,
                                                long fileSize,
                                                SocketChannel sc)
        throws java.io.IOException
    {
        // Runs the full transfer with no log area and no progress bar.
        sendYMODEM1kFileOnSocket(bb, fileName, fileSize, sc, null, null);
    }

    /**
     * Method for sending a file using the YMOdem protocol.
     *
     * @param bb bytebuffer to send to DOM
     * @param fileName name of file being sent to DOM
     * @param fileSize size of file being sent to DOM
     * @param sc socketchannel to DOM
     * @param logText JTextArea on which to write diagnostic messages
     *
     */
    public static void sendYMODEM1kFileOnSocket(ByteBuffer bb,
                                                String fileName,
                                                long  fileSize,
                                                SocketChannel sc,
                                                JTextArea logText)
        throws java.io.IOException
    {
        sendYMODEM1kFileOnSocket(bb, fileName, fileSize, sc, logText, null);
    }

    /**
     * Method for sending a file using the YMOdem protocol.
     *
     * @param bb bytebuffer to send to DOM
     * @param fileName name of file being sent to DOM
     * @param fileSize size of file being sent to DOM
     * @param sc socketchannel to DOM
     * @param progressBar JProgressBar to track sending of file
     *
     */
    public static void sendYMODEM1kFileOnSocket(ByteBuffer bb,
                                                String fileName,
                                                long fileSize,
                                                SocketChannel sc,
                                                JProgressBar progressBar)
        throws java.io.IOException
    {
        sendYMODEM1kFileOnSocket(bb, fileName, fileSize, sc, null,
                                 progressBar);
    }

    /**
     * Method for sending a file using the YMOdem protocol.
     *
     * @param bb bytebuffer to send to DOM
     * @param fileName name of file being sent to DOM
     * @param fileSize size of file being sent to DOM
     * @param sc socketchannel to DOM
     * @param logText JTextArea on which to write diagnostic messages
     * @param progressBar JProgressBar to track sending of file
     *
     */
    public static void sendYMODEM1kFileOnSocket(ByteBuffer bb,
                                                String fileName,
                                                long  fileSize,
                                                SocketChannel sc,
                                                JTextArea logText,
                                                JProgressBar progressBar)
        throws java.io.IOException
    {
        // Everything from bb's position to its limit is sent, and the buffer ends fully consumed.
        // For 2500 bytes that is 2 full blocks plus a 452-byte block padded to 1024.
        byte b;
        byte[] barray;
        byte[] lastBarray;

        //YModem 1k block mode
        int nbytes = bb.remaining();
        // get number of  1k records
        int nblocks = (nbytes / 1024);

        // figure size of last, short record
        int lastBlock = (nbytes % 1024);

        log(logText,
            "File to send has " + nbytes + " bytes (" +
            nblocks + " blocks" + " plus " + lastBlock + " bytes)");
        // The bar counts only full blocks, so a trailing partial block does not advance it.
        if (progressBar != null) {
            progressBar.setValue(0);
            progressBar.setMaximum(nblocks);
        }

        // read character until we receive a (c) from receiving program
        expectByte(NAK, sc);
        log(logText, "Got first NAK");

        // drain any bytes already buffered from the DOM
        int iblock;
        // Non-blocking reads throw once nothing is buffered, so the loop ends at the first empty
        // read, dropping stale bytes before the header goes out.
        boolean done = false;
        while (!done) {
            try {
                b = getYmodemByte(sc, false);
                log(logText, "Got extra char: " + b);
            } catch (java.io.IOException e) {
                log(logText, "Got to end of buffered data from DOM");
                done = true;
            }
        }

        log(logText, "Sending first (header) packet now.");

        sendByte(STX, sc);
        sendBlockNum(0, sc);

        // Header block 0 is the file name, a zero byte, then the size in ASCII decimal, with the
        // rest left as zeros.
        barray = new byte[1024];
        int iletter;
        for (iletter = 0; iletter < barray.length; iletter++) {
            barray[iletter] = 0;
        }

        // Each char is cast to a byte, so only single-byte characters survive, and names of 1024
        // characters or more are cut off.
        for (iletter = 0;
             iletter < barray.length && iletter < fileName.length();
             iletter++) {
            barray[iletter] = (byte) fileName.charAt(iletter);
        }
        String lenstr = "" + fileSize;

        // if there is still room in the first packet, add the length
        // of the file as ascii text
        int ipos = (fileName.length() + 1);
        iletter = 0;
        while (ipos < barray.length && iletter < lenstr.length()) {
            barray[ipos] = (byte) lenstr.charAt(iletter);
            ipos++;
            iletter++;
        }

        CRC16 crc16 = new CRC16();
        // The two zero bytes from terminateCRC go into the CRC after the data but are never sent.
        updateByteArrayCRC(barray, crc16);
        terminateCRC(crc16);
        sendByteArray(barray, sc);

        log(logText,"Computed CRC value for this block is " +
            Integer.toHexString(crc16.value));
        sendCRCvalue(crc16.value, sc);
        // The receiver answers the header with ACK and then a fresh 'C' before it will take data
        // blocks.
        expectByte(ACK, sc);
        log(logText, "Got ack on first packet!!!");
        expectByte(NAK, sc);
        // transfer file

        for (iblock = 1; iblock < (nblocks + 1); iblock++) {
            log(logText, "Sending block " + iblock);
            sendByte(STX, sc);
            sendBlockNum(iblock, sc);

            if (progressBar != null) {
                progressBar.setValue(iblock);
            }

            // send 1024 bytes and CRC
            crc16.reset();
            barray = new byte[1024];
            // This reads exactly 1024 bytes; the loop runs only nblocks times, so bb always holds
            // enough.
            bb.get(barray);

            updateByteArrayCRC(barray, crc16);
            sendByteArray(barray, sc);

            // terminate computation of CRC-16
            terminateCRC(crc16);

            sendCRCvalue(crc16.value, sc);
            expectByte(ACK, sc);
        }

        // Files that are an exact multiple of 1024 bytes send no partial block.
        if (lastBlock != 0) {
            // read rest of file as last block
            log(logText, "Sending last (partial) block of data");
            log(logText, "STX");
            sendByte(STX, sc);
            // sendBlockNum keeps only the low 8 bits, so block numbers wrap after 255.
            sendBlockNum(nblocks + 1, sc);
            crc16.reset();
            lastBarray = new byte[1024];

            // put rest of data in lastBarray
            int remain = bb.remaining();

            bb.get(lastBarray, 0, remain);

            // Pads the last block with zeros up to 1024, and the CRC covers the padding too.
            for (int i = remain; i < 1024; i++) {
                lastBarray[i] = 0;
            }

            updateByteArrayCRC(lastBarray, crc16);
            sendByteArray(lastBarray, sc);

            // terminate computation of CRC-16
            terminateCRC(crc16);

            sendCRCvalue(crc16.value, sc);
            expectByte(ACK, sc);
        }

        // send EOT
        sendByte(EOT, sc);


        // expect NAK
        expectByte(RNAK, sc);

        // send NAK back
        sendByte(RNAK, sc);

        expectByte(ACK, sc);
        expectByte(NAK, sc);

        // Process final 0-length (null filename) packet

        // send STX as first block (again)
        log(logText, "last STX");

        // An all-zero block 0, meaning an empty file name, tells the receiver the batch is over.
        sendByte(STX, sc);

        // send block#
        log(logText, "BLK0");
        sendBlockNum(0, sc);

        // send 1024 zero bytes and CRC
        crc16.reset();
        byte[] zeroblk = new byte[1024];

        for (int i = 0; i < 1024; i++) {
            zeroblk[i] = 0;
        }

        sendByteArray(zeroblk, sc);
        updateByteArrayCRC(zeroblk, crc16);

        // terminate computation of CRC-16
        terminateCRC(crc16);

        sendCRCvalue(crc16.value, sc);
        expectByte(ACK, sc);
        expectByte(NAK, sc);

        log(logText, "Looks like send was successful.");

    } // end method sendYMODEM1kFileOnSocket()


    /**
     * Add zero bytes to the string of bytes being read
     *
     * @param crc16 CRC being terminated
     */
    private static void terminateCRC(CRC16 crc16) {
        // Two zero bytes are fed after the data so the CRC holds the final remainder, which is
        // then sent high byte first.
        crc16.update((byte) 0);
        crc16.update((byte) 0);
    }


    /**
     * Update a CRC with bytes from an array
     *
     * @param buf array of bytes to include in CRC
     * @param crc16 CRC value which is being updated
     */

    private static void updateByteArrayCRC(byte[] buf, CRC16 crc16) {
        for (int ichar = 0; ichar < buf.length; ichar++) {
            crc16.update(buf[ichar]);
        }
    }


    /**
     * Get a ymodem protocol byte from socketchannel and check it.
     *
     * @param byteDesired check result against this byte
     * @param sc socketchannel to read from
     *
     */
    private static void expectByte(byte byteDesired, SocketChannel sc)
        throws java.io.IOException
    {
        // Always blocks with the 5 second timeout, so a silent receiver ends the transfer with an
        // IOException.
        byte byteRead = getYmodemByte(sc, true);
        if (byteRead != byteDesired) {
            throw new java.io.IOException("expectByte: protocol error (got " +
                                          Integer.toHexString(byteRead) +
                                          ", wanted " +
                                          Integer.toHexString(byteDesired) +
                                          ")");
        }

    } // end method expectByte()


    /**
     * Sends the block number followed by its one's complement.
     *
     * @param iblock record number
     * @param sc socketchannel to DOM
     *
     */
    private static void  sendBlockNum(int iblock, SocketChannel sc)
        throws java.io.IOException
    {
        // send block number
        byte temp;
        // The byte is followed by its one's complement. Example: block 1 sends 0x01 then 0xFE.
        temp = (byte) (iblock & 0xFF);
        sendByte(temp, sc);
        sendByte((byte) (~temp), sc);

    } // end method sendBlockNum()


    /**
     * Sends 2Byte CRC of record (higher order byte followed by lower byte)
     *
     * @param icrc CRC value
     * @param sc socketchannel to DOM
     *
     */
    private static void sendCRCvalue(int icrc, SocketChannel sc)
        throws java.io.IOException
    {
        // sends 2Byte CRC of record (higher order byte followed by lower byte)
        sendByte((byte) ((icrc >>> 8) & 0xff), sc);
        sendByte((byte) (icrc & 0xff), sc);

    } // end method sendCRCvalue()


    /* LOW LEVEL METHODS FROM HERE ON DOWN */

    /**
     * Gets a byte from the socketchannel.
     *
     * @param sc socketchannel to DOM
     * @param block whether to wait for data before reading
     *
     * @return byte read from socketchannel
     *
     * @exception java.io.IOException if something goes wrong.
     */
    private static byte getYmodemByte(SocketChannel sc, boolean block)
        throws java.io.IOException
    {
        // returns a byte if available, otherwise throws
        // java.io.IOException indicating timeout.
        ByteBuffer singleByte = ByteBuffer.allocate(1);
        Selector sel = null;

        if (block) {
            // A fresh Selector is opened for every byte. The channel must already be in
            // non-blocking mode, or register throws.
            sel = Selector.open();
            sc.register(sel, SelectionKey.OP_READ);
            int n = sel.select(YMODEM_TIMEOUT_MSEC);

            if (n == 0) {
                // if read not ready within timeout,
                // exit method with exception
                throw new java.io.IOException("Receiver didn't seem " +
                                              "to be ready.");
            } // end if
        } // end if block

        // In non-blocking mode a read of 0 means nothing is waiting. A read of -1 (end of stream)
        // also throws, since no byte was read.
        int nread = sc.read(singleByte);
        if (nread == -1) {
            throw new java.io.IOException("Receiver closed the connection.");
        }
        if (nread == 0) {
            throw new java.io.IOException("Receiver didn't seem to be ready.");
        }

        byte b = singleByte.get(0);

        // On the timeout and empty-read paths the method throws before reaching this point, so the
        // selector is not closed there.
        if (block) {
            // clean up selector
            sel.close();
        } // end if

        // else we have a byte, return it

        return b;

    } // end method getYmodemByte()


    /**
     * Send a byte array to the socketchannel.
     *
     * @param b bytes to write
     * @param sc socketchannel to DOM
     *
     * @exception java.io.IOException if something goes wrong.
     */

    public static void sendByteArray(byte[] b, SocketChannel sc)
        throws java.io.IOException
    {
        ByteBuffer bb = ByteBuffer.allocate(b.length);
        Selector sel = Selector.open();
        sc.register(sel, SelectionKey.OP_WRITE);
        // Waits at most 100 ms for the channel to become writable.
        int n = sel.select(100);

        if (n == 0) {
            // if write not ready within timeout, exit method with exception
            throw new java.io.IOException("Timeout on send");
        }

        // else we can send character
        int nWritten = 0;

        bb.put(b).flip();
        try {
            nWritten = sc.write(bb);
        } catch (Exception e) {
            throw new java.io.IOException("sendByte: write failed: " + e);
        }

        // A partial write is reported as a failure; the remaining bytes are not retried.
        if (nWritten != b.length) {
            throw new java.io.IOException("Send failed (" + nWritten +
                                          " bytes written)");
        }

        sel.close();
    } // end method sendByteArray()


    /**
     * Send a byte to the socketchannel.
     *
     * @param b byte to write
     * @param sc socketchannel to DOM
     *
     * @exception java.io.IOException if something goes wrong.
     */

    public static void sendByte(byte b, SocketChannel sc)
        throws java.io.IOException
    {
        ByteBuffer bb = ByteBuffer.allocate(1);
        Selector sel = Selector.open();
        sc.register(sel, SelectionKey.OP_WRITE);
        int n = sel.select(100);

        if (n == 0) {
            // if write not ready within timeout, exit method with exception
            throw new java.io.IOException("Timeout on send");
        }

        // else we can send character
        int nWritten = 0;

        bb.put(b).flip();
        try {
            nWritten = sc.write(bb);
        } catch (Exception e) {
            throw new java.io.IOException("sendByte: write failed: " + e);
        }

        if (nWritten != 1) {
            throw new java.io.IOException("Send failed (" + nWritten +
                                          " bytes written)");
        }
        sel.close();
    } // end method sendByte()


    /**
     * Appends a message to the JTextArea, if there is one.
     *
     * @param t text area to write to (may be null)
     * @param msg message to print
     *
     */
    public static void log(JTextArea t, String msg) {
        if (t == null) {
            return;
        }

        // Moving the caret to the end keeps the newest line visible in the text area.
        t.append(msg + "\n");

        int pos = t.getText().length();
        t.setCaretPosition(pos);
    } // end method log()


} // end class YModem1k
