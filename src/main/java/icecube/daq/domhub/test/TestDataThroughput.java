/*
 * Parses the hub host, DOM count, stream count and collection time from the command line, echoes
 * each one, and hands them to a DataThroughputTh run on a new thread. main returns right after
 * starting that thread. The JVM stays up while the thread runs because it inherits main's
 * non-daemon status.
 */
package icecube.daq.domhub.test;

public class TestDataThroughput {

    private static String rmiHost = "localhost";
    private static int numDOMs = 1;
    private static int numStreams = 1;
    private static long time = 30;
    
    public static byte reservation = 1;
    public static byte runstate = 4; 

    public static void main(String[] args)
    {

        // Fewer than four arguments prints the usage text and exits with status 0, so the parsing
        // below always has args[0] through args[3].
        if(args.length < 4)
        {
            System.out.println("usage: java icecube.daq.domhub.test.TestDataThroughput rmihost numDOMs numStreams time");
	    System.out.println("numDOMs - the number of DOMs to take data from up to the number of DOMs available");
            System.out.println("numStreams - 1: just wf data, 2: wf data + tcalib 3: wf data + tcalib + monitor");
	    System.out.println("time - number of secs to take data");
	    System.exit(0);
        }

        if (args.length > 1) {
            rmiHost = args[0];
            System.out.println(new StringBuffer().append("rmiHost: ").append(rmiHost).toString());
            // A non-numeric value throws NumberFormatException, which is not caught, so main ends
            // before any thread starts. Each Integer or Long is unboxed into the int or long
            // field.
            numDOMs = new Integer(args[1]);
            System.out.println(new StringBuffer().append("number of DOMs to use: ").append(numDOMs).toString());
            numStreams = new Integer(args[2]);
            System.out.println(new StringBuffer().append("number of data streams: ").append(numStreams).toString());
            time = new Long(args[3]);
            System.out.println(new StringBuffer().append("time of data collection: ").append(time).toString());
        }
        
       

        // The thread gets copies of the parsed values. The static fields are not read again after
        // this point.
        DataThroughputTh dataThread = new DataThroughputTh(rmiHost,numDOMs,numStreams,time);
        Thread dataTh = new Thread(dataThread);
        dataTh.start();
    }

}
