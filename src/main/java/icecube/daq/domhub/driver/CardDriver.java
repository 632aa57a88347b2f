package icecube.daq.domhub.driver;

import icecube.daq.domhub.common.DHDriverException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * <p>
 * This class represents a reference to a specific card driver within
 * the driver jar file.  Any CardDriver instance is only valid after
 * the underlying driver itself has been opened. Much less functionality is available
 * within each card, compared to a full-blown DOMDriver.  However it is the
 * case that many operations performed on a DOM actually use operations belonging to
 * the card itself, such as changing the power modes.
 * </p>
 */
abstract public class CardDriver
{
    protected int card; // Card number to which this driver pertains

    /**
     * Returns master FPGA string used as a version id and for debugging.
     * @exception DHDriverException
     * @return a <code>String</code> value containing a description of the
     * master FPGA revision.
     */
    public static String readCardFPGA(int cardNum) throws DHDriverException
    {       // First open the FPGA proc file
            // The path is built from the card number unchecked, so a bad number shows up only as
            // the missing-file exception below.
            String fpgaFileStr = "/proc/driver/domhub/card" + cardNum + "/fpga";
            File fpgaProcFile = new File(fpgaFileStr);            
            if (fpgaProcFile.exists() && fpgaProcFile.canRead() ) {
                try {
                         // Only the first read of up to 4096 bytes is kept, and its last byte is
                         // dropped as the newline.
                         return readStringFromProcFile(fpgaFileStr);
                } catch (IOException e) {
                        throw new DHDriverException("Can't read from proc file " + fpgaFileStr);

                }
            } else {
                throw new DHDriverException("comstat proc file " + fpgaFileStr + " doesn't exist!");
            }
    }

    /**
     * Returns card number represented by this Card driver instance.
     * @return an <code>int</code> value between 0 and 7 for the DOMhub card number.
     */
    public int getCardNumber() 
    {
        return card;        
    }

    public static boolean isDriverPresent()
    {
        // In simulated socket mode no proc tree is consulted, so the driver always counts as
        // present.
        int mode = DHDriverFactoryImpl.getDhMode();
        if(mode == DriverConstants.SIM_SOCKET_MODE) return true;
        File f = new File("/proc/driver/domhub");
        if(f.exists() && f.canRead()) return true;
        return false;
    }
    
    public static boolean isCardPresent(int icard)
    {
        int mode = DHDriverFactoryImpl.getDhMode();
        if(mode == DriverConstants.SIM_SOCKET_MODE)
           {
            // Simulated mode accepts exactly cards 0 to 7, matching CARDS_PER_DOMHUB; real mode
            // takes whatever card directories exist.
            if(icard < 0 || icard > 7) return false;
            return true;
           }
        File c = new File("/proc/driver/domhub/card" + icard);
        if(c.exists() && c.canRead()) return true;
        return false;
    }
    
    /**
     * Writes powerState as-is to the pwrall proc file, which covers every channel of every card;
     * the string's meaning is left to the kernel driver.
     */
    public static void setAllChannelPower(String powerState)
    throws DHDriverException
    {
        File tmp;
        FileOutputStream out;
        String pwrallProcFile = "/proc/driver/domhub/pwrall";
        try
        {
        tmp = new File(pwrallProcFile);
        out = new FileOutputStream(tmp);
        FileChannel chan = out.getChannel();
        // Uses the platform default charset, so powerState should stay plain ASCII.
        byte[] bytes = powerState.getBytes(); 
        ByteBuffer bb = ByteBuffer.wrap(bytes);
        // A single write is issued and its count is not checked, so a short write goes unnoticed.
        chan.write(bb);
        chan.close();
        }
        catch(IOException e)
        {
            throw new DHDriverException("Can't write to proc file " + pwrallProcFile);
        }
    }
    public abstract boolean isDOMCommunicating(int channel,char dom)
    throws DHDriverException;
    public abstract boolean isChannelPowerOn(int channel)
    throws DHDriverException;
    public abstract void setChannelPower(int channel, String powerState)
    throws DHDriverException;
    public abstract boolean isChannelCabled(int channel)
    throws DHDriverException;
    public abstract float getChannelCurrent(int channel)
    throws DHDriverException;

    /**
     * Reads at most one 4096-byte chunk and drops its last byte; with an empty file nbytes is -1
     * and substring throws StringIndexOutOfBoundsException, which is not an IOException.
     */
    private static String readStringFromProcFile(String inputFileName)
    throws IOException
    {
      final int MAXSTRLEN = 4096;
      File tmp;
      FileInputStream in;
      FileChannel chan;
      ByteBuffer bb;
        
        tmp = new File(inputFileName);
        in = new FileInputStream(tmp);
        chan = in.getChannel();
        bb = ByteBuffer.allocate(MAXSTRLEN);
        int nbytes = chan.read(bb);
        // The whole 4096-byte array is decoded, but only the first nbytes-1 characters are
        // returned.
        String s = new String(bb.array());
        chan.close();
        in.close();
        // Strip trailing newline
        return s.substring(0,nbytes-1);
    }

}
