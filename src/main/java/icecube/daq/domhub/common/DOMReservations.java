package icecube.daq.domhub.common;

/**
 * Claim ownership of a DOM by setting its <strong>reservation</strong> attribute
 * to one of the settings below.
 *  
 *
 */
public class DOMReservations
{
    /**
     * AVAILABLE marks a DOM with no owner; the other codes name the kind of client holding it.
     */
    public static final byte AVAILABLE = 0;
    public static final byte DAQ_CONTROL_CLIENT = 1;
    public static final byte STF_CLIENT = 2;
    public static final byte SERIAL_COM_CLIENT = 3;
    public static final byte APP_COM_CLIENT = 4;
    
    private DOMReservations() {}
}
