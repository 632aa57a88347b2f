/*
 * Controls one DOM through its DOMDriver and holds the per-DOM state that the control path shares
 * with DataMsgService, TCalibService and ProxyService. Control calls reach the DOM in two ways.
 * Text commands for iceboot and STF are written with writeDev and read back by polling readDev.
 * Binary domapp messages are traded on the driver channel by exchange and sendMsgOK, bracketed by
 * suspendDMS/resumeDMS. Data, monitor and proxy starts open a server socket on a port derived from
 * the DOM's hub position, store it, register with a service and poll until the service has taken
 * it; their stops unregister and poll until the fields clear.
 */
package icecube.daq.domhub.core;

import icecube.daq.domhub.common.ChannelTypes;
import icecube.daq.domhub.common.DHDriverException;
import icecube.daq.domhub.common.DOMConfig;
import icecube.daq.domhub.common.DOMRunStates;
import icecube.daq.domhub.common.DOMStatus;
import icecube.daq.domhub.common.DataFmtConfig;
import icecube.daq.domhub.common.InvalidRunStateException;
import icecube.daq.domhub.driver.DOMDriver;
import icecube.daq.domhub.messaging.DOMMsg;
import icecube.daq.domhub.messaging.DataAccSetEngFmtMsg;
import icecube.daq.domhub.messaging.DataAccSetMoniIntervalsMsg;
import icecube.daq.domhub.messaging.DscDisablePmtHvMsg;
import icecube.daq.domhub.messaging.DscEnablePmtHvMsg;
import icecube.daq.domhub.messaging.DscGetLocalCoinModeMsg;
import icecube.daq.domhub.messaging.DscGetLocalCoinWindowMsg;
import icecube.daq.domhub.messaging.DscGetPmtHvLimitMsg;
import icecube.daq.domhub.messaging.DscGetPulserRateMsg;
import icecube.daq.domhub.messaging.DscGetRateMetersMsg;
import icecube.daq.domhub.messaging.DscGetScalarDeadtimeMsg;
import icecube.daq.domhub.messaging.DscGetTrigModeMsg;
import icecube.daq.domhub.messaging.DscMuxSelectMsg;
import icecube.daq.domhub.messaging.DscPulserRunningMsg;
import icecube.daq.domhub.messaging.DscQueryPmtHvMsg;
import icecube.daq.domhub.messaging.DscReadAllAdcsMsg;
import icecube.daq.domhub.messaging.DscReadAllDacsMsg;
import icecube.daq.domhub.messaging.DscSelectAtwdMsg;
import icecube.daq.domhub.messaging.DscSetLocalCoinModeMsg;
import icecube.daq.domhub.messaging.DscSetLocalCoinWindowMsg;
import icecube.daq.domhub.messaging.DscSetPmtHvLimitMsg;
import icecube.daq.domhub.messaging.DscSetPmtHvMsg;
import icecube.daq.domhub.messaging.DscSetPulserOffMsg;
import icecube.daq.domhub.messaging.DscSetPulserOnMsg;
import icecube.daq.domhub.messaging.DscSetPulserRateMsg;
import icecube.daq.domhub.messaging.DscSetScalarDeadtimeMsg;
import icecube.daq.domhub.messaging.DscSetTrigModeMsg;
import icecube.daq.domhub.messaging.DscWhichAtwdMsg;
import icecube.daq.domhub.messaging.DscWhichMuxMsg;
import icecube.daq.domhub.messaging.DscWriteOneDacMsg;
import icecube.daq.domhub.messaging.ExpBeginFBRunMsg;
import icecube.daq.domhub.messaging.ExpBeginRunMsg;
import icecube.daq.domhub.messaging.ExpEndFBRunMsg;
import icecube.daq.domhub.messaging.ExpEndRunMsg;
import icecube.daq.domhub.messaging.MsghandGetDomIdMsg;
import icecube.daq.domhub.messaging.MsghandGetDomappRelease;
import icecube.daq.domhub.messaging.NotDOMMsgResponseException;
import icecube.daq.domhub.messaging.UnexpectedMsgStructureException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * One discovered DOM: its driver, reservation and run state, the configuration and control
 * messages sent to it, and the server sockets and request bookkeeping of its data, monitor,
 * time-calibration and proxy streams, which DataMsgService, TCalibService and ProxyService serve.
 * <br>
 * Iceboot and STF text goes through the driver's writeDev/readDev; domapp messages go over the
 * driver channel, one request and one reply at a time, while DataMsgService is suspended for this
 * DOM.
 */
public class DOM
{
    private static final Logger logger = Logger.getLogger(DOM.class);

    /** Time a domapp reply may take. */
    private static final long MSG_TIMEOUT_MSEC = 5000;
    /** Time iceboot or STF text may take. */
    private static final long TEXT_TIMEOUT_MSEC = 5000;
    /** Silence that ends text output nobody waits for. */
    private static final long QUIET_MSEC = 250;
    /** Time a service may take to take a started stream or drop a stopped one. */
    private static final long SERVICE_WAIT_MSEC = 2000;
    /** Largest domapp message, header included. */
    private static final int MAX_MSG_SIZE = 4096;

    /** DOMConfig DAC names by DAC index, main board revision 3 and later. */
    private static final String[] DAC_NAMES = {
        "DAC_ATWD0_TRIGGER_BIAS", "DAC_ATWD0_RAMP_TOP", "DAC_ATWD0_RAMP_RATE",
        "DAC_ATWD_ANALOG_REF", "DAC_ATWD1_TRIGGER_BIAS", "DAC_ATWD1_RAMP_TOP",
        "DAC_ATWD1_RAMP_RATE", "DAC_PMT_FE_PEDESTAL", "DAC_MULTIPLE_SPE_THRESH",
        "DAC_SINGLE_SPE_THRESH", "DAC_FAST_ADC_REF", "DAC_INTERNAL_PULSER",
        "DAC_LED_BRIGHTNESS", "DAC_FE_AMP_LOWER_CLAMP", "DAC_FL_REF", "DAC_MUX_BIAS",
    };
    /** DOMConfig DAC names by DAC index, main board revisions before 3. */
    private static final String[] DAC_NAMES_REV2 = {
        "DAC_ATWD0_TRIGGER_BIAS", "DAC_ATWD0_RAMP_TOP", "DAC_ATWD0_RAMP_RATE",
        "DAC_ATWD_ANALOG_REF", "DAC_ATWD1_TRIGGER_BIAS", "DAC_ATWD1_RAMP_TOP",
        "DAC_ATWD1_RAMP_RATE", "DAC_PMT_FE_PEDESTAL", "DAC_MULTIPLE_SPE_THRESH",
        "DAC_SINGLE_SPE_THRESH", "DAC_LED_BRIGHTNESS", "DAC_FAST_ADC_REF",
        "DAC_INTERNAL_PULSER", "DAC_FE_AMP_LOWER_CLAMP",
    };

