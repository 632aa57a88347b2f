package icecube.daq.domhub.server;

import icecube.daq.domhub.common.CabledChannelStatus;
import icecube.daq.domhub.common.CabledChannelStatusSet;
import icecube.daq.domhub.common.ChannelTypes;
import icecube.daq.domhub.common.ChannelUnavailableException;
import icecube.daq.domhub.common.DHDriverException;
import icecube.daq.domhub.common.DOMConfig;
import icecube.daq.domhub.common.DOMHubCom;
import icecube.daq.domhub.common.DOMRunStates;
import icecube.daq.domhub.common.DOMSet;
import icecube.daq.domhub.common.DOMSocketChannel;
import icecube.daq.domhub.common.DOMStatus;
import icecube.daq.domhub.common.DOMStatusList;
import icecube.daq.domhub.common.DOMUnavailableException;
import icecube.daq.domhub.common.DataFmtConfig;
import icecube.daq.domhub.common.InvalidRunStateException;
import icecube.daq.domhub.common.ReservedDOMException;
import icecube.daq.domhub.common.UnknownChannelTypeException;
import icecube.daq.domhub.core.ChannelDOMArray;
import icecube.daq.domhub.core.DHConfig;
import icecube.daq.domhub.core.DOM;
import icecube.daq.domhub.core.DOMMap;
import icecube.daq.domhub.core.DOMSetTable;
import icecube.daq.domhub.core.DOMTuple;
import icecube.daq.domhub.core.DORCardArray;
import icecube.daq.domhub.driver.CardDriver;
import icecube.daq.domhub.driver.DHDriverFactory;
import icecube.daq.domhub.driver.DHDriverFactoryImpl;
import icecube.daq.domhub.driver.DOMDriver;
import icecube.daq.domhub.driver.DriverConstants;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * <p>Title: The DOMHubComImpl class.</p>
 * <p>Description: The com implementation for the RMI interface to the Driver/DOR.</p>
 * <p>Description: -- NOTES </p>
 * <p>  -- There is no global reservation policy embedded here, instead the
 *          onus of proper reservation and run state setting is left
 *          to the caller.</p>
 */
public class DOMHubComImpl extends UnicastRemoteObject implements DOMHubCom  {

   //----------------------------------------------------------------------
   //   member variables
   //----------------------------------------------------------------------

   private static final Logger   logger = Logger.getLogger(DOMHubComImpl.class);

   private       DHConfig        dhConf     = DHConfig.getInstance();
   private       String          serverHost = dhConf.getRmiHost();

   private final DORCardArray    cards   = DORCardArray.getInstance();
   private       CardDriver      card;

   private final DOMMap          dMap          = DOMMap.getInstance();
   private final ChannelDOMArray  channelToDom  = ChannelDOMArray.getInstance();

   private static boolean didPwrAll = false;

   public DOMHubComImpl() throws java.rmi.RemoteException, DHDriverException {

   }


   //----------------------------------------------------------------------
   //   Public Methods
   //----------------------------------------------------------------------

   /**
    * getCabledChannelStatusSet.
    * Method that returns the current cabled channel status set, unpowered
    * channels but cabled channels are indicated and uncabled channels are not.
    * @throws RemoteException RMI Error
    * @throws DHDriverException Failed installation
    */
   public synchronized CabledChannelStatusSet getCabledChannelStatusSet()
   throws RemoteException, DHDriverException
   {
        logger.debug("Received call to getCabledChannelStatusSet...");
        CabledChannelStatusSet ccsset = new CabledChannelStatusSet();
        try {
            // The 8 cards and 4 channels per card match the limits used by discovery. Only cabled
            // channels are reported, whether powered or not.
            for (int cardNum=0; cardNum<DriverConstants.CARDS_PER_DOMHUB; cardNum++) {
               CardDriver card;
               if ( (card = cards.getCard(cardNum)) != null) {
                  for (int chanNum=0; chanNum<DriverConstants.WIRE_PAIRS_PER_CARD; chanNum++) {
                     if (card.isChannelCabled(chanNum)) {
                        ccsset.addCabledChannelStatus(
                           new  CabledChannelStatus(
                                cardNum,
                                chanNum,
                                card.isChannelPowerOn(chanNum),
                                card.getChannelCurrent(chanNum)));
                     }
                  }
               }
            }
        } catch(Exception e) {
            e.printStackTrace(System.out);
        }

      return ccsset;
   }

   private boolean discoverDOM(
      CardDriver card,
      int channelNum,
      char AorB,
      boolean realDriver
   ) throws DHDriverException
   {
      final int WRITE_BUFLEN = 4096;
      final int READ_BUFLEN  = 8192;
      ByteBuffer writeBuffer = ByteBuffer.allocate(WRITE_BUFLEN);
      ByteBuffer readBuffer  = ByteBuffer.allocate(READ_BUFLEN);

      int cardNum = card.getCardNumber();
      // When nothing communicates on this half of the pair, the method returns false and leaves
      // the maps untouched.
      if (card.isDOMCommunicating(channelNum, AorB)) {

         DHDriverFactory dhDriverFactory = DHDriverFactoryImpl.getInstance();
         DOMDriver dDriver = dhDriverFactory.getDOMDriver(card, channelNum, AorB);
         SocketChannel driverChannel = dDriver.getDriverChannel();

         //send 'r' to DOM
         ByteBuffer bootChar = ByteBuffer.allocate(1);
         bootChar.put((byte)'r');
         bootChar.flip();
         try {
            // Sending 'r' and then waiting 4 seconds gives a DOM that is in config boot time to
            // leave it before its ID is read.
            driverChannel.write(bootChar);
            Thread.sleep(4000);
         } catch (InterruptedException e) {
            e.printStackTrace(System.out);
         }
         catch (IOException e) {
            e.printStackTrace();
            logger.error(e);
         }

         String id = dDriver.getDOMID();
         //always softboot if we are calling discover again.
         dDriver.softboot();

         if (!driverChannel.isConnected()) {
            logger.error("Driver socket is not connected at discover time for DOM: " + id);
         }

         try {
            // Clear out anything on the drivers channel. Especially from softboot, but from modes too.
            // Open a selector so we can watch the channel
            Selector selector = Selector.open();
            // Set it non-blocking as we must with selectors
            driverChannel.configureBlocking(false);
            // Wake us when we can read data in.
            SelectionKey key = driverChannel.register(selector, SelectionKey.OP_READ);
            int n = 0;
            // This waits at most 5 seconds for leftover output and drains only one read. On
            // timeout the method still registers the DOM.
            int selectCount = selector.select(5000);
            if (selectCount == 0) {
               System.out.println("Discover select timed out waiting for read.  Waited 5 seconds.");
            }
            else {
               readBuffer.clear();
               n = driverChannel.read(readBuffer);
               if (n==-1) {
                  logger.error("During DOM discover:  -1 on driver socket read indicating dropped connection.");
                  // A read result of -1 means the socket dropped. This exception is a
                  // DHDriverException, not an IOException, so it leaves the method.
                  throw new DHDriverException("Driver socket is not connected.");
               }
               readBuffer.flip();
               selector.selectedKeys().remove(key);
            }
            selector.close();
         }
         catch (IOException e) {
            e.printStackTrace();
            logger.error(e);
         }

         logger.debug("Found communicating "
            + AorB
            + " DOM: "
            + id
            + " on Card: "
            + cardNum
            + " pair: "
            + channelNum);

         DOM dom = new DOM(dDriver, id);
         // The softboot above left the DOM in iceboot.
         dom.setRunState(DOMRunStates.ICE_BOOT);
         // A DOM is registered in both maps under the same ID. disconnectDOM depends on the
         // channel map to find the ID it removes.
         dMap.addDOM(id, dom);
         channelToDom.setDOMID(cardNum, channelNum, AorB, id);
         return true;
      }

      return false;
   }

