package icecube.daq.domhub.core.test;

import icecube.daq.domhub.common.DataFmtConfig;
import icecube.daq.domhub.core.DHConfig;

/**
 * Construct DOM messages for use in unit tests.
 */
class MockDOMMsgFactory
{

    /**
     * Each message begins with a type byte and then a subtype byte. Subtype values repeat across
     * types: 10 is GET_DOMID under HAND and READ_ALL_ADCS under DSC, and 12 appears under DSC,
     * DATAACC and EXP. A subtype therefore only means something when paired with its type
     * constant.
     */
    private static final byte MSG_HAND                    = 1;
    private static final byte MSG_HAND_GET_DOMID          = 10;
    private static final byte MSG_HAND_ECHO               = 18;
    private static final byte MSG_HAND_DOMAPP_RELEASE     = 24;

    private static final byte MSG_DSC = 2;
    private static final byte MSG_DSC_READ_ALL_ADCS          = 10;
    private static final byte MSG_DSC_READ_ALL_DACS          = 12;
    private static final byte MSG_DSC_WRITE_ONE_DAC          = 13;
    private static final byte MSG_DSC_SET_PMT_HV             = 14;
    private static final byte MSG_DSC_ENABLE_PMT_HV          = 16;
    private static final byte MSG_DSC_DISABLE_PMT_HV         = 18;
    private static final byte MSG_DSC_QUERY_PMT_HV           = 22;
    private static final byte MSG_DSC_GET_PMT_HV_LIMIT       = 28;
    private static final byte MSG_DSC_SET_PMT_HV_LIMIT       = 29;
    private static final byte MSG_DSC_SET_TRIG_MODE          = 31;
    private static final byte MSG_DSC_GET_TRIG_MODE          = 32;
    private static final byte MSG_DSC_SELECT_ATWD            = 33;
    private static final byte MSG_DSC_WHICH_ATWD             = 34;
    private static final byte MSG_DSC_MUX_SELECT             = 35;
    private static final byte MSG_DSC_WHICH_MUX              = 36;
    private static final byte MSG_DSC_SET_PULSER_RATE        = 37;
    private static final byte MSG_DSC_GET_PULSER_RATE        = 38;
    private static final byte MSG_DSC_SET_PULSER_ON          = 39;
    private static final byte MSG_DSC_SET_PULSER_OFF         = 40;
    private static final byte MSG_DSC_PULSER_RUNNING         = 41;
    private static final byte MSG_DSC_GET_RATE_METERS        = 42;
    private static final byte MSG_DSC_SET_SCALAR_DEADTIME    = 43;
    private static final byte MSG_DSC_GET_SCALAR_DEADTIME    = 44;
    private static final byte MSG_DSC_SET_LOCAL_COIN_MODE    = 45;
    private static final byte MSG_DSC_GET_LOCAL_COIN_MODE    = 46;
    private static final byte MSG_DSC_SET_LOCAL_COIN_WINDOW  = 47;
    private static final byte MSG_DSC_GET_LOCAL_COIN_WINDOW  = 48;

    private static final byte MSG_DATAACC = 3;
    private static final byte MSG_DATAACC_GET_DATA            = 11;
    private static final byte MSG_DATAACC_GET_MONITOR         = 12;
    private static final byte MSG_DATAACC_SET_MONI_INTERVALS  = 13;
    private static final byte MSG_DATAACC_SET_ENG_FMT         = 14;
    private static final byte MSG_DATAACC_RESET_LBM           = 22;

    private static final byte MSG_EXP = 4;
    private static final byte MSG_EXP_BEGIN_RUN              = 12;
    private static final byte MSG_EXP_END_RUN                = 13;
    private static final byte MSG_EXP_BEGIN_FB_RUN           = 27;
    private static final byte MSG_EXP_END_FB_RUN             = 28;

    /**
     * Construct a basic DAQ message which has a message return code
     * of 0.
     *
     * @param type message type ID
     * @param subtype message subtype ID
     *
     * @return a complete message
     */
    private static final byte[] buildRequest(byte type, byte subtype)
    {
        // With no data, the result is exactly the 8-byte header, with a length field of 0 and a
        // return code of 0.
        return buildMessage(type, subtype, null, false);
    }

    /**
     * Construct a DAQ message which has a message return code of 0.
     * The message data area is built from the array of bytes <tt>value</tt>;
     * if value is null, an empty data area is set.
     *
     * @param type message type ID
     * @param subtype message subtype ID
     * @param value list of bytes to go in the data area
     *
     * @return the complete message
     */
    private static final byte[] buildRequest(byte type, byte subtype,
                                             byte[] value)
    {
        return buildMessage(type, subtype, value, false);
    }

    /**
     * Construct a basic DAQ message which has a message return code
     * of 1.
     *
     * @param type message type ID
     * @param subtype message subtype ID
     *
     * @return a complete message
     */
    private static final byte[] buildResponse(byte type, byte subtype)
    {
        // With no data, the result is the 8-byte header alone, with a length field of 0 and return
        // code byte 1.
        return buildMessage(type, subtype, null, true);
    }

    /**
     * Construct a DAQ message which has a message return code of 1 and a
     * data area built from the array of bytes <tt>value</tt>; if value is
     * null, an empty data area is set.
     *
     * @param type message type ID
     * @param subtype message subtype ID
     * @param value list of bytes to go in the data area
     *
     * @return the complete message
     */
    private static final byte[] buildResponse(byte type, byte subtype,
                                              byte[] value)
    {
        return buildMessage(type, subtype, value, true);
    }