    /**
     * Driver that supplies the card/channel/subchannel position and the sockets for all traffic to
     * this DOM; no method here replaces it after construction.
     */
    private DOMDriver dd;
    private String domID;
    /**
     * Stored and reported in getStatus only; nothing in this class interprets it.
     */
    private byte reservation;
    /**
     * Assumed to be domapp, without any check, until changeRunState, resetDOM, the domapp fallback
     * in setConfig or setRunState changes it. getDOMAppReleaseVersion trusts this value without
     * asking the DOM.
     */
    private byte runState = DOMRunStates.DOM_APPLICATION;

    /** Set by a begin-run, cleared by the end-run. */
    private boolean runStarted;
    /** Whether the run was begun as a flasher-board run. */
    private boolean fbRunStarted;

    /** Flasher-board settings, stored by configure and used by the next begin-run. */
    private boolean fbEnabled;
    /**
     * Defaults sent in ExpBeginFBRunMsg when FB_ENABLE is on but configure never supplied the
     * matching FB_* value.
     */
    private short fbBrightness = 127;
    private short fbWidth = 127;
    private short fbDelay = 0;
    private short fbLEDMask = 4096;
    private short fbRate = 610;

    /**
     * Server sockets of the four streams, null when that stream's server is not held. The stop
     * methods here never null them; they wait for a service thread to do so through the public
     * setters. Volatile because those threads write them while control calls poll them.
     */
    private volatile ServerSocketChannel dataSSChannel;
    private volatile ServerSocketChannel monitorSSChannel;
    private volatile ServerSocketChannel tcalibSSChannel;
    private volatile ServerSocketChannel proxySSChannel;
    /**
     * Accepted client connections, set from outside through setDataSC and the like; isStreamOpen
     * counts a stream as open while either its server or its client field is non-null.
     */
    private volatile SocketChannel dataSC;
    private volatile SocketChannel monitorSC;
    private volatile SocketChannel tcalibSC;
    private volatile SocketChannel proxySC;

    // DataMsgService's bookkeeping
    private long numDataRequests;
    private long numDataReplies;
    private long numEmptyDataReplies;
    private long numMoniRequests;
    private long numMoniReplies;
    private long numEmptyMoniReplies;
    private volatile int dataMsgsInFlight;
    private volatile int moniMsgsInFlight;
    /**
     * Request times held as boxed Longs in arrival order; each queue is guarded by locking the
     * list itself, and every queue accessor below takes that lock.
     */
    private LinkedList dataRqTimes = new LinkedList();
    private LinkedList moniRqTimes = new LinkedList();
    /**
     * Time of the request that arrived while the data queue was empty; it keeps its value after
     * the queue empties, until the next such add.
     */
    private long timeOfFirstRq;
    private int sizeOfDataRec;
    private volatile boolean drainingDataMsgs;
    private volatile boolean drainingMoniMsgs;
    private volatile boolean dataKeyReadEnabled;
    private volatile boolean reportDataReqTimeout;
    private volatile boolean reportMoniReqTimeout;
    private volatile boolean dataReplyTimedOut;
    private volatile boolean moniReplyTimedOut;
    /**
     * Starts armed, and setDrainingDataMsgs/setDrainingMoniMsgs re-arm it each time a drain
     * begins.
     */
    private volatile boolean forceDrvSockRd = true;

    /**
     * Nothing is sent to the DOM here, and the driver channel is not touched.
     *
     * @param dd the DOM's driver
     * @param domID the DOM's mainboard id
     */
    public DOM(DOMDriver dd, String domID)
    {
        this.dd = dd;
        this.domID = domID;
    }

    public String getDomID() { return domID; }

    public DOMDriver getDd() { return dd; }

    /**
     * Card, channel and subchannel are asked of the driver on every call; assignPortNum and
     * getStatus derive from them.
     */
    public int getCardNum() { return dd.getCardNumber(); }

    public int getChannelNum() { return dd.getChannelNumber(); }

    public char getSubChannel() { return dd.getSubChannel(); }

    public byte getReservation() { return reservation; }

    public void setReservation(byte reservation) { this.reservation = reservation; }

    public byte getRunState() { return runState; }

    public void setRunState(byte runState) { this.runState = runState; }

    public DOMStatus getStatus()
    {
        // A new snapshot on each call, built from primitive and String values, so later changes
        // here do not show in one already returned.
        return new DOMStatus(domID, reservation, runState, getCardNum(),
                             getChannelNum(), getSubChannel());
    }

    //----------------------------------------------------------------------
    //   Talking to the DOM
    //----------------------------------------------------------------------

    /**
     * Whether DataMsgService serves this DOM's data or monitor stream, and so reads its driver
     * channel.
     */
    private boolean isServedByDMS()
    {
        // Only the data and monitor streams count: an open time-calibration or proxy stream alone
        // gives false, so domapp calls then go ahead without suspending anything.
        return isStreamOpen(ChannelTypes.WF_DATA) || isStreamOpen(ChannelTypes.MONITOR_DATA);
    }

    /**
     * While DataMsgService serves this DOM it reads the driver channel: an operation that talks
     * domapp suspends it first and resumes it when done.
     *
     * @return whether DataMsgService was suspended
     */
    private boolean suspendDMS()
        throws DHDriverException
    {
        // Callers must pass the returned flag to resumeDMS in a finally block, so a failed
        // operation still resumes exactly what it suspended.
        if (!isServedByDMS()) {
            return false;
        }
        DataMsgService.getInstance().suspend(this);
        return true;
    }

    private void resumeDMS(boolean suspended)
    {
        // A false flag makes this a no-op, so callers that never suspended can call it without
        // checking.
        if (suspended) {
            DataMsgService.getInstance().resume(this);
        }
    }

    /**
     * Sends one domapp message; the reply must have the success status.
     */
    private ByteBuffer sendMsgOK(DOMMsg msg)
        throws DHDriverException
    {
        ByteBuffer reply = exchange(msg);
        // Byte 7 of the 8-byte header is the status, and 1 is success. Bytes 0 and 1, the pair
        // that exchange matched against the request, go into the error text. A reply with any
        // other status throws even though it arrived in time.
        if (reply.get(7) != 1) {
            throw new DHDriverException("DOM " + domID + " answered message " +
                                        reply.get(0) + "/" + reply.get(1) +
                                        " with status " + reply.get(7));
        }
        return reply;
    }