   private void disconnectDOM(
      int cardNum,
      int channelNum,
      char AorB
   ) throws ChannelUnavailableException, DHDriverException
   {
      final DOMMap          dMap               = DOMMap.getInstance();
      final ChannelDOMArray channelToDom = ChannelDOMArray.getInstance();
      String domID = channelToDom.getDOMID(cardNum, channelNum,AorB);
      // A null ID means no DOM is mapped on this half of the pair, so there is nothing to tear
      // down.
      if (domID != null) {
         DOM thisDOM = dMap.getDOM(domID);
         // Streams and the proxy channel are stopped before the driver is cleaned up. Both
         // mappings are cleared last, so the DOM stays reachable until teardown ends.
         thisDOM.stopMonitorStream();
         thisDOM.stopTCalibStream();
         thisDOM.stopWfDataStream();
         thisDOM.closeProxyChannel();
         thisDOM.cleanUpDOMDriver();
         channelToDom.setDOMID(cardNum, channelNum, AorB, null);
         dMap.removeDOM(domID);
      }

   }



   /**
    * enableChannelPwr.
    * Enable power and then attempt to find communicating DOMs on that cabled
    * card/channel combination.
    * @param cardNum int   the Card Number
    * @param channelNum int the CableChannel Number
    * @return CabledChannelStatus of the requested channel.
    * @throws RemoteException RMI Error
    * @throws ChannelUnavailableException Card/Cable channel is dead
    * @throws DHDriverException Driver doesn't work
    */
   public synchronized CabledChannelStatus enableChannelPwr(int cardNum, int channelNum)
   throws RemoteException, ChannelUnavailableException, DHDriverException
   {
      logger.debug("Received call to enableChannelPwr on card: "
          + cardNum
          + " channel: "
          + channelNum );

      final DHDriverFactory dhDriverFactory = DHDriverFactoryImpl.getInstance();
      final DOMMap          dMap               = DOMMap.getInstance();
      final ChannelDOMArray channelToDom = ChannelDOMArray.getInstance();
      final int             READ_BUFLEN  = 400;
      final int             WRITE_BUFLEN = 500;

         ByteBuffer readBuffer  = ByteBuffer.allocate(READ_BUFLEN);
         ByteBuffer writeBuffer = ByteBuffer.allocate(WRITE_BUFLEN);
         boolean ADetected = false;
         boolean BDetected = false;
         boolean isPowered = false;

            // Card presence is checked before getCard, so the channel checks below never run on a
            // missing card.
            if (!CardDriver.isCardPresent(cardNum)) {
               throw new ChannelUnavailableException("Card "
                  + cardNum
                  + " is not available" );
            }
                        CardDriver card = cards.getCard(cardNum);

            if (!card.isChannelCabled(channelNum)) {
               throw new ChannelUnavailableException("Card: "
                  + cardNum
                  + " Channel: "
                  + channelNum
                  + " is not available" );
            }

            // Power stays on only if at least one of A or B answers. Otherwise the channel is
            // switched back off.
            card.setChannelPower(channelNum, "on");
            isPowered = true;
            ADetected = discoverDOM(card, channelNum, 'A', true);
            BDetected = discoverDOM(card, channelNum, 'B', true);
            if (!ADetected && !BDetected) {
               card.setChannelPower(channelNum, "off");
               isPowered = false;
            }


      // The current is read after any power-off above, so it shows the channel's final state.
      float current = card.getChannelCurrent(channelNum);

      return new CabledChannelStatus(cardNum, channelNum, isPowered, current);
   }

   /**
    * Attempt to empty a driver channel.
    * Attempting to get rid of a 0-length read to indicate problems with
    * DOM connections.
    * @param domTuple DOMTuple containing DOMDriver to clear
    * @param readBuffer ByteBuffer to use for reading
    * @return true if successful, false if it looks like we lost the connection.
    */
   private static final boolean clearDriverChannel(final DOMTuple domTuple,
                                                   final ByteBuffer readBuffer)
   {
       final DOMDriver dDriver = domTuple.getDDriver();
       boolean succeeded = true;

       // Be sure the driver is currently non-blocking.
       if (dDriver.isBlocking()) {
           try {  // make sure we are not in blocking mode
               dDriver.configureBlocking(false);
           } catch (IOException ioe) {
               logger.error("Couldn't disable blocking", ioe);
           }
       }

       readBuffer.clear();

       // At most three reads are tried, and the loop stops as soon as any byte arrives. A
       // DHDriverException counts as a lost DOM, but the loop still runs through its remaining
       // attempts.
       for (int i = 0; i < 3 && readBuffer.position() == 0; i++) {
           try {
               dDriver.readDev(readBuffer);
           } catch (DHDriverException e) {
               final String errMsg = "While clearing channel for " +
                       domTuple + " -- DOM removed";
               logger.error(errMsg, e);
               succeeded = false;
           }
       }

       // The driver is always left in blocking mode on return, even if it was non-blocking on
       // entry. Callers then write and read with blocking semantics.
       if (!dDriver.isBlocking()) {
           try {  // restore blocking mode
               dDriver.configureBlocking(true);
           } catch (IOException ioe) {
               logger.error("Couldn't enable blocking", ioe);
           }
       }

       readBuffer.clear();

       return succeeded;
   }

   /** Disables power to a channel (two DOMs).
    * @param cardNum int   the Card Number
    * @param channelNum int the CableChannel Number
    * @throws ChannelUnavailableException Card/Cable channel is dead
    * @throws RemoteException RMI Error
    * @throws DHDriverException Driver doesn't work
    * @return CabledChannelStatus of the requested channel.
   */
   public synchronized CabledChannelStatus disableChannelPwr(int cardNum, int channelNum)
    throws RemoteException, ChannelUnavailableException, DHDriverException
   {
      logger.debug("Received call to disableChannelPwr on card: "
          + cardNum
          + " channel: "
          + channelNum );

      final DOMMap dMap = DOMMap.getInstance();
      final ChannelDOMArray channelToDom = ChannelDOMArray.getInstance();

         if (!CardDriver.isCardPresent(cardNum)) {
            throw new ChannelUnavailableException("Card "
               + cardNum
               + " is not available" );
         }

                 CardDriver card = cards.getCard(cardNum);

         if (!card.isChannelCabled(channelNum)) {
            throw new ChannelUnavailableException("Channel "
               + channelNum
               + " is not available" );
         }

         // Power is cut before the DOM objects are torn down. Any stream stop that tries to talk
         // to the DOM happens with the channel unpowered.
         card.setChannelPower(channelNum, "off");

         disconnectDOM(cardNum, channelNum, 'A');
         disconnectDOM(cardNum, channelNum, 'B');

         float current = card.getChannelCurrent(channelNum);

         return new CabledChannelStatus(cardNum, channelNum, false, current);
   }