    /**
     * Construct a DAQ message.
     *
     * @param type message type ID
     * @param subtype message subtype ID
     * @param msgData list of bytes to go in the data area
     * @param isResponse if <tt>true</tt>, set the message return code to 1
     *
     * @return the complete message
     */
    private static final byte[] buildMessage(byte type, byte subtype,
                                             byte[] msgData, boolean isResponse)
    {
        // A null data array and an empty one both give a length of 0 and an 8-byte message, so
        // callers may pass either.
        final int dataLen = (msgData == null ? 0 : msgData.length);

        // build a complete message by concatenating the header and
        // data footer data areas
        final byte[] msg = new byte[8 + dataLen];

        // daq message header
        msg[0] = type;
        msg[1] = subtype;

        // Bytes 2 and 3 carry the data-area length. A 3-byte payload gives an 11-byte message with
        // 3 in this field. The field is two bytes wide, so a payload must fit what it can hold.
        ByteOp.setShort(msg, 2, dataLen);
        // Java already zero-fills the new array. This write keeps bytes 4 to 6 visibly zero in
        // every message built here, requests and responses alike.
        msg[4] = msg[5] = msg[6] = 0;
        // Byte 7 is the return code: 1 marks a response and 0 a request.
        msg[7] = (byte )(isResponse ? 1 : 0);

        // daq message data area
        if (msgData != null && msgData.length > 0) {
            for (int i = 0; i < msgData.length; i++) {
                msg[i + 8] = msgData[i];
            }
        }

        return msg;
    }


    /**
     * Build a <i>bogus</i> message.
     * The type and subtype bytes are intentionally set to
     * values guaranteed not to work when parsed.
     *
     * @return the complete message
     */
    public static final byte[] getBogusResponse()
    {
        // Both header bytes become 0xff, which is -1 as a Java byte. The message still has return
        // code 1 and no data, so only its type and subtype set it apart from a valid empty
        // response.
        return buildResponse((byte )0xff, (byte )0xff);
    }

    /**
     * Build a message with type DATAACC and subtype GET_DATA.
     *
     * @return the complete message
     */
    public static final byte[] getDataAccGetDataRequest()
    {
        return buildRequest(MSG_DATAACC, MSG_DATAACC_GET_DATA);
    }

    /**
     * Build a message with type DATAACC and subtype GET_DATA.
     *
     * @return the complete message
     */
    public static final byte[] getDataAccGetDataResponse()
    {
        return buildResponse(MSG_DATAACC, MSG_DATAACC_GET_DATA);
    }

    /**
     * Build a message with type DATAACC and subtype GET_MONITOR.
     *
     * @return the complete message
     */
    public static final byte[] getDataAccGetMonitorRequest()
    {
        return buildRequest(MSG_DATAACC, MSG_DATAACC_GET_MONITOR);
    }

    /**
     * Build a message with type DATAACC and subtype GET_MONITOR.
     *
     * @return the complete message
     */
    public static final byte[] getDataAccGetMonitorResponse()
    {
        return buildResponse(MSG_DATAACC, MSG_DATAACC_GET_MONITOR);
    }

    /**
     * Build a message with type DATAACC and subtype RESET_LBM.
     *
     * @return the complete message
     */
    public static final byte[] getDataAccResetLbmRequest()
    {
        return buildRequest(MSG_DATAACC, MSG_DATAACC_RESET_LBM);
    }

    /**
     * Build a message with type DATAACC and subtype RESET_LBM.
     *
     * @return the complete message
     */
    public static final byte[] getDataAccResetLbmResponse()
    {
        return buildResponse(MSG_DATAACC, MSG_DATAACC_RESET_LBM);
    }

    /**
     * Build a message with type DATAACC and subtype SET_ENG_FMT.
     *
     * @param cfg ATWD/FADC settings
     *
     * @return the complete message
     */
    public static final byte[] getDataAccSetEngFmtRequest(DataFmtConfig cfg)
    {
        // Both arrays are read at indexes 0 to 3. Each must hold at least four entries, or the
        // loop throws ArrayIndexOutOfBoundsException. A null cfg throws NullPointerException here.
        final int[] sampSizes = cfg.getAtwdSampleSizes();
        final int[] numSamps = cfg.getAtwdNumSamples();

        // There is one 4-bit mask per index. Only widths 1 and 2 and sample counts 0, 16, 32, 64
        // and 128 are accepted. Any other value throws Error naming the index, and no message is
        // built.
        final byte[] masks = new byte[4];
        for (int i = 0; i < masks.length; i++) {
            switch (sampSizes[i]) {
            case 1:
                switch (numSamps[i]) {
                // A count of 0 gives mask 0x00 whatever the sample width.
                case 0:
                    masks[i] = 0x00;
                    break;
                case 16:
                    masks[i] = 0x09;
                    break;
                case 32:
                    masks[i] = 0x01;
                    break;
                case 64:
                    masks[i] = 0x05;
                    break;
                case 128:
                    masks[i] = 0x0d;
                    break;
                default:
                    throw new Error("Bad number of samples specified for" +
                                    " index " + i + ": " + numSamps[i]);
                }
                break;
            case 2:
                switch (numSamps[i]) {
                case 0:
                    masks[i] = 0x00;
                    break;
                case 16:
                    masks[i] = 0x0b;
                    break;
                case 32:
                    masks[i] = 0x03;
                    break;
                case 64:
                    masks[i] = 0x07;
                    break;
                case 128:
                    masks[i] = 0x0f;
                    break;
                default:
                    throw new Error("Bad number of samples specified for" +
                                    " index " + i + ": " + numSamps[i]);
                }
                break;
            default:
                throw new Error("Bad sample width specified for index " +
                                i + ": " + sampSizes[i]);
            }
        }

        final byte[] data = new byte[3];
        // The cast keeps only the low 8 bits of the FADC sample count. 255 is sent as 0xff, while
        // 256 would arrive as 0.
        data[0] = (byte )cfg.getNumFADCSamples();
        // Two masks share each byte: the lower index fills the low nibble and the higher index the
        // high nibble. Every mask is at most 0x0f, so the shift never overlaps. Example: masks[0]
        // = 0x07 (width 2, 64 samples) and masks[1] = 0x0d (width 1, 128 samples) give 0xd7.
        data[1] = (byte )(masks[0] | (masks[1] << 4));
        // Indexes 2 and 3 use the same packing. The whole payload is 3 bytes, so the message is 11
        // bytes long.
        data[2] = (byte )(masks[2] | (masks[3] << 4));

        return buildRequest(MSG_DATAACC, MSG_DATAACC_SET_ENG_FMT, data);
    }

