/*
 * Looks up the hub over RMI and asks it to turn off power to one channel or pair on one card. It
 * then prints the card and channel numbers and the status object the call returns.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.CabledChannelStatus;
import icecube.daq.domhub.common.DOMHubCom;

import java.rmi.Naming;

public class TestDisableChannelPwr {

    private static String rmiHost = "localhost";
    private static DOMHubCom dhc;

    private static int cardNum = 0;
    private static int chanNum = 0;


    public static void main(String[] args)
    {


        // With no arguments, the defaults localhost, card 0 and channel 0 are used. Any count
        // other than three prints a notice and also keeps all three defaults rather than stopping.
        if(args.length > 0)
        {
           if(args.length != 3)
           {
             System.out.println(
             "Command line parameters, if included, must include rmi host"+
             " name, the card number and channel/pair number");
           }
           else
           {
               rmiHost = args[0];
               // Parsing happens outside the try, so a non-numeric card or channel throws
               // NumberFormatException and ends main before any remote call.
               cardNum = new Integer(args[1]).intValue();
               chanNum = new Integer(args[2]).intValue();
           }
        }

        String dhUrl = new StringBuffer().append("rmi://").append(rmiHost).
             append("/domhubapp").toString();

        try{

            dhc = (DOMHubCom) Naming.lookup(dhUrl);

            CabledChannelStatus ccs = dhc.disableChannelPwr(cardNum,chanNum);

            System.out.println(".......");
            System.out.println("Return from DisableChannelPwr:");

            System.out.println(new StringBuffer().append("Card: ").
                                append(cardNum).
                                append(" , Channel: ").
                                append(chanNum).
                                toString());
            // The returned status is printed through its toString.
            System.out.println(ccs);

            System.out.println(".......");

        }
        catch(Exception e)
        {
            // Only the exception's toString is printed here, not its stack trace.
            System.out.println(e);
        }

    }

}