   /** Powers up all channels (unless power management is disabled) and
    *  discovers the communicating DOMs, moving them into domapp.
    *  A second call without an intervening powerDownAllChannels is a no-op.
    *  @throws java.rmi.RemoteException RMI Error
    *  @throws DHDriverException DOR driver not present or driver failure
    *  @throws IOException RMI Error.
    */

   public synchronized void powerUpAllChannels()
      throws java.rmi.RemoteException, DHDriverException, IOException
   {

      // Too many things will fail miserably if the driver is not in.
      // So check here before we start any of that.
      if (!CardDriver.isDriverPresent()) {
          throw new DHDriverException("DOR Driver not present");
      }

      logger.debug("didPwrAll value: " + didPwrAll);
      // didPwrAll is static, so this guard applies across all instances. Only powerDownAllChannels
      // resets it. If discovery throws partway through, the flag stays true and later calls become
      // no-ops.
      if (didPwrAll) {
          logger.warn("Seem to have called powerUpAllChannels twice. " +
                      " No op on second without intervening powerDownAllChannels.");
          return;
      }

       // The flag is set before discovery runs, so a call that fails partway still blocks a repeat
       // call.
       didPwrAll = true;

      logger.debug("Cleaning up anything left from previous discoveries before doing the discovery process.");
      // Any DOM objects left from an earlier discovery are torn down first, so their IDs and
      // channel mappings are not duplicated or left stale. The loops cover up to 8 cards with 4
      // wire pairs each.
      for(int i=0; i< DriverConstants.CARDS_PER_DOMHUB; i++)
      {
    	  if(cards.getCard(i) != null)
    	  {
    		  for(int j=0; j<DriverConstants.WIRE_PAIRS_PER_CARD; j++)
    		  {
    	          try
    	          {
    				disconnectDOM(i, j, 'A');
    				disconnectDOM(i, j, 'B');
    			} catch (ChannelUnavailableException e) {
    				// ignored, nothing to clean up on this channel
    			}
    		  }
    	  }
      }



      //Get some values for the soon to follow discover business
      final boolean cyclePwrOnMissingDomBoot = DHConfig.getInstance().getCyclePwrOnMissingDomBoot();
      final boolean noPwrMgmt = DHConfig.getInstance().getNoPwrMgmt();
      final String ignoreDOM =DHConfig.getInstance().getIgnoreDOM();

      //Parse the ignoreDOM string and put the VALUES in a set.
      final Set ignoreDOMSet = new HashSet();

      // An empty ignoreDOM string splits into one empty entry. Such an entry never matches a DOM
      // key, which is always card digit, pair digit and letter, for example "03B" for card 0, pair
      // 3, DOM B.
      String [] result = ignoreDOM.split(",");
      for (int x=0; x<result.length; x++)
      {
    	  ignoreDOMSet.add(result[x].toUpperCase());
      }

      //For output messages.
      final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM d yyyy HH:mm:ss z");

      if (noPwrMgmt) {
          logger.info("Discovering DOMs without Power Management: "
                  + dateFormat.format(new Date()));
          logger.info("  noPwrMgmt=true: this will only find already powered communicating DOMs");
      } else {
          logger.info("Powering Up All Channels: " + dateFormat.format(new Date()));
          CardDriver.setAllChannelPower("on");
          try{
              logger.info("Discovery: Sleep 3 secs after power on all cables");
              Thread.sleep(3000L);
          } catch (InterruptedException ie) {
              logger.error(ie);
          }
      }

      //Lets see what we have...

      Set nonCommDOMTuples = new HashSet(60);
      Set commDOMTuples    = new HashSet(60);

      //Determine which DOMs are communicating and which are not for
      //   all possible DOMs.
      for(int i=0; i<DriverConstants.CARDS_PER_DOMHUB; i++) {
         // If the card exists in cards[]
         if ( cards.getCard(i) != null) {
            //Check all 8 DOMs (4 pairs, 2 doms)
            for(int j=0; j<DriverConstants.WIRE_PAIRS_PER_CARD; j++) {
               // Runs over 'A' and 'B' only, since 'C' ends the loop.
               for(char ch='A'; ch<'C'; ch++) {
                  DOMTuple domTuple = new DOMTuple(i, j, ch);
                  if (cards.getCard(i).isDOMCommunicating(j,ch)) {
                     //Build the String to compare with the ignoreDOMSet
                     String currentDOM = Integer.toString(i) + Integer.toString(j) + ch;
                     //If the DOM is in the ignoreDOMSet I don't want to add to
                     //   commDOMTuples.
                     if (ignoreDOMSet.contains(currentDOM)) {
                    	 logger.info("Excluding DOM: " + currentDOM + " from ignoreDOMSet");
                     } else {
                    	commDOMTuples.add(domTuple);
                     }
                  } else {
                     nonCommDOMTuples.add(domTuple);
                  }
               }
            }
         }
      }

      //Now check to see if we find any comm DOMs that were missed in
      //   the first round by cycling the power.
      if (!nonCommDOMTuples.isEmpty() && cyclePwrOnMissingDomBoot && !noPwrMgmt) {
            logger.info("Discovery: No response from one of the card-channel-subchannel tuples.\n " +
                  "Cycle power to all cables and rediscover communicating DOMs.");
            // In case they are in a weird config boot message state, lets clear it all
            // and start over.
            commDOMTuples.clear();
            CardDriver.setAllChannelPower("off");
            try{
               logger.info("Discovery: sleeping 1.5 seconds after power down " +
                           "on power cycle");
               Thread.sleep(1500);
            } catch(InterruptedException ie) {
                logger.error(ie);
            }
            // Power up again and see what we have this time.
            CardDriver.setAllChannelPower("on");
            try{
               logger.info("Discovery: sleeping 3 secs after power on " +
                           "on power cycle");
               Thread.sleep(3000);
            } catch(InterruptedException ie) {
                logger.error(ie);
            }
            for(int i=0; i<DriverConstants.CARDS_PER_DOMHUB; i++) {
               if (cards.getCard(i) != null) {
                  for(int j=0; j<DriverConstants.WIRE_PAIRS_PER_CARD; j++) {
                     // This second scan also checks ignoreDOMSet, so an ignored DOM that
                     // communicates after the cycle is still excluded.
                     DOMTuple domtupA = new DOMTuple(i,j,'A');
                     if (cards.getCard(i).isDOMCommunicating(j,'A')
                           && !ignoreDOMSet.contains(domtupA.toString())) {
                        commDOMTuples.add(domtupA);
                        if(nonCommDOMTuples.contains(domtupA)) {
                           logger.info("DOM at " + i + j + "A only appeared after a cable power cycle.");
                        }
                     }
                     DOMTuple domtupB = new DOMTuple(i,j,'B');
                     if (cards.getCard(i).isDOMCommunicating(j,'B')
                           && !ignoreDOMSet.contains(domtupB.toString())) {
                        commDOMTuples.add(domtupB);
                        if(nonCommDOMTuples.contains(domtupB)) {
                           logger.info("DOM at " + i + j + "B only appeared after a cable power cycle.");
                        }
                     }
                  }
               }
            }
      }

      final int WRITE_BUFLEN = 4096;
      final int READ_BUFLEN  = 8192;
      // Only readBuffer is used below.
      ByteBuffer writeBuffer = ByteBuffer.allocate(WRITE_BUFLEN);
      ByteBuffer readBuffer  = ByteBuffer.allocate(READ_BUFLEN);

      //Try putting all comm DOMS in Config mode (warm reboot behaviour with in-ice machine)
      ByteBuffer bootChar = ByteBuffer.allocate(1);
      bootChar.put((byte)'r');

      // This holds "testdomapp" plus CR LF, which is 12 bytes in a 14-byte buffer. After flip()
      // the limit is 12, so only those bytes are sent.
      ByteBuffer domappCmd =      ByteBuffer.allocate(14);
      domappCmd.put((byte)'t').put((byte)'e').put((byte)'s').put((byte)'t');
      domappCmd.put((byte)'d').put((byte)'o').put((byte)'m').put((byte)'a').put((byte)'p').put((byte)'p');
      domappCmd.put((byte)'\r').put((byte)'\n');
      domappCmd.flip();

      DHDriverFactory dhDriverFactory = DHDriverFactoryImpl.getInstance();
      String domappVerStr=null;
      domappVerStr = "x.xx.xx";

      if (noPwrMgmt) {
          logger.debug("Getting drivers for " + commDOMTuples.size() + " DOMS");
      } else {
          logger.debug("About to send 'r' to " + commDOMTuples.size() + " DOMs in case they are in config boot");
      }

      //If clearing the driver channel fails, we are not allowed to use the
      //   DOM and so we take it out of the iterator here.
      Iterator commDOMTupleIterator = commDOMTuples.iterator();
      while(commDOMTupleIterator.hasNext()) {
    	  DOMTuple domTuple = (DOMTuple)commDOMTupleIterator.next();
    	  logger.debug("Getting driver for " + domTuple);
    	  DOMDriver dDriver = dhDriverFactory.getDOMDriver(cards.getCard(domTuple.getCardNum()), domTuple.getWirepair(), domTuple.getAorB());
    	  domTuple.setDDriver(dDriver);

    	  // clear out what is on the driver channels
    	  // Remember, vanilla TCP reads return zero bytes if there is nothing that is ready
    	  // for reading.
    	  if (!clearDriverChannel(domTuple, readBuffer)) {
    		  commDOMTupleIterator.remove();
    		  continue;
    	  }
    	  if (!noPwrMgmt) {
    		  logger.debug("Sending 'r' to " + domTuple);
    		  // The same one-byte 'r' buffer is used for every DOM. flip() rewinds it after each
    		  // write, so each write sends exactly that one byte.
    		  bootChar.flip();
    		  try {
    			  dDriver.writeDev(bootChar);
    		  } catch (DHDriverException e) {
    			  final String errMsg = "While sending 'r' to " + domTuple;
    			  logger.error(errMsg, e);
    		  }
    	  }
      }


      //And sleep a little to allow the DOMs to leave config boot.
      if (!noPwrMgmt) {
          // Only DOMs that were sent 'r' need this wait to leave config boot.
          try{
              logger.info("Discovery: sleeping 4.5 seconds after moving out of config boot for fpga reload");
              Thread.sleep(4500);
          } catch(InterruptedException e) {
        	  logger.error("While sleeping after moving out of config boot", e);
          }
      }


      if (noPwrMgmt) {
         logger.debug("About to softboot all non excluded DOMs...");
         commDOMTupleIterator = commDOMTuples.iterator();
         while(commDOMTupleIterator.hasNext()) {

            DOMTuple domTuple = (DOMTuple)commDOMTupleIterator.next();
            DOMDriver dDriver = domTuple.getDDriver();


            logger.debug("Softbooting " + domTuple);
            // In the noPwrMgmt case no 'r' was sent, so a softboot is what brings each DOM into a
            // known boot state before the testdomapp command. This assumes every remaining tuple
            // already has a driver set by the first loop.
            dDriver.softboot();
         }
         try{
            logger.info("Discovery: sleeping 4.5 seconds during softboot for "+
            		"noPwrMgmt case.");
            Thread.sleep(4500);
         } catch(InterruptedException e) {
             logger.error("While sleeping during noPwrMgmt softboot", e);
         }
      }

      commDOMTupleIterator = commDOMTuples.iterator();
      while (commDOMTupleIterator.hasNext()) {
    	  DOMTuple domTuple = (DOMTuple)commDOMTupleIterator.next();
    	  DOMDriver dDriver = domTuple.getDDriver();

          logger.debug("Get ID for DOM " + domTuple);
          String id;
          try {
              id = dDriver.getDOMID();
          }catch (DHDriverException dhde) {
        	  dhde.printStackTrace();
        	  logger.error(dhde);
        	  commDOMTupleIterator.remove();
        	  continue;
          }

          logger.debug("DOM " + domTuple + " has ID " + id);

          DOM dom = new DOM(dDriver, id);
          dMap.addDOM(id, dom);
          channelToDom.setDOMID(domTuple.getCardNum(), domTuple.getWirepair(), domTuple.getAorB(), id);
          
          // domappCmd is shared by all DOMs. It has to be rewound each time because writeDev
          // advances its position. flip() sets the limit to the old position, so this rewind only
          // holds while each write consumes the whole 12-byte command.
          if(domappCmd.position() != 0) domappCmd.flip();
          // clear out what is on the driver channels
          // Remember, vanilla TCP reads return zero bytes if there is nothing that is ready
          // for reading.
          if (!clearDriverChannel(domTuple, readBuffer)) {
              commDOMTupleIterator.remove();
              continue;
          }
          logger.debug("writing domappCmd to DOM " + domTuple);
          try {
              dDriver.writeDev(domappCmd);
          } catch(DHDriverException e) {
              e.printStackTrace();
              logger.error(e);
          }
      }

      //And now sleep a little more to allow those to get sent and all switched over to domapp
      //     reload of FPGA
      try{
          logger.info("Discovery: sleeping 4.5 seconds while moving to domapp for FPGA reload");
          Thread.sleep(4500);
      } catch (InterruptedException e) {
          e.printStackTrace();
          logger.error(e);
      }


     commDOMTupleIterator = commDOMTuples.iterator();
     while (commDOMTupleIterator.hasNext()) {
         DOMTuple domTuple = (DOMTuple)commDOMTupleIterator.next();
         DOMDriver dDriver = domTuple.getDDriver();
         String id;
         try {
             // Asking for the ID a second time checks that the DOM still answers after the switch
             // to domapp. A failure drops the tuple here. The DOM object and channel mapping added
             // in the loop above stay in place.
             id = dDriver.getDOMID();
         }catch (DHDriverException dhde) {
             dhde.printStackTrace();
             logger.error(dhde);
             // If this fails something went wrong with the domapp command.
             // Assume that the warm restart did not work and remove this DOM
             // from consideration.
             commDOMTupleIterator.remove();
             continue;
         }
         
         // Drain any pending output from the DOM.
         try {
             // This read happens right after getDOMID, before the version query, so leftover
             // output is not taken as part of the reply. Clearing the buffer afterwards lets the
             // next DOM reuse it.
             dDriver.readDev(readBuffer);
             readBuffer.clear();
         } catch (DHDriverException e) {
             e.printStackTrace();
             logger.error(e);
         }

          try {
               // The result of this first lookup is discarded. If the ID is not mapped, the call
               // after it has no DOM to ask.
               dMap.getDOM(id);
               domappVerStr = dMap.getDOM(id).getDOMAppReleaseVersion();
          } catch (InvalidRunStateException e) {
               logger.error(id + ": in discovery called getDOMAppReleaseVersion while runstate != DOM_APPLICATION");
          }
          logger.info("Discovered DOM: "
             + id
             + " on "
             + domTuple
             + " running domapp: "
             + domappVerStr);
     }
   }