    /**
     * Build a message with type DATAACC and subtype SET_ENG_FMT.
     *
     * @return the complete message
     */
    public static final byte[] getDataAccSetEngFmtResponse()
    {
        return buildResponse(MSG_DATAACC, MSG_DATAACC_SET_ENG_FMT);
    }

    /**
     * Build a message with type DATAACC and subtype SET_MONI_INTERVALS
     *
     * @param hwIVal time between hardware monitor messages
     * @param confIVal time between configuration monitor messages
     *
     * @return the complete message
     */
    public static final
        byte[] getDataAccSetMoniIntervalsRequest(int hwIVal, int confIVal)
    {
        // The payload holds two 4-byte fields: the hardware interval at offset 0 and the
        // configuration interval at offset 4. Swapping the two calls swaps which interval the
        // receiver reads in each slot.
        final byte[] data = new byte[8];
        ByteOp.setInt(data, 0, hwIVal);
        ByteOp.setInt(data, 4, confIVal);

        return buildRequest(MSG_DATAACC, MSG_DATAACC_SET_MONI_INTERVALS, data);
    }

    /**
     * Build a message with type DATAACC and subtype SET_MONI_INTERVALS
     *
     * @return the complete message
     */
    public static final byte[] getDataAccSetMoniIntervalsResponse()
    {
        return buildResponse(MSG_DATAACC, MSG_DATAACC_SET_MONI_INTERVALS);
    }

    /**
     * Build a message with type DSC and subtype DISABLE_PMT_HV.
     *
     * @return the complete message
     */
    public static final byte[] getDscDisablePmtHvRequest()
    {
        return buildRequest(MSG_DSC, MSG_DSC_DISABLE_PMT_HV);
    }

    /**
     * Build a message with type DSC and subtype DISABLE_PMT_HV.
     *
     * @return the complete message
     */
    public static final byte[] getDscDisablePmtHvResponse()
    {
        return buildResponse(MSG_DSC, MSG_DSC_DISABLE_PMT_HV);
    }

    /**
     * Build a message with type DSC and subtype ENABLE_PMT_HV.
     *
     * @return the complete message
     */
    public static final byte[] getDscEnablePmtHvRequest()
    {
        return buildRequest(MSG_DSC, MSG_DSC_ENABLE_PMT_HV);
    }

    /**
     * Build a message with type DSC and subtype ENABLE_PMT_HV.
     *
     * @return the complete message
     */
    public static final byte[] getDscEnablePmtHvResponse()
    {
        return buildResponse(MSG_DSC, MSG_DSC_ENABLE_PMT_HV);
    }

    /**
     * Build a message with type DSC and subtype GET_LOCAL_COIN_MODE.
     *
     * @return the complete message
     */
    public static final byte[] getDscGetLocalCoinModeRequest()
    {
        return buildRequest(MSG_DSC, MSG_DSC_GET_LOCAL_COIN_MODE);
    }

    /**
     * Build a message with type DSC and subtype GET_LOCAL_COIN_MODE.
     *
     * @param mode local coincidence mode
     *
     * @return the complete message
     */
    public static final byte[] getDscGetLocalCoinModeResponse(byte mode)
    {
        // A single-byte payload makes this a 9-byte message.
        final byte[] lst = new byte[] { mode };
        return buildResponse(MSG_DSC, MSG_DSC_GET_LOCAL_COIN_MODE, lst);
    }

    /**
     * Build a message with type DSC and subtype GET_LOCAL_COIN_WINDOW.
     *
     * @return the complete message
     */
    public static final byte[]
        getDscGetLocalCoinWindowRequest()
    {
        return buildRequest(MSG_DSC, MSG_DSC_GET_LOCAL_COIN_WINDOW);
    }

    /**
     * Build a message with type DSC and subtype GET_LOCAL_COIN_WINDOW.
     *
     * @param winUpPre pre-hit window for HLC in up direction
     * @param winUpPost post-hit window for HLC in up direction
     * @param winDownPre pre-hit window for HLC in down direction
     * @param winDownPost post-hit window for HLC in down direction
     *
     * @return the complete message
     */
    public static final byte[] getDscGetLocalCoinWindowResponse(int winUpPre,
                                                                int winUpPost,
                                                                int winDownPre,
                                                                int winDownPost)
    {
        // The payload holds four 4-byte ints in a fixed order: up-pre at 0, up-post at 4, down-pre
        // at 8 and down-post at 12, 16 bytes in all.
        final byte[] lst = new byte[16];

        ByteOp.setInt(lst, 0, winUpPre);
        ByteOp.setInt(lst, 4, winUpPost);
        ByteOp.setInt(lst, 8, winDownPre);
        ByteOp.setInt(lst, 12, winDownPost);

        return buildResponse(MSG_DSC, MSG_DSC_GET_LOCAL_COIN_WINDOW, lst);
    }

