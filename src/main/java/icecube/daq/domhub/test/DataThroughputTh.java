/*
 * Measures how fast data arrives from DOMs through a DOM hub application found by RMI. run
 * reserves each DOM, switches its run state, opens one to three non-blocking data sockets per DOM
 * and registers them all with one selector. It then counts bytes read until the flag
 * keepTakingData is cleared. A DataThroughputTimer thread clears it through setTakeData after the
 * requested seconds and wakes the selector so the loop sees the change. Totals are then printed as
 * bytes per second overall and per DOM.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.ChannelTypes;
import icecube.daq.domhub.common.DOMHubCom;
import icecube.daq.domhub.common.DOMSocketChannel;
import icecube.daq.domhub.common.DOMStatusList;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.rmi.Naming;
import java.util.Iterator;

public class DataThroughputTh implements Runnable
{

  private String rmiHost = "localhost";
  private int numDOMs = 1;
  private int numStreams = 1;
  private long time = 30;
  private DOMHubCom dhc;
  /**
   * Scratch buffer reused for every read; its contents are discarded and only the byte counts
   * matter.
   */
  private ByteBuffer bb = ByteBuffer.allocate(20000);
  /**
   * Reservation byte passed to every hub call; runstate is the state each DOM is switched into
   * before its channels are requested.
   */
  public byte reservation = 1;
  public byte runstate = 4;
  /**
   * Volatile because the timer thread writes it while run reads it in its loop.
   */
  private volatile boolean keepTakingData = true;
  private long startTime;
  private long endTime;
  private long byteCount = 0;
  private Selector selector;
  /**
   * Number of channels opened so far; it is the count of used slots in the two arrays and bounds
   * the connect and close loops.
   */
  private int arrayIndex = 0;

  DataThroughputTh( String host, int nDOMs, int nStreams, long time)
  {
    rmiHost = host;
    numDOMs = nDOMs;
    numStreams = nStreams;
    this.time = time;
  }

  public void run()
  {
    String dhUrl = "rmi://" + rmiHost + "/domhubapp";
    try
    {
        dhc = (DOMHubCom) Naming.lookup(dhUrl);
        DOMStatusList dsl = dhc.getDOMStatusList();
        System.out.println("Found available DOMs: " + dsl.getDOMCount());
        System.out.println("......");
        // Asking for as many DOMs as exist, or more, uses the number available; e.g. 5 requested
        // with 3 present gives 3.
        if (dsl.getDOMCount() <= numDOMs)
        { // The requested number of DOMS get reassigned to max number available
          numDOMs = dsl.getDOMCount();
        }
        System.out.println("Using " + numDOMs + " DOMs");
        // Each DOM opens at most three streams, so three slots per DOM are enough for any case of
        // the switch below.
        SocketChannel[] socketChannelArray = new SocketChannel[3*(numDOMs)];
        InetSocketAddress[] addrArray = new InetSocketAddress[3*(numDOMs)];
        for (int i = 0; i < numDOMs; i++)
        {
          String domID = dsl.getDOMStatus(i).getDOMID();
          System.out.println("working to setup dom: " + domID + " on for loop iteration: " + i);
          dhc.reserveDOM(domID, reservation);
          dhc.chgDOMRunState(domID, reservation, runstate);
          // Each case appends channels in a fixed order: waveform data first, then time
          // calibration, then monitor data, so numStreams picks how many of these are opened.
          switch (numStreams)
          {
            case 1:  // channel type 1
            {
              DOMSocketChannel dataChannel = dhc.getServerChannel( domID, reservation, ChannelTypes.WF_DATA);
              InetSocketAddress addr = new InetSocketAddress ( dataChannel.getHost(),
                                                               dataChannel.getPort() );
              SocketChannel sc = SocketChannel.open();
              sc.configureBlocking( false );
              socketChannelArray[arrayIndex] = sc;
              addrArray[arrayIndex] = addr;
              arrayIndex++;
              break;
            } // case 1
            case 2:  // channel types 1 and 3
            {
              DOMSocketChannel dataChannel = dhc.getServerChannel( domID, reservation, ChannelTypes.WF_DATA);
              InetSocketAddress addr = new InetSocketAddress ( dataChannel.getHost(),
                                                               dataChannel.getPort() );
              SocketChannel sc = SocketChannel.open();
              sc.configureBlocking( false );
              socketChannelArray[arrayIndex] = sc;
              addrArray[arrayIndex] = addr;
              arrayIndex++;

              dataChannel = dhc.getServerChannel( domID, reservation, ChannelTypes.TIME_CALIB_DATA);
              addr = new InetSocketAddress ( dataChannel.getHost(),
                                             dataChannel.getPort() );
              sc = SocketChannel.open();
              sc.configureBlocking( false );
              socketChannelArray[arrayIndex] = sc;
              addrArray[arrayIndex] = addr;
              arrayIndex++;
              break;
            } // case 2
            case 3: // channel types 1, 3 and 2
            {
              DOMSocketChannel dataChannel = dhc.getServerChannel( domID, reservation, ChannelTypes.WF_DATA);
              InetSocketAddress addr = new InetSocketAddress ( dataChannel.getHost(),
                                                               dataChannel.getPort() );
              SocketChannel sc = SocketChannel.open();
              sc.configureBlocking( false );
              socketChannelArray[arrayIndex] = sc;
              addrArray[arrayIndex] = addr;
              arrayIndex++;

              dataChannel = dhc.getServerChannel( domID, reservation, ChannelTypes.TIME_CALIB_DATA);
              addr = new InetSocketAddress ( dataChannel.getHost(),
                                             dataChannel.getPort() );
              sc = SocketChannel.open();
              sc.configureBlocking( false );
              socketChannelArray[arrayIndex] = sc;
              addrArray[arrayIndex] = addr;
              arrayIndex++;

              dataChannel = dhc.getServerChannel( domID, reservation, ChannelTypes.MONITOR_DATA);
              addr = new InetSocketAddress ( dataChannel.getHost(),
                                             dataChannel.getPort() );
              sc = SocketChannel.open();
              sc.configureBlocking( false );
              socketChannelArray[arrayIndex] = sc;
              addrArray[arrayIndex] = addr;
              arrayIndex++;
              break;
            } // case 3
            // Any value other than 1, 2 or 3 behaves like case 1, but numStreams itself keeps the
            // given value and is printed that way in the summary.
            default:
            {
              System.out.println("Bad numStreams param.  Using numStreams = 1");
              DOMSocketChannel dataChannel = dhc.getServerChannel( domID, reservation, ChannelTypes.WF_DATA);
              InetSocketAddress addr = new InetSocketAddress ( dataChannel.getHost(),
                                                               dataChannel.getPort() );
              SocketChannel sc = SocketChannel.open();
              sc.configureBlocking( false );
              socketChannelArray[arrayIndex] = sc;
              addrArray[arrayIndex] = addr;
              arrayIndex++;
              break;
            } // default
          } // switch
        } // for numDOMs
        selector = Selector.open();

        // Connect all socketChannels and register with selector
        for (int i=0; i<arrayIndex; i++)
        {
          // On a non-blocking channel, connect may return before the connection is complete, so
          // it is finished before the channel is read.
          socketChannelArray[i].connect(addrArray[i]);
          while (!socketChannelArray[i].finishConnect()) Thread.sleep(10);
          // Registration requires the non-blocking mode set above; a blocking channel cannot be
          // registered with a selector.
          socketChannelArray[i].register( selector, SelectionKey.OP_READ );
        }

        DataThroughputTimer dataTimerThread = new DataThroughputTimer(time, this);
        Thread dataTimerTh = new Thread(dataTimerThread);
        dataTimerTh.start();

        // Timing starts after all connections are made and the timer is running, so setup is not
        // counted in the throughput.
        startTime = System.currentTimeMillis();
        while (keepTakingData == true)
        {
          System.out.println("made it into keepTakingData while loop");
          // select blocks until a channel is readable or setTakeData calls wakeup, which can
          // return zero keys.
          int n = selector.select();
          System.out.println ("select returned: " + n);

          // wait again if select() returned without any
          // keys ready for us
          if ( n == 0 ) {
              continue;
          }
          System.out.println("select has woken up with a value: " + n);
          // Elements in keys are the channels ready for data
          Iterator selectIt = selector.selectedKeys().iterator();
          // Read the data from each readable channel and count the bytes
          while ( selectIt.hasNext() ) {
              SelectionKey key = (SelectionKey) selectIt.next();
              if ( key.isReadable() ) {
                  readData( key );
                  // The key must be removed from the selected set, or it stays there and is handed
                  // back again after the next select.
                  selectIt.remove();
              }
          }
        }
        endTime = System.currentTimeMillis();
        for (int i=0; i<arrayIndex; i++)
        {
          socketChannelArray[i].close();
        }
        selector.close();

        System.out.println("Number of DOMs: " + numDOMs);
        System.out.println("Number of streams per DOM " + numStreams);
        // Duration is in whole seconds by integer division; e.g. 30500 ms gives 30, and 600000
        // bytes over 30 s prints 20000 bytes/second, or 10000 per DOM with two DOMs.
        long duration = (endTime - startTime)/1000;
        System.out.println("Duration of run: " + duration + " seconds");
        System.out.println("Total throughput: " + (byteCount/duration) + " bytes/second");
        System.out.println("Avg throughput/DOM: " + (byteCount/duration)/numDOMs);

    }
    catch (Exception e)
    {
      e.printStackTrace(System.out);
    }
  }

  /**
   * Called from the timer thread; wakeup makes a blocked select return, so run rechecks
   * keepTakingData without waiting for data.
   */
  public void setTakeData(boolean td)
  {
    keepTakingData = td;
    if (selector != null)
    {
      selector.wakeup();
    }
  }

  /**
   * Reads whatever is available on one ready channel into the shared buffer and adds the count to
   * byteCount.
   */
  void readData( SelectionKey key )
    {
        try
        {
            SocketChannel channel = (SocketChannel)key.channel();
            bb.clear();
            int n = channel.read( bb );
            // A negative count means the peer closed the stream; cancelling the key stops the
            // selector from reporting the channel again.
            if ( n < 0 )
            {
                key.cancel();
            }
            else
            {
                byteCount += n;
            }
            System.out.println("Read total bytes from dh app: )" + byteCount);

        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }
    }
}