   /**
    * powerDownAllChannels  Powers down all channelCards available to the Hub
    * (unless power management is disabled) and drops all DOM objects.
    * @throws RemoteException RMI Error
    * @throws DHDriverException Driver doesn't work
    * @throws IOException RMI Error
    */
   public synchronized void powerDownAllChannels()
      throws java.rmi.RemoteException, DHDriverException, IOException
   {
      if (!CardDriver.isDriverPresent()) {
          throw new DHDriverException("DOR Driver not present");
      }

      // Clearing the flag first allows a later powerUpAllChannels to run discovery again, even if
      // teardown below throws.
      didPwrAll = false;
      final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM d yyyy HH:mm:ss z");
      
      final boolean noPwrMgmt = DHConfig.getInstance().getNoPwrMgmt();
      
      if (noPwrMgmt) {
          logger.info("Powering Down All Channels - but noPwrMgmt=true. Dropping DOM objects: " + dateFormat.format(new Date()));
      } else {
          logger.info("Powering Down All Channels: " + dateFormat.format(new Date()));
          CardDriver.setAllChannelPower("off");
      }
      
      // DOM objects are dropped even with noPwrMgmt, when the power stays on. A later powerUp has
      // to rediscover them.
      for(int i=0; i< DriverConstants.CARDS_PER_DOMHUB; i++)
      {
    	  if(cards.getCard(i) != null)
    	  {
    		  for(int j=0; j<DriverConstants.WIRE_PAIRS_PER_CARD; j++)
    		  {
    	          try
    	          {
    				disconnectDOM(i, j, 'A');
    				disconnectDOM(i, j, 'B');
    			} catch (ChannelUnavailableException e) {
    				// ignored, nothing to clean up on this channel
    			}
    		  }
    	  }
      }
      
   }