    /**
     * Writes msg on the driver channel and reads its reply, whatever its status, flipped. Replies
     * of other types, left from requests DataMsgService made, are dropped.
     */
    private ByteBuffer exchange(DOMMsg msg)
        throws DHDriverException
    {
        SocketChannel chan = dd.getDriverChannel();
        ByteBuffer req = msg.getMsgBuffer();
        ByteBuffer reply = ByteBuffer.allocate(MAX_MSG_SIZE);
        try {
            // Registering with a Selector needs a non-blocking channel, so a blocking driver
            // channel is switched for the exchange and switched back in the finally block.
            boolean wasBlocking = chan.isBlocking();
            if (wasBlocking) {
                chan.configureBlocking(false);
            }
            // A fresh Selector per call gives the reads below a bounded wait; it is closed in the
            // finally block.
            Selector sel = Selector.open();
            try {
                chan.register(sel, SelectionKey.OP_READ);
                // On a non-blocking channel a write may take fewer bytes or none, so this loops
                // until the whole request is out; this part has no deadline.
                while (req.hasRemaining()) {
                    chan.write(req);
                }

                // One deadline covers every reply read, so stray replies skipped below use up the
                // same 5 s budget.
                long deadline = System.currentTimeMillis() + MSG_TIMEOUT_MSEC;
                // A reply whose first two bytes differ from the request's is still read in full,
                // which keeps the stream aligned on message boundaries, and is then discarded by
                // the loop test.
                do {
                    reply.clear();
                    // Header first: bytes 2-3 carry the payload length as an unsigned big-endian
                    // short, ByteBuffer's default order.
                    reply.limit(8);
                    readReply(chan, sel, reply, deadline);
                    int len = reply.getShort(2) & 0xffff;
                    // The payload must fit after the header in the 4096-byte buffer, so it can be
                    // at most 4088 bytes. For example, a length of 16 sets the limit to 24 and
                    // reads 16 more bytes.
                    if (len > MAX_MSG_SIZE - 8) {
                        throw new DHDriverException("DOM " + domID + " sent a " + len +
                                                    " byte message");
                    }
                    reply.limit(8 + len);
                    readReply(chan, sel, reply, deadline);
                } while (reply.get(0) != req.get(0) || reply.get(1) != req.get(1));
            } finally {
                // The selector is closed before blocking mode is restored. Closing it deregisters
                // the channel, and configureBlocking(true) throws while the channel is still
                // registered with a selector.
                sel.close();
                if (wasBlocking) {
                    chan.configureBlocking(true);
                }
            }
        } catch (IOException e) {
            throw new DHDriverException("Driver socket problem with DOM " + domID, e);
        }

        // After the flip, position 0 to limit spans exactly the header and payload for the message
        // classes that decode it.
        reply.flip();
        return reply;
    }