    /**
     * Build a message with type DSC and subtype GET_PMT_HV_LIMIT.
     *
     * @return the complete message
     */
    public static final byte[] getDscGetPmtHvLimitRequest()
    {
        return buildRequest(MSG_DSC, MSG_DSC_GET_PMT_HV_LIMIT);
    }

    /**
     * Build a message with type DSC and subtype GET_PMT_HV_LIMIT.
     *
     * @param limit raw ADC counts for the PMT HV power supply
     *
     * @return the complete message
     */
    public static final byte[] getDscGetPmtHvLimitResponse(short limit)
    {
        // The limit occupies the two bytes at offset 0, so the message is 10 bytes long.
        final byte[] value = new byte[2];
        ByteOp.setShort(value, 0, limit);
        return buildResponse(MSG_DSC, MSG_DSC_GET_PMT_HV_LIMIT, value);
    }

    /**
     * Build a message with type DSC and subtype GET_PULSER_RATE.
     *
     * @return the complete message
     */
    public static final byte[] getDscGetPulserRateRequest()
    {
        return buildRequest(MSG_DSC, MSG_DSC_GET_PULSER_RATE);
    }

    /**
     * Build a message with type DSC and subtype GET_PULSER_RATE.
     *
     * @param rate pulser rate
     *
     * @return the complete message
     */
    public static final byte[] getDscGetPulserRateResponse(short rate)
    {
        final byte[] value = new byte[2];
        ByteOp.setShort(value, 0, rate);
        return buildResponse(MSG_DSC, MSG_DSC_GET_PULSER_RATE, value);
    }

    /**
     * Build a message with type DSC and subtype GET_RATE_METERS.
     *
     * @return the complete message
     */
    public static final byte[] getDscGetRateMetersRequest()
    {
        return buildRequest(MSG_DSC, MSG_DSC_GET_RATE_METERS);
    }

    /**
     * Build a message with type DSC and subtype GET_RATE_METERS.
     *
     * @param speRate SPE rate
     * @param mpeRate MPE rate
     *
     * @return the complete message
     */
    public static final byte[] getDscGetRateMetersResponse(int speRate,
                                                           int mpeRate)
    {
        // The SPE rate is at offset 0 and the MPE rate at offset 4, 8 bytes in all.
        final byte[] lst = new byte[8];

        ByteOp.setInt(lst, 0, speRate);
        ByteOp.setInt(lst, 4, mpeRate);

        return buildResponse(MSG_DSC, MSG_DSC_GET_RATE_METERS, lst);
    }

    /**
     * Build a message with type DSC and subtype GET_SCALAR_DEADTIME.
     *
     * @return the complete message
     */
    public static final byte[] getDscGetScalarDeadtimeRequest()
    {
        return buildRequest(MSG_DSC, MSG_DSC_GET_SCALAR_DEADTIME);
    }

    /**
     * Build a message with type DSC and subtype GET_SCALAR_DEADTIME.
     *
     * @param deadtime scalar deadtime
     *
     * @return the complete message
     */
    public static final byte[] getDscGetScalarDeadtimeResponse(int deadtime)
    {
        // The deadtime fills a 4-byte payload at offset 0, giving a 12-byte message.
        final byte[] value = new byte[4];
        ByteOp.setInt(value, 0, deadtime);
        return buildResponse(MSG_DSC, MSG_DSC_GET_SCALAR_DEADTIME, value);
    }

    /**
     * Build a message with type DSC and subtype GET_TRIG_MODE.
     *
     * @return the complete message
     */
    public static final byte[] getDscGetTrigModeRequest()
    {
        return buildRequest(MSG_DSC, MSG_DSC_GET_TRIG_MODE);
    }

    /**
     * Build a message with type DSC and subtype GET_TRIG_MODE.
     *
     * @param mode trigger mode
     *
     * @return the complete message
     */
    public static final byte[] getDscGetTrigModeResponse(byte mode)
    {
        return buildResponse(MSG_DSC, MSG_DSC_GET_TRIG_MODE, new byte[] { mode });
    }

    /**
     * Build a message with type DSC and subtype MUX_SELECT.
     *
     * @param mask MUX mask
     *
     * @return the complete message
     */
    public static final byte[] getDscMuxSelectRequest(byte mask)
    {
        return buildRequest(MSG_DSC, MSG_DSC_MUX_SELECT, new byte[] { mask });
    }

    /**
     * Build a message with type DSC and subtype MUX_SELECT
     *
     * @return the complete message
     */
    public static final byte[] getDscMuxSelectResponse()
    {
        return buildResponse(MSG_DSC, MSG_DSC_MUX_SELECT);
    }

    /**
     * Build a message with type DSC and subtype PULSER_RUNNING.
     *
     * @return the complete message
     */
    public static final byte[] getDscPulserRunningRequest()
    {
        return buildRequest(MSG_DSC, MSG_DSC_PULSER_RUNNING);
    }

