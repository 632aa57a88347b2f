package icecube.daq.domhub.core;

import icecube.daq.domhub.common.DHDriverException;
import icecube.daq.domhub.driver.CardDriver;
import icecube.daq.domhub.messaging.DataAccGetDataMsg;
import icecube.daq.domhub.messaging.DataAccGetMonitorMsg;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * DataMsgService is a NIO-based thread to manage the process of serving up
 * data and monitor records for the DOMhub.  It is a singleton to reflect
 * its role as a background service.
 */

public class DataMsgService implements Runnable {
  private static DataMsgService ourInstance;       // Singleton pattern.
  /**
   * The register and unregister sets are work queues filled by caller threads and applied by the
   * selector thread, so they are concurrent sets.
   */
  private Set msgSvcDOMSet = new HashSet(64);
  private Set registerDataDOMSet = ConcurrentHashMap.newKeySet(64);
  private Set unregisterDataDOMSet = ConcurrentHashMap.newKeySet(64);
  private Set monitorDOMSet = new HashSet(64);
  private Set registerMonitorDOMSet = ConcurrentHashMap.newKeySet(64);
  private Set unregisterMonitorDOMSet = ConcurrentHashMap.newKeySet(64);
  private Set disableReadInterestSet = new HashSet(64);
  private Set enableReadInterestSet = new HashSet(64);
  
  private int registeredDOMCount = 0;
  private int registeredMonitorCount = 0;
  /**
   * These limits are read once, when the singleton is built.
   */
  private int maxDataMsgsInFlight = DHConfig.getInstance()
      .getMaxDataMsgsInFlight();
  private int maxMoniMsgsInFlight = DHConfig.getInstance()
      .getMaxMoniMsgsInFlight();

  private Selector dataMsgSelector;   // NIO Selector

  /**
   * One header buffer and one record buffer serve all DOMs, which holds only because a single
   * thread reads replies. A record is at most 4096 bytes.
   */
  private ByteBuffer headerBuffer = ByteBuffer.allocateDirect(8); // 8 byte reply header
  private ByteBuffer recordBuffer = ByteBuffer.allocateDirect(4096);
  private ByteBuffer dataRequest = new DataAccGetDataMsg().getMsgBuffer();
  private ByteBuffer monitorRequest = new DataAccGetMonitorMsg().getMsgBuffer();

  private long lastMonitorTime = 0;
  private long lastMsgStatTime = 0;
  private long timeNow;
  /**
   * The monitor period is in seconds and is converted to ms here.
   */
  private long monitorReqInterval = DHConfig.getInstance().getMonitorPeriod() *
      1000;

  private SocketChannel channel;
  private SocketChannel source;  // Source of readable data.
  private SocketChannel dataTarget; // Target of data.
  private SocketChannel monitorTarget; // Target of moni data.
  private ServerSocketChannel server;

  private volatile Object dmsLock = new Object();
  private volatile Object interestOpsLock = new Object();
  private volatile boolean notifyDataDrain = false;
  private volatile boolean notifyMoniDrain = false;

  /**
   * A reply older than 2000 ms counts as timed out.
   */
  private long msgTimeoutValue = 2000;   // msec given DOMs before timeout.
  private Logger logger = Logger.getLogger(DOM.class.getName());

  /**
   * Singleton accessor; a single service thread manages all DOMs.
   */
  public static synchronized DataMsgService getInstance() {
    // Created on first access; the synchronized accessor keeps it to one instance.
    if (ourInstance == null) ourInstance = new DataMsgService();
    return ourInstance;
  }

  private DataMsgService() {
  }

