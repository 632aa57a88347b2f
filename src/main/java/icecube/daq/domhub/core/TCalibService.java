/*
 * Periodically pulls a time-calibration record from the driver for each registered DOM and writes
 * it to a TCP client connected on that DOM's tcalib server socket. When sync GPS is enabled, the
 * record is prefixed by a 12-byte header and followed by a 22-byte sync record. Each pass of the
 * run loop holds tcalLock. It accepts pending connections with a non-blocking selectNow, writes
 * records once the configured period has elapsed, and then sleeps. registerDOM and unRegisterDOM
 * change the DOM set directly under the same lock, so they wait for a pass in progress to finish.
 * registeredDOMCount wakes the thread from waitMethod. run() must be started before DOMs register.
 */
package icecube.daq.domhub.core;

import icecube.daq.domhub.common.DHDriverException;
import icecube.daq.domhub.driver.DriverConstants;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class TCalibService implements Runnable
{
    /**
     * Holds the DOMs that receive calibration records. It is read and modified only while tcalLock
     * is held.
     */
    private Set tcalibSvcDOMSet = new HashSet(64);
    private Set removeFromTcalDOMSet = new HashSet(64);
    private int registeredDOMCount = 0;
    private Selector tcalibSelector;

    /**
     * The period is in seconds, since it is multiplied by 1000 wherever it is compared with
     * milliseconds. It is read once, when the singleton is built.
     */
    private int tcalibPeriod = DHConfig.getInstance().getTcalibPeriod();
    private boolean includeSyncGps = DHConfig.getInstance().getUseSyncGps();
    
    private Logger logger = Logger.getLogger(DOM.class.getName());

    private ByteBuffer testReadBuffer = ByteBuffer.allocate(1);
    /**
     * A single buffer reused for every DOM in a pass, cleared before each driver fill.
     */
    private ByteBuffer tcalibBuffer = ByteBuffer.allocateDirect(DriverConstants.TCALIB_RECORD_SIZE);
    /**
     * Starting at 0 means the first pass after startup always performs a calibration round.
     */
    private long lastTcalTime = 0;
    private int sleepPeriodMillisecs = 5000;
    /**
     * Counts sync-only passes since the last calibration round. It is used to shorten the sleep as
     * the next round approaches.
     */
    private int nonTcalLoopCount = 0;
    private boolean gotTcalRecords = false;
    private long tcalStartTime = 0;
    private ByteBuffer tcalHeaderBuffer;
    private ByteBuffer syncGpsBuffer;

    /**
     * Guards the DOM set, the selector registrations and each DOM's tcal channels between the run
     * thread and the register and unregister callers.
     */
    private Object tcalLock = new Object();

    private static TCalibService ourInstance;

    //Singleton pattern
    public static synchronized TCalibService getInstance()
    {
        if(ourInstance == null){
            ourInstance = new TCalibService();
        }
        return ourInstance;
    }

    //Constructor
    private TCalibService()
    {
    }
    
    //Run loop where all the action in this service takes place
    public void run()
    {
        // Periods of up to 5 s sleep for the whole period. Longer periods poll every 5 s.
        if(tcalibPeriod <= 5) {
            sleepPeriodMillisecs = tcalibPeriod*1000;
        }

        try{
            tcalibSelector = Selector.open();
        }catch(IOException e){
            logger.error("Problem opening tcalibMsgSelector: " + e);
            return;
        }
    
        while(true)
        {
            //Wait for an add, registered DOM count = 0
            waitMethod();

            // This is an if, not a loop: each outer iteration does one pass and sleep, then
            // rechecks waitMethod.
            if(registeredDOMCount>0) {
                //Accept any pending tcal connections
                synchronized(tcalLock)
                {
                    try{
                        // selectNow never blocks, so accepts happen at most once per pass. A
                        // connecting client may wait up to one sleep period.
                        int n = tcalibSelector.selectNow();

                        if(n != 0) {    //there was at least one connection

                            Iterator it = tcalibSelector.selectedKeys().iterator();
                            while(it.hasNext()) {
                                SelectionKey key = (SelectionKey)it.next();
                                DOM dom = (DOM)key.attachment();

                                //accept the connection
                                if(key.isAcceptable()) {
                                    ServerSocketChannel server = (ServerSocketChannel)key.channel();
                                    // The accepted channel keeps its default blocking mode, so the
                                    // write loops below block until each buffer is sent.
                                    SocketChannel channel = server.accept();
                                    logger.debug("Got a tcal connection for DOM: " + dom.getDomID() + ":  " +channel);
                                    // A mismatch is only logged; the accepted channel is still
                                    // used.
                                    if(dom.getTcalibSSChannel() != server) {
                                        logger.debug("Expect ServerSocketChannel on accept to be the TcalibSSChannel");
                                    } 
                                    dom.setTcalibSC(channel);

                                    //drop the old SS
                                    dom.setTcalibSSChannel(null);

                                    
                                    //Change the SS channel so its not accepted on again
                                    //remove the key, mark it as cancelled, and then close the channel
                                    it.remove();
                                    // Cancelling and closing the server channel ensures no second
                                    // client is accepted for this DOM.
                                    key.cancel();
                                    server.close();
                                }
                            }

                        }

                        // The same timestamp is used afterwards to subtract the pass duration from
                        // the sleep.
                        tcalStartTime = System.currentTimeMillis();
                        //check to see if its time to do a tcal
                        if(tcalStartTime-lastTcalTime > tcalibPeriod*1000) {
                            // Marks this as a calibration pass, so the sync-only block below is
                            // skipped.
                            gotTcalRecords = true;
                            nonTcalLoopCount = 0;
                            //Loop through all the dom's and do the tcal
                            lastTcalTime = System.currentTimeMillis();

                            Iterator it = tcalibSvcDOMSet.iterator();
                            while(it.hasNext()) {
                                DOM dom = (DOM)it.next();
                                SocketChannel channel = dom.getTcalibSC();
                                //if tcalib is null, just blow through the loop
                                if(channel == null) {
                                    // DOMs without a connected client skip the driver read
                                    // entirely.
                                    continue;
                                }

                                tcalibBuffer.clear();
                                dom.getDd().getTCalibData(tcalibBuffer);
                                try{  //try to write the data - basically detects client disconnects
                                    if(includeSyncGps) {
                                        tcalHeaderBuffer = getTcalHeader(dom.getDomID());
                                        syncGpsBuffer = dom.getDd().getSyncGpsData();
                                        //double check we have good byte buffers
                                        if(tcalHeaderBuffer.limit() != 12 || tcalibBuffer.limit() !=DriverConstants.TCALIB_RECORD_SIZE || 
                                                syncGpsBuffer.limit() != 22) {
                                            logger.error("DOM: " + dom.getDomID() + " Buffer check on tcal and sync record " +
                                                "failed: no record written");
                                            // On a size mismatch, nothing is written but the
                                            // client stays connected.
                                            continue;
                                        }

                                        while(tcalHeaderBuffer.hasRemaining()){
                                            channel.write(tcalHeaderBuffer);
                                        }
                                        while(tcalibBuffer.hasRemaining()){
                                            channel.write(tcalibBuffer);
                                        }
                                        while(syncGpsBuffer.hasRemaining()){
                                            channel.write(syncGpsBuffer);
                                        }
                                    } else {    //just write the tcal record
                                        if(tcalibBuffer.limit() == DriverConstants.TCALIB_RECORD_SIZE) {
                                            while(tcalibBuffer.hasRemaining()){
                                                channel.write(tcalibBuffer);
                                            }
                                        } else {
                                            logger.error("DOM: " + dom.getDomID() + " Buffer check on tcal " +
                                                " failed: no record written");
                                        } 
                                    }

                                }catch(IOException e) {
                                    // Any write error counts as a client drop. The DOM is then
                                    // removed from the set and the count is decremented.
                                    logger.debug(dom.getDomID() + " Tcal client write failed (" + e + ") - " + "closing down tcal for this DOM.");
                                    //just close the socket, remove tcalibSC.
                                    cleanOnTcalClientDisconnect(dom);
                                    // Removing through the iterator avoids
                                    // ConcurrentModificationException. Set membership and the
                                    // count are handled here rather than in
                                    // cleanOnTcalClientDisconnect.
                                    it.remove();
                                    registeredDOMCount--;
                                }
                            }   //end loop over DOMs for tcal
                        } 

                        // Between calibration rounds with sync GPS enabled, each DOM's sync data
                        // is still read on every pass and then discarded.
                        if(includeSyncGps && !gotTcalRecords) {
                            nonTcalLoopCount++;
                            //just do the sync, do not save the values
                            Iterator it = tcalibSvcDOMSet.iterator();
                            while(it.hasNext())
                            {
                                DOM dom = (DOM)it.next();
                                dom.getDd().getSyncGpsData();
                            }
                       }

                    }catch(IOException e){
                        logger.error("Problem in TCalibService loop: " + e);
                        e.printStackTrace();
                    }catch(DHDriverException e) {
                        logger.error("DHDriverException while doing a time calibration: " + e);
                        e.printStackTrace();
                    }
                }   //end sync on tcalLock
                try{
                    // For example, with a period of 3 and a pass that took 400 ms, the sleep is
                    // 3000 - 400 = 2600 ms.
                    if(tcalibPeriod<= 5) {
                        sleepPeriodMillisecs = tcalibPeriod*1000;
                        //check how long it took to do the tcal, subtract that
                        int howLongForTcal = (int)(System.currentTimeMillis() - tcalStartTime);
                        logger.debug("howLongForTcal: " + howLongForTcal);
                        sleepPeriodMillisecs -= howLongForTcal;
                        logger.debug("tcal sleepPeriodMillisecs: " + sleepPeriodMillisecs);
                    } else {
                        // Sleep for the time left in the period, polling at least every 5 seconds.
                        sleepPeriodMillisecs = Math.min(5000, (tcalibPeriod*1000-(nonTcalLoopCount*5*1000)));
                    }
                    // Reset so the next pass counts as sync-only unless a calibration round
                    // happens in it.
                    gotTcalRecords = false;
                    // A negative value, from a pass longer than the period, is raised to 800 ms
                    // because Thread.sleep rejects negative times.
                    if(sleepPeriodMillisecs < 0) {
                        sleepPeriodMillisecs = 800;
                    }
                    Thread.sleep(sleepPeriodMillisecs);
                }catch(InterruptedException e) {
                }

            }   //end if over registered DOMs
        }   //end bigger while look, while(true)
    }

    /**
     * Builds a little-endian header: a short holding the total message length, a short with value
     * 201, and the DOM id parsed from a hex string as a long. For example, the id "1f" is stored
     * as 31.
     */
    private ByteBuffer getTcalHeader(String domId)
    {
        ByteBuffer bb = ByteBuffer.allocateDirect(12);
        bb.order(ByteOrder.LITTLE_ENDIAN);  //This is important 
        bb.putShort((short)(DriverConstants.TCALIB_RECORD_SIZE+12+22));
        bb.putShort((short)201);
    
        bb.putLong(Long.parseLong(domId, 16));
    
        // Flipping makes position 0 and limit 12, which is what the limit check and the write loop
        // in run rely on.
        bb.flip();
        return bb;
    }


    //Wait if the TCalibService is not registered with any DOMs
    private synchronized void waitMethod(){
        // Loops so that a swallowed interrupt or a spurious wakeup does not resume while no DOMs
        // are counted.
        while(registeredDOMCount == 0){
            try{
                wait();
            }catch(InterruptedException e){
            }
        }
    }

    private void registerChannel(SelectableChannel channel, int ops, Object obj)
    {

        // Registering needs the selector, which exists only after run() starts.
        if(tcalibSelector == null) {
            logger.error("TCalibService has not been started.");
            return;
        }

        if(channel == null) {
            logger.error("Tried to register a null channel in TCalibService.");
            return;
        }

        try{
            // A channel must be non-blocking before selector registration.
            channel.configureBlocking(false);
            channel.register(tcalibSelector, ops, obj);
        }catch(ClosedChannelException e) {
            logger.error("Closed ChannelException while trying to register a channel with tcalibSelector: " + e);
        }catch(IOException e) {
            logger.error("Problem configuring no blocking on channel being registered with tcalibSelector: " + e);
        }
    }

    //Method to add a DOM to the set
    public synchronized void registerDOM(DOM dom)
    {
        if(tcalibSelector == null) {
            logger.error("TCalibService has not been started.");
            return;
        }

        // Taking tcalLock makes the add wait until any pass in progress finishes.
        synchronized(tcalLock)
        {
            if(!tcalibSvcDOMSet.contains(dom)) {
                tcalibSvcDOMSet.add(dom);
                //add the server socket to the tcalibSelector
                if(dom.getTcalibSSChannel() == null) {
                    logger.error("We expect that the tcalib server channel is non null when DOM is registered with TCalibService");
                }else {
                    // The accept key is picked up by the selectNow at the start of the next pass.
                    registerChannel(dom.getTcalibSSChannel(), SelectionKey.OP_ACCEPT, dom);
                }

                registeredDOMCount++;
                // Notifies only on the 0-to-1 transition, which is when the run thread can be
                // waiting on this monitor.
                if(registeredDOMCount == 1) {
                //Notify waiting threads
                    notify();
                }
            }
        }
    
    }

    //Method to remove a DOM from the set
    public synchronized void unRegisterDOM(DOM dom)
    {

        if(tcalibSelector == null) {
            logger.error("TCalibService has not been started.");
            return;
        }
        synchronized(tcalLock)
        {
            try{
                //close the tcalib socket
                if(dom.getTcalibSC() != null) {
                    dom.getTcalibSC().close();
                } else {
                    logger.error(dom.getDomID() + " unregistering tcal - the tcalib socket is null - never successfully created tcalib stream for dom: " + dom.getDomID());
                }
                
                if(dom.getTcalibSSChannel() != null) {
                    dom.getTcalibSSChannel().close();
                    // Closing the channel cancels its key. selectNow flushes the cancelled key so
                    // the channel is deregistered and its port freed right away.
                    tcalibSelector.selectNow();  // deregisters it, so the port is freed now
                    dom.setTcalibSSChannel(null);
                }
                //only count down DOMs that were still in the set
                boolean wasRegistered = tcalibSvcDOMSet.remove(dom);
                dom.setTcalibSC(null);
                if(wasRegistered) {
                    registeredDOMCount--;
                }
            }catch(IOException e){
                logger.error("Problem on unRegistering DOM from TcalibService: " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes the client and server channels but leaves set membership and the count to the
     * caller's iterator. No new server socket is opened, so the DOM receives no more records.
     */
    private void cleanOnTcalClientDisconnect(DOM dom)
    {
        try{
            //close the tcalib socket
            if(dom.getTcalibSC() != null) {
                dom.getTcalibSC().close();
            } else {
                logger.error(dom.getDomID() + " unregistering tcal - the tcalib socket is null - never successfully created tcalib stream for dom: " + dom.getDomID());
            }

            if(dom.getTcalibSSChannel() != null) {
                dom.getTcalibSSChannel().close();
                dom.setTcalibSSChannel(null);
            }
            
            dom.setTcalibSC(null);
        }catch(IOException e){
            logger.error("Problem on unRegistering DOM from TcalibService: " + e);
            e.printStackTrace();
        }
    
    }

}