    /**
     * Build a message with type DSC and subtype PULSER_RUNNING.
     *
     * @param running pulser running state
     *
     * @return the complete message
     */
    public static final byte[] getDscPulserRunningResponse(byte running)
    {
        return buildResponse(MSG_DSC, MSG_DSC_PULSER_RUNNING,
                             new byte[] { running });
    }

    /**
     * Build a message with type DSC and subtype QUERY_PMT_HV.
     *
     * @return the complete message
     */
    public static final byte[] getDscQueryPmtHvRequest()
    {
        return buildRequest(MSG_DSC, MSG_DSC_QUERY_PMT_HV);
    }

    /**
     * Build a message with type DSC and subtype QUERY_PMT_HV.
     *
     * @param enabled PMT HV power supply enabled
     * @param adc value of PMT HV power supply ADC
     * @param dac value of PMT HV power supply DAC
     *
     * @return the complete message
     */
    public static final byte[] getDscQueryPmtHvResponse(byte enabled, short adc,
                                                        short dac)
    {
        // The 6-byte payload holds the enabled flag at 0, a zero byte at 1, the ADC value at 2 and
        // the DAC value at 4.
        final byte[] val = new byte[6];

        val[0] = enabled;
        val[1] = 0;
        ByteOp.setShort(val, 2, adc);
        ByteOp.setShort(val, 4, dac);

        return buildResponse(MSG_DSC, MSG_DSC_QUERY_PMT_HV, val);
    }

    /**
     * Build a message with type DSC and subtype READ_ALL_ADCS.
     *
     * @return the complete message
     */
    public static final byte[] getDscReadAllAdcsRequest()
    {
        return buildRequest(MSG_DSC, MSG_DSC_READ_ALL_ADCS);
    }

    /**
     * Build a message with type DSC and subtype READ_ALL_ADCS.
     *
     * @param voltageSum sum of all voltages
     * @param v5PowerSupply 5 volt power supply
     * @param pressure DOM pressure
     * @param v5Current 5 volt current
     * @param v33Current 3.3 volt current
     * @param v25Current 2.5 volt current
     * @param v18Current 1.8 volt current
     * @param vMinus5Current -5 volt current
     *
     * @return the complete message
     */
    public static final byte[] getDscReadAllAdcsResponse(short voltageSum,
                                                         short v5PowerSupply,
                                                         short pressure,
                                                         short v5Current,
                                                         short v33Current,
                                                         short v25Current,
                                                         short v18Current,
                                                         short vMinus5Current)
    {
        // Each value takes two bytes, with entry i at offset 2*i in this list order. For example,
        // pressure (index 2) sits at offset 4 and the -5 volt current (index 7) at offset 14; the
        // payload is 16 bytes in all.
        final short[] list =
            new short[] { voltageSum, v5PowerSupply, pressure, v5Current,
                          v33Current, v25Current, v18Current, vMinus5Current };
        final byte[] val = new byte[list.length * 2];

        for (int i = 0; i < list.length; i++) {
            ByteOp.setShort(val, i * 2, list[i]);
        }

        return buildResponse(MSG_DSC, MSG_DSC_READ_ALL_ADCS, val);
    }

    /**
     * Build a message with type DSC and subtype READ_ALL_DACS.
     *
     * @return the complete message
     */
    public static final byte[] getDscReadAllDacsRequest()
    {
        return buildRequest(MSG_DSC, MSG_DSC_READ_ALL_DACS);
    }

    /**
     * Build a message with type DSC and subtype READ_ALL_DACS.
     *
     * @param atwd0TrigBias ATWD 0 trigger bias voltage
     * @param atwd0RampTop ATWD 0 ramp top voltage
     * @param atwd0RampRate ATWD 0 ramp rate voltage
     * @param atwdAnalogRef ATWD analog reference voltage
     * @param atwd1TrigBias ATWD 1 trigger bias voltage
     * @param atwd1RampTop ATWD 1 ramp top voltage
     * @param atwd1RampRate ATWD 1 ramp rate voltage
     * @param pmtFEPedestal PMT front end pedestal
     * @param multiSPEThresh multiple SPE threshold
     * @param singleSPEThresh single SPE threshold
     * @param ledBrightness LED brightness voltage
     * @param fastADCRef FADC reference voltage
     * @param internalPulser internal pulser voltage
     * @param feAmpLowerClamp Front end lower clamp voltage
     * @param muxFlRef Flasherboard mux reference voltage
     * @param muxLEDRef LED mux reference voltage
     *
     * @return the complete message
     */
    public static final byte[] getDscReadAllDacsResponse(short atwd0TrigBias,
                                                         short atwd0RampTop,
                                                         short atwd0RampRate,
                                                         short atwdAnalogRef,
                                                         short atwd1TrigBias,
                                                         short atwd1RampTop,
                                                         short atwd1RampRate,
                                                         short pmtFEPedestal,
                                                         short multiSPEThresh,
                                                         short singleSPEThresh,
                                                         short ledBrightness,
                                                         short fastADCRef,
                                                         short internalPulser,
                                                         short feAmpLowerClamp,
                                                         short muxFlRef,
                                                         short muxLEDRef)
    {
        // This reads DHConfig.getInstance(), so a test must set the mainboard revision to 3 or
        // higher first. Lower revisions throw Error before any message is built.
        final int rev = DHConfig.getInstance().getRevMB();
        if (rev < 3) {
            throw new Error("Invalid method for DOMHub rev " + rev);
        }

        // Payload order follows this list, not the parameter order: fastADCRef and internalPulser
        // come before ledBrightness. With offsets at 2*i, fastADCRef is at 20, internalPulser at
        // 22 and ledBrightness at 24. Sixteen values make 32 bytes.
        final short[] list =
            new short[] { atwd0TrigBias, atwd0RampTop, atwd0RampRate,
                          atwdAnalogRef, atwd1TrigBias, atwd1RampTop,
                          atwd1RampRate, pmtFEPedestal, multiSPEThresh,
                          singleSPEThresh, fastADCRef, internalPulser,
                          ledBrightness, feAmpLowerClamp, muxFlRef, muxLEDRef };
        final byte[] val = new byte[list.length * 2];

        for (int i = 0; i < list.length; i++) {
            ByteOp.setShort(val, i * 2, list[i]);
        }

        return buildResponse(MSG_DSC, MSG_DSC_READ_ALL_DACS, val);
    }

