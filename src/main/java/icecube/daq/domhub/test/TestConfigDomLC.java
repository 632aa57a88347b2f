/*
 * Sends a complete DOMConfig, including local coincidence settings, to one DOM through the hub
 * application found by RMI, then prints the configuration the hub returns. Most values are fixed
 * in the code. Trigger mode, coincidence mode and the front end pulser mode and rate come from
 * optional arguments.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMConfig;
import icecube.daq.domhub.common.DOMHubCom;

import java.rmi.Naming;

public class TestConfigDomLC
{
  private static String rmiHost = "localhost";
  private static DOMHubCom dhc;
  public static String domID = "00013c637d8e";
  /**
   * Each of these defaults to 0 when its optional argument is missing.
   */
  public static int trigMode = 0;
  public static int coinMode = 0;
  public static int fePulseMode = 0;
  public static int fePulseRate = 0;

    public static void main(String[] args) {

        if (args.length < 2)
        {
          System.out.println("Usage TestConfigureDOM <rmiHost> <domID>");
          System.exit(0);
        }
        if (args.length > 0)
        {
          rmiHost = args[0];
          domID = args[1];
        }
        // Optional arguments are read by position: third trigMode, fourth coinMode, fifth
        // fePulseMode, sixth fePulseRate; e.g. "host id 2 1" sets trigMode 2 and coinMode 1 and
        // leaves both pulser values at 0.
        if (args.length > 2)
        {
          trigMode = new Integer(args[2]).intValue();
        }
        if (args.length > 3)
        {
          coinMode = new Integer(args[3]).intValue();
        }
        if (args.length > 4)
        {
          fePulseMode= new Integer(args[4]).intValue();
        }
        if (args.length > 5)
        {
          fePulseRate = new Integer(args[5]).intValue();
        }
        String dhUrl = "rmi://" + rmiHost + "/domhubapp";
        try
        {
            dhc = (DOMHubCom) Naming.lookup(dhUrl);
           
            // Create DOMConfig object and fill it with the settings below,
            // including the local coincidence fields

            DOMConfig fullConf = new DOMConfig( domID );
            fullConf.putValue( "DAC_LED_BRIGHTNESS", 100 );
            // The pulser state here and the pulser rate further down take values from the command
            // line rather than fixed numbers.
            fullConf.putValue( "FE_PULSER_STATE", fePulseMode );
            fullConf.putValue( "DAC_ATWD_ANALOG_REF", 2048 );
            fullConf.putValue( "DAC_INTERNAL_PULSER", 300 );
            fullConf.putValue( "DAC_FAST_ADC_REF", 700 );
            fullConf.putValue( "DAC_SINGLE_SPE_THRESH", 533 );
            fullConf.putValue( "DAC_ATWD1_RAMP_RATE", 3000 );
            fullConf.putValue( "TRIG_MODE", trigMode );
            fullConf.putValue( "DAC_ATWD0_RAMP_RATE", 3000 );
            fullConf.putValue( "ATWD_SELECT", 1 );
            fullConf.putValue( "DAC_FE_AMP_LOWER_CLAMP", 800 );
            fullConf.putValue( "ANALOG_MUX_SELECT", 1 );
            fullConf.putValue( "DAC_PMT_FE_PEDESTAL", 1925 );
            fullConf.putValue( "DAC_ATWD1_RAMP_TOP", 2097 );
            fullConf.putValue( "DAC_ATWD1_TRIGGER_BIAS", 850 );
            fullConf.putValue( "FE_PULSER_RATE", fePulseRate );
            fullConf.putValue( "DAC_MULTIPLE_SPE_THRESH", 600 );
            fullConf.putValue( "DAC_ATWD0_RAMP_TOP", 2097 );
            fullConf.putValue( "DAC_ATWD0_TRIGGER_BIAS", 850 );
            fullConf.putValue( "PMT_HV_LIMIT", 3500);
            fullConf.putValue( "SCALAR_DEADTIME", 800);
            // Coincidence mode comes from the fourth argument, while the four window values below
            // are fixed at 10, 11, 12 and 13.
            fullConf.putValue( "LOCAL_COIN_MODE", coinMode );
            fullConf.putValue( "LOCAL_COIN_WIN_UP_PRE", 10);
            fullConf.putValue( "LOCAL_COIN_WIN_UP_POST", 11 );
            fullConf.putValue( "LOCAL_COIN_WIN_DOWN_PRE", 12);
            fullConf.putValue( "LOCAL_COIN_WIN_DOWN_POST", 13);

            System.out.println ("Sending the following DOMConfig object:");
            System.out.println ( fullConf );

            // The first argument is the reservation byte 1; the reply is the configuration the hub
            // sends back after receiving fullConf.
            DOMConfig replyConf = dhc.configureDOM( (byte) 1, fullConf);
            
            // Output the current settings for verification

            System.out.println("Current DOM Configuration: ");
            System.out.println(replyConf);
        }
        catch (Exception e)
        {
            e.printStackTrace(System.out);
        }
    }
}
