/*
 * Sleeps for the run length and then tells the given DataThroughputTh to stop; if interrupted, it
 * only prints the exception and never stops it.
 */
package icecube.daq.domhub.test;

public class DataThroughputTimer implements Runnable
{

  private long runlength = 10000;
  private DataThroughputTh dataThread;
  
  DataThroughputTimer(long time, DataThroughputTh dataTakingObj)
  {
    // Seconds are converted to milliseconds for Thread.sleep; e.g. 30 becomes 30000.
    runlength = time * 1000;
    dataThread = dataTakingObj;
  }

  public void run()
  {
    try
    {
      Thread.sleep(runlength);
      dataThread.setTakeData(false);
    }
    catch (InterruptedException ie)
    {
      System.out.println(ie);
    }
  }
}