    /**
     * Build a message with type DSC and subtype SELECT_ATWD.
     *
     * @param mask ATWD selection
     *
     * @return the complete message
     */
    public static final byte[] getDscSelectAtwdRequest(byte mask)
    {
        return buildRequest(MSG_DSC, MSG_DSC_SELECT_ATWD, new byte[] { mask });
    }

    /**
     * Build a message with type DSC and subtype SELECT_ATWD
     *
     * @return the complete message
     */
    public static final byte[] getDscSelectAtwdResponse()
    {
        return buildResponse(MSG_DSC, MSG_DSC_SELECT_ATWD);
    }

    /**
     * Build a message with type DSC and subtype SET_LOCAL_COIN_MODE.
     *
     * @param mode local coincidence mode
     *
     * @return the complete message
     */
    public static final byte[] getDscSetLocalCoinModeRequest(byte mode)
    {
        return buildRequest(MSG_DSC, MSG_DSC_SET_LOCAL_COIN_MODE,
                            new byte[] { mode });
    }

    /**
     * Build a message with type DSC and subtype SET_LOCAL_COIN_MODE
     *
     * @return the complete message
     */
    public static final byte[] getDscSetLocalCoinModeResponse()
    {
        return buildResponse(MSG_DSC, MSG_DSC_SET_LOCAL_COIN_MODE);
    }

    /**
     * Build a message with type DSC and subtype SET_LOCAL_COIN_WINDOW.
     *
     * @param windowUpPre pre-hit window for HLC in up direction
     * @param windowUpPost post-hit window for HLC in up direction
     * @param windowDownPre pre-hit window for HLC in down direction
     * @param windowDownPost post-hit window for HLC in down direction
     *
     * @return the complete message
     */
    public static final byte[]
        getDscSetLocalCoinWindowRequest(int windowUpPre, int windowUpPost,
                                        int windowDownPre, int windowDownPost)
    {
        // This uses the same 16-byte layout as the GET_LOCAL_COIN_WINDOW response. Values set here
        // can be compared field for field with values read back.
        final byte[] lst = new byte[16];

        ByteOp.setInt(lst, 0, windowUpPre);
        ByteOp.setInt(lst, 4, windowUpPost);
        ByteOp.setInt(lst, 8, windowDownPre);
        ByteOp.setInt(lst, 12, windowDownPost);

        return buildRequest(MSG_DSC, MSG_DSC_SET_LOCAL_COIN_WINDOW, lst);
    }

    /**
     * Build a message with type DSC and subtype SET_LOCAL_COIN_WINDOW
     *
     * @return the complete message
     */
    public static final byte[] getDscSetLocalCoinWindowResponse()
    {
        return buildResponse(MSG_DSC, MSG_DSC_SET_LOCAL_COIN_WINDOW);
    }

    /**
     * Build a message with type DSC and subtype SET_PMT_HV_LIMIT.
     *
     * @param val raw FADC value for PMT HV limit
     *
     * @return the complete message
     */
    public static final byte[] getDscSetPmtHvLimitRequest(int val)
    {
        final byte[] value = new byte[2];
        // The int is narrowed to a short, keeping only its low 16 bits. 70000 is sent as 4464, and
        // 40000 as -25536.
        ByteOp.setShort(value, 0, (short )val);
        return buildRequest(MSG_DSC, MSG_DSC_SET_PMT_HV_LIMIT, value);
    }

    /**
     * Build a message with type DSC and subtype SET_PMT_HV_LIMIT
     *
     * @return the complete message
     */
    public static final byte[] getDscSetPmtHvLimitResponse()
    {
        return buildResponse(MSG_DSC, MSG_DSC_SET_PMT_HV_LIMIT);
    }

    /**
     * Build a message with type DSC and subtype SET_PMT_HV.
     *
     * @param val PMT HV raw value
     *
     * @return the complete message
     */
    public static final byte[] getDscSetPmtHvRequest(int val)
    {
        final byte[] value = new byte[2];
        // Only the low 16 bits of val are sent, as in the HV limit request.
        ByteOp.setShort(value, 0, (short )val);
        return buildRequest(MSG_DSC, MSG_DSC_SET_PMT_HV, value);
    }

    /**
     * Build a message with type DSC and subtype SET_PMT_HV
     *
     * @return the complete message
     */
    public static final byte[] getDscSetPmtHvResponse()
    {
        return buildResponse(MSG_DSC, MSG_DSC_SET_PMT_HV);
    }

    /**
     * Build a message with type DSC and subtype SET_PULSER_OFF.
     *
     * @return the complete message
     */
    public static final byte[] getDscSetPulserOffRequest()
    {
        return buildRequest(MSG_DSC, MSG_DSC_SET_PULSER_OFF);
    }

