/*
 * Sends a DOMConfig with a fixed set of values to one DOM through the hub application found by RMI
 * and prints the configuration returned. Only the trigger mode can be changed, as an optional
 * third argument that defaults to 0. The front end pulser state and rate are both put as 0, and no
 * local coincidence keys are included.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMConfig;
import icecube.daq.domhub.common.DOMHubCom;

import java.rmi.Naming;

public class TestConfigureDOM
{
  private static String rmiHost = "localhost";
  private static DOMHubCom dhc;
  public static String domID = "00013c637d8e";
  public static int trigMode = 0;

    public static void main(String[] args) {

        if (args.length < 2)
        {
          System.out.println("Usage TestConfigureDOM <rmiHost> <domID>");
          System.exit(0);
        }
        // args has at least two entries here, since shorter lists exit above.
        if (args.length > 0)
        {
          rmiHost = args[0];
          domID = args[1];
        }
        if (args.length > 2)
        {
          trigMode = new Integer(args[2]).intValue();
        }
        String dhUrl = "rmi://" + rmiHost + "/domhubapp";
        try
        {
            dhc = (DOMHubCom) Naming.lookup(dhUrl);
           
            // Create DOMConfig object and fill it with the settings below

            DOMConfig fullConf = new DOMConfig( domID );
            fullConf.putValue( "DAC_LED_BRIGHTNESS", 100 );
            // Pulser state and rate are fixed at 0 here, unlike TestConfigDomLC, where they come
            // from arguments.
            fullConf.putValue( "FE_PULSER_STATE", 0 );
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
            fullConf.putValue( "FE_PULSER_RATE", 0 );
            fullConf.putValue( "DAC_MULTIPLE_SPE_THRESH", 600 );
            fullConf.putValue( "DAC_ATWD0_RAMP_TOP", 2097 );
            fullConf.putValue( "DAC_ATWD0_TRIGGER_BIAS", 850 );
            fullConf.putValue( "PMT_HV_LIMIT", 3500);
            fullConf.putValue( "SCALAR_DEADTIME", 800);
            System.out.println ("Sending the following DOMConfig object:");
            System.out.println ( fullConf );

            // Reservation byte 1 is used, the same value the other test programs pass.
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