   /**
    * Discover Communicating Channels.
    * Not supported; always throws.
    * @return never returns normally
    * @throws RemoteException RMI Error
    * @throws DHDriverException always, the method is unsupported
    * @throws IOException RMI failure.
    */
   public DOMStatusList discoverAllDOMs()
      throws java.rmi.RemoteException, DHDriverException, IOException
   {
      logger.debug("Received call to discoverAllDOMs() " +
                   "returning an Exception, this is not a supported method.");
      throw new DHDriverException("Call to unsupported method " +
                                  "discoverAllDOMs.  Check your testdaq " +
                                  "control version.");
   }


   /**
    * getDOMStatusList
    * @return DOMStatusList of DOMs.
    * @throws RemoteException RMI Error
    */
   public synchronized DOMStatusList getDOMStatusList()
      throws java.rmi.RemoteException
   {
      logger.debug("Received call to getDOMStatusList");

      final DOMMap dMap = DOMMap.getInstance();

         Set dIDSet = dMap.getDomIDSet();
         Iterator it = dIDSet.iterator();
         String domID;
         DOMStatusList dslist = new DOMStatusList();

         while(it.hasNext()) {
            domID = (String) it.next();
            DOM dom = dMap.getDOM(domID);
            dslist.addDOMStatus( dom.getStatus() );
         }

         return dslist;
   }

   /**
    * reserveDOM.
    * @param domID String dom ID
    * @param reservation byte
    * @return DOMStatus of the selected DOM.
    * @throws RemoteException RMI Error
    * @throws DOMUnavailableException domID not found on powered cards
    * @throws ReservedDOMException
    */
   public synchronized DOMStatus reserveDOM(String domID, byte reservation)
      throws RemoteException, DOMUnavailableException, ReservedDOMException
   {
      logger.debug("Received call to reserveDOM for DOM: " + domID);

      DOMMap dmap = DOMMap.getInstance();

          if (!dmap.containsDOM(domID)) {
             // Only DOMs found by discovery are in the map. A DOM on an unpowered or undiscovered
             // channel is rejected here.
             throw new DOMUnavailableException(
                "DOM ID parameter does not match a DOM on " +
                "currently powered channels.");
          }

          // The reservation is overwritten with no check of any existing one. Enforcing exclusive
          // use is left to the caller.
          dmap.getDOM(domID).setReservation(reservation);

          return dmap.getDOM(domID).getStatus();
   }

   /**
    * reserveDOMSet.
    * @param domSetName String
    * @param reservation byte
    * @return DOMStatusList status of all known DOMs.
    * @throws RemoteException RMI Error
    * @throws DOMUnavailableException DOM is not available
    * @throws ReservedDOMException   DOM is already in use.
    * @throws IllegalArgumentException DOM set has not been defined.
    */
   public DOMStatusList reserveDOMSet(String domSetName, byte reservation )
      throws RemoteException, DOMUnavailableException,
         ReservedDOMException, IllegalArgumentException
   {
      logger.debug("Received call to reserveDOMSet");

      final DOMMap dMap = DOMMap.getInstance();

          if (!DOMSetTable.getInstance().containsDOMSet(domSetName)) {
             throw new IllegalArgumentException(
                "DOM Set: " + domSetName + " has not been defined." );
          }

          DOMSet dSet = DOMSetTable.getInstance().getDOMSet(domSetName);
          String domID;
          Iterator dSetIt = dSet.iterator();

          // The DOMs are reserved one by one, so if a later one is missing, the earlier ones keep
          // their new reservation.
          while(dSetIt.hasNext())
          {
             domID = (String) dSetIt.next();

             if (!dMap.containsDOM(domID))
                throw new DOMUnavailableException(
                   "DOM ID parameter: "
                    + domID
                    + " does not match a DOM on "
                    + "currently powered channels." );

             dMap.getDOM(domID).setReservation(reservation);
          }

          // The returned list covers every known DOM, not just those in the set.
          Set dIDSet = dMap.getDomIDSet();
          Iterator it = dIDSet.iterator();

          DOMStatusList dslist = new DOMStatusList();

          while(it.hasNext())
          {
             domID = (String) it.next();
             DOM dom = dMap.getDOM(domID);
             dslist.addDOMStatus( dom.getStatus() );
          }

          return dslist;
   }