    /**
     * Build a message with type DSC and subtype SET_PULSER_OFF
     *
     * @return the complete message
     */
    public static final byte[] getDscSetPulserOffResponse()
    {
        return buildResponse(MSG_DSC, MSG_DSC_SET_PULSER_OFF);
    }

    /**
     * Build a message with type DSC and subtype SET_PULSER_ON.
     *
     * @return the complete message
     */
    public static final byte[] getDscSetPulserOnRequest()
    {
        return buildRequest(MSG_DSC, MSG_DSC_SET_PULSER_ON);
    }

    /**
     * Build a message with type DSC and subtype SET_PULSER_ON
     *
     * @return the complete message
     */
    public static final byte[] getDscSetPulserOnResponse()
    {
        return buildResponse(MSG_DSC, MSG_DSC_SET_PULSER_ON);
    }

    /**
     * Build a message with type DSC and subtype SET_PULSER_RATE.
     *
     * @param rate pulser rate
     *
     * @return the complete message
     */
    public static final byte[] getDscSetPulserRateRequest(short rate)
    {
        // The rate takes the two bytes at offset 0, the same layout as the GET_PULSER_RATE
        // response.
        final byte[] value = new byte[2];
        ByteOp.setShort(value, 0, rate);
        return buildRequest(MSG_DSC, MSG_DSC_SET_PULSER_RATE, value);
    }

    /**
     * Build a message with type DSC and subtype SET_PULSER_RATE
     *
     * @return the complete message
     */
    public static final byte[] getDscSetPulserRateResponse()
    {
        return buildResponse(MSG_DSC, MSG_DSC_SET_PULSER_RATE);
    }

    /**
     * Build a message with type DSC and subtype SET_SCALAR_DEADTIME.
     *
     * @param deadtime new scalar deadtime
     *
     * @return the complete message
     */
    public static final byte[] getDscSetScalarDeadtimeRequest(int deadtime)
    {
        // The deadtime uses the same 4-byte layout as the GET_SCALAR_DEADTIME response.
        final byte[] value = new byte[4];
        ByteOp.setInt(value, 0, deadtime);
        return buildRequest(MSG_DSC, MSG_DSC_SET_SCALAR_DEADTIME, value);
    }

    /**
     * Build a message with type DSC and subtype SET_SCALAR_DEADTIME.
     *
     * @return the complete message
     */
    public static final byte[] getDscSetScalarDeadtimeResponse()
    {
        return buildResponse(MSG_DSC, MSG_DSC_SET_SCALAR_DEADTIME);
    }

    /**
     * Build a message with type DSC and subtype SET_TRIG_MODE.
     *
     * @param mode trigger mode
     *
     * @return the complete message
     */
    public static final byte[] getDscSetTrigModeRequest(byte mode)
    {
        return buildRequest(MSG_DSC, MSG_DSC_SET_TRIG_MODE,
                            new byte[] { mode });
    }

    /**
     * Build a message with type DSC and subtype SET_TRIG_MODE.
     *
     * @return the complete message
     */
    public static final byte[] getDscSetTrigModeResponse()
    {
        return buildResponse(MSG_DSC, MSG_DSC_SET_TRIG_MODE);
    }

    /**
     * Build a message with type DSC and subtype WHICH_ATWD.
     *
     * @return the complete message
     */
    public static final byte[] getDscWhichAtwdRequest()
    {
        return buildRequest(MSG_DSC, MSG_DSC_WHICH_ATWD);
    }

    /**
     * Build a message with type DSC and subtype WHICH_ATWD.
     *
     * @param atwdSelected which ATWD chip is selected
     *
     * @return the complete message
     */
    public static final byte[] getDscWhichAtwdResponse(byte atwdSelected)
    {
        return buildResponse(MSG_DSC, MSG_DSC_WHICH_ATWD,
                             new byte[] { atwdSelected });
    }

    /**
     * Build a message with type DSC and subtype WHICH_MUX.
     *
     * @return the complete message
     */
    public static final byte[] getDscWhichMuxRequest()
    {
        return buildRequest(MSG_DSC, MSG_DSC_WHICH_MUX);
    }

    /**
     * Build a message with type DSC and subtype WHICH_MUX.
     *
     * @param muxSelected which MUX chip is selected
     *
     * @return the complete message
     */
    public static final byte[] getDscWhichMuxResponse(byte muxSelected)
    {
        return buildResponse(MSG_DSC, MSG_DSC_WHICH_MUX,
                             new byte[] { muxSelected });
    }

    /**
     * Build a message with type DSC and subtype WRITE_ONE_DAC.
     *
     * @param dacIndex DAC index
     * @param dacValue DAC value
     *
     * @return the complete message
     */
    public static final byte[] getDscWriteOneDacRequest(byte dacIndex,
                                                        short dacValue)
    {
        final byte[] value = new byte[4];
        // The 4-byte payload holds the DAC index at 0, a zero byte at 1 and the DAC value in the
        // two bytes at offset 2.
        value[0] = dacIndex;
        value[1] = 0;
        ByteOp.setShort(value, 2, dacValue);
        return buildRequest(MSG_DSC, MSG_DSC_WRITE_ONE_DAC, value);
    }

    /**
     * Build a message with type DSC and subtype WRITE_ONE_DAC
     *
     * @return the complete message
     */
    public static final byte[] getDscWriteOneDacResponse()
    {
        return buildResponse(MSG_DSC, MSG_DSC_WRITE_ONE_DAC);
    }

