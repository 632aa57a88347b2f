package icecube.daq.domhub.common.messaging;

import java.io.IOException;

/**
 * Serial communications.
 *
 */
public interface SerialCom
{
    /**
     * Open the serial port specified by the argument.
     *
     * @param portName name of the port being opened.
     */
    public void connect(String portName) throws IOException;

    /**
     * Disconnect from the serial port.
     */
    public void disconnect() throws IOException;

     /**
     * Send a string of bytes to the serial port.
     *
     * @param bytes an array of bytes to be sent.
     */
    public void send(byte[] bytes) throws IOException;

    /**
     * Send a string to the serial port.
     *
     * @param s string to write to serial port
     */
    public void send(String s) throws IOException;

    /**
     * Send a string to the serial port appending a specified terminating
     * String.
     *
     * @param s string to write to serial port
     * @param terminator string occurring at end of send
     */
    public void send(String s, String terminator) throws IOException;

    /**
     * Receive bytes from the serial port.
     *
     * @param length number of bytes to read
     *
     * @return the bytes read from the serial port.
     */
    public byte[] receive(int length) throws IOException;

    /**
     * Read from serial port until specified terminating string seen
     * and return contents as a <CODE>String</CODE> value.
     *
     * @param terminator terminating string at end of data
     *
     * @return string value read from the serial port.
     */
    public String receive(String terminator) throws IOException;

    /**
     * Read from serial port the data delimited by the specified starting
     * and terminating strings.
     *
     * @param starter string at start of data
     * @param terminator terminating string at end of data
     *
     * @return string value read from the serial port.
     */
    public String receive(String starter, String terminator)
       throws IOException;

}