   /**
    * chgDOMRunState.
    * @param domID String
    * @param reservation byte
    * @param runstate byte
    * @return DOMStatus of changed DOM
    * @throws RemoteException RMI Error
    * @throws DOMUnavailableException DOM is not available
    * @throws InvalidRunStateException DOM is in invalid run state
    * @throws ReservedDOMException DOM is already in use.
    * @throws DHDriverException Driver is broken.
    */
   public synchronized DOMStatus chgDOMRunState(String domID, byte reservation, byte runstate)
      throws RemoteException, DOMUnavailableException,
         InvalidRunStateException, ReservedDOMException, DHDriverException
   {
      logger.debug("Received call to chgDOMRunState for DOM: " + domID);

      final DOMMap dmap = DOMMap.getInstance();

          if (!dmap.containsDOM(domID)) {
             throw new DOMUnavailableException("DOM ID parameter does not "
                + "match a DOM on currently powered channels." );
          }

          // The caller must pass the same reservation byte the DOM currently holds. Any other
          // value is refused.
          if (reservation != dmap.getDOM(domID).getReservation()) {
             throw new ReservedDOMException(
                "DOM must be reserved before its run state can be changed." );
          }

          DOM dom = dmap.getDOM(domID);
          dom.changeRunState(runstate);

          return dmap.getDOM(domID).getStatus();
   }

   /**
    * chgDOMSetRunState.
    * @param domSetName String
    * @param reservation byte
    * @param runstate byte
    * @return DOMStatusList
    * @throws RemoteException RMI Error
    * @throws DOMUnavailableException DOM is not available
    * @throws InvalidRunStateException DOM is in invalid run state
    * @throws ReservedDOMException DOM is already in use.
    * @throws DHDriverException Driver is broken.
    * @throws IllegalArgumentException DOM set has not been defined
    */
   public DOMStatusList chgDOMSetRunState(
      String domSetName,
      byte reservation,
      byte runstate)
      throws RemoteException,
         DOMUnavailableException,
         InvalidRunStateException,
         ReservedDOMException,
         DHDriverException,
         IllegalArgumentException
   {
      String domID;
      logger.debug("Received call to chgDOMSetRunState for DOMSet: " + domSetName);

      if (!DOMSetTable.getInstance().containsDOMSet(domSetName)) {
         throw new IllegalArgumentException(
            "DOM Set: "
            + domSetName
            + " has not been defined.");
      }

      final DOMSet dSet = DOMSetTable.getInstance().getDOMSet(domSetName);
      final DOMMap dMap = DOMMap.getInstance();

         Iterator it = dSet.iterator();
         // All reservations are checked before any run state is changed. A DOM in the set but
         // not in the map is not checked for. The returned list covers every known DOM.
         while(it.hasNext()) {
            domID = (String) it.next();
            if (reservation != dMap.getDOM(domID).getReservation()) {
                throw new ReservedDOMException(
                   "DOM: "
                    + domID
                    + " must be "
                    + "reserved before its run state can be changed.");
            }
         }
         it = dSet.iterator();
         while(it.hasNext()) {
            dMap.getDOM((String) it.next()).changeRunState(runstate);
         }

         Set dIDSet = dMap.getDomIDSet();
         it = dIDSet.iterator();
         DOMStatusList dslist = new DOMStatusList();
         while (it.hasNext()) {
            domID = (String) it.next();
            DOM dom = dMap.getDOM(domID);
            dslist.addDOMStatus( dom.getStatus() );
         }

         return dslist;
   }

   /**
    * softbootDOM
    * Method that revitalizes a live DOM by putting it back in boot status.
    * @param domID String dom ID
    * @param reservation byte
    * @return DOMStatus
    * @throws RemoteException RMI Error
    * @throws DOMUnavailableException Dom is unreachable
    * @throws InvalidRunStateException DOM is in invalid state
    * @throws ReservedDOMException
    * @throws DHDriverException Driver local error
    */
   public synchronized DOMStatus softbootDOM(String domID, byte reservation)
      throws RemoteException, DOMUnavailableException,
         InvalidRunStateException, ReservedDOMException, DHDriverException
   {
      logger.debug("Received call to softboot reset DOM: " + domID);

      final DOMMap dmap = DOMMap.getInstance();

          if (!dmap.containsDOM(domID)) {
             throw new DOMUnavailableException("DOM ID parameter does not "
                + "match a DOM on currently powered channels." );
          }

          if (reservation != dmap.getDOM(domID).getReservation() )
                throw new ReservedDOMException(
                   "DOM must be reserved before its run state can be" +
                    " changed." );

          DOM dom = dmap.getDOM(domID);
          dom.resetDOM();

          return dmap.getDOM(domID).getStatus();
   }

   /**
    * configureDOM.
    * @param reservation byte
    * @param domConf DOMConfig
    * @return DOMConfig
    * @throws RemoteException RMI Error
    * @throws DOMUnavailableException Dom is unreachable
    * @throws InvalidRunStateException DOM is in invalid state
    * @throws ReservedDOMException
    * @throws DHDriverException Driver local error
    */
   public synchronized DOMConfig configureDOM(byte reservation,
                                              DOMConfig domConf)
      throws RemoteException, DOMUnavailableException,
         InvalidRunStateException, DHDriverException, ReservedDOMException
   {
      String domID = domConf.getDomID();

      logger.debug("Received call to configureDOM for DOM: " + domID);

      final DOMMap dmap = DOMMap.getInstance();

          if (!dmap.containsDOM(domID)) {
             throw new DOMUnavailableException("DOM ID parameter does not "
                + "match a DOM on currently powered channels." );
          }

          if (reservation != dmap.getDOM(domID).getReservation() ) {
                throw new ReservedDOMException(
                   "DOM must bereserved before it is configured" );
          }

          if (dmap.getDOM(domID).getRunState() != DOMRunStates.DOM_APPLICATION) {
             throw new InvalidRunStateException(
                "DOM needs to be in DOM_APPLICATION run state in order to "
                 + "configure it." );
          }

          return dmap.getDOM(domID).configure(domConf);
   }

   /**
    * configureDOMSet
    * Not implemented; always throws.
    * @param domSetName String
    * @param reservation byte
    * @param domConf DOMConfig
    * @throws RemoteException always, the method is not implemented
    * @throws InvalidRunStateException dom is in invalid run state.
    * @throws DHDriverException Driver has problems
    * @throws IllegalArgumentException bad argument
    * @throws DOMUnavailableException DOM is unavailable
    * @throws ReservedDOMException DOM is in use already
    * @return DOMSet
    */
   public DOMSet configureDOMSet(
      String domSetName,
      byte reservation,
      DOMConfig domConf)
      throws RemoteException, DOMUnavailableException,
         ReservedDOMException, InvalidRunStateException,
         ReservedDOMException, DHDriverException, IllegalArgumentException
   {
      logger.debug("Received call to configureDOMSet -- not implemented");
      throw new java.rmi.RemoteException(
         "The configureDOMSet is not yet implemented on this DH App Server");

   }

