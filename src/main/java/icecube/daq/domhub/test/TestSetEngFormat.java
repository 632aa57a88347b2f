/*
 * Builds a DataFmtConfig for one DOM from sample counts and sends it to the hub with
 * configureDataFmt over RMI, then prints the boolean reply. With exactly two arguments (host and
 * DOM ID), the field defaults are used. With eight or more, all six numbers come from arguments 2
 * to 7. Every ATWD channel gets its own sample count, but all four share one sample size.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMHubCom;
import icecube.daq.domhub.common.DataFmtConfig;

import java.rmi.Naming;

public class TestSetEngFormat {

    private static String rmiHost = "localhost";
    private static DOMHubCom dhc;

    public  static String domID = "000000000000";
    /**
     * The values from here to numSamples3 are the defaults sent when only host and DOM ID are
     * given: 255 FADC samples, sample size 1 and 16 samples on each ATWD channel.
     */
    public  static int  numFADC = 255;
    public  static int  sampleSize = 1;
    public  static int  numSamples0 = 16;
    public  static int  numSamples1 = 16;
    public  static int  numSamples2 = 16;
    public  static int  numSamples3 = 16;
        
    public static void main(String args[]) {            

        if (args.length<2) {
            System.out.println("Usage TestSetEngFormat <rmiHost> <domID> <numFADCSamples> <sampleSize> <numbAtwdSamples0>" +
                               " <numbAtwdSamples1> <numbAtwdSamples2> <numbAtwdSamples3>");
            System.exit(0);
        }

        if (args.length>0) {
            rmiHost = args[0];
            domID = args[1];
        }

        // The numbers are all-or-nothing: with three to seven arguments the program prints usage
        // and exits, so it never mixes given values with defaults.
        if (args.length>2) {
            if (args.length<8) {
                System.out.println("Usage TestSetEngFormat <rmiHost> <domID> <numFADCSamples> <sampleSize> <numbAtwdSamples0>" +
                                   " <numbAtwdSamples1> <numbAtwdSamples2> <numbAtwdSamples3>");
                System.exit(0);
            }
            // Each value is parsed as a decimal int outside the try block, so non-numeric text
            // throws NumberFormatException before the hub is contacted.
            numFADC = (new Integer(args[2])).intValue();
            sampleSize = (new Integer(args[3])).intValue();
            numSamples0 = (new Integer(args[4])).intValue();
            numSamples1 = (new Integer(args[5])).intValue();
            numSamples2 = (new Integer(args[6])).intValue();
            numSamples3 = (new Integer(args[7])).intValue();
        }
        boolean success = false;

        String dhUrl = "rmi://" + rmiHost + "/domhubapp";
        try {
            dhc = (DOMHubCom)Naming.lookup(dhUrl);
            // construct DataFmtConfig object
            DataFmtConfig dfConf = new DataFmtConfig(domID);
            dfConf.setNumFADCSamples(numFADC);

            System.out.println("Request atwd sample size: " + sampleSize);
            System.out.println("Request atwd number of samples for ATWD channels 0 1 2 3: ");
            System.out.println(numSamples0);
            System.out.println(numSamples1);
            System.out.println(numSamples2);
            System.out.println(numSamples3);            

            // The second argument is the ATWD channel index, 0 to 3. For example, "5 2 32 64 128
            // 128" as arguments 2 to 7 gives FADC 5, sample size 2 and counts 32, 64, 128 and 128.
            dfConf.setChanNumSamples(numSamples0, 0);
            dfConf.setChanNumSamples(numSamples1, 1);
            dfConf.setChanNumSamples(numSamples2, 2);
            dfConf.setChanNumSamples(numSamples3, 3);
            // The same sampleSize is applied to all four channel indices 0 to 3.
            for (int i=0; i<4; i++) {
                dfConf.setChanSampleSize(sampleSize, i);
            }

            System.out.println("Sending the DataFmtConfig object.");
            success = dhc.configureDataFmt((byte) 1, dfConf);
            // This text is printed whatever the reply is; the true or false printed on the next
            // line is the result.
            System.out.println("Data Format for dom " + domID + " was successful:");
            System.out.println(success);
        } catch (Exception e) { e.printStackTrace(System.out); }

    }

}