    private void readReply(SocketChannel chan, Selector sel, ByteBuffer buf,
                           long deadline)
        throws DHDriverException, IOException
    {
        // Fills buf up to its limit. A read of -1 means the peer closed the socket; a short read
        // waits on the selector for whatever time is left before the deadline.
        while (buf.hasRemaining()) {
            if (chan.read(buf) < 0) {
                throw new DHDriverException("Driver socket of DOM " + domID +
                                            " was closed");
            }
            if (buf.hasRemaining()) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    throw new DHDriverException("No reply from DOM " + domID);
                }
                sel.select(left);
                // Cleared after each wait so the selected set does not keep the key from the
                // previous select.
                sel.selectedKeys().clear();
            }
        }
    }

    /**
     * Writes text to the DOM and reads its answer until the answer holds expect, or, for a null
     * expect, until the DOM has been quiet for a while.
     */
    private String talk(String text, String expect)
        throws DHDriverException
    {
        try {
            // The driver is made non-blocking for the write and the polling reads in readText, and
            // its old mode is restored in finally even when readText throws.
            boolean wasBlocking = dd.isBlocking();
            if (wasBlocking) {
                dd.configureBlocking(false);
            }
            try {
                // The text is encoded with the platform default charset.
                dd.writeDev(ByteBuffer.wrap(text.getBytes()));
                return readText(expect);
            } finally {
                if (wasBlocking) {
                    dd.configureBlocking(true);
                }
            }
        } catch (IOException e) {
            throw new DHDriverException("Driver socket problem with DOM " + domID, e);
        }
    }

    private String readText(String expect)
        throws DHDriverException
    {
        // Polls readDev every 10 ms and takes the buffer's limit after each call as the byte count
        // received. All text so far is kept, so expect can match across chunk boundaries.
        ByteBuffer buf = ByteBuffer.allocate(MAX_MSG_SIZE);
        StringBuffer answer = new StringBuffer();
        // lastData starts at the call time, so a silent DOM still makes a null-expect call wait
        // QUIET_MSEC. For example, chunks at 0 and 100 ms end the call at about 350 ms.
        long lastData = System.currentTimeMillis();
        long deadline = lastData + TEXT_TIMEOUT_MSEC;
        while (true) {
            buf.clear();
            dd.readDev(buf);
            long now = System.currentTimeMillis();
            if (buf.limit() > 0) {
                answer.append(new String(buf.array(), 0, buf.limit()));
                lastData = now;
            }
            if (expect == null ? now - lastData >= QUIET_MSEC :
                answer.indexOf(expect) >= 0) {
                return answer.toString();
            }
            // After 5 s a null expect returns whatever arrived, which only happens if output kept
            // coming without a 250 ms pause. A missed expect throws with the partial answer.
            if (now >= deadline) {
                if (expect == null) {
                    return answer.toString();
                }
                throw new DHDriverException("DOM " + domID + " did not answer \"" +
                                            expect + "\"; got \"" + answer + "\"");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException ie) {
                // ignore interrupts
            }
        }
    }

    /**
     * Starts domapp from iceboot.
     */
    private void startDOMApp()
        throws DHDriverException
    {
        // Waits only for the DOM to fall quiet and confirms nothing. changeRunState follows it
        // with a get-DOM-id message; in setConfig a failed start shows up as a later message
        // failing.
        talk("domapp\r\n", null);
    }

    //----------------------------------------------------------------------
    //   Control
    //----------------------------------------------------------------------

    /**
     * Softboots the DOM, then brings it into the run state rs: 2 (iceboot), 3 (STF server) or 4
     * (domapp). Config boot (1) cannot be reached and is rejected after the softboot.
     */
    public void changeRunState(byte rs)
        throws InvalidRunStateException, DHDriverException
    {
        // Driver-fed streams are stopped before the softboot. DMS is then suspended only if the
        // data or monitor stream survived that stop, since each stop waits at most 2 s.
        stopDriverStreams();
        boolean suspended = suspendDMS();
        try {
            dd.softboot();

            // For STF, the stf command is sent and its output left to settle, then OK\r must come
            // back within 5 s. For domapp, it is started from iceboot and confirmed by a
            // get-DOM-id reply with success status.
            switch (rs) {
            case DOMRunStates.ICE_BOOT:
                break;
            case DOMRunStates.STF_SERVER:
                talk("stf\r\n", null);
                talk("OK\r", "OK\r");
                break;
            case DOMRunStates.DOM_APPLICATION:
                startDOMApp();
                sendMsgOK(new MsghandGetDomIdMsg());
                break;
            default:
                throw new InvalidRunStateException("DOM " + domID +
                                                   " cannot be put in run state " + rs);
            }
        } finally {
            resumeDMS(suspended);
        }

        // Reached only if no case threw, so a failed switch leaves runState at its old value even
        // though the softboot happened.
        runState = rs;
    }

    /**
     * A softboot ends domapp and its run, and so the streams served from the driver socket.
     */
    private void stopDriverStreams()
    {
        stopWfDataStream();
        stopMonitorStream();
        closeProxyChannel();
    }

    /**
     * Softboots the DOM and checks that iceboot answers with its id.
     */
    public void resetDOM()
        throws DHDriverException
    {
        stopDriverStreams();
        boolean suspended = suspendDMS();
        try {
            dd.softboot();
            // Success means the answer contains this DOM's id within 5 s. Any other output, or
            // none, throws and leaves runState unchanged.
            talk("domid type crrf type\r\n", domID);
        } finally {
            resumeDMS(suspended);
        }
        runState = DOMRunStates.ICE_BOOT;
    }

    /**
     * Sends the values cfg holds to the DOM and reads its whole configuration back. A DOM that does
     * not answer as domapp is softbooted into domapp first.
     *
     * @return the configuration read back
     */
    public DOMConfig configure(DOMConfig cfg)
        throws DHDriverException
    {
        // DataMsgService stays suspended for the whole write-and-readback sequence, which runs to
        // more than a dozen exchanges.
        boolean suspended = suspendDMS();
        try {
            return setConfig(cfg);
        } finally {
            resumeDMS(suspended);
        }
    }

    private DOMConfig setConfig(DOMConfig cfg)
        throws DHDriverException
    {
        // Any failure of this probe, such as a timeout, a wrong status or a closed socket, is
        // taken to mean the DOM is not in domapp. The fallback sets runState without a confirming
        // message.
        try {
            sendMsgOK(new MsghandGetDomIdMsg());
        } catch (DHDriverException dhe) {
            logger.info("DOM " + domID + " is not running domapp (" +
                        dhe.getMessage() + "); softbooting into domapp");
            dd.softboot();
            startDOMApp();
            runState = DOMRunStates.DOM_APPLICATION;
        }

        Set params = cfg.getParams();

        // The DAC index sent is the name's position in the table for this board revision.
        // DAC_LED_BRIGHTNESS goes to DAC 12 on revision 3 and later but to DAC 10 before.
        // DAC_FL_REF and DAC_MUX_BIAS exist only in the newer table, so older boards skip them.
        String[] dacNames =
            (DHConfig.getInstance().getRevMB() < 3 ? DAC_NAMES_REV2 : DAC_NAMES);
        // Writes DACs in index order, and only those named in cfg; their values pass into the
        // message unchanged.
        for (int i = 0; i < dacNames.length; i++) {
            if (params.contains(dacNames[i])) {
                sendMsgOK(new DscWriteOneDacMsg((byte) i,
                                                cfg.getValue(dacNames[i])));
            }
        }
        if (params.contains("TRIG_MODE")) {
            // Byte-valued settings are narrowed with a (byte) cast, which keeps the low 8 bits;
            // for example, 257 becomes 1.
            sendMsgOK(new DscSetTrigModeMsg((byte) cfg.getValue("TRIG_MODE")));
        }
        if (params.contains("ATWD_SELECT")) {
            sendMsgOK(new DscSelectAtwdMsg((byte) cfg.getValue("ATWD_SELECT")));
        }
        if (params.contains("ANALOG_MUX_SELECT")) {
            sendMsgOK(new DscMuxSelectMsg((byte) cfg.getValue("ANALOG_MUX_SELECT")));
        }
        if (params.contains("FE_PULSER_RATE")) {
            sendMsgOK(new DscSetPulserRateMsg(cfg.getValue("FE_PULSER_RATE")));
        }
        if (params.contains("FE_PULSER_STATE")) {
            // Zero turns the pulser off; any other value turns it on.
            if (cfg.getValue("FE_PULSER_STATE") == 0) {
                sendMsgOK(new DscSetPulserOffMsg());
            } else {
                sendMsgOK(new DscSetPulserOnMsg());
            }
        }
        if (params.contains("PMT_HV_LIMIT")) {
            sendMsgOK(new DscSetPmtHvLimitMsg(cfg.getValue("PMT_HV_LIMIT")));
        }
        if (params.contains("SCALAR_DEADTIME")) {
            sendMsgOK(new DscSetScalarDeadtimeMsg(cfg.getValue("SCALAR_DEADTIME")));
        }
        if (params.contains("LOCAL_COIN_MODE")) {
            sendMsgOK(new DscSetLocalCoinModeMsg((byte) cfg.getValue("LOCAL_COIN_MODE")));
        }
        // The four window edges travel in one message. Naming any of them sends all four, and each
        // edge missing from cfg is sent as 0 rather than left as it was on the DOM.
        if (params.contains("LOCAL_COIN_WIN_UP_PRE") ||
            params.contains("LOCAL_COIN_WIN_UP_POST") ||
            params.contains("LOCAL_COIN_WIN_DOWN_PRE") ||
            params.contains("LOCAL_COIN_WIN_DOWN_POST"))
        {
            sendMsgOK(new DscSetLocalCoinWindowMsg(valueOrZero(cfg, "LOCAL_COIN_WIN_UP_PRE"),
                                                   valueOrZero(cfg, "LOCAL_COIN_WIN_UP_POST"),
                                                   valueOrZero(cfg, "LOCAL_COIN_WIN_DOWN_PRE"),
                                                   valueOrZero(cfg, "LOCAL_COIN_WIN_DOWN_POST")));
        }
        // Same rule as the coincidence window: a missing interval is sent as 0, which per
        // configMoniIntervals stops that kind of monitoring.
        if (params.contains("MONI_HW_IVALUE") || params.contains("MONI_CONF_IVALUE")) {
            sendMsgOK(DataAccSetMoniIntervalsMsg.getDataAccSetMoniIntervalsMsg(valueOrZero(cfg, "MONI_HW_IVALUE"),
                                                                             valueOrZero(cfg, "MONI_CONF_IVALUE")));
        }
        // Flasher-board values are stored, not sent; the next startWfDataStream puts them in
        // ExpBeginFBRunMsg. The (short) casts keep the low 16 bits, so 70000 becomes 4464.
        if (params.contains("FB_ENABLE")) {
            fbEnabled = cfg.getValue("FB_ENABLE") != 0;
        }
        if (params.contains("FB_BRIGHTNESS")) {
            fbBrightness = (short) cfg.getValue("FB_BRIGHTNESS");
        }
        if (params.contains("FB_WIDTH")) {
            fbWidth = (short) cfg.getValue("FB_WIDTH");
        }
        if (params.contains("FB_DELAY")) {
            fbDelay = (short) cfg.getValue("FB_DELAY");
        }
        if (params.contains("FB_LED_MASK")) {
            fbLEDMask = (short) cfg.getValue("FB_LED_MASK");
        }
        if (params.contains("FB_RATE")) {
            fbRate = (short) cfg.getValue("FB_RATE");
        }

        // The result is what the DOM reports after the writes, not cfg, and flasher-board settings
        // are not part of it.
        return readConfig();
    }

    private static long valueOrZero(DOMConfig cfg, String param)
    {
        // Lets one message carry several optional values, with each absent one sent as 0.
        return (cfg.getParams().contains(param) ? cfg.getValue(param) : 0);
    }

    /**
     * Reads the DOM's DACs, ADCs and other settings.
     */
    private DOMConfig readConfig()
        throws DHDriverException
    {
        // Makes 13 request/reply exchanges in a fixed order, each with its own 5 s limit. The
        // first failure aborts the read-back, and no partial configuration is returned.
        DOMConfig cfg = new DOMConfig(domID);
        try {
            // Each message class is built once empty to form the request and once from the reply
            // buffer to decode it; a reply that fails decoding raises one of the two exceptions
            // caught below.
            DscReadAllDacsMsg dacs = new DscReadAllDacsMsg(sendMsgOK(new DscReadAllDacsMsg()));
            cfg.putValue("DAC_ATWD0_TRIGGER_BIAS", dacs.getAtwd0TriggerBias());
            cfg.putValue("DAC_ATWD0_RAMP_TOP", dacs.getAtwd0RampTop());
            cfg.putValue("DAC_ATWD0_RAMP_RATE", dacs.getAtwd0RampRate());
            cfg.putValue("DAC_ATWD_ANALOG_REF", dacs.getAtwdAnalogRef());
            cfg.putValue("DAC_ATWD1_TRIGGER_BIAS", dacs.getAtwd1TriggerBias());
            cfg.putValue("DAC_ATWD1_RAMP_TOP", dacs.getAtwd1RampTop());
            cfg.putValue("DAC_ATWD1_RAMP_RATE", dacs.getAtwd1RampRate());
            cfg.putValue("DAC_PMT_FE_PEDESTAL", dacs.getPmtFePedestal());
            cfg.putValue("DAC_MULTIPLE_SPE_THRESH", dacs.getMultipleSpeThresh());
            cfg.putValue("DAC_SINGLE_SPE_THRESH", dacs.getSingleSpeThresh());
            cfg.putValue("DAC_LED_BRIGHTNESS", dacs.getLedBrightness());
            cfg.putValue("DAC_FAST_ADC_REF", dacs.getFastAdcRef());
            cfg.putValue("DAC_INTERNAL_PULSER", dacs.getInternalPulser());
            cfg.putValue("DAC_FE_AMP_LOWER_CLAMP", dacs.getFeAmpLowerClamp());
            // The read-back uses the same names whatever the board revision, so a board before
            // revision 3 still gets DAC_FL_REF and DAC_MUX_BIAS entries.
            cfg.putValue("DAC_FL_REF", dacs.getMuxFlRef());
            cfg.putValue("DAC_MUX_BIAS", dacs.getMuxLEDRef());

            DscReadAllAdcsMsg adcs = new DscReadAllAdcsMsg(sendMsgOK(new DscReadAllAdcsMsg()));
            cfg.putValue("ADC_VOLTAGE_SUM", adcs.getAdcVoltageSum());
            cfg.putValue("ADC_5V_POWER_SUPPLY", adcs.get5VoltPowerSupply());
            cfg.putValue("ADC_PRESSURE", adcs.getAdcPressure());
            cfg.putValue("ADC_5V_CURRENT", adcs.getAdc5VoltCurrent());
            cfg.putValue("ADC_3_3V_CURRENT", adcs.getAdc3_3VoltCurrent());
            cfg.putValue("ADC_2_5V_CURRENT", adcs.getAdc2_5VoltCurrent());
            cfg.putValue("ADC_1_8V_CURRENT", adcs.getAdc1_8VoltCurrent());
            cfg.putValue("ADC_MINUS_5V_CURRENT", adcs.getAdcMinus5VoltCurrent());

            cfg.putValue("TRIG_MODE",
                         new DscGetTrigModeMsg(sendMsgOK(new DscGetTrigModeMsg())).getTrigMode());
            cfg.putValue("ATWD_SELECT",
                         new DscWhichAtwdMsg(sendMsgOK(new DscWhichAtwdMsg())).getAtwdSelected());
            cfg.putValue("ANALOG_MUX_SELECT",
                         new DscWhichMuxMsg(sendMsgOK(new DscWhichMuxMsg())).getMuxSelected());
            cfg.putValue("FE_PULSER_RATE",
                         new DscGetPulserRateMsg(sendMsgOK(new DscGetPulserRateMsg())).getPulserRate());
            cfg.putValue("FE_PULSER_STATE",
                         new DscPulserRunningMsg(sendMsgOK(new DscPulserRunningMsg())).pulserRunning());
            cfg.putValue("PMT_HV_LIMIT",
                         new DscGetPmtHvLimitMsg(sendMsgOK(new DscGetPmtHvLimitMsg())).getPmtHvLimit());
            cfg.putValue("PMT_HV_DAC",
                         new DscQueryPmtHvMsg(sendMsgOK(new DscQueryPmtHvMsg())).getPmtHvDAC());

            DscGetRateMetersMsg rates =
                new DscGetRateMetersMsg(sendMsgOK(new DscGetRateMetersMsg()));
            cfg.putValue("SPE_RATE", (int) rates.getSpeRate());
            cfg.putValue("MPE_RATE", (int) rates.getMpeRate());

            cfg.putValue("SCALAR_DEADTIME",
                         new DscGetScalarDeadtimeMsg(sendMsgOK(new DscGetScalarDeadtimeMsg())).getScalarDeadtime());
            cfg.putValue("LOCAL_COIN_MODE",
                         new DscGetLocalCoinModeMsg(sendMsgOK(new DscGetLocalCoinModeMsg())).getLocalCoinMode());

            DscGetLocalCoinWindowMsg win =
                new DscGetLocalCoinWindowMsg(sendMsgOK(new DscGetLocalCoinWindowMsg()));
            cfg.putValue("LOCAL_COIN_WIN_UP_PRE", (int) win.getCoinWindowUpPre());
            cfg.putValue("LOCAL_COIN_WIN_UP_POST", (int) win.getCoinWindowUpPost());
            cfg.putValue("LOCAL_COIN_WIN_DOWN_PRE", (int) win.getCoinWindowDownPre());
            cfg.putValue("LOCAL_COIN_WIN_DOWN_POST", (int) win.getCoinWindowDownPost());
        } catch (NotDOMMsgResponseException e) {
            throw new DHDriverException("Bad configuration reply from DOM " + domID, e);
        } catch (UnexpectedMsgStructureException e) {
            throw new DHDriverException("Bad configuration reply from DOM " + domID, e);
        }
        return cfg;
    }

    /**
     * Sets the engineering data format.
     *
     * @return true if the DOM accepted it
     */
    public boolean configDataFmt(DataFmtConfig cfg)
        throws DHDriverException
    {
        byte[] fmt;
        try {
            // The format is built before DataMsgService is suspended, so a bad DataFmtConfig fails
            // without touching the DOM or the service.
            fmt = DataAccSetEngFmtMsg.SetFormat(cfg.getNumFADCSamples(),
                                                cfg.getAtwdSampleSizes(),
                                                cfg.getAtwdNumSamples());
        } catch (Exception e) {
            throw new DHDriverException("Bad data format for DOM " + domID, e);
        }
        boolean suspended = suspendDMS();
        try {
            // Uses exchange rather than sendMsgOK: a reply with a status other than 1 yields false
            // instead of throwing, while a timeout or a socket failure still throws.
            return exchange(new DataAccSetEngFmtMsg(fmt)).get(7) == 1;
        } finally {
            resumeDMS(suspended);
        }
    }

    /**
     * Sets the hardware and configuration monitoring intervals (DOM clock ticks; 0 stops).
     *
     * @return true if the DOM accepted them
     */
    public boolean configMoniIntervals(long hwIValue, long confIValue)
        throws DHDriverException
    {
        boolean suspended = suspendDMS();
        try {
            // As in configDataFmt, a rejected status gives false; only communication failures
            // throw.
            return exchange(DataAccSetMoniIntervalsMsg.getDataAccSetMoniIntervalsMsg(hwIValue,
                                                                                     confIValue)).get(7) == 1;
        } finally {
            resumeDMS(suspended);
        }
    }

    /**
     * Switches the PMT high voltage on and sets its DAC.
     */
    public void enableHV(int dac)
        throws DHDriverException
    {
        boolean suspended = suspendDMS();
        try {
            // The DAC is set only after HV is enabled; if enabling fails, the second message is
            // not sent.
            sendMsgOK(new DscEnablePmtHvMsg());
            sendMsgOK(new DscSetPmtHvMsg(dac));
        } finally {
            resumeDMS(suspended);
        }
    }

    public void disableHV()
        throws DHDriverException
    {
        boolean suspended = suspendDMS();
        try {
            sendMsgOK(new DscDisablePmtHvMsg());
        } finally {
            resumeDMS(suspended);
        }
    }

    /**
     * @throws InvalidRunStateException if the DOM is not in, or does not answer as, domapp
     */
    public String getDOMAppReleaseVersion()
        throws InvalidRunStateException
    {
        // The check uses the stored runState, so it passes whenever that says domapp; the DOM's
        // actual state shows only in the reply below.
        if (runState != DOMRunStates.DOM_APPLICATION) {
            throw new InvalidRunStateException("DOM " + domID + " is not running domapp");
        }
        // Starts false so the finally block resumes nothing if suspendDMS itself throws.
        boolean suspended = false;
        try {
            suspended = suspendDMS();
            return new MsghandGetDomappRelease(sendMsgOK(new MsghandGetDomappRelease())).getDomappRelease();
        } catch (DHDriverException e) {
            throw new InvalidRunStateException("DOM " + domID + " did not answer as domapp", e);
        } catch (NotDOMMsgResponseException e) {
            throw new InvalidRunStateException("DOM " + domID + " did not answer as domapp", e);
        } catch (UnexpectedMsgStructureException e) {
            throw new InvalidRunStateException("DOM " + domID + " did not answer as domapp", e);
        } finally {
            resumeDMS(suspended);
        }
    }

    public void cleanUpDOMDriver()
        throws DHDriverException
    {
        // Delegates to the driver and leaves the streams and run state here as they are.
        dd.cleanUp();
    }

    /**
     * Server port of a stream: startServerPort + the DOM's position on the hub, plus 100 for
     * monitor (2) and 200 for time calibration (3); data (1) and proxy (4) share a port.
     */
    public int assignPortNum(byte type)
    {
        // Example: card 1, channel 2 and subchannel B, with 4 channels per card and 2 DOMs per
        // channel, give (1*4+2)*2+1 = 13. Data and proxy then use startServerPort+13, monitor +113
        // and time calibration +213. Any subchannel other than 'A' counts as 1. Ports stay
        // distinct only while positions stay under 100.
        DHConfig dhConf = DHConfig.getInstance();
        int offset;
        if (type == ChannelTypes.MONITOR_DATA) {
            offset = 100;
        } else if (type == ChannelTypes.TIME_CALIB_DATA) {
            offset = 200;
        } else {
            offset = 0;
        }
        return dhConf.getStartServerPort() +
            (getCardNum() * dhConf.getMaxChannelsPerCard() + getChannelNum()) *
            dhConf.getMaxDOMsPerChannel() + (getSubChannel() == 'A' ? 0 : 1) + offset;
    }

    //----------------------------------------------------------------------
    //   Streams
    //----------------------------------------------------------------------

    private ServerSocketChannel openServer(int port)
        throws InvalidRunStateException
    {
        try {
            // Put in non-blocking mode so a service can register it with a selector, and bound to
            // the wildcard address. On a bind failure, such as a port in use, the channel is
            // closed before the error is rethrown.
            ServerSocketChannel ssc = ServerSocketChannel.open();
            try {
                ssc.configureBlocking(false);
                ssc.socket().bind(new InetSocketAddress(port));
            } catch (IOException e) {
                ssc.close();
                throw e;
            }
            return ssc;
        } catch (IOException e) {
            throw new InvalidRunStateException("Can't open server port " + port +
                                               " for DOM " + domID, e);
        }
    }

    /**
     * Begins a run (a flasher-board run if configure enabled it) and hands the data server socket
     * to DataMsgService, which serves one client.
     *
     * @return the data server port
     */
    public int startWfDataStream()
        throws InvalidRunStateException
    {
        // A restart ends the current run and waits for the old data stream to go before a new
        // server is bound on the same port.
        if (runStarted) {
            stopWfDataStream();
        }

        int port = assignPortNum(ChannelTypes.WF_DATA);
        // The server is bound before the run begins, so a busy port fails without leaving a run
        // going on the DOM.
        ServerSocketChannel ssc = openServer(port);
        boolean suspended = false;
        try {
            suspended = suspendDMS();
            if (fbEnabled) {
                sendMsgOK(new ExpBeginFBRunMsg(fbBrightness, fbWidth, fbDelay,
                                               fbLEDMask, fbRate));
            } else {
                sendMsgOK(new ExpBeginRunMsg());
            }
        } catch (DHDriverException e) {
            // No service has been handed this socket yet, so a failed begin-run closes it here.
            try {
                ssc.close();
            } catch (IOException ioe) {
                logger.error("Couldn't close data server of DOM " + domID, ioe);
            }
            throw new InvalidRunStateException("DOM " + domID + " did not begin a run", e);
        } finally {
            resumeDMS(suspended);
        }
        // fbRunStarted records the kind of run actually begun, so stopWfDataStream sends the
        // matching end message even if configure changes fbEnabled in the meantime.
        runStarted = true;
        fbRunStarted = fbEnabled;

        // The channel is published before registration so DataMsgService can find it; the call
        // then waits up to 2 s for it to be taken.
        setDataSSChannel(ssc);
        DataMsgService.getInstance().registerDOM(this);
        awaitStreamTaken(ssc);
        return port;
    }

    /**
     * Ends the run and the data stream.
     */
    public void stopWfDataStream()
    {
        // Without a begun run nothing is stopped, even if a data server socket is still set.
        if (!runStarted) {
            return;
        }

        // A failed end-run is only logged, and runStarted is cleared regardless, so a later start
        // begins afresh.
        boolean suspended = false;
        try {
            suspended = suspendDMS();
            if (fbRunStarted) {
                sendMsgOK(new ExpEndFBRunMsg());
            } else {
                sendMsgOK(new ExpEndRunMsg());
            }
        } catch (DHDriverException e) {
            logger.error("Couldn't end the run of DOM " + domID, e);
        }
        runStarted = false;

        // resumed only for the monitor stream, which goes on
        DataMsgService.getInstance().unRegisterDOM(this);
        // With no monitor stream left, no resume is sent; once the data fields clear,
        // isServedByDMS is false and later domapp calls do not suspend.
        resumeDMS(suspended && isStreamOpen(ChannelTypes.MONITOR_DATA));
        // Waits up to 2 s, plus 20 ms, for both data fields to be cleared.
        awaitStreamDropped(ChannelTypes.WF_DATA);
    }

    /**
     * Hands the monitor server socket to DataMsgService. A monitor stream still open (its client
     * may have gone unnoticed) is stopped first, as are the other streams when started again.
     *
     * @return the monitor server port
     */
    public int startMonitorStream()
        throws InvalidRunStateException
    {
        stopMonitorStream();
        int port = assignPortNum(ChannelTypes.MONITOR_DATA);
        ServerSocketChannel ssc = openServer(port);
        // The monitor stream begins no run on the DOM; it only publishes the server and waits for
        // DataMsgService to take it.
        setMonitorSSChannel(ssc);
        DataMsgService.getInstance().registerMonitor(this);
        awaitStreamTaken(ssc);
        return port;
    }

    public void stopMonitorStream()
    {
        // Returns at once when neither monitor field is set; otherwise unregisters and waits for
        // both fields to clear.
        if (isStreamOpen(ChannelTypes.MONITOR_DATA)) {
            DataMsgService.getInstance().unRegisterMonitor(this);
            awaitStreamDropped(ChannelTypes.MONITOR_DATA);
        }
    }

    /**
     * Hands the time-calibration server socket to TCalibService.
     *
     * @return the time-calibration server port
     */
    public int startTCalibStream()
        throws InvalidRunStateException
    {
        // Unlike data, monitor and proxy, neither this start nor stopTCalibStream waits for
        // TCalibService to act.
        stopTCalibStream();
        int port = assignPortNum(ChannelTypes.TIME_CALIB_DATA);
        setTcalibSSChannel(openServer(port));
        TCalibService.getInstance().registerDOM(this);
        return port;
    }

    public void stopTCalibStream()
    {
        if (isStreamOpen(ChannelTypes.TIME_CALIB_DATA)) {
            TCalibService.getInstance().unRegisterDOM(this);
        }
    }

    /**
     * Hands the proxy server socket to ProxyService, which relays the DOM's byte stream.
     *
     * @return the proxy server port
     */
    public int openProxyChannel()
        throws InvalidRunStateException
    {
        // A previous proxy session is closed first. The port is the data stream's, so this fails
        // with InvalidRunStateException while a data server is bound.
        closeProxyChannel();
        int port = assignPortNum(ChannelTypes.SERIAL_COM_SESSION);
        ServerSocketChannel ssc = openServer(port);
        setProxySSChannel(ssc);
        ProxyService.getInstance().registerDOM(this);
        awaitStreamTaken(ssc);
        return port;
    }

    public void closeProxyChannel()
    {
        if (isStreamOpen(ChannelTypes.SERIAL_COM_SESSION)) {
            ProxyService.getInstance().unRegisterDOM(this);
            awaitStreamDropped(ChannelTypes.SERIAL_COM_SESSION);
        }
    }

    private boolean isStreamOpen(byte type)
    {
        // Any type other than the first three, SERIAL_COM_SESSION included, maps to the proxy
        // fields.
        switch (type) {
        case ChannelTypes.WF_DATA:
            return dataSSChannel != null || dataSC != null;
        case ChannelTypes.MONITOR_DATA:
            return monitorSSChannel != null || monitorSC != null;
        case ChannelTypes.TIME_CALIB_DATA:
            return tcalibSSChannel != null || tcalibSC != null;
        default:
            return proxySSChannel != null || proxySC != null;
        }
    }

    /**
     * DataMsgService and ProxyService take a stream's server socket on their own thread; a stream
     * unregistered before that would stay.
     */
    private static void awaitStreamTaken(ServerSocketChannel ssc)
    {
        long deadline = System.currentTimeMillis() + SERVICE_WAIT_MSEC;
        // Ends when a selector has registered the channel, when the channel has been closed, or
        // after 2 s. A timeout returns silently, and the start still reports the port.
        while (ssc.isOpen() && !ssc.isRegistered() && System.currentTimeMillis() < deadline) {
            pause(10);
        }
    }

    /**
     * DataMsgService and ProxyService drop an unregistered stream on their own thread; a stream
     * registered again before that would be ignored.
     */
    private void awaitStreamDropped(byte type)
    {
        long deadline = System.currentTimeMillis() + SERVICE_WAIT_MSEC;
        // A timeout is silent too: after 2 s the caller goes on even if the fields are still set.
        while (isStreamOpen(type) && System.currentTimeMillis() < deadline) {
            pause(10);
        }
        pause(20);  // the service's thread finishes with the DOM
    }

    private static void pause(long msec)
    {
        try {
            // An interrupt is swallowed and the thread's interrupt status stays cleared, so
            // interruption cannot cut these waits short.
            Thread.sleep(msec);
        } catch (InterruptedException ie) {
            // ignore interrupts
        }
    }

    /**
     * Public setters let the services fill and clear these fields; the start methods here set only
     * the server fields.
     */
    public ServerSocketChannel getDataSSChannel() { return dataSSChannel; }
    public void setDataSSChannel(ServerSocketChannel ssc) { dataSSChannel = ssc; }
    public ServerSocketChannel getMonitorSSChannel() { return monitorSSChannel; }
    public void setMonitorSSChannel(ServerSocketChannel ssc) { monitorSSChannel = ssc; }
    public ServerSocketChannel getTcalibSSChannel() { return tcalibSSChannel; }
    public void setTcalibSSChannel(ServerSocketChannel ssc) { tcalibSSChannel = ssc; }
    public ServerSocketChannel getProxySSChannel() { return proxySSChannel; }
    public void setProxySSChannel(ServerSocketChannel ssc) { proxySSChannel = ssc; }

    public SocketChannel getDataSC() { return dataSC; }
    public void setDataSC(SocketChannel sc) { dataSC = sc; }
    public SocketChannel getMonitorSC() { return monitorSC; }
    public void setMonitorSC(SocketChannel sc) { monitorSC = sc; }
    public SocketChannel getTcalibSC() { return tcalibSC; }
    public void setTcalibSC(SocketChannel sc) { tcalibSC = sc; }
    public SocketChannel getProxySC() { return proxySC; }
    public void setProxySC(SocketChannel sc) { proxySC = sc; }

    //----------------------------------------------------------------------
    //   DataMsgService bookkeeping
    //----------------------------------------------------------------------

    public long getNumDataRequests() { return numDataRequests; }
    /**
     * Long counters that return to 0 only through their own reset calls.
     */
    public void incrementDataRequests() { numDataRequests++; }
    public void resetNumDataRequests() { numDataRequests = 0; }
    public long getNumDataReplies() { return numDataReplies; }
    public void incrementDataReplies() { numDataReplies++; }
    public void resetNumDataReplies() { numDataReplies = 0; }
    public long getNumEmptyDataReplies() { return numEmptyDataReplies; }
    public void incrementEmptyDataReplies() { numEmptyDataReplies++; }
    public void resetNumEmptyDataReplies() { numEmptyDataReplies = 0; }
    public long getNumMoniRequests() { return numMoniRequests; }
    public void incrementMoniRequests() { numMoniRequests++; }
    public void resetNumMoniRequests() { numMoniRequests = 0; }
    public long getNumMoniReplies() { return numMoniReplies; }
    public void incrementMoniReplies() { numMoniReplies++; }
    public void resetNumMoniReplies() { numMoniReplies = 0; }
    public long getNumEmptyMoniReplies() { return numEmptyMoniReplies; }
    public void incrementEmptyMoniReplies() { numEmptyMoniReplies++; }
    public void resetNumEmptyMoniReplies() { numEmptyMoniReplies = 0; }

    /**
     * Changed only through these calls; a reset sets the count to 0 whatever its current value.
     */
    public int getDataMsgsInFlight() { return dataMsgsInFlight; }
    public void incrementDataMsgsInFlight() { dataMsgsInFlight++; }
    public void decrementDataMsgsInFlight() { dataMsgsInFlight--; }
    public void resetDataMsgsInFlight() { dataMsgsInFlight = 0; }
    public int getMoniMsgsInFlight() { return moniMsgsInFlight; }
    public void incrementMoniMsgsInFlight() { moniMsgsInFlight++; }
    public void decrementMoniMsgsInFlight() { moniMsgsInFlight--; }
    public void resetMoniMsgsInFlight() { moniMsgsInFlight = 0; }

    /**
     * Queues the time of a data request; the first one queued while the queue is empty also
     * becomes the time of the first request.
     */
    public void addDataRqTime(long time)
    {
        // Example: adding 100 to an empty queue makes timeOfFirstRq 100; adding 150 leaves it at
        // 100; after both are removed, adding 300 makes it 300. clearDataRqTimeFIFO empties the
        // queue without touching timeOfFirstRq.
        synchronized (dataRqTimes) {
            if (dataRqTimes.isEmpty()) {
                timeOfFirstRq = time;
            }
            dataRqTimes.add(Long.valueOf(time));
        }
    }

    /** @return the first queued data request time, or 0 */
    public long getOldestDataRqTime()
    {
        synchronized (dataRqTimes) {
            // 0 stands for an empty queue, so a genuine time of 0 cannot be told apart from none.
            return (dataRqTimes.isEmpty() ? 0 : ((Long) dataRqTimes.getFirst()).longValue());
        }
    }

    /** @return the first queued data request time, now removed, or 0 */
    public long removeOldestDataRqTime()
    {
        synchronized (dataRqTimes) {
            return (dataRqTimes.isEmpty() ? 0 : ((Long) dataRqTimes.removeFirst()).longValue());
        }
    }

    public int numDataRqTimes()
    {
        synchronized (dataRqTimes) {
            return dataRqTimes.size();
        }
    }

    public void clearDataRqTimeFIFO()
    {
        synchronized (dataRqTimes) {
            dataRqTimes.clear();
        }
    }

    public long getTimeOfFirstRq() { return timeOfFirstRq; }

    public void addMoniRqTime(long time)
    {
        // Unlike the data queue, this one keeps no first-request time.
        synchronized (moniRqTimes) {
            moniRqTimes.add(Long.valueOf(time));
        }
    }

    /** @return the first queued monitor request time, or 0 */
    public long getOldestMoniRqTime()
    {
        synchronized (moniRqTimes) {
            return (moniRqTimes.isEmpty() ? 0 : ((Long) moniRqTimes.getFirst()).longValue());
        }
    }

    /** @return the first queued monitor request time, now removed, or 0 */
    public long removeOldestMoniRqTime()
    {
        synchronized (moniRqTimes) {
            return (moniRqTimes.isEmpty() ? 0 : ((Long) moniRqTimes.removeFirst()).longValue());
        }
    }

    public int numMoniRqTimes()
    {
        synchronized (moniRqTimes) {
            return moniRqTimes.size();
        }
    }

    public void clearMoniRqTimeFIFO()
    {
        synchronized (moniRqTimes) {
            moniRqTimes.clear();
        }
    }

    public int getSizeOfDataRec() { return sizeOfDataRec; }
    /**
     * The short is widened, so the stored size keeps its sign.
     */
    public void setSizeOfDataRec(short size) { sizeOfDataRec = size; }

    public boolean isDrainingDataMsgs() { return drainingDataMsgs; }

    /**
     * Starting a drain also re-arms the one forced driver socket read DataMsgService may make
     * while draining.
     */
    public void setDrainingDataMsgs(boolean draining)
    {
        // Logged at debug on every call, even when the value does not change.
        logger.debug("DOM " + domID + " draining data msgs: " + draining);
        drainingDataMsgs = draining;
        // Only the start of a drain re-arms the forced read; ending one leaves forceDrvSockRd as
        // it is.
        if (draining) {
            forceDrvSockRd = true;
        }
    }

    public boolean isDrainingMoniMsgs() { return drainingMoniMsgs; }

    public void setDrainingMoniMsgs(boolean draining)
    {
        logger.debug("DOM " + domID + " draining monitor msgs: " + draining);
        drainingMoniMsgs = draining;
        // Same rule as for data drains, and both drains share the one forceDrvSockRd flag.
        if (draining) {
            forceDrvSockRd = true;
        }
    }

    public boolean isDataKeyReadEnabled() { return dataKeyReadEnabled; }
    public void setDataKeyReadEnabled(boolean enabled) { dataKeyReadEnabled = enabled; }
    public boolean isReportDataReqTimeout() { return reportDataReqTimeout; }
    public void setReportDataReqTimeout(boolean report) { reportDataReqTimeout = report; }
    public boolean isReportMoniReqTimeout() { return reportMoniReqTimeout; }
    public void setReportMoniReqTimeout(boolean report) { reportMoniReqTimeout = report; }
    public boolean isDataReplyTimedOut() { return dataReplyTimedOut; }
    public void setDataReplyTimedOut(boolean timedOut) { dataReplyTimedOut = timedOut; }
    public boolean isMoniReplyTimedOut() { return moniReplyTimedOut; }
    public void setMoniReplyTimedOut(boolean timedOut) { moniReplyTimedOut = timedOut; }
    public boolean getForceDrvSockRd() { return forceDrvSockRd; }
    public void setForceDrvSockRd(boolean force) { forceDrvSockRd = force; }

    /**
     * The current configure setting, which can differ from the kind of run in progress.
     */
    public boolean getFBEnabled() { return fbEnabled; }

    /**
     * Drops what is buffered on the driver channel; DataMsgService calls this when it stops
     * reading it.
     */
    public void clearDHMsgQ()
    {
        SocketChannel chan = dd.getDriverChannel();
        // Skipped when there is no channel or it is blocking, since a read on a blocking channel
        // with nothing buffered would wait instead of returning 0.
        if (chan == null || chan.isBlocking()) {
            return;
        }
        ByteBuffer buf = ByteBuffer.allocate(MAX_MSG_SIZE);
        try {
            // Reads and discards until a read returns 0 (nothing buffered now) or -1 (closed); an
            // IOException is logged at debug and otherwise ignored.
            while (chan.read(buf) > 0) {
                buf.clear();
            }
        } catch (IOException e) {
            logger.debug("DOM " + domID + ": couldn't clear driver channel: " + e);
        }
    }
}