   /**
    * configureDataFmt.
    * @param reservation byte
    * @param dfConf DataFmtConfig
    * @return boolean
    * @throws RemoteException RMI Error
    * @throws DOMUnavailableException Dom is unreachable
    * @throws InvalidRunStateException DOM is in invalid state
    * @throws ReservedDOMException Reservation is Unavailable
    * @throws DHDriverException Driver local error
    */
   public synchronized boolean configureDataFmt(byte reservation, DataFmtConfig dfConf)
      throws RemoteException, DOMUnavailableException,
         InvalidRunStateException, DHDriverException, ReservedDOMException
   {
      String domID = dfConf.getDomID();

      logger.debug("Received call to configureDataFormat for DOM: " + domID);

      final DOMMap dmap = DOMMap.getInstance();

          if (!dmap.containsDOM(domID)) {
             throw new DOMUnavailableException("DOM ID parameter does not "
                + "match a DOM on currently powered channels." );
          }

          if (reservation != dmap.getDOM(domID).getReservation() ) {
                throw new ReservedDOMException(
                   "DOM must bereserved before data format configured" );
          }

          if (dmap.getDOM(domID).getRunState() != DOMRunStates.DOM_APPLICATION) {
             throw new InvalidRunStateException(
                "DOM needs to be in DOM_APPLICATION run state in order to "
                 + "configure data format." );
          }

          return dmap.getDOM(domID).configDataFmt(dfConf);
   }

   /**
    * configureDOMSetDataFmt
    * Not implemented; always throws.
    * @param domSetName String
    * @param reservation byte
    * @param dfConf DataFmtConfig
    * @throws RemoteException always, the method is not implemented
    * @throws DOMUnavailableException DOM is unavailable
    * @throws ReservedDOMException DOM is in use
    * @throws InvalidRunStateException DOM is in invalid state
    * @throws DHDriverException Driver problems
    * @return DOMSet
    */
   public DOMSet configureDOMSetDataFmt(
      String domSetName,
      byte reservation,
      DataFmtConfig dfConf)
      throws RemoteException, DOMUnavailableException,
          ReservedDOMException, InvalidRunStateException, DHDriverException
   {
      logger.debug("Received call to configureDOMSetDataFmt -- not implemented");
      throw new java.rmi.RemoteException(
         "The configureDOMSet is not yet implemented on this DH App Server");

   }

   /**
    * configureMonitorIntervals.
    *
    * @param domID String  DOM-ID
    * @param reservation byte  channel reservation
    * @param hwIValue long  hardware monitor interval
    * @param confIValue long  configuration poll interval
    * @return boolean
    * @throws RemoteException RMI Error
    * @throws DOMUnavailableException Dom is unreachable
    * @throws InvalidRunStateException DOM is in invalid state
    * @throws ReservedDOMException Reservation is Unavailable
    * @throws DHDriverException Driver local error
    */
   public synchronized boolean configureMonitorIntervals(String domID, byte reservation, long hwIValue, long confIValue)
      throws RemoteException, DOMUnavailableException,
         InvalidRunStateException, DHDriverException, ReservedDOMException
   {
      logger.debug("Received call to configure monitor intervals for DOM: " + domID);

      final DOMMap dmap = DOMMap.getInstance();

          if (!dmap.containsDOM(domID)) {
             throw new DOMUnavailableException("DOM ID parameter does not "
                + "match a DOM on currently powered channels." );
          }

          if (reservation != dmap.getDOM(domID).getReservation() ) {
                throw new ReservedDOMException(
                   "DOM must bereserved before monitor intervals are configured" );
          }

          if (dmap.getDOM(domID).getRunState() != DOMRunStates.DOM_APPLICATION) {
             throw new InvalidRunStateException(
                "DOM needs to be in DOM_APPLICATION run state in order to "
                 + "configure monitor intervals." );
          }

          return dmap.getDOM(domID).configMoniIntervals(hwIValue, confIValue);
   }


   /**
    * getServerChannel.
    * @param reservation byte
    * @param channelType byte
    * @param domID String
    * @return DOMSocketChannel
    * @throws RemoteException RMI Error
    * @throws UnknownChannelTypeException DOM Data Type is Unrecognized
    * @throws DOMUnavailableException DOM is not reachable
    * @throws ReservedDOMException DOM is already in use
    * @throws InvalidRunStateException DOM is in an invalid RunState
    */
   public synchronized DOMSocketChannel getServerChannel(
      String domID, byte reservation, byte channelType)
         throws RemoteException, UnknownChannelTypeException,
             ReservedDOMException, DOMUnavailableException, InvalidRunStateException
   {
      int port;

      String chanStr = "unrecognized";
      if (channelType == ChannelTypes.WF_DATA) chanStr = "WF_DATA";
      if (channelType == ChannelTypes.MONITOR_DATA) chanStr = "MONITOR_DATA";
      if (channelType == ChannelTypes.TIME_CALIB_DATA) chanStr = "TIME_CALIB_DATA";
      if (channelType == ChannelTypes.SERIAL_COM_SESSION) chanStr = "PROXY_CONNECTION";

      logger.debug("Received call to get " + chanStr + " ServerChannel for DOM: " + domID);

      final DOMMap dmap = DOMMap.getInstance();

          if (!dmap.containsDOM(domID)) {
             throw new DOMUnavailableException("DOM ID parameter does not " +
                                               "match a DOM on currently " +
                                               "powered channels." );
          }

          if (reservation != dmap.getDOM(domID).getReservation() ) {
                throw new ReservedDOMException("DOM must bereserved before it " +
                                               "is configured" );
          }

          switch(channelType) {

             case ChannelTypes.WF_DATA:
                if (dmap.getDOM(domID).getRunState() != DOMRunStates.DOM_APPLICATION) {
                   throw new InvalidRunStateException("DOM Must Be Running" +
                                                      " the DOM Application" +
                                                      " to create data stream.");
                }
                port = dmap.getDOM(domID).startWfDataStream();
                break;

             case ChannelTypes.MONITOR_DATA:
                if (dmap.getDOM(domID).getRunState() != DOMRunStates.DOM_APPLICATION) {
                   throw new InvalidRunStateException("DOM Must Be Running" +
                                                      " the DOM Application" +
                                                      " to create monitor stream.");
                }
                port = dmap.getDOM(domID).startMonitorStream();
                break;

             case ChannelTypes.TIME_CALIB_DATA:
                port = dmap.getDOM(domID).startTCalibStream();
                break;

             case ChannelTypes.SERIAL_COM_SESSION:
                if (dmap.getDOM(domID).getRunState() == DOMRunStates.DOM_APPLICATION) {
                   throw new InvalidRunStateException("DOM is not running" +
                                                      " a serial application");
                }
                port = dmap.getDOM(domID).openProxyChannel();
                break;

             default:
                throw new UnknownChannelTypeException(
                   "That server channel value is"
                    +"not recognized: "
                    + channelType);
          }// end switch

          // The stream start call returns a value that is passed to the client together with
          // serverHost, which is read from the RMI host setting.
          return new DOMSocketChannel(domID, channelType, serverHost, port);

   }// end getServerChannel()