  /**
   * Encapsulation of data request/reply handling. There are a number of
   * possible 'failure' conditions that should be trapped and managed
   * here. Recovery must occur at this level or not occur at all.
   */
  public void run() {
    // Initialization of the object occurs in the thread's "space"
    try {
      dataMsgSelector = Selector.open();
    } catch (IOException e) {
      logger.error("Problem opening dataMsgSelector: " + e);
      return;
    }

    // Endless state machine with Selector select() serving as the event
    // 'hook' for new data and client connection events.
    for (; ; ) {
      waitMethod();
      while ((registeredDOMCount > 0) || (registeredMonitorCount > 0)) {
        // Channel keys waiting on changes to their states require
        // quick servicing, hence the 1 sec select wait time.
        try {
          // The 1 s select bounds how long queued registrations, interest changes, timeouts and
          // monitor requests wait.
          dataMsgSelector.select(1000);
          // Selected keys are collected here but handled only after the interest-op changes and
          // timeout scans below.
          Iterator selectedKeyIt = dataMsgSelector.selectedKeys().iterator();

          // The key reset system -- if interest ops is modified for this DOM
          // then we need to wait so we do not attempt to read from a
          // socket while we are changing it's interest ops. When those ops
          // have been updated we must release the interestOpsLock to wake
          // the process which requested the change (suspend() or resume().
          if (disableReadInterestSet.isEmpty() != true) {
            // Disabling clears only the OP_READ bit, while enabling at the next block sets the
            // interest set to exactly OP_READ. The flag set on the DOM is what the waiting caller
            // polls.
            synchronized(interestOpsLock) {
              Iterator disableReadIt = disableReadInterestSet.iterator();
              while (disableReadIt.hasNext() == true) {
                DOM dom = (DOM) disableReadIt.next();
                SelectionKey driverKey = dom.getDd().getDriverChannel()
                    .keyFor(dataMsgSelector);
                if (driverKey != null) {
                  logger.debug(dom.getDomID() + " disabling DMS read interest.");
                  driverKey.interestOps(driverKey.interestOps() &
                                        ~SelectionKey.OP_READ);
                  dom.setDataKeyReadEnabled(false);
                  logger.debug(dom.getDomID() + " disabled DMS read interest.");
                }
                disableReadIt.remove();
              }
              // This notify will wake up anyone who was waiting on the
              // changed interest ops to take affect.
              interestOpsLock.notify();
            }
          } // end disableReadInterestSet check

          if (enableReadInterestSet.isEmpty() != true) {
            synchronized(interestOpsLock) {
              Iterator enableReadIt = enableReadInterestSet.iterator();
              while (enableReadIt.hasNext() == true) {
                DOM dom = (DOM) enableReadIt.next();
                SelectionKey driverKey = dom.getDd().getDriverChannel()
                    .keyFor(dataMsgSelector);
                if (driverKey != null) {
                  logger.debug(dom.getDomID() + " enabling DMS read interest.");
                  driverKey.interestOps(SelectionKey.OP_READ);
                  dom.setDataKeyReadEnabled(true);
                  fillDataRequestPipeline(dom);  // a suspend drained it; no reply would refill it
                  logger.debug(dom.getDomID() + " enabled DMS read interest.");
                }
                enableReadIt.remove();
              }
              // This notify will wake up anyone who was waiting on the
              // changed interest ops to take affect.
              interestOpsLock.notify();
            }
          } // end enableReadInterestSet check

          // DOM module driver socket read(timeout monitoring of replies)
          Iterator dataIt = msgSvcDOMSet.iterator();
          while (dataIt.hasNext()) {
            DOM dom = (DOM) dataIt.next();
            timeNow = System.currentTimeMillis();
            // An oldest request time of 0 means nothing is outstanding. For example, a request at
            // t=10000 is reported as timed out once now is 12001 or later.
            if (dom.getOldestDataRqTime() != 0) {
              if ((timeNow - dom.getOldestDataRqTime()) > msgTimeoutValue) {
                if ((dom.isReportDataReqTimeout()) &&
                    (dom.getDataMsgsInFlight() != 0) &&
                    (dom.getDataSC() != null)) {
                  logger.error(dom.getDomID() + ": Data Request Timeout: " +
                      "\n\tmillisecs since oldest data request: " +
                      (timeNow - dom.getOldestDataRqTime()) +
                      "\n\t requests in flight: " + dom.getDataMsgsInFlight());
                  try {
                  logger.debug("Driver Comm Stats for " + dom.getDomID() +
                      ": \n" + dom.getDd().getDrvrComStats());
                  logger.debug("Card " + dom.getDd().getCardNumber() +
                      " FPGA:\n" +
                      CardDriver.readCardFPGA(dom.getDd().getCardNumber()));
                  } catch (DHDriverException e) {
                    logger.error("Problem reading driver comstats or fpga proc",
                                 e);
                  }
                  // Keeps us from flooding the logs w/ this message.
                  dom.setReportDataReqTimeout(false);
                  dom.setDataReplyTimedOut(true);
                }
                // When we are draining the data msgs from a DOM in prep for
                // a suspend/resume cycle we may fall victim to the case where
                // the replies were never read due to the fact that the read
                // interest must be switched off by another thread. We
                // know we have this condition if the forceDrvSockRd
                // boolean is true and we are still draining data msgs.
                if ((dom.isDrainingDataMsgs()) && (dom.getForceDrvSockRd())) {
                  long oldestDataRqTime = dom.getOldestDataRqTime();
                  String logString;
                  if (oldestDataRqTime == 0) {
                    logString = "No pending oldestDataRqTime.";
                  } else {
                    logString = "time since oldest data request" +
                        (System.currentTimeMillis() - oldestDataRqTime);
                  }
                  logger.debug(dom.getDomID() +
                      " timeout on reply while draining data \n\t" +
                      "data msgs in flight: " + dom.getDataMsgsInFlight() +
                      "\n\t" + logString + "\n\t" +
                      "times in DataRqTimeFIFO: " + dom.numDataRqTimes());
                  SelectionKey driverKey = dom.getDd().getDriverChannel()
                      .keyFor(dataMsgSelector);
                  if (driverKey == null) {
                    // Happens if we are dealing with a client-dropped
                    // connection.
                    logger.debug(dom.getDomID() + " SelectionKey is null.");
                    // Continuing skips the reset below, so forceDrvSockRd stays set and the read
                    // is retried on the next pass.
                    continue;
                  } else {
                    logger.debug(dom.getDomID() + " driver socket selection " +
                        "key interest:\n\t" + driverKey.interestOps() +
                        " compare to read interest: " + SelectionKey.OP_READ);
                    boolean transfer = transferData(dom.getDd()
                        .getDriverChannel(), dom);
                    logger.debug(dom.getDomID() + " Attempt to read socket on" +
                                 " reply timeout returned: " + transfer);
                  }
                  // Only attempt to read the socket ONCE when we noticed the
                  // timeout condition and not every second until the
                  // the replies finally came in...
                  dom.setForceDrvSockRd(false);
                } // end drain data force drvr socket read clause
              } // end data req timeout clause
            } // end 'if oldest data rq time is nonzero' clause
          }

          Iterator moniIt = monitorDOMSet.iterator();
          while (moniIt.hasNext()) {
            DOM dom = (DOM) moniIt.next();
            timeNow = System.currentTimeMillis();
            if ((dom.getOldestMoniRqTime() != 0) &&
                ((timeNow - dom.getOldestMoniRqTime()) > msgTimeoutValue)) {
              if ((dom.getMonitorSC() != null) ) {
                if ((dom.isReportMoniReqTimeout()) &&
                    (dom.getMoniMsgsInFlight() != 0)) {
                  logger.error(dom.getDomID() +
                      " Monitor Request Timeout: " +
                      "\n\tmillisecs since last moni request: " +
                      (timeNow - dom.getOldestMoniRqTime()) +
                      "\n\t requests in flight: " + dom.getMoniMsgsInFlight());
                  try {
                  logger.debug("Driver Comm Stats for " + dom.getDomID() +
                      ": \n" + dom.getDd().getDrvrComStats());
                  logger.debug("Card " + dom.getDd().getCardNumber() +
                      " FPGA:\n" +
                      CardDriver.readCardFPGA(dom.getDd().getCardNumber()));
                  } catch (DHDriverException e) {
                    logger.error("Problem reading driver comstats or fpga proc",
                                 e);
                  }
                  // Keeps us from flooding the logs w/this message.
                  dom.setReportMoniReqTimeout(false);
                  dom.setMoniReplyTimedOut(true);
                }
                // When we are draining the moni msgs from a DOM in prep for
                // a suspend/resume cycle we may fall victim to the case where
                // the replies were never read due to the fact that the read
                // interest must be switched off by another thread.
                // We know we have this condition if the forceDrvSockRd
                // boolean is true and we are still draining moni msgs.
                if ((dom.isDrainingMoniMsgs()) && (dom.getForceDrvSockRd())) {
                  long oldestMoniRqTime = dom.getOldestMoniRqTime();
                  String logString;
                  if (oldestMoniRqTime == 0) {
                    logString = "No pending oldestMoniRqTime.";
                  } else {
                    logString = "time since oldest moni request " +
                        (System.currentTimeMillis() - oldestMoniRqTime);
                  }
                  logger.debug("Noticed DOM: " + dom.getDomID() +
                      " timeout on reply to moni while draining \n\t" +
                      "moni msgs in flight: " + dom.getMoniMsgsInFlight() +
                      "\n\t" + logString + "\n\t" +
                      "times in MoniRqTimeFIFO: " +
                      dom.numMoniRqTimes());
                  SelectionKey driverKey = dom.getDd().getDriverChannel()
                      .keyFor(dataMsgSelector);
                  if (driverKey == null) {
                    // Happens if we are dealing with a client-dropped
                    // connection.
                    logger.debug(dom.getDomID() +
                        " SelectionKey for this DOM and channel was" +
                        " null. \n\tPossible client disconnect.");
                    continue;
                  } else {
                    logger.debug(dom.getDomID() + " driver socket selection " +
                        "key interest:\n\t" + driverKey.interestOps() +
                        " compare to read interest: " + SelectionKey.OP_READ);
                    boolean transfer = transferData(dom.getDd()
                        .getDriverChannel(), dom);
                    logger.debug(dom.getDomID() + "Attempt to read socket on" +
                                 " reply timeout returned: " + transfer);
                  }
                  // Only attempt to read the socket ONCE when we noticed the
                  // timeout condition and not every second until the
                  // the replies finally came in...
                  dom.setForceDrvSockRd(false);
                }
              }
            }
          }

          // Handle the selected keys (accepts/reads)...
          while (selectedKeyIt.hasNext()) {
            SelectionKey key = (SelectionKey) selectedKeyIt.next();
            DOM dom = (DOM) key.attachment();

            // A readable key is removed only after its reply is handled; the attachment is the DOM
            // given at registration.
            if (key.isReadable()) {
              // Identify the DOM for this particular channel and handle it.
              source = (SocketChannel) key.channel();
              transferData(source, dom);

              // Inspect the records in flight for the DOM that fed the
              // selector so that we can refill the data read pipe...
              if (!dom.isDrainingDataMsgs()) {
                 fillDataRequestPipeline(dom);
              }
              selectedKeyIt.remove();
            }

            // Monitor port for new connections, service them accordingly.
            if (key.isValid() && key.isAcceptable()) {
              server = (ServerSocketChannel) key.channel();
              channel = server.accept();
              // The client socket is non-blocking; this is why the record write loop in
              // transferData retries.
              channel.configureBlocking(false);
              // A DOM may have both server channels registered, and the matching one decides which
              // service this connection is for. The server channel is then cancelled and closed,
              // so each registration accepts exactly one client.
              if (dom.getDataSSChannel() == server) {
                dom.setDataSC(channel);
                dom.setDataSSChannel(null);
                fillDataRequestPipeline(dom);
              } else {
                dom.setMonitorSC(channel);
                dom.setMonitorSSChannel(null);
                requestMonitorRecords(dom);
              }
              selectedKeyIt.remove();
              key.cancel();
              server.close();
            }
          }

          // See if we need to register any new DOM's...
          if (registerDataDOMSet.isEmpty() != true) {
            Iterator regIt = registerDataDOMSet.iterator();
            while (regIt.hasNext() == true) {
              DOM dom = (DOM) regIt.next();
              msgSvcDOMSet.add(dom);
              // Data port register with the selector...
              if (dom.getDataSSChannel() == null) {
                logger.error("We expect that the data server channel is non" +
                             " null when DOM is registered with DataMsgService");
              } else {
                registerChannel(dom.getDataSSChannel(), SelectionKey.OP_ACCEPT,
                                dom);
              }
              // DOM driver socket register with the selector...
              if (dom.getDd().getDriverChannel() == null) {
                logger.error("The driver socket is null.  Should have been" +
                             " created at DOM discovery.");
              } else {
                // The driver channel is registered by both the data and the monitor path.
                // Registering an already registered channel updates its interest set and
                // attachment instead of adding a second key.
                registerChannel(dom.getDd().getDriverChannel(),
                                SelectionKey.OP_READ, dom);
                dom.setDataKeyReadEnabled(true);  // Keeps DOM state w/ selector.
              }
              regIt.remove();   // Registered; remove from needs 'setup' list.
            }
          }

          // See if we need to unregister any DOMs and clean up...
          if (unregisterDataDOMSet.isEmpty() != true) {
            Iterator unregIt = unregisterDataDOMSet.iterator();
            while (unregIt.hasNext() == true) {
              DOM dom = (DOM) unregIt.next();
              ServerSocketChannel dataSSC = dom.getDataSSChannel();
              if (dataSSC != null) {
                SelectionKey key = dataSSC.keyFor(dataMsgSelector);
                if (key != null) key.cancel();
                dataSSC.close();
                dataMsgSelector.selectNow();  // deregisters it, so the port is freed now
                dom.setDataSSChannel(null);
              }
              // Most likely the data SocketChannel is already null but
              // it pays to check anyway...
              if (dom.getDataSC() != null) dom.getDataSC().close();
              dom.setDataSC(null);
              // The driver socket key is shared with the monitor service, so it is cancelled only
              // when the DOM no longer has monitor service as well.
              if (!monitorDOMSet.contains(dom)) {
                SelectionKey key = dom.getDd().getDriverChannel()
                    .keyFor(dataMsgSelector);
                if (key != null) key.cancel();
                dom.clearDHMsgQ();
              }
              // Reset the stats for the data messages...
              dom.resetNumDataRequests(); // messages
              dom.resetNumDataReplies(); // messages
              dom.resetNumEmptyDataReplies(); // messages
              dom.resetDataMsgsInFlight(); // messages
              dom.clearDataRqTimeFIFO();

              msgSvcDOMSet.remove(dom);
              unregIt.remove();
              // Counts are decremented only here, on the selector thread. When both reach 0, the
              // outer while exits and run() parks in waitMethod.
              synchronized (this) { registeredDOMCount--; }
            }
          }

          if (registerMonitorDOMSet.isEmpty() != true) {
            Iterator regIt = registerMonitorDOMSet.iterator();
            while (regIt.hasNext() == true) {
              DOM dom = (DOM) regIt.next();
              monitorDOMSet.add(dom);
              // Moni port register with the selector...
              if (dom.getMonitorSSChannel() == null) {
                logger.error("We expect that the monitor server channel is non"
                             + " null when DOM is registered with DataMsgService");
              } else {
                registerChannel(dom.getMonitorSSChannel(),
                                SelectionKey.OP_ACCEPT, dom);
              }
              // DOM driver socket register with the selector...
              if (dom.getDd().getDriverChannel() == null) {
                logger.error("The driver socket is null.  Should have been" +
                             " created at DOM discovery.");
              } else {
                registerChannel(dom.getDd().getDriverChannel(),
                                SelectionKey.OP_READ, dom);
                dom.setDataKeyReadEnabled(true);  // Keeps DOM state w/ selector.
              }
              regIt.remove();   // Registered. Remove from 'needs setup' list.
            }
          }

          // See if we need to unregister any DOMs and clean up...
          if (unregisterMonitorDOMSet.isEmpty() != true) {
            Iterator unregIt = unregisterMonitorDOMSet.iterator();
            while (unregIt.hasNext() == true) {
              DOM dom = (DOM) unregIt.next();
              ServerSocketChannel monSSC = dom.getMonitorSSChannel();
              if (monSSC != null) {
                SelectionKey key = monSSC.keyFor(dataMsgSelector);
                if (key != null) key.cancel();
                monSSC.close();
                dataMsgSelector.selectNow();  // deregisters it, so the port is freed now
                dom.setMonitorSSChannel(null);
              }
              // The monitor SocketChannel should already be null but check
              // anyway...
              if (dom.getMonitorSC() != null) dom.getMonitorSC().close();
              dom.setMonitorSC(null);
              // Only drop the driver socket key if no data service remains.
              if (!msgSvcDOMSet.contains(dom)) {
                SelectionKey key = dom.getDd().getDriverChannel()
                    .keyFor(dataMsgSelector);
                if (key != null) key.cancel();
                dom.clearDHMsgQ();
              }
              // Reset the stats for the moni messages...
              dom.resetNumMoniRequests();
              dom.resetNumMoniReplies();
              dom.resetNumMoniReplies();
              dom.resetMoniMsgsInFlight();
              dom.clearMoniRqTimeFIFO();

              monitorDOMSet.remove(dom);
              unregIt.remove();
              synchronized (this) { registeredMonitorCount--; }
            }
          }

          timeNow = System.currentTimeMillis();
          // Send monitor request if we are ready...
          if ((timeNow - lastMonitorTime) >= monitorReqInterval) {
            lastMonitorTime = timeNow;
            Iterator moniSndIt = monitorDOMSet.iterator();
            while (moniSndIt.hasNext() != false) {
              DOM dom = (DOM) moniSndIt.next();
              // At most one monitor request is sent per DOM per interval. It is skipped while
              // draining or once maxMoniMsgsInFlight is reached.
              if ((dom.getMonitorSC() != null)
                  && !dom.isDrainingMoniMsgs()
                  && dom.getMoniMsgsInFlight() < maxMoniMsgsInFlight
                  && dom.getDd().getDriverChannel() != null) {
                channel = dom.getDd().getDriverChannel();
                try {
                  monitorRequest.rewind();
                  // A non-blocking write may be partial, so it is repeated until the whole request
                  // is out.
                  while (monitorRequest.hasRemaining()) {
                    channel.write(monitorRequest);
                  }
                  dom.addMoniRqTime(System.currentTimeMillis());
                  dom.incrementMoniMsgsInFlight();
                  dom.incrementMoniRequests();
                }
                catch (IOException e) {
                  logger.error(e);
                }
              } else {
                if (dom.getDd().getDriverChannel() == null) {
                  logger.error(dom.getDomID() + " : DataMsgService: Expect" +
                               " driver socket available when requesting" +
                               " monitor reocrds.");
                }
              }
            }
          }

          timeNow = System.currentTimeMillis();
          // Periodic message statistics for the DMS...
          if ((timeNow - lastMsgStatTime) >= 60000) {
            Iterator dataMsgStatsIt = msgSvcDOMSet.iterator();
            while (dataMsgStatsIt.hasNext() != false) {
              DOM dom = (DOM) dataMsgStatsIt.next();
              logger.info(dom.getDomID() +
                          "***\n Data Msg Stats-" +
                          " reqs : " + dom.getNumDataRequests() +
                          " replies : " + dom.getNumDataReplies() +
                          " empty replies: " + dom.getNumEmptyDataReplies());
            }
            Iterator moniMsgStatsIt = monitorDOMSet.iterator();
            while (moniMsgStatsIt.hasNext() != false) {
              DOM dom = (DOM) moniMsgStatsIt.next();
              logger.info(dom.getDomID() +
                          " Moni Msg Stats:" +
                          "reqs : " + dom.getNumMoniRequests() + " " +
                          "replies : " + dom.getNumMoniReplies() + " " +
                          "empty replies: " + dom.getNumEmptyMoniReplies());
            }
            lastMsgStatTime = System.currentTimeMillis();
          }
        }
        catch (IOException e) {
          logger.error("Problem in dataMsgSelector select loop: " + e);
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Registration is only ever done from the selector thread. SelectableChannel.register blocks
   * while another thread is inside select on the same selector, which is why callers queue DOMs in
   * the register sets instead.
   */
  private void registerChannel(SelectableChannel channel, int ops, Object obj) {
    if (dataMsgSelector == null) {
      logger.error("DataMsgService has not been started.");
      return;
    }
    if (channel == null) {
      logger.error("Tried to register a null channel in DataMsgService.");
      return;
    }

    try {
      channel.configureBlocking(false);
      channel.register(dataMsgSelector, ops, obj);
    }
    catch (ClosedChannelException e) {
      logger.error(
          "Closed ChannelException while trying to register a channel with dataMsgSelector: " + e);
    }
    catch (IOException e) {
      logger.error(
          "Problem configuring no blocking on channel being registered" +
          " with dataMSgSelector: " + e);
    }
  }

  /**
   * If a DOM has a data connection we refill the request concurrent socket
   * read pipeline.
   */
  private void fillDataRequestPipeline(DOM dom) {
    // Requests are sent until maxDataMsgsInFlight is reached. For example, with a cap of 4 and 1
    // in flight, three requests are written.
    dataTarget = dom.getDataSC();
    channel = dom.getDd().getDriverChannel();
    // Send requests to the DOM until enough are in flight.
    while ((dataTarget != null)
           && (dom.getDataMsgsInFlight() < maxDataMsgsInFlight)
           && dataTarget.isConnected()) {
      // One request buffer is reused for every DOM; this is only valid because this method runs on
      // the selector thread.
      dataRequest.rewind();  // Just always reuse the data request msg.
      int n = 0;
      try {
        while (dataRequest.hasRemaining()) {
          n = channel.write(dataRequest);
        }
      }
      catch (IOException e) {
        logger.error(e);
      }
      dom.addDataRqTime(System.currentTimeMillis());
      dom.incrementDataMsgsInFlight();
      dom.incrementDataRequests();
    }
  }

  /**
   * If a DOM has a monitor connection we fill its monitor request pipeline
   * until enough requests are in flight.
   */
  private void requestMonitorRecords(DOM dom) {
    // Unlike the data path, this does not check whether the client socket is connected.
    channel = dom.getDd().getDriverChannel();
    while ((dom.getMonitorSC() != null) &&
           (dom.getMoniMsgsInFlight() < maxMoniMsgsInFlight)) {
      try {
        monitorRequest.rewind();
        int n = 0;
        while (monitorRequest.hasRemaining()) {
          n = channel.write(monitorRequest);
        }
        dom.addMoniRqTime(System.currentTimeMillis());
        dom.incrementMoniMsgsInFlight();
        dom.incrementMoniRequests();
      }
      catch (IOException e) {
        logger.error(e);
        break;
      }
    }
  }

  /**
   * DataMsgService.transferData() is called by the select loop when data
   * is available for reading on the remote DOMs TCP stream.
   */
  private boolean transferData(SocketChannel source, DOM dom) {
    // At this level we just move data into the targeted SocketChannel,
    // hence the minimal amount of machinery here...
    try {
      headerBuffer.clear();
      int i = 0;
      boolean goodDriverSocket = true;
      boolean completeHeader = true;
      int loopcount = 0;

      // Read the 8 byte reply header from the driver socket...
      while ((i < 8) && goodDriverSocket) {
        i += source.read(headerBuffer);
        if (i == -1) {
            logger.error(
                "Tried to read from a dropped connection. DOM: " +
                dom.getDomID() + " driver socket: " + source);
          goodDriverSocket = false;
          break;
        }
        loopcount++;
        if (loopcount > 20) {
          completeHeader = false;
          break;
        }
      }
      if (!goodDriverSocket) return false;
      if (!completeHeader) {  // We read some data ... but not the header.
        logger.warn(dom.getDomID() +
                    " transfer did not get a complete reply header." +
                    " Read " + i + " bytes");
        return false;
      }

      short recordSize = 0;
      byte replyType = 0;   // sensible default...
      // Header layout: byte 0 type, byte 1 subtype, bytes 2-3 record size,
      // byte 7 success status.
      if (headerBuffer.get(7) == 1) {
        // Bytes 2-3 are read as a signed big-endian short, so a size field above 32767 comes out
        // negative and is rejected by the range check below. For example, bytes 0x10 0x00 give
        // 4096, which is accepted.
        recordSize = (headerBuffer.getShort(2));
        replyType = headerBuffer.get(1);
      } else {
        logger.error(
            "Reply to domapp msg sent did not have success status byte\n\t");
        logger.error(
            "reply type: " + headerBuffer.get(0) +
            "\n\t" +
            "reply subtype: " + headerBuffer.get(1) +
            "\n\t" +
            "recordSize: " + headerBuffer.getShort(2) +
            "\n\t" +
            "successByte: " + headerBuffer.get(7)
            );
      }

      // The accepted range is 0 to 4096 inclusive, matching recordBuffer's capacity. A negative
      // size or one above 4096 returns false before any record bytes are read.
      if ((recordSize < 0) || (recordSize > recordBuffer.capacity())) {
        logger.error(dom.getDomID() + ": reply record size " + recordSize +
                     " outside of record buffer capacity " +
                     recordBuffer.capacity());
        return false;
      }

      // Read the data from wherever it originates and put the results in the
      // data record buffer...
      recordBuffer.clear();
      // The limit is set to exactly recordSize so the read loop cannot pull in bytes past this
      // record on the driver socket, such as the header of the next reply.
      recordBuffer.limit(recordSize);

      int bytesOnThisRead = 0;
      int totalBytesRead = 0;
      while (totalBytesRead < recordSize) {
        bytesOnThisRead = source.read(recordBuffer);
        totalBytesRead += bytesOnThisRead;
        if (bytesOnThisRead == -1) {
          logger.error("Tried to read from a dropped driver socket" +
                       " connection.");
          return false;
        }
      }

      SocketChannel target = null;

      // Handle the record accordingly (monitor or waveform data)...
      String serviceType = "unknown";

      if (replyType == 11) {
        serviceType = "Data";
        if (dom.isDataReplyTimedOut()) {
          // timeNow holds the last time the loop sampled, not the moment of this read.
          logger.debug(dom.getDomID() +
                       ": millisecs since oldest data request: " +
                       (timeNow - dom.getOldestDataRqTime()) +
                       "\n\t requests in flight: " + dom.getDataMsgsInFlight());
          dom.setDataReplyTimedOut(false);
        }

        if (dom.isDrainingDataMsgs()) {
          long oldestDataRqTime = dom.getOldestDataRqTime();
          String logString;
          if (oldestDataRqTime == 0) {
            logString = "No pending oldestDataRqTime.";
          } else {
            logString = "time since oldest data request " +
                (System.currentTimeMillis() - oldestDataRqTime);
          }
          logger.debug(dom.getDomID() + ": received data reply read" +
                       " while draining data replies.\n\t" +
                       "data msgs in flight: " + dom.getDataMsgsInFlight() +
                       "\n\t" + logString + "\n\t" +
                       "times in DataRqTimeFIFO: " + dom.numDataRqTimes());
        }
        dom.incrementDataReplies();
        // Each reply retires one in-flight request and its oldest timestamp, so replies are
        // matched to requests in the order they were sent.
        dom.decrementDataMsgsInFlight();
        if (recordSize == 0) dom.incrementEmptyDataReplies();
        else dom.setSizeOfDataRec(recordSize);
        dom.removeOldestDataRqTime();
        // Re-enable reporting of data request timeouts.
        dom.setReportDataReqTimeout(true);
        target = dom.getDataSC();
      } else if (replyType == 12) {
        serviceType = "Monitor";
        if (dom.isMoniReplyTimedOut()) {
          logger.debug(dom.getDomID() +
                       ": millisecs since oldest moni request: " +
                       (timeNow - dom.getOldestMoniRqTime()) +
                       "\n\t requests in flight: " + dom.getMoniMsgsInFlight());
          dom.setMoniReplyTimedOut(false);
        }
        if (dom.isDrainingMoniMsgs()) {
          long oldestMoniRqTime = dom.getOldestMoniRqTime();
          String logString;
          if (oldestMoniRqTime == 0) {
            logString = "No pending oldestMoniRqTime.";
          } else {
            logString = "time since oldest moni request" +
                (System.currentTimeMillis() - oldestMoniRqTime);
          }
          logger.debug(dom.getDomID() +
                       ": received moni reply read while draining" +
                       " moni replies.\n\t" +
                       "moni msgs in flight: " + dom.getMoniMsgsInFlight() +
                       "\n\t" + logString + "\n\t" +
                       "times in MoniRqTimeFIFO: " + dom.numMoniRqTimes());
        }
        dom.incrementMoniReplies();
        dom.decrementMoniMsgsInFlight();
        if (recordSize == 0) {
          dom.incrementEmptyMoniReplies();
        }
        dom.removeOldestMoniRqTime();
        // Re-enable reporting of monitor request timeouts.
        dom.setReportMoniReqTimeout(true);
        target = dom.getMonitorSC();
      } else {
        // Unrecognized reply type error;
        logger.error(dom.getDomID() + ": Unrecognized reply type " + replyType
                     + " received in DataMsgService.");
      }

      // Write the data to the target channel based on out record type...
      recordBuffer.flip();
      // Counters were already updated above, so a record with no connected client is dropped
      // without stalling the request pipeline.
      if (target == null) {
        // No client connected; discard the record.
        recordBuffer.clear();
      }
      else {
        int bytesWritten = 0;
        try {
          // Write the data out -- watch for a hang-up.
          int loopescape = 0;
          // The client socket was set non-blocking at accept, so write can return 0 while its
          // buffer is full. From the 21st attempt on, each pass sleeps 200 ms. At the 101st
          // attempt the loop gives up after roughly 81 sleeps, about 16 seconds, during which this
          // selector thread serves no other DOM.
          while (bytesWritten < recordSize) {
            bytesWritten += target.write(recordBuffer);
            // Sleep on the iteration if the first twenty tries to write
            // socket have failed...
            loopescape++;
            if (loopescape > 20) {
              try {
                Thread.sleep(200);
              } // Little bit of sleep here...
              catch (InterruptedException e) {}
            }
            // Fail in the bytesWritten loop after 100 loop escapes
            if (loopescape > 100) {
              logger.error(dom.getDomID() + ": Could not write to " +
                  "datacollector. Ending " + serviceType +
                  " collection for this DOM.");
              // Clean up...
              cleanOnClientDisconnect(dom, replyType);
              break;
            }
          }
        }
        catch (IOException e) {
          // Check for a Broken pipe -- this means the client disconnected.
          if ("Broken pipe".equalsIgnoreCase(e.getMessage())) {
            logger.debug(dom.getDomID() + " -- " + serviceType +
                         " client disconnect caused Broken pipe - " +
                         "\n\tEnding " + serviceType + " service for" +
                         " this DOM.");
            // Clean up...
            cleanOnClientDisconnect(dom, replyType);
          } else {
            throw e;
          }
        }
      }

      // The notify fires only if a drain has set notifyDataDrain and this reply brought the count
      // to 0. Clearing the flag keeps later replies from notifying again until the next wait.
      if (dom.isDrainingDataMsgs() && (dom.getDataMsgsInFlight() == 0) &&
          notifyDataDrain == true) {
        synchronized(dmsLock) {
          logger.debug("DOM: " + dom.getDomID() + " - finished draining" +
                       " data msgs and notifying " +
                       "dmsLock -- drainDataMsgs()) is waiting.");
          dmsLock.notify();
          notifyDataDrain = false;
        }
      }

      // dmsLock is shared by both drain methods, and notify wakes a single waiter.
      if (dom.isDrainingMoniMsgs() && (dom.getMoniMsgsInFlight() == 0) &&
          notifyMoniDrain == true) {
        // Wrap this in a synch & notify clause to allow writes in a
        // suspend/resume pair to take place in sync...
        synchronized(dmsLock) {
          logger.debug("DOM: " + dom.getDomID() + " - finished draining" +
                       " moni msgs and notifying " +
                       "dmsLock (drainMoniMsgs()) is waiting.");
          dmsLock.notify();
          notifyMoniDrain = false;
        }
      }

    }
    catch (IOException e) {
      logger.error("Problem while transferring data from source to target" +
                   " in DataMsgService for dom: " + dom.getDomID());
      e.printStackTrace();
    }
    // False is returned only for a dropped driver socket, an incomplete header or an out-of-range
    // size. Every other path, including a caught IOException, returns true.
    return true;
  }

  /**
   * Public methods to register/unregister DOMs and their sockets with the
   * service -- refactored into control DOM set objects to limit their scope
   * in the context of the selector loop.
   *
   * @param dom
   */

  public synchronized void registerDOM(DOM dom) {
    // dataMsgSelector is opened inside run(), so the service thread must be started before any DOM
    // is registered.
    if (dataMsgSelector == null) {
      logger.error("DataMsgService has not been started.");
      return;
    }
    // Registering a DOM that is already in the set does nothing.
    if (msgSvcDOMSet.contains(dom) != true) {
      // Reset the stats for the data messages...
      dom.resetNumDataRequests();
      dom.resetNumDataReplies();
      dom.resetNumEmptyDataReplies();
      dom.resetDataMsgsInFlight();
      dom.setDrainingDataMsgs(false);
      // If this is the only data collector registered the DMS is waiting...
      registerDataDOMSet.add(dom);
      registeredDOMCount++;

      // Interrupt the waitMethod() in run() if this is the first DOM...
      if (registeredDOMCount == 1) notify();
      // Wakes a blocked select so the queued registration is applied on this pass.
      dataMsgSelector.wakeup();
    }
  }

  public synchronized void unRegisterDOM(DOM dom) {
    if (dataMsgSelector == null) {
      logger.error("DataMsgService has not been started.");
      return;
    }
    if (msgSvcDOMSet.contains(dom) == true) {
      // Draining runs while holding this object's monitor, so other register and unregister calls
      // wait up to 3 s behind it.
      drainDataMsgs(dom);
      unregisterDataDOMSet.add(dom);
      long elapsedSecs =
          (System.currentTimeMillis() - dom.getTimeOfFirstRq()) / 1000L;
      long throughputLong = 0;
      if (elapsedSecs != 0) {
        // Throughput counts 8 header bytes per reply plus the last recorded record size for each
        // non-empty reply. For example, 1000 replies, 200 empty, size 1000, over 100 s gives (8000
        // + 800000) / 100 = 8080 bytes/s.
        throughputLong = ((
            dom.getNumDataReplies() * 8L) + ((
            dom.getNumDataReplies() - dom.getNumEmptyDataReplies()) *
                                            dom.getSizeOfDataRec())) /
            elapsedSecs;
      }
      logger.info(
          dom.getDomID() + ": Data Message Statistics:\n\t" +
          "Data Requests : " + dom.getNumDataRequests() + "\n\t" +
          "Data Replies : " + dom.getNumDataReplies() + "\n\t" +
          "Empty Data Replies: " + dom.getNumEmptyDataReplies() + "\n\t" +
          "Throughput avg: " + throughputLong + " bytes/second");
      dataMsgSelector.wakeup();
    }
  }

  public synchronized void registerMonitor(DOM dom) {
    if (dataMsgSelector == null) {
      logger.error("DataMsgService has not been started.");
      return;
    }
    if (monitorDOMSet.contains(dom) != true) {
      // Reset the stats for the moni messages...
      dom.resetNumMoniRequests();
      dom.resetNumMoniReplies();
      dom.resetNumEmptyMoniReplies();
      dom.resetMoniMsgsInFlight();
      dom.setDrainingMoniMsgs(false);

      registerMonitorDOMSet.add(dom);
      registeredMonitorCount++;
      notify();
      dataMsgSelector.wakeup();
    }
  }

  public synchronized void unRegisterMonitor(DOM dom) {
    if (dataMsgSelector == null) {
      logger.error("DataMsgService has not been started.");
      return;
    }
    if (monitorDOMSet.contains(dom) == true) {
      drainMoniMsgs(dom);
      unregisterMonitorDOMSet.add(dom);
      logger.info(dom.getDomID() + ": Monitor Message Statistics:\n" +
          "Monitor Requests : " + dom.getNumMoniRequests() + "\n" +
          "Monitor Replies : " + dom.getNumMoniReplies() + "\n" +
          "Empty Monitor Replies: " + dom.getNumEmptyMoniReplies() + "\n"
          );
      dataMsgSelector.wakeup();
    }
  }

  // Called from resume().
  public void enableReadInterest(DOM dom) {
    if (dataMsgSelector == null) {
      logger.error("DataMsgService has not been started.");
      return;
    }
    try {
      synchronized (interestOpsLock) {
        enableReadInterestSet.add(dom);
        SelectionKey driverKey = dom.getDd().getDriverChannel()
            .keyFor(dataMsgSelector);
        if (driverKey != null) {
          // Waits a single 3 s period at most; the selector loop sets the flag and notifies. If
          // the key does not exist yet, it returns without waiting.
          while (dom.isDataKeyReadEnabled() != true) {
            interestOpsLock.wait(3000);
            if (dom.isDataKeyReadEnabled() == true) break;
            else {
              logger.debug(dom.getDomID() +
                  " 3 sec timeout waiting for interestOps to enable read interest.");
              break;
            }
          }
        }
      }
    }
    catch (InterruptedException e) {
    }
  }

  // Called from suspend().
  public void disableReadInterest(DOM dom) {
    if (dataMsgSelector == null) {
      logger.error("DataMsgService has not been started.");
      return;
    }
    try {
      synchronized (interestOpsLock) {
        disableReadInterestSet.add(dom);
        SelectionKey driverKey = dom.getDd().getDriverChannel()
            .keyFor(dataMsgSelector);
        if (driverKey != null) {
          // Same single 3 s wait as enableReadInterest, but for the flag to become false.
          while (dom.isDataKeyReadEnabled() == true) {
            interestOpsLock.wait(3000);
            if (dom.isDataKeyReadEnabled() != true) {
              break;
            } else {
              logger
                  .debug(dom.getDomID() +
                         " 3 sec timeout waiting for interestOps to disable read" +
                         "read interest");
              break;
            }
          }
        }
      }
    }
    catch (InterruptedException e) {
      logger.debug("DOM: " + dom.getDomID() +
                   "InterruptedException while waiting for DMS to disable" +
                   " read interest");
    }
  }

  /**
   * This method suspends the run() loop in the DMS waiting for a registration
   * event.
   */
  private synchronized void waitMethod() {
    // Looping on the counts guards against spurious wakeups.
    while ((registeredDOMCount == 0) && (registeredMonitorCount == 0)) {
      try {
        wait();
      }
      catch (InterruptedException e) {}
    }
  }

  /**
   * This method will return after both monitor & datacolletecion replies have
   * been exhausted.  To enforce the temporal sequence of the suspend -> resume
   * process cycle.
   *
   * @return boolean - no false return at this time.
   */
  public boolean suspend(DOM dom) throws DHDriverException {
    logger
        .debug("DataMsgService: suspending dom: " + dom.getDomID());
    // Both pipelines are drained before read interest is turned off, because in-flight counts only
    // fall when replies are read. Disabling reads first would leave the drains waiting out their 3
    // s timeouts.
    drainDataMsgs(dom);
    drainMoniMsgs(dom);
    logger.debug(dom.getDomID() + " suspend calling disableReadInterest.");
    disableReadInterest(dom);
    logger.debug(dom.getDomID() + " suspend back from disableReadInterest.");
    return true;
  }

  public boolean resume(DOM dom) {
    logger.debug("DataMsgService: resuming dom: " + dom.getDomID());
    if ((msgSvcDOMSet.contains(dom) == true) ||
        (monitorDOMSet.contains(dom) == true)) {
      // The draining flags are cleared before reads resume, so the data pipeline is refilled when
      // the selector thread enables reads again.
      synchronized(dom) {
        dom.setDrainingDataMsgs(false);
        dom.setDrainingMoniMsgs(false);
        // Tell the loop we are ok to read sockets again...
        logger.debug(dom.getDomID() +
                     " resume calling enableReadInterest.");
        enableReadInterest(dom);
        logger.debug(dom.getDomID() +
                     " resume back from enableReadInterest.");
      }
    }
    return true;
  }


  /**
   * Use this method to purge the data pipeline prior to a suspend.
   *
   * @param dom
   */
  private void drainDataMsgs(DOM dom) {
    logger.debug("DataMsgService draining data msgs for dom " +
                 dom.getDomID());
    // A DOM without data service returns at once.
    if (msgSvcDOMSet.contains(dom) != true) return;
    try {
      synchronized (dmsLock) {
        dom.setDrainingDataMsgs(true);
        // Waits a single 3 s period for the last reply. On timeout it logs and returns with the
        // draining flag still set.
        while (dom.getDataMsgsInFlight() != 0) {
          notifyDataDrain = true;
          logger.debug("DOM: " + dom.getDomID() + " DataMsgService." +
                       "drainDataMsgs waiting to be notified.");
          dmsLock.wait(3000);
          if (dom.getDataMsgsInFlight() != 0) {
            logger.error("DOM: " + dom.getDomID() + " -- drainDataMsgs just" +
                " timed out waiting for " + dom.getDataMsgsInFlight() +
                " data replies.\n\t" +
                "Time since oldest request: " +
                (System.currentTimeMillis() - dom.getOldestDataRqTime()));
            break;
          }
        }
      }
    }
    catch (InterruptedException e) {
      logger.error("InterruptedException in drainDataMsgs for dom: " + dom.getDomID());
    }
  }

  /**
   * Use this method to purge the monitor pipeline prior to a suspend.
   *
   * @param dom
   */
  private void drainMoniMsgs(DOM dom) {
    logger.debug(dom.getDomID() + " DataMsgService draining monitor msgs.");
    if (monitorDOMSet.contains(dom) != true) return;
    try {
      synchronized (dmsLock) {
        dom.setDrainingMoniMsgs(true);
        boolean escape = false;
        // Same single 3 s wait as drainDataMsgs, but the timeout is logged at debug level.
        while ((dom.getMoniMsgsInFlight() != 0) && (escape != true)) {
          notifyMoniDrain = true;
          logger.debug(dom.getDomID() +
                       " drainMoniMsgs waiting to be notified that moniMsgs" +
                       " -> 0");
          dmsLock.wait(3000);
          if (dom.getMoniMsgsInFlight() != 0) {
              logger.debug(dom.getDomID() +
                           " drainMoniMsgs just timed out waiting for " +
                           dom.getMoniMsgsInFlight() + " monitor replies." +
                           "\n\tTime since oldest request: " +
                           (System.currentTimeMillis() - dom.getOldestMoniRqTime()));
              escape = true;
          }
        }
      }
    }
    catch (InterruptedException e) {
    }
  }

  /* utility methods */

  private void printBuffer(ByteBuffer bb) {
    System.out.println(" in hex >>");
    for (int i = 0; i < bb.limit(); i++) {
      int unsigned = bb.get(i) & 0xff;
      System.out.print(Integer.toHexString(unsigned));
      System.out.print(" ");
    }
    System.out.println("<< end hex");
    System.out.println(" in ascii >>");
    for (int i = 0; i < bb.limit(); i++) {
      System.out.print((char) bb.get(i));
    }
    System.out.println("<< end ascii");
  }

  /**
   * 11 selects the data client; any other reply type closes the monitor client.
   */
  private void cleanOnClientDisconnect(DOM dom, int replyType) {
    // Clean up the effected client if client disconnect detected...
    try {
      // Close the socket to the client.
      if (replyType == 11) {
        if (dom.getDataSC() != null) dom.getDataSC().close();
      } else {
        if (dom.getMonitorSC() != null) dom.getMonitorSC().close();
      }
    }
    catch (IOException e) {
      logger.error(dom.getDomID() +
          "Problem closing client connection on client disconnect");
    }
    // Drop the client SC and queue the DOM for unregistration...
    if (replyType == 11) {
        // A null data socket stops fillDataRequestPipeline. The DOM is queued so the selector
        // thread releases its keys and decrements the count.
        dom.setDataSC(null);
        unregisterDataDOMSet.add(dom);
        dataMsgSelector.wakeup();
    } else {
        dom.setMonitorSC(null);
        unregisterMonitorDOMSet.add(dom);
        dataMsgSelector.wakeup();
    }


  }

}
