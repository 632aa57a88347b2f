/*
 * Mutable holder of DOM configuration values, with public fields and no parsing or checks of its
 * own.
 */
package icecube.daq.domhub.messaging;

/**
 * MoniConfState event object that holds the configuration state of the DOM.
 */

public class MoniConfStateEvt
{
    /**
     * These two constants size the byte-array fields: the constructor uses them to allocate
     * dom_mb_id with 6 bytes and hw_base_id with 8 bytes.
     */
    public final static int nMBID = 6;
    public final static int nBaseID = 8;

    public int config_event_version;
    public int spare0;
    public int hw_config_len;
    public byte[] dom_mb_id;
    public int spare1;
    public byte[] hw_base_id;
    public int fpga_build_num;
    public int sw_config_len;
    public int dom_mb_sw_build_num;
    public int msg_hdlr_major;
    public int msg_hdlr_minor;
    public int exp_ctrl_major;
    public int exp_ctrl_minor;
    public int slo_ctrl_major;
    public int slo_ctrl_minor;
    public int data_acc_major;
    public int data_acc_minor;
    public int daq_config_len;
    public long trig_config_info;
    public long atwd_readout_info;

    public MoniConfStateEvt()
    {
        // Only the arrays are allocated here. Every numeric field stays at zero until it is
        // assigned.
        this.dom_mb_id = new byte[nMBID];
        this.hw_base_id = new byte[nBaseID];
    }
}