   /**
    * closeServerChannel.
    * @param reservation byte
    * @param channelType byte
    * @param domID String
    * @throws RemoteException RMI Error
    * @throws UnknownChannelTypeException DOM Data Type is Unrecognized
    * @throws DOMUnavailableException DOM is not reachable
    * @throws ReservedDOMException DOM is already in use
    */
   public synchronized void closeServerChannel(
      String domID, byte reservation, byte channelType)
         throws RemoteException, UnknownChannelTypeException,
             DOMUnavailableException, ReservedDOMException
   {
      String chanStr = "unrecognized";
      if (channelType == ChannelTypes.WF_DATA) chanStr = "WF_DATA";
      if (channelType == ChannelTypes.MONITOR_DATA) chanStr = "MONITOR_DATA";
      if (channelType == ChannelTypes.TIME_CALIB_DATA) chanStr = "TIME_CALIB_DATA";
      if (channelType == ChannelTypes.SERIAL_COM_SESSION) chanStr = "PROXY_CONNECTION";
      logger.debug("Received call to close " + chanStr + " ServerChannel for DOM: " + domID);

      final DOMMap dmap = DOMMap.getInstance();

          if (!dmap.containsDOM(domID)) {
             throw new DOMUnavailableException("DOM ID parameter " +
                "does not match a DOM on currently powered channels." );
          }

          if (reservation != dmap.getDOM(domID).getReservation() ) {
                throw new ReservedDOMException("DOM must bereserved before it " +
                                               "is managed.");
          }

          // An unknown channel type falls through without any action or exception.
          switch(channelType) {

             case ChannelTypes.WF_DATA:
                dmap.getDOM(domID).stopWfDataStream();
                break;

             case ChannelTypes.MONITOR_DATA:
                dmap.getDOM(domID).stopMonitorStream();
                break;

             case ChannelTypes.TIME_CALIB_DATA:
                dmap.getDOM(domID).stopTCalibStream();
                break;

             case ChannelTypes.SERIAL_COM_SESSION:
                dmap.getDOM(domID).closeProxyChannel();
                break;

          }// end switch
          // After closing, there is a short 150 ms pause. Any interruption is ignored.
          try { Thread.sleep(150); } catch (Exception ex) {}
   }// end closeServerChannel()


   /**
    * enablePmtHv.
    * @param reservation byte
    * @param domID String
    * @param dacHv int DAC value
    * @throws RemoteException RMI Error
    * @throws DOMUnavailableException DOM is not reachable
    * @throws InvalidRunStateException DOM is in invalid run state
    * @throws ReservedDOMException DOM reservation does not match call.
    * @throws DHDriverException Driver is broken!
    */
   public synchronized void enablePmtHv(String domID, byte reservation, int dacHv)
      throws RemoteException, DOMUnavailableException,
         InvalidRunStateException, DHDriverException, ReservedDOMException
   {
      logger.debug("Received call to enablePmtHv for DOM: " + domID);

      final DOMMap dmap = DOMMap.getInstance();

          if (!dmap.containsDOM(domID)) {
             throw new DOMUnavailableException("DOM ID parameter does not " +
                                               "match a DOM on currently " +
                                               "powered channels." );
          }

          if (reservation != dmap.getDOM(domID).getReservation()) {
             throw new ReservedDOMException("DOM must bereserved before PMT " +
                                            "HV is managed" );
          }

          if (dmap.getDOM(domID).getRunState() != DOMRunStates.DOM_APPLICATION) {
             throw new InvalidRunStateException("DOM needs to be in " +
                                                "DOM_APPLICATION run state " +
                                                "in order to enable PMT HV." );
          }

          dmap.getDOM(domID).enableHV(dacHv);
   }

   /**
    * disablePmtHv.
    * @param reservation byte
    * @param domID String
    * @throws RemoteException RMI Error
    * @throws DOMUnavailableException DOM is not reachable
    * @throws ReservedDOMException DOM reservation does not match call.
    * @throws DHDriverException Driver is broken!
    * @throws InvalidRunStateException DOM is in invalid run state
    */
   public synchronized void disablePmtHv(String domID, byte reservation)
      throws RemoteException, InvalidRunStateException,
         ReservedDOMException, DHDriverException, DOMUnavailableException
   {
      logger.debug("Received call to disablePmtHv for DOM: " + domID);

      final DOMMap dmap = DOMMap.getInstance();

          if (!dmap.containsDOM(domID)) {
             throw new DOMUnavailableException("DOM ID parameter does not " +
                                               "match a DOM on currently " +
                                               "powered channels." );
          }

          if (reservation != dmap.getDOM(domID).getReservation() ) {
                throw new ReservedDOMException("DOM must bereserved managing " +
                                               "PMT HV" );
          }

          if (dmap.getDOM(domID).getRunState() != DOMRunStates.DOM_APPLICATION) {
             throw new InvalidRunStateException("DOM needs to be in " +
                                                "DOM_APPLICATION run state " +
                                                "in order to manage PMT HV." );
          }

          dmap.getDOM(domID).disableHV();
   }

   private void printBuffer(ByteBuffer bb) {
      System.out.println(" in hex >>");
      for (int i=0; i<bb.limit(); i++) {
          int unsigned =(  (int)(bb.get(i)) & 0xFF );
        System.out.print( Integer.toHexString( unsigned ) );
        System.out.print( " " );
      }
      System.out.println("<< end hex");
      System.out.println(" in ascii >>");
      for (int i=0; i<bb.limit(); i++) {
        System.out.print( (char)(bb.get(i)));
      }
      System.out.println("<< end ascii");
   }

    /**
     * defineDOMSet
     * @param dset DOMSet
     * @throws RemoteException RMI Error
     * @throws DOMUnavailableException DOM is unreachable
     * @throws IllegalArgumentException  DOM set has already been defined.
     */
    public void defineDOMSet(DOMSet dset)
    throws RemoteException, DOMUnavailableException, IllegalArgumentException
    {
        // Set names are unique. Redefining a name requires removeDOMSet first.
        if (DOMSetTable.getInstance().containsDOMSet(dset.getDOMSetName())) {
            throw new IllegalArgumentException(
                "DOM Set: "
                + dset.getDOMSetName()
                + " has already been defined.");
        }

        DOMSetTable.getInstance().addDOMSet(dset.getDOMSetName(), dset);
    }

    /**
     * removeDOMSet
     * @param dSetName String
     * @throws RemoteException RMI Error
     * @throws IllegalArgumentException DOM set has not been defined.
     */
    public void removeDOMSet(String dSetName)
    throws RemoteException, IllegalArgumentException
    {
        if (!DOMSetTable.getInstance().containsDOMSet(dSetName)) {
            throw new IllegalArgumentException(
                    "DOM Set: "
                    + dSetName
                    + " has not been defined.");
        }

        DOMSetTable.getInstance().removeDOMSet(dSetName);
    }

}//end DOMHubComImpl
