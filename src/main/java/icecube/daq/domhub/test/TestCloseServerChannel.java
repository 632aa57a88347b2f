/*
 * Asks the DOM hub application found by RMI to close one server channel of a DOM. The host, DOM
 * id, reservation and channel type all come from the command line.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMHubCom;

import java.rmi.Naming;

public class TestCloseServerChannel
{
  private static String rmiHost = "localhost";
  private static DOMHubCom dhc;
  private static String domID = "00013c637d8e";
  private static byte reservation;
  private static byte channelType;

    public static void main(String[] args) {

        if (args.length < 4)
        {
          System.out.println("Usage TestCLoseServerChannel <rmiHost> <domID> <reserveByteValue> <channelByteValue>");
          System.exit(0);
        }
        if (args.length > 0)
        {
          rmiHost = args[0];
          domID = args[1];
          // Byte parsing accepts -128 to 127; other text throws NumberFormatException here,
          // outside the try, which ends main with a stack trace.
          reservation = new Byte(args[2]).byteValue();
          channelType = new Byte(args[3]).byteValue();
        }

        String dhUrl = "rmi://" + rmiHost + "/domhubapp";
        try
        {
            dhc = (DOMHubCom) Naming.lookup(dhUrl);
            System.out.println("Closing server channel for DOM: " + domID + " channelType: " + channelType);
            dhc.closeServerChannel(domID, reservation, channelType);
        }
        catch (Exception e)
        {
            e.printStackTrace(System.out);
        }
    }
}
