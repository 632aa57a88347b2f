package icecube.daq.domhub.common;

/**
 * Use one of these values to specify the runState that you 
 * want to push the DOM to.
 */
public class DOMRunStates
{
    /**
     * Target run states for chgDOMRunState; softbootDOM moves from ICE_BOOT to DOM_APPLICATION.
     */
    public static final byte CONFIG_BOOT   = 1;
    public static final byte ICE_BOOT      = 2;
    public static final byte STF_SERVER    = 3;
    public static final byte DOM_APPLICATION = 4;
    
    private DOMRunStates() {}
}
