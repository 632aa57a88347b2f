package icecube.daq.domhub.common;

/**
 * Use these equates to designate the data type
 *  for each data channel.  
 *
 */
public class ChannelTypes
{
    /**
     * Channel type codes passed to getServerChannel and closeServerChannel.
     */
    public static final byte WF_DATA         = 1;
    public static final byte MONITOR_DATA    = 2;
    public static final byte TIME_CALIB_DATA = 3;
    public static final byte SERIAL_COM_SESSION = 4;
    
    /*
     * This class should be non-instantiable
     */
    private ChannelTypes() { }
}