    /**
     * Build a message with type EXP and subtype BEGIN_FB_RUN.
     *
     * @param brightness flasherboard LED brightness
     * @param width flasherboard LED light pulse width
     * @param delay flasherboard LED light pulse delay
     * @param ledMask bitmask of the LEDs &amp; flasherboards to enable
     * @param rate rate of LED light pulse firings
     *
     * @return the complete message
     */
    public static final byte[] getExpBeginFBRunRequest(short brightness,
                                                       short width,
                                                       short delay,
                                                       short ledMask,
                                                       short rate)
    {
        final byte[] val = new byte[10];

        // Five shorts sit at offsets 0, 2, 4, 6 and 8 in parameter order, forming a 10-byte
        // payload. The LED mask takes a full two bytes.
        ByteOp.setShort(val, 0, brightness);
        ByteOp.setShort(val, 2, width);
        ByteOp.setShort(val, 4, delay);
        ByteOp.setShort(val, 6, ledMask);
        ByteOp.setShort(val, 8, rate);

        return buildRequest(MSG_EXP, MSG_EXP_BEGIN_FB_RUN, val);
    }

    /**
     * Build a message with type EXP and subtype BEGIN_FB_RUN.
     *
     * @return the complete message
     */
    public static final byte[] getExpBeginFBRunResponse()
    {
        return buildResponse(MSG_EXP, MSG_EXP_BEGIN_FB_RUN);
    }

    /**
     * Build a message with type EXP and subtype BEGIN_RUN.
     *
     * @return the complete message
     */
    public static final byte[] getExpBeginRunRequest()
    {
        return buildRequest(MSG_EXP, MSG_EXP_BEGIN_RUN);
    }

    /**
     * Build a message with type EXP and subtype BEGIN_RUN.
     *
     * @return the complete message
     */
    public static final byte[] getExpBeginRunResponse()
    {
        return buildResponse(MSG_EXP, MSG_EXP_BEGIN_RUN);
    }

    /**
     * Build a message with type EXP and subtype END_FB_RUN.
     *
     * @return the complete message
     */
    public static final byte[] getExpEndFBRunRequest()
    {
        return buildRequest(MSG_EXP, MSG_EXP_END_FB_RUN);
    }

    /**
     * Build a message with type EXP and subtype END_FB_RUN.
     *
     * @return the complete message
     */
    public static final byte[] getExpEndFBRunResponse()
    {
        return buildResponse(MSG_EXP, MSG_EXP_END_FB_RUN);
    }

    /**
     * Build a message with type EXP and subtype END_RUN.
     *
     * @return the complete message
     */
    public static final byte[] getExpEndRunRequest()
    {
        return buildRequest(MSG_EXP, MSG_EXP_END_RUN);
    }

    /**
     * Build a message with type EXP and subtype END_RUN.
     *
     * @return the complete message
     */
    public static final byte[] getExpEndRunResponse()
    {
        return buildResponse(MSG_EXP, MSG_EXP_END_RUN);
    }

    /**
     * Build a message with type HAND and subtype DOMAPP_RELEASE.
     *
     * @return the complete message
     */
    public static final byte[] getMsghandDomappReleaseRequest()
    {
        return buildRequest(MSG_HAND, MSG_HAND_DOMAPP_RELEASE);
    }

    /**
     * Build a message with type HAND and subtype DOMAPP_RELEASE.
     *
     * @param version DOMapp version
     *
     * @return the complete message
     */
    public static final byte[] getMsghandDomappReleaseResponse(String version)
    {
        // String.getBytes() uses the platform default charset, so non-ASCII text may change length
        // between platforms. An empty version gives a header-only message, and a null one throws
        // NullPointerException.
        return buildResponse(MSG_HAND, MSG_HAND_DOMAPP_RELEASE,
                             version.getBytes());
    }

    /**
     * Build a message with type HAND and subtype ECHO.
     *
     * @param data string echoed by DOMApp
     *
     * @return the complete message
     */
    public static final byte[] getMsghandEchoRequest(String data)
    {
        // A request and a response built from the same string carry identical payloads and differ
        // only in the return code byte.
        return buildRequest(MSG_HAND, MSG_HAND_ECHO, data.getBytes());
    }

    /**
     * Build a message with type HAND and subtype ECHO.
     *
     * @param data string echoed by DOMApp
     *
     * @return the complete message
     */
    public static final byte[] getMsghandEchoResponse(String data)
    {
        return buildResponse(MSG_HAND, MSG_HAND_ECHO, data.getBytes());
    }

    /**
     * Build a message with type HAND and subtype GET_DOMID.
     *
     * @return the complete message
     */
    public static final byte[] getMsghandGetDomidRequest()
    {
        return buildRequest(MSG_HAND, MSG_HAND_GET_DOMID);
    }

    /**
     * Build a message with type HAND and subtype GET_DOMID.
     *
     * @param domId DOM's mainboard ID
     *
     * @return the complete message
     */
    public static final byte[] getMsghandGetDomidResponse(String domId)
    {
        // The id field is always 12 bytes, and a shorter id leaves trailing zero bytes.
        final byte[] idArray = new byte[12];

        // This copies domId.length() bytes, counting chars rather than encoded bytes. An id longer
        // than 12 characters throws IndexOutOfBoundsException. An id whose encoding is longer than
        // its char count is cut short.
        System.arraycopy(domId.getBytes(), 0, idArray, 0, domId.length());

        return buildResponse(MSG_HAND, MSG_HAND_GET_DOMID, idArray);
    }
}
