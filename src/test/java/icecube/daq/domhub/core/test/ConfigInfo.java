/*
 * Builds scripted request and response byte pairs for a MockDOMDriver so that a DOM configuration
 * read can be tested, and records the values the test should expect. Each setter queues a write
 * request and its acknowledgement on the driver, stores the value in a DOMConfig under its
 * parameter key, and updates a field. addResultMsgs then queues read-back responses that carry the
 * fields' current values. Those responses are built at call time, so setters that change a field
 * must run before addResultMsgs. validateResult finally asserts that a DOMConfig produced by the
 * code under test holds the field values under the same keys.
 */
package icecube.daq.domhub.core.test;

import icecube.daq.domhub.common.DOMConfig;
import icecube.daq.domhub.core.DHConfig;

import junit.framework.Assert;

/**
 * Internal class used to generate mock configuration responses for a DOM
 */
class ConfigInfo
    extends Assert
{
    /**
     * Read once from the DHConfig singleton when the class loads, and shared by every instance.
     * Below 3 versus 3 and up decides which DAC index the fast ADC, internal pulser and LED
     * setters write to, and whether the two MUX reference setters do anything at all.
     */
    private static final int rev = DHConfig.getInstance().getRevMB();

    /**
     * Every request/response pair built here is queued on this driver. The setters' values are
     * also collected in domConfig, which starts out holding only the DOM ID.
     */
    private MockDOMDriver driver;
    private DOMConfig domConfig;

    /**
     * The defaults 1 to 41 are all different. If the loaded configuration stores one read-back
     * value under another asserted key, that key's assertion fails. These sixteen DAC fields make
     * up the read-all-DACs response.
     */
    private short atwd0TrigBias = 1;
    private short atwd0RampTop = 2;
    private short atwd0RampRate = 3;
    private short atwdAnalogRef = 4;
    private short atwd1TrigBias = 5;
    private short atwd1RampTop = 6;
    private short atwd1RampRate = 7;
    private short pmtFEPedestal = 8;
    private short multiSPEThresh = 9;
    private short singleSPEThresh = 10;
    private short ledBrightness = 11;
    private short fastADCRef = 12;
    private short internalPulser = 13;
    private short feAmpLowerClamp = 14;
    private short muxFlRef = 15;
    private short muxLEDRef = 16;

    /**
     * These ADC values only feed the read-all-ADCs response; no setter changes them and
     * validateResult does not check them.
     */
    private short voltageSum = 17;
    private short v5PowerSupply = 18;
    private short pressure = 19;
    private short v5Current = 20;
    private short v33Current = 21;
    private short v25Current = 22;
    private short v18Current = 23;
    private short vMinus5Current = 24;

    private byte trigMode = 25;

    private byte atwdSelected = 26;

    private byte muxSelected = 27;

    private short pulserRate = 28;
    private byte pulserState = 29;

    /**
     * pmtEnabled and pmtHvADC only go into the query-HV response. pmtHvDAC goes into it too, and
     * validateResult checks it under PMT_HV_DAC.
     */
    private short pmtHvLimit = 30;
    private byte pmtEnabled = 31;
    private short pmtHvADC = 32;
    private short pmtHvDAC = 33;

    private int speRate = 34;
    private int mpeRate = 35;
    private int deadtime = 36;
    private byte coinMode = 37;
    private int cWinUpPre = 38;
    private int cWinUpPost = 39;
    private int cWinDnPre = 40;
    private int cWinDnPost = 41;

    /**
     * The flasher-board fields never appear in any driver response. Only their setters and getters
     * touch them.
     */
    private boolean fbEnabled = false;
    private short fbBrightness = 127;
    private short fbWidth = 127;
    private short fbDelay = 0;
    private short fbLEDMask = 4096;
    private short fbRate = 610;

    /**
     * Create internal config info object
     *
     * @param driver mock driver
     * @param domId DOM ID
     */
    ConfigInfo(MockDOMDriver driver, String domId)
    {
        // The driver is kept by reference, so every pair queued later goes to the caller's mock.
        this.driver = driver;
        domConfig = new DOMConfig(domId);
    }

    /**
     * Add all config response messages to mock driver.
     */
    void addResultMsgs()
    {
        byte[] req;
        byte[] resp;

        // Thirteen read pairs are queued in this fixed sequence. Each pairs a fixed request with a
        // response encoding the fields as they stand now.
        req = MockDOMMsgFactory.getDscReadAllDacsRequest();
        // The first ten arguments match the write indices 0 to 9 used by the setters, and the last
        // three match 13 to 15. The middle three follow the below-rev-3 order: LED at 10, fast ADC
        // at 11, pulser at 12.
        resp = MockDOMMsgFactory.getDscReadAllDacsResponse(atwd0TrigBias,
                                                           atwd0RampTop,
                                                           atwd0RampRate,
                                                           atwdAnalogRef,
                                                           atwd1TrigBias,
                                                           atwd1RampTop,
                                                           atwd1RampRate,
                                                           pmtFEPedestal,
                                                           multiSPEThresh,
                                                           singleSPEThresh,
                                                           ledBrightness,
                                                           fastADCRef,
                                                           internalPulser,
                                                           feAmpLowerClamp,
                                                           muxFlRef,
                                                           muxLEDRef);
        driver.addExpectedMessage(req, resp);

        req = MockDOMMsgFactory.getDscReadAllAdcsRequest();
        resp = MockDOMMsgFactory.
            getDscReadAllAdcsResponse(voltageSum,
                                      v5PowerSupply,
                                      pressure,
                                      v5Current,
                                      v33Current,
                                      v25Current,
                                      v18Current,
                                      vMinus5Current);
        driver.addExpectedMessage(req, resp);

        req = MockDOMMsgFactory.getDscGetTrigModeRequest();
        resp = MockDOMMsgFactory.getDscGetTrigModeResponse(trigMode);
        driver.addExpectedMessage(req, resp);

        req = MockDOMMsgFactory.getDscWhichAtwdRequest();
        resp = MockDOMMsgFactory.getDscWhichAtwdResponse(atwdSelected);
        driver.addExpectedMessage(req, resp);

        req = MockDOMMsgFactory.getDscWhichMuxRequest();
        resp = MockDOMMsgFactory.getDscWhichMuxResponse(muxSelected);
        driver.addExpectedMessage(req, resp);

        req = MockDOMMsgFactory.getDscGetPulserRateRequest();
        resp = MockDOMMsgFactory.getDscGetPulserRateResponse(pulserRate);
        driver.addExpectedMessage(req, resp);

        req = MockDOMMsgFactory.getDscPulserRunningRequest();
        resp = MockDOMMsgFactory.getDscPulserRunningResponse(pulserState);
        driver.addExpectedMessage(req, resp);

        req = MockDOMMsgFactory.getDscGetPmtHvLimitRequest();
        resp = MockDOMMsgFactory.getDscGetPmtHvLimitResponse(pmtHvLimit);
        driver.addExpectedMessage(req, resp);

        req = MockDOMMsgFactory.getDscQueryPmtHvRequest();
        // The response carries the enable flag followed by the ADC and DAC readings.
        resp = MockDOMMsgFactory.getDscQueryPmtHvResponse(pmtEnabled,
                                                          pmtHvADC,
                                                          pmtHvDAC);
        driver.addExpectedMessage(req, resp);

        req = MockDOMMsgFactory.getDscGetRateMetersRequest();
        resp = MockDOMMsgFactory.getDscGetRateMetersResponse(speRate, mpeRate);
        driver.addExpectedMessage(req, resp);

        req = MockDOMMsgFactory.getDscGetScalarDeadtimeRequest();
        resp = MockDOMMsgFactory.getDscGetScalarDeadtimeResponse(deadtime);
        driver.addExpectedMessage(req, resp);

        req = MockDOMMsgFactory.getDscGetLocalCoinModeRequest();
        resp = MockDOMMsgFactory.getDscGetLocalCoinModeResponse(coinMode);
        driver.addExpectedMessage(req, resp);

        req = MockDOMMsgFactory.getDscGetLocalCoinWindowRequest();
        // Arguments run up-pre, up-post, down-pre, down-post, the same order as
        // setLocalCoinWindow's parameters.
        resp = MockDOMMsgFactory.
            getDscGetLocalCoinWindowResponse(cWinUpPre,
                                             cWinUpPost,
                                             cWinDnPre,
                                             cWinDnPost);
        driver.addExpectedMessage(req, resp);
    }

    /**
     * Get the DOM configuration.
     *
     * @return DOM configuration
     */
    DOMConfig getDOMConfig()
    {
        // This returns the same instance the setters keep writing into, so setter calls made after
        // this one still show up in it.
        return domConfig;
    }

    /**
     * The FB getters return the field as the last matching setter left it, or the initial value if
     * that setter was never called.
     */
    short getFBBrightness()
    {
        return fbBrightness;
    }

    short getFBDelay()
    {
        return fbDelay;
    }

    short getFBLEDMask()
    {
        return fbLEDMask;
    }

    short getFBRate()
    {
        return fbRate;
    }

    short getFBWidth()
    {
        return fbWidth;
    }

    /**
     * Set ATWD0 ramp rate.
     * @param val new value
     */
    void setATWD0RampRate(int val)
    {
        // Each DAC setter hands a fixed key and index to writeOneDacMsg, after casting the int to
        // short. For example, 70000 becomes 4464 in the request, the config and the field alike.
        atwd0RampRate = writeOneDacMsg("DAC_ATWD0_RAMP_RATE", 2, (short) val);
    }

    /**
     * Set ATWD0 ramp top.
     * @param val new value
     */
    void setATWD0RampTop(int val)
    {
        atwd0RampTop = writeOneDacMsg("DAC_ATWD0_RAMP_TOP", 1, (short) val);
    }

    /**
     * Set ATWD0 trigger bias.
     * @param val new value
     */
    void setATWD0TriggerBias(int val)
    {
        atwd0TrigBias =
            writeOneDacMsg("DAC_ATWD0_TRIGGER_BIAS", 0, (short) val);
    }

    /**
     * Set ATWD1 ramp rate.
     * @param val new value
     */
    void setATWD1RampRate(int val)
    {
        // ATWD1 uses indices 4 to 6, the same layout as ATWD0's 0 to 2, with the analog reference
        // at 3 between them.
        atwd1RampRate = writeOneDacMsg("DAC_ATWD1_RAMP_RATE", 6, (short) val);
    }

    /**
     * Set ATWD1 ramp top.
     * @param val new value
     */
    void setATWD1RampTop(int val)
    {
        atwd1RampTop = writeOneDacMsg("DAC_ATWD1_RAMP_TOP", 5, (short) val);
    }

    /**
     * Set ATWD1 trigger bias.
     * @param val new value
     */
    void setATWD1TriggerBias(int val)
    {
        atwd1TrigBias =
            writeOneDacMsg("DAC_ATWD1_TRIGGER_BIAS", 4, (short) val);
    }

    /**
     * Set ATWD analog reference.
     * @param val new value
     */
    void setATWDAnalogRef(int val)
    {
        atwdAnalogRef = writeOneDacMsg("DAC_ATWD_ANALOG_REF", 3, (short) val);
    }

    /**
     * Set selected ATWD.
     * @param val new value
     */
    void setATWDSelected(int val)
    {
        // The request and the field get the byte-cast value, but domConfig gets the original int.
        // For 300, the request and field hold 44 while the config holds 300.
        byte[] req = MockDOMMsgFactory.getDscSelectAtwdRequest((byte) val);
        byte[] resp = MockDOMMsgFactory.getDscSelectAtwdResponse();
        driver.addExpectedMessage(req, resp);

        domConfig.putValue("ATWD_SELECT", val);

        atwdSelected = (byte) val;
    }

    /**
     * Set fast ADC reference.
     * @param val new value
     */
    void setFastADCRef(int val)
    {
        int idx;
        // Fast ADC is at index 11 below rev 3 and at 10 from rev 3 up. Together with
        // setInternalPulser and setLEDBrightness, rev 2 gives LED 10, fast ADC 11, pulser 12; rev
        // 3 gives fast ADC 10, pulser 11, LED 12.
        if (rev < 3) {
            idx = 11;
        } else {
            idx = 10;
        }
        fastADCRef = writeOneDacMsg("DAC_FAST_ADC_REF", idx, (short) val);
    }

    /**
     * Set flasher board brightness.
     * @param val new value
     */
    void setFBBrightness(int val)
    {
        if (val > 127) {
            fbBrightness = 127;
        } else if (val < 0) {
            fbBrightness = 0;
        }

        // Flasher settings only go into domConfig and the field; no request is queued on the
        // driver.
        domConfig.putValue("FB_BRIGHTNESS", val);

        fbBrightness = (short) val;
    }

    /**
     * Set flasher board delay.
     * @param val new value
     */
    void setFBDelay(int val)
    {
        if (val > 375) {
            fbDelay = 375;
        } else if (val < 0) {
            fbDelay = 0;
        }

        domConfig.putValue("FB_DELAY", val);

        fbDelay = (short) val;
    }

    /**
     * Set flasher board enable.
     * @param val new value
     */
    void setFBEnable(boolean val)
    {
        // The boolean is stored in the config as 1 for true and 0 for false.
        domConfig.putValue("FB_ENABLE", (val ? 1 : 0));

        fbEnabled = val;
    }

    /**
     * Set flasher board LED mask.
     * @param val new value
     */
    void setFBLEDMask(int val)
    {
        if (val > 4095) {
            fbLEDMask = 4095;
        } else if (val < 0) {
            fbLEDMask = 0;
        }

        domConfig.putValue("FB_LED_MASK", val);

        fbLEDMask = (short) val;
    }

    /**
     * Set flasher board rate.
     * @param val new value
     */
    void setFBRate(int val)
    {
        if (val > 610) {
            fbRate = 610;
        } else if (val < 0) {
            fbRate = 0;
        }

        domConfig.putValue("FB_RATE", val);

        fbRate = (short) val;
    }

    /**
     * Set flasher board width.
     * @param val new value
     */
    void setFBWidth(int val)
    {
        if (val > 127) {
            fbWidth = 127;
        } else if (val < 0) {
            fbWidth = 0;
        }

        domConfig.putValue("FB_WIDTH", val);

        fbWidth = (short) val;
    }

    /**
     * Set front-end amplifier lower clamp.
     * @param val new value
     */
    void setFEAmpLowerClamp(int val)
    {
        // The lower clamp is at index 13 for every rev.
        feAmpLowerClamp = writeOneDacMsg("DAC_FE_AMP_LOWER_CLAMP", 13,
                                          (short) val);
    }

    /**
     * Set front-end internal pulser.
     * @param val new value
     */
    void setInternalPulser(int val)
    {
        int idx;
        // Internal pulser is at index 12 below rev 3 and at 11 from rev 3 up.
        if (rev < 3) {
            idx = 12;
        } else {
            idx = 11;
        }
        internalPulser = writeOneDacMsg("DAC_INTERNAL_PULSER", idx,
                                         (short) val);
    }

    /**
     * Set LED brightness.
     * @param val new value
     */
    void setLEDBrightness(int val)
    {
        int idx;
        // LED brightness moves the other way: index 10 below rev 3, index 12 from rev 3 up.
        if (rev < 3) {
            idx = 10;
        } else {
            idx = 12;
        }
        ledBrightness = writeOneDacMsg("DAC_LED_BRIGHTNESS", idx,
                                        (short) val);
    }

    /**
     * Set local coincidence mode.
     *
     * @param val local coincidence mode
     */
    void setLocalCoinMode(int val)
    {
        // As with ATWD select, the request and field carry the byte cast while domConfig keeps the
        // uncast int.
        byte[] req =
            MockDOMMsgFactory.getDscSetLocalCoinModeRequest((byte) val);
        byte[] resp = MockDOMMsgFactory.getDscSetLocalCoinModeResponse();
        driver.addExpectedMessage(req, resp);

        domConfig.putValue("LOCAL_COIN_MODE", val);

        coinMode = (byte) val;
    }

    /**
     * Set local coincidence windows.
     */
    void setLocalCoinWindow(int upPre, int upPost, int downPre, int downPost)
    {
        // The four ints go through without any cast, so the request, the config keys and the
        // fields all hold identical values.
        byte[] req =
            MockDOMMsgFactory.getDscSetLocalCoinWindowRequest(upPre, upPost,
                                                              downPre,
                                                              downPost);
        byte[] resp = MockDOMMsgFactory.getDscSetLocalCoinWindowResponse();
        driver.addExpectedMessage(req, resp);

        domConfig.putValue("LOCAL_COIN_WIN_UP_PRE", upPre);
        domConfig.putValue("LOCAL_COIN_WIN_UP_POST", upPost);
        domConfig.putValue("LOCAL_COIN_WIN_DOWN_PRE", downPre);
        domConfig.putValue("LOCAL_COIN_WIN_DOWN_POST", downPost);

        cWinUpPre = upPre;
        cWinUpPost = upPost;
        cWinDnPre = downPre;
        cWinDnPost = downPost;
    }

    /**
     * Set multiple SPE threshold.
     * @param val new value
     */
    void setMultipleSPEThreshold(int val)
    {
        multiSPEThresh = writeOneDacMsg("DAC_MULTIPLE_SPE_THRESH", 8,
                                         (short) val);
    }

    /**
     * Set MUX flasher reference.
     * @param val new value
     */
    void setMuxFlRef(int val)
    {
        // Below rev 3 this call does nothing: no message, no config key, and the field keeps its
        // default 15. The read-all-DACs response still sends that default.
        if (rev >= 3) {
            muxFlRef = writeOneDacMsg("DAC_FL_REF", 14, (short) val);
        }
    }

    /**
     * Set MUX LED reference.
     * @param val new value
     */
    void setMuxLEDRef(int val)
    {
        // Same rev gate as setMuxFlRef. Below rev 3 the field stays at 16 and DAC_MUX_BIAS is
        // never written.
        if (rev >= 3) {
            muxLEDRef = writeOneDacMsg("DAC_MUX_BIAS", 15, (short) val);
        }
    }

    /**
     * Set selected MUX.
     *
     * @param val new value
     */
    void setMuxSelected(int val)
    {
        // Follows the setATWDSelected pattern: a byte in the request and field, the uncast int in
        // the config.
        byte[] req = MockDOMMsgFactory.getDscMuxSelectRequest((byte) val);
        byte[] resp = MockDOMMsgFactory.getDscMuxSelectResponse();
        driver.addExpectedMessage(req, resp);

        domConfig.putValue("ANALOG_MUX_SELECT", val);

        muxSelected = (byte) val;
    }

    /**
     * Set PMT front-end pedestal.
     * @param val new value
     */
    void setPmtFEPedestal(int val)
    {
        // The pedestal is at index 7 for every rev.
        pmtFEPedestal = writeOneDacMsg("DAC_PMT_FE_PEDESTAL", 7, (short) val);
    }

    /**
     * Set PMT HV limit.
     *
     * @param val new value
     */
    void setPmtHvLimit(int val)
    {
        // The limit is cast to short for the request and field; the config gets the uncast int.
        byte[] req =
            MockDOMMsgFactory.getDscSetPmtHvLimitRequest((short) val);
        byte[] resp = MockDOMMsgFactory.getDscSetPmtHvLimitResponse();
        driver.addExpectedMessage(req, resp);

        domConfig.putValue("PMT_HV_LIMIT", val);

        pmtHvLimit = (short) val;
    }

    /**
     * Set pulser rate.
     *
     * @param val new value
     */
    void setPulserRate(int val)
    {
        byte[] req =
            MockDOMMsgFactory.getDscSetPulserRateRequest((short) val);
        byte[] resp = MockDOMMsgFactory.getDscSetPulserRateResponse();
        driver.addExpectedMessage(req, resp);

        domConfig.putValue("FE_PULSER_RATE", val);

        pulserRate = (short) val;
    }

    /**
     * Set pulser state.
     *
     * @param val new value
     */
    void setPulserState(int val)
    {
        byte[] req;
        byte[] resp;

        // Zero queues the off pair and any other value queues the on pair. The stored state is
        // (byte) val, so 2 is kept as 2, not 1.
        if (val == 0) {
            req = MockDOMMsgFactory.getDscSetPulserOffRequest();
            resp = MockDOMMsgFactory.getDscSetPulserOffResponse();
        } else {
            req = MockDOMMsgFactory.getDscSetPulserOnRequest();
            resp = MockDOMMsgFactory.getDscSetPulserOnResponse();
        }

        driver.addExpectedMessage(req, resp);

        domConfig.putValue("FE_PULSER_STATE", val);

        pulserState = (byte) val;
    }

    /**
     * Set scalar deadtime.
     *
     * @param val new value
     */
    void setScalarDeadtime(int val)
    {
        // Deadtime is passed as a full int with no cast, so the request, config and field match
        // for any value.
        byte[] req =
            MockDOMMsgFactory.getDscSetScalarDeadtimeRequest(val);
        byte[] resp = MockDOMMsgFactory.getDscSetScalarDeadtimeResponse();
        driver.addExpectedMessage(req, resp);

        domConfig.putValue("SCALAR_DEADTIME", val);

        deadtime = val;
    }

    /**
     * Set single SPE threshold.
     * @param val new value
     */
    void setSingleSPEThreshold(int val)
    {
        // The single SPE threshold is at index 9, right after the multiple SPE threshold at 8.
        singleSPEThresh =
            writeOneDacMsg("DAC_SINGLE_SPE_THRESH", 9, (short) val);
    }

    /**
     * Set trigger mode.
     *
     * @param val new value
     */
    void setTriggerMode(int val)
    {
        // Trigger mode is byte-cast for the request and field; the config gets the uncast int.
        byte[] req =
            MockDOMMsgFactory.getDscSetTrigModeRequest((byte) val);
        byte[] resp = MockDOMMsgFactory.getDscSetTrigModeResponse();
        driver.addExpectedMessage(req, resp);

        domConfig.putValue("TRIG_MODE", val);

        trigMode = (byte) val;
    }

    /**
     * Validate that the loaded configuration matches the expected values
     *
     * @param newCfg loaded DOM configuration
     */
    void validateResult(DOMConfig newCfg)
    {
        // JUnit stops at the first failing assertion, so a bad DOM ID hides any later mismatches
        // until it passes.
        assertEquals("Bad DOM Id", domConfig.getDomID(), newCfg.getDomID());

        // Each expected value is the field, which holds either its default or the last setter
        // value. That is the same value addResultMsgs sent back, so each check confirms the loaded
        // config stored the read-back value under the right key.
        assertEquals("Bad ATWD0 trigger bias",
                     atwd0TrigBias,
                     newCfg.getValue("DAC_ATWD0_TRIGGER_BIAS"));
        assertEquals("Bad ATWD0 ramp top",
                     atwd0RampTop,
                     newCfg.getValue("DAC_ATWD0_RAMP_TOP"));
        assertEquals("Bad ATWD0 ramp rate",
                     atwd0RampRate,
                     newCfg.getValue("DAC_ATWD0_RAMP_RATE"));

        assertEquals("Bad ATWD analog ref",
                     atwdAnalogRef,
                     newCfg.getValue("DAC_ATWD_ANALOG_REF"));

        assertEquals("Bad ATWD1 trigger bias",
                     atwd1TrigBias,
                     newCfg.getValue("DAC_ATWD1_TRIGGER_BIAS"));
        assertEquals("Bad ATWD1 ramp top",
                     atwd1RampTop,
                     newCfg.getValue("DAC_ATWD1_RAMP_TOP"));
        assertEquals("Bad ATWD1 ramp rate",
                     atwd1RampRate,
                     newCfg.getValue("DAC_ATWD1_RAMP_RATE"));

        assertEquals("Bad PMT FE pedestal",
                     pmtFEPedestal,
                     newCfg.getValue("DAC_PMT_FE_PEDESTAL"));

        assertEquals("Bad multi SPE threshold",
                     multiSPEThresh,
                     newCfg.getValue("DAC_MULTIPLE_SPE_THRESH"));
        assertEquals("Bad single SPE threshold",
                     singleSPEThresh,
                     newCfg.getValue("DAC_SINGLE_SPE_THRESH"));
        assertEquals("Bad fast ADC ref",
                     fastADCRef,
                     newCfg.getValue("DAC_FAST_ADC_REF"));

        assertEquals("Bad internal pulser",
                     internalPulser,
                     newCfg.getValue("DAC_INTERNAL_PULSER"));

        assertEquals("Bad FE amp lower clamp",
                     feAmpLowerClamp,
                     newCfg.getValue("DAC_FE_AMP_LOWER_CLAMP"));

        // Below rev 3 the MUX setters never change these fields, so the defaults 15 and 16 from
        // the DAC response are expected here.
        assertEquals("Bad MUX FL ref",
                     muxFlRef,
                     newCfg.getValue("DAC_FL_REF"));

        assertEquals("Bad MUX LED ref",
                     muxLEDRef,
                     newCfg.getValue("DAC_MUX_BIAS"));

        assertEquals("Bad trigger mode",
                     trigMode,
                     newCfg.getValue("TRIG_MODE"));

        assertEquals("Bad ATWD select",
                     atwdSelected,
                     newCfg.getValue("ATWD_SELECT"));

        assertEquals("Bad analog MUX select",
                     muxSelected,
                     newCfg.getValue("ANALOG_MUX_SELECT"));

        assertEquals("Bad FE pulser rate",
                     pulserRate,
                     newCfg.getValue("FE_PULSER_RATE"));
        assertEquals("Bad FE pulser state",
                     pulserState,
                     newCfg.getValue("FE_PULSER_STATE"));

        assertEquals("Bad PMT HV limit",
                     pmtHvLimit,
                     newCfg.getValue("PMT_HV_LIMIT"));
        // pmtHvDAC is not changed by any setter, so the default 33 sent in the query-HV response
        // is expected.
        assertEquals("Bad PMT HV DAC",
                     pmtHvDAC,
                     newCfg.getValue("PMT_HV_DAC"));

        // SPE and MPE rates only come from the rate-meters response and no setter changes them, so
        // the defaults 34 and 35 are expected.
        assertEquals("Bad SPE rate",
                     speRate,
                     newCfg.getValue("SPE_RATE"));
        assertEquals("Bad MPE rate",
                     mpeRate,
                     newCfg.getValue("MPE_RATE"));

        assertEquals("Bad scalar deadtime",
                     deadtime,
                     newCfg.getValue("SCALAR_DEADTIME"));

        assertEquals("Bad local coincidence mode",
                     coinMode,
                     newCfg.getValue("LOCAL_COIN_MODE"));
        assertEquals("Bad local coincidence window up pre",
                     cWinUpPre,
                     newCfg.getValue("LOCAL_COIN_WIN_UP_PRE"));
        assertEquals("Bad local coincidence window up post",
                     cWinUpPost,
                     newCfg.getValue("LOCAL_COIN_WIN_UP_POST"));
        assertEquals("Bad local coincidence window down pre",
                     cWinDnPre,
                     newCfg.getValue("LOCAL_COIN_WIN_DOWN_PRE"));
        assertEquals("Bad local coincidence window down post",
                     cWinDnPost,
                     newCfg.getValue("LOCAL_COIN_WIN_DOWN_POST"));
    }

    /**
     * Set the value for a single DAC via a single write-one-DAC message.
     *
     * @param paramName parameter name
     * @param idx DAC index
     * @param val new value
     *
     * @return value that was set
     */
    private short writeOneDacMsg(String paramName, int idx, short val)
    {
        // The index is cast to byte; the indices used by the setters, 0 to 15, fit without change.
        byte[] req =
            MockDOMMsgFactory.getDscWriteOneDacRequest((byte) idx, val);
        byte[] resp = MockDOMMsgFactory.getDscWriteOneDacResponse();
        driver.addExpectedMessage(req, resp);

        // The short value goes into the config under the given key. The same value is returned so
        // the caller's field and the config agree.
        domConfig.putValue(paramName, val);

        return val;
    }
}
